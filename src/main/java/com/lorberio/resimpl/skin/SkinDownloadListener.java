package com.lorberio.resimpl.skin;

/**
 * Skin download callbacks, each keyed by its first string argument.
 */
public interface SkinDownloadListener {
    void onSkinValueChanged(String url);

    void onSkinFlagChanged(String url, boolean success, String failReason);

    void onSkinProgressChanged(String url, long downloaded, long total);
}
