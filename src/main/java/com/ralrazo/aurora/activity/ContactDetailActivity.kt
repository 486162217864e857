package com.ralrazo.aurora.activity

import android.content.Intent
import android.content.res.Configuration
import android.graphics.Color
import android.os.Bundle
import android.provider.ContactsContract
import android.text.SpannableStringBuilder
import android.view.Gravity
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatDialog
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import calendar.agenda.calendarplanner.agendaplanner.R
import com.lorberio.libbase.ui.view.RoundImageView
import com.lorberio.resimpl.skin.data.SkinEntry
import com.bumptech.glide.Glide as ImageLoader
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.ralrazo.aurora.compose.ContactDetailContent
import com.ralrazo.aurora.compose.ContactDetailState
import com.ralrazo.aurora.database.contact.ContactManager
import com.ralrazo.aurora.database.contact.data.ContactData
import com.ralrazo.aurora.database.contact.data.ContactData.ContactDataUtils.getDateText
import com.ralrazo.aurora.database.event.EventReminderHelper
import com.ralrazo.aurora.firebase.DataReportUtils
import com.ralrazo.aurora.utils.DialogUtils
import com.ralrazo.aurora.utils.LinkifyHelper
import com.ralrazo.aurora.utils.ShareFeedbackUtils
import com.ralrazo.aurora.view.ConstraintLayoutScroll
import com.ralrazo.aurora.view.showMoreOperationMenu
import app.dialog.DialogHelper
import font.FontUtils
import intent.DensityUtils
import app.recycler.ViewHelperHolder
import app.theme.CalendarTheme as AppTheme
import app.toast.ToastUtils
import kotlin.math.min

class ContactDetailActivity(private val translucentEnabled: Boolean = true) : TranslucentActivity() {
    private var timeStart: Long? = null
    private var contactData: ContactData? = null
    private var areaHeightApplied = false
    private var needsReload = false
    private var inQuickMode = true
    private val uiState = mutableStateOf(ContactDetailState())
    private val skinState = mutableStateOf<SkinEntry?>(null)
    /**
     * Created once and reused, so every recomposition receives the same view instances rather than
     * new ones.
     */
    private val titleViewLazy = lazy { createTitleView(this) }
    private val avatarViewLazy = lazy { createAvatarView(this) }

    init {
        // The translucent theme itself is always applied by TranslucentActivity.
        isTranslucentEnabled = translucentEnabled
    }

    override fun onSkinChanged(skinEntry: SkinEntry?, isSkinVip: Boolean) {
        super.onSkinChanged(skinEntry, isSkinVip)
        // A null skin is ignored, so the last known skin stays in effect for the compose theme.
        if (skinEntry != null) {
            skinState.value = skinEntry
        }
    }

    /**
     * While the screen is in the background, the reload waits until onResume. A contact deleted
     * meanwhile closes the screen instead of refreshing.
     */
    override fun onDataRefresh() {
        super.onDataRefresh()
        if (isActive) {
            if (ContactData.isContactMissing(contactData)) {
                finish()
                return
            }
            refreshContent()
        } else {
            needsReload = true
        }
    }

    fun setQuickMode(value: Boolean) {
        inQuickMode = value
    }

    fun resetItemBackground() {
        if (inQuickMode) {
            skinContainer?.itemView?.setBackgroundColor(Color.TRANSPARENT)
        }
    }

    /**
     * Applied only after the enter animation, and only in quick mode, where the item view sits
     * over the previous screen.
     */
    fun applyQuickBackground() {
        if (inQuickMode) {
            val viewHolder = skinContainer
            viewHolder?.setSkinBackground(viewHolder.itemView, "black-70")
        }
    }

