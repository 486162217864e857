/* Stand-in for the CropIwa image cropper (com.steelkiwi:cropiwa), which is not served here:
   the image settings: scale, whether the user may zoom, and the listeners told on apply(). */
package com.steelkiwi.cropiwa.config;

import java.util.ArrayList;
import java.util.List;

public class CropIwaImageViewConfig {
    private final List<CropConfigListener> listeners = new ArrayList<>();
    private float scale = 1f;
    private boolean scaleEnabled = true;

    public void addConfigChangeListener(CropConfigListener listener) {
        listeners.add(listener);
    }

    public float getScale() {
        return scale;
    }

    public CropIwaImageViewConfig setImageScaleEnabled(boolean enabled) {
        scaleEnabled = enabled;
        return this;
    }

    public void apply() {
        for (CropConfigListener listener : new ArrayList<>(listeners)) {
            listener.onConfigChanged();
        }
    }
}
