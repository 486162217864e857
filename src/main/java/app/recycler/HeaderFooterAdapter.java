package app.recycler;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import intent.ViewUtils;

/**
 * Always adds a header row at position 0 and a footer row at the last position, even when no
 * header or footer view is set. View type 101 marks the header and 102 the footer.
 */
public abstract class HeaderFooterAdapter extends BaseListAdapter {

    public View headerView;
    public View footerView;
    public boolean alwaysRefreshHeader;
    public boolean alwaysRefreshFooter;

    @Override
    public void bindChildClickListeners(ViewHelperHolder holder, int position) {
        // Header and footer rows have no list item. Content rows are shifted back by one to index
        // the item list, so with a header, position 3 reads items[2].
        if(getItemViewType(position)==101 || getItemViewType(position)==102)
            return;
        super.bindChildClickListeners(holder, position-1);
    }

    @Override
    public int getItemCount() {
        // For example, 3 items give a count of 5: header 0, content 1 to 3, footer 4. An empty
        // list still has 2 rows.
        return super.getItemCount()+2;
    }

    @Override
    public final int getItemViewType(int position) {
        if(position==0)
            return 101;
        if(position==getItemCount()-1) {
            return 102;
        }
        // getContentViewType must not return 101 or 102. Those values would be created as a header
        // or footer.
        return getContentViewType(position-1);
    }

    public abstract int getContentViewType(int position);

    /** Creates header and footer views through {@link #createHeaderView(Context, ViewGroup)} and
     * {@link #createFooterView(Context, ViewGroup)}; content views come from
     * {@link #inflateContentView(ViewGroup, int)}.
     * */
    @Override
    public final  View inflateItemView(ViewGroup parent, int viewType) {
        View view;
        if(viewType==101) {
            view = createHeaderView(parent.getContext(), parent);
            if(view==null) {
                //Returned header view can be null, either explicitly
                //via the abstract method or accidentally
                view = new FrameLayout(parent.getContext());
                // -2 is ViewGroup.LayoutParams.WRAP_CONTENT. The empty FrameLayout still works as
                // a container for headerView in bindItem.
                ViewUtils.setLayoutSize(view, -2, -2, false);
            }
            return view;
        }
        else if(viewType==102) {
            view = createFooterView(parent.getContext(), parent);
            if(view==null) {
                //Returned footer view can be null, either explicitly
                //via the abstract method or accidentally
                view = new FrameLayout(parent.getContext());
                ViewUtils.setLayoutSize(view, -2, -2, false);
            }
            return view;
        }
        return inflateContentView(parent, viewType);
    }

    public View inflateContentView(ViewGroup parent, int viewType) {
        return super.inflateItemView(parent, viewType);
    }

    @Override
    public ViewHelperHolder createHolder(View view, int viewType) {
        ViewHelperHolder holder = super.createHolder(view, viewType);
        if(101==viewType) {
            // Header and footer holders are never recycled, so the container that owns headerView
            // or footerView is not reused for another row.
            holder.setIsRecyclable(false);
        }
        else if(102==viewType) {
            holder.setIsRecyclable(false);
        }
        return holder;
    }

    /**
     * @param parent
     * @return  header view
     */
    public abstract View createHeaderView(Context context, ViewGroup parent);

    /** Override this method to handle the header controls
     * such as UI controls inside the header*/
    public void bindHeader(ViewHelperHolder holder, int position) {

    }

    /**
     * @param parent
     * @return  footer view
     */
    public abstract View createFooterView(Context context, ViewGroup parent);

    /**Override this method to handle the footer controls
     * such as UI controls inside the footer*/
    public void bindFooter(ViewHelperHolder holder, int position) {
        // Implement this in subclass
    }

    /** Override this method to handle normal content with body view
     * having index starting from 1 in the adapter.*/
    public abstract void bindContent(ViewHelperHolder holder, int indexNoHeader);

    @Override
    public final void bindItem(ViewHelperHolder holder, int position) {

        if(getItemViewType(position) == 101) {
            View view = holder.itemView;
            if(view instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) view;
                // Without alwaysRefresh, the view is attached only into an empty container, which
                // avoids re-adding it on every bind. -1 is MATCH_PARENT width and -2 is
                // WRAP_CONTENT height.
                if(alwaysRefreshHeader || group.getChildCount() <= 0) {
                    group.removeAllViews();
                    if(headerView !=null)
                        group.addView(headerView, -1, -2);
                }
            }
            bindHeader(holder, position);
        }
        else if(getItemViewType(position) == 102) {
            View view = holder.itemView;
            if(view instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) view;
                if(alwaysRefreshFooter || group.getChildCount() <= 0) {
                    group.removeAllViews();
                    if(footerView !=null)
                        group.addView(footerView, -1, -2);
                }
            }
            bindFooter(holder, position);
        }
        else {
            // Content index excludes the header: adapter position 1 becomes index 0.
            bindContent(holder, position-1);
        }
    }
}
