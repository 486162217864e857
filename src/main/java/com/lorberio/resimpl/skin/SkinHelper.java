package com.lorberio.resimpl.skin;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.InsetDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.RippleDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import androidx.core.content.ContextCompat;

import com.lorberio.libbase.ui.view.RoundCheckBox;
import com.lorberio.resimpl.skin.data.SkinEntry;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.ralrazo.aurora.GlideApp;
import com.ralrazo.aurora.MediaRemoteConfig;
import com.ralrazo.aurora.activity.BaseActivity;
import com.ralrazo.aurora.calendarview.CalendarView;
import com.ralrazo.aurora.calendarview.CalendarViewDelegate;
import com.ralrazo.aurora.firebase.DataReportUtils;
import com.ralrazo.aurora.manager.BillingManager;
import com.ralrazo.aurora.manager.ImageLoader;
import com.ralrazo.aurora.utils.SharedPrefUtils;
import com.ralrazo.aurora.utils.BitmapUtils;
import com.google.android.material.tabs.TabLayout;

import caldav.SkinManager;

import intent.DensityUtils;
import intent.StringUtils;

import resourcecache.AssetListCache;
import resourcecache.FileExistsCache;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Objects;

public abstract class SkinHelper {

    public static final int darkRippleColor = Color.parseColor("#1F000000");
    public static final int lightRippleColor = Color.parseColor("#33FFFFFF");
    public static ColorMatrixColorFilter grayFilter;
    /**
     * Read once when the class loads. Later changes to the remote value are not seen until the
     * process restarts.
     */
    public static boolean remoteFlagOn= MediaRemoteConfig.INSTANCE.getSkinProMode() == 2;
    public static final ColorMatrix saturationMatrix = new ColorMatrix();

    /**
     * A config radius below 0 means keep the corners written in the spec.
     */
    public static String adjustCornersForConfig(String imageAttr, SkinImageParams config) {
        String cornersSupportImageAttr = imageAttr;
        if (config != null) {
            int radius = config.getCornerRadius();
            if (radius >= 0) {
                cornersSupportImageAttr = replaceCornersRadius(cornersSupportImageAttr, radius);
            }
        }
        return cornersSupportImageAttr;
    }

    /**
     * Mutates before tinting so that other drawables sharing the same constant state keep their
     * look. Alpha is a 0..1 fraction scaled to 0..255 and truncated; 0.5 gives 127. With neither a
     * tint nor an alpha, the original drawable is returned without mutation.
     */
    public static Drawable tintDrawable(Drawable drawable, ColorStateList colorNormal, Float alpha) {
        if (colorNormal == null && alpha == null) return drawable;
        Drawable drawableRes;
        drawableRes = drawable.mutate();
        if (colorNormal != null) {
            drawableRes.setTintList(colorNormal);
        }
        if (alpha != null) {
            drawableRes.setAlpha((int) (255 * alpha));
        }
        return drawableRes;
    }

    public static ColorStateList getColorStateListFromSkin(Context context, String colorAttr) {
        SkinEntry skinEntry = getSkinEntry(context, SkinManager.getInstance().getCurrentSkinEntry());
        if (skinEntry != null) {
            return resolveColorStateList(skinEntry, colorAttr);
        }
        return null;
    }

    /**
     * Specs starting with "[" are per-state lists. A single attr missing from the skin becomes
     * transparent rather than null.
     */
    public static ColorStateList resolveColorStateList(SkinEntry skinEntry, String colorAttrs) {
        if (colorAttrs.startsWith("[")) {
            return parseStateColorList(skinEntry, colorAttrs);
        } else {
            Integer color = skinEntry.getColorByAttrName(colorAttrs);
            if (color == null) {
                color = Color.TRANSPARENT;
            }
            return ColorStateList.valueOf(color);
        }
    }

    /**
     * Parses "[state:color,state:color,...]". The first and last characters are dropped as
     * brackets. Pairs that do not split into exactly two parts are ignored, and so are unknown
     * state names. "enabled!" maps to the negated enabled state. A state repeated later overwrites
     * the earlier color. Any exception is reported and the method returns null.
     */
    public static ColorStateList parseStateColorList(SkinEntry skinEntry, String attrs) {
        try {
            String sColorSafe = attrs.substring(1, attrs.length() - 1);
            String[] states = sColorSafe.split(",");
            HashMap<Integer, Integer> colorsMap = new HashMap<>();
            for (String state : states) {
                String[] kv = state.split(":");
                if (kv.length == 2) {
                    if ("normal".equals(kv[0])) {
                        putStateColor(skinEntry, colorsMap, 0, kv[1]);
                    } else if ("enabled!".equals(kv[0])) {
                        putStateColor(skinEntry, colorsMap, -android.R.attr.state_enabled, kv[1]);
                    } else if ("selected".equals(kv[0])) {
                        putStateColor(skinEntry, colorsMap, android.R.attr.state_selected, kv[1]);
                    } else if ("checked".equals(kv[0])) {
                        putStateColor(skinEntry, colorsMap, android.R.attr.state_checked, kv[1]);
                    } else if ("focused".equals(kv[0])) {
                        putStateColor(skinEntry, colorsMap, android.R.attr.state_focused, kv[1]);
                    }
                }
            }
            return toColorStateList(colorsMap);
        } catch (Exception ignore) {
            ignore.printStackTrace();
            DataReportUtils.reportException(ignore);
        }
        return null;
    }

