package intent;

import static org.junit.Assert.assertEquals;

import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The alpha-percent and dp rules that widgets, skins and views draw with.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xhdpi")
public class ColorAndDensityTest {

    @Test
    public void alphaPercentReplacesTheColoursAlphaAndHexKeepsIt() {
        int halfRed = ColorUtils.withAlpha(Color.RED, 50);
        assertEquals(0x80FF0000, halfRed);
        // Out-of-range percentages clamp instead of wrapping into the colour bits.
        assertEquals(0x00000000, ColorUtils.applyAlpha(Color.BLACK, -5));
        assertEquals(0xFF000000, ColorUtils.applyAlpha(0x12000000, 150));
        // The skin descriptors read the colour back with its alpha.
        assertEquals("#80FF0000", ColorUtils.getHexString(halfRed));
        assertEquals(halfRed, Color.parseColor(ColorUtils.toHexColor(halfRed)));
    }

    @Test
    public void dpRoundsToWholePixelsAwayFromZero() {
        // xhdpi: 2 px per dp.
        assertEquals(6, DensityUtils.dpToPx(3));
        assertEquals(-36, DensityUtils.dpToPx(-18));
        assertEquals(3, DensityUtils.dpToPxInt(1.3f));
        assertEquals(2.6f, DensityUtils.dpToPx(1.3f), 0.0001f);
    }
}
