package app.skin.dao;

import com.lorberio.resimpl.skin.data.SkinEntry;

/**
 * Builds the two default skins in code, one light and one dark. The entries are not read from the
 * database.
 */
public abstract class SkinPresets {
    /**
     * skin is used as both the skin id and the event name. Every other field not set here keeps
     * the default that SkinEntry gives it.
     */
    public static SkinEntry buildSkinEntry(String skin, boolean light){
        SkinEntry skinEntry = new SkinEntry();
        skinEntry.setSkinId(skin);
        skinEntry.setEventName(skin);
        skinEntry.setLight(light);
        if(light){
            skinEntry.setPremium(false);
            //theme
            skinEntry.setChPrimary("#009EFE");
            skinEntry.setChText("#000000");
            skinEntry.setChBg("white");
            skinEntry.setChDialog("#FDFFFF");
            // "dialog" and "memoCardBg" name another color slot of the same skin rather than
            // giving a color value.
            skinEntry.setChMainTab("dialog");

            //card color
            skinEntry.setChMemoCardBg("white");
            skinEntry.setChMineCardBg("white");
            skinEntry.setChMineBg("#F5F8FF");

            // The cover is drawn as a shape spec, not an image. The same spec is used for light
            // and dark.
            skinEntry.setCoverImg("shape_rect_solid:primary_corners:8");

            //drawer
            skinEntry.setDrawerImg("skin_light_drawer");
            skinEntry.setChCalTypeBg("#F5F8FF");

            //tab icon
            skinEntry.setTabCalImg("main_tab_calendar");
            skinEntry.setTabEventImg("main_tab_event");

            skinEntry.setChSpecialBgDialog("#F4F6FE");
            skinEntry.setTabMemoImg("main_tab_memo");
            skinEntry.setTabMineImg("main_tab_mine");

            // This sets the same value as the line just above it, so removing either line changes
            // nothing.
            skinEntry.setTabMineImg("main_tab_mine");
            skinEntry.setChCalTopBg("transparent");
            skinEntry.setChDrawerTopBg("transparent");
            skinEntry.setTabType("layer/#drawable");
            // The bottom padding of 56 and the tab size of 24 are the same in both branches. Keep
            // them in step with each other if one changes.
            skinEntry.setBgImgPaddingBottom(56);
            skinEntry.setTabSize(24);

            skinEntry.setChTabText("black");
            skinEntry.setChDragBar("#E8E8E8");
            skinEntry.setChQuickBg("memoCardBg");
            skinEntry.setChWidgetBg("#F5F8FF");
            skinEntry.setChWidgetTipBg("#E9EFFC");
            skinEntry.setChPreviewBg("#4C84A6");
            skinEntry.setChPicBgDialog("#E5F0FB");
            skinEntry.setDrawerBgColor("#F5F8FF");


        }else{
            // Both presets are non-premium, so their premium flag is identical.
            skinEntry.setPremium(false);

            //theme
            skinEntry.setChPrimary("#009EFE");
            skinEntry.setChText("white");
            skinEntry.setChBg("#0D0D0D");
            skinEntry.setChDialog("#34363F");
            skinEntry.setChMainTab("dialog");

            //card color
            skinEntry.setChMemoCardBg("#1C1C1E");
            skinEntry.setChMineCardBg("#1C1C1E");
            skinEntry.setChMineBg("#0D0D0D");

            skinEntry.setCoverImg("shape_rect_solid:primary_corners:8");

            //drawer
            skinEntry.setDrawerImg("skin_dark_drawer");
            skinEntry.setChCalTypeBg("#1C1C1E");

            //tab icon
            skinEntry.setTabCalImg("main_tab_calendar");
            skinEntry.setTabEventImg("main_tab_event");
            skinEntry.setTabMemoImg("main_tab_memo");
            skinEntry.setTabMineImg("main_tab_mine");
            skinEntry.setChCalTopBg("transparent");
            skinEntry.setChDrawerTopBg("transparent");
            skinEntry.setTabType("layer/#drawable");
            skinEntry.setBgImgPaddingBottom(56);
            skinEntry.setTabSize(24);

            skinEntry.setChTabText("white");
            // The dark drag bar uses a named color with a suffix, not a hex value. That means the
            // parser for this slot has to accept both forms.
            skinEntry.setChDragBar("white-30");
            skinEntry.setChQuickBg("memoCardBg");
            skinEntry.setChWidgetBg("memoCardBg");
            skinEntry.setChWidgetTipBg("#2E747480");
            skinEntry.setChPreviewBg("#000000");

            skinEntry.setDrawerBgColor("#1C1C1E");
            skinEntry.setChPicBgDialog("#182028");
            skinEntry.setChSpecialBgDialog("#19212C");
      }

        return skinEntry;
    }
}
