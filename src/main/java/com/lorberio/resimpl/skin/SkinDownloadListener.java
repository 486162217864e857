package com.lorberio.resimpl.skin;

/**
 * Skin download callbacks, each keyed by its first string argument.
 */
public interface SkinDownloadListener {
    void onSkinValueChanged(String str);

    void onSkinFlagChanged(String str, boolean z, String str2);

    void onSkinProgressChanged(String str, long j, long j2);
}
