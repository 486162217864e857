/*
 * Shows the chosen date as text with a button that reopens GeneralDatePickerDialog. Both the date
 * and the dialog's visibility live in remembered Compose state: confirming stores the date and
 * closes the dialog, and dismissing only closes it.
 */
package com.ralrazo.aurora.activity

import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import calendar.agenda.calendarplanner.agendaplanner.R
import com.zenvitor.picker.GeneralDatePickerDialog
import java.time.LocalDate

/**
 * Debug page (Settings, test builds): opens the date picker and shows the date it returns.
 */
class PickerTestActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            // Starts true, so the dialog is open as soon as the page appears.
            var visible by remember { mutableStateOf(true) }
            // Starts at today and is passed as the dialog's initial date, so reopening starts from
            // the last confirmed date.
            var picked by remember { mutableStateOf(LocalDate.now()) }
            Column(Modifier.fillMaxSize().padding(16.dp)) {
                Text(picked.toString())
                Button(onClick = { visible = true }) {
                    Text(stringResource(R.string.general_select))
                }
            }
            // Placed outside the Column and driven only by the visible flag.
            GeneralDatePickerDialog(
                visible = visible,
                initialDate = picked,
                onConfirm = { date ->
                    picked = date
                    visible = false
                },
                onDismissRequest = { visible = false },
            )
        }
    }
}
