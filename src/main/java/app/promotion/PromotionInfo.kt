package app.promotion

/**
 * The resources a promotion shows in the app: the pro button text, the greeting, the drawer and
 * mine-tab cards, the home icons for light and dark skins and the banners. 0 means none.
 */
data class PromotionInfo(
    val button: Int = 0,
    val hello: Int = 0,
    val drawer: Int = 0,
    val minis: Int = 0,
    val light: Int = 0,
    val dark: Int = 0,
    val bannerLight: Int = 0,
    val bannerDark: Int = 0,
    val special: Boolean = false,
)
