package app.recycler;

import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import listener.ChildClickListener;
import listener.ItemClickListener;

/**
 * Adapter over a flat list with one item click listener and per-child click listeners keyed by
 * view id. Subclasses supply the layout and the binding.
 */
public abstract class BaseListAdapter extends RecyclerView.Adapter<ViewHelperHolder> {

    public List items = new ArrayList<>();

    public List getDataList() {
        return items;
    }
    public int selectedPosition;
    public ItemClickListener itemClickListener;

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * Keys are child view ids and values are ChildClickListener instances. Adding a second
     * listener for the same id replaces the first.
     */
    public final SparseArray childClickListeners = new SparseArray();

    public void addChildClickListener(int id, ChildClickListener listener) {
        childClickListeners.put(id, listener);
    }

    /**
     * The item and position are captured when the row is bound. A click reports the values from
     * the last bind, not the row's current place in the list.
     */
    public void bindChildClickListeners(ViewHelperHolder holder, int position) {
        Object item = getItem(position);
        int n = childClickListeners.size();
        if (n > 0) {
            for (int i=0; i<n; i++) {
                int id = childClickListeners.keyAt(i);
                ChildClickListener listener = (ChildClickListener) childClickListeners.get(id);
                if(listener!=null) {
                    holder.setClickListenerAt(id, view -> listener.onChildClick(item, view, position));
                }
            }
        }
    }

    /**
     * Returns null for any position outside the list instead of throwing, so callers must handle a
     * null item.
     */
    public Object getItem(int position) {
        if(position >= 0 && position < items.size()) {
            return items.get(position);
        }
        return null;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    /**
     * Out-of-range values, such as a negative one, are stored but never passed to
     * notifyItemChanged. The range checks keep those calls within the current item count.
     */
    public void setSelectedPosition(int newSelectedPosition) {
        int oldSelectedPosition = selectedPosition;
        if(newSelectedPosition!=oldSelectedPosition) {
            selectedPosition = newSelectedPosition;
            if(oldSelectedPosition >= 0 && oldSelectedPosition < getItemCount())
                notifyItemChanged(oldSelectedPosition);
            if(selectedPosition >= 0 && selectedPosition < getItemCount())
                notifyItemChanged(selectedPosition);
            notifyDataSetChanged();
        }
    }


    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(ViewHelperHolder holder, int position) {
        bindView(holder, position);
    }

    @Override
    public void onViewRecycled(ViewHelperHolder holder) {
        recycleHolder(holder);
    }

    @Override
    public void onBindViewHolder(ViewHelperHolder holder, int position,List payloads) {
        bindWithPayloads(holder, position, payloads);
    }

    @Override
    public final ViewHelperHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflateItemView(parent, viewType);
        return createHolder(view, viewType);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public List getItems() {
        return items;
    }

    /**
     * Copies the entries into the adapter's own list, so later changes to newData do not reach the
     * adapter. Null empties the list. No change notification is sent here.
     */
    public void setItems(List newData) {
        this.items.clear();
        if(newData!=null) {
            this.items.addAll(newData);
        }
    }

    @SuppressWarnings("unchecked")
    public void bindClick(final ViewHelperHolder holder, int clickingChildId, final Object item, final int position) {

        if(clickingChildId==0) {
            holder.setClickListener(holder.itemView, new View.OnClickListener() {
                public void onClick(View view) {
                    onItemClick(item, position, view);
                }
            });
        } else {
            holder.setClickListenerAt(clickingChildId, new View.OnClickListener() {
                public void onClick(View view) {
                    onChildClick(item, position, view);
                }
            });
        }
    }

    public void bindItemClick(ViewHelperHolder holder, final Object data, final int position) {
        bindClick(holder, 0, data, position);
    }

    public final void onItemClick(Object data, int position, View view) {
        if(itemClickListener!=null)
            itemClickListener.onItemClick(data, position);
    }

    // Clicks on a child view are reported to the item click listener as well
    public final void onChildClick(Object data, int position, View view) {
        if(itemClickListener!=null)
            itemClickListener.onItemClick(data, position);
    }

    /**
     * Child listeners are attached before bindItem runs, so bindItem can replace a listener on the
     * same view.
     */
    public final void bindView(ViewHelperHolder holder, int position) {
        bindChildClickListeners(holder, position);
        bindItem(holder, position);
    }

    public abstract void bindItem(ViewHelperHolder holder, int position);

    public abstract int getLayoutRes(int viewType);

    public View inflateItemView(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(getLayoutRes(viewType), parent, false);
        return view;
    }

    public ViewHelperHolder createHolder(View view, int viewType) {
        return new ViewHelperHolder(view);
    }

    public void recycleHolder(ViewHelperHolder holder) {
        //Override this in subclass to do any clean up
        super.onViewRecycled(holder);
        holder.onRecycle();
    }

    /**
     * Non-empty payloads cause no binding at all. A subclass that sends payloads must override
     * this method to handle them.
     */
    public void bindWithPayloads(ViewHelperHolder holder, int position, List payloads) {
        if(payloads.isEmpty()) {//No extra data as payload. Handle it as a normal binding
            bindView(holder, position);
        }
    }

}
