package com.ralrazo.aurora.activity

import android.app.Activity
import android.os.Bundle
import android.text.Editable
import android.text.InputType
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextPaint
import android.text.TextWatcher
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.UnderlineSpan
import android.view.View
import android.view.View.OnClickListener
import android.widget.EditText
import android.widget.TextView
import androidx.activity.result.ActivityResult
import androidx.appcompat.app.AppCompatDialog
import calendar.agenda.calendarplanner.agendaplanner.R
import com.lorberio.resimpl.skin.SkinHelper
import com.ralrazo.aurora.database.yahoo.YahooCalendarHelper
import com.ralrazo.aurora.database.yahoo.login.YahooAccount
import com.ralrazo.aurora.firebase.DataReportUtils
import com.ralrazo.aurora.utils.DialogUtils
import com.ralrazo.aurora.utils.NetworkMonitor
import com.ralrazo.aurora.utils.ShareFeedbackUtils
import com.ralrazo.aurora.view.KeyboardFrameLayoutTest
import com.google.gson.Gson
import db.SyncCallback
import app.dialog.DialogHelper
import java.net.HttpURLConnection
import app.calendar.model.BaseResult
import app.recycler.ViewHelperHolder
import app.toast.ToastUtils
import yahoo.YahooLoginResult

/**
 * Login screen that checks a Yahoo ID and password, then hands the returned calendar list to
 * account settings and finishes with RESULT_OK once that screen confirms.
 */
class YahooLoginActivity : BaseActivity() {
    private var keyboardLayout: KeyboardFrameLayoutTest? = null
    /**
     * Toggles between 0 and 1; 1 means the password is masked and the hide icon is shown.
     */
    private var passwordVisibility = 0
    /**
     * Each flag stays true after the first edit of its field, so every input event is reported at
     * most once per screen instance.
     */
    var idEdited = false
    var passwordEdited = false
    /**
     * With no network, only a toast is shown and the dialog is skipped, whatever the result holds.
     */
    private fun showLoginFailureDialog(result: YahooLoginResult?) {
        if (!NetworkMonitor.isNetworkAvailable()) {
            ToastUtils.show(R.string.network_error_and_check)
            return
        }
        // A null result, as sent when login succeeds without items, is treated like a blank error:
        // generic text and no second button.
        val errMsg = result?.errMsg ?: ""
        var primaryButton = R.string.general_close
        val descRes = getString(R.string.calendars_yahoo_fail_desc)
        var descStr = ""
        var secondaryButton = R.string.general_report
        var retryImm = false
        var sendFeedback = false
        var checkDetail = false

        val response = result?.response
        if (response != null) {
            // Http 错误，不显示报错信息
            if (response.code == HttpURLConnection.HTTP_UNAVAILABLE
                || response.code == HttpURLConnection.HTTP_FORBIDDEN
                || response.code == HttpURLConnection.HTTP_UNAUTHORIZED
                || errMsg.isBlank()
            ) {
                // 503 keeps the primary close button and makes the secondary one retry at once.
                if (response.code == HttpURLConnection.HTTP_UNAVAILABLE) {
                    descStr = getString(R.string.calendars_yahoo_fail_desc_503)
                    retryImm = true
                    primaryButton = R.string.general_close
                    secondaryButton = R.string.general_retry
                } else if (response.code == HttpURLConnection.HTTP_UNAUTHORIZED) {
                    // 401 leaves descStr empty because onCreated fills the description with a
                    // tappable password link instead.
                    checkDetail = true
                    primaryButton = R.string.calendars_yahoo_check_detail
                    secondaryButton = R.string.general_close
                } else {
                    descStr = descRes
                    // A secondary text of 0 is passed to setCancelText as the way this dialog
                    // shows only one button.
                    secondaryButton = 0
                }
            } else {
                sendFeedback = true
                descStr = descRes
            }
        } else {
            if (errMsg.isBlank()) {
                descStr = descRes
                secondaryButton = 0
            } else {
                sendFeedback = true
                descStr = descRes
            }
        }
        // A local captured for the anonymous listener, whose own this would otherwise shadow the
        // activity.
        val activity = this
        DialogUtils.builder(this)
            .setTitleRes(R.string.calendars_yahoo_fail_title)
            .setMessage(descStr)
            .setConfirm(primaryButton)
            .setCancel(secondaryButton)
            .setCancelable(false)
            .setListener(object : DialogHelper.DialogListener() {
                override fun onCreated(
                    alertDialog: AppCompatDialog,
                    baseViewHolder: ViewHelperHolder
                ) {
                    if (response != null && response.code == HttpURLConnection.HTTP_UNAUTHORIZED) {
                        val suffixTip = getString(R.string.calendars_yahoo_fail_desc_401) + " "
                        val passwordRes = getString(R.string.calendars_yahoo_password)

                        // Example: "tip " + "password" puts both spans over the range from the end
                        // of "tip " to the end of the text, so only the password word is a link.
                        val builder = SpannableStringBuilder()
                        builder.append(suffixTip).append(passwordRes)
                        builder.setSpan(
                            ForgotPasswordSpan(activity, alertDialog),
                            suffixTip.length,
                            builder.length,
                            Spanned.SPAN_INCLUSIVE_INCLUSIVE
                        )
                        builder.setSpan(
                            UnderlineSpan(),
                            suffixTip.length,
                            builder.length,
                            Spanned.SPAN_INCLUSIVE_INCLUSIVE
                        )
                        baseViewHolder.setTextOrGoneAt(R.id.dialog_desc, builder)
                        val view = baseViewHolder.findViewById<TextView>(R.id.dialog_desc)
                        // Without LinkMovementMethod the ClickableSpan would draw but never
                        // receive taps.
                        view.movementMethod = LinkMovementMethod.getInstance()
                    }
                }

                override fun onButtonClick(
                    dialog: AppCompatDialog,
                    holder: ViewHelperHolder,
                    which: Int
                ) {
                    // The dialog is closed before any action, so a retry can open a new loading
                    // dialog without stacking on this one.
                    DialogUtils.dismissSafely(activity, dialog)
                    // Index 0 is the confirm (primary) button and 1 the cancel (secondary) button;
                    // the flags set above decide what each does.
                    when (which) {
                        0 -> {
                            if (checkDetail) {
                                openActivity(YahooPassTipActivity::class.java)
                            }
                        }

                        1 -> {
                            if (sendFeedback) {
                                ShareFeedbackUtils.sendFeedbackEmail(
                                    this@YahooLoginActivity,
                                    "YahooSignIn", errMsg
                                )
                            } else if (retryImm) {
                                // Retry re-runs the connect button's click handler, which reads
                                // the fields again and validates them again.
                                activity.viewHolder?.clickAt(R.id.yahoo_connect)
                            }
                        }
                    }
                    DataReportUtils.reportDialogButton(which == 0)
                }
            })
            .show()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_yahoo_login)
        DataReportUtils.reportEvent("calendars_yahoo_login_show")

