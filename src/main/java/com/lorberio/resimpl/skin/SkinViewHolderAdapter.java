package com.lorberio.resimpl.skin;

import android.view.View;

import app.recycler.BaseListAdapter;
import app.recycler.ViewHelperHolder;
import skin.SkinViewHolder;

/**
 * List adapter whose holders are always SkinViewHolder. The cast in bindItem relies on
 * createHolder here not being overridden.
 */
public abstract class SkinViewHolderAdapter extends BaseListAdapter {

    @Override
    public ViewHelperHolder createHolder(View view, int viewType) {
        return new SkinViewHolder(view);
    }

    @Override
    public void bindItem(ViewHelperHolder holder, int position) {
        bindSkinViewHolder((SkinViewHolder) holder, position);
    }


    public abstract void bindSkinViewHolder(SkinViewHolder holder, int position);
}