    /**
     * Mirrors corner radii for right-to-left layouts, then parses the result as a normal drawable.
     * GradientDrawable corner order is top-left, top-right, bottom-right, bottom-left, so swapping
     * each left/right pair flips the shape horizontally. When the layout is not RTL, the attrs
     * pass through unchanged.
     */
    public static Drawable parseDirectFitDrawable(Context context, SkinEntry skinEntry, String drawableAttrs) {
        // 适配镜像布局的drawable
        StringBuilder sDirectFitAttr = null;
        if (DensityUtils.isRtl(null)) {
            sDirectFitAttr = new StringBuilder();
            String[] attrKV = drawableAttrs.split("_");
            for (int i = 0; i < attrKV.length; i++) {
                String s = attrKV[i];
                if (s.startsWith("corners")) {
                    String sCorners = s.replace("corners:", "");
                    String[] corners = sCorners.split(":");
                    // A single radius is the same on every corner and needs no mirroring. Any
                    // count other than 1, 4 or 8 also falls back to the unmirrored string.
                    if (corners.length == 1) {
                        return parseDrawable(context, skinEntry, drawableAttrs);
                    }
                    // With four values, "corners:1:2:3:4" becomes "corners:2:1:4:3".
                    if (corners.length == 4) {
                        String a = corners[0];
                        String b = corners[1];
                        String c = corners[2];
                        String d = corners[3];
                        corners[0] = b;
                        corners[1] = a;
                        corners[2] = d;
                        corners[3] = c;
                    } else if (corners.length == 8) {
                        String a = corners[0];
                        String a2 = corners[1];
                        String b = corners[2];
                        String b2 = corners[3];
                        String c = corners[4];
                        String c2 = corners[5];
                        String d = corners[6];
                        String d2 = corners[7];
                        corners[0] = b;
                        corners[1] = b2;
                        corners[2] = a;
                        corners[3] = a2;
                        corners[4] = d;
                        corners[5] = d2;
                        corners[6] = c;
                        corners[7] = c2;
                    } else {
                        return parseDrawable(context, skinEntry, drawableAttrs);
                    }
                    sDirectFitAttr.append("corners:");
                    for (int j = 0; j < corners.length; j++) {
                        sDirectFitAttr.append(corners[j]);
                        if (j != corners.length - 1) {
                            sDirectFitAttr.append(":");
                        }
                    }
                } else {
                    sDirectFitAttr.append(s);
                }
                if (i != attrKV.length - 1) {
                    sDirectFitAttr.append("_");
                }
            }
        }
        return parseDrawable(context, skinEntry,sDirectFitAttr!=null?sDirectFitAttr.toString():drawableAttrs);
    }

    /**
     * Dispatches on the prefix of a skin drawable spec. Specs with no known prefix are parsed as a
     * shape/ripple spec. The "inset" and "ripple" checks use startsWith without the underscore, so
     * they also cover their "inset_"/"ripple_" variants.
     */
    public static Drawable parseDrawable(Context context, SkinEntry skinEntry, String drawableAttrs) {
        if (drawableAttrs.startsWith("#graydrawable/")) {
            String graydrawableValue = drawableAttrs.substring("#graydrawable/".length());
            String[] split = graydrawableValue.split("/");
            if (split.length > 0) {
                String graydrawableName = split[0];
                Drawable drawable = SkinHelper.loadImageDrawable(context, skinEntry, graydrawableName);
                if (drawable != null) {
                    // Alpha defaults to fully opaque. When several tokens parse as floats, the
                    // last one wins.
                    float alpha = 1;
                    if (split.length > 1) {
                        for (int i = 1; i < split.length; i++) {
                            Float alphaFloat = StringUtils.parseBoxedFloatOr(split[i], null);
                            if (alphaFloat != null) {
                                alpha = alphaFloat;
                            }
                        }
                    }
                    drawable = applyGrayscale(drawable, alpha);
                }
                return drawable;
            } else {
                return null;
            }
        } else if (drawableAttrs.startsWith("#drawable/")) {
            String assetName = drawableAttrs.substring("#drawable/".length());
            String[] split = assetName.split("/");
            if (split.length > 0) {
                String iconName = split[0];
                Drawable drawable = SkinHelper.loadImageDrawable(context, skinEntry, iconName);
                if (drawable != null) {
                    // Each token after the icon name is read as either an alpha float or a color
                    // attr. Only the first color token and the first alpha token are used; for
                    // example "#drawable/ic/primary/0.5" gives a primary tint at half alpha.
                    // Without extra tokens, the drawable is returned untouched.
                    if (split.length > 1) {
                        ColorStateList colorNormal = null;
                        Float alpha = null;
                        for (int i = 1; i < split.length; i++) {
                            Float alphaFloat = StringUtils.parseBoxedFloatOr(split[i], null);
                            if (alphaFloat == null && colorNormal == null) {
                                colorNormal = resolveColorStateList(skinEntry, split[i]);
                            }
                            if (alpha == null) {
                                alpha = alphaFloat;
                            }
                        }
                        drawable = tintDrawable(drawable, colorNormal, alpha);
                    }
                }
                return drawable;
            } else {
                return null;
            }
        } else if (drawableAttrs.startsWith("selector/")) {
            return parseSelectorDrawable(context, skinEntry, drawableAttrs.replace("selector/", ""));
        } else if (drawableAttrs.startsWith("layer/")) {
            return parseLayerDrawable(context, skinEntry, drawableAttrs.replace("layer/", ""));
        } else if (drawableAttrs.startsWith("directfit/")) {
            return parseDirectFitDrawable(context, skinEntry, drawableAttrs.replace("directfit/", ""));
        } else if (drawableAttrs.startsWith("inset")) {
            int index = drawableAttrs.indexOf("/");
            String assetName = drawableAttrs.substring(index + 1);
            Drawable drawable = parseDrawable(context, skinEntry, assetName);
            if (drawable != null) {
                if (drawableAttrs.startsWith("inset_")) {
                    String specStr = drawableAttrs.substring("inset_".length(), index);
                    String[] specArr = specStr.split(":");
                    if (specArr.length == 1) {
                        int spec = StringUtils.parseIntOr(specStr, 0);
                        drawable = new InsetDrawable(drawable, DensityUtils.dpToPxInt(spec));
                    } else if (specArr.length == 4) {
                        int[] paddings = StringUtils.parseIntArray4(specArr, true);
                        if (paddings == null) paddings = new int[4];
                        drawable = new InsetDrawable(drawable, paddings[0], paddings[1], paddings[2], paddings[3]);
                    } else {
                        drawable = new InsetDrawable(drawable, 0);
                    }
                } else {
                    drawable = new InsetDrawable(drawable, 0);
                }
            }
            return drawable;
        } else if (drawableAttrs.startsWith("ripple")) {
            ColorStateList colorNormal = null;
            int index = drawableAttrs.indexOf("/");
            String rippleValue = drawableAttrs.substring(index + 1);
            if (rippleValue.startsWith("shape")) {
                return parseShapeDrawable(skinEntry, drawableAttrs);
            } else {
                Drawable drawable = parseDrawable(context, skinEntry, rippleValue);
                if (drawable != null) {
                    if (drawableAttrs.startsWith("ripple_")) {
                        String colorAttr = drawableAttrs.substring(0, index).replace("ripple_", "");
                        colorNormal = resolveColorStateList(skinEntry, colorAttr);
                    }
                    if (colorNormal == null) {
                        colorNormal = ColorStateList.valueOf(skinEntry.getLight() ? darkRippleColor : lightRippleColor);
                    }
                    drawable = new RippleDrawable(colorNormal, drawable, null);
                }
                return drawable;
            }
        } else {
            // Default one
            return parseShapeDrawable(skinEntry, drawableAttrs);
        }
    }