    private fun initView() {
        val viewHolder = skinContainer ?: return
        val contentLayout = viewHolder.findViewById<ComposeView>(R.id.contact_content_layout)
        // Caps the contact area to the parent's height once, after the content has its first layout.
        contentLayout.addOnLayoutChangeListener { _, _, top, _, bottom, _, _, _, _ ->
            val height = bottom - top
            val areaHeight = (contentLayout.parent as View).height
            // Runs once only. Zero heights from passes before measurement are skipped, and the
            // area gets the smaller of content and parent height, e.g. content 900 px in a 700 px
            // parent gives 700 px.
            if (!areaHeightApplied && height > 0 && areaHeight > 0) {
                areaHeightApplied = true
                viewHolder.setHeightAt(R.id.contact_area, min(height, areaHeight), true)
            }
        }
        contentLayout.setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
        contentLayout.setContent {
            AppTheme(skinEntry = skinEntryValue ?: getCurrentSkin()) {
                ContactDetailContent(
                    state = getUiState(),
                    descriptionView = getTitleView(),
                    avatarView = getAvatarImage(),
                    onContact = {
                        DataReportUtils.reportEvent("eventview_click_contactgo")
                        openSystemContactEditor()
                    },
                    onContentHeight = { size ->
                        val height = size.height
                        contentLayout.post {
                            // Posted so the resize happens outside the composition pass. Equal
                            // heights are skipped so that setting the same value does not start
                            // another layout round.
                            if (height > 0 && contentLayout.layoutParams.height != height) {
                                viewHolder.setHeightAt(R.id.contact_content_layout, height, true)
                            }
                        }
                    }
                )
            }
        }
        viewHolder.setClickListenerForIds({ v ->
            startEdit()
            DataReportUtils.reportEvent("eventview_edit_click")
            DataReportUtils.reportEvent("eventview_edit_click_contact")
        }, R.id.contact_detail_edit, R.id.contact_edit)
        viewHolder.setClickListenerAt(R.id.contact_content_blank) {
            onBackPressedDispatcher.onBackPressed()
        }
        viewHolder.setClickListenerAt(R.id.contact_back) {
            onBackPressedDispatcher.onBackPressed()
        }
        viewHolder.setClickListenerAt(R.id.contact_detail_more) {
            DataReportUtils.reportEvent("eventview_more_click")
            // The click is reported even when no contact is loaded. The menu opens only when one
            // is.
            val data = contactData ?: return@setClickListenerAt
            val moreView = viewHolder.findViewById<View>(R.id.contact_detail_more)
            showMoreOperationMenu(
                moreView,
                data.convertEventBean(),
                this,
                Gravity.TOP,
                forceShowCopy = false,
                showShareText = true,
                showDeleteText = false,
                shareCallBack = {
                    DataReportUtils.reportEvent("eventview_more_share")
                    DataReportUtils.reportEvent("eventview_share_click_contact")
                    ShareFeedbackUtils.shareContact(this, data)
                    true
                }
            )
        }
        viewHolder.setClickListenerAt(R.id.contact_more) {
            DataReportUtils.reportEvent("eventview_more_click")
            val data = contactData ?: return@setClickListenerAt
            val moreView = viewHolder.findViewById<View>(R.id.contact_more)
            showMoreOperationMenu(
                moreView,
                data.convertEventBean(),
                this,
                Gravity.BOTTOM,
                forceShowCopy = false,
                showShareText = true,
                showDeleteText = false,
                shareCallBack = {
                    DataReportUtils.reportEvent("eventview_more_share")
                    DataReportUtils.reportEvent("eventview_share_click_contact")
                    ShareFeedbackUtils.shareContact(this, data)
                    true
                }
            )
        }
        viewHolder.setClickListenerForIds({ v ->
            DataReportUtils.reportEvent("eventview_delete")
            DataReportUtils.reportEvent("eventview_delete_click_contact")
            deleteContact()
        }, R.id.contact_delete, R.id.contact_detail_delete)
        // Focusable only in quick mode, where tapping the top strip expands the content.
        viewHolder.setFocusableAt(R.id.contact_content_top, inQuickMode)
        val contentScroll: ConstraintLayoutScroll = viewHolder.findView(R.id.contact_content) as ConstraintLayoutScroll
        viewHolder.setClickListenerAt(R.id.contact_content_top) {
            contentScroll.expandContent()
        }
        contentScroll.setInQuick(inQuickMode)
        contentScroll.setBlankViewId(R.id.contact_content_blank)
        contentScroll.setBottomViewId(R.id.contact_bottom)
        // Keeps 56 dp of the blank area at the top while the content is collapsed.
        contentScroll.setBlankRetainTop(DensityUtils.dpToPx(56))
        contentScroll.setScrollListener(object : ConstraintLayoutScroll.ScrollListener {
            // Leaves quick mode and switches to the full-screen look.
            override fun onTopReached() {
                inQuickMode = false
                viewHolder.setSkinBackground(viewHolder.itemView, "quickBg")
                viewHolder.setVisibleAt(R.id.skin_toolbar, true)
                viewHolder.setFocusableAt(R.id.contact_bottom, false)
                viewHolder.setFocusableAt(R.id.contact_content_top, false)
            }

            override fun onTopLeft() {
            }

            override fun onOffsetChanged(offset: Int) {
                shaderController?.handleScroll(false, offset, null)
            }
        })
        // Same full-screen look as onExpand, for a screen opened or restored outside quick mode.
        // contact_content_top was already made unfocusable above, because inQuickMode is false.
        if (!inQuickMode) {
            viewHolder.setSkinBackground(viewHolder.itemView, "quickBg")
            viewHolder.setVisibleAt(R.id.skin_toolbar, true)
            viewHolder.setFocusableAt(R.id.contact_bottom, false)
        }
    }

