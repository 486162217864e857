package mediation.ad.drainage;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Drainage config parsed by Gson from JSON keys "version", "src_list" and "type", and passed
 * between components as a Parcelable.
 */
public class DrainageConfig implements Parcelable {

    public static final Creator<DrainageConfig> CREATOR = new Creator<DrainageConfig>() {
        @Override
        public DrainageConfig createFromParcel(Parcel in) {
            return new DrainageConfig(in);
        }

        @Override
        public DrainageConfig[] newArray(int size) {
            return new DrainageConfig[size];
        }
    };
    @SerializedName("version")
    private int version;
    @SerializedName("src_list")
    private List<DrainageApp> drainageAppList;
    /**
     * Matched with contains() against each app's type, so one string can admit several types.
     */
    @SerializedName("type")
    private String drainageType;

    public DrainageConfig() {
    }

    /**
     * Order must match writeToParcel: int, typed list, string. A null list written by
     * writeTypedList is read back as null.
     */
    public DrainageConfig(Parcel in) {
        version = in.readInt();
        drainageAppList = in.createTypedArrayList(DrainageApp.CREATOR);
        drainageType = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(version);
        dest.writeTypedList(drainageAppList);
        dest.writeString(drainageType);
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public List<DrainageApp> getDrainageAppList() {
        return drainageAppList;
    }

    public void setDrainageAppList(List<DrainageApp> drainageAppList) {
        this.drainageAppList = drainageAppList;
    }

    public String getDrainageType() {
        return drainageType;
    }

    public void setDrainageType(String drainageType) {
        this.drainageType = drainageType;
    }

    @Override
    public String toString() {
        return "DrainageConfig{" +
                "version=" + version +
                ", drainageAppList=" + drainageAppList +
                ", drainageType='" + drainageType + '\'' +
                '}';
    }
}
