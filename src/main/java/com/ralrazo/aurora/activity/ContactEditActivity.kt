package com.ralrazo.aurora.activity

import app.adapter.ReminderTimeAdapter
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.provider.ContactsContract
import android.text.SpannableStringBuilder
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatDialog
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import calendar.agenda.calendarplanner.agendaplanner.R
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.Glide as ImageLoader
import com.ralrazo.aurora.database.contact.ContactManager
import com.ralrazo.aurora.database.contact.data.ContactData
import com.ralrazo.aurora.database.contact.data.ContactData.ContactDataUtils.getDateText
import com.ralrazo.aurora.database.contact.data.ContactExtra
import com.ralrazo.aurora.database.event.model.EventReminders
import com.ralrazo.aurora.dialog.ReminderDialog
import com.ralrazo.aurora.dialog.ReminderDialog2
import com.ralrazo.aurora.firebase.DataReportUtils
import com.ralrazo.aurora.manager.BillingManager
import com.ralrazo.aurora.utils.DialogUtils
import com.ralrazo.aurora.utils.LinkifyHelper
import com.ralrazo.aurora.view.ConstraintLayoutScroll
import app.dialog.DialogHelper
import app.recycler.ViewHelperHolder
import app.toast.ToastUtils
import intent.DensityUtils
import intent.ViewUtils

