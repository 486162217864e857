package com.ralrazo.aurora.compose

import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import calendar.agenda.calendarplanner.agendaplanner.R

/**
 * Icon showing the event's current colour; when shifted is true it is nudged 1.5 dp left,
 * otherwise left unmoved.
 */
class EventColorIconContent(
    private val shifted: Boolean,
    private val state: EventEditContentState,
) : Function2<Composer, Int, Unit> {

    @Composable
    fun Content() {
        Icon(
            painterResource(R.drawable.ic_event_color_select),
            stringResource(R.string.calendars_edit_event_color_title),
            Modifier
                .offset(x = if (shifted) (-1.5f).dp else 0f.dp)
                .size(24.dp),
            Color(state.color),
        )
    }

    private val content: @Composable () -> Unit = { Content() }

    @Suppress("UNCHECKED_CAST")
    override fun invoke(
        composer: Composer,
        changed: Int,
    ) {
        (content as Function2<Composer, Int, Unit>).invoke(composer, changed)
    }
}
