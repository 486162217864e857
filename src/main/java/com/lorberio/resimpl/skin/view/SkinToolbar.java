package com.lorberio.resimpl.skin.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.widget.Toolbar;

import calendar.agenda.calendarplanner.agendaplanner.R;

import com.lorberio.resimpl.skin.SkinActivity;
import com.lorberio.resimpl.skin.SkinHelper;
import com.ralrazo.aurora.firebase.DataReportUtils;

import intent.StringUtils;

import java.util.ArrayList;
import java.util.List;

import skin.SkinViewHolder;

import app.recycler.ViewHelperHolder;

/**
 * Wraps an inflated toolbar layout and applies skin colours and icons to its title and buttons
 * from XML attributes.
 */
public class SkinToolbar extends FrameLayout implements View.OnClickListener {
    public int layoutResId = R.layout.toolbar_default;

    public ViewHelperHolder viewBinder;

    public Toolbar toolbar;
    public SkinActivity skinActivity;
    public OnClickListener clickListener;

    public SkinToolbar(Context context) {
        super(context);
        initView(context, null);
    }

    public SkinToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    public SkinToolbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }

    public final void initView(Context context, AttributeSet attrs) {
        // A view with no ID gets R.id.skin_toolbar, so it can always be found by that ID. An ID
        // set in XML is kept.
        if (getId() == NO_ID) {
            setId(R.id.skin_toolbar);
        }
        // "text-87" is the skin colour key used for the title and both icons whenever the matching
        // attribute is absent.
        String titleColorDark = "text-87";
        String backIconTintDark = "text-87";
        String endIconTintDark = "text-87";
        int backIconSkinLight = 0,
                backIconDrawableDark = 0,
                endIconSkinLight = 0,
                endIconSkinDark = 0;
        int backEdge = 0,
                endEdge = 0,
                titleSize = 0;
        String titleText = "";
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, com.ralrazo.aurora.R.styleable.SkinToolbar);
            layoutResId = a.getResourceId(7, layoutResId);
            backIconSkinLight = a.getResourceId(0, 0);
            backIconDrawableDark = a.getResourceId(1, 0);
            endIconSkinLight = a.getResourceId(3, 0);
            endIconSkinDark = a.getResourceId(4, 0);

            backEdge = a.getDimensionPixelOffset(11, 0);
            endEdge = a.getDimensionPixelOffset(9, 0);
            titleSize = a.getDimensionPixelOffset(12, 0);

            try {
                titleColorDark = a.getString(10);
                backIconTintDark = a.getString(2);
                endIconTintDark = a.getString(6);
                List<String> attributeList = new ArrayList<>();
                int n = attrs.getAttributeCount();
                for (int i = 0; i < n; i++) {
                    attributeList.add(attrs.getAttributeName(i));
                }
                // getString returns null for a missing attribute. The name check below replaces a
                // missing value with "text-87" instead of leaving it null.
                titleColorDark = attributeList.contains("toolbarTitleSkinColor") ? titleColorDark : "text-87";
                backIconTintDark = attributeList.contains("toolbarBackIconSkinTint") ? backIconTintDark : "text-87";
                endIconTintDark = attributeList.contains("toolbarEndIconSkinTint") ? endIconTintDark : "text-87";

            } catch (Exception e) {
                titleColorDark = "text-87";
                backIconTintDark = "text-87";
                endIconTintDark = "text-87";
                DataReportUtils.reportException(e);
            }

            // This may be null when no title attribute is set.
            titleText = a.getString(8);
            a.recycle();
        }
        // The layout is attached directly to this FrameLayout. The IDs looked up below must exist
        // in whichever layout layoutResId names.
        View view = LayoutInflater.from(context).inflate(layoutResId, this, true);
        toolbar = view.findViewById(R.id.view_toolbar);
        viewBinder = new SkinViewHolder(view);
        viewBinder.setClickListenerAt(R.id.toolbar_back, view1 -> onBackClicked(view1));

        // Skin lookups are skipped in the layout editor preview, so no icons or tints are set
        // there.
        if (!isInEditMode()) {
            int backIconResId = SkinHelper.pickByLightness(context, backIconSkinLight, backIconDrawableDark);
            int endIconResId = SkinHelper.pickByLightness(context, endIconSkinLight, endIconSkinDark);

            setupButton(R.id.toolbar_back, backIconResId, backIconTintDark, R.id.toolbar_back_space);
            setupButton(R.id.toolbar_end, endIconResId, endIconTintDark, R.id.toolbar_end_space);

        }

        // Only positive sizes are applied. A value of 0 or an absent attribute leaves the spacer
        // as the layout defines it.
        if (backEdge > 0) {
            viewBinder.setWidthAt(R.id.toolbar_back_space, backEdge, false);
        }
        if (endEdge > 0) {
            viewBinder.setWidthAt(R.id.toolbar_end_space, endEdge, false);
        }

        viewBinder.setTextKeepVisibleAt(R.id.toolbar_title, titleText);

        if (titleSize > 0) {
            viewBinder.setTextSizeAt(R.id.toolbar_title, 0, titleSize);
        }

        // Applied last, after the title text and size, and only when a colour key is present.
        if (!isInEditMode() && !StringUtils.isEmpty(titleColorDark)) {
            viewBinder.setTextColorAt(R.id.toolbar_title, SkinHelper.getColorFromCurrentSkin(context, titleColorDark));
        }
    }

    public final void onBackClicked(View view) {
        // Back clicks do nothing until setSkinActivity has been called.
        if (skinActivity != null) {
            skinActivity.onToolbarBackPressed(this);
        }
    }

    public void setupActionBar() {
        if (skinActivity != null && toolbar != null) {
            skinActivity.setSupportActionBar(toolbar);
        }
    }

    public void setTitle(String title) {
        if (viewBinder != null) {
            viewBinder.setTextKeepVisibleAt(R.id.toolbar_title, title);
        }
    }

    public void setTitle(int titleResId)  {
        if (viewBinder != null) {
            viewBinder.setTextResKeepVisibleAt(R.id.toolbar_title, titleResId);
        }
    }

    public void setupButton(int imageViewId, int iconResId, String tintKey, int edgeId) {
        if (iconResId != 0) {
            viewBinder.setImageResourceAt(imageViewId, iconResId);
        }
        // Exactly one of the icon and its spacer is visible. An icon ID of 0 hides the icon and
        // shows the spacer.
        viewBinder.setVisibleAt(imageViewId, iconResId != 0);
        viewBinder.setVisibleAt(edgeId, iconResId == 0);

        if (!isInEditMode() && !StringUtils.isEmpty(tintKey)) {
            viewBinder.setImageTintAt(imageViewId, SkinHelper.getColorStateListFromSkin(getContext(), tintKey));
        }
    }

    public Toolbar getToolbar() {
        return toolbar;
    }

    @Override
    public void onClick(View v) {
        // This forwards to clickListener, which is a separate field from the listener set through
        // setOnClickListener.
        if (clickListener != null) {
            clickListener.onClick(v);
        }
    }

    public void setSkinActivity(SkinActivity activity) {
        this.skinActivity = activity;
    }
}