    /**
     * Background is reset before the exit starts, so the quick-mode dim does not linger during the
     * transition.
     */
    override fun finish() {
        resetItemBackground()
        super.finish()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // A configuration change can switch the skin between light and dark, so the theme state
        // and avatar are refreshed.
        skinState.value = getCurrentSkin()
        if (contactData != null) {
            refreshContent()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_contact_detail)
        val contactId = intent.getStringExtra("contact_db_id")
        // A saved state wins over the launch extra, so a screen that was expanded before
        // recreation does not reopen in quick mode.
        inQuickMode = if (savedInstanceState != null) {
            savedInstanceState.getBoolean("contact_in_quick")
        } else {
            intent.getBooleanExtra("contact_edit_quick", true)
        }

        contactData = ContactManager.getContactData(contactId)

        // Leaves before initView, so no listeners or compose content are bound for a missing
        // contact.
        if (contactData == null) {
            ToastUtils.showResourceToast(this, R.string.event_open_fail)
            finish()
            return
        }

        // Falls back to the contact's own start time when no occurrence time is passed. Age and
        // reminder texts are computed from this value.
        timeStart = intent.getLongExtra("contact_time_start", contactData!!.getStartTime())

        initView()
        refreshContent()
        reportEvent("eventview_show_total")
        if (inQuickMode) {
            DataReportUtils.reportEvent("eventview_show_quick")
            DataReportUtils.reportEvent("eventview_show_quick_contact")
        } else {
            DataReportUtils.reportEvent("eventview_show_full")
            DataReportUtils.reportEvent("eventview_show_full_contact")
        }
    }

    override fun onEnterAnimationComplete() {
        super.onEnterAnimationComplete()
        applyQuickBackground()
    }

    override fun onResume() {
        super.onResume()
        if (needsReload) {
            if (ContactData.isContactMissing(contactData)) {
                finish()
                return
            }
            refreshContent()
        }
    }

