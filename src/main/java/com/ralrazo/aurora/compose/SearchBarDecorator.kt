package com.ralrazo.aurora.compose

import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp

import calendar.agenda.calendarplanner.agendaplanner.R

import com.ralrazo.aurora.viewmodel.RegionalViewModel

import app.theme.LocalSkinColors as LocalAppColors

import kotlin.jvm.functions.Function2
import kotlin.jvm.functions.Function3

// Decorates the search field: the text field itself plus a clear button while text is entered.
class SearchBarDecorator(val model: RegionalViewModel) : Function3<Function2<Composer, Int, Unit>, Composer, Int, Unit> {

    @Composable
    fun Decorate(innerTextField: @Composable () -> Unit) {
        val model = this.model
        Box(Modifier.fillMaxWidth(), contentAlignment = Alignment.CenterStart) {
            // The text field is drawn first, so the clear button placed after it sits on top.
            innerTextField()
            // The clear button exists only while searchText is non-empty; an empty query shows the
            // bare field.
            if (model.getSearchText().isNotEmpty()) {
                Row(
                    Modifier.align(Alignment.CenterEnd),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // The clear lambda is cached per model and rebuilt only when the model
                    // instance changes.
                    val onClear = remember(model) { { clearQuery(model) } }
                    // Clickable with default arguments and 4 dp end padding.
                    val modifier = Modifier
                        .size(32.dp)
                        .clickable(onClick = onClear)
                        .padding(end = 4.dp)
                    // The icon is tinted with the theme icon colour at 50% alpha.
                    Image(
                        painterResource(R.drawable.ic_stay_close),
                        null,
                        modifier,
                        colorFilter = ColorFilter.tint(LocalAppColors.current.iconColor().copy(alpha = 0.5f)),
                    )
                    Spacer(Modifier.width(12.dp))
                }
            }
        }
    }

    @Suppress("UNCHECKED_CAST")
    private val content: @Composable (@Composable () -> Unit) -> Unit = { innerTextField -> Decorate(innerTextField) }

    @Suppress("UNCHECKED_CAST")
    override fun invoke(innerTextField: Function2<Composer, Int, Unit>, composer: Composer, changed: Int) {
        (content as Function3<Function2<Composer, Int, Unit>, Composer, Int, Unit>).invoke(innerTextField, composer, changed)
    }

    companion object {
        private fun clearQuery(model: RegionalViewModel) {
            // An empty string clears the query, which also hides this button.
            model.updateSearchText("")
        }
    }
}