        keyboardLayout = findViewById(R.id.keyboardLayout)
        // Bound to the window's decor view here and unbound in onDestroy so the layout does not
        // outlive the activity.
        keyboardLayout?.attachTo(window.decorView)

        val activity = this
        viewHolder?.run {
            setClickListenerAt(R.id.yahoo_get_password, OnClickListener {
                DataReportUtils.reportEvent("calendars_yahoo_login_pwhow_click")
                activity.openActivity(YahooPassTipActivity::class.java)
            })
            setClickListenerAt(R.id.yahoo_connect, OnClickListener {
                val idStr = getTextAt(R.id.yahoo_et_id)
                if (idStr.isNullOrBlank()) {
                    ToastUtils.show(R.string.yahoo_input_error_tip)
                } else {
                    val pass = getTextAt(R.id.yahoo_et_password)
                    if (pass.isNullOrBlank()) {
                        ToastUtils.show(R.string.yahoo_input_error_tip)
                    } else {
                        // The fields are read again here; they hold the same text as the values
                        // checked above.
                        val username = getTextAt(R.id.yahoo_et_id)
                        val password = getTextAt(R.id.yahoo_et_password)
                        activity.connectYahooAccount(username, password)
                    }
                }
            })

            // Report the first edit of each field once
            findViewById<TextView>(R.id.yahoo_et_id).addTextChangedListener(object :
                TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                }

                override fun onTextChanged(
                    s: CharSequence?,
                    start: Int,
                    before: Int,
                    count: Int
                ) {
                }

                override fun afterTextChanged(s: Editable?) {
                    if (!idEdited) {
                        idEdited = true
                        DataReportUtils.reportEvent("calendars_yahoo_login_idinput")
                    }
                }
            })

            findViewById<TextView>(R.id.yahoo_et_password).addTextChangedListener(object :
                TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                }

                override fun onTextChanged(
                    s: CharSequence?,
                    start: Int,
                    before: Int,
                    count: Int
                ) {
                }

                override fun afterTextChanged(s: Editable?) {
                    if (!passwordEdited) {
                        passwordEdited = true
                        DataReportUtils.reportEvent("calendars_yahoo_login_pwinput")
                    }
                }
            })

            setClickListenerAt(R.id.yahoo_iv_password, OnClickListener {
                // Flips 0 and 1.
                passwordVisibility = 1 - passwordVisibility
                setImageResourceAt(
                    R.id.yahoo_iv_password, when (passwordVisibility) {
                        1 -> R.drawable.icloud_password_hide
                        else -> R.drawable.icloud_password_show
                    }
                )
                val editText = findViewById<EditText>(R.id.yahoo_et_password)
                // Each variation is ORed with TYPE_CLASS_TEXT, because a variation alone does not
                // give a text input type.
                val flags = (if (passwordVisibility == 1)
                    InputType.TYPE_TEXT_VARIATION_PASSWORD
                else
                    InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD) or InputType.TYPE_CLASS_TEXT

                editText.inputType = flags
                // Changing inputType moves the cursor to the start, so it is put back at the end.
                editText.setSelection(editText.length())
            })
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        keyboardLayout?.detach()
    }

    private class ForgotPasswordSpan(private val activity: YahooLoginActivity, private val dialog: AppCompatDialog) :
        ClickableSpan() {
        override fun onClick(widget: View) {
            // The tip screen is opened before the dialog is closed, matching the "check detail"
            // button's path.
            activity.openActivity(YahooPassTipActivity::class.java)
            DialogUtils.dismissSafely(activity, dialog)
        }

        override fun updateDrawState(ds: TextPaint) {
            super.updateDrawState(ds)
            // The link takes the skin's primary color but keeps the default underline and other
            // drawing state set by super.
            ds.color = SkinHelper.getPrimaryColor100FromContext(activity)
        }
    }

    private fun connectYahooAccount(inputId: String, password: String) {
        DataReportUtils.reportEvent("calendars_yahoo_login_click")
        hideSoftInput(null)
        val dialog = DialogUtils.newProgressBuilder(this)
            .setProgressText(getString(R.string.calendars_yahoo_connecting))
            .setCanceledOnTouchOutside(false)
            .show()
        // Only one callback path is used: every result goes through onResult, and onName does
        // nothing.
        YahooCalendarHelper.loadCalendarsSkeleton(YahooAccount(inputId, password), object : SyncCallback {
            override fun onSyncResult(syncResult: BaseResult, name: String) {
                handleResult(syncResult as YahooLoginResult, name)
            }

            override fun onSyncStart(name: String) {
            }

            fun handleResult(syncResult: YahooLoginResult, name: String) {
                // The loading dialog is closed before any branch, so it never stays open on
                // failure.
                DialogUtils.dismissSafely(this@YahooLoginActivity, dialog)
                if (syncResult.isSuccess()) {
                    DataReportUtils.reportEvent("calendars_yahoo_login_success")
                    val collections = syncResult.items
                    // A success with null items is shown as a generic failure; a success whose
                    // JSON is blank does nothing after the loading dialog closes.
                    if (collections != null) {
                        val json = Gson().toJson(collections)
                        json?.run {
                            if (this.isNotBlank()) {
                                openAccountSettings(inputId, password, this)
                            }
                        }
                    } else {
                        showLoginFailureDialog(null)
                    }
                } else {
                    DataReportUtils.reportEventParam("calendars_yahoo_login_fail", "failreason", syncResult.errMsg)
                    showLoginFailureDialog(syncResult)
                }
            }
        })
    }

    fun openAccountSettings(
        username: String,
        password: String,
        skeletonJson: String
    ) {
        // Account type 7 plus the credentials and skeleton JSON let the settings screen create the
        // account; this screen ends only when that screen returns RESULT_OK.
        launchForResult(
            SettingCalendarsActivityAccount::class.java,
            onResult = { result: ActivityResult ->
                if (result.resultCode == Activity.RESULT_OK) {
                    setResult(Activity.RESULT_OK)
                    finish()
                }
            },
            addExtras = { builder ->
                builder.putInt("account_type", 7)
                builder.putString("yahoo_username", username)
                builder.putString("yahoo_pwd", password)
                builder.putString("yahoo_skeletonjson", skeletonJson)
                builder.putBoolean("account_create", true)
            }
        )
    }
}
