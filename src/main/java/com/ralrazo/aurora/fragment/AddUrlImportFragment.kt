package com.ralrazo.aurora.fragment

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.webkit.URLUtil
import android.widget.EditText
import androidx.appcompat.app.AppCompatDialog
import app.dialog.DialogHelper
import app.recycler.ViewHelperHolder
import app.toast.ToastUtils
import calendar.agenda.calendarplanner.agendaplanner.R
import com.ralrazo.aurora.activity.SettingCalendarsActivityAddUrl
import com.ralrazo.aurora.database.event.EventManagerIcs
import com.ralrazo.aurora.database.event.data.EventIcsGroup
import com.ralrazo.aurora.firebase.DataReportUtils
import com.ralrazo.aurora.model.AppException
import com.ralrazo.aurora.utils.DialogUtils
import com.ralrazo.aurora.utils.NetworkMonitor
import com.ralrazo.aurora.utils.ShareFeedbackUtils
import com.ralrazo.aurora.utils.ThreadPoolManager as ThreadPoolUtils
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.util.Locale

class AddUrlImportFragment @JvmOverloads constructor(var settingActivity: SettingCalendarsActivityAddUrl? = null) :
    BaseFragment() {
    private var hasUserInput = false
    override fun getLayoutId() = R.layout.fragment_addurl_import

    override fun initViews(fragmentView: View) {
        DataReportUtils.reportEvent("calendars_addurl_show")
        val holder = toolbarHolder ?: return

        holder.setTextResAt(R.id.toolbar_title, R.string.calendars_url_add)
        holder.setTextOrGoneAt(
            R.id.addurl_desc1,
            "*" + holder.getString2(R.string.calendars_url_add_desc1)
        )
        holder.setTextOrGoneAt(
            R.id.addurl_desc2,
            "*" + holder.getString2(R.string.calendars_url_add_desc2)
        )

        holder.findViewById<EditText>(R.id.addurl_subscription_url_et)?.apply {
            hint = holder.getString2(R.string.general_example) + ".com/ralrazo.ics"
            addTextChangedListener(object : TextWatcher {
                private var changeStart = 0
                private var changeEnd = 0

                // changeEnd marks the end of the inserted text. Typing at index 5 gives start 5
                // and count 1, so afterTextChanged checks s[5].
                override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                    this.changeStart = start
                    this.changeEnd = start + count
                }

                override fun beforeTextChanged(
                    s: CharSequence,
                    start: Int,
                    count: Int,
                    after: Int
                ) {
                }

                override fun afterTextChanged(s: Editable) {
                    // Only the first edit of this fragment instance is reported.
                    if (!hasUserInput) {
                        DataReportUtils.reportEvent("calendars_addurl_urlinput")
                        hasUserInput = true
                    }
                    hideUrlError()
                    // Remove a newline just typed into the URL field
                    if (changeEnd > 0) {
                        try {
                            // The edit may have shortened the text, so the index is checked before
                            // reading.
                            if (changeEnd - 1 >= 0 && changeEnd - 1 < s.length) {
                                if (s[changeEnd - 1] == '\n') {
                                    // This deletion re-enters the watcher with count 0, so the
                                    // nested pass checks the character before. A run of newlines
                                    // ending at the insertion point is removed one by one.
                                    s.delete(changeEnd - 1, changeEnd)
                                }
                            }
                        } catch (e: java.lang.Exception) {
                            DataReportUtils.logException(AppException("AddUrlImportFragment delete", e))
                        }
                    }
                }
            })

            setOnEditorActionListener { _, actionId, _ ->
                if (actionId == EditorInfo.IME_ACTION_UNSPECIFIED || actionId == EditorInfo.IME_ACTION_DONE) {
                    // Submitting is skipped while the progress layout is shown, which keeps a
                    // second download from starting. With no activity the check is null, so
                    // nothing is submitted, but the action is still consumed.
                    if (settingActivity?.skinContainer?.isShownAt(R.id.progress_layout) == false) {
                        submitUrl()
                    }
                    true
                } else {
                    false
                }
            }
        }

        holder.setClickListenerAt(R.id.addurl_import) {
            DataReportUtils.reportEvent("calendars_addurl_url_import")
            submitUrl()
        }
    }

    private fun hideUrlError() {
        toolbarHolder?.setVisibleAt(R.id.addurl_subscription_url_error, false)
    }

    private fun showUrlInvalid() {
        toolbarHolder?.setTextResAt(R.id.addurl_subscription_url_error, R.string.calendars_url_invalid)
        toolbarHolder?.setVisibleAt(R.id.addurl_subscription_url_error, true)
    }

    private fun showUrlSubscribed() {
        toolbarHolder?.setTextResAt(R.id.addurl_subscription_url_error, R.string.calendars_url_subscribed)
        toolbarHolder?.setVisibleAt(R.id.addurl_subscription_url_error, true)
    }

    private fun downloadIcs(url: String) {
        if (!NetworkMonitor.isNetworkAvailable()) {
            ToastUtils.showResourceToast(
                settingActivity,
                R.string.network_error_and_check
            )
            DataReportUtils.reportAddUrlResult(
                false,
                "parse",
                "nonetwork"
            )
            return
        }

        val generalUrl = url
        var realUrl = url

        if (EventManagerIcs.isWebcalUrl(generalUrl)) {
            // Only the fetch uses https. generalUrl keeps the webcal form and is the value handed
            // to the activity and recorded on success.
            realUrl = generalUrl.replace("webcal://", "https://", true)
        }
        val minLoadingVisibleMills = 1000

        MainScope().launch {
            settingActivity?.onStartDownload(generalUrl)

            val startTimeMills = System.currentTimeMillis()
            val result = withContext(ThreadPoolUtils.getResourceIoPool().asCoroutineDispatcher()) {
                val result = EventManagerIcs.downloadIcs(generalUrl, realUrl, 1, 1)

                // Keep the loading view visible for at least minLoadingVisibleMills
                if (minLoadingVisibleMills > 0) {
                    // If the load took 300 ms, this sleeps 700 ms. The sleep runs on the IO pool
                    // thread, so the main thread is not blocked.
                    val delayMills =
                        minLoadingVisibleMills - (System.currentTimeMillis() - startTimeMills)
                    if (delayMills > 0) {
                        try {
                            Thread.sleep(delayMills)
                        } catch (e: Throwable) {
                        }
                    }
                }
                result
            }
            // The progress view is hidden before the result is handled, on both success and
            // failure.
            settingActivity?.skinContainer?.setVisibleAt(R.id.progress_layout, false)

            result.onFailure {
                onParseFailed(it)
            }.onSuccess {
                val group = it?.group
                val eventArray = it?.events?.let { events -> ArrayList(events) }
                // A load that returns no group or zero events counts as a failure with no
                // exception. That shows the inline invalid message instead of the report dialog.
                if (it == null || group == null || eventArray == null || eventArray.size <= 0) {
                    onParseFailed(null)
                } else {
                    onParseSucceeded(generalUrl, group, eventArray)
                }
            }
        }
    }

    private fun submitUrl() {
        val holder = toolbarHolder ?: return
        val editText = holder.findViewById<EditText>(R.id.addurl_subscription_url_et) ?: return

        settingActivity?.hideSoftInput(null)
        // trim also drops leading or trailing newlines and spaces from a pasted URL.
        val url = editText.text.trim().toString()

        if (url.isEmpty()) {
            ToastUtils.showResourceToast(
                settingActivity,
                R.string.phrase_input_subscription_url_tip
            )
            return
        }

        if (EventManagerIcs.isWebcalUrl(url) || URLUtil.isHttpsUrl(url) || URLUtil.isHttpUrl(
                url
            )
        ) {
            val httpsUrl = url.replace("http://", "https://", true)
            val schemeIndex = httpsUrl.indexOf("://")
            if (schemeIndex != -1) {
                val scheme = httpsUrl.substring(0, schemeIndex).lowercase(Locale.ROOT)
                val realUrl = scheme + httpsUrl.substring(schemeIndex)

                val existCalendar = EventManagerIcs.findGroupByUrl(realUrl)
                // A group flagged as deleted does not block subscribing to the same URL again.
                if (existCalendar != null && !existCalendar.delete) {
                    showUrlSubscribed()
                    DataReportUtils.reportAddUrl(true, null, realUrl)

                    return
                }

                downloadIcs(realUrl)
            } else {
                DataReportUtils.reportAddUrl(false, "format")
                showUrlInvalid()
                return
            }
        } else {
            DataReportUtils.reportAddUrl(false, "format")
            showUrlInvalid()
        }
    }

    fun reportHasUserInput() {
        DataReportUtils.reportAddUrlInput(hasUserInput)
    }

    /**
     * A null exception means the URL loaded but had nothing usable. A non-null exception gets a
     * dialog offering to send the error reason.
     */
    private fun onParseFailed(e: Throwable?) {
        DataReportUtils.logException(AppException("onParseFail", e))
        if (e == null) {
            showUrlInvalid()
            DataReportUtils.reportAddUrl(false, "parse")
        } else {
            val errorTitle = DataReportUtils.getErrorReason("addurl_import_parse", e)
            DataReportUtils.reportAddUrlResult(false, "parse", errorTitle)
            // The failure is already reported even if the activity is gone and no dialog can be
            // shown.
            val activity = settingActivity ?: return
            DialogUtils.builder(activity)
                .setTitle(R.string.calendar_import_fail)
                .setMessage(R.string.calendars_url_invalid)
                .setConfirm(R.string.general_report)
                .setCancel(R.string.general_cancel)
                .setDialogListener(ReportParseErrorListener(activity, errorTitle))
                .show()
        }
    }

    private fun onParseSucceeded(
        url: String,
        group: EventIcsGroup,
        eventArray: ArrayList<*>
    ) {
        DataReportUtils.reportAddUrl(true, null, url)
        settingActivity?.onIcsLoaded(group, eventArray)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // A fragment recreated by the system gets the no-argument constructor, so the host
        // activity is picked up here instead.
        if (settingActivity == null) {
            (activity as? SettingCalendarsActivityAddUrl)?.let {
                settingActivity = it
            }
        }
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    private class ReportParseErrorListener constructor(
        private val settingActivity: SettingCalendarsActivityAddUrl,
        private val reportText: String
    ) :
        DialogHelper.DialogListener() {
        override fun onButtonClick(
            dialog: AppCompatDialog,
            holder: ViewHelperHolder,
            which: Int
        ) {
            // Any button index other than 0 sends the feedback email with the error reason.
            if (which != 0) {
                ShareFeedbackUtils.sendFeedbackEmail(
                    settingActivity,
                    "addUrl",
                    reportText
                )
            }
        }
    }
}
