/*
 * Picks the runtime permissions to request and works out a rationale check, branching on whether
 * the device runs Android P (API 28) or later. Both results depend only on the API level and, for
 * the check, on what ActivityCompat reports for the given activity.
 */
package net.zalrenia.scanner.provider

import android.Manifest
import android.os.Build
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat

object PermissionsProvider {

    private val legacyPermissions: Array<out String> = arrayOf(
        Manifest.permission.CAMERA,
        Manifest.permission.READ_PHONE_STATE
    )

    /**
     * Holds the same two permissions as legacyPermissions, and requestPermissions returns one or
     * the other by API level.
     */
    private val permissionsFromP: Array<out String> = arrayOf(
        Manifest.permission.CAMERA,
        Manifest.permission.READ_PHONE_STATE
    )

    /**
     * Camera and READ_PHONE_STATE are requested on every version, as MainActivity needs both.
     */
    fun requestPermissions(): Array<out String> {
        return if (isAndroidP()) permissionsFromP else legacyPermissions
    }

    fun shouldShowRequestPermissionsRationale(activity: AppCompatActivity): Boolean {
        // Inverted: this is true when the platform would not ask for a camera rationale.
        val noCameraRationale = !shouldShowRequestPermissionRationale(activity, Manifest.permission.CAMERA)
        // From P on, only the camera result counts. Before P, the result is true only if neither
        // permission wants a rationale; for example, camera false and phone state true gives
        // false.
        return if (isAndroidP()) {
            noCameraRationale
        } else {
            val phoneStateRationale = shouldShowRequestPermissionRationale(activity, Manifest.permission.READ_PHONE_STATE)
            noCameraRationale && !phoneStateRationale
        }
    }

    private fun shouldShowRequestPermissionRationale(activity: AppCompatActivity, permission: String): Boolean {
        return ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)
    }

    private fun isAndroidP(): Boolean {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.P
    }

}
