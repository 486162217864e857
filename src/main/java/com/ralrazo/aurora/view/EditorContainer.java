package com.ralrazo.aurora.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import calendar.agenda.calendarplanner.agendaplanner.R;

import com.lorberio.libbase.ui.view.MyScrollView;

/**
 * Scroll view that inflates an EditorLayer and passes its scroll offsets on to it.
 */
public class EditorContainer extends MyScrollView {

    public EditorLayer editorLayer;

    public EditorContainer(Context context) {
        super(context);
        initView(context, null);
    }

    public EditorContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    public EditorContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }

    public void initView(Context context, AttributeSet attrs) {
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        // The layout is attached to this container, so root is this view and findViewById searches
        // the inflated children.
        View root = layoutInflater.inflate(R.layout.memo_layout_editor_container, this, true);

        editorLayer = root.findViewById(R.id.editor_layer);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, com.ralrazo.aurora.R.styleable.EditorContainer);
        typedArray.recycle();
    }

    public EditorLayer getEditorLayer() {
        return editorLayer;
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();

        // The title widget is created only at runtime, not in the layout editor preview.
        if (!isInEditMode()) {
            editorLayer.createTitleWidget();
        }
    }

    @Override
    public void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);

        // editorLayer is null if the inflated layout has no editor_layer view.
        if (editorLayer != null) {
            editorLayer.updateScrollTop(l, t, oldl, oldt);
        }
    }

    /**
     * This needs editorLayer to be non-null.
     */
    public void setEditorMode(int mode) {
        editorLayer.setEditMode(mode);
    }
}
