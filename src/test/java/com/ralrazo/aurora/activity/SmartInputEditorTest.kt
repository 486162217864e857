package com.ralrazo.aurora.activity

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.os.Looper
import android.speech.RecognizerIntent
import android.view.View
import android.widget.EditText
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.facebook.internal.FacebookInitProvider
import calendar.agenda.calendarplanner.agendaplanner.R
import com.ralrazo.aurora.TestDatabase
import com.ralrazo.aurora.database.event.EventRepository
import com.ralrazo.aurora.database.event.data.EventBean
import org.junit.After
import org.junit.Assert.assertEquals
import com.lorberio.googlebilling.BillingManager as GoogleBilling
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.time.Duration
import java.time.Instant
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.ZoneId
import java.util.Locale

/**
 * Smart input: a phrase typed into the editor's title becomes the event's date and time, in the
 * language of the device, and leaves the rest as the title; spoken into the title's microphone by
 * a pro user, it does the same.
 */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
class SmartInputEditorTest {
    private val app get() = RuntimeEnvironment.getApplication()
    private val locale = Locale.getDefault()

    @Before
    fun setUp() {
        TestDatabase.open()
    }

    @After
    fun tearDown() {
        Locale.setDefault(locale)
        TestDatabase.close()
    }

    /** Types the phrase into a new event's title in the quick editor, saves, and reads it back. */
    private fun typeAndSave(phrase: String): EventBean {
        val editor = quickEditor(phrase)
        (editor.viewHolder!!.findView(R.id.event_edit_input) as EditText).setText(phrase)
        return save(editor)
    }

    /** A new event's quick editor whose recogniser has read the phrase before. */
    private fun quickEditor(phrase: String): EventEditActivity {
        val intent = Intent(app, EventEditActivity::class.java).putExtra("event_edit_quick", true)
        val editor = Robolectric.buildActivity(EventEditActivity::class.java, intent).setup().get()
        val input = editor.viewHolder!!.findView(R.id.event_edit_input) as EditText
        // RecognitionSafety gives up after 100 ms; a cold JVM loads the recogniser on the first run.
        repeat(3) {
            input.setText(phrase)
            input.setText("")
        }
        return editor
    }

    private fun save(editor: EventEditActivity): EventBean {
        editor.viewHolder!!.findView(R.id.event_edit_done).performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        val syncId = shadowOf(editor).resultIntent.getStringExtra("event_sync_id")
        return EventRepository.findEventBySyncId(syncId)!!
    }

    private fun start(event: EventBean): LocalDateTime =
        LocalDateTime.ofInstant(Instant.ofEpochMilli(event.startTime.time), ZoneId.systemDefault())

    @Test
    fun englishTomorrowAtThreeSetsTheStart() {
        Locale.setDefault(Locale.US)
        val event = typeAndSave("Dentist Qx41 tomorrow at 3pm")
        assertEquals(LocalDate.now().plusDays(1).atTime(15, 0), start(event))
        assertEquals("Dentist Qx41", event.title)
    }

    @Test
    fun germanMorgenUm15UhrSetsTheStart() {
        Locale.setDefault(Locale.GERMANY)
        val event = typeAndSave("Zahnarzt Qx42 morgen um 15 Uhr")
        assertEquals(LocalDate.now().plusDays(1).atTime(15, 0), start(event))
        assertEquals("Zahnarzt Qx42", event.title)
    }

    @Test
    fun anEmptyTitleIsSavedAsTyped() {
        // No title source and nothing recognised: the editor saves the event with the empty input as its title.
        assertEquals("", typeAndSave("").title)
    }

    @Test
    fun spokenPhraseFillsTheTitleForProUsersOnly() {
        Locale.setDefault(Locale.US)
        // The device has a speech recogniser.
        shadowOf(app.packageManager).addResolveInfoForIntent(
            Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH),
            ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "com.example.speech"; name = "com.example.speech.Recognizer" } }
        )
        val phrase = "Dentist Qx43 tomorrow at 3pm"
        val editor = quickEditor(phrase)
        val mic = editor.viewHolder!!.findView(R.id.voice_smart_input_title)
        assertEquals(View.VISIBLE, mic.visibility)

        mic.performClick()
        val pro = shadowOf(app).nextStartedActivity
        assertEquals(BaseActivity.PRO_PAGE, pro.component?.className)
        assertEquals("voice_smart_input", pro.getStringExtra("from_page"))

        // The purchase report needs the Facebook SDK's init provider, which Android starts with the process.
        Robolectric.setupContentProvider(FacebookInitProvider::class.java)
        val products = GoogleBilling.getInstance().getProductCache().getProductData("inapp")
        try {
            GoogleBilling.getInstance().onPurchasesUpdated(
                BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build(),
                listOf(Purchase(
                    """{"orderId":"$ORDER_ID","packageName":"calendar.agenda.calendarplanner.agendaplanner",""" +
                        """"productId":"calendar_otp_v01","purchaseTime":${System.currentTimeMillis()},""" +
                        """"purchaseState":0,"purchaseToken":"token-$ORDER_ID","acknowledged":true}""",
                    "signature"
                ))
            )
            mic.performClick()
            val speech = shadowOf(app).nextStartedActivity
            assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, speech.action)
            shadowOf(editor).receiveResult(
                speech, Activity.RESULT_OK,
                Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, arrayListOf(" ", phrase))
            )
            val event = save(editor)
            assertEquals(LocalDate.now().plusDays(1).atTime(15, 0), start(event))
            assertEquals("Dentist Qx43", event.title)
        } finally {
            products.purchaseMap.remove(ORDER_ID)
            products.purchaseRecordMap.remove(ORDER_ID)
            products.foreverPurchaseMap.remove(ORDER_ID)
        }
    }

    companion object {
        const val ORDER_ID = "GPA.voice-input-test"
    }
}
