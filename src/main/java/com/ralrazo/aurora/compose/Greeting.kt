package com.ralrazo.aurora.compose

import android.app.PendingIntent
import android.content.Intent

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp

import com.ralrazo.aurora.notification.alarm.AlarmReceiver

@Composable
fun Greeting(modifier: Modifier = Modifier) {
    val context = LocalContext.current
    val intent = Intent().apply {
        setClass(context, AlarmReceiver::class.java)
        putExtra("mytest", "test")
    }
    // Starts null, so the first text reads false until the button is pressed.
    val pendingIntentState = remember { mutableStateOf<PendingIntent?>(null) }

    val pendingIntentStateMutable = remember {
        mutableStateOf(
            PendingIntent.getBroadcast(context, 12346, intent, getPendingIntentFlagsMutable())
        )
    }

    Column(modifier = modifier.fillMaxSize(), horizontalAlignment = Alignment.CenterHorizontally) {
        // Order matters: the update-current call with request code 12346 creates the PendingIntent
        // first, so the following no-create lookup can find it.
        Button(onClick = {
            intent.putExtra("mytest", "test" + System.currentTimeMillis())
            pendingIntentState.value = PendingIntent.getBroadcast(context, 12346, intent, getPendingIntentFlagsImmutable())
            pendingIntentStateMutable.value = PendingIntent.getBroadcast(context, 12346, intent, getPendingIntentFlagsMutable())
        }) {
            Text("Content 1")
        }

        val pi = pendingIntentState.value
        Text(
            text = "pi1 is ${pi != null} ${pi?.getIntentSender()?.getCreatorPackage()}",
            modifier = Modifier.padding(16.dp)
        )

        val piMutable = pendingIntentStateMutable.value
        Text(
            text = "pi is ${piMutable != null} ${piMutable?.getIntentSender()?.getCreatorPackage()}",
            modifier = Modifier.padding(16.dp)
        )
    }
}

fun getPendingIntentFlagsMutable(): Int {
    // FLAG_NO_CREATE makes getBroadcast return null instead of creating one when no matching
    // PendingIntent exists, so the lower text can read false.
    return PendingIntent.FLAG_NO_CREATE or PendingIntent.FLAG_IMMUTABLE
}

fun getPendingIntentFlagsImmutable(): Int {
    // FLAG_UPDATE_CURRENT keeps an existing matching PendingIntent and replaces its extras, here
    // with the new timestamp.
    return PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
}
