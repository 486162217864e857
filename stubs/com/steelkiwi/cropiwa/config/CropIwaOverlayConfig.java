/* Stand-in for the CropIwa image cropper (com.steelkiwi:cropiwa), which is not served here:
   the crop overlay settings: grid, corner handles, free resizing and the crop shape. */
package com.steelkiwi.cropiwa.config;

import com.steelkiwi.cropiwa.shape.CropIwaShape;

public class CropIwaOverlayConfig {
    private boolean drawGrid = true;
    private boolean drawCornerHandles = true;
    private boolean dynamicCrop = true;
    private CropIwaShape cropShape;

    public CropIwaOverlayConfig setShouldDrawGrid(boolean draw) {
        drawGrid = draw;
        return this;
    }

    public CropIwaOverlayConfig setShouldDrawCornerHandles(boolean draw) {
        drawCornerHandles = draw;
        return this;
    }

    public CropIwaOverlayConfig setDynamicCrop(boolean dynamic) {
        dynamicCrop = dynamic;
        return this;
    }

    public CropIwaOverlayConfig setCropShape(CropIwaShape shape) {
        cropShape = shape;
        return this;
    }

    public void apply() {
    }
}
