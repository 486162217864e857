package app.crop;

import com.ralrazo.aurora.utils.BitmapUtils;
import com.steelkiwi.cropiwa.CropIwaView;
import com.steelkiwi.cropiwa.shape.CropIwaRectRatioShape;
import com.steelkiwi.cropiwa.shape.CropIwaShape;

import com.steelkiwi.cropiwa.config.CropConfigListener;
import com.steelkiwi.cropiwa.config.CropSaveConfig;

public class CropController implements CropConfigListener {

    public CropIwaView cropView;
    public CropSaveConfig.Builder cropper;

    /**
     * configureView runs before setAspectRatio, so the setDynamicCrop(false) set with the 13:20
     * shape replaces the setDynamicCrop(true) set in configureView.
     */
    public CropController(CropIwaView cropView) {
        this.cropView = cropView;
        cropper = new CropSaveConfig.Builder(CropFiles.newCropUri())
                .setCompressFormat(BitmapUtils.getWebpCompressFormat());

        cropView.configureImage().addConfigChangeListener(this);

        configureView();
        setAspectRatio(13,20);
    }

    @Override
    public void onConfigChanged() {
        float zoom = cropView.configureImage().getScale();
        float scaleBy = Math.max(1f,zoom * 100);
    }

    /**
     * Builds a fresh config on every call, so it includes any setOutputSize made before it. The
     * target URI is fixed in the constructor, so every build writes to the same file.
     */
    public CropSaveConfig getCropper() {
        return cropper.build();
    }

    /**
     * Custom cropping behaviour
     */
    public void configureView() {
        cropView.configureImage()
                .setImageScaleEnabled(true)
                .apply();

        cropView.configureOverlay()
                .setShouldDrawGrid(false)
                .apply();

        cropView.configureOverlay()
                .setShouldDrawCornerHandles(false)
                .apply();

        cropView.configureOverlay()
                .setDynamicCrop(true)
                .apply();
    }

    public void setAspectRatio(float w,float h){
        cropView.configureOverlay()
                .setCropShape(createRatioShape(w, h))
                .setDynamicCrop(false)
                .apply();
    }

    public void setOutputSize(int width,int height) {
        cropper.setSize(width,height);
    }

    public final CropIwaShape createRatioShape(float ratio_w, float ratio_h) {
        CropIwaRectRatioShape shape = new CropIwaRectRatioShape(cropView.configureOverlay());
        // Ratio is width over height, e.g. 13 and 20 give 0.65. A zero height gives Infinity (or
        // NaN for 0/0), not an exception.
        shape.setRatio((ratio_w) / ratio_h);
        return shape;
    }
}
