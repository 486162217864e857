package com.ralrazo.aurora.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Patterns
import android.view.KeyEvent
import android.view.ViewTreeObserver
import android.view.inputmethod.EditorInfo
import android.widget.EditText

import androidx.activity.OnBackPressedCallback
import androidx.activity.compose.setContent
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.ime
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawingPadding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalWindowInfo
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.DpOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.compose.ui.window.PopupProperties
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat

import calendar.agenda.calendarplanner.agendaplanner.R
import com.lorberio.resimpl.skin.SkinHelper
import com.ralrazo.aurora.compose.FeedbackText
import com.ralrazo.aurora.drivesync.helper.SyncPrefItemHelper
import com.ralrazo.aurora.firebase.DataReportUtils
import com.ralrazo.aurora.utils.ShareFeedbackUtils
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import app.theme.CalendarTheme as AppTheme
import app.theme.AppTypography.bodyTextStyle
import app.ui.topbar.CommonTopBar
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.flow.FlowCollector
import androidx.compose.material3.MaterialTheme
import androidx.compose.ui.unit.Density

class AttendeesActivity : BaseActivity() {
    companion object

    private lateinit var emailField: EditText
    private var suppressTextChange = false
    private val addedEmails = androidx.compose.runtime.mutableStateListOf<String>()
    private var inputText by mutableStateOf("")
    private var errorRes by mutableIntStateOf(0)
    private var recentMenuVisible by mutableStateOf(true)
    private var suppressSearch = false
    private var recentAttendees: List<String> = emptyList()
    private lateinit var recent: MutableList<String>
    private var addedCount by mutableIntStateOf(0)
    private val reportInvite by lazy {
        intent.getBooleanExtra("report_invite", false)
    }

