package com.ralrazo.aurora.firebase;

import android.content.Context;
import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

import com.ralrazo.aurora.activity.NotificationClickReceiverActivity;

import java.util.Map;

/**
 * Holds the notification fields from a push message data map, and can be passed inside an Intent
 * as a Parcelable.
 */
public class PushData implements Parcelable {

    public static final String PARAMS_NOTI_TITLE = "noti_title";
    public static final String PARAMS_NOTI_DESCRIPTION = "noti_description";
    public static final String PARAMS_NOTI_IMAGE = "noti_image";
    public static final String PARAMS_NOTI_URL = "noti_url";

    private String noti_title;
    private String noti_description;
    private String noti_image;
    private String noti_url;

    /**
     * A key missing from the map leaves its field null. Title and description are kept as given.
     */
    public PushData(Map<String, String> data) {
        noti_title = data.get(PARAMS_NOTI_TITLE);
        noti_description = data.get(PARAMS_NOTI_DESCRIPTION);
        noti_image = data.get(PARAMS_NOTI_IMAGE);
        noti_url = data.get(PARAMS_NOTI_URL);

        if (null != noti_image) {
            noti_image = noti_image.trim();
        }
        if (null != noti_url) {
            noti_url = noti_url.trim();
        }
    }


    /**
     * The read order must match writeToParcel (title, description, image, url). Reordering either
     * method shifts values between fields.
     */
    public PushData(Parcel in) {
        noti_title = in.readString();
        noti_description = in.readString();
        noti_image = in.readString();
        noti_url = in.readString();
    }

    /**
     * Only the title and URL go on the intent; description and image are dropped. The extra keys
     * are the same strings as PARAMS_NOTI_TITLE and PARAMS_NOTI_URL.
     */
    public Intent getActionIntent(Context context) {
        Intent intent = new Intent(context, NotificationClickReceiverActivity.class);
        intent.putExtra("notification_type", "fcm");
        intent.putExtra("noti_title", noti_title);
        intent.putExtra("noti_url", noti_url);
        return intent;
    }

    public static final Parcelable.Creator<PushData> CREATOR = new Parcelable.Creator<PushData>() {
        @Override
        public PushData createFromParcel(Parcel in) {
            return new PushData(in);
        }

        @Override
        public PushData[] newArray(int size) {
            return new PushData[size];
        }
    };

    public String getNoti_title() {
        return noti_title;
    }

    public String getNoti_description() {
        return noti_description;
    }

    public String getNoti_image() {
        return noti_image;
    }

    public String getNoti_url() {
        return noti_url;
    }

    public void setNoti_title(String noti_title) {
        this.noti_title = noti_title;
    }

    public void setNoti_description(String noti_description) {
        this.noti_description = noti_description;
    }

    public void setNoti_image(String noti_image) {
        this.noti_image = noti_image;
    }

    public void setNoti_url(String noti_url) {
        this.noti_url = noti_url;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(noti_title);
        dest.writeString(noti_description);
        dest.writeString(noti_image);
        dest.writeString(noti_url);
    }
}
