/*
 * Requests runtime permissions through the activity result registry and reports the answer to a
 * PermissionCallback. requestPermission answers at once when everything is already granted.
 * Otherwise it registers a one-shot launcher under a fresh key and launches the system request. It
 * then turns the answer into a per-permission map plus two flags, all granted and denied for good,
 * and hands them to onDenied or onResult. The companion holds static checks that Java code can
 * call without an instance.
 */
package com.lorberio.libbase.activity

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import permission.PermissionCallback
import java.util.concurrent.atomic.AtomicInteger

/**
 * Activity that requests runtime permissions and reports the answer to a PermissionCallback.
 */
open class PermissionsActivity : AppCompatActivity() {

    enum class AndroidPermissionType {
        AUDIO
    }

    /**
     * Gives each registration its own key, permissions_1, permissions_2 and so on, so a request
     * made before an earlier one returns does not clash with it.
     */
    private val permissionKeys = AtomicInteger()

    /**
     * Requests the permissions that are not granted yet. When all are granted already the callback
     * gets its result at once, without a system dialog.
     */
    fun requestPermission(permissions: Array<String>, callback: PermissionCallback?) {
        if (checkAllPermissions(this, permissions)) {
            // Every permission maps to true, and the last flag is false because nothing was
            // denied.
            callback?.onResult(permissions.associateWith { true }.toMutableMap(), true, false)
            return
        }
        // Declared before registering so the result lambda can unregister its own launcher; a
        // launcher registered with a key and no lifecycle owner stays in the registry until
        // unregister is called.
        var launcher: ActivityResultLauncher<Array<String>>? = null
        launcher = activityResultRegistry.register(
            "permissions_" + permissionKeys.incrementAndGet(),
            ActivityResultContracts.RequestMultiplePermissions()
        ) { granted ->
            launcher?.unregister()
            if (callback == null) return@register
            // The contract gives an empty map when the request ends without an answer, and that is
            // reported as a cancel rather than a denial.
            if (granted.isEmpty()) {
                callback.onCancel()
                return@register
            }
            // A permission counts as granted if the answer says so or a fresh check finds it
            // granted, so a name missing from the answer is not taken as denied.
            val results = permissions.associateWith { granted[it] == true || hasPermissions(this, it) }.toMutableMap()
            val allGranted = results.values.all { it }
            // A denied permission without a rationale to show is denied for good: the system
            // dialog will not appear again, only the app settings can grant it.
            val prevDenied = results.any { (name, ok) -> !ok && !ActivityCompat.shouldShowRequestPermissionRationale(this, name) }
            // When onDenied returns true, onResult is not called for this request.
            if (!allGranted && prevDenied && callback.onDenied()) {
                return@register
            }
            callback.onResult(results, allGranted, prevDenied)
        }
        launcher.launch(permissions)
    }

    fun requestPermissions(permissions: Array<String>, callback: PermissionCallback?) =
        requestPermission(permissions, callback)

    fun requestAppPermissions(permissions: Array<String>, callback: PermissionCallback?) =
        requestPermission(permissions, callback)

    fun requestPermissionsWithCallback(permissions: Array<String>, callback: PermissionCallback?) =
        requestPermission(permissions, callback)

    companion object {
        @JvmField
        val CALENDAR_PERMISSIONS = arrayOf(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR)

        @JvmField
        val PERMISSIONS_CALENDAR = CALENDAR_PERMISSIONS

        @JvmStatic
        fun hasPermissions(context: Context, permission: String): Boolean =
            ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED

        @JvmStatic
        fun hasPermissions(context: Context, permissions: Array<String>): Boolean =
            checkAllPermissions(context, permissions)

        // True for an empty array, so requestPermission with no names calls onResult at once with
        // an empty map and allGranted true.
        @JvmStatic
        fun checkAllPermissions(context: Context, permissions: Array<String>): Boolean =
            permissions.all { hasPermissions(context, it) }

        @JvmStatic
        fun getMediaPermissions(type: AndroidPermissionType): Array<String> = when (type) {
            AndroidPermissionType.AUDIO ->
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) arrayOf(Manifest.permission.READ_MEDIA_AUDIO)
                else arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE)
        }
    }
}
