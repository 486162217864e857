package app.image.drawable;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import compat.ContextDrawables;
import androidx.appcompat.content.res.AppCompatResources;
import resources.ThemedResources;
import themes.ThemedContext;

/**
 * Loads a drawable through ResourceDrawables first and falls back to the framework Resources
 * lookup.
 */
public abstract class ResourcesDrawableLoader {

    /**
     * This flag is cleared once, on NoClassDefFoundError, and never set back. After that every
     * call goes straight to the framework path.
     */
    public static volatile boolean isAppCompatAvailable = true;

    public static Drawable getDrawable(@NonNull Context context, @NonNull Context resourceContext, @DrawableRes int drawableResId) {
        return getDrawableInternal(context, resourceContext, drawableResId, null);
    }

    public static Drawable getDrawable(@NonNull Context context, @DrawableRes int resId, @Nullable Resources.Theme theme) {
        return getDrawableInternal(context, context, resId, theme);
    }

    @Nullable
    public static Drawable getDrawableInternal(@NonNull Context context, @NonNull Context resourceContext, @DrawableRes int drawableResId,
                                               @Nullable Resources.Theme theme) {
        try {
            if (isAppCompatAvailable) {
                return getDrawableFromAppCompat(resourceContext, drawableResId, theme);
            }
        } catch (NoClassDefFoundError ignored) {
            // With the flag cleared, execution falls through to the framework lookup at the end.
            isAppCompatAvailable = false;

        } catch (IllegalStateException e) {
            // The exception is rethrown when both contexts belong to the same package. Otherwise
            // the drawable comes from resourceContext through ContextDrawables, and the requested
            // theme is not applied.
            if (context.getPackageName().equals(resourceContext.getPackageName())) {
                throw e;
            }
            return ContextDrawables.getDrawable(resourceContext, drawableResId);
        } catch (Resources.NotFoundException e) {
            // Fall back to the framework resources below.
        }

        // A null theme falls back to resourceContext's own theme.
        return getDrawableFromResources(resourceContext, drawableResId, theme != null ? theme : resourceContext.getTheme());
    }

    public static Drawable getDrawableFromResources(@NonNull Context context, @DrawableRes int drawableResId,
                                                    @Nullable Resources.Theme theme) {
        return ThemedResources.getDrawable(context.getResources(), drawableResId, theme);
    }

    public static Drawable getDrawableFromAppCompat(@NonNull Context context, @DrawableRes int drawableResId,
                                                    @Nullable Resources.Theme theme) {
        Context c = context;
        if (theme != null) {
            // The context is wrapped so the drawable inflates with the given theme and that
            // theme's resource configuration.
            c = new ThemedContext(context, theme);
            Configuration config = theme.getResources().getConfiguration();
            ((ThemedContext) c).applyConfiguration(config);
        }
        return AppCompatResources.getDrawable(c, drawableResId);
    }
}
