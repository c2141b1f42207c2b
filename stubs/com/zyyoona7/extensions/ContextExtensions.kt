// Stand-in for the KExtensions library (com.zyyoona7.extensions, not served): the two Context
// extensions com.dralabex.map.location.LocationUtils uses.
package com.zyyoona7.extensions

import android.content.Context
import android.content.pm.PackageManager
import android.telephony.TelephonyManager
import androidx.core.content.ContextCompat

/** The system TelephonyManager, or null where there is none. */
val Context.telephonyManager: TelephonyManager?
    get() = getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager

/** Whether this app holds the runtime permission. */
fun Context.isPermissionGranted(permission: String): Boolean =
    ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED
