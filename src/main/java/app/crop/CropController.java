package app.crop;

import com.ralrazo.aurora.utils.BitmapUtils;
import com.steelkiwi.cropiwa.CropIwaView;
import com.steelkiwi.cropiwa.shape.CropIwaRectRatioShape;
import com.steelkiwi.cropiwa.shape.d_2;

import cropconfig.CropConfigListener;
import cropconfig.CropSaveConfig;

public class CropController implements CropConfigListener {

    public CropIwaView cropView;
    public CropSaveConfig.Builder cropper;

    /**
     * configureView runs before setAspectRatio, so the F(false) set with the 13:20 shape replaces
     * the F(true) set in configureView.
     */
    public CropController(CropIwaView cropView) {
        this.cropView = cropView;
        cropper = new CropSaveConfig.Builder(CropFiles.newCropUri())
                .setCompressFormat(BitmapUtils.getWebpCompressFormat());

        cropView.g().a(this);

        configureView();
        setAspectRatio(13,20);
    }

    @Override
    public void onConfigChanged() {
        float zoom = cropView.g().h();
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
        cropView.g()
                .l(true)
                .b();

        cropView.h()
                .A(false)
                .b();

        cropView.h()
                .H(false)
                .b();

        cropView.h()
                .F(true)
                .b();
    }

    public void setAspectRatio(float w,float h){
        cropView.h()
                .z(createRatioShape(w, h))
                .F(false)
                .b();
    }

    public void setOutputSize(int width,int height) {
        cropper.setSize(width,height);
    }

    public final d_2 createRatioShape(float ratio_w, float ratio_h) {
        CropIwaRectRatioShape shape = new CropIwaRectRatioShape(cropView.h());
        // Ratio is width over height, e.g. 13 and 20 give 0.65. A zero height gives Infinity (or
        // NaN for 0/0), not an exception.
        shape.j((ratio_w) / ratio_h);
        return shape;
    }
}
