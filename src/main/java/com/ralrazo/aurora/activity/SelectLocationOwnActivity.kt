/*
 * A Compose place picker whose text field starts with the "address" extra, or is empty when that
 * extra is absent. Every edit calls suggestions, and each callback replaces the list of tappable
 * places shown below the field. Keyboard Done, the Done button and a tapped place all end in
 * finishWithLocation, which returns the trimmed text as "location" with RESULT_OK and closes the
 * page. Subclasses override suggestions and may answer later; this base version answers at once
 * with an empty list.
 */
package com.ralrazo.aurora.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp
import app.theme.CalendarTheme
import calendar.agenda.calendarplanner.agendaplanner.R

/**
 * The app's own place picker for an event: a search field that starts with the address the editor
 * passed ("address"). Confirming returns the text as "location" with RESULT_OK; a place from
 * [suggestions] can be tapped instead.
 */
open class SelectLocationOwnActivity : BaseActivity() {

    override fun isComposePage(): Boolean = true

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        // A missing extra gives an empty starting text rather than null.
        val address = intent.getStringExtra("address").orEmpty()
        setContent {
            CalendarTheme(getSkinEntry()) {
                Surface(Modifier.fillMaxSize()) {
                    LocationPicker(address)
                }
            }
        }
    }

    /** Places matching the typed text; the app's own picker offers none. */
    protected open fun suggestions(query: String, result: (List<String>) -> Unit) {
        // Answered synchronously, so places stays empty.
        result(emptyList())
    }

    protected fun finishWithLocation(location: String) {
        // Trimmed here, so " Park " comes back as "Park", whether it was typed or tapped.
        setResult(Activity.RESULT_OK, Intent().putExtra("location", location.trim()))
        finish()
    }

    @Composable
    private fun LocationPicker(address: String) {
        // remember has no keys, so the edited text survives recomposition and address only sets
        // the first value.
        var text by remember { mutableStateOf(address) }
        var places by remember { mutableStateOf(emptyList<String>()) }
        Column(Modifier.fillMaxSize().padding(16.dp)) {
            // Each edit asks for suggestions, and the callback overwrites places whenever it runs.
            OutlinedTextField(
                value = text,
                onValueChange = { value ->
                    text = value
                    suggestions(value) { places = it }
                },
                modifier = Modifier.fillMaxWidth(),
                singleLine = true,
                leadingIcon = { LocationIconComposable.Content() },
                placeholder = { LocationHintComposable.Content() },
                trailingIcon = {
                    if (text.isNotEmpty()) {
                        // Clearing sets the text directly rather than through onValueChange, so
                        // suggestions is not called and the listed places stay as they were.
                        IconButton(onClick = { text = "" }) { LocationTrailingIconComposable.Content() }
                    }
                },
                keyboardOptions = KeyboardOptions(imeAction = ImeAction.Done),
                keyboardActions = KeyboardActions(onDone = { finishWithLocation(text) }),
            )
            // A tapped place is returned instead of the typed text.
            places.forEach { place ->
                Text(
                    place,
                    Modifier.fillMaxWidth().clickable { finishWithLocation(place) }.padding(vertical = 12.dp)
                )
            }
            // The button is disabled for blank text; the keyboard Done action has no such check
            // and can return an empty location.
            TextButton(onClick = { finishWithLocation(text) }, enabled = text.isNotBlank()) {
                Text(stringResource(R.string.general_done))
            }
        }
    }
}
