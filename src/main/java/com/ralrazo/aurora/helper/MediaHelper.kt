package com.ralrazo.aurora.helper

import android.app.Activity
import android.content.Intent
import android.provider.MediaStore
import androidx.core.content.FileProvider
import android.view.Gravity
import androidx.activity.result.ActivityResult
import androidx.appcompat.app.AppCompatDialog
import androidx.lifecycle.lifecycleScope
import caldav.FileUtils
import calendar.agenda.calendarplanner.agendaplanner.R
import com.lorberio.libbase.activity.PermissionsActivity
import com.ralrazo.aurora.activity.AudioSelectActivity
import com.ralrazo.aurora.activity.BaseActivity
import com.ralrazo.aurora.database.memo.MemoEntity
import com.ralrazo.aurora.firebase.DataReportUtils
import com.ralrazo.aurora.manager.BillingManager
import com.ralrazo.aurora.manager.ImageLoader
import com.ralrazo.aurora.model.AudioInfo
import com.ralrazo.aurora.model.MediaBean
import com.ralrazo.aurora.utils.BitmapUtils
import com.ralrazo.aurora.utils.DialogUtils
import com.ralrazo.aurora.utils.IoUtils
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import app.dialog.DialogHelper
import androidx.documentfile.provider.DocumentFile
import intent.ActivityIntents
import intent.AppLogger
import intent.DensityUtils
import intent.MimeTypeResolver
import intent.StringUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import permission.PermissionCallback
import app.recorder.AudioRecordPanel
import app.recycler.ViewHelperHolder
import app.toast.ToastUtils
import java.io.File

/**
 * Callers may omit the listener, in which case the default does nothing on start and on load.
 */
