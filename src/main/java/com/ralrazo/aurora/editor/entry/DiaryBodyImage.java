package com.ralrazo.aurora.editor.entry;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import calendar.agenda.calendarplanner.agendaplanner.R;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.ralrazo.aurora.GlideApp;
import com.ralrazo.aurora.MainApplication;
import com.ralrazo.aurora.database.memo.MemoEntity;
import com.ralrazo.aurora.helper.MediaHelper;
import com.ralrazo.aurora.model.MediaBean;
import com.ralrazo.aurora.view.ImageViewSquare;

import intent.DensityUtils;

import java.io.File;
import java.util.ArrayList;

import diary.DiaryBody;

/**
 * Picture block of a diary body; the type tag defaults to "image" and the list starts empty, never
 * null, unless replaced.
 */
public class DiaryBodyImage extends DiaryBody  implements Parcelable {
    private String type = "image";
    private ArrayList<Info> imageList = new ArrayList<>();

    /**
     * One picture in the block: its stored file name, size, start padding and optional media.
     */
    public static class Info implements Parcelable {
        private String imageName;
        private int width;
        private int height;
        private int paddingStart;

        private MediaBean mediaBean;

        public Info(){

        }

        /**
         * Reads in the same order as writeToParcel: name, width, height, padding, media.
         */
        public Info(Parcel in) {
            imageName = in.readString();
            width = in.readInt();
            height = in.readInt();
            paddingStart = in.readInt();
            mediaBean = in.readParcelable(MediaBean.class.getClassLoader());
        }

        /**
         * Copy constructor; a null media stays null and a present one is copied.
         */
        public Info(Info info){
            imageName = info.imageName;
            width = info.width;
            height = info.height;
            paddingStart  = info.paddingStart;
            mediaBean = info.mediaBean == null ? null : new MediaBean(info.mediaBean);
        }

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }

        public String getImageName() {
            return imageName;
        }

        public int getPaddingStart() {
            return paddingStart;
        }

        public void setWidth(int width) {
            this.width = width;
        }

        public void setHeight(int height) {
            this.height = height;
        }

        public void setImageName(String imageName) {
            this.imageName = imageName;
        }

        public void setPaddingStart(int paddingStart) {
            this.paddingStart = paddingStart;
        }

        public MediaBean getMediaBean() {
            return mediaBean;
        }

        public void setMediaBean(MediaBean mediaBean) {
            this.mediaBean = mediaBean;
        }

        @Override
        public String toString() {
            return "Info{" +
                    "imageName='" + imageName + '\'' +
                    ", width=" + width +
                    ", height=" + height +
                    ", paddingStart=" + paddingStart +
                    ", mediaInfo=" + mediaBean +
                    '}';
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(imageName);
            dest.writeInt(width);
            dest.writeInt(height);
            dest.writeInt(paddingStart);
            dest.writeParcelable(mediaBean, flags);
        }

        public static final Creator<Info> CREATOR = new Creator<Info>() {
            @Override
            public Info createFromParcel(Parcel in) {
                return new Info(in);
            }

            @Override
            public Info[] newArray(int size) {
                return new Info[size];
            }
        };

        /**
         * Resolves the file for this picture's name within the given memo's media storage.
         */
        public File getImageFile(MemoEntity memo) {
            return MediaHelper.MediaIdResolver.memoFile(memo, imageName);
        }

        /**
         * Uses 0 as the override size, so the default thumbnail size applies.
         */
        public void showInImageView(MemoEntity memo, ImageViewSquare imageView) {
            showInImageView(memo, imageView, 0);
        }

        /**
         * Loads a thumbnail into the view. A positive overrideSize sets the size in dp; otherwise
         * it is 112 dp on large screens and 56 dp elsewhere.
         */
        public void showInImageView(MemoEntity memo, ImageViewSquare imageView, int overrideSize) {
            RequestOptions options = new RequestOptions().diskCacheStrategy(DiskCacheStrategy.NONE);
            Context appContext = MainApplication.Companion.getAppContext();
            boolean largeScreen = DensityUtils.isLargeScreen(appContext);
            options = options.override(DensityUtils.dp(overrideSize > 0 ? overrideSize : (largeScreen ? 112 : 56)));
            // With media present, the view is tagged with it and loaded from its content uri. The
            // view can then mark itself as video and later look up which media it shows.
            if (mediaBean != null) {
                imageView.setTag(R.id.media_info, mediaBean);
                imageView.setIsVideo(mediaBean.isVideo());
                GlideApp.with(appContext).asBitmap().apply(options).load(mediaBean.parseContentUri()).into(imageView);
            } else {
                // Without media, the view is reset to non-video so a recycled view does not keep a
                // stale flag. The picture then loads from the memo's file under another disk cache
                // strategy.
                imageView.setIsVideo(false);
                options = options.diskCacheStrategy(DiskCacheStrategy.DATA);
                com.ralrazo.aurora.manager.ImageLoader.getInstance().loadIntoView(appContext,
                        imageName, getImageFile(memo), null,
                        null, imageView, options);
            }
        }
    }

    public DiaryBodyImage() {
    }

    /**
     * The list is rebuilt through Info.CREATOR, matching writeTypedList in writeToParcel.
     */
    public DiaryBodyImage(Parcel in) {
        type = in.readString();
        imageList = in.createTypedArrayList(Info.CREATOR);
    }

    public String getType() {
        return type;
    }

    public ArrayList<Info> getImageList() {
        return imageList;
    }


    /**
     * Stores the given list itself, not a copy, so later changes by the caller show up here.
     */
    public void setImageList(ArrayList<Info> imageList) {
        this.imageList = imageList;
    }

    public void setType(String type) {
        this.type = type;
    }

    @Override
    public String toString() {
        return "DiaryBodyImage{" +
                "type='" + type + '\'' +
                ", imageList=" + imageList +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(type);
        dest.writeTypedList(imageList);
    }

    public static final Creator<DiaryBodyImage> CREATOR = new Creator<DiaryBodyImage>() {
        @Override
        public DiaryBodyImage createFromParcel(Parcel in) {
            return new DiaryBodyImage(in);
        }

        @Override
        public DiaryBodyImage[] newArray(int size) {
            return new DiaryBodyImage[size];
        }
    };
}
