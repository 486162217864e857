/* Stand-in for the CropIwa image cropper (com.steelkiwi:cropiwa), which is not served here:
   the shape of the crop area. */
package com.steelkiwi.cropiwa.shape;

import com.steelkiwi.cropiwa.config.CropIwaOverlayConfig;

public abstract class CropIwaShape {
    protected final CropIwaOverlayConfig overlayConfig;

    protected CropIwaShape(CropIwaOverlayConfig overlayConfig) {
        this.overlayConfig = overlayConfig;
    }
}
