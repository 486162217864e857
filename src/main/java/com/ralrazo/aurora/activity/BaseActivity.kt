package com.ralrazo.aurora.activity

import android.Manifest
import android.app.Activity
import android.app.AlarmManager
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.media.AudioManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.provider.Settings
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import androidx.activity.result.ActivityResult
import androidx.appcompat.widget.Toolbar
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.fragment.app.Fragment
import caldav.SkinManager
import com.lorberio.resimpl.skin.SkinActivity
import com.lorberio.resimpl.skin.data.SkinEntry
import com.lorberio.resimpl.skin.view.SkinToolbar
import com.ralrazo.aurora.firebase.DataReportUtils
import com.ralrazo.aurora.model.MediaBean
import permission.PermissionCallback
import skin.SkinViewHolder

/**
 * Base of the app's activities: the skin of the page, back handling, soft input, the pro page
 * and the permission helpers the screens share.
 */
open class BaseActivity : SkinActivity() {

    /** The skin this page draws with; pages with a fixed look override it. */
    open fun getSkinEntry(): SkinEntry = currentSkin ?: SkinManager.getSkin().getCurrentSkinOrDefault()

    val skinEntry: SkinEntry
        @JvmName("skinEntryValue") get() = getSkinEntry()

    fun currentSkinEntry(): SkinEntry? = getSkinEntry()

    fun defaultSkinEntry(): SkinEntry? = SkinManager.getSkin().getCurrentSkinOrDefault()

    override fun getInitialSkin(): SkinEntry? = getSkinEntry()

    /** Holder over the content view, set by setContentView. */
    val viewHolder: SkinViewHolder? get() = skinContainer
    val skinViewHolder: SkinViewHolder? get() = skinContainer
    val contentHolder: SkinViewHolder? get() = skinContainer
    val rootViewHolder: SkinViewHolder? get() = skinContainer

    fun isDarkMode(): Boolean = !isLightSkin()

    /** Whether bottom sheets of this page draw light navigation bar icons. */
    fun dialogEdgeMode(): Boolean = isLightSkin()

    /** A page that is closing takes no prompt or guide dialog. */
    open val isActivityBusy: Boolean
        get() = isFinishing || isDestroyed

