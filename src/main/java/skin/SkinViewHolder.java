package skin;

import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.widget.CompoundButtonCompat;
import androidx.core.widget.TextViewCompat;

import app.recycler.ViewHelperHolder;

import com.lorberio.resimpl.skin.SkinHelper;
import com.lorberio.resimpl.skin.data.SkinEntry;

/**
 * ViewHelperHolder that can also apply skin values (drawable specs such as
 * "shape_rect_solid:primary_corners:8", colour keys such as "text-30" and skin images) to the
 * views it holds. The skin is the one of the holder's context.
 */
public class SkinViewHolder extends ViewHelperHolder {

    public SkinViewHolder(View v) {
        super(v);
    }

    public static SkinViewHolder createViewHolder(View view) {
        return new SkinViewHolder(view);
    }

    public static SkinViewHolder createViewHolder(LayoutInflater inflater, int layoutRes, ViewGroup parent) {
        return new SkinViewHolder(inflater.inflate(layoutRes, parent, false));
    }

    /** Tints the check box with a colour given as "#RRGGBB" or a skin colour key. */
    public static void tintCheckBox(ViewHelperHolder holder, int id, String color) {
        View view = holder.findView(id);
        if (view instanceof CheckBox && color != null) {
            CompoundButtonCompat.setButtonTintList((CheckBox) view, ColorStateList.valueOf(parseColor(holder, color)));
        }
    }

    public static void tintCheckBox(ViewHelperHolder holder, int id, int color) {
        View view = holder.findView(id);
        if (view instanceof CheckBox) {
            CompoundButtonCompat.setButtonTintList((CheckBox) view, ColorStateList.valueOf(color));
        }
    }

    public static void tintCheckbox(ViewHelperHolder holder, int id, String color) {
        tintCheckBox(holder, id, color);
    }

    public static void tintCheckbox(ViewHelperHolder holder, int id, int color) {
        tintCheckBox(holder, id, color);
    }

    private static int parseColor(ViewHelperHolder holder, String color) {
        if (color.startsWith("#")) {
            return Color.parseColor(color);
        }
        return SkinHelper.getColorFromCurrentSkin(holder.getContext(), color);
    }

    private SkinEntry skin() {
        return SkinHelper.getCurrentSkinEntry(getContext());
    }

    /** The string of resId, or "" for id 0. */
    public String getString2(int resId) {
        return resId == 0 ? "" : getContext().getString(resId);
    }

    public TextView findTextView(int id) {
        View view = findView(id);
        return view instanceof TextView ? (TextView) view : null;
    }

    public void setText(int id, CharSequence text) {
        TextView tv = findTextView(id);
        if (tv != null) {
            tv.setText(text);
        }
    }

    public void setTextAt(int id, CharSequence text) {
        setText(id, text);
    }

    /** Shows the string resource, or text when stringRes is 0. */
    public void setTextAt(int id, int stringRes, CharSequence text) {
        setText(id, stringRes != 0 ? getContext().getText(stringRes) : text);
    }

    public void setLabelText(int id, CharSequence text) {
        setText(id, text);
    }

    public void setShownAt(int id, boolean shown) {
        setVisibleAt(id, shown);
    }

    public void setVisibleOrInvisibleAt(int id, boolean visible) {
        View view = findView(id);
        if (view != null) {
            view.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /** Colours the text with a skin colour key. */
    public void setTextStyle(int id, String colorAttr) {
        setTextColorSkin(id, colorAttr);
    }

    /** Applies a text appearance; keepColor leaves the current text colour as it is. */
    public void setTextStyle(int id, int textAppearance, boolean keepColor) {
        TextView tv = findTextView(id);
        if (tv == null || textAppearance == 0) {
            return;
        }
        ColorStateList colors = tv.getTextColors();
        TextViewCompat.setTextAppearance(tv, textAppearance);
        if (keepColor) {
            tv.setTextColor(colors);
        }
    }

    public void setTextColorSkin(int id, String colorAttr) {
        TextView tv = findTextView(id);
        if (tv != null) {
            tv.setTextColor(SkinHelper.getColorFromCurrentSkin(getContext(), colorAttr));
        }
    }

    public void setColorFilter(int id, int color) {
        View view = findView(id);
        if (view instanceof ImageView) {
            ((ImageView) view).setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
    }

    /** Sets a background built from a skin drawable spec; a null spec clears it. */
    public void setBackgroundSkinAt(int id, String drawableAttrs) {
        View view = findView(id);
        if (view != null) {
            view.setBackground(drawableAttrs == null ? null : SkinHelper.parseDrawable(getContext(), skin(), drawableAttrs));
        }
    }

    /** Sets a background built from a skin drawable spec on a view the holder does not look up by id. */
    public void setBackgroundShape(View view, String drawableAttrs) {
        if (view != null) {
            view.setBackground(SkinHelper.parseDrawable(getContext(), skin(), drawableAttrs));
        }
    }

    public void setBackgroundSkin(int id, String drawableAttrs) {
        setBackgroundSkinAt(id, drawableAttrs);
    }

    public void setSkinBackground(int id, String drawableAttrs) {
        setBackgroundSkinAt(id, drawableAttrs);
    }

    /** Sets a background built from a skin drawable spec on the given view, e.g. the item view. */
    public void setSkinBackground(View view, String drawableAttrs) {
        if (view != null) {
            view.setBackground(SkinHelper.parseDrawable(getContext(), skin(), drawableAttrs));
        }
    }

    public void setBackgroundDescAt(int id, String drawableAttrs) {
        setBackgroundSkinAt(id, drawableAttrs);
    }

    /** Tints a check box or radio button with a skin state spec, e.g. "[checked:primary,normal:text-60]". */
    public void setSkinSpec(int id, String buttonTintAttrs) {
        View view = findView(id);
        if (view != null) {
            SkinHelper.applyButtonTint(skin(), view, buttonTintAttrs);
        }
    }

    /** Sets a background built from a spec of the given skin instead of the current one. */
    public void setSkinBackgroundAt(SkinEntry skinEntry, int id, String drawableAttrs) {
        View view = findView(id);
        if (view != null) {
            view.setBackground(SkinHelper.parseDrawable(getContext(), skinEntry, drawableAttrs));
        }
    }

    /** Shows an image of the given skin (an image attribute name or a file name). */
    public void setSkinImageAt(SkinEntry skinEntry, int id, String imageAttr) {
        View view = findView(id);
        if (view instanceof ImageView && skinEntry != null && imageAttr != null) {
            skinEntry.showInImageView((ImageView) view, imageAttr, null);
        }
    }

    public void setImageResId(int id, int resId) {
        setImageResourceAt(id, resId);
    }

    public void setImageViewBitmap(int id, Bitmap bitmap) {
        setImageBitmapAt(id, bitmap);
    }

    public void addView(int id, View child) {
        addChildAt(id, child);
    }

    public void setShown(int id, boolean shown) {
        setVisibleAt(id, shown);
    }

    /** Price labels are plain text views; the price string is shown as given. */
    public void setPriceText(int id, CharSequence price) {
        setText(id, price);
    }

    public void setPriceTextRes(int id, int stringRes) {
        setText(id, getContext().getText(stringRes));
    }

    public void setDescText(int id, CharSequence text) {
        setText(id, text);
    }

    public void setSelected(int id, boolean selected) {
        View view = findView(id);
        if (view != null) {
            view.setSelected(selected);
        }
    }

    public void setEnabled(int id, boolean enabled) {
        setEnabledAt(id, enabled);
    }

    public void setAlpha(int id, float alpha) {
        setAlphaAt(id, alpha);
    }
}