    @Composable
    private fun AttendeesScreen() {
        val colors = MaterialTheme.colorScheme
        val scrollState = rememberScrollState()
        val density = LocalDensity.current
        val ime = WindowInsets.ime
        val windowFocused = LocalWindowInfo.current.isWindowFocused
        // The collector only runs while the window has focus. Once the keyboard goes fully hidden,
        // the suggestion menu is closed, so it never floats over an empty screen.
        LaunchedEffect(windowFocused, density) {
            if (windowFocused) {
                snapshotFlow { ime.getBottom(density) > 0 }.collect { visible ->
                    if (!visible) {
                        recentMenuVisible = false
                    }
                }
            }
        }

        val query = inputText.trim()
        // Keyed on a copy of addedEmails, so adding or removing an attendee recomputes the
        // suggestions as well as query changes do. Queries shorter than 2 characters give no
        // suggestions.
        val filteredRecent = remember(query, addedEmails.toList()) {
            if (query.length < 2) emptyList() else {
                val list = mutableListOf<String>()
                // A query that is already a full address becomes the first suggestion. A matching
                // recent entry is used instead of the typed text, keeping its stored casing. It is
                // left out if already added.
                if (android.util.Patterns.EMAIL_ADDRESS.matcher(query).matches()) {
                    if (addedEmails.any { it.equals(query, ignoreCase = true) }) {
                        // Skip
                    } else {
                        list.add(recent.find { it.equals(query, ignoreCase = true) } ?: query)
                    }
                }

                recent.forEach {
                    if (it.contains(query, ignoreCase = true) &&
                        addedEmails.none { item -> item.equals(it, true) } &&
                        list.none { item -> item.equals(it, true) }
                    ) {
                        list.add(it)
                    }
                }
                list
            }
        }

        Column(Modifier
            .fillMaxSize()
            .background(colors.background)
            .pointerInput(Unit) {
                detectTapGestures(onTap = {
                    clearInputFocus()
                })
            }
            .safeDrawingPadding()) {

            CommonTopBar(
                titleRes = R.string.attendees_add_title,
                onNavClick = { finishWithResult(false) },
                actions = {
                    Text(
                        text = stringResource(R.string.general_done),
                        color = colors.onSurface,
                        fontSize = 16.sp,
                        modifier = Modifier
                            .clickable { finishWithResult(true) }
                            .padding(horizontal = 16.dp)
                    )
                }
            )

            Column(
                Modifier.fillMaxWidth().weight(1f).padding(horizontal = 16.dp)
            ) {
                var menuAnchorWidth by remember {
                    mutableIntStateOf(0)
                }
                Box(modifier = Modifier.fillMaxWidth().onSizeChanged { size ->
                    menuAnchorWidth = size.width
                }) {
                    val hintText = stringResource(R.string.attendees_email_hint)
                    val addLabel = stringResource(R.string.general_add)
                    val textColor = colors.onSurface.toArgb()
                    AndroidView(
                        factory = { ctx ->
                            EditText(ctx).apply {
                                emailField = this
                                setSingleLine(true)
                                inputType = android.text.InputType.TYPE_CLASS_TEXT or android.text.InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
                                imeOptions = EditorInfo.IME_FLAG_NO_EXTRACT_UI
                                // 1001 is the action id paired with the add label on the keyboard
                                setImeActionLabel(addLabel, 1001)
                                setTextColor(textColor)
                                setHintTextColor(colors.onSurface.copy(alpha = 0.4f).toArgb())
                                setTextSize(16f)
                                hint = hintText
                                background = null
                                setPadding(0, 0, 0, 0)
                                // Besides the custom 1001 action and Done, this accepts IME_NULL
                                // without an event, and a hardware Enter only on key-down. That
                                // keeps a single press from adding twice on both down and up.
                                setOnEditorActionListener { _, actionId, event ->
                                    val isEnterKey = event != null && event.keyCode == KeyEvent.KEYCODE_ENTER && event.action == KeyEvent.ACTION_DOWN
                                    if (actionId == 1001 || actionId == EditorInfo.IME_ACTION_DONE ||
                                        (actionId == EditorInfo.IME_NULL && event == null) || isEnterKey
                                    ) {
                                        handleInput(text.toString())
                                        true
                                    } else {
                                        false
                                    }
                                }
                                addTextChangedListener(object : TextWatcher {
                                    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
                                    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
                                    override fun afterTextChanged(s: Editable?) {
                                        // Programmatic writes set suppressTextChange first, so
                                        // only real typing clears the error and reopens the
                                        // suggestion menu.
                                        if (suppressTextChange) return
                                        inputText = s?.toString().orEmpty()
                                        errorRes = 0
                                        recentMenuVisible = true
                                    }
                                })
                                // The field is created with any restored inputText, for example
                                // after rotation, and the cursor goes to the end. The suppress
                                // flag keeps this initial fill from counting as typing.
                                suppressTextChange = true
                                setText(inputText)
                                setSelection(length())
                                suppressTextChange = false
                                // Focus and the keyboard are requested only once the window has
                                // focus, and the listener removes itself so it runs a single time.
                                viewTreeObserver.addOnWindowFocusChangeListener(object : ViewTreeObserver.OnWindowFocusChangeListener {
                                    override fun onWindowFocusChanged(hasFocus: Boolean) {
                                        if (hasFocus) {
                                            viewTreeObserver.removeOnWindowFocusChangeListener(this)
                                            requestFocus()
                                            WindowCompat.getInsetsController(window, this@apply)
                                                .show(WindowInsetsCompat.Type.ime())
                                        }
                                    }
                                })
                            }
                        },
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(52.dp)
                            .background(colors.primaryContainer, RoundedCornerShape(8.dp))
                            .padding(horizontal = 16.dp),
                        update = { view ->
                            if (view.text.toString() != inputText) {
                                suppressTextChange = true
                                view.setText(inputText)
                                view.setSelection(view.length())
                                suppressTextChange = false
                            }
                            view.setTextColor(textColor)
                            view.setImeActionLabel(addLabel, 1001)
                        }
                    )

                    // The menu shows only while there are suggestions, the user hasn't dismissed
                    // it, and no error is displayed. With focusable = false it does not take focus
                    // from the EditText, so typing continues.
                    DropdownMenu(
                        expanded = filteredRecent.isNotEmpty() && recentMenuVisible && errorRes == 0,
                        onDismissRequest = { recentMenuVisible = false },
                        offset = DpOffset(0.dp, 4.dp),
                        modifier = Modifier
                            .width(with(density) { menuAnchorWidth.toDp() })
                            .heightIn(max = 240.dp),
                        shape = RoundedCornerShape(10.dp),
                        containerColor = colors.surface,
                        properties = PopupProperties(
                            focusable = false
                        )
                    ) {
                        filteredRecent.forEach { email ->
                            DropdownMenuItem(
                                text = {
                                    Text(text = email, color = colors.onSurface)
                                },
                                onClick = {
                                    inputText = email
                                    handleInput(email, trackStats = false, markInvalid = false)
                                    recentMenuVisible = false
                                    emailField.setText("")
                                }
                            )
                        }
                    }
                }

                if (errorRes != 0) {
                    Row(
                        modifier = Modifier.padding(top = 6.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Image(
                            painter = painterResource(R.drawable.ic_attendees_warm),
                            contentDescription = null,
                            modifier = Modifier.size(14.dp)
                        )
                        Text(
                            text = stringResource(errorRes),
                            color = Color(0xFFDC6D6D),
                            fontSize = 12.sp,
                            modifier = Modifier.padding(start = 4.dp),
                            lineHeight = 16.sp
                        )
                    }
                }

                // The inner column is at least the available height, and SpaceBetween pins the
                // feedback button to the bottom when the list is short.
                BoxWithConstraints(
                    modifier = Modifier
                        .fillMaxSize()
                        .padding(top = 8.dp)
                ) {
                    val screenHeight = maxHeight
                    var contentHeight by remember { mutableIntStateOf(0) }
                    var viewportHeight by remember { mutableIntStateOf(0) }
                    // This scrolls to the bottom after each add, but only when the list is taller
                    // than the visible area.
                    LaunchedEffect(addedCount) {
                        if (contentHeight > viewportHeight) {
                            scrollState.animateScrollTo(scrollState.maxValue)
                        }
                    }

                    Column(
                        modifier = Modifier
                            .fillMaxWidth()
                            .imePadding()
                            .onSizeChanged { viewportHeight = it.height }
                            .verticalScroll(scrollState)
                            .heightIn(min = screenHeight),
                        verticalArrangement = Arrangement.SpaceBetween
                    ) {
                        Column(
                            modifier = Modifier
                                .fillMaxWidth()
                                .onSizeChanged { contentHeight = it.height }
                        ) {
                            if (addedEmails.isNotEmpty()) {
                                SectionTitle(text = stringResource(R.string.attendees_added, addedEmails.size))
                                addedEmails.toList().forEach { email ->
                                    AddedAttendee(
                                        email = email,
                                        onRemove = {
                                            addedEmails.remove(email)
                                        }
                                    )
                                }
                            } else if (query.isEmpty() && recent.isNotEmpty()) {
                                SectionTitle(text = stringResource(R.string.attendees_recent))
                                recent.forEach { email ->
                                    AttendeeRow(
                                        isAdded = false,
                                        email = email,
                                        onClick = {
                                            trackEvent("event_invite_pg_withrec_rec_click")
                                            handleInput(email, trackStats = false)
                                        }
                                    )
                                }
                            }
                        }

                        FeedbackText(
                            onClick = {
                                ShareFeedbackUtils.sendFeedback(this@AttendeesActivity, "Invite")
                            },
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(top = 16.dp, bottom = 40.dp)
                        )
                    }
                }
            }

        }
    }

    @Composable
    private fun SectionTitle(text: String) {
        Text(
            text = text,
            modifier = Modifier.padding(
                start = 0.dp,
                top = 24.dp,
                end = 0.dp,
                bottom = 8.dp
            ),
            fontSize = 14.sp,
            style = bodyTextStyle.copy(color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.7f))
        )
    }

