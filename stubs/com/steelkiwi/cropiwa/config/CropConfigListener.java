/* Stand-in for the CropIwa image cropper (com.steelkiwi:cropiwa), which is not served here:
   the listener told when a settings object is applied. */
package com.steelkiwi.cropiwa.config;

public interface CropConfigListener {
    void onConfigChanged();
}
