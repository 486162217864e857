package com.lorberio.resimpl.skin;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.Insets;
import androidx.core.view.LayoutInflaterCompat;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import calendar.agenda.calendarplanner.agendaplanner.R;
import com.lorberio.libbase.activity.ResultCallbackActivity;
import com.lorberio.resimpl.skin.data.SkinEntry;
import com.lorberio.resimpl.skin.view.SkinToolbar;

import caldav.SkinManager;
import intent.SdkVersionCheck;
import skin.SkinViewHolder;

/**
 * Base activity that holds the current skin, installs the skin inflater factory, and rebuilds the
 * skin toolbar and toolbar shader for each content view.
 */
public abstract class SkinActivity extends ResultCallbackActivity {
    public SkinToolbar skinToolbar;
    public SkinViewHolder skinContainer;
    public ToolbarShaderController shaderController;
    public SkinEntry currentSkin;
    public final SkinLayoutInflater skinNotifier = new SkinLayoutInflater();
    public int topInset = 0;
    public int bottomInset = 0;

    public static SkinLayoutInflater getSkinNotifier(SkinActivity skinActivity) {
        return skinActivity.skinNotifier;
    }

    // Notifies the skin inflater whenever the system bar insets change
    public static void listenWindowInsets(final SkinActivity skinActivity) {
        // The inset listener is registered only on Android 15 and newer, where content is drawn
        // edge to edge; older versions never get it.
        if (SdkVersionCheck.isAndroid15OrNewer()) {
            try {
                setupWindowInsets(
                        skinActivity.getWindow(),
                        skinActivity.findViewById(android.R.id.content),
                        new OnApplyWindowInsetsListener() {
                            @Override
                            public WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat insets) {
                                try {
                                    Insets inset = insets.getInsets(WindowInsetsCompat.Type.systemBars());
                                    Insets imeInsets = insets.getInsets(WindowInsetsCompat.Type.navigationBars());
                                    // Each inset is compared with its cached value so the skin
                                    // notifier runs only on a real change, not on every inset
                                    // dispatch.
                                    if (skinActivity.bottomInset != imeInsets.bottom) {
                                        skinActivity.bottomInset = imeInsets.bottom;
                                        getSkinNotifier(skinActivity).applyBottomEdgeSkin(skinActivity.getCurrentSkin());
                                    }

                                    if (skinActivity.topInset != inset.top) {
                                        skinActivity.topInset = inset.top;
                                        getSkinNotifier(skinActivity).applyTopEdgeSkin(skinActivity.getCurrentSkin());
                                    }
                                } catch (Exception ignored) {
                                }
                                // The insets are returned unconsumed so child views still receive
                                // them.
                                return insets;
                            }
                        }
                );
            } catch (Exception ignored) {
            }
        }
    }

    public static void setupWindowInsets(Window window, View view, OnApplyWindowInsetsListener listener) {
        if (SdkVersionCheck.isAndroid15OrNewer()) {
            // Turning off decor fitting lets the app draw behind the system bars, so the insets
            // have to be handled by the listener instead.
            WindowCompat.setDecorFitsSystemWindows(window, false);
            ViewCompat.setOnApplyWindowInsetsListener(view, listener);
        }
    }

    public SkinEntry getInitialSkin() {
        return null;
    }

    public SkinEntry getCurrentSkin() {
        return currentSkin;
    }

    public Toolbar getSkinToolbarView() {
        return skinToolbar.getToolbar();
    }

    /**
     * Before a current skin is set, this falls back to the global skin's lightness.
     */
    public boolean isLightSkin() {
        if (currentSkin != null) {
            return currentSkin.getLight();
        }
        return SkinManager.getSkin().getCurrentSkinOrDefault().getLight();
    }

    public void setToolbarTitle(int resId) {
        if (skinToolbar != null) {
            skinToolbar.setTitle(resId);
        }
    }

    public void setToolbarTitle(String title) {
        if (skinToolbar != null) {
            skinToolbar.setTitle(title);
        }
    }

    public static void applyNavigationBarStyle(SkinActivity skinActivity) {
        try {
            if (SdkVersionCheck.isAndroid15OrNewer()) {
                Window window = skinActivity.getWindow();
                // This stops the system from adding its own contrast scrim behind the navigation
                // bar, so the skin's colour shows through.
                window.setNavigationBarContrastEnforced(false);
                WindowInsetsControllerCompat windowInsetsController = WindowCompat.getInsetsController(window, window.getDecorView());
                // Light skins get dark status and navigation bar icons so the icons stay readable.
                windowInsetsController.setAppearanceLightStatusBars(skinActivity.isLightSkin());
                windowInsetsController.setAppearanceLightNavigationBars(skinActivity.isLightSkin());
            }
        } catch (Exception ignored) {

        }
    }

    public void applyDarkThemeIfNeeded() {
        if (!isLightSkin()) {
            // setTheme only takes effect for views inflated afterwards, so this must run before
            // setContentView. onCreate calls it right after the skin is resolved.
            setTheme(R.style.ThemeDark_Default);
        }
    }

    public void onToolbarBackPressed(SkinToolbar skinToolbar) {
        super.onBackPressed();
    }

    public void changeSkin(SkinEntry skinEntry, boolean changeTheme) {
        // Nothing happens for a null entry, before onCreate has set a skin, or when the same skin
        // is applied again.
        if (skinEntry != null && currentSkin != null && !currentSkin.equals(skinEntry)) {
            boolean isLight = currentSkin.getLight();
            boolean newIsLight = skinEntry.getLight();
            currentSkin = skinEntry;
            onSkinChanged();
            // A switch between light and dark with changeTheme set recreates the activity so the
            // theme is reapplied, instead of reskinning views in place.
            if (changeTheme && isLight != newIsLight) {
                recreate();
                return;
            }
            skinNotifier.applySkin(currentSkin);
        }
    }

    public void onSkinChanged() {
    }

    @Override
    public void onCreate(Bundle bundle) {
        // The factory must be set before super.onCreate. A LayoutInflater accepts only one
        // factory, and AppCompat installs its own during onCreate if none is set.
        LayoutInflaterCompat.setFactory2(getLayoutInflater(), skinNotifier);
        super.onCreate(bundle);
        currentSkin = getInitialSkin();
        if (currentSkin == null) {
            // Subclasses that return null from getInitialSkin use the global default skin.
            currentSkin = SkinManager.getSkin().getCurrentSkinOrDefault();
        }
        // The inflater needs the skin before any view is inflated.
        skinNotifier.setSkinEntry(currentSkin);
        applyDarkThemeIfNeeded();
        try {
            listenWindowInsets(this);
        } catch (Exception e) {
        }
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // The holder, shader controller and toolbar are rebuilt on every setContentView, because
        // each looks up views in the new layout.
        ViewGroup viewGroup = findViewById(android.R.id.content);
        skinContainer = new SkinViewHolder(viewGroup);
        shaderController = new ToolbarShaderController(skinContainer, R.id.page_top, R.id.toolbar_scroll_shader);
        skinToolbar = findViewById(R.id.skin_toolbar);
        // Layouts without skin_toolbar leave skinToolbar null, and the title setters check for
        // that.
        if (skinToolbar != null) {
            skinToolbar.setSkinActivity(this);
            skinToolbar.setupActionBar();
        }
        applyNavigationBarStyle(this);
    }
}