class ContactEditActivity(
    private val translucent: Boolean = true,
) : TranslucentActivity() {

    private var contactData: ContactData? = null
    var contactExtra: ContactExtra? = null
        private set
    private var startTimeOverride: Long? = null
    private var reminderAdapter: ReminderTimeAdapter? = null
    private var quickEdit: Boolean = true
    private var pendingReload: Boolean = false

    override fun onDataRefresh() {
        super.onDataRefresh()
        if (isActive) {
            if (ContactData.isContactMissing(contactData)) {
                finish()
            } else {
                refreshUi()
            }
        } else {
            // A hidden activity defers the reload; onResume applies it once the screen is visible
            // again.
            pendingReload = true
        }
    }

    init {
        isTranslucentEnabled = translucent
    }

    override fun isFullScreenPage(): Boolean {
        return true
    }

    fun getEnterAnimRes(): Int? {
         return R.anim.activity_bottom_in_half
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        getEnterAnimRes()?.let { overridePendingTransition(it, 0) }
        setContentView(R.layout.activity_contact_edit)
        // Callers see a cancel unless saveContact later replaces this with RESULT_OK.
        setResult(RESULT_CANCELED)

        val id = intent.getStringExtra("contact_db_id")
        quickEdit = intent.getBooleanExtra("contact_edit_quick", false)
        contactData = ContactManager.getContactData(id)
        if (contactData == null) {
            ToastUtils.showResourceToast(this, R.string.event_open_fail)
            finish()
            return
        }
        // Edit a copy so that changes only apply on save
        val extra = ContactExtra(contactData!!.syncId)
        val savedExtra = contactData!!.contactExtra
        // A contact with no saved extra starts from an empty ContactExtra keyed by its syncId.
        if (savedExtra != null) {
            extra.copyData(savedExtra)
        }
        contactExtra = extra
        // Falls back to the contact's own start time when the caller passes none; reminders and
        // the age text are computed against this value.
        startTimeOverride = getIntent().getLongExtra("contact_time_start", contactData!!.getStartTime())
        setupViews()
        refreshUi()
        DataReportUtils.logEvent("eventedit_contact_show")
    }

    override fun onResume() {
        super.onResume()
        if (pendingReload) {
            if (ContactData.isContactMissing(contactData)) {
                finish()
            } else {
                refreshUi()
            }
        }
    }

    override fun onEnterAnimationComplete() {
        super.onEnterAnimationComplete()
        updateBackground()
    }

    private fun setupViews() {
        val holder = skinContainer ?: return
        holder.setClickListenerAt(R.id.contact_contacts_area, ::onContactsClick)
        holder.setClickListenerAt(R.id.contact_edit_done, ::onEditDone)
        holder.setClickListenerAt(R.id.contact_description_click, ::onDescriptionClick)
        holder.setClickListenerAt(R.id.contact_reminders_click, ::onRemindersClick)
        holder.setClickListenerAt(R.id.contact_content_blank, ::onBlankClick)
        holder.setClickListenerAt(R.id.contact_edit_back, ::onBackClick)

        // The top area takes focus only in quick mode; leaving quick mode turns it off below.
        holder.setFocusableAt(R.id.contact_content_top, quickEdit)
        val contentContainer = holder.findViewById<ConstraintLayoutScroll>(R.id.contact_content)
        // Acts only once quick mode has ended. Calling it straight away covers activities opened
        // with quick mode already off.
        val updateBackgroundFn = {
            if (!quickEdit) {
                holder.setSkinBackground(holder.itemView, "quickBg")
                holder.setVisibleAt(R.id.skin_toolbar, true)
                holder.setFocusableAt(R.id.contact_bottom, false)
                holder.setFocusableAt(R.id.contact_content_top, false)
            }
        }
        updateBackgroundFn()

        holder.setClickListenerAt(R.id.contact_content_blank, ::onBlankBackClick)
        holder.setClickListenerAt(R.id.contact_content_top) { contentContainer.toggle() }

        contentContainer.setInQuick(quickEdit)
        contentContainer.setBlankViewId(R.id.contact_content_blank)
        contentContainer.setBottomViewId(R.id.contact_bottom)
        // The blank area keeps 56dp at the top when the sheet scrolls.
        contentContainer.setBlankRetainTop(DensityUtils.dp2px(56))
        contentContainer.setScrollListener(object : ConstraintLayoutScroll.ScrollListener {
            override fun onTopLeft() {
            }

            // Reaching the top leaves quick mode for the rest of this screen, so the reminder
            // picker below switches to the single-pick dialog.
            override fun onTopReached() {
                quickEdit = false
                updateBackgroundFn()
            }

            override fun onOffsetChanged(offset: Int) {
                shaderController?.handleScroll(false, offset, null)
            }
        })

        val data = contactData!!
        val start = startTimeOverride ?: data.getStartTime()
        reminderAdapter = ReminderTimeAdapter(
            showDelete = true, contact = data,
            contactTime = start
        )
        val reminderRv = holder.findViewById<RecyclerView>(R.id.contact_reminders_rv)
        ViewUtils.disableChangeAnimations(reminderRv)
        reminderRv.layoutManager = LinearLayoutManager(reminderRv.context)
        reminderRv.adapter = reminderAdapter
        // A null reminder marks a row with nothing to delete, so the tap opens the picker instead.
        reminderAdapter!!.addChildClickListener(R.id.reminder_delete) { item, _, _ ->
            val reminder = item as Long?
            // Without a reminder, open the picker instead of deleting
            if (reminder != null) {
                contactExtra?.deleteReminders(reminder)
                refreshUi()
            } else {
                showReminderDialog()
            }
        }
    }

    private fun onEditDone(view: View) {
        saveContact()
        DataReportUtils.logEvent("eventedit_contact_done_click")
    }

    private fun onContactsClick(view: View) {
        openContactApp()
        DataReportUtils.logEvent("eventedit_contact_click_contactgo")
    }

    private fun onDescriptionClick(view: View) {
        showDescriptionDialog()
        DataReportUtils.logEvent("eventedit_contact_click_descrip")
    }

    private fun onRemindersClick(view: View) {
        showReminderDialog()
        DataReportUtils.logEvent("eventedit_contact_click_remind")
    }

    private fun onBlankClick(view: View) {
        onBackPressedDispatcher.onBackPressed()
    }

    private fun onBackClick(view: View) {
        onBackPressedDispatcher.onBackPressed()
    }

    private fun onBlankBackClick(view: View) {
        onBackPressedDispatcher.onBackPressed()
    }

    fun showDescriptionDialog() {
        DialogUtils.createEditBuilder(this)
            .setTitleColor(R.string.event_description)
            .setEditHint(contactExtra?.description ?: "")
            .setLimitColor(R.string.dialog_input_limit)
            .setMaxLength(10000)
            .setCounterFormat("%1\$d/%2\$02d")
            .setListener(object : DialogHelper.DialogListener() {
                override fun onButtonClick(
                    dialog: AppCompatDialog,
                    holder: ViewHelperHolder,
                    id: Int
                ) {
                    if (id == 0) {
                        // Trimmed text is stored as is; an empty result hides the description row
                        // on refresh.
                        val text = holder.getTextAt(R.id.dialog_edit).trim()
                        contactExtra?.updateDescription(text)
                        refreshUi()
                    }
                }
            })
            .create()
    }

    fun showReminderDialog() {
        if (contactData == null) return
        val extra = contactExtra ?: return
        val start = startTimeOverride ?: return
        // In quick mode the dialog returns the whole reminder list plus the screen-lock status and
        // both replace the stored values. Otherwise one picked reminder is added to the list.
        if (quickEdit) {
            val dialog = ReminderDialog2(quickCreate = false)
            dialog.showReminderDialog(
                this,
                start,
                extra.eventReminders,
                true,
                extra.appSpecialInfo?.screenLockStatus ?: 0,
                listener = object : ReminderDialog2.ReminderListListener {
                    override fun onRemindersSaved(
                        remindersObj: EventReminders,
                        screenLockStatus: Int
                    ) {
                        extra.updateReminders(remindersObj)
                        extra.updateScreenLockStatus(screenLockStatus)
                        refreshUi()
                    }
                })
        } else {
            val dialog = ReminderDialog(allDay = true, enableTime = false)
            dialog.showReminderDialog(
                this,
                start,
                extra.eventReminders,
                callback = object : ReminderDialog.ReminderCallback {
                    override fun onReminderPicked(reminder: Long) {
                        extra.addReminders(reminder)
                        refreshUi()
                    }
                })
        }
    }

    fun openContactApp() {
        try {
            val data = contactData ?: return
            val intent = Intent(Intent.ACTION_EDIT)
            // Opens the contact in the system editor. A failure to start it, such as no app
            // handling the intent, is only logged.
            intent.setDataAndType(data.contactUri, ContactsContract.Contacts.CONTENT_ITEM_TYPE)
            startActivity(intent)
        } catch (e: Exception) {
            DataReportUtils.logException(e)
        }
    }

    fun saveContact() {
        val data = contactData ?: return
        val extra = contactExtra ?: return
        // Only this path writes the edited copy back and reports RESULT_OK to the caller.
        ContactManager.updateContactExtra(data, extra)
        setResult(RESULT_OK)
        onBackPressedDispatcher.onBackPressed()
    }

    fun refreshUi() {
        val data = contactData ?: return
        val holder = skinContainer ?: return

        holder.setBackgroundSkinAt(
            R.id.contact_color,
            "shape_oval_solid:" + ContactData.getContactGroupColor()
        )
        holder.setTextKeepVisibleAt(R.id.contact_title, data.getNameFormat(this))
        holder.setTextKeepVisibleAt(
            R.id.contact_date,
            data.getDateText(this)
        )

        val typeText = data.getTypeLabel(this)
        val ageText = data.getAge(this, startTimeOverride)
        // The separator between type and age shows only when both texts are non-blank.
        holder.setVisibleAt(R.id.contact_type_line, typeText.isNotBlank() && ageText.isNotBlank())
        holder.setTextOrGoneAt(R.id.contact_type, typeText)
        holder.setTextOrGoneAt(R.id.contact_age, ageText)

        val description = contactExtra?.description ?: ""
        if (description.isNotBlank()) {
            holder.setVisibleAt(R.id.contact_description, true)
            val descView = holder.findViewById<TextView>(R.id.contact_description)
            LinkifyHelper.linkify(this, this, descView, SpannableStringBuilder(description))
        } else {
            holder.setVisibleAt(R.id.contact_description, false)
        }

        val screenLockStatus = contactExtra?.appSpecialInfo?.screenLockStatus ?: 0
        // Only status 1 shows the switch as on; any other value shows it off.
        holder.setCheckedAt(R.id.contact_switch_alarm, screenLockStatus == 1)
        holder.setOnCheckedChangeListenerAt(R.id.contact_switch_alarm) { buttonView, isChecked ->
            if (buttonView.isPressed) {
                if (isChecked) {
                    requireFeature("alarm") {
                        if (BillingManager.isProUser) {
                            contactExtra?.updateScreenLockStatus(1)
                        } else {
                            // Users who are not pro have the switch turned back off, and the extra
                            // keeps its old status.
                            holder.setCheckedAt(R.id.contact_switch_alarm, false)
                        }
                    }
                } else {
                    contactExtra?.updateScreenLockStatus(0)
                }
            }
        }

        val countDown = contactExtra?.appSpecialInfo?.countDown ?: false
        holder.setCheckedAt(R.id.event_edit_switch_count_down, countDown)
        holder.setOnCheckedChangeListenerAt(R.id.event_edit_switch_count_down) { buttonView, isChecked ->
            if (buttonView.isPressed) {
                if (isChecked) {
                    requireFeature("event_count") {
                        if (BillingManager.isProUser) {
                            contactExtra?.appSpecialInfo?.countDown = true
                        } else {
                            holder.setCheckedAt(R.id.event_edit_switch_count_down, false)
                        }
                    }
                } else {
                    contactExtra?.appSpecialInfo?.countDown = false
                }
            }
        }

        val reminders = contactExtra?.eventReminders?.reminderTimes
            ?: ArrayList()
        // Sorting a copy leaves the stored reminder order untouched; [30, 0, 10] is shown as [0,
        // 10, 30].
        val sorted = ArrayList(reminders)
        sorted.sort()
        reminderAdapter?.items = sorted
        // The list is replaced wholesale, so the whole adapter is redrawn.
        reminderAdapter?.notifyDataSetChanged()

        // Contacts area
        holder.setTextOrGoneAt(R.id.contact_contacts_name, data.getNameFormat(this))
        // The avatar fallback uses the opposite tone of the theme so it stays visible on the
        // background.
        val defaultAvatar = if (isDarkMode()) {
            R.drawable.ic_user_avatar_light
        } else {
            R.drawable.ic_user_avatar_dark
        }
        val avatar = skinContainer!!.findViewById<ImageView>(R.id.contact_contacts_avatar)
        if (avatar != null) {
            if (!data.photoThumbnailUri.isNullOrBlank()) {
                ImageLoader.with(this).load(data.photoThumbnailUri)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .skipMemoryCache(true)
                    .placeholder(defaultAvatar)
                    .into(avatar)
            } else {
                avatar.setImageResource(defaultAvatar)
            }
        }
    }

    fun updateBackground() {
        val holder = skinContainer ?: return
        // Quick mode dims the screen behind the sheet; full edit uses the skin's quickBg
        // background.
        holder.setSkinBackground(holder.itemView, if (quickEdit) "black-70" else "quickBg")
    }

    fun clearBackground() {
        // Only quick mode's dimmed backdrop is cleared, so the exit animation does not carry the
        // dark overlay.
        if (quickEdit) {
            skinContainer?.itemView?.setBackgroundColor(Color.TRANSPARENT)
        }
    }

    override fun finish() {
        // Clears the backdrop before the base class starts the exit.
        clearBackground()
        super.finish()
    }

    override fun onPrepareExit() {
        if (quickEdit) {
            clearBackground()
        }
        super.onPrepareExit()
    }

    /**
     * Runs onResult at once for a pro user; other users see the pro page first, and onResult runs
     * when it closes (the callers check the pro state again).
     */
    private fun requireFeature(source: String, onResult: () -> Unit) {
        if (BillingManager.isProUser) {
            onResult()
        } else {
            toVipPage(source) { onResult() }
        }
    }

}
