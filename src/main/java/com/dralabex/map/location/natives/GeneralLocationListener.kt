/*
 * Turns platform location callbacks into the app's own Location updates and forwards them, along
 * with provider enable and disable changes, to an optional OnLocationChangeListener. Each fix gets
 * cell LAC and CID, the time zone, the BSSID, a "native" source tag and a bearing. The raw fix is
 * then kept in lastLocation, so the next callback can derive a bearing from it.
 */
package com.dralabex.map.location.natives

import android.content.Context
import android.location.Location
import android.location.LocationListener
import android.os.Bundle
import android.util.Log
import com.dralabex.map.location.LibType
import com.dralabex.map.location.LocationUtils
import com.dralabex.map.location.OnLocationChangeListener

class GeneralLocationListener(
    val context: Context,
    private val providerName: String,
    val name: String,
    private val listener: OnLocationChangeListener?
): LocationListener {

    /**
     * Previous raw fix; it is read only to derive a bearing when the platform reports a negative
     * one.
     */
    private var lastLocation: Location ?= null

    override fun onLocationChanged(location: Location) {
        listener?.let {
            val locationUpdate = com.dralabex.map.location.Location(location)
            val cellLocationInfo = LocationUtils.getCellLocationInfo(context)
            val lac: Int? = cellLocationInfo?.lac
            val cid: Int? = cellLocationInfo?.cid

            locationUpdate.bearing = location.bearing
            // A negative bearing is replaced by the bearing from this fix toward the previous one;
            // on the first fix there is no previous one, so the negative value is forwarded as is.
            if(location.bearing < 0){
                lastLocation?.let {
                    locationUpdate.bearing = location.bearingTo(it)
                }
            }
            locationUpdate.timeZone = LocationUtils.getTimeZone()
            locationUpdate.bssId = LocationUtils.bssId
            // When cell info is unavailable, cid and lac become empty strings rather than null.
            locationUpdate.cid = cid?.toString() ?: ""
            locationUpdate.lac = lac?.toString() ?: ""
            locationUpdate.exInfo = "{\"from\":\"native\"}"
            locationUpdate.libType = LibType.NATIVE
            it.onLocationUpdate(locationUpdate)
        }

        // Saved after forwarding, so the bearing check above always compares against the fix that
        // came just before.
        lastLocation = location
    }

    override fun onProviderEnabled(provider: String) {
        Log.e("NativeLocationProvider", "$provider  enable")
        listener?.onGpsStateChange(provider, true)
    }

    override fun onProviderDisabled(provider: String) {
        Log.e("NativeLocationProvider", "$provider  disable")
        listener?.onGpsStateChange(provider, false)
    }

    override fun onStatusChanged(provider: String, status: Int, extras: Bundle) {
    }
}
