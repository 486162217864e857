package ui.transform;

import android.view.View;

import androidx.viewpager2.widget.ViewPager2;

/**
 * 3D旋转
 */
public class RotatePageTransformer implements ViewPager2.PageTransformer {
    public ViewPager2 viewPager;
    /**
     * 每单位偏移的旋转度数
     */
    private static final float ROTATION = 20.0f;

    public RotatePageTransformer(ViewPager2 viewPager) {
        this.viewPager = viewPager;
    }

    @Override
    public void transformPage(View page, float position) {
        // Mirrors the offset under right-to-left layout so pages rotate the same way visually in
        // either direction.
        int flag = viewPager.getLayoutDirection() == View.LAYOUT_DIRECTION_LTR ? 1 : -1;
        position *= flag;
        // Scale shrinks with distance but never below 0.85; at position 0.3 the scale is 0.85, at
        // 0.1 it is 0.9.
        float scaleValue = Math.max(0.85f, 1 - Math.abs(position));
        // At position 0.5 the page turns 10 degrees; pages beyond one unit keep turning, 40
        // degrees at position 2.
        float rotate = ROTATION * Math.abs(position);
        // Pages past -1 keep whatever scale and rotation were last set on them.
        if (position < -1) {
            // 左侧完全移出的页面不做处理
        } else if (position < 0) {
            page.setScaleX(scaleValue);
            page.setScaleY(scaleValue);
            page.setRotationY(rotate);
        } else if (position >= 0 && position < 1) {
            page.setScaleX(scaleValue);
            page.setScaleY(scaleValue);
            page.setRotationY(-rotate);
        } else if (position >= 1) {
            page.setScaleX(scaleValue);
            page.setScaleY(scaleValue);
            page.setRotationY(-rotate);
        }
    }
}
