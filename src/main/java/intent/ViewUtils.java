package intent;

import android.content.Context;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.Nullable;
import androidx.appcompat.graphics.drawable.DrawerArrowDrawable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

public abstract class ViewUtils {

    public static void setImageResource(ImageView iv, int resID) {
        if (iv != null) {
            iv.setImageResource(resID);
        }
    }

    /**
     * Set margins on the specified {@code view}
     *
     * @param view       The view to set margins on.
     * @param flagMask   The direction for the margin to be set
     *                   <br>One of:
     *                   <br>{@link #setStartMargin(View, int)}  - 0b00000001
     *                   <br>{@link #setTopMargin(View, int)}    - 0b00000010
     *                   <br>{@link #setEndMargin(View, int)}    - 0b00000100
     *                   <br>{@link #setBottomMargin(View, int)} - 0b00001000
     * @param marginCombo The margin amounts in pixels, each applied to the
     *                   first direction present in {@code flagMask}.
     */
    public static void setMargins(@Nullable View view, int flagMask, int... marginCombo) {
        // A null view, or one whose params carry no margins, is left untouched.
        if(view != null){
            ViewGroup.LayoutParams lp = view.getLayoutParams();
            if(lp instanceof ViewGroup.MarginLayoutParams){
                for(int margin : marginCombo){
                    // The branches are exclusive, so every value goes to the lowest side set in
                    // flagMask, and with several values the last one wins.
                    if((flagMask & 0b00000001) == 0b00000001){
                        ((ViewGroup.MarginLayoutParams) lp).setMarginStart(margin);
                    }
                    else if((flagMask & 0b00000010) == 0b00000010){
                        ((ViewGroup.MarginLayoutParams) lp).topMargin = margin;
                    }
                    else if((flagMask & 0b00000100) == 0b00000100){
                        ((ViewGroup.MarginLayoutParams) lp).setMarginEnd(margin);
                    }
                    else if((flagMask & 0b00001000) == 0b00001000){
                        ((ViewGroup.MarginLayoutParams) lp).bottomMargin = margin;
                    }
                }
                // Reassigning the params is what makes the view lay out again after the in-place
                // edits.
                view.setLayoutParams(lp);
            }
        }
    }

    public static void setBottomMargin(View v, int amount) {
        setMargins(v, 0b00001000, amount);
    }

    public static void setEndMargin(View v, int amount) {
        setMargins(v, 0b00000100, amount);
    }

    public static void setStartMargin(View v, int amount) {
        setMargins(v, 0b00000001, amount);
    }

    public static void setTopMargin(View v, int amount) {
        setMargins(v, 0b00000010, amount);
    }

    public static void setText(@Nullable TextView v, CharSequence text) {
        // Any exception from setText is swallowed.
        try {
            if (v != null) {
                v.setText(text);
            }
        } catch (Exception e) {
        }
    }

    public static void setAnimationRunning(ImageView imageView, boolean isRunning) {
        try {
            // Only Animatable drawables are started or stopped. A null imageView throws inside the
            // try and is ignored.
            if (imageView.getDrawable() instanceof Animatable) {
                if (isRunning) ((Animatable) imageView.getDrawable()).start();
                else ((Animatable) imageView.getDrawable()).stop();
            }
        } catch (Exception e) {
        }
    }

    public static void setHeight(View v, int height, boolean runLayout) {
        // -1 means "leave unchanged" when params exist, but becomes MATCH_PARENT when new params
        // are created.
        setLayoutSize(v, -1, height, runLayout);
    }

    /**
     * Sets the width of the specified {@link View} to {@code width}.
     *
     * @param v         The view to have its width set.
     * @param width     The new width for the view.
     * @param runLayout Whether to run a layout after the new dimension
     *                  has been set.
     */
    public static void setWidth(View v, int width, boolean runLayout) {
        setLayoutSize(v, width, -1, runLayout);
    }

    /**
     * Sets the size of the specified {@link View}.
     * If view's {@link android.view.ViewGroup.LayoutParams} is null
     * then a new LayoutParams will be created and applied to view.
     *
     * @param view         The view to have its width and height
     *                     set.
     * @param width     The new width for the view.
     * @param height    The new height for the view.
     * @param runLayout Whether to run a layout after the new dimensions
     *                  has been set.
     */
    public static void setLayoutSize(View view, int width, int height, boolean runLayout) {
        if (view != null) {
            ViewGroup.LayoutParams lp = view.getLayoutParams();
            if (lp == null) {
                // New params take both values as given, so -1 acts as MATCH_PARENT here.
                lp = new ViewGroup.LayoutParams(width, height);
            } else {
                // Negative values, including MATCH_PARENT (-1) and WRAP_CONTENT (-2), are never
                // applied to existing params.
                if (width >= 0 && lp.width != width) {
                    lp.width = width;
                }
                if (height >= 0 && lp.height != height) {
                    lp.height = height;
                }
            }
            view.setLayoutParams(lp);
            // setLayoutParams already requests a layout, so runLayout only adds an explicit second
            // request.
            if (runLayout) {
                view.requestLayout();
            }
        }
    }

    /**
     * Get the height of the specified {@link View}, unless the view is not visible. In that case,
     * 0 is returned instead.
     *
     * @param v The View whose height should be returned.
     * @return The height of {@code v}, unless its visibility equals
     * {@link View#GONE} or {@link View#INVISIBLE}, in which case, 0 is
     * returned instead.
     */
    public static int getVisibleHeight(View v) {
        return isVisible(v) ? v.getHeight() : 0;
    }

    /**
     * Determine whether the specified View is visible, i.e. its visibility
     * is set to {@link View#VISIBLE}.
     *
     * @param v The View to be checked.
     * @return Whether {@code v} is visible.
     */
    public static boolean isVisible(@Nullable View v) {
        return v != null && v.getVisibility() == View.VISIBLE;
    }

    public static void setVisibleOrInvisible(@Nullable View v, boolean visible) {
        if(v != null) v.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    public static void setVisible(@Nullable View v, boolean visible) {
        if(v != null) v.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public static void hideKeyboard(View view) {
        try {
            // A view with no window token is not attached, so there is no keyboard to hide for it.
            if (view != null && view.getWindowToken() != null) {
                InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
            }
        } catch (Exception e) {
        }
    }

    /** A vertical list without change animations. */
    public static void setupList(RecyclerView recyclerView) {
        recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext()));
        disableChangeAnimations(recyclerView);
    }

    public static void disableChangeAnimations(RecyclerView recyclerView) {
        if (recyclerView != null) {
            RecyclerView.ItemAnimator itemAnimator = recyclerView.getItemAnimator();
            if (itemAnimator instanceof SimpleItemAnimator) {
                ((SimpleItemAnimator) itemAnimator).setSupportsChangeAnimations(false);
            }
            // Zeroing the change duration applies to any ItemAnimator, whatever the outcome of the
            // cast above.
            if (itemAnimator != null) {
                itemAnimator.setChangeDuration(0);
            }
        }
    }

    public static void tintDrawable(Drawable d, Integer color) {
        // A null drawable or null color is a no-op.
        if (d == null || color == null) return;
        try {
            if (d instanceof DrawerArrowDrawable) ((DrawerArrowDrawable) d).setColor(color);
            else d.setTint(color);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public static void tintMenuIcon(MenuItem menuItem, @ColorInt int color) {
        try {
            final Drawable drawable = menuItem.getIcon();
            // A menu item without an icon throws here, and that is only logged.
            drawable.setTint(color);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