    public static Drawable getDrawable(Context context, String drawableAttr) {
        SkinEntry skinEntry = getSkinEntry(context, SkinManager.getInstance().getCurrentSkinEntry());
        if (skinEntry != null) {
            return parseDrawable(context, skinEntry, drawableAttr);
        }
        return null;
    }

    /**
     * Needs a "normal:" entry; without it, the thrown exception is caught, reported, and the
     * method returns null. Entries are separated by "~". Each state adds its own state followed by
     * the negated state mapped to normal. StateListDrawable uses the first match, so the order of
     * entries in the spec decides priority when several states are true at once.
     */
    public static StateListDrawable parseSelectorDrawable(Context context, SkinEntry skinEntry, String drawableAttrs) {
        try {
            Drawable normalDrawable = null;
            StateListDrawable stateListDrawable = new StateListDrawable();
            String[] attrs = drawableAttrs.split("~");
            for (String kv : attrs) {
                if (kv.startsWith("normal:")) {
                    normalDrawable = parseDrawable(context, skinEntry, kv.substring("normal:".length()));
                }
            }
            if (normalDrawable == null) {
                throw new RuntimeException("selector/ need set normal:");
            }
            for (String kv : attrs) {
                SkinManager.getInstance().log("parseDrawableStateList", "kv " +kv);
                if (kv.startsWith("enabled!:")) {
                    stateListDrawable.addState(new int[]{-android.R.attr.state_enabled}, parseDrawable(context, skinEntry, kv.substring("enabled!:".length())));
                    stateListDrawable.addState(new int[]{android.R.attr.state_enabled}, normalDrawable);
                } else if (kv.startsWith("selected:")) {
                    stateListDrawable.addState(new int[]{android.R.attr.state_selected}, parseDrawable(context, skinEntry, kv.substring("selected:".length())));
                    stateListDrawable.addState(new int[]{-android.R.attr.state_selected}, normalDrawable);
                }else if (kv.startsWith("checked:")) {
                    stateListDrawable.addState(new int[]{android.R.attr.state_checked}, parseDrawable(context, skinEntry, kv.substring("checked:".length())));
                    stateListDrawable.addState(new int[]{-android.R.attr.state_checked}, normalDrawable);
                }else if (kv.startsWith("focused:")) {
                    stateListDrawable.addState(new int[]{android.R.attr.state_focused}, parseDrawable(context, skinEntry, kv.substring("focused:".length())));
                    stateListDrawable.addState(new int[]{-android.R.attr.state_focused}, normalDrawable);
                }
            }
            return stateListDrawable;
        } catch (Exception ignore) {
            ignore.printStackTrace();
            DataReportUtils.reportException(ignore);
        }
        return null;
    }

    public static float getFloatAttr(SkinEntry skinEntry, String floatAttr, float defaultValue) {
        return skinEntry.getFloatValueByAttrName(floatAttr, defaultValue);
    }

    public static LayerDrawable parseLayerDrawable(Context context, SkinEntry skinEntry, String drawableAttrs) {
        String[] drawableArr = drawableAttrs.split(";");
        Drawable[] drawables = new Drawable[drawableArr.length];
        int i = 0;
        for (String s : drawableArr) {
            drawables[i] = parseDrawable(context, skinEntry, s);
            i++;
        }
        return new LayerDrawable(drawables);
    }