    @Composable
    private fun AddedAttendee(email: String, onRemove: () -> Unit) {
        val colors = MaterialTheme.colorScheme
        Row(
            modifier = Modifier
                .padding(bottom = 6.dp)
                .background(colors.primaryContainer, CircleShape)
                .heightIn(min = 40.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Box(
                modifier = Modifier
                    .padding(start = 4.dp)
                    .size(28.dp)
                    .background(colors.onSurface.copy(alpha = 0.08f), CircleShape),
                contentAlignment = Alignment.Center
            ) {
                Text(
                    text = email.firstOrNull()?.uppercase().orEmpty(),
                    color = colors.onSurface.copy(alpha = 0.5f),
                    fontSize = 12.sp
                )
            }
            Text(
                text = email,
                modifier = Modifier
                    .weight(1f, fill = false)
                    .padding(start = 8.dp),
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
                style = bodyTextStyle.copy(color = colors.onSurface)
            )
            Text(
                text = "×",
                color = colors.onSurface.copy(alpha = 0.5f),
                fontSize = 20.sp,
                modifier = Modifier
                    .clickable { onRemove() }
                    .padding(horizontal = 10.dp)
            )
        }
    }

    @Composable
    private fun AttendeeRow(
        isAdded: Boolean = true,
        email: String,
        onClick: (() -> Unit)? = null,
        onRemove: (() -> Unit)? = null
    ) {
        val colors = MaterialTheme.colorScheme

        Row(
            modifier = Modifier
                .fillMaxWidth()
                .heightIn(min = 48.dp)
                .then(
                    if (onClick != null) {
                        Modifier.clickable {
                            onClick()
                        }
                    } else {
                        Modifier
                    }
                ),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Box(
                modifier = Modifier
                    .padding(start = if (isAdded) 12.dp else 0.dp)
                    .size(32.dp)
                    .background(colors.primaryContainer, CircleShape),
                contentAlignment = Alignment.Center
            ) {
                Text(
                    text = email.firstOrNull()?.uppercase().orEmpty(),
                    color = colors.onSurface.copy(alpha = 0.5f),
                    fontSize = 12.sp
                )
            }
            Text(
                text = email,
                color = colors.onSurface,
                fontSize = 14.sp,
                modifier = Modifier
                    .weight(1f)
                    .padding(start = 8.dp),
                overflow = TextOverflow.Ellipsis,
                maxLines = 1
            )
            if (onRemove != null) {
                Text(
                    text = "×",
                    color = colors.onSurface.copy(alpha = 0.5f),
                    fontSize = 24.sp,
                    modifier = Modifier
                        .clickable { onRemove() }
                        .padding(horizontal = 12.dp)
                )
            }
        }
    }

    /**
     * Returns false only when validation fails. Empty or blank input returns true without change,
     * so an empty field never blocks finishing.
     */
    fun handleInput(raw: String, trackStats: Boolean = true, markInvalid: Boolean = true): Boolean {
        val value = raw.trim()
        // "New" means not found in the recent list, ignoring case. It only selects which analytics
        // events are sent.
        val isNewEmail = recent.none { it.equals(value, ignoreCase = true) }
        if (trackStats && value.isNotEmpty()) {
            trackEvent("event_invite_pg_input_add")
            trackEvent(if (isNewEmail) "event_invite_pg_input_add_new" else "event_invite_pg_input_add_old")
        }
        if (value.isEmpty()) return true
        // Checks run in this order, so only the first failure is shown: format, then a duplicate
        // ignoring case, then the cap. With 20 already added, the 21st valid address gets the
        // limit error.
        val error = when {
            !android.util.Patterns.EMAIL_ADDRESS.matcher(value).matches() -> R.string.attendees_invalid
            addedEmails.any { it.equals(value, ignoreCase = true) } -> R.string.attendees_duplicate
            addedEmails.size >= 20 -> R.string.attendees_limit
            else -> 0
        }
        errorRes = error
        if (errorRes != 0) {
            if (trackStats && isNewEmail) {
                trackEvent("event_invite_pg_input_add_new_fail")
                trackEvent(
                    when (errorRes) {
                        R.string.attendees_limit -> "event_invite_pg_input_add_new_fail_lim"
                        R.string.attendees_duplicate -> "event_invite_pg_input_add_new_fail_rep"
                        R.string.attendees_invalid -> "event_invite_pg_input_add_new_fail_inva"
                        else -> "event_invite_pg_input_add_new_fail_lim"
                    }
                )
            }
            // On failure the text is kept so the user can correct it. With markInvalid, focus and
            // the keyboard go back to the field.
            recentMenuVisible = false
            if (markInvalid) {
                emailField.requestFocus()
                WindowCompat.getInsetsController(window, emailField)
                    .show(WindowInsetsCompat.Type.ime())
            }
            return false
        }
        if (trackStats && isNewEmail) {
            trackEvent("event_invite_pg_input_add_new_suc")
        }
        // addedCount only ever increases. It drives the auto-scroll effect, so a removal never
        // triggers a scroll.
        addedEmails.add(value)
        addedCount += 1
        inputText = ""
        recentMenuVisible = true
        return true
    }

    private fun clearInputFocus() {
        recentMenuVisible = false
        WindowCompat.getInsetsController(window, emailField)
            .hide(WindowInsetsCompat.Type.ime())
    }

    private fun trackEvent(event: String) {
        if (reportInvite) {
            DataReportUtils.reportEvent(event)
        }
    }

    /**
     * On Done, any pending typed text is submitted first. An invalid entry aborts finishing so the
     * error stays visible. Back skips validation and still returns the current list.
     */
    private fun finishWithResult(isSend: Boolean) {
        if (isSend) {
            trackEvent("event_invite_pg_done")
            if (!handleInput(inputText, trackStats = false)) {
                return
            }
            if (reportInvite && addedEmails.isNotEmpty()) {
                DataReportUtils.reportEventWithParam(
                    "event_invite_pg_done_withinvite",
                    "detail",
                    "event_invite_pg_done_withinvite_${addedEmails.size}"
                )
            }
            // Each added address is moved to the front of the recent list, replacing any case
            // variant but keeping the stored casing. The last-added address therefore ends up
            // first. Only the first 20 are persisted.
            addedEmails.forEach { email ->
                val matched = recent.firstOrNull { it.equals(email, ignoreCase = true) }
                recent.removeAll { it.equals(email, ignoreCase = true) }
                recent.add(0, matched ?: email)
            }
            SyncPrefItemHelper.putString(
                "attendees_recent_emails",
                Gson().toJson(recent.take(20))
            )
        } else {
            trackEvent("event_invite_pg_quit")
        }
        val data = Intent().putStringArrayListExtra(
            "attendees_emails",
            ArrayList(addedEmails)
        )
        // RESULT_OK is sent for both Done and Back, so the caller always receives the current list
        // of attendees.
        setResult(Activity.RESULT_OK, data)
        finish()
    }

    /**
     * Missing, empty or malformed stored JSON yields an empty list instead of failing. Gson
     * returns null for empty input, which the elvis operator covers.
     */
    private fun readRecent(): MutableList<String> {
        return try {
            val json = SyncPrefItemHelper.getString("attendees_recent_emails")
            Gson().fromJson(
                json,
                object : TypeToken<MutableList<String>>() {}.type
            ) ?: mutableListOf()
        } catch (e: Exception) {
            mutableListOf()
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        outState.putStringArrayList(
            "attendees_emails",
            ArrayList(addedEmails)
        )
        outState.putString("attendees_input", inputText)
        super.onSaveInstanceState(outState)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Saved state takes precedence over the intent extra, so edits made before recreation are
        // kept. Either source may be absent.
        addedEmails.addAll(
            savedInstanceState?.getStringArrayList("attendees_emails")
                ?: intent.getStringArrayListExtra("attendees_emails").orEmpty()
        )
        inputText = savedInstanceState?.getString("attendees_input") ?: ""
        recent = readRecent()
        // The page-show events are sent only on a fresh start, not after recreation.
        if (savedInstanceState == null) {
            trackEvent("event_invite_pg_show")
            trackEvent(if (recent.isEmpty()) "event_invite_pg_norec" else "event_invite_pg_withrec")
        }
        val theme = SkinHelper.getSkinEntryNotNull(this)
        // Content draws edge to edge, and safeDrawingPadding and imePadding on the screen keep it
        // clear of the system bars and keyboard.
        WindowCompat.setDecorFitsSystemWindows(window, false)
        WindowCompat.getInsetsController(window, window.decorView).isAppearanceLightStatusBars = theme.light
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                finishWithResult(false)
            }
        })
        setContent {
            AppTheme(theme) {
                AttendeesScreen()
            }
        }
    }

    @Composable
    private fun DropdownItem(
        enabled: Boolean,
        text: String,
        onClick: () -> Unit,
        modifier: Modifier = Modifier
    ) {
        DropdownMenuItem(
            text = { Text(text) },
            onClick = onClick,
            modifier = modifier,
            enabled = enabled
        )
    }

    /**
     * The suppress flag only spans the inputText assignment and is always reset to false
     * afterwards, so a later edit is never muted by an earlier call.
     */
    private fun submitInput(text: String, showRecent: Boolean = false, suppress: Boolean = false) {
        suppressSearch = suppress
        inputText = text
        suppressSearch = false
        recentMenuVisible = showRecent
    }

    private fun setImeVisible(visible: Boolean) {
        val controller = WindowCompat.getInsetsController(window, window.decorView)
        if (visible) {
            controller.show(WindowInsetsCompat.Type.ime())
        } else {
            controller.hide(WindowInsetsCompat.Type.ime())
        }
    }


    /**
     * Null, empty or malformed JSON all yield an empty list, so the recent menu simply never
     * expands.
     */
    private fun readRecent(json: String?): List<String> {
        if (json.isNullOrEmpty()) {
            return emptyList()
        }
        return runCatching {
            Gson().fromJson<List<String>>(json, object : TypeToken<List<String>>() {}.type)
        }.getOrNull() ?: emptyList()
    }

    private suspend fun watchFocus(
        windowFocused: Boolean,
        ime: WindowInsets,
        density: Density
    ) {
        // With the window unfocused nothing is collected; LaunchedEffect restarts this when focus
        // changes, cancelling the previous collection.
        if (!windowFocused) {
            return
        }
        val wasImeVisible = Ref.BooleanRef()
        // Emits true while the keyboard has a bottom inset above zero; snapshotFlow only emits
        // when that boolean changes.
        snapshotFlow { ime.getBottom(density) > 0 }.collect(FocusFlowCollector(wasImeVisible, this))
    }

    private class SearchTextWatcher(
        private val activity: AttendeesActivity
    ) : TextWatcher {
        override fun beforeTextChanged(
            charSequence: CharSequence?,
            start: Int,
            count: Int,
            after: Int
        ) = Unit

        override fun onTextChanged(
            charSequence: CharSequence?,
            start: Int,
            before: Int,
            count: Int
        ) {
            // Counts only real edits: with suppressSearch set, or when both before and count are
            // zero, no event is tracked, yet the state below is still updated.
            if (!activity.suppressSearch && (before != 0 || count != 0)) {
                activity.trackEvent("event_invite_pg_input")
            }
            activity.inputText = (charSequence?.toString() ?: "")
            // Any text change clears the shown error and asks for the recent menu.
            activity.errorRes = 0
            activity.recentMenuVisible = true
        }

        override fun afterTextChanged(editable: Editable?) = Unit
    }

    private class FocusRequestListener(
        private val text: EditText,
        private val activity: AttendeesActivity
    ) : ViewTreeObserver.OnWindowFocusChangeListener {
        /**
         * Losing focus is ignored and the listener stays attached until focus is gained.
         */
        override fun onWindowFocusChanged(hasFocus: Boolean) {
            if (!hasFocus) {
                return
            }
            // Removed before acting so focus and the keyboard are requested once, on the first
            // time the window gains focus, not on every later refocus.
            text.viewTreeObserver.removeOnWindowFocusChangeListener(this)
            text.requestFocus()
            WindowCompat.getInsetsController(activity.window, text).show(WindowInsetsCompat.Type.ime())
        }
    }

    // Hides the recent menu once the keyboard closes while the window still has focus.
    private class FocusFlowCollector(
        private val wasImeVisible: Ref.BooleanRef,
        private val activity: AttendeesActivity
    ) : FlowCollector<Boolean> {
        /**
         * Only a visible-to-hidden keyboard change closes the menu: wasImeVisible holds the previous
         * emission and starts false, so a first emission of false while the keyboard was never
         * shown leaves the menu alone.
         */
        override suspend fun emit(isImeVisible: Boolean) {
            if (
                wasImeVisible.element
                && !isImeVisible
                && activity.hasWindowFocus()
                && !activity.isFinishing
            ) {
                activity.recentMenuVisible = false
            }
            // Recorded after the check, so the next emission is compared against this one rather
            // than against itself.
            wasImeVisible.element = isImeVisible
        }
    }
}
