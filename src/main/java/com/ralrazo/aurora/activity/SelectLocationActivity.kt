package com.ralrazo.aurora.activity

import android.location.Geocoder
import android.os.Handler
import android.os.Looper
import java.util.Locale
import java.util.concurrent.Executors

/**
 * The place picker opened when a Maps key is configured ("api_key"): besides the typed text it
 * offers the places the platform Geocoder finds for it.
 */
class SelectLocationActivity : SelectLocationOwnActivity() {

    private val executor = Executors.newSingleThreadExecutor()
    private val mainHandler = Handler(Looper.getMainLooper())

    override fun suggestions(query: String, result: (List<String>) -> Unit) {
        if (query.isBlank() || !Geocoder.isPresent()) {
            result(emptyList())
            return
        }
        executor.execute {
            val places = try {
                @Suppress("DEPRECATION")
                Geocoder(this, Locale.getDefault()).getFromLocationName(query, 5).orEmpty()
                    .mapNotNull { it.getAddressLine(0) }
            } catch (e: Exception) {
                emptyList()
            }
            mainHandler.post { result(places) }
        }
    }

    override fun onDestroy() {
        executor.shutdownNow()
        super.onDestroy()
    }
}