    /**
     * Resolution order: attr-to-image mapping, then a drawable resource with that name, then a
     * material/ asset in .webp before .png, then the skin's own resource file. A recycled bitmap
     * is not wrapped. An empty name returns null.
     */
    public static Drawable loadImageDrawable(Context context, SkinEntry skinEntry, String iconName) {
        Drawable icon = null;
        Bitmap bitmap = null;
        if (StringUtils.isEmpty(iconName)) return null;
        String iconNameFromAttr = skinEntry.getImageByAttrName(iconName);
        if (iconNameFromAttr != null) {
            iconName = iconNameFromAttr;
        }
        try {
            // getIdentifier returns 0 for an unknown name. A failure here is only logged, and the
            // asset and file lookups follow.
            icon = ContextCompat.getDrawable(context, context.getResources().getIdentifier(iconName, "drawable", context.getPackageName()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (icon == null) {
            if (AssetListCache.getInstance().hasMaterialAsset(iconName + ".webp")) {
                bitmap = ImageLoader.getInstance().loadMaterialBitmap(context, "material" + File.separator + iconName + ".webp");
            } else if (AssetListCache.getInstance().hasMaterialAsset(iconName + ".png")) {
                bitmap = ImageLoader.getInstance().loadMaterialBitmap(context, "material" + File.separator + iconName + ".png");
            } else {
                File resFile = skinEntry.getResourceFile(iconName);
                if (FileExistsCache.isCachedFile(resFile)) {
                    bitmap = ImageLoader.getInstance().loadFileBitmap(resFile.getAbsolutePath(), 0, true);
                }
            }
            if (bitmap != null && !bitmap.isRecycled()) {
                icon = new BitmapDrawable(context.getResources(), bitmap);
            }
        }
        return icon;
    }


    /**
     * The spec is split on "/". Any "ripple" token wraps the shape in a RippleDrawable;
     * "ripple_<color>" sets its color. Otherwise the ripple color comes from skin lightness: a
     * dark ripple on light skins and a light one on dark skins.
     */
    public static Drawable parseShapeDrawable(SkinEntry skinEntry, String drawableAttrs) {
        ColorStateList colorNormal = null;
        String[] attrs = drawableAttrs.split("/");
        GradientDrawable shapeDrawable = null;
        GradientDrawable maskDrawable = null;
        boolean hasRipple = false;
        for (String kv : attrs) {
            if (kv == null) continue;
            if (kv.startsWith("ripple")) {
                if (!"ripple".equals(kv)) {
                    String colorAttr = kv.replace("ripple_", "");
                    colorNormal = resolveColorStateList(skinEntry, colorAttr);
                }
                hasRipple = true;
            } else if (kv.startsWith("shape") && !kv.startsWith("shapeMask")) {
                shapeDrawable = parseGradientDrawable(skinEntry, kv.replace("shape_", ""));
            } else if (kv.startsWith("shapeMask")) {
                maskDrawable = parseGradientDrawable(skinEntry, kv.replace("shapeMask_", ""));
            }
        }
        if (hasRipple) {
            if (colorNormal == null) {
                colorNormal = ColorStateList.valueOf(skinEntry.getLight() ? darkRippleColor : lightRippleColor);
            }
            return new RippleDrawable(colorNormal, shapeDrawable, maskDrawable);
        } else {
            return shapeDrawable;
        }
    }

    /**
     * Set background drawable or color to view
     */
    public static void applyBackground(Context context, SkinEntry skinEntry, View view, String bgAttr, int cornerRadius) {
        if (skinEntry == null) return;
        if (StringUtils.isEmpty(bgAttr)) {
            view.setBackground(null);
            return;
        }
        if (bgAttr.startsWith("[")) {
            view.setBackgroundTintList(parseStateColorList(skinEntry, bgAttr));
            return;
        }
        Integer color = getColorOrDefault(skinEntry,bgAttr, null);
        if (color != null) {
            view.setBackground(new ColorDrawable(color));
        } else {
            Drawable bgDrawable = null;
            if (bgAttr.contains("shape")) {
                bgAttr = replaceCornersRadius(bgAttr, cornerRadius);
                bgDrawable = parseDrawable(context, skinEntry, bgAttr);
            } else {
                String imageAttr = skinEntry.getImageByAttrName(bgAttr);
                if (!StringUtils.isEmpty(imageAttr)) {
                    bgDrawable = parseDrawable(context, skinEntry, replaceCornersRadius(imageAttr, cornerRadius));
                }
            }
            if (bgDrawable != null) {
                view.setBackground(bgDrawable);
            } else {
                skinEntry.setBgInView(view, bgAttr);
            }
        }
    }


    /**
     * Support shapeColor cornerRadius
     */
    public static Bitmap loadBitmap(Context context, String cacheKey, SkinEntry skinEntry, String attr, SkinImageParams params) {
        Bitmap bitmap = ImageLoader.getInstance().getCachedBitmap(cacheKey);
        if (BitmapUtils.isBitmapValid(bitmap)) return bitmap;
        if (skinEntry == null) return null;
        // Color background
        Integer colorValue = getColorOrDefault(skinEntry,attr, null);
        if (colorValue != null) {
            return SkinBitmapUtils.createColorRoundedBitmap(cacheKey, colorValue, params);
        }
        Drawable drawable = parseDrawable(context, skinEntry, attr);
        if (drawable != null) {
            return SkinBitmapUtils.createRoundedDrawableBitmap(cacheKey, drawable, params);
        }
        drawable = skinEntry.loadDrawable(context, attr);
        if (drawable != null) {
            return SkinBitmapUtils.createRoundedDrawableBitmap(cacheKey, drawable, params);
        }
        bitmap = skinEntry.loadBitmap(context, attr);
        if (BitmapUtils.isBitmapValid(bitmap)) {
            return SkinBitmapUtils.createRoundedBitmap(cacheKey, bitmap, params);
        }
        return null;
    }

    /**
     * Set src drawable or tintColor or color or shape to ImageView
     */
    public static void applyImageSrc(Context context, SkinEntry skinEntry, ImageView imageView, String imageAttr, SkinImageParams config) {
        if (skinEntry == null) return;
        if (StringUtils.isEmpty(imageAttr)) {
            imageView.setImageDrawable(null);
            return;
        }
        if (StringUtils.isEmpty(imageAttr)) {
            imageView.setImageDrawable(null);
            return;
        }
        Integer integerIcon = StringUtils.parseBoxedIntOr(imageAttr, null);
        int icon;
        if (integerIcon != null) {
            icon = integerIcon;
        } else {
            icon = context.getResources().getIdentifier(imageAttr, "drawable", context.getPackageName());
        }
        if (icon != 0) {
            RequestOptions options = new RequestOptions().diskCacheStrategy(DiskCacheStrategy.NONE);
            GlideApp.with(context).load(icon).apply(options).into(imageView);
        } else {
            String sIconName = skinEntry.getImageByAttrName(imageAttr);
            if (!StringUtils.isEmpty(sIconName)) {
                imageAttr = sIconName;
            }
            Integer color = getColorOrDefault(skinEntry,imageAttr, null);
            if (color != null) {
                imageView.setImageDrawable(new ColorDrawable(color));
            } else {
                imageAttr = adjustCornersForConfig(imageAttr, config);
                Drawable drawable = parseDrawable(context, skinEntry, imageAttr);
                if (drawable != null) {
                    imageView.setImageDrawable(drawable);
                } else {
                    skinEntry.showInImageView(imageView, imageAttr, config);
                }
            }
        }
    }

    /**
     * Empty values are skipped. Names unknown to the skin resolve to transparent.
     */
    public static void putStateColor(SkinEntry skinEntry, HashMap<Integer, Integer> stateColorMap, int state, String value) {
        if (!StringUtils.isEmpty(value)) {
            stateColorMap.put(state, skinEntry.getColorByAttrName(value, Color.TRANSPARENT));
        }
    }

    public static void setPaddingBottom(View view, int paddingBottom) {
        view.setPadding(view.getPaddingLeft(), view.getPaddingTop(), view.getPaddingRight(), paddingBottom);
    }

    public static void setPaddingTop(View view, int paddingTop) {
        view.setPadding(view.getPaddingLeft(), paddingTop, view.getPaddingRight(), view.getPaddingBottom());
    }

    /**
     * Applies one skin attribute to a view. Returns true when the attribute was handled for this
     * view type, false when the inputs are null or nothing matched.
     */
    public static boolean applySkinAttribute(SkinEntry skinEntry, Context context, View view, String attrName, String attrValue) {
        if (skinEntry == null || view == null || context == null) return false;
        if ("skinSrc".equals(attrName)) {
            if (view instanceof ImageView) {
                applyImageSrc(context, skinEntry, (ImageView) view, attrValue, null);
                return true;
            }
        } else if ("skinSrcDark".equals(attrName)) {
            if (view instanceof ImageView && !skinEntry.getLight()) {
                applyImageSrc(context, skinEntry, (ImageView) view, attrValue, null);
                return true;
            }
        } else if ("skinBg".equals(attrName)) {
            applyBackground(context, skinEntry, view, attrValue, -1);
            return true;
        } else if ("skinTintColor".equals(attrName)) {
            if (view instanceof ImageView) {
                ImageView imageView = (ImageView) view;
                ColorStateList list = resolveColorStateList(skinEntry, attrValue);
                imageView.setImageTintList(list);
                return true;
            } else if (view instanceof CompoundButton) {
                applyButtonTint(skinEntry, view, attrValue);
                return true;
            }
        } else if ("skinBgGradient".equals(attrName)) {
            view.setBackground(parseDrawable(context, skinEntry, attrValue));
            return true;
        } else if ("skinTextColor".equals(attrName)) {
            if (view instanceof TextView) {
                ColorStateList list = resolveColorStateList(skinEntry, attrValue);
                ((TextView) view).setTextColor(list);
                return true;
            } else if (view instanceof TabLayout) {
                ColorStateList list = resolveColorStateList(skinEntry, attrValue);
                ((TabLayout) view).setTabTextColors(list);
                return true;
            }
        } else if ("skinFit".equals(attrName) && "true".equals(attrValue)) {
            if (view instanceof EditText) {
                applyCursorTint(skinEntry, view, "primary");
            } else if (view instanceof ProgressBar) {
                ProgressBar progressBar = (ProgressBar) view;
                ColorStateList tintColor = resolveColorStateList(skinEntry, "primary");
                ColorStateList bgTintColor = resolveColorStateList(skinEntry, "primary-20");
                ColorStateList secondTintColor = resolveColorStateList(skinEntry, "primary-50");
                progressBar.setProgressTintList(tintColor);
                progressBar.setIndeterminateTintList(tintColor);
                progressBar.setSecondaryProgressTintList(secondTintColor);
                progressBar.setBackgroundTintList(bgTintColor);
                if (progressBar instanceof SeekBar) {
                    SeekBar seekBar = (SeekBar) progressBar;
                    seekBar.setThumbTintList(tintColor);
                }
                return true;
            } else if (view instanceof SwitchCompat) {
                SwitchCompat switchBtn = (SwitchCompat) view;
                {
                    ColorStateList thumbColor = resolveColorStateList(skinEntry, "[enabled!:white-50,normal:white,checked:primary]");
                    switchBtn.setThumbTintList(thumbColor);
                }
                {
                    String defaultColor = "white-25";
                    ColorStateList trackColor = resolveColorStateList(skinEntry, "[enabled!:" + defaultColor + ",normal:black-30|white-50,checked:primary-50]");
                    switchBtn.setTrackTintList(trackColor);
                }
            } else if (view instanceof CompoundButton) {
                applyButtonTint(skinEntry, view, "[enabled!:text-30,checked:primary,normal:text-60-70]");
                return true;
            } else if (view instanceof CalendarView) {
                CalendarView calendarView = (CalendarView) view;
                int primaryColor = getPrimaryColor100(skinEntry);
                int todayTextColor = getColorOrMinusOne(skinEntry, "text-80");
                int selectedTextColor = getColorOrMinusOne(skinEntry, "text-30-40");
                int selectedBgColor = getColorOrMinusOne(skinEntry, "text-70-30");
                int selectedChineseBgColor = getColorOrMinusOne(skinEntry, "text-87-50");
                int defaultTextColor = getColorOrMinusOne(skinEntry, "text-50");
                int defaultChineseColor = getColorOrMinusOne(skinEntry, "text-38-20");
                CalendarViewDelegate calendarViewDelegate = calendarView.getDelegate();
                if (calendarViewDelegate != null) {
                    int calendarMonthTextSize = SharedPrefUtils.INSTANCE.getMonthTextSizeLevel();
                    // Month text size level 0/1/2 maps to 12/14/15 dp. Any other stored level uses
                    // 14.
                    switch (calendarMonthTextSize) {
                        case 0:
                            calendarMonthTextSize = 12;
                            break;
                        case 1:
                            calendarMonthTextSize = 14;
                            break;
                        case 2:
                            calendarMonthTextSize = 15;
                            break;
                        default:
                            calendarMonthTextSize = 14;
                            break;
                    }
                    calendarViewDelegate.setDayTextSize(DensityUtils.dpToPxInt(calendarMonthTextSize));
                    calendarViewDelegate.setSubTextSize(DensityUtils.dpToPxInt(8));
                    calendarViewDelegate.setDayTextColors(primaryColor, selectedChineseBgColor, defaultChineseColor, primaryColor, selectedBgColor, defaultChineseColor);
                    calendarViewDelegate.setSelectedColors(-1, -1);
                    calendarViewDelegate.setWeekTextColor(todayTextColor);
                    calendarViewDelegate.setWeekBackgroundColor(-1);
                    calendarViewDelegate.setOtherTextColor(defaultTextColor);
                    calendarViewDelegate.setTitleTextColor(todayTextColor);
                    calendarView.updateStyle();
                }
                return true;
            } else if (view instanceof RoundCheckBox) {
                int primaryColor = getPrimaryColor100(skinEntry);
                ((RoundCheckBox) view).setColorSelected(primaryColor);
            }
        } else if ("skinFitLan".equals(attrName) && "true".equals(attrValue)) {
            // Flips the view horizontally on RTL and restores it otherwise, so re-applying is
            // idempotent.
            view.setScaleX(DensityUtils.isRtl(view) ? -1 : 1);
        } else if ("skinTextHintColor".equals(attrName)) {
            if (view instanceof TextView) {
                ColorStateList list = resolveColorStateList(skinEntry, attrValue);
                ((TextView) view).setHintTextColor(list);
                return true;
            }
        } else if ("skinProgressTint".equals(attrName)) {
            if (view instanceof ProgressBar) {
                ProgressBar progressBar = (ProgressBar) view;
                ColorStateList tintColor = resolveColorStateList(skinEntry, attrValue);
                progressBar.setProgressTintList(tintColor);
                return true;
            }
        } else if ("skinIndeterminateTint".equals(attrName)) {
            if (view instanceof ProgressBar) {
                ProgressBar progressBar = (ProgressBar) view;
                ColorStateList tintColor = resolveColorStateList(skinEntry, attrValue);
                progressBar.setIndeterminateTintList(tintColor);
                return true;
            }
        } else if ("skinProgressSecondTint".equals(attrName)) {
            if (view instanceof ProgressBar) {
                ProgressBar progressBar = (ProgressBar) view;
                ColorStateList tintColor = resolveColorStateList(skinEntry, attrValue);
                progressBar.setSecondaryProgressTintList(tintColor);
                return true;
            }
        } else if ("skinThumbTint".equals(attrName)) {
            if (view instanceof SwitchCompat) {
                SwitchCompat switchBtn = (SwitchCompat) view;
                ColorStateList thumbColor = resolveColorStateList(skinEntry, attrValue);
                switchBtn.setThumbTintList(thumbColor);
                return true;
            }
        } else if ("skinTrackTint".equals(attrName)) {
            if (view instanceof SwitchCompat) {
                SwitchCompat switchBtn = (SwitchCompat) view;
                ColorStateList trackColor = resolveColorStateList(skinEntry, attrValue);
                switchBtn.setTrackTintList(trackColor);
                return true;
            }
        } else if ("skinAlpha".equals(attrName)) {
            view.setAlpha(getFloatAttr(skinEntry, attrValue, 1f));
            return true;
        } else if ("skinBgTint".equals(attrName)) {
            view.setBackgroundTintList(resolveColorStateList(skinEntry, attrValue));
            return true;
        } else if ("skinPro".equals(attrName)) {
            // Only when the remote flag is on: pro users have the view hidden and others see it.
            if(remoteFlagOn) {
                view.setVisibility(BillingManager.isProUser() ? View.GONE : View.VISIBLE);
                return true;
            }
        } else if ("skinEdgeBottom".equals(attrName) && "true".equals(attrValue)) {
            // Insets come from the hosting SkinActivity. The attribute still counts as handled for
            // other contexts, leaving padding unchanged.
            if (context instanceof SkinActivity) {
                setPaddingBottom(view, ((SkinActivity) context).bottomInset);
            }
            return true;
        } else if ("skinEdgeTop".equals(attrName) && "true".equals(attrValue)) {
            if (context instanceof SkinActivity) {
                setPaddingTop(view, ((SkinActivity) context).topInset);
            }
            return true;
        }
        return false;
    }

    public static void applyButtonTint(SkinEntry skinEntry, View view, String buttonTintAttr) {
        if (view instanceof CompoundButton) {
            CompoundButton button = (CompoundButton) view;
            ColorStateList btnColor = resolveColorStateList(skinEntry, buttonTintAttr);
            button.setButtonTintList(btnColor);
        }
    }

    /**
     * getTextCursorDrawable exists from API 29. Exceptions, including a non-EditText view, are
     * only reported.
     */
    public static void applyCursorTint(SkinEntry skinEntry, View view, String cursorTintAttr) {
        try {
            if (Build.VERSION.SDK_INT > 28) {
                final EditText editText = (EditText) view;
                final Drawable cursorDrawable = editText.getTextCursorDrawable();
                ColorStateList highLightColor = resolveColorStateList(skinEntry, cursorTintAttr);
                cursorDrawable.setTintList(highLightColor);
            }
        } catch (Exception ignore) {
            DataReportUtils.reportException(ignore);
        }
    }

    /**
     * Builds a ColorStateList from the state-to-color map. An entry with key 0 ("normal") is
     * always moved to the last slot. ColorStateList returns the first spec that matches, and the
     * bare {0} spec matches any state, so placing it earlier would hide every specific state after
     * it. For example, {checked→A, 0→B} becomes states [[checked],[0]] and colors [A,B]. An empty
     * map returns null instead of an empty list.
     */
    public static ColorStateList toColorStateList(HashMap<Integer, Integer> stateMap) {
        SkinManager.getInstance().log("convertToColorStateList", "stateMap " + stateMap);
        if (stateMap.size() > 0) {
            int length = stateMap.size();
            int[][] states = new int[length][];
            int[] colors = new int[length];
            int index = 0;
            int[] normalPressedMinState = null;
            for (Integer stateFlag : stateMap.keySet()) {
                if (stateFlag == 0) {
                    normalPressedMinState = new int[]{stateFlag};
                } else {
                    states[index] = new int[]{stateFlag};
                    colors[index] = stateMap.get(stateFlag);
                    index++;
                }
            }
            // States is sized for every key, so the normal entry fills exactly the one slot left
            // after the loop. Without a normal entry, all slots are already used by the loop.
            if (normalPressedMinState != null) {
                states[index] = normalPressedMinState;
                colors[index] = stateMap.get(normalPressedMinState[0]);
            }
            SkinManager.getInstance().log("convertToColorStateList", "states = " + Arrays.deepToString(states) + " colors " + Arrays.toString(colors));
            return new ColorStateList(states, colors);
        }
        return null;
    }

    /**
     * Spec is "<shape>_<key:value>_...". The first token picks the shape; an unknown first token
     * leaves shape 0, which is a rectangle. Sizes are in dp and converted to pixels.
     */
    public static GradientDrawable parseGradientDrawable(SkinEntry skinEntry, String drawableAttrs) {
        if (StringUtils.isEmpty(drawableAttrs)) return null;
        GradientDrawable gradientDrawable = new GradientDrawable();
        int gradientShape = 0;
        String[] configs = drawableAttrs.split("_");
        String kv;
        kv = configs[0];
        if ("rect".equals(kv)) {
            gradientShape = GradientDrawable.RECTANGLE;
        } else if ("oval".equals(kv)) {
            gradientShape = GradientDrawable.OVAL;
        } else if ("line".equals(kv)) {
            gradientShape = GradientDrawable.LINE;
        } else if ("ring".equals(kv)) {
            gradientShape = GradientDrawable.RING;
        }
        gradientDrawable.setShape(gradientShape);
        // paddings
        int[] paddingArr = null;
        // stroke
        float strokeWidth = 0;
        String strokeColorStr = null;
        float dashWidth = 0;
        float dashGap = 0;
        for (int i = 1; i < configs.length; i++) {
            String attr = configs[i];
            if (attr.startsWith("solid")) {
                ColorStateList solidColor = resolveColorStateList(skinEntry, attr.replace("solid:", ""));
                gradientDrawable.setColor(solidColor);
            } else if (attr.startsWith("corners")) {
                String sCorners = attr.replace("corners:", "");
                String[] cornerKVs = sCorners.split(":");
                if (cornerKVs.length == 1) {
                    // One value sets a uniform radius in dp. Several values go to setCornerRadii,
                    // which GradientDrawable expects as eight x/y values.
                    gradientDrawable.setCornerRadius(DensityUtils.dpToPx(StringUtils.parseFloatOr(sCorners, 0)));
                } else if (cornerKVs.length > 1) {
                    gradientDrawable.setCornerRadii(StringUtils.parseFloatArray8(cornerKVs, true));
                }
            } else if (attr.startsWith("stroke")) {
                String sStroke = attr.replace("stroke:", "");
                int separatorIndex = sStroke.indexOf(":", 0);
                String sStrokeWidth = sStroke.substring(0, separatorIndex);
                String sStrokeColor = separatorIndex + 1 < sStroke.length() ? sStroke.substring(separatorIndex + 1) : null;
                // Accepts width and color in either order. When the first part does not parse as a
                // number, it is taken as the color, so "stroke:primary:1" and "stroke:1:primary"
                // give the same stroke.
                if (StringUtils.parseFloatOr(sStrokeWidth, -1) == -1) {
                    // support color first
                    strokeWidth = StringUtils.parseFloatOr(sStrokeColor, 0);
                    strokeColorStr = sStrokeWidth;
                } else {
                    strokeWidth = StringUtils.parseFloatOr(sStrokeWidth, 0);
                    strokeColorStr = sStrokeColor;
                }
                SkinManager.getInstance().log("createGradientDrawable", "strokeValue = " + sStroke);
                SkinManager.getInstance().log("createGradientDrawable", "strokeWidth = " + strokeWidth + " strokeColorStr = " + strokeColorStr);
            } else if (attr.startsWith("dash")) {
                String sDash = attr.replace("dash:", "");
                SkinManager.getInstance().log("createGradientDrawable", "dashValue = " + sDash);
                String[] dashSizes = sDash.split(":");
                if (dashSizes.length == 2) {
                    dashWidth = StringUtils.parseFloatOr(dashSizes[0], 0);
                    dashGap = StringUtils.parseFloatOr(dashSizes[1], 0);
                }
            } else if (attr.startsWith("orientation")) {
                GradientDrawable.Orientation orientation = GradientDrawable.Orientation.TOP_BOTTOM;
                String orientationValue = "orientation".equals(attr) ? "" : attr.replace("orientation:", "");
                if ("t2b".equals(orientationValue)) {
                    orientation = GradientDrawable.Orientation.TOP_BOTTOM;
                } else if ("tr2bl".equals(orientationValue)) {
                    orientation = GradientDrawable.Orientation.TR_BL;
                } else if ("r2l".equals(orientationValue)) {
                    orientation = GradientDrawable.Orientation.RIGHT_LEFT;
                } else if ("br2tl".equals(orientationValue)) {
                    orientation = GradientDrawable.Orientation.BR_TL;
                } else if ("b2t".equals(orientationValue)) {
                    orientation = GradientDrawable.Orientation.BOTTOM_TOP;
                } else if ("bl2tr".equals(orientationValue)) {
                    orientation = GradientDrawable.Orientation.BL_TR;
                } else if ("l2r".equals(orientationValue)) {
                    orientation = GradientDrawable.Orientation.LEFT_RIGHT;
                } else if ("tl2br".equals(orientationValue)) {
                    orientation = GradientDrawable.Orientation.TL_BR;
                }
                gradientDrawable.setOrientation(orientation);
            } else if (attr.startsWith("gradient")) {
                String sColors = attr.replace("gradient:", "");
                String[] colorNames = sColors.split(":");
                if (colorNames.length > 0) {
                    int gradientColorNum = colorNames.length;
                    int[] gradientColors = new int[gradientColorNum];
                    for (int index = 0; index < gradientColorNum; index++) {
                        // A gradient color name missing from the skin falls back to "base". If
                        // that is also missing, it falls back to -1, which is opaque white.
                        Integer colorSafe = skinEntry.getColorByAttrName(colorNames[index], null);
                        if (colorSafe == null) {
                            colorSafe = getColorOrMinusOne(skinEntry,"base");
                        }
                        gradientColors[index] = colorSafe;
                    }
                    gradientDrawable.setColors(gradientColors);
                }
            }
            // build stroke
            if (strokeWidth != 0 && !StringUtils.isEmpty(strokeColorStr)) {
                ColorStateList strokeColor = resolveColorStateList(skinEntry, strokeColorStr);
                if (dashWidth != 0 && dashGap != 0) {
                    gradientDrawable.setStroke((int) DensityUtils.dpToPx(strokeWidth), strokeColor, DensityUtils.dpToPx(dashWidth), DensityUtils.dpToPx(dashGap));
                } else {
                    gradientDrawable.setStroke((int) DensityUtils.dpToPx(strokeWidth), strokeColor);
                }
            }
            if (attr.startsWith("padding")) {
                String sPaddings = attr.replace("padding:", "");
                String[] paddingValues = sPaddings.split(":");
                if (paddingValues.length == 1) {
                    int paddingValue = (int) DensityUtils.dpToPx(StringUtils.parseFloatOr(sPaddings, 0));
                    paddingArr = new int[4];
                    for (int paddingIndex = 0; paddingIndex < 4; paddingIndex++) {
                        paddingArr[paddingIndex] = paddingValue;
                    }
                } else if (paddingValues.length == 4) {
                    paddingArr = StringUtils.parseIntArray4(paddingValues, true);
                } else {
                    paddingArr = null;
                }
                // GradientDrawable.setPadding exists only from API 29. On older devices the
                // padding is parsed but not applied. A single value is in dp; the four-value form
                // passes through the parser unchanged.
                if (paddingArr != null && paddingArr.length == 4 && Build.VERSION.SDK_INT >= 29) {
                    gradientDrawable.setPadding(paddingArr[0], paddingArr[1], paddingArr[2], paddingArr[3]);
                }
            }
        }
        return gradientDrawable;
    }

    /**
     * Applies full desaturation plus alpha to a mutated copy. The color filter is created on first
     * use and then reused by every grayscale drawable.
     */
    public static Drawable applyGrayscale(Drawable drawable, float alpha) {
        if (drawable == null) return null;
        Drawable graydrawable = drawable.mutate();
        if (grayFilter == null) {
            saturationMatrix.setSaturation(0);
            grayFilter = new ColorMatrixColorFilter(saturationMatrix);
        }
        graydrawable.setColorFilter(grayFilter);
        graydrawable.setAlpha((int) (255 * alpha));
        return graydrawable;
    }

    /**
     * A dark color of 0 counts as unset, so the light color is used.
     */
    public static int pickByLightness(Context context, int lightColor, int darkColor) {
        return getCurrentSkinEntry(context).getLight() || darkColor == 0 ? lightColor : darkColor;
    }

    /**
     * Width and height are part of the cache key, so the same attr at different sizes does not
     * share a bitmap.
     */
    public static Bitmap loadBitmapWithKey(Context context, SkinEntry skinEntry, String key, SkinImageParams config) {
        if (skinEntry != null) {
            return loadBitmap(context, key + "_" + config.getWidth() + "_" + config.getHeight(), skinEntry, key, config);
        }
        return null;
    }

    public static Integer getColorAttr(Context context, String colorAttr) {
        return getColorAttrOrDefault(context, colorAttr, null);
    }

    public static Integer getColorAttrOrDefault(Context context, String colorAttr, Integer defValue) {
        SkinEntry skinEntry = getCurrentSkinEntry(context);
        return skinEntry.getColorByAttrName(colorAttr, defValue);
    }


    public static Integer getColorOrMinusOne(SkinEntry skinEntry,String key){
        return getColorOrDefault(skinEntry,key,-1);
    }
    /**
     * A null entry or a missing attr both give defaultValue.
     */
    public static Integer getColorOrDefault(SkinEntry skinEntry,String colorAttr, Integer defaultValue) {
        Integer value = null;
        if (skinEntry != null) {
            value = skinEntry.getColorByAttrName(colorAttr, null);
        }
        if (value == null) {
            value = defaultValue;
        }
        return value;
    }

    public static Integer getSuffixedColor(Context context, String name, int num) {
        SkinEntry entry = getCurrentSkinEntry(context);
        return getSuffixedColorFromEntry(entry, name, num);
    }

    public static Integer getSuffixedColorFromEntry(SkinEntry entry, String name, int num) {
        return entry.getColorByAttrName(name + "-" + num);
    }

    /**
     * Returns 0 when no skin entry is available.
     */
    public static Integer getColorFromCurrentSkin(Context context, String colorAttr) {
        SkinEntry skinEntry = getSkinEntry(context, SkinManager.getInstance().getCurrentSkinEntry());
        if (skinEntry != null) {
            return getColorFromEntry(skinEntry, colorAttr);
        }
        return 0;
    }

    public static Integer getColorFromEntry(SkinEntry skinEntry, String colorAttr) {
        return skinEntry.getColorByAttrName(colorAttr);
    }

    /**
     * The activity's own skin entry takes priority over the given one whenever it is non-null.
     */
    public static SkinEntry getSkinEntry(Context context, SkinEntry skinEntry) {
        if (context instanceof BaseActivity) {
            SkinEntry entry = ((BaseActivity) context).getSkinEntry();
            if (entry != null) {
                skinEntry = entry;
            }
        }
        return skinEntry;
    }

    public static SkinEntry getCurrentSkinEntry(Context context) {
        return getSkinEntry(context, SkinManager.getInstance().getCurrentSkinEntry());
    }

    // Short names the screens call for the lookups above.

    public static SkinEntry getSkinEntryNotNull(Context context) {
        return getCurrentSkinEntry(context);
    }

    public static SkinEntry getCurrentSkin(Context context) {
        return getCurrentSkinEntry(context);
    }

    /** A colour of the current skin by attr, e.g. "bg", "text-87" or "black|#1C1C1C"; 0 if none. */
    public static int getSkinColor(Context context, String colorAttr) {
        Integer color = getColorFromCurrentSkin(context, colorAttr);
        return color == null ? 0 : color;
    }

    public static int getSkinColor(SkinEntry skinEntry, String colorAttr) {
        return getColorOrDefault(skinEntry, colorAttr, 0);
    }

    /** The skin's text colour at the given percent, e.g. 87 for "text-87". */
    public static int getSkinTextColor(Context context, int textNumber) {
        return getTextColorShade(context, textNumber);
    }

    public static int getTextColor(Context context, int textNumber) {
        return getTextColorShade(context, textNumber);
    }

    public static int getThemeColor(Context context, int textNumber) {
        return getTextColorShade(context, textNumber);
    }

    public static Integer getSkinPrimary(Context context) {
        return getColorFromCurrentSkin(context, "primary");
    }

    public static Integer getSkinPrimary(Context context, int number) {
        return getPrimaryColorFromContext(context, number);
    }

    public static int getPrimaryColor(SkinEntry skinEntry) {
        return getColorFromEntry(skinEntry, "primary");
    }

    public static Drawable getShapeDrawable(Context context, String drawableAttr) {
        return getDrawable(context, drawableAttr);
    }

    public static Drawable getSkinDrawable(Context context, String drawableAttr) {
        return getDrawable(context, drawableAttr);
    }

    public static Drawable createDrawable(Context context, String drawableAttr) {
        return getDrawable(context, drawableAttr);
    }

    public static int getPrimaryColor100(SkinEntry skinEntry) {
        return getPrimaryColorShade(skinEntry, 100);
    }

    public static int getPrimaryColorShade(SkinEntry skinEntry, int number) {
        return getSuffixedColorFromEntry(skinEntry, "primary", number);
    }

    public static Integer getPrimaryColor100FromContext(Context context) {
        return getSuffixedColor(context, "primary", 100);
    }

    public static Integer getPrimaryColorFromContext(Context context, int number) {
        return getSuffixedColor(context, "primary", number);
    }
    /**
     * Flag on: limited only for pro features when the user is not pro. Flag off: every pro feature
     * is limited, whether or not the user is pro.
     */
    public static boolean applyRemoteFlagLimit(boolean isProFeature) {
        if(remoteFlagOn){
            if(isProFeature){
                if(!BillingManager.isProUser()){
                    return true;
                }
            }
            return false;
        }else{
            return isProFeature;
        }
    }

    public static int getTextColorShade(Context context, int textNumber) {
        SkinEntry value = getCurrentSkinEntry(context);
        return getSuffixedColorFromEntry(value, "text", textNumber);
    }

    public static int getTextColorShadeFromEntry(SkinEntry value, int textNumber) {
        return getSuffixedColorFromEntry(value, "text", textNumber);
    }
    public static Boolean isDessertSkin(BaseActivity baseActivity) {
        return Objects.equals(baseActivity.getSkinEntry().getSkinId(), "Dessert");
    }
    public static Boolean isParchmentSkinEntry(SkinEntry currentSkinEntry) {
        return Objects.equals(currentSkinEntry.getSkinId(), "ParchmentPaper");
    }
    public static Boolean isParchmentSkinActivity(BaseActivity baseActivity) {
        return Objects.equals(baseActivity.getSkinEntry().getSkinId(), "ParchmentPaper");
    }
    /**
     * Replaces every "corners:..." token with a single radius, leaving the other tokens in order.
     * For example, "shape_rect_corners:8:8:8:8_solid:a" with 4 gives
     * "shape_rect_corners:4_solid:a". A negative radius, or a spec without "_", is returned as is.
     */
    public static String replaceCornersRadius(String attrs, int radius) {
        if (radius >= 0 && (attrs.contains("_"))) {
            String[] split = attrs.split("_");
            if (split.length > 0) {
                StringBuilder sBuilder = new StringBuilder();
                for (int index = 0; index < split.length; index++) {
                    String kv = split[index];
                    if (kv != null) {
                        if (kv.startsWith("corners:")) {
                            sBuilder.append("corners:");
                            sBuilder.append(radius);
                        } else {
                            sBuilder.append(kv);
                        }
                    }
                    if (index != split.length - 1) {
                        sBuilder.append("_");
                    }
                }
                attrs = sBuilder.toString();
            }
        }
        return attrs;
    }

}