    /** Told that the user was sent to a system settings page to grant a permission. */
    open fun onPermissionSettingOpened() {
    }

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        setupTheme()
        if (useAudioPlayer()) {
            volumeControlStream = AudioManager.STREAM_MUSIC
        }
        onBackPressedDispatcher.addCallback(this, BackPressedCallback { handleBackPress() })
        if (isTransparentStatusBar() || isNavigationEnabled()) {
            WindowCompat.setDecorFitsSystemWindows(window, false)
        }
        if (isTransparentStatusBar()) {
            @Suppress("DEPRECATION")
            window.statusBarColor = Color.TRANSPARENT
        }
        if (isNavigationEnabled()) {
            @Suppress("DEPRECATION")
            window.navigationBarColor = Color.TRANSPARENT
        }
        if (isFullScreenPage()) {
            WindowCompat.getInsetsController(window, window.decorView)
                .hide(WindowInsetsCompat.Type.statusBars())
        }
        if (keepScreenOn()) {
            window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        }
    }

    /** The screen stays on while the page is shown (players). */
    open fun keepScreenOn(): Boolean = false

    /** The page draws under a transparent status bar. */
    open fun isTransparentStatusBar(): Boolean = false

    /** The page draws under a transparent navigation bar. */
    open fun isNavigationEnabled(): Boolean = false

    /** The page hides the status bar. */
    open fun isFullScreenPage(): Boolean = false

    /** Applies the page theme; runs in onCreate before the content view is set. */
    open fun setupTheme() {
    }

    /** Pages that play audio let the volume keys change the media volume. */
    open fun useAudioPlayer(): Boolean = false

    /** Whether the page may be closed with a swipe from the edge. */
    open fun isSwipeBackEnabled(): Boolean = false

    /** Pages drawn with Compose set no layout through setContentView. */
    open fun isComposePage(): Boolean = false

    /** Runs for the back key and gesture; closes the page unless a subclass handles it. */
    open fun handleBackPress() {
        finish()
    }

    override fun onToolbarBackPressed(skinToolbar: SkinToolbar?) {
        onToolbarBackClick(skinToolbar)
    }

    open fun onToolbarBackClick(toolbar: SkinToolbar?) {
        onBackPressedDispatcher.onBackPressed()
    }

    override fun onSkinChanged() {
        onSkinChanged(currentSkin, false)
    }

    open fun onSkinChanged(skinEntry: SkinEntry?, isPageCall: Boolean) {
    }

    /** Enter animation of the page after the one that closes; null keeps the system one. */
    open fun finishEnterAnim(): Int? = null

    open fun finishExitAnim(): Int? = null

    override fun finish() {
        super.finish()
        val enter = finishEnterAnim()
        val exit = finishExitAnim()
        if (enter != null || exit != null) {
            @Suppress("DEPRECATION")
            overridePendingTransition(enter ?: 0, exit ?: 0)
        }
    }

    fun getToolbar(): Toolbar? = skinToolbar?.toolbar

    fun setTitleById(resId: Int) {
        setToolbarTitle(resId)
    }

    /** Offers the image or video at uri to other apps through the system chooser. */
    fun shareImage(uri: Uri?) {
        if (uri == null) return
        val send = Intent(Intent.ACTION_SEND)
        send.type = contentResolver.getType(uri) ?: "image/*"
        send.putExtra(Intent.EXTRA_STREAM, uri)
        send.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        try {
            startActivity(Intent.createChooser(send, null))
        } catch (e: Exception) {
        }
    }

    fun setViewShown(view: View?, shown: Boolean) {
        view?.visibility = if (shown) View.VISIBLE else View.GONE
    }

    /**
     * Gives the status bar placeholder of a fragment's layout the height of the system status bar,
     * so the fragment's content starts below it.
     */
    fun initStatusBar(fragment: Fragment, statusBar: View) {
        ViewCompat.setOnApplyWindowInsetsListener(statusBar) { view, insets ->
            if (fragment.view != null) {
                view.layoutParams = view.layoutParams.apply {
                    height = insets.getInsets(WindowInsetsCompat.Type.statusBars()).top
                }
            }
            insets
        }
        ViewCompat.requestApplyInsets(statusBar)
    }

    @JvmOverloads
    fun hideSoftInput(view: View? = null) {
        val target = view ?: currentFocus ?: window.decorView
        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(target.windowToken, 0)
        view?.clearFocus()
    }

    fun showSoftInput(view: View?) {
        if (view == null) return
        view.requestFocus()
        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)
    }

    /** The page that opened this one, as its "from_page" extra. */
    fun getFromPageName(): String? = intent?.getStringExtra("from_page")

    fun isOpenedFrom(activity: Activity, page: String): Boolean =
        page == activity.intent?.getStringExtra("from_page")

    /** Whether this page belongs to the first-open flow ("from_fo"). */
    fun getFromFo(): Boolean = intent?.getBooleanExtra("from_fo", false) ?: false

    // Page state set by ActivityNavigator around the screens it opens from this page.
    private var pendingRefresh = false
    private var guideShown = false
    private var exitAdShown = false

    /** The page should reload its data when it comes back to the front. */
    fun setPendingRefresh(pending: Boolean) {
        pendingRefresh = pending
    }

    /** A guide or rating prompt was shown after an editor closed. */
    fun setGuideState(shown: Boolean) {
        guideShown = shown
    }

    /** An exit interstitial is being shown over this page. */
    fun setExitAdShown(shown: Boolean) {
        exitAdShown = shown
    }

    fun logEvent(event: String) {
        DataReportUtils.logEvent(event)
    }

    fun reportEvent(event: String) {
        DataReportUtils.reportEvent(event)
    }

    /**
     * Opens the pro page. source names the feature that led there; onDismiss gets the page's
     * result when it closes (the caller checks the purchase state itself).
     */
    @JvmOverloads
    fun openProPage(
        source: String,
        fromData: String? = null,
        fromSuffix: String? = null,
        onDismiss: ((ActivityResult) -> Unit)? = null
    ) {
        val intent = Intent().setClassName(this, PRO_PAGE)
            .putExtra("from_page", source)
            .putExtra("vip_from_data", fromData)
            .putExtra("vip_from_suffix", fromSuffix)
        launchForResult(intent) { result -> onDismiss?.invoke(result) }
    }

    @JvmOverloads
    fun startVipPage(source: String, onDismiss: ((ActivityResult) -> Unit)? = null) {
        openProPage(source, null, null, onDismiss)
    }

    @JvmOverloads
    fun startVipActivity(source: String, onDismiss: ((ActivityResult) -> Unit)? = null) {
        openProPage(source, null, null, onDismiss)
    }

    @JvmOverloads
    fun openVipPage(source: String, onDismiss: ((ActivityResult) -> Unit)? = null) {
        openProPage(source, null, null, onDismiss)
    }

    @JvmOverloads
    fun toVipPage(source: String, onDismiss: ((ActivityResult) -> Unit)? = null) {
        openProPage(source, null, null, onDismiss)
    }

    /**
     * Asks for a permission that is granted in the system settings instead of a dialog ("alarm":
     * exact alarms). onResult runs once the user is back, or at once when nothing is needed.
     */
    fun requestPermission(permission: String, onResult: (ActivityResult?) -> Unit) {
        val intent = permissionSettingIntent(permission)
        if (intent == null) {
            onResult(null)
        } else {
            launchForResult(intent) { onResult(it) }
        }
    }

    /** Opens the settings page of the permission, even if it is granted already. */
    fun openPermissionSetting(permission: String, onResult: (ActivityResult?) -> Unit) {
        val intent = permissionSettingIntent(permission)
            ?: Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:$packageName"))
        try {
            launchForResult(intent) { onResult(it) }
        } catch (e: RuntimeException) {
            onResult(null)
        }
    }

    private fun permissionSettingIntent(permission: String): Intent? {
        if (permission == "alarm" && Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            val alarmManager = getSystemService(Context.ALARM_SERVICE) as AlarmManager
            if (!alarmManager.canScheduleExactAlarms()) {
                return Intent(Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM, Uri.parse("package:$packageName"))
            }
        }
        return null
    }

    fun requestRecordPermission(activity: Activity, onGranted: () -> Unit) {
        requestPermission(arrayOf(Manifest.permission.RECORD_AUDIO), grantedCallback(onGranted))
    }

    fun requestStoragePermission(activity: Activity, onGranted: () -> Unit) {
        // From Android 13 the file chooser needs no storage permission.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            onGranted()
        } else {
            requestPermission(arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE), grantedCallback(onGranted))
        }
    }

    /**
     * Opens the system picker for photos (type 10002) or videos (type 10001), allowing up to
     * maxCount items, and hands the picked items to onPicked; a cancelled pick gives an empty list.
     */
    fun openMediaPicker(type: Int, maxCount: Int, onPicked: (List<MediaBean>) -> Unit) {
        val mimeType = if (type == 10001) "video/*" else "image/*"
        val intent = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            Intent(MediaStore.ACTION_PICK_IMAGES).setType(mimeType).apply {
                // The picker rejects a maximum of 1, so a single pick leaves the extra out.
                if (maxCount > 1) putExtra(MediaStore.EXTRA_PICK_IMAGES_MAX, maxCount)
            }
        } else {
            Intent(Intent.ACTION_GET_CONTENT).setType(mimeType).addCategory(Intent.CATEGORY_OPENABLE)
                .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, maxCount > 1)
        }
        launchForResult(intent) { result ->
            val uris = ArrayList<Uri>()
            val data = result.data
            if (result.resultCode == RESULT_OK && data != null) {
                val clip = data.clipData
                if (clip != null) {
                    for (i in 0 until clip.itemCount) {
                        uris.add(clip.getItemAt(i).uri)
                    }
                } else {
                    data.data?.let { uris.add(it) }
                }
            }
            // The pre-13 chooser does not enforce the maximum, so extra items are dropped here.
            onPicked(uris.take(maxCount).map { MediaBean(it, contentResolver.getType(it)) })
        }
    }

    private fun grantedCallback(onGranted: () -> Unit) = object : PermissionCallback {
        override fun onResult(grantResults: MutableMap<String, Boolean>, allGranted: Boolean, prevDenied: Boolean) {
            if (allGranted) onGranted()
        }
    }

    companion object {
        /** The pro page every feature leads to; named here so the base does not load its class. */
        const val PRO_PAGE = "com.ralrazo.aurora.activity.ProActivityNormal"

        @JvmStatic
        fun openProPage(activity: Activity, source: String) {
            (activity as? BaseActivity)?.openProPage(source)
        }

        @JvmStatic
        fun reportActivityEvent(activity: Activity, event: String) {
            DataReportUtils.reportEvent(event)
        }

        @JvmStatic
        fun trackEvent(activity: Activity, event: String) {
            DataReportUtils.reportEvent(event)
        }
    }
}
