package com.lorberio.resimpl.skin;

import androidx.recyclerview.widget.RecyclerView;

import app.recycler.ViewHelperHolder;
import com.lorberio.libbase.ui.view.MyNestedScrollView;
import com.lorberio.libbase.ui.view.MyScrollView;
import com.ralrazo.aurora.view.ShaderView;

import intent.DensityUtils;
import scroll.ScrollOffsetListener;

/**
 * Toolbar shader controller driven by the page's scroll offset.
 * <p>
 * Two modes:
 * - Threshold mode: shader is shown once the content has scrolled past 1dp.
 * - Alpha fade mode: page top fades in with the scroll offset, the shader is shown when it is fully opaque.
 */
public final class ToolbarShaderController {

    public ViewHelperHolder shaderHost;   // host that owns the page top and shader views
    public final int pageTopId;           // page top view
    public final int shaderViewId;        // shader view to show / resize
    public boolean enabled;               // whether shader visibility updates are applied

    public ToolbarShaderController(
            ViewHelperHolder skinContainer,
            int pageTopId,
            int shaderViewId
    ) {
        this.shaderHost = skinContainer;
        this.pageTopId = pageTopId;
        this.shaderViewId = shaderViewId;
        // The page top height listener is registered once, when the controller is built.
        registerShaderHeightListener();
        enabled = true;
    }

    public void registerShaderHeightListener() {
        ViewHelperHolder vh = shaderHost;
        if (vh == null) return;
        // keep the shader at least 56dp tall, matching the page top height
        vh.onSizeKnownAt(pageTopId, (w, h) -> {
            if (h < DensityUtils.dpToPx(56)) {
                h = DensityUtils.dpToPx(56);
            }
            ViewHelperHolder host = shaderHost;
            if (host != null) {
                ShaderView shader = (ShaderView) host.findView(shaderViewId);
                if (shader != null) {
                    shader.setShaderHeight(h);
                }
            }
        });
    }

    /* ---------- public API ---------- */

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    // mask bit 2: feedback defaults to false, mask bit 4: listener defaults to null
    public static void bindRecyclerViewWithDefaults(
            ToolbarShaderController controller,
            RecyclerView recyclerView,
            boolean feedback,
            ScrollOffsetListener scrollOffsetListener,
            int mask,
            Object unused
    ) {
        // Example: mask 6 ignores both passed values and binds with feedback false and no
        // listener. The last parameter is never read.
        controller.bindRecyclerView(recyclerView, (mask & 2) != 0 ? false : feedback,
                (mask & 4) != 0 ? null : scrollOffsetListener);
    }

    // Scroll handling + callback
    public void bindRecyclerView(
            RecyclerView recyclerView,
            boolean feedback,
            ScrollOffsetListener scrollOffsetListener
    ) {
        if (recyclerView != null) {
            recyclerView.setOnScrollChangeListener((v, scrollX, scrollY, oldScrollX, oldScrollY)
                    -> handleScroll(feedback, recyclerView.computeVerticalScrollOffset(), scrollOffsetListener)
            );
        }
        ViewHelperHolder vh = shaderHost;
        if (vh != null) {
            // The page top is focusable only in threshold mode. Unlike the other binders, this
            // runs even when the RecyclerView is null.
            vh.setFocusableAt(pageTopId, !feedback);
        }
    }

    // mask bit 2: feedback defaults to false, mask bit 4: listener defaults to null
    public static void bindNestedScrollViewWithDefaults(
            ToolbarShaderController controller,
            MyNestedScrollView nestedScrollView,
            boolean feedback,
            ScrollOffsetListener scrollOffsetListener,
            int mask,
            Object unused
    ) {
        controller.bindNestedScrollView(nestedScrollView, (mask & 2) != 0 ? false : feedback,
                (mask & 4) != 0 ? null : scrollOffsetListener);
    }

    public void bindNestedScrollView(
            MyNestedScrollView nestedScrollView,
            boolean feedback,
            ScrollOffsetListener scrollOffsetListener
    ) {
        if (nestedScrollView != null) {
            nestedScrollView.setMyOnScrollChangeListener(
                    scrollOffset -> handleScroll(feedback, scrollOffset, scrollOffsetListener)
            );
            // The current position is applied at once so the shader is right before the first
            // scroll. The listener is not called for this initial pass.
            handleScroll(feedback, nestedScrollView.getMyTop(), null);
            ViewHelperHolder vh = shaderHost;
            if (vh != null) {
                vh.setFocusableAt(pageTopId, !feedback);
            }
        }
    }

