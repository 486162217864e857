package com.ralrazo.aurora.activity

import android.content.Intent
import android.content.res.Configuration
import android.graphics.Rect
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatDialog
import androidx.constraintlayout.widget.ConstraintLayout
import calendar.agenda.calendarplanner.agendaplanner.R
import com.lorberio.resimpl.skin.SkinHelper
import app.layout.RightPaneController

abstract class RightPaneActivity : TranslucentActivity() {

    open val mode: Int = 0
    val helper by lazy { createHelper() }

    open fun onPaneSetup() {}

    fun shouldUseRightPane(): Boolean {
        return helper.isWideLayout()
    }

    private fun createHelper(): RightPaneController {
        return RightPaneController(this)
    }

    var restartPending = false
        private set
    private var closing = false

    fun finishActivity() {
        super.finish()
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        // After a redirect in onCreate the activity is already finishing, so the pane is neither
        // wrapped nor animated.
        if (!isFinishing && !restartPending) {
            helper.wrapContent()
            // The slide-in from 400dp to the right runs only on first creation, not on recreation
            // after a configuration change.
            if (shouldUseRightPane() && savedInstanceState == null) {
                helper.getContainer()?.let { container ->
                    container.translationX = container.resources.displayMetrics.density * 400
                    container.animate()
                        .translationX(0f)
                        .setDuration(180L)
                        .start()
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // In the wide layout this activity must sit over MainActivity; when launched as task root
        // it relaunches MainActivity with a copy of its own intent and finishes itself.
        if (shouldUseRightPane() && isTaskRoot) {
            restartPending = true
            val main = Intent(this, MainActivity::class.java)
            // Flags are cleared so the relaunch flags of the original intent are not replayed when
            // MainActivity starts the pending copy.
            val pending = Intent(intent).setClass(this, javaClass).apply { flags = 0 }
            main.putExtra("pending_right_pane", pending)
            startActivity(main)
            super.finish()
        }
    }

    override fun finish() {
        // Repeated finish calls during the slide-out animation are ignored; the end action calls
        // finishActivity, which bypasses this override.
        if (closing) return
        val container = helper.getContainer()
        if (shouldUseRightPane() && container != null && !isFinishing && !isDestroyed) {
            closing = true
            container.animate()
                .translationX(container.width.toFloat())
                .setDuration(150L)
                .withEndAction { finishActivity() }
                .start()
            return
        }
        super.finish()
    }

    override fun finishEnterAnim(): Int? {
        return if (shouldUseRightPane()) 0 else super.finishEnterAnim()
    }

    override fun finishExitAnim(): Int? {
        return if (shouldUseRightPane()) 0 else super.finishExitAnim()
    }

    override fun onResume() {
        super.onResume()
        helper.setElevationEnabled(true)
    }

    override fun onPause() {
        helper.setElevationEnabled(false)
        super.onPause()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // A close animation interrupted by a configuration change is abandoned and the activity
        // finishes at once.
        if (closing) {
            finishActivity()
            return
        }
        // Any running slide is cancelled and the offset reset so the pane is not left part-way off
        // screen in the new layout.
        helper.getContainer()?.animate()?.cancel()
        helper.getContainer()?.translationX = 0f
        helper.updateLayout(true)
        // Showing dialogs are asked to lay out again, which re-runs their pre-draw placement for
        // the new size.
        dialogViews.keys.filter { !it.isShowing }.forEach { purgeDialog(it) }
        dialogViews.keys.forEach { it.window?.decorView?.requestLayout() }
    }

    fun adjustScrollContainer(hasStickers: Boolean) {
        val scrollContainer = findViewById<View>(R.id.ll_scroll) ?: return
        val parentHeight = (scrollContainer.parent as View).height
        // Before the first layout the parent height is 0, so the screen height in pixels is used
        // instead.
        val parent = if (parentHeight > 0) parentHeight
        else (resources.configuration.screenHeightDp * resources.displayMetrics.density).toInt()
        val layoutParams = scrollContainer.layoutParams as ConstraintLayout.LayoutParams
        layoutParams.matchConstraintMaxHeight = parent
        // Without stickers the scroll area covers two thirds of the parent height, e.g. 1800px
        // gives 1200px.
        layoutParams.height = if (hasStickers) ConstraintLayout.LayoutParams.MATCH_PARENT else parent * 2 / 3
        scrollContainer.layoutParams = layoutParams
        if (!hasStickers) {
            scrollContainer.background = SkinHelper.getDrawable(this, "shape_rect_solid:quickBg_corners:12:12:0:0")
        }
        findViewById<View>(R.id.view_dark_bg)?.visibility = if (hasStickers) View.GONE else View.VISIBLE
    }

    fun adjustStickerHeights(dialog: AppCompatDialog, availableHeight: Int): Boolean {
        val sticker = dialog.findViewById<View>(R.id.dialog_rv_sticker) ?: return false
        val history = dialog.findViewById<View>(R.id.dialog_rv_history_sticker) ?: return false
        // Whichever of the two lists is hidden, the visible one defines how much of the content
        // height is stickers.
        val visibleSticker = if (sticker.visibility == View.VISIBLE) sticker else history
        val content = dialog.findViewById<View>(R.id.dialog_content) ?: return false
        val container = content.parent as? ViewGroup ?: return false
        val columnHeight = resources.getDimensionPixelSize(R.dimen.dimen_58dp)
        val outer = container.paddingTop + container.paddingBottom + (content.height - visibleSticker.height)
        // Caps the sticker lists at 330dp, or less when the dialog's other content leaves less of
        // the available height.
        val desired = minOf((330 * resources.displayMetrics.density).toInt(), availableHeight - outer)
        // Rounds the height down to whole rows of columnHeight, keeping at least one row; e.g.
        // desired 300 with 58px rows gives 5 rows, 290px.
        val height = (desired / columnHeight).coerceAtLeast(1) * columnHeight
        var changed = false
        listOf(sticker, history).forEach { recycler ->
            if (recycler.layoutParams.height != height) {
                recycler.layoutParams = recycler.layoutParams.apply { this.height = height }
                changed = true
            }
        }
        return changed
    }

    // Places the dialog next to the right pane (or restores it); returns whether drawing may proceed.
    fun layoutDialog(dialog: AppCompatDialog, anchor: View?): Boolean {
        if (!dialog.isShowing || isFinishing) return true
        val window = dialog.window ?: return true
        val params = window.attributes
        if (!shouldUseRightPane()) {
            // A dialog placed in the pane while the layout was wide is returned to its saved
            // gravity, dim and animations, and returning false skips this frame so the restored
            // params are measured before drawing.
            if (trackedDialogs.remove(dialog)) {
                params.gravity = dialogGravities[dialog] ?: Gravity.CENTER
                params.x = 0
                params.y = 0
                params.width = minOf((480 * resources.displayMetrics.density).toInt(), this.window.decorView.width)
                params.height = ConstraintLayout.LayoutParams.WRAP_CONTENT
                params.dimAmount = dialogDimAmounts[dialog] ?: params.dimAmount
                params.windowAnimations = dialogWindowAnimations[dialog] ?: params.windowAnimations
                dialogRestoreActions.remove(dialog)?.invoke()
                window.attributes = params
                return false
            }
            return true
        }
        val visibleRect = Rect()
        this.window.decorView.getWindowVisibleDisplayFrame(visibleRect)
        if (visibleRect.isEmpty) return true
        // The original dim amount is saved only the first time, so later passes that set dim to 0
        // for an anchored dialog do not overwrite it.
        val newlyTracked = trackedDialogs.add(dialog)
        if (newlyTracked) dialogDimAmounts[dialog] = params.dimAmount
        val repadded = if (newlyTracked) prepareDialogPadding(dialog) else false
        val margin = (16 * resources.displayMetrics.density).toInt()
        val targetWidth = minOf((368 * resources.displayMetrics.density).toInt(), visibleRect.width() - margin * 2)
        // Coerced to at least 1 so tiny frames still produce a positive size.
        val availableHeight = (visibleRect.height() - margin * 2).coerceAtLeast(1)
        val restickered = adjustStickerHeights(dialog, availableHeight)
        val measuredHeight = window.decorView.height.coerceAtMost(availableHeight)
        var dialogX = visibleRect.width() - targetWidth - margin
        var dialogY = (visibleRect.height() - measuredHeight) / 2
        if (anchor != null && anchor.isShown) {
            val location = IntArray(2)
            anchor.getLocationOnScreen(location)
            val minimumLeft = visibleRect.width() - (400 * resources.displayMetrics.density).toInt() + margin
            // Right-aligns the dialog with the anchor's right edge, clamped between the default
            // pane position and a left limit 400dp from the visible frame's right edge.
            dialogX = (location[0] + anchor.width - visibleRect.left - targetWidth)
                .coerceIn(minOf(minimumLeft, dialogX), dialogX)
            dialogY = (location[1] + anchor.height - visibleRect.top + margin / 2)
                .let { y ->
                    if (y + measuredHeight > visibleRect.height() - margin) {
                        location[1] - visibleRect.top - measuredHeight - margin / 2
                    } else y
                }
                .coerceIn(margin, (visibleRect.height() - measuredHeight - margin).coerceAtLeast(margin))
        }
        val targetHeight = if (window.decorView.height > availableHeight) availableHeight else params.height
        // Anchored dialogs are not dimmed; others keep the dim amount saved when first tracked.
        val targetDimAmount = if (anchor != null) 0f else dialogDimAmounts[dialog] ?: params.dimAmount
        // Gravity is TOP|RIGHT, so x counts from the right edge; a left offset of dialogX is
        // converted here, e.g. width 1000, dialogX 600, targetWidth 368 gives 32.
        val targetDialogX = visibleRect.width() - dialogX - targetWidth
        // Skipping reassignment when every attribute already matches stops the pre-draw pass from
        // re-applying the same params and invalidating the window on each frame.
        if (
            params.gravity == (Gravity.TOP or Gravity.RIGHT) &&
            params.x == targetDialogX &&
            params.y == dialogY &&
            params.width == targetWidth &&
            params.height == targetHeight &&
            params.dimAmount == targetDimAmount &&
            params.windowAnimations == 0
        ) {
            // Drawing proceeds only when nothing changed this pass: new sticker heights, fresh
            // padding or a pending layout each need one more measure before the position is final.
            return !restickered && !repadded && !window.decorView.isLayoutRequested
        }
        params.gravity = Gravity.TOP or Gravity.RIGHT
        params.x = targetDialogX
        params.y = dialogY
        params.width = targetWidth
        params.height = targetHeight
        params.dimAmount = targetDimAmount
        params.windowAnimations = 0
        window.attributes = params
        return false
    }

    private val trackedDialogs = linkedSetOf<AppCompatDialog>()
    private val dialogViews = linkedMapOf<AppCompatDialog, View?>()
    private val dialogGravities = linkedMapOf<AppCompatDialog, Int>()
    private val dialogDimAmounts = linkedMapOf<AppCompatDialog, Float>()
    private val dialogWindowAnimations = linkedMapOf<AppCompatDialog, Int>()
    private val dialogRestoreActions = linkedMapOf<AppCompatDialog, () -> Unit>()

    fun prepareDialogPadding(dialog: AppCompatDialog): Boolean {
        val content = dialog.findViewById<View>(R.id.dialog_content) ?: return false
        val container = content.parent as? ViewGroup ?: return false
        val paddings = intArrayOf(container.paddingLeft, container.paddingTop, container.paddingRight, container.paddingBottom)
        val elevation = content.elevation
        val clipChildren = container.clipChildren
        val clipToPadding = container.clipToPadding
        val stickerViews = listOfNotNull<View>(
            dialog.findViewById<View>(R.id.dialog_rv_sticker),
            dialog.findViewById<View>(R.id.dialog_rv_history_sticker),
        )
        val stickerHeights = stickerViews.map { it.layoutParams.height }
        // Captures the original padding, elevation, clipping and sticker heights so layoutDialog
        // can undo the pane styling when the layout turns narrow.
        dialogRestoreActions[dialog] = {
            content.elevation = elevation
            container.setPadding(paddings[0], paddings[1], paddings[2], paddings[3])
            container.clipChildren = clipChildren
            container.clipToPadding = clipToPadding
            stickerViews.forEachIndexed { index, sticker ->
                sticker.layoutParams = sticker.layoutParams.apply { height = stickerHeights[index] }
            }
        }
        val density = resources.displayMetrics.density
        content.elevation = 12 * density
        // Clipping is disabled so the raised elevation shadow can draw into the extra padding.
        container.clipChildren = false
        container.clipToPadding = false
        container.setPadding(paddings[0], paddings[1] + (16 * density).toInt(), paddings[2], paddings[3] + (24 * density).toInt())
        return true
    }

    private fun purgeDialog(dialog: AppCompatDialog) {
        dialog.window?.let { window ->
            window.attributes = window.attributes.apply {
                gravity = dialogGravities[dialog] ?: gravity
                dimAmount = dialogDimAmounts[dialog] ?: dimAmount
                windowAnimations = dialogWindowAnimations[dialog] ?: windowAnimations
            }
        }
        dialogRestoreActions.remove(dialog)?.invoke()
        dialogViews.remove(dialog)
        dialogGravities.remove(dialog)
        dialogDimAmounts.remove(dialog)
        dialogWindowAnimations.remove(dialog)
        trackedDialogs.remove(dialog)
    }

    fun trackPaneDialog(dialog: AppCompatDialog, anchor: View? = null) {
        // Dismissed dialogs are purged from every map first, so the maps do not grow across
        // repeated show and dismiss cycles.
        val dismissed = dialogViews.keys.filter { !it.isShowing }
        dismissed.forEach { purgeDialog(it) }
        // A dialog already registered keeps its pre-draw listener and saved attributes; it only
        // takes a new anchor, keeps the old one when none is given, and is re-laid out.
        val dialogAdded = dialogViews.contains(dialog)
        dialogViews[dialog] = anchor ?: dialogViews[dialog]
        if (dialogAdded) {
            dialog.window?.decorView?.requestLayout()
            return
        }
        dialogGravities[dialog] = dialog.window?.attributes?.gravity ?: Gravity.CENTER
        dialogDimAmounts[dialog] = dialog.window?.attributes?.dimAmount ?: 0f
        dialogWindowAnimations[dialog] = dialog.window?.attributes?.windowAnimations ?: 0
        if (shouldUseRightPane()) {
            dialog.window?.let { window ->
                window.attributes = window.attributes.apply {
                    gravity = Gravity.TOP or Gravity.RIGHT
                    width = (368 * resources.displayMetrics.density).toInt()
                    x = (16 * resources.displayMetrics.density).toInt()
                    windowAnimations = 0
                }
            }
        }
        // The listener's return value decides whether the frame draws, so the dialog is
        // repositioned before it becomes visible.
        dialog.window?.decorView?.viewTreeObserver?.addOnPreDrawListener {
            layoutDialog(dialog, dialogViews[dialog])
        }
    }

    override fun onDestroy() {
        helper.getContainer()?.animate()?.cancel()
        dialogViews.clear()
        dialogGravities.clear()
        dialogDimAmounts.clear()
        dialogWindowAnimations.clear()
        dialogRestoreActions.clear()
        trackedDialogs.clear()
        super.onDestroy()
    }

    companion object
}
