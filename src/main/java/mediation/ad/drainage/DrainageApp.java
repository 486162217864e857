package mediation.ad.drainage;

import android.content.res.AssetManager;
import android.os.Parcel;
import android.os.Parcelable;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.io.InputStream;

import mediation.ad.adapter.BannerAdLoader;

/**
 * One promoted-app entry. Gson fills these public fields by field name when reading the config
 * list, and the same fields travel through a Parcel.
 */
public class DrainageApp implements Parcelable {

    /**
     * Glide loads URLs with this prefix from the APK's bundled assets.
     */
    static final String assetPath = "file:///android_asset/";

    public static final Creator<DrainageApp> CREATOR = new Creator<DrainageApp>() {
        @Override
        public DrainageApp createFromParcel(Parcel in) {
            return new DrainageApp(in);
        }

        @Override
        public DrainageApp[] newArray(int size) {
            return new DrainageApp[size];
        }
    };
    public String pkg;
    public String title;
    public String description;
    public String image;
    public String icon;
    public String type;
    public String link;
    public String button;

    public DrainageApp() {
    }

    /**
     * Reads the strings in exactly the order writeToParcel writes them. Reordering either side
     * alone shifts every value into the wrong field.
     */
    public DrainageApp(Parcel in) {
        pkg = in.readString();
        title = in.readString();
        description = in.readString();
        image = in.readString();
        icon = in.readString();
        type = in.readString();
        link = in.readString();
        button = in.readString();
    }

    /**
     * True only when the asset both opens and closes without an exception. A failing close reports
     * false even though the file exists.
     */
    private boolean isFileExists(String fileName) {
        AssetManager assets = BannerAdLoader.getAppContext().getAssets();
        InputStream is;
        try {
            is = assets.open(fileName);
        } catch (Exception ignored) {
            return false;
        }
        try {
            if (is != null) {
                is.close();
            }
            return true;
        } catch (Exception ignore) {
        }
        return false;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(pkg);
        dest.writeString(title);
        dest.writeString(description);
        dest.writeString(image);
        dest.writeString(icon);
        dest.writeString(type);
        dest.writeString(link);
        dest.writeString(button);
    }

    public String getButton() {
        return button;
    }

    public void setButton(String button) {
        this.button = button;
    }

    public String getIcon() {
        return icon;
    }

    public String getImage() {
        return image;
    }

    public String getLink() {
        return link;
    }

    public String getPkg() {
        return pkg;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getType() {
        return type;
    }

    /**
     * Fetches from the remote host only when no bundled asset has this name, so bundled images
     * never cost a network request.
     */
    public void preload(String imgResName) {
        if (!isFileExists(imgResName)) {
            String url = "https://assets.example/ads/" + imgResName;
            Glide.with(BannerAdLoader.getAppContext()).load(url).preload();
        }
    }

    /**
     * Prefers the bundled asset with the same name and falls back to the remote copy. The
     * existence check opens the asset on the calling thread.
     */
    public void showInImageView(ImageView imageView, String imgResName) {
        if (isFileExists(imgResName)) {
            String url = assetPath + imgResName;
            Glide.with(imageView.getContext()).load(url).into(imageView);
        } else {
            String url = "https://assets.example/ads/" + imgResName;
            Glide.with(imageView.getContext()).load(url).into(imageView);
        }
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public void setPkg(String packageName) {
        this.pkg = packageName;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(String type) {
        this.type = type;
    }

    @Override
    public String toString() {
        return "DrainageApp{" +
                "pkg='" + pkg + '\'' +
                ", title='" + title + '\'' +
                ", description='" + description + '\'' +
                ", image='" + image + '\'' +
                ", icon='" + icon + '\'' +
                ", type='" + type + '\'' +
                ", link='" + link + '\'' +
                ", button='" + button + '\'' +
                '}';
    }
}
