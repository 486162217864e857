/* Stand-in for the CropIwa image cropper (com.steelkiwi:cropiwa), which is not served here:
   a rectangle of fixed width/height ratio. */
package com.steelkiwi.cropiwa.shape;

import com.steelkiwi.cropiwa.config.CropIwaOverlayConfig;

public class CropIwaRectRatioShape extends CropIwaShape {
    private float ratio = 1f;

    public CropIwaRectRatioShape(CropIwaOverlayConfig overlayConfig) {
        super(overlayConfig);
    }

    public void setRatio(float ratio) {
        this.ratio = ratio;
    }
}
