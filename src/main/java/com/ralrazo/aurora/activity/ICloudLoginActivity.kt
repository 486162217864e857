package com.ralrazo.aurora.activity

import android.os.Bundle
import android.text.Editable
import android.text.InputType
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextWatcher
import android.text.method.LinkMovementMethod
import android.text.style.UnderlineSpan
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.activity.result.ActivityResult
import androidx.appcompat.app.AppCompatDialog
import calendar.agenda.calendarplanner.agendaplanner.R
import com.lorberio.libbase.activity.ResultCallbackActivity
import com.lorberio.libbase.ui.view.RTLBubbleLayout
import com.lorberio.resimpl.skin.SkinHelper
import com.ralrazo.aurora.database.icloud.ICloudCalendarHelper
import com.ralrazo.aurora.database.icloud.model.ICloudAccount
import com.ralrazo.aurora.firebase.DataReportUtils
import com.ralrazo.aurora.utils.DialogUtils
import com.ralrazo.aurora.utils.NetworkMonitor
import com.ralrazo.aurora.utils.ShareFeedbackUtils
import com.ralrazo.aurora.view.KeyboardFrameLayoutTest
import com.google.gson.Gson
import db.SyncCallback
import app.dialog.DialogHelper
import app.icloud.ical.ICloudResult
import intent.DensityUtils
import app.calendar.model.BaseResult
import popup.FloatPopup
import app.recycler.ViewHelperHolder
import skin.SkinViewHolder
import app.toast.ToastUtils
import java.net.HttpURLConnection

/**
 * Collects an Apple ID and password and loads the account's calendar skeleton. On success it hands
 * off to the account settings screen, and it finishes with RESULT_OK only when that screen returns
 * OK.
 */
class ICloudLoginActivity : BaseActivity() {

    /**
     * These flags make each input event log at most once per activity instance, on the first edit
     * of the field.
     */
    var idEdited = false
    var passwordEdited = false
    /**
     * Flips between 0 and 1 on each icon click. 1 applies the masked password type and 0 the
     * visible one. The field's starting type comes from the layout, not from this value.
     */
    private var passwordVisibility = 0