    /**
     * Stored before super so the value is part of the state that super saves.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        outState.putBoolean("contact_in_quick", inQuickMode)
        super.onSaveInstanceState(outState)
    }

    private val skinEntryValue: SkinEntry?
        get() = skinState.value

    private fun getAvatarImage(): RoundImageView {
        return avatarViewLazy.value
    }

    private fun getTitleView(): TextView {
        return titleViewLazy.value
    }

    private fun getUiState(): ContactDetailState {
        return uiState.value
    }

    private fun setUiState(value: ContactDetailState) {
        uiState.value = value
    }

    private fun startEdit() {
        // Editing needs both an occurrence time and a loaded contact. Without either, the tap does
        // nothing.
        val start = timeStart ?: return
        val data = contactData ?: return
        ActivityNavigator.openContactEditor(
            this,
            data,
            start,
            editQuick = false
        ) {
            // Runs when the editor reports back, so edits show without waiting for a data refresh.
            refreshContent()
        }
    }

    private fun refreshContent() {
        // Reloads by syncId instead of trusting the cached object. If the contact is gone, the old
        // UI stays and needsReload keeps its value, so the next resume tries again.
        val data = ContactManager.getContactData(contactData?.syncId) ?: return
        contactData = data
        val title = data.contactExtra?.description.orEmpty()

        // Cleared first so a remark that is now blank does not leave the previous text on screen.
        getTitleView().setText("")
        if (title.isNotBlank()) {
            val fmtTitle = SpannableStringBuilder(title)
            LinkifyHelper.linkify(this, this, getTitleView(), fmtTitle)
        }

        // The default avatar follows the current skin's lightness, which is why a configuration
        // change calls refreshContent again.
        val avatarDefault = if (isLightSkin()) {
            R.drawable.ic_user_avatar_light
        } else {
            R.drawable.ic_user_avatar_dark
        }
        ImageLoader.with(this).clear(getAvatarImage())

        if (!data.photoThumbnailUri.isNullOrBlank()) {
            ImageLoader.with(this)
                .load(data.photoThumbnailUri)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true)
                .placeholder(avatarDefault)
                .into(getAvatarImage())
        } else {
            getAvatarImage().setImageResource(avatarDefault)
        }

        val nameText = data.getNameFormat(this).toString()
        val dateText = data.getDateText(this)
        val typeText = data.getTypeLabel(this).toString()
        val ageText = data.getAge(this, timeStart)
        val groupColor = Color.parseColor(ContactData.getContactGroupColor())

        val reminderTimes = data.contactExtra?.eventReminders?.reminderTimes.orEmpty().sorted()
        // Each reminder offset in minutes is turned into text relative to the occurrence time
        // shown on this screen. An empty reminder list gives no texts.
        val reminderTexts = reminderTimes.map { minutes ->
            EventReminderHelper.getReminderText(
                this,
                timeStart ?: data.getStartTime(),
                minutes.toLong(),
                isAllDay = true
            ).toString()
        }
        // Only the value 1 turns autoView on. Any other value, or missing extra info, leaves it
        // off.
        val autoView = data.contactExtra?.appSpecialInfo?.screenLockStatus == 1
        val remarkVisible = title.isNotBlank()
        val countdown = data.contactExtra?.appSpecialInfo?.countDown == true

        setUiState(
            ContactDetailState(
                name = nameText,
                date = dateText,
                type = typeText,
                age = ageText,
                color = groupColor,
                reminders = reminderTexts,
                alarm = autoView,
                hasDescription = remarkVisible,
                countdown = countdown
            )
        )
        // Cleared only after a successful reload. The early return above leaves a pending reload
        // in place.
        needsReload = false
    }

    companion object {
        private fun createAvatarView(activity: ContactDetailActivity): RoundImageView {
            val imageView = RoundImageView(activity)
            val padding = DensityUtils.dpToPx(9)
            imageView.setPadding(padding, padding, padding, padding)
            imageView.setCornerRadius(DensityUtils.dpToPx(18).toFloat())
            return imageView
        }

        private fun createTitleView(activity: ContactDetailActivity): TextView {
            val titleView = TextView(activity)
            titleView.setTextSize(14f)
            titleView.setTypeface(FontUtils.getFont(activity, R.font.roboto_light))
            return titleView
        }
    }

    override fun onPrepareExit() {
        if (inQuickMode) {
            resetItemBackground()
        }
        super.onPrepareExit()
    }

    private fun deleteContact() {
        val data = contactData ?: return
        DataReportUtils.reportEvent("eventview_contact_delete_dl_show")
        DialogUtils.builder(this)
            .setTitle(R.string.birthday_contact_delete_title)
            .setConfirm(R.string.general_delete)
            .setCancel(R.string.general_cancel)
            .setCancelable(false)
            .setDialogListener(object : DialogHelper.DialogListener() {
                override fun onButtonClick(
                    dialog: AppCompatDialog,
                    holder: ViewHelperHolder,
                    which: Int
                ) {
                    // The dialog is dismissed before either branch runs. which == 0 is the confirm
                    // button.
                    DialogUtils.dismissSafely(this@ContactDetailActivity, dialog)
                    if (which == 0) {
                        DataReportUtils.reportEvent("eventview_contact_delete_dl_continue")
                        ContactManager.saveContact(this@ContactDetailActivity, data)
                        finish()
                    } else {
                        DataReportUtils.reportEvent("eventview_contact_delete_dl_cancel")
                    }
                }
            }).show()
    }

    private fun openSystemContactEditor() {
        // Failures such as no app handling ACTION_EDIT for the contact URI are reported instead of
        // crashing the screen.
        try {
            val data = contactData ?: return
            val intent = Intent(Intent.ACTION_EDIT).apply {
                setDataAndType(data.contactUri, ContactsContract.Contacts.CONTENT_ITEM_TYPE)
            }
            startActivity(intent)
        } catch (e: Exception) {
            DataReportUtils.reportException(e)
        }
    }
}
