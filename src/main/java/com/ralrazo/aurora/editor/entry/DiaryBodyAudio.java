package com.ralrazo.aurora.editor.entry;

import android.os.Parcel;
import android.os.Parcelable;

import com.ralrazo.aurora.model.MediaBean;

import diary.DiaryBody;

/**
 * Audio block of a diary body; the type tag defaults to "audio".
 */
public class DiaryBodyAudio extends DiaryBody implements Parcelable {
    private String type = "audio";
    private long progress;
    private MediaBean mediaBean;
    private String audioName;
    private String uri;

    public DiaryBodyAudio(){

    }
    /**
     * Copies the given media rather than keeping the caller's object, so later edits to either do
     * not leak across.
     */
    public DiaryBodyAudio(MediaBean mediaInfo){
        this.mediaBean = new MediaBean(mediaInfo);
    }

    /**
     * Copy constructor; the media is copied too. A null mediaBean here is not guarded, unlike
     * DiaryBodyImage.Info.
     */
    public DiaryBodyAudio(DiaryBodyAudio audio) {
        type = audio.type;
        progress = audio.progress;
        mediaBean = new MediaBean(audio.mediaBean);
        audioName = audio.audioName;
        uri = audio.uri;
    }

    /**
     * Field order must match writeToParcel exactly: type, progress, media, name, uri.
     */
    public DiaryBodyAudio(Parcel in) {
        type = in.readString();
        progress = in.readLong();
        mediaBean = in.readParcelable(MediaBean.class.getClassLoader());
        audioName = in.readString();
        uri = in.readString();
    }
    public String getType() {
        return type;
    }

    public long getProgress() {
        return progress;
    }

    public MediaBean getMediaBean() {
        return mediaBean;
    }

    public String getAudioName() {
        return audioName;
    }

    public String getUri() {
        return uri;
    }

    public void setAudioName(String audioName) {
        this.audioName = audioName;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setProgress(long progress) {
        this.progress = progress;
    }

    public void setMediaBean(MediaBean mediaBean) {
        this.mediaBean = mediaBean;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    @Override
    public String toString() {
        return "DiaryBodyAudio{" +
                "type='" + type + '\'' +
                ", progress=" + progress +
                ", mediaInfo=" + mediaBean +
                ", audioName='" + audioName + '\'' +
                ", uri='" + uri + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Any field added or reordered here must change the Parcel constructor the same way, or reads
     * come back shifted.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(type);
        dest.writeLong(progress);
        dest.writeParcelable(mediaBean, flags);
        dest.writeString(audioName);
        dest.writeString(uri);
    }

    public static final Creator<DiaryBodyAudio> CREATOR = new Creator<DiaryBodyAudio>() {
        @Override
        public DiaryBodyAudio createFromParcel(Parcel in) {
            return new DiaryBodyAudio(in);
        }

        @Override
        public DiaryBodyAudio[] newArray(int size) {
            return new DiaryBodyAudio[size];
        }
    };
}
