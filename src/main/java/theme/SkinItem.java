package theme;

import java.util.Objects;

/**
 * A widget style: the layouts a widget draws with, its background (a bundled drawable, a named
 * background or a photo the user picked), its primary colour and whether it is light or pro.
 * Styles are equal when their identify is equal, so a style rebuilt from its id alone finds the
 * registered one in a list.
 */
public class SkinItem {
    private String type;
    private String identify;
    private int mainLayout;
    private int eventLayout;
    private int previewRes;
    private boolean setTitle = true;
    private String bgDrawableName;
    private String bgName;
    private String imagePath;
    private boolean light = true;
    private boolean pro;
    private Integer color;

    public SkinItem() {
    }

    public SkinItem(String identify) {
        this.identify = identify;
    }

    public SkinItem(String type, String identify) {
        this.type = type;
        this.identify = identify;
    }

    public String getType() {
        return type;
    }

    public String getIdentify() {
        return identify;
    }

    public int getMainLayout() {
        return mainLayout;
    }

    public void setMainLayout(int mainLayout) {
        this.mainLayout = mainLayout;
    }

    public int getEventLayout() {
        return eventLayout;
    }

    public void setEventLayout(int eventLayout) {
        this.eventLayout = eventLayout;
    }

    public int getPreviewRes() {
        return previewRes;
    }

    public void setPreviewRes(int previewRes) {
        this.previewRes = previewRes;
    }

    public boolean isSetTitle() {
        return setTitle;
    }

    public void setSetTitle(boolean setTitle) {
        this.setTitle = setTitle;
    }

    public String getBgDrawableName() {
        return bgDrawableName;
    }

    public void setBgDrawableName(String bgDrawableName) {
        this.bgDrawableName = bgDrawableName;
    }

    public String getBgName() {
        return bgName;
    }

    public void setBgName(String bgName) {
        this.bgName = bgName;
    }

    /** The photo of a style the user made from a picture; null for the bundled styles. */
    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public boolean isLight() {
        return light;
    }

    public void setLight(boolean light) {
        this.light = light;
    }

    public boolean isPro() {
        return pro;
    }

    public void setPro(boolean pro) {
        this.pro = pro;
    }

    public Integer getColor() {
        return color;
    }

    public void setColor(Integer color) {
        this.color = color;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof SkinItem)) return false;
        return Objects.equals(identify, ((SkinItem) o).identify);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(identify);
    }
}