    private var keyboardLayout: KeyboardFrameLayoutTest? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_icloud_login)

        DataReportUtils.logEvent("calendars_icloud_login_show")

        // Attached to the window's decor view here and detached in onDestroy. Keep the two calls
        // paired.
        findViewById<KeyboardFrameLayoutTest?>(R.id.keyboardLayout)?.apply {
            keyboardLayout = this
            attachTo(window.decorView)
        }
        viewHolder?.apply {
            setClickListenerForIds(
                { onAppleIdQaClick(it) },
                R.id.icloud_apple_title_id, R.id.icloud_apple_title_id_qa
            )
            setClickListenerAt(R.id.icloud_apple_get_password) { onPasswordTipClick(it) }
            setClickListenerAt(R.id.icloud_apple_connect) { onConnectClick(this, this@ICloudLoginActivity, it) }

            (this.findView(R.id.icloud_apple_et_id) as TextView).addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

                }

                override fun afterTextChanged(s: Editable?) {
                    if (!idEdited) {
                        idEdited = true
                        DataReportUtils.logEvent("calendars_icloud_login_idinput")
                    }
                }
            })
            (this.findView(R.id.icloud_apple_et_password) as TextView).addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

                }

                override fun afterTextChanged(s: Editable?) {
                    if (!passwordEdited) {
                        passwordEdited = true
                        DataReportUtils.logEvent("calendars_icloud_login_pwinput")
                    }
                }
            })
            setClickListenerAt(R.id.icloud_apple_iv_password) { onPasswordVisibilityClick(this@ICloudLoginActivity, this, it) }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        keyboardLayout?.detach()
    }

    private fun onAppleIdQaClick(view: View) {
        DataReportUtils.logEvent("calendars_icloud_login_id_click")
        showAppleIdTipPopup(viewHolder!!, this)
    }

    private fun onPasswordTipClick(view: View) {
        DataReportUtils.logEvent("calendars_icloud_login_pwhow_click")
        launchClass(IcloudPassTipActivity::class.java)
    }

    private fun onConnectClick(
        holder: SkinViewHolder,
        activity: ICloudLoginActivity,
        view: View
    ) {
        // Both fields must be non-blank, or the same error toast shows. Text containing only
        // whitespace counts as empty, but accepted values are passed on as typed, without
        // trimming.
        holder.getTextAt(R.id.icloud_apple_et_id)
            .takeUnless { it.isNullOrBlank() }
            ?.let {
                holder.getTextAt(R.id.icloud_apple_et_password)
                    .takeUnless { it.isNullOrBlank() }
                    ?.let {
                        connectIcloud(
                            holder.getTextAt(R.id.icloud_apple_et_id),
                            holder.getTextAt(R.id.icloud_apple_et_password)
                        )
                    }
                    ?: ToastUtils.showResourceToast(R.string.icloud_input_error_tip)
            }
            ?: ToastUtils.showResourceToast(R.string.icloud_input_error_tip)
    }

    private fun onPasswordVisibilityClick(
        activity: ICloudLoginActivity,
        holder: SkinViewHolder,
        view: View
    ) {
        activity.passwordVisibility = if (activity.passwordVisibility == 0) 1 else 0
        holder.setImageResourceAt(
            R.id.icloud_apple_iv_password,
            if (activity.passwordVisibility == 1) R.drawable.icloud_password_hide else R.drawable.icloud_password_show
        )
        (holder.findView(R.id.icloud_apple_et_password) as EditText).apply {
            inputType =
                InputType.TYPE_CLASS_TEXT or if (activity.passwordVisibility == 1) InputType.TYPE_TEXT_VARIATION_PASSWORD else InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
            // Puts the cursor back at the end of the text after the input type changes.
            setSelection(length())
        }
    }

    /**
     * The progress dialog cannot be cancelled. Every result path dismisses it first, so a callback
     * that never arrives leaves the screen blocked.
     */
    fun connectIcloud(appleId: String, appPwd: String) {
        DataReportUtils.logEvent("calendars_icloud_login_click")

        hideSoftInput(null)
        val progressDialog = DialogUtils.newProgressBuilder(this)
            .setMessage(R.string.calendars_icloud_connecting)
            .setCancelable(false)
            .show()

        ICloudCalendarHelper.loadCalendarsSkeleton(
            ICloudAccount(appleId, appPwd),
            object : SyncCallback {
                override fun onSyncResult(
                    baseResult: BaseResult,
                    type: String
                ) {
                    // The helper is expected to deliver an ICloudResult. Any other BaseResult
                    // throws ClassCastException here.
                    handleSyncResult(baseResult as ICloudResult, type)
                }

                override fun onSyncStart(type: String) {
                }

                private fun handleSyncResult(result: ICloudResult, type: String) {
                    DialogUtils.dismissSafely(this@ICloudLoginActivity, progressDialog)

                    if (result.isSuccess) {
                        DataReportUtils.logEvent("calendars_icloud_login_success")
                        // A success with null entries falls through to the error dialog with a
                        // null result. That gives the generic message with only the close button.
                        result.entries?.let { skeleton ->
                            val skeletonJson = Gson().toJson(skeleton)
                            if (!skeletonJson.isNullOrBlank()) {
                                openAccountSettings(appleId, appPwd, skeletonJson)
                            }
                        } ?: handleLoginResult(this@ICloudLoginActivity, null)
                    } else {
                        DataReportUtils.logEventWithParam(
                            "calendars_icloud_login_fail",
                            "failreason",
                            result.errMsg
                        )
                        handleLoginResult(this@ICloudLoginActivity, result)
                    }
                }
            }
        )
    }

    /**
     * Credentials and the skeleton JSON go to the settings screen as intent extras. Its result
     * comes back through onAccountResult.
     */
    fun openAccountSettings(appleId: String, appPwd: String, skeletonJson: String) {
        launchClassForResultWithCallback(
            SettingCalendarsActivityAccount::class.java,
            { result -> onAccountResult(this, result) },
            { putAccountArgs(appleId, appPwd, skeletonJson, it) }
        )
    }

    private fun handleLoginResult(activity: ICloudLoginActivity, result: ICloudResult?) {
        activity.showLoginErrorDialog(result)
    }

    /**
     * When offline, only a toast shows. When online, the dialog varies: 503 offers a retry, 401
     * links to the app-password tip, and 403 or a blank message keeps only the close button. Any
     * other failure offers to report, and the report carries errMsg.
     */
    fun showLoginErrorDialog(result: ICloudResult?) {
        if (NetworkMonitor.isNetworkAvailable()) {
            val errMsg = result?.errMsg.orEmpty()
            val response = result?.response

            var msg = getString(R.string.calendars_icloud_fail_desc)
            var positiveBtn = R.string.general_close
            var negativeBtn = R.string.general_report

            var isDefaultError = false
            var isRetryable = false
            var isAuthError = false

            // && binds tighter than ||. The check reads as: blank message, or (response present
            // and code is 503, 403 or 401).
            if (errMsg.isBlank() || response != null && (response.code == HttpURLConnection.HTTP_UNAVAILABLE || response.code == HttpURLConnection.HTTP_FORBIDDEN || response.code == HttpURLConnection.HTTP_UNAUTHORIZED)) {


                if (response?.code == HttpURLConnection.HTTP_UNAVAILABLE) {
                    msg = getString(R.string.calendars_icloud_fail_desc_503)
                    isRetryable = true
                    positiveBtn = R.string.general_close
                    negativeBtn = R.string.general_retry
                } else if (response?.code == HttpURLConnection.HTTP_UNAUTHORIZED){
                    isAuthError = true
                    // The description is replaced by a clickable text once the dialog is created
                    msg = ""
                    positiveBtn = R.string.calendars_icloud_check_detail
                    negativeBtn = R.string.general_close
                } else {
                    // Covers 403, or a blank message with any other code. The negative button id
                    // is zeroed, so only the positive close button is configured.
                    negativeBtn = 0
                }
            } else {
                isDefaultError = true
            }

            DialogUtils.builder(this)
                .setTitle(R.string.calendars_icloud_fail_title)
                .setMessage(msg)
                .setNegativeButton(negativeBtn)
                .setPositiveButton(positiveBtn)
                .setCancelable(false)
                .setListener(object : DialogHelper.DialogListener() {
                    override fun onCreated(alertDialog: AppCompatDialog, baseViewHolder: ViewHelperHolder) {
                        // Builds "<401 description> <link text>" with the clickable and underline
                        // spans covering only the link part. For example, a 20-char prefix plus a
                        // 9-char link gives spans over 20..29.
                        if (response?.code == HttpURLConnection.HTTP_UNAUTHORIZED) {
                            val linkStr = getString(R.string.calendars_icloud_password)
                            val beforeStr = getString(R.string.calendars_icloud_fail_desc_401) + " "

                            val spannable = SpannableStringBuilder(beforeStr + linkStr)
                            spannable.setSpan(
                                PassTipSpan(activity = this@ICloudLoginActivity, dialog = alertDialog),
                                beforeStr.length,
                                spannable.length,
                                Spanned.SPAN_INCLUSIVE_INCLUSIVE
                            )
                            spannable.setSpan(UnderlineSpan(), beforeStr.length, spannable.length, Spanned.SPAN_INCLUSIVE_INCLUSIVE)

                            // LinkMovementMethod is required for the ClickableSpan to receive taps
                            // in a TextView.
                            baseViewHolder.setTextOrGoneAt(R.id.dialog_desc, spannable)
                            (baseViewHolder.findView(R.id.dialog_desc) as TextView).movementMethod =
                                LinkMovementMethod.getInstance()

                        }
                    }

                    override fun onButtonClick(alertDialog: AppCompatDialog, holder: ViewHelperHolder, whichButton: Int) {
                        // The dialog is dismissed on every button before the chosen action runs.
                        DialogUtils.dismissSafely(this@ICloudLoginActivity, alertDialog)
                        when (whichButton) {

                            0 -> {
                                if (isAuthError) {
                                    launchClass(IcloudPassTipActivity::class.java)
                                }
                            }

                            1 -> {
                                if (isDefaultError) {
                                    ShareFeedbackUtils.sendFeedbackEmail(this@ICloudLoginActivity, "iCloudSignIn", errMsg)
                                } else if (isRetryable) {
                                    viewHolder?.clickAt(R.id.icloud_apple_connect)
                                }
                            }
                        }
                        DataReportUtils.logPrivacyChoice(whichButton == 0)
                    }
                })
                .show()
        } else {
            ToastUtils.showResourceToast(R.string.network_error_and_check)
        }
    }

    /**
     * Only RESULT_OK is passed up. Any other result leaves this screen open for another attempt.
     */
    private fun onAccountResult(activity: ICloudLoginActivity, result: ActivityResult) {
        if (result.resultCode == RESULT_OK) {
            setResult(RESULT_OK)
            finish()
        }
    }

    /**
     * The popup is anchored to the question-mark view and raised by 32dp. A tap outside it closes
     * it.
     */
    fun showAppleIdTipPopup(holder: ViewHelperHolder, activity: BaseActivity) {
        FloatPopup()
            .apply {
                bind(activity, R.layout.popwindow_find_apple_id_tip)
                    .anchor(holder.findView(R.id.icloud_apple_title_id_qa))
                    .onViewInflated { view -> initTipPopupView(this@ICloudLoginActivity, this, view) }
                    .setOutsideTouchable(true)
                    .setYOffset(-DensityUtils.dpToPx(32))
                    .show()
            }
    }

    private fun initTipPopupView(
        activity: ICloudLoginActivity,
        popup: FloatPopup,
        view: View?
    ) {
        // The bubble background takes the skin's "dialog" color attribute, so it matches the
        // current theme.
        view?.also {
            it.findViewById<RTLBubbleLayout>(R.id.main_pet_bubble)?.apply {
                setBubbleBg(SkinHelper.getColorAttr(activity, "dialog").toInt())
            }
        }

        // Tapping anywhere in the popup closes it.
        view?.setOnClickListener { dismissTipPopup(popup, it) }
    }


    private fun dismissTipPopup(popup: FloatPopup, v: View) {
        popup.dismiss()
    }

    private fun putAccountArgs(
        appleId: String,
        appPwd: String,
        skeletonJson: String,
        args: ResultCallbackActivity.IntentBuilder
    ) {
        // account_create is true because this path always creates a new account.
        args.run {
            putInt("account_type", 4)
            putString("icloud_username", appleId)
            putString("icloud_pwd", appPwd)
            putString("icloud_skeletonjson", skeletonJson)
            putBoolean("account_create", true)
        }
    }
}
