package app.theme

import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.sp

import app.ui.textstyle.TextDefaults

import calendar.agenda.calendarplanner.agendaplanner.R

object AppTypography {

    /**
     * Every style below refers to this family, so it must be assigned first in the init block.
     */
    @JvmField
    val fontFamily: FontFamily

    @JvmField
    val bodyLarge: TextStyle

    @JvmField
    val bodyMedium: TextStyle

    @JvmField
    val titleMedium: TextStyle

    // 标题-小号
    @JvmField
    val titleSmall: TextStyle

    @JvmField
    val labelSmall: TextStyle

    init {
        // Each entry binds one font resource to a weight and style; the family below collects all
        // nine.
        val robotRegular = Font(R.font.roboto_regular)
        val robotLight = Font(R.font.roboto_light, FontWeight.Light)

        val robotRegularW400 = Font(R.font.roboto_regular, FontWeight.Normal)
        // Same file and weight as robotRegularW400, but with FontStyle.Italic as its style.
        val robotRegularItalicW400 = Font(R.font.roboto_regular, FontWeight.Normal, FontStyle.Italic)

        val robotMedium = Font(R.font.roboto_medium, FontWeight.Medium)
        val robotBlack = Font(R.font.roboto_black, FontWeight.Black)
        val robotBlackItalic = Font(R.font.roboto_black, FontWeight.Black, FontStyle.Italic)
        val robotBold = Font(R.font.roboto_bold, FontWeight.Bold)
        val robotBoldItalic = Font(R.font.roboto_bold, FontWeight.Bold, FontStyle.Italic)
        // Must come before the styles that read fontFamily; reading this blank final before it is
        // assigned would not compile.
        fontFamily = FontFamily(
                robotRegular, robotLight, robotRegularW400, robotRegularItalicW400,
                robotMedium, robotBlack, robotBlackItalic, robotBold, robotBoldItalic)

        // Each style starts from TextDefaults.getDefaultTextStyle() and sets only a size, a
        // weight, fontFamily and TextUnit.Unspecified; every other argument is left at its default. bodyLarge
        // and bodyMedium share size 14 and differ only in weight.
        bodyLarge = TextDefaults.getDefaultTextStyle().copy(
                fontSize = 14.sp,
                fontWeight = FontWeight.Light, fontFamily = fontFamily,
                lineHeight = TextUnit.Unspecified
        )
        bodyMedium = TextDefaults.getDefaultTextStyle().copy(
                fontSize = 14.sp,
                fontWeight = FontWeight.Normal, fontFamily = fontFamily,
                lineHeight = TextUnit.Unspecified
        )
        // titleMedium, titleSmall and labelSmall share size 16 and differ only in weight, so
        // changing the size here leaves the other two unchanged.
        titleMedium = TextDefaults.getDefaultTextStyle().copy(
                fontSize = 16.sp,
                fontWeight = FontWeight.Medium,
                fontFamily = fontFamily,
                lineHeight = TextUnit.Unspecified
        )
        titleSmall = TextDefaults.getDefaultTextStyle().copy(
                fontSize = 16.sp,
                fontWeight = FontWeight.Black,
                fontFamily = fontFamily,
                lineHeight = TextUnit.Unspecified
        )
        labelSmall = TextDefaults.getDefaultTextStyle().copy(
                fontSize = 16.sp,
                fontWeight = FontWeight.Bold,
                fontFamily = fontFamily,
                lineHeight = TextUnit.Unspecified
        )
    }

    @JvmStatic
    fun getFontFamily(): FontFamily {
        return fontFamily
    }

    @JvmStatic
    fun getTitleSmall(): TextStyle {
        return titleSmall
    }

    @JvmStatic
    fun getBodyLarge(): TextStyle {
        return bodyLarge
    }

    @JvmStatic
    fun getTitleMedium(): TextStyle {
        return titleMedium
    }

    @JvmStatic
    fun getBodyMedium(): TextStyle {
        return bodyMedium
    }

    /*
     * The names that screens use for the styles above. Body text is bodyMedium (14sp), titles are
     * titleMedium (16sp medium); captions are 12sp and labels/buttons 14sp medium.
     */
    val titleLarge: TextStyle = titleMedium.copy(fontSize = 20.sp)

    val bodySmall: TextStyle = bodyMedium.copy(fontSize = 12.sp)

    val labelMedium: TextStyle = bodyMedium.copy(fontWeight = FontWeight.Medium)

    val appFontFamily: FontFamily get() = fontFamily

    val bodyStyle: TextStyle get() = bodyMedium
    fun bodyStyle(): TextStyle = bodyMedium
    val bodyText: TextStyle get() = bodyMedium
    @JvmStatic
    val bodyTextStyle: TextStyle get() = bodyMedium
    fun defaultTextStyle(): TextStyle = bodyMedium
    val baseTextStyle: TextStyle get() = bodyMedium
    fun baseTextStyle(): TextStyle = bodyMedium

    /** A text size scaled by the user's font size setting. */
    fun adjustFontSize(size: TextUnit): TextUnit = (size.value * com.ralrazo.aurora.utils.SharedPrefUtils.getFontScale()).sp
    val appTextStyle: TextStyle get() = bodyMedium
    val contentTextStyle: TextStyle get() = bodyMedium
    val itemTextStyle: TextStyle get() = bodyMedium

    val titleStyle: TextStyle get() = titleMedium
    val titleTextStyle: TextStyle get() = titleMedium
    val headingTextStyle: TextStyle get() = titleMedium
    val headlineTextStyle: TextStyle get() = titleMedium
    val sectionTitleStyle: TextStyle get() = titleMedium
    val numberStyle: TextStyle get() = titleMedium

    val captionStyle: TextStyle get() = bodySmall
    val subtitleTextStyle: TextStyle get() = bodySmall
    val timeTextStyle: TextStyle get() = bodySmall

    fun labelStyle(): TextStyle = labelMedium
    fun labelLarge(): TextStyle = labelMedium.copy(fontSize = 16.sp)
    val buttonText: TextStyle get() = labelMedium
    val buttonStyle: TextStyle get() = labelMedium
    fun textButtonStyle(): TextStyle = labelMedium
}
