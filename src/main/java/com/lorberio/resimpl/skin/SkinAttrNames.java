package com.lorberio.resimpl.skin;

public abstract class SkinAttrNames {

    /**
     * Maps an attribute index to its name. Indices 0 to 19 follow the names in alphabetical order,
     * and any other index returns null, so callers must handle unknown indices.
     */
    public static String getSkinAttrName(int index) {
        switch (index) {
            case 0:
                return "skinAlpha";

            case 1:
                return "skinBg";

            case 2:
                return "skinBgGradient";

            case 3:
                return "skinBgTint";

            case 4:
                return "skinEdgeBottom";

            case 5:
                return "skinEdgeTop";

            case 6:
                return "skinFit";

            case 7:
                return "skinFitLan";

            case 8:
                return "skinIndeterminateTint";

            case 9:
                return "skinPro";

            case 10:
                return "skinProgressSecondTint";

            case 11:
                return "skinProgressTint";

            case 12:
                return "skinRotationLan";

            case 13:
                return "skinSrc";

            case 14:
                return "skinSrcDark";

            case 15:
                return "skinTextColor";

            case 16:
                return "skinTextHintColor";

            case 17:
                return "skinThumbTint";

            case 18:
                return "skinTintColor";

            case 19:
                return "skinTrackTint";

            default:
                return null;
        }
    }

}
