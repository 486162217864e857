package app.theme;

import androidx.compose.ui.text.font.h_2;
import androidx.compose.ui.text.font.i_2;
import androidx.compose.ui.text.font.j_2;
import androidx.compose.ui.text.font.m_2;
import androidx.compose.ui.text.font.r_2;
import androidx.compose.ui.text.font.w_2;
import androidx.compose.ui.text.r0_2;

import app.ui.textstyle.TextDefaults;

import calendar.agenda.calendarplanner.agendaplanner.R;

import q0.u_2;
import q0.v_2;

public abstract class AppTypography {

    /**
     * Every style below refers to this family, so it must be assigned first in the static block.
     */
    public static final i_2 fontFamily;

    public static final r0_2 bodyLarge;

    public static final r0_2 bodyMedium;

    public static final r0_2 titleMedium;

    // 标题-小号
    public static final r0_2 titleSmall;

    public static final r0_2 labelSmall;

    static {
        // Each entry binds one font resource to a weight and style; the family below collects all
        // nine.
        h_2 robotRegular = m_2.b(R.font.roboto_regular, null, 0, 0, 14, null);
        h_2 robotLight = m_2.b(R.font.roboto_light, w_2.b.d(), 0, 0, 12, null);

        h_2 robotRegularW400 = m_2.b(R.font.roboto_regular, w_2.b.f(), 0, 0, 12, null);
        // Same file and weight as robotRegularW400, but with r_2.b.a() as its style.
        h_2 robotRegularItalicW400 = m_2.b(R.font.roboto_regular, w_2.b.f(), r_2.b.a(), 0, 8, null);

        h_2 robotMedium = m_2.b(R.font.roboto_medium, w_2.b.e(), 0, 0, 12, null);
        h_2 robotBlack = m_2.b(R.font.roboto_black, w_2.b.a(), 0, 0, 12, null);
        h_2 robotBlackItalic = m_2.b(R.font.roboto_black, w_2.b.a(), r_2.b.a(), 0, 8, null);
        h_2 robotBold = m_2.b(R.font.roboto_bold, w_2.b.b(), 0, 0, 12, null);
        h_2 robotBoldItalic = m_2.b(R.font.roboto_bold, w_2.b.c(), r_2.b.a(), 0, 8, null);
        // Must come before the styles that read fontFamily; reading this blank final before it is
        // assigned would not compile.
        fontFamily = j_2.b(
                robotRegular, robotLight, robotRegularW400, robotRegularItalicW400,
                robotMedium, robotBlack, robotBlackItalic, robotBold, robotBoldItalic);

        // Each style starts from TextDefaults.getDefaultTextStyle() and sets only a size, a
        // weight, fontFamily and u_2.b.a(); every other argument is left at its default. bodyLarge
        // and bodyMedium share size 14 and differ only in weight.
        bodyLarge = r0_2.c(TextDefaults.getDefaultTextStyle(),
                0L, v_2.g(14),
                w_2.b.d(), null, null, fontFamily,
                null,
                0L, null, null,
                null,
                0L, null, null,
                null,
                0, 0,
                u_2.b.a(),
                null, null,
                null,
                0, 0, null,
                16646105, null
        );
        bodyMedium = r0_2.c(TextDefaults.getDefaultTextStyle(),
                0L, v_2.g(14),
                w_2.b.f(), null, null, fontFamily,
                null,
                0L, null, null,
                null,
                0L, null, null,
                null,
                0, 0,
                u_2.b.a(),
                null, null,
                null,
                0, 0, null,
                16646105, null
        );
        // titleMedium, titleSmall and labelSmall share size 16 and differ only in weight, so
        // changing the size here leaves the other two unchanged.
        titleMedium = r0_2.c(TextDefaults.getDefaultTextStyle(),
                0L, v_2.g(16),
                w_2.b.e(), null, null,
                fontFamily,
                null,
                0L, null, null,
                null,
                0L, null, null,
                null,
                0, 0,
                u_2.b.a(),
                null, null,
                null,
                0, 0,
                null,
                16646105,
                null
        );
        titleSmall = r0_2.c(TextDefaults.getDefaultTextStyle(),
                0L, v_2.g(16),
                w_2.b.a(), null, null,
                fontFamily,
                null,
                0L, null, null,
                null,
                0L, null, null,
                null,
                0, 0,
                u_2.b.a(),
                null, null,
                null,
                0, 0,
                null,
                16646105,
                null
        );
        labelSmall = r0_2.c(TextDefaults.getDefaultTextStyle(),
                0L, v_2.g(16),
                w_2.b.b(), null, null,
                fontFamily,
                null,
                0L, null, null,
                null,
                0L, null, null,
                null,
                0, 0,
                u_2.b.a(),
                null, null,
                null,
                0, 0,
                null,
                16646105,
                null
        );
    }

    public static i_2 getFontFamily() {
        return fontFamily;
    }

    public static r0_2 getTitleSmall() {
        return labelSmall;
    }

    public static r0_2 getBodyLarge() {
        return bodyLarge;
    }

    public static r0_2 getTitleMedium() {
        return titleMedium;
    }

    public static r0_2 getBodyMedium() {
        return bodyMedium;
    }

}