class MediaHelper(
    val activity: BaseActivity,
    private val dirPath: String,
    private val syncId: String,
    private val mediaLoadListener: MediaLoadCallback = object : MediaLoadCallback {
        override fun onStart() {

        }

        override fun onLoaded(mediaBeanList: MutableList<MediaBean>) {

        }
    }
) {

    private var attachDialog: AppCompatDialog? = null

    // Built on first use and needs record_page_root under the activity's root view holder; if that
    // view is missing, the first access throws.
    private val recordPanel: AudioRecordPanel by lazy {
        val holder = activity.rootViewHolder
        var view = holder?.findView(R.id.record_page_root)
        view = view!!
        AudioRecordPanel(activity, view)
    }

    // Raised on the IO coroutine before the synchronized copy starts, and again once each copy holds
    // the lock, so an earlier load cannot clear it for a later one. The copy loop stops once the
    // flag is cleared, and a result is posted only while it is still set. It is cleared before
    // posting, so a posted list is not sent again by the same call.
    private var loadPending = false

    @Synchronized
    private fun processAudioInfos(mediaInfoList: ArrayList<AudioInfo>) {
        val list = ArrayList<MediaBean>()
        for (audioInfo in mediaInfoList) {
            list.add(MediaBean(audioInfo))
        }
        processMediaBeans(list)
    }

    @Synchronized
    private fun processMediaBeans(mediaInfoList: MutableList<MediaBean>) {
        // Items that fail to copy, or that come back without a file name, are left out, so the
        // delivered list can be shorter than the input or empty.
        loadPending = true
        val list = ArrayList<MediaBean>()
        for (media in mediaInfoList) {
            val copied = copyToStorage(media)
            if (copied != null && !copied.fileName.isNullOrEmpty()) {
                list.add(copied)
            }
            if (!loadPending) {
                break
            }
        }
        if (loadPending) {
            loadPending = false
            // Copying runs on Dispatchers.IO, but the listener is called on the UI thread.
            activity.runOnUiThread {
                notifyListener(list)
            }
        }
    }

    private fun notifyListener(list: MutableList<MediaBean>) {
        // A failure in the listener is reported rather than thrown, so it cannot crash the UI
        // thread.
        try {
            mediaLoadListener.onLoaded(list)
        } catch (e: Exception) {
            DataReportUtils.reportException(e)
        }
    }

    /**
     * 拷贝文件到我们自己的内存空间
     * @return 拷贝后的MediaBean，失败时返回null
     */
    fun copyToStorage(media: MediaBean): MediaBean? {
        try {
            if (media.isImage()) {
                val bitmap = ImageLoader.getInstance().loadMedia(media, DensityUtils.getScreenWidth(), false)
                val mediaDir = mediaDir()
                // Images are re-encoded as WebP at screen width under a "pic_" timestamp name, not
                // copied byte for byte.
                val mediaDest = BitmapUtils.saveBitmapWebpSafely(bitmap, mediaDir, "pic_" + System.currentTimeMillis())
                if (mediaDest != null) {
                    // The captured original is deleted only after the WebP copy has been saved, so
                    // a failed save keeps it.
                    deleteCapturedFile(media)
                    return MediaBean(BitmapUtils.getWebpMimeType(), mediaDest, media.fromCap)
                }
            } else if (media.isVideo()) {
                ImageLoader.getInstance().loadMedia(media, DensityUtils.getScreenWidth(), false)
                val mediaDir = mediaDir()
                val dest = File(mediaDir, "video_" + System.currentTimeMillis())
                if (IoUtils.copyUriToFile(media.parseContentUri(), dest)) {
                    return MediaBean(media.mimeType, dest);
                }
            } else if (media.isAudio()) {
                val mediaDir = mediaDir()
                val dest = File(mediaDir, "audio_" + System.currentTimeMillis())
                if (IoUtils.copyUriToFile(media.parseContentUri(), dest)) {
                    val mediaAudio = MediaBean(media.mimeType, dest, media.duration)
                    // Copied audio is flagged with setOutAudio(true) and keeps its duration and
                    // custom name.
                    mediaAudio.isOutAudio = true
                    mediaAudio.customName = media.customName
                    return mediaAudio
                }
            } else {
                val mediaDir = mediaDir()
                val localName = localFileName(media.customName)
                // A blank or unusable name falls back to "files_" plus the current millisecond
                // time.
                val dest = File(mediaDir, if (StringUtils.isBlank(localName)) "files_" + System.currentTimeMillis() else localName!!)
                if (IoUtils.copyUriToFile(media.parseContentUri(), dest)) {
                    return MediaBean(media.mimeType, dest);
                }
            }
        } catch (e: java.lang.Exception) {
            DataReportUtils.reportException(e)
        }
        // Reached when the copy fails or throws; exceptions are reported, never rethrown.
        return null
    }

    private fun localFileName(name: String?): String? {
        if (name == null) {
            return null
        }
        // Only the last path segment is kept, so the file stays inside the media directory. For
        // example, "docs/report.pdf" becomes "report.pdf" and "../x" becomes "x"; "." and ".."
        // give null.
        val last = File(name).name
        return if (last == "." || last == "..") null else last
    }

    fun showAttachmentDialog(autoStart: Boolean, recordListener: AudioRecordPanel.RecordSavedListener) {
        if (!ActivityIntents.isActivityAlive(activity)) {
            return
        }
        // The dialog is built once and reused on later calls.
        if (attachDialog == null) {
            val builder = DialogUtils.newBottomSheetBuilder(activity, R.id.ll_root)
                .setLayout(R.layout.dialog_attachment_choose)
                .setListener(object : DialogHelper.DialogListener() {
                    override fun onButtonClick(dialog: AppCompatDialog, baseViewHolder: ViewHelperHolder, which: Int) {

                    }

                    override fun onCreated(alertDialog: AppCompatDialog, baseViewHolder: ViewHelperHolder) {
                        super.onCreated(alertDialog, baseViewHolder)

                        baseViewHolder.setClickListenerAt(R.id.attachment_photo) {
                            // Each option dismisses the sheet before starting its own flow.
                            DialogUtils.dismissSafely(activity, attachDialog)
                            pickMedia(10002)
                        }

                        baseViewHolder.setClickListenerAt(R.id.attachment_video) {
                            DialogUtils.dismissSafely(activity, attachDialog)
                            pickMedia(10001)
                        }

                        baseViewHolder.setClickListenerAt(R.id.attachment_camera) {
                            DialogUtils.dismissSafely(activity, attachDialog)
                            pickMediaFiles()
                        }

                        baseViewHolder.setClickListenerAt(R.id.attachment_record) {
                            DialogUtils.dismissSafely(activity, attachDialog)
                            showRecordPage(autoStart, recordListener)
                        }

                        baseViewHolder.setClickListenerAt(R.id.attachment_audio) {
                            DialogUtils.dismissSafely(activity, attachDialog)
                            turnAudioPage()
                        }

                        baseViewHolder.setClickListenerAt(R.id.attachment_files) {
                            DialogUtils.dismissSafely(activity, attachDialog)
                            openFileChooser()
                        }
                    }

                })
            attachDialog = builder.build()
        }
        // Bottom gravity is reapplied on every show; a failure there is ignored and the dialog
        // still shows.
        attachDialog?.let { dialog ->
            dialog.window?.let { window ->
                try {
                    val attributes = window.attributes
                    attributes.gravity = Gravity.BOTTOM
                    window.attributes = attributes
                } catch (e: Exception) {

                }
            }
            // Prevents a second show while the sheet is already visible.
            if (!dialog.isShowing) {
                dialog.show()
            }
        }
    }

    fun showRecordPage(autoStart: Boolean, recordListener: AudioRecordPanel.RecordSavedListener) {
        AppLogger.log("permission", "showRecordPage", "PERMISSION_RECORD_SHOW ")
        activity.requestRecordPermission(activity) { postShowRecordPage(autoStart, recordListener) }
    }

    private fun postShowRecordPage(autoStart: Boolean, listener: AudioRecordPanel.RecordSavedListener) {
        // Runs 200 ms after the permission grant. Nothing is shown if the root view is absent.
        activity.rootViewHolder?.itemView?.postDelayed({
            showRecordPanel(autoStart, listener)
        }, 200)
    }

    private fun showRecordPanel(autoStart: Boolean, listener: AudioRecordPanel.RecordSavedListener) {
        // The limits passed are 3,600,000 ms (60 min) and 3,000,000 ms (50 min).
        recordPanel.show(mediaDir(), autoStart, 60 * 60 * 1000, 50 * 60 * 1000, listener)
        activity.hideSoftInput(null)
    }

    private fun turnAudioPage() {
        activity.requestPermissions(PermissionsActivity.getMediaPermissions(PermissionsActivity.AndroidPermissionType.AUDIO), object : PermissionCallback {
            override fun onDenied(): Boolean {
                DialogUtils.openAppSettings(activity, R.string.permission_storage_need, object : DialogHelper.DialogListener() {
                    override fun onButtonClick(dialog: AppCompatDialog, baseViewHolder: ViewHelperHolder, which: Int) {

                    }
                })
                // After a denial the settings prompt is opened, and false is returned to the
                // permission callback.
                return false
            }

            override fun onResult(grantResults: MutableMap<String, Boolean>, allSuccess: Boolean, prevDenied: Boolean) {
                if (allSuccess) {
                    activity.newBuilder().withTarget(activity, AudioSelectActivity::class.java)
                        .startForResult { result ->
                            if (result != null && result.resultCode == Activity.RESULT_OK) {
                                result.data?.let {
                                    try {
                                        // The picked track comes back as AudioInfo JSON under
                                        // "audio_info". A parse failure is reported and nothing is
                                        // loaded.
                                        val jsonData = it.getStringExtra("audio_info")
                                        val gson = Gson()
                                        val dataType = object : TypeToken<AudioInfo>() {
                                        }.type
                                        val audioInfo = gson.fromJson<AudioInfo>(jsonData, dataType)
                                        val itemList = arrayListOf(audioInfo)
                                        loadAudio(itemList)
                                    } catch (e: Exception) {
                                        DataReportUtils.reportException(e)
                                    }
                                }
                            }
                        }
                }
            }

            override fun onCancel() {

            }
        })
    }

    private fun pickMediaFiles() {
        activity.openCamera { list ->
            if (list.isNotEmpty()) {
                loadFiles(list)
            }
        }
    }

    fun pickMedia(type: Int) {
        // Pro users may pick up to MAX_COUNT (5) items; others may pick only 1. An empty pick is
        // ignored.
        activity.openMediaPicker(type, if (BillingManager.isProUser) MAX_COUNT else 1) { mediaList ->
            if (mediaList.isNotEmpty()) {
                loadFiles(mediaList.toMutableList())
            }
        }
    }

    private fun deleteCapturedFile(media: MediaBean) {
        if (media.fromCap) {
            val uri = media.parseContentUri();
            // Only captured files behind a file: URI are removed. Content URIs and picked media
            // are never deleted.
            if ("file" == uri?.scheme) {
                uri.path?.let {
                    File(it).delete()
                }
            }
        }
    }

    fun dismissRecordPanel(): Boolean {
        return recordPanel.dismissWithConfirm(false)
    }

    fun mediaDir(): File {
        return MediaIdResolver.mediaDirFor(dirPath, syncId)
    }

    /**
     * 将UI快速置入加载状态，然后异步执行拷贝
     */
    fun loadAudio(itemList: ArrayList<AudioInfo>) {
        // onStart fires at once on the caller's thread, so the UI can show loading before the copy
        // begins. The copy runs in the activity's lifecycleScope.
        mediaLoadListener.onStart()
        activity.lifecycleScope.launch(Dispatchers.IO) {
            loadPending = true
            processAudioInfos(itemList)
        }
    }

    fun loadFiles(mediaInfoList: MutableList<MediaBean>) {
        mediaLoadListener.onStart()
        activity.lifecycleScope.launch(Dispatchers.IO) {
            loadPending = true
            processMediaBeans(mediaInfoList)
        }
    }

    interface MediaLoadCallback {
        fun onStart()
        fun onLoaded(mediaBeanList: MutableList<MediaBean>)
    }

    fun openFileChooser() {
        activity.requestStoragePermission(activity) { startFileChooser() }
    }

    private fun startFileChooser() {
        val intent = Intent(Intent.ACTION_GET_CONTENT).apply {
            type = "*/*"
            addCategory(Intent.CATEGORY_OPENABLE)
        }
        val chooser = Intent.createChooser(intent, activity.getString(R.string.attachment_add));
        activity.newBuilderWith(chooser).startForResult {
            handleFileResult(it)
        }
    }

    private fun handleFileResult(result: ActivityResult?) {
        if (result != null && result.resultCode == Activity.RESULT_OK) {
            result.data?.let {
                it.data?.let { uri ->
                    DocumentFile.fromSingleUri(activity, uri)?.let { fileInfo ->
                        val fileName = fileInfo.name
                        val fileType = MimeTypeResolver.fromFileName(fileName)
                        // An unrecognised extension gives an empty MIME type, and the file is
                        // reported as "other".
                        val mimeTypeName = fileType?.type ?: ""
                        val fileSize = fileInfo.length()
                        // Files over 20 * 1024 * 1024 = 20,971,520 bytes (20 MiB) are rejected
                        // with a toast and not loaded.
                        if (fileSize > 20 * 1024 * 1024) {
                            ToastUtils.showResourceToast(activity, R.string.attachment_files_limit_tip)
                        } else {
                            val list = ArrayList<MediaBean>()
                            val mediaBean = MediaBean()
                            mediaBean.contentUri = uri.toString()
                            mediaBean.mimeType = mimeTypeName
                            mediaBean.size = fileSize
                            mediaBean.createTime = fileInfo.lastModified()
                            mediaBean.customName = fileName
                            list.add(mediaBean)
                            val valuesType = when {
                                fileType == null -> "other"
                                fileType.isExcel() -> "excel"
                                fileType.isPdf() -> "pdf"
                                fileType.isWord() -> "word"
                                fileType.isPpt() -> "ppt"
                                fileType.isZip() -> "zip"
                                fileType.isText() -> "txt"
                                else -> "other"
                            }
                            DataReportUtils.reportEvent("taskdetail_attach_add_files_$valuesType")
                            // Each added file reports two events: one per type and one total.
                            DataReportUtils.reportEvent("taskdetail_attach_add_files_total")
                            loadFiles(list)
                        }
                    }
                }
            }
        }
    }

    /**
     * Takes a photo with the camera app into a cache file. The photo comes back as a one-item list
     * marked as captured, so copyToStorage deletes it after copying; a cancelled capture gives an
     * empty list.
     */
    private fun BaseActivity.openCamera(onResult: (MutableList<MediaBean>) -> Unit) {
        val file = File(cacheDir, "cap_" + System.currentTimeMillis() + ".jpg")
        val uri = FileProvider.getUriForFile(this, "$packageName.provider", file)
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
            .putExtra(MediaStore.EXTRA_OUTPUT, uri)
            .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
        launchForResult(intent) { result ->
            if (result.resultCode == Activity.RESULT_OK && file.length() > 0) {
                onResult(mutableListOf(MediaBean("image/jpeg", file, true)))
            } else {
                onResult(mutableListOf())
            }
        }
    }

    companion object MediaIdResolver {
        const val MAX_COUNT = 5

        fun eventDir(eventSyncId: String): File {
            return mediaDirFor("/event", eventSyncId)
        }

        fun eventFile(eventSyncId: String, fileName: String): File {
            return File(eventDir(eventSyncId), fileName)
        }

        fun taskDir(taskSyncId: String): File {
            return mediaDirFor("/task", taskSyncId)
        }

        fun taskFile(taskSyncId: String, fileName: String): File {
            return File(taskDir(taskSyncId), fileName)
        }

        fun memoDir(memoEntity: MemoEntity): File {
            return mediaDirFor("/memo", memoEntity.memoSyncId)
        }

        fun memoFile(memoEntity: MemoEntity, fileName: String): File {
            return File(memoDir(memoEntity), fileName)
        }

        private fun mediaDirFor(folder: String, id: String?): File {
            // "/notification" media lives under the cache dir; all other folders live under the
            // files dir. For example, taskDir("abc") gives <files>/appdata/task/abc/medias. A null
            // id appears literally as "null" in the path.
            val mediaDir = if (folder == "/notification") {
                File(FileUtils.getCacheSubdir("appdata"), "${folder}/$id/medias")
            } else {
                File(FileUtils.getFilesSubdir("appdata"), "${folder}/$id/medias")
            }
            if (!mediaDir.exists()) {
                // The result of mkdirs is not checked, so callers get the path even if it could
                // not be created.
                mediaDir.mkdirs()
            }
            return mediaDir
        }
    }

}
