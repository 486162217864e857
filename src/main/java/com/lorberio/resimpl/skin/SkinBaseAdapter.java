/*
 * Turns the skin bind hook into an abstract onBindViewHolder, so each subclass writes its binding
 * there with the holder and position passed straight through.
 */
package com.lorberio.resimpl.skin;

import skin.SkinViewHolder;

/**
 * SkinViewHolderAdapter whose subclasses bind in onBindViewHolder(SkinViewHolder, int).
 */
public abstract class SkinBaseAdapter extends SkinViewHolderAdapter {

    @Override
    public void bindSkinViewHolder(SkinViewHolder holder, int position) {
        onBindViewHolder(holder, position);
    }

    public abstract void onBindViewHolder(SkinViewHolder holder, int position);
}
