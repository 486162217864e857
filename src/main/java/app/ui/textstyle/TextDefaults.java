package app.ui.textstyle;

import androidx.compose.ui.text.PlatformTextStyle;
import androidx.compose.ui.text.TextStyle;
import androidx.compose.ui.text.style.LineHeightStyle;

/**
 * Shared Compose text defaults.
 */
public abstract class TextDefaults {

    /**
     * The line-height style passes null as its third argument; text styles below reuse this one
     * instance.
     */
    public static final LineHeightStyle paragraphStyle = new LineHeightStyle(LineHeightStyle.Alignment.Companion.a(),
            LineHeightStyle.Trim.Companion.b(), null);

    // Default style with font padding disabled and the line height style above
    public static final TextStyle textStyle = TextStyle.c(TextStyle.Companion.getDefault(),
            0,
            0,
            null, null,
            null, null,
            null, 0,
            null, null,
            null, 0,
            null, null,
            null, 0,
            0, 0,
            null, new PlatformTextStyle(false),
            paragraphStyle, 0,
            0, null, 15204351,
            null);

    public static final TextStyle getDefaultTextStyle() {
        return textStyle;
    }

}
