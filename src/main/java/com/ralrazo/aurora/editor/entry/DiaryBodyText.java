package com.ralrazo.aurora.editor.entry;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.Gravity;

import org.json.JSONObject;

import diary.DiaryBody;

/**
 * Text block of a diary body; the type tag defaults to "text" and gravity to START.
 */
public class DiaryBodyText extends  DiaryBody implements Parcelable{
    private String type = "text";
    private String content;
    private String contentHtml;
    private String textColor;

    private int gravity = Gravity.START;

    /**
     * Copy constructor; type is not copied and keeps the default "text".
     */
    public DiaryBodyText(DiaryBodyText info){
        content = info.content;
        contentHtml = info.contentHtml;
        textColor = info.textColor;
        gravity = info.gravity;
    }

    /**
     * optString gives "" for missing keys and optInt gives 0 for gravity, not Gravity.START. So a
     * text with no gravity key ends up with gravity 0.
     */
    public DiaryBodyText(JSONObject textObj) {
        content = textObj.optString("content");
        contentHtml = textObj.optString("contentHtml");
        textColor = textObj.optString("textColor");
        gravity = textObj.optInt("gravity");
    }

    public DiaryBodyText() {

    }

    /**
     * Field order must match writeToParcel: type, content, html, color, gravity.
     */
    public DiaryBodyText(Parcel in) {
        type = in.readString();
        content = in.readString();
        contentHtml = in.readString();
        textColor = in.readString();
        gravity = in.readInt();
    }


    public String getType() {
        return type;
    }

    public String getContent() {
        return content;
    }

    public String getContentHtml() {
        return contentHtml;
    }

    public String getTextColor() {
        return textColor;
    }

    public int getGravity() {
        return gravity;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setContentHtml(String contentHtml) {
        this.contentHtml = contentHtml;
    }

    public void setTextColor(String textColor) {
        this.textColor = textColor;
    }

    public void setGravity(int gravity) {
        this.gravity = gravity;
    }

    @Override
    public String toString() {
        return "DiaryBodyText{" +
                "type='" + type + '\'' +
                ", content='" + content + '\'' +
                ", contentHtml='" + contentHtml + '\'' +
                ", textColor=" + textColor +
                ", gravity=" + gravity +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Keep this order in step with the Parcel constructor; a mismatch corrupts every following
     * field.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(type);
        dest.writeString(content);
        dest.writeString(contentHtml);
        dest.writeString(textColor);
        dest.writeInt(gravity);
    }

    public static final Creator<DiaryBodyText> CREATOR = new Creator<DiaryBodyText>() {
        @Override
        public DiaryBodyText createFromParcel(Parcel in) {
            return new DiaryBodyText(in);
        }

        @Override
        public DiaryBodyText[] newArray(int size) {
            return new DiaryBodyText[size];
        }
    };
}
