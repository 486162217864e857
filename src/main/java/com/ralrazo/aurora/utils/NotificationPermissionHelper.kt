package com.ralrazo.aurora.utils

import android.Manifest
import android.os.Build
import android.view.View
import android.widget.TextView
import permission.PermissionCallback
import com.ralrazo.aurora.activity.BaseActivity

class NotificationPermissionHelper {

    /**
     * The click always goes through the permission request. On SDK levels below TIRAMISU the click
     * does nothing and the text stays as it is.
     */
    fun bindPermissionClick(activity: BaseActivity, textView: TextView) {
        textView.setOnClickListener {
            requestNotificationPermission(activity, textView, it)
        }
    }

    private fun requestNotificationPermission(activity: BaseActivity, textView: TextView, v: View) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            activity.requestPermissionsWithCallback(
                arrayOf(Manifest.permission.POST_NOTIFICATIONS),
                object : PermissionCallback {
                    // Returning true lets every request go through, with no caller-side switch to
                    // turn it off.
                    override fun onDenied() = true

                    override fun onResult(
                        result: Map<String, Boolean>,
                        granted: Boolean,
                        shouldShowRationale: Boolean
                    ) {
                        // The prompt text is hidden once permission is granted. It is shown again
                        // on any denial, including a permanent one.
                        textView.visibility = if (granted) View.GONE else View.VISIBLE
                    }

                    // A dismissal leaves the text visibility unchanged.
                    override fun onCancel() {

                    }
                }
            )
        }
    }
}