    // mask bit 2: feedback defaults to false, mask bit 4: listener defaults to null
    public static void bindScrollViewWithDefaults(
            ToolbarShaderController controller,
            MyScrollView scrollView,
            boolean feedback,
            ScrollOffsetListener scrollOffsetListener,
            int mask,
            Object unused
    ) {
        controller.bindScrollView(scrollView, (mask & 2) != 0 ? false : feedback,
                (mask & 4) != 0 ? null : scrollOffsetListener);
    }

    public void bindScrollView(
            MyScrollView scrollView,
            boolean feedback,
            ScrollOffsetListener scrollOffsetListener
    ) {
        if (scrollView != null) {
            scrollView.setMyOnScrollChangeListener(
                    scrollOffset -> handleScroll(feedback, scrollOffset, scrollOffsetListener)
            );
            handleScroll(feedback, scrollView.getMyTop(), null);
            ViewHelperHolder vh = shaderHost;
            if (vh != null) {
                vh.setFocusableAt(pageTopId, !feedback);
            }
        }
    }

    /* ---------- scroll dispatch ---------- */

    // mask bit 4: listener defaults to null
    public static void handleScrollWithDefaults(
            ToolbarShaderController controller,
            boolean feedback,
            int offset,
            ScrollOffsetListener scrollOffsetListener,
            int mask,
            Object unused
    ) {
        controller.handleScroll(feedback, offset, (mask & 4) != 0 ? null : scrollOffsetListener);
    }

    public void handleScroll(
            boolean feedback,
            int offset,
            ScrollOffsetListener scrollOffsetListener
    ) {
        // feedback selects alpha fade mode; otherwise threshold mode applies.
        if (feedback) {
            applyShaderAlpha(offset);
        } else {
            applyScrollOffset(offset);
        }
        // The listener runs after the shader update, in both modes.
        if (scrollOffsetListener != null) {
            scrollOffsetListener.onScrollOffset(offset);
        }
    }

    /* ---------- alpha-fade mode ---------- */

    public void applyShaderAlpha(float scrollOffset) {
        ViewHelperHolder vh = shaderHost;
        // A shown page top drives the fade with its measured height; otherwise a 56dp height is
        // assumed.
        if (vh != null && vh.isShownAt(pageTopId)) {
            ViewHelperHolder host = shaderHost;
            if (host != null) {
                // The alpha is applied once the size is known, which may be after this method
                // returns.
                host.onSizeKnownAt(pageTopId, (w, h) ->
                        setShaderAlpha(h, scrollOffset));
            }
        } else {
            setShaderAlpha(DensityUtils.dpToPx(56), scrollOffset);
        }
    }

    public void setShaderAlpha(float viewHeight, float scrollOffset) {
        // Example: a 112px page top scrolled 56px gives alpha 127, about half opaque. Offsets of
        // 112px or more clamp to 255, and negative offsets clamp to 0.
        int alpha = (int) (scrollOffset / viewHeight * 255);
        if (alpha <= 0) {
            alpha = 0;
        } else if (alpha >= 255) {
            alpha = 255;
        }
        ViewHelperHolder vh = shaderHost;
        if (vh != null) {
            vh.setAlphaAt(pageTopId, alpha / 255f);
        }
        // The shader appears only at full opacity.
        setShaderVisible(alpha == 255);
    }

    /* ---------- threshold mode ---------- */

    public void applyScrollOffset(int scrollOffset) {
        // The offset must be strictly greater than 1dp; exactly 1dp still hides the shader.
        if (scrollOffset > DensityUtils.dpToPx(1)) {
            setShaderVisible(true);
        } else {
            setShaderVisible(false);
        }
    }

    public void setShaderVisible(boolean visible) {
        // While disabled, the shader keeps its last visibility, but alpha changes in fade mode
        // still apply.
        if (!enabled) return;
        ViewHelperHolder vh = shaderHost;
        if (vh != null) {
            vh.setVisibleAt(shaderViewId, visible);
        }
    }
}
