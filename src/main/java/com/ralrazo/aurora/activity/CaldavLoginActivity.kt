package com.ralrazo.aurora.activity

import app.calendar.model.BaseResult
import android.os.Bundle
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AppCompatDialog
import calendar.agenda.calendarplanner.agendaplanner.R
import com.ralrazo.aurora.database.caldav.CaldavCalendarHelper
import com.ralrazo.aurora.database.caldav.model.CaldavAccount
import com.ralrazo.aurora.firebase.DataReportUtils
import com.ralrazo.aurora.utils.DialogUtils
import com.ralrazo.aurora.utils.NetworkMonitor
import com.ralrazo.aurora.utils.ShareFeedbackUtils
import com.ralrazo.aurora.view.KeyboardFrameLayoutTest
import com.google.gson.Gson
import db.SyncCallback
import app.dialog.DialogHelper
import app.recycler.ViewHelperHolder
import app.caldav.ical.CaldavResult
import app.toast.ToastUtils
import java.net.HttpURLConnection

/**
 * Sign-in screen for a CalDAV account; on a successful skeleton load it opens the account settings
 * screen and finishes with RESULT_OK only if that screen returns RESULT_OK.
 */
class CaldavLoginActivity : BaseActivity() {
    private var keyboardLayout: KeyboardFrameLayoutTest? = null
    /**
     * 0 means the password is shown as visible text, 1 means it is masked; the toggle flips
     * between exactly these two values.
     */
    private var passwordVisibility = 0
    /**
     * Each edited flag makes its field's input event fire at most once per activity instance,
     * however many keystrokes follow.
     */
    private var idEdited = false
    private var passwordEdited = false
    private var serverEdited = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_caldav_login)
        DataReportUtils.logEvent("calendars_caldav_login_show")

        keyboardLayout = findViewById(R.id.keyboardLayout)
        // The keyboard layout is attached to the window's decor view here and detached in
        // onDestroy, so both calls must stay paired.
        keyboardLayout?.let { layout ->
            val rootView = window.decorView
            layout.attachTo(rootView)
        }

        viewHolder?.apply {
            setOnClickListener(R.id.caldav_connect) {
                val id = getText(R.id.caldav_et_id)
                val password = getText(R.id.caldav_et_password)
                // Blank id or password stops the attempt before any network call; the server field
                // may be empty and is passed through as is.
                if (id.isNullOrBlank() || password.isNullOrBlank()) {
                    ToastUtils.show(R.string.caldav_input_error_tip)
                    return@setOnClickListener
                }
                DataReportUtils.logEvent("calendars_caldav_login_connect")
                connect(
                    getText(R.id.caldav_et_id),
                    getText(R.id.caldav_et_password),
                    getText(R.id.caldav_et_server)
                )
            }
            findViewById<TextView>(R.id.caldav_et_id).addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(
                    s: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int
                ) {
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
                override fun afterTextChanged(s: Editable?) {
                    if (!idEdited) {
                        idEdited = true
                        DataReportUtils.logEvent("calendars_caldav_login_userinput")
                    }
                }
            })
            findViewById<TextView>(R.id.caldav_et_password).addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(
                    s: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int
                ) {
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
                override fun afterTextChanged(s: Editable?) {
                    if (!passwordEdited) {
                        passwordEdited = true
                        DataReportUtils.logEvent("calendars_caldav_login_passwordinput")
                    }
                }
            })
            findViewById<TextView>(R.id.caldav_et_server).addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(
                    s: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int
                ) {
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
                override fun afterTextChanged(s: Editable?) {
                    if (!serverEdited) {
                        serverEdited = true
                        DataReportUtils.logEvent("calendars_caldav_login_serverinput")
                    }
                }
            })
            setOnClickListener(R.id.caldav_iv_password) {
                passwordVisibility = if (passwordVisibility == 0) 1 else 0
                setImageResourceAt(
                    R.id.caldav_iv_password,
                    if (passwordVisibility == 1) R.drawable.icloud_password_hide else R.drawable.icloud_password_show
                )
                val etPassword = findViewById<EditText>(R.id.caldav_et_password)
                // The class bit is rebuilt from scratch each time so that the two password
                // variations never end up combined in one input type.
                var inputType = InputType.TYPE_CLASS_TEXT
                inputType = if (passwordVisibility == 1) {
                    inputType or InputType.TYPE_TEXT_VARIATION_PASSWORD
                } else {
                    inputType or InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                }
                etPassword.inputType = inputType
                // Changing the input type resets the cursor, so it is moved back to the end of the
                // text.
                etPassword.setSelection(etPassword.length())
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        keyboardLayout?.detach()
    }

    /**
     * The progress dialog cannot be cancelled, so it stays up until the callback dismisses it on
     * every path.
     */
    private fun connect(id: String, password: String, server: String) {
        hideSoftInput(null)
        val progressDialog = DialogUtils.newProgressBuilder(this)
            .setProgressText(getString(R.string.calendars_icloud_connecting))
            .setCancelable(false)
            .show()

        CaldavCalendarHelper.loadCalendarsSkeleton(
            CaldavAccount(
                id, password, server
            ),
            object : SyncCallback {

                override fun onSyncResult(result: BaseResult, errorMsg: String) {
                    val caldavResult = result as CaldavResult
                    DialogUtils.dismissSafely(this@CaldavLoginActivity, progressDialog)
                    if (caldavResult.isSuccess) {
                        DataReportUtils.logEventWithDetail(
                            "calendars_caldav_login_success",
                            "detail",
                            caldavResult.version
                        )
                        val events = caldavResult.extraItems
                        // A success with no extra items is treated as a failure and shows the
                        // generic dialog with no result attached.
                        if (events != null) {
                            val eventStr = Gson().toJson(events)
                            if (eventStr != null && !eventStr.isBlank()) {
                                // The account passed on uses the server URL reported back in the
                                // result, not the one typed, so later screens use the resolved
                                // address.
                                openSettingsWithAccount(CaldavAccount(id, password, caldavResult.account.newServerUrl), eventStr)
                            }
                            // Returning here, even when the JSON is blank and nothing opens, keeps
                            // the failure dialog from showing after a success.
                            return
                        }
                        showSyncFailureDialog(null)
                    } else {
                        DataReportUtils.logEventWithDetail(
                            "calendars_caldav_login_fail",
                            "failreason",
                            caldavResult.serverTag ?: caldavResult.version
                        )
                        showSyncFailureDialog(caldavResult)
                    }
                }

                override fun onSyncStart(resolvedName: String) {}
            })
    }

    /**
     * Builds the failure dialog from the result; a null result gives the generic body and, because
     * the error text is then empty, only a close button.
     */
    private fun showSyncFailureDialog(caldavResult: CaldavResult?) {
        // With no network, a toast replaces the dialog entirely and no fail event is logged.
        if (!NetworkMonitor.isNetworkAvailable()) {
            ToastUtils.show(R.string.network_error_and_check)
            return
        }
        val errorTag = caldavResult?.errMsg ?: ""
        var body: String?
        var noticeReport = false
        var reportTag = false
        var cancel = R.string.general_close
        var ok = R.string.general_report
        // 1 marks a server-side failure, where the dialog offers retry; 0 marks an account
        // failure, where it may offer report.
        var serverError = 0
        body = getString(R.string.calendars_caldav_fail_desc)

        val response = caldavResult?.response
        val serverTag = caldavResult?.serverTag
        val code = caldavResult?.statusCode
        // Without a server tag the decision rests on the HTTP response code; with one it rests on
        // the status code and the tag.
        if (serverTag == null) {
            if (response == null) {
                if (errorTag.isNotBlank()) {
                    noticeReport = true
                    serverError = 0
                } else {
                    serverError = 0
                    // An ok value of 0 passes no resource for the report button.
                    ok = 0
                }
            } else if (response.code != HttpURLConnection.HTTP_UNAVAILABLE && response.code != HttpURLConnection.HTTP_FORBIDDEN && response.code != HttpURLConnection.HTTP_UNAUTHORIZED && errorTag.isNotBlank()) {
                serverError = 0
                noticeReport = true
            } else if (response.code == HttpURLConnection.HTTP_UNAVAILABLE) {
                serverError = 1
                reportTag = true
                body = getString(R.string.calendars_caldav_fail_desc_503)
                ok = R.string.general_close
                cancel = R.string.general_retry
            } else if (response.code == HttpURLConnection.HTTP_UNAUTHORIZED) {
                serverError = 0
                noticeReport = true
            } else {
                serverError = 0
                ok = 0
            }
        } else {
            // Any server tag defaults to offering a report unless it is a 503 or a network-type
            // tag, which switch to retry.
            noticeReport = true
            serverError = 0
            if (code == HttpURLConnection.HTTP_UNAVAILABLE) {
                noticeReport = false
                serverError = 1
                reportTag = true
                body = getString(R.string.calendars_caldav_fail_desc_503)
                ok = R.string.general_close
                cancel = R.string.general_retry
            } else if (serverTag in listOf("NETWORK", "TIMEOUT", "OFFLINE")) {
                serverError = 1
                noticeReport = false
                reportTag = true
                body = getString(R.string.network_error_and_check)
                ok = R.string.general_close
                cancel = R.string.general_retry
            }
        }

        if (serverError == 1) {
            DataReportUtils.logEvent("calendars_caldav_serverfail_show")
        } else if (serverError == 0) {
            DataReportUtils.logEvent("calendars_caldav_accountfail_show")
        }

        DialogUtils.builder(this)
            .setTitle(R.string.calendars_icloud_fail_title)
            .setMessage(body)
            .setPositiveText(cancel)
            .setNegativeText(ok)
            .setCancelable(false)
            .setDialogListener(object : DialogHelper.DialogListener() {
                override fun onButtonClick(dialog: AppCompatDialog, vHolder: ViewHelperHolder, which: Int) {
                    DialogUtils.dismissSafely(this@CaldavLoginActivity, dialog)
                    when (which) {
                        0 -> if (reportTag) {
                            if (serverError == 1) {
                                DataReportUtils.logEvent("calendars_caldav_serverfail_retry")
                            }
                            // Retry simulates a tap on connect, so the blank-field check and the
                            // connect event run again.
                            viewHolder?.clickAt(R.id.caldav_connect)
                        }

                        1 -> if (noticeReport) {
                            if (serverError == 0) {
                                DataReportUtils.logEvent("calendars_caldav_accountfail_report")
                            }
                            ShareFeedbackUtils.sendFeedbackEmail(
                                this@CaldavLoginActivity,
                                "caldavSignIn",
                                errorTag
                            )
                        } else {
                            if (serverError == 1) {
                                DataReportUtils.logEvent("calendars_caldav_serverfail_cancel")
                            } else if (serverError == 0) {
                                DataReportUtils.logEvent("calendars_caldav_accountfail_cancel")
                            }
                        }
                    }
                    // which == 0 is logged as the positive result whatever the button was
                    // labelled.
                    DataReportUtils.logDialogResult(which == 0)
                }
            })
            .show()
    }

    fun openSettingsWithAccount(caldavAccount: CaldavAccount, skeletonJson: String) {
        openForResult(SettingCalendarsActivityAccount::class.java, {
            if (it.resultCode == RESULT_OK) {
                setResult(RESULT_OK)
                finish()
            }
        }, {
            // The settings screen reads these extras; "caldav_sever_url" is spelled this way and
            // must match where it is read.
            it.putInt("account_type", 6)
            it.putString(
                "caldav_username",
                caldavAccount.userName
            )
            it.putString("caldav_pwd", caldavAccount.password)
            it.putString("caldav_sever_url", caldavAccount.serverUrl)
            it.putString("caldav_skeletonjson", skeletonJson)
            it.putBoolean("account_create", true)
        })
    }
}
