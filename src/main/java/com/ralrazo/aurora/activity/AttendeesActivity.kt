package com.ralrazo.aurora.activity

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.ViewTreeObserver
import android.widget.EditText
import androidx.activity.compose.setContent
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.ime
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.u1_2
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalWindowInfo
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import calendar.agenda.calendarplanner.agendaplanner.R
import com.lorberio.resimpl.skin.data.SkinEntry
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.flow.FlowCollector
import app.theme.AppTypography
import theme.HandlerInterceptor
import app.theme.LocalSkinColors as LocalAppColors

class AttendeesActivity : BaseActivity() {
    private var inputText by mutableStateOf("")
    private var errorRes by mutableIntStateOf(0)
    private var suppressSearch = false

    private var recentMenuVisible by mutableStateOf(false)

    private var recentAttendees: List<String> = emptyList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        recentAttendees = readRecent(intent.getStringExtra("recent_attendees"))
        val skinEntry: SkinEntry? = getSkinEntry()
        setContent {
            // getSkinEntry must return non-null here, or this throws when the content is first
            // composed.
            HandlerInterceptor(skinEntry!!) {
                AttendeesScreen()
            }
        }
    }

    @Composable
    private fun AttendeesScreen() {
        val colors = LocalAppColors.current
        val windowFocused = LocalWindowInfo.current.isWindowFocused
        val ime = WindowInsets.ime
        val density = LocalDensity.current
        // Keyed on window focus so keyboard tracking restarts with a fresh previous-state flag
        // each time the window regains focus.
        LaunchedEffect(windowFocused) {
            watchFocus(windowFocused, ime, density)
        }

        Column(modifier = Modifier.fillMaxSize()) {
            Row {
                AndroidView(
                    factory = { context ->
                        EditText(context).apply {
                            addTextChangedListener(SearchTextWatcher(this@AttendeesActivity))
                            viewTreeObserver.addOnWindowFocusChangeListener(
                                FocusRequestListener(this, this@AttendeesActivity)
                            )
                        }
                    },
                    modifier = Modifier.weight(1f)
                )
                Text(
                    text = stringResource(R.string.general_done),
                    modifier = Modifier
                        .padding(end = 16.dp)
                        .background(colors.buttonBackground(), o.h_2.h())
                        .clickable { setImeVisible(true) }
                        .padding(horizontal = 16.dp, vertical = 5.dp),
                    style = AppTypography.labelStyle().copy(color = u1_2.b.f())
                )
            }

            // Zero means no error; any other value is treated as a string resource id.
            if (errorRes != 0) {
                Text(
                    text = stringResource(errorRes),
                    modifier = Modifier.padding(start = 16.dp, top = 8.dp)
                )
            }

            DropdownMenu(
                expanded = recentMenuVisible && recentAttendees.isNotEmpty(),
                onDismissRequest = { recentMenuVisible = false }
            ) {
                // Choosing an entry sets inputText and closes the menu, since showRecent defaults
                // to false.
                for (item in recentAttendees) {
                    DropdownItem(true, item, onClick = { submitInput(item) })
                }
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

    private fun trackEvent(event: String) {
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
        val ref = Ref.BooleanRef()
        // Emits true while the keyboard has a bottom inset above zero; snapshotFlow only emits
        // when that boolean changes.
        snapshotFlow { ime.getBottom(density) > 0 }.collect(FocusFlowCollector(ref, this))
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
        private val ref: Ref.BooleanRef,
        private val activity: AttendeesActivity
    ) : FlowCollector<Boolean> {
        /**
         * Only a visible-to-hidden change of the keyboard closes the menu: ref holds the previous
         * emission and starts false, so a first emission of false while the keyboard was never
         * shown leaves the menu alone.
         */
        override suspend fun emit(value: Boolean) {
            val isImeVisible = value
            if (
                ref.element
                && !isImeVisible
                && activity.hasWindowFocus()
                && !activity.isFinishing
            ) {
                activity.recentMenuVisible = false
            }
            // Recorded after the check, so the next emission is compared against this one rather
            // than against itself.
            ref.element = isImeVisible
        }
    }
}
