/*
 * Starts and stops platform location updates from the GPS and/or network providers and relays them
 * to the inherited listener. start builds one proxy listener that both GeneralLocationListener
 * instances share, registers them with LocationManager, and sets the inherited active flag. stop
 * unregisters whichever listeners exist and clears that flag. A negative interval turns start into
 * a one-shot request that stops itself after the first update it delivers.
 */
package com.dralabex.map.location.natives

import android.content.Context
import android.location.LocationListener
import android.location.LocationManager
import android.util.Log
import com.dralabex.map.location.Location
import com.dralabex.map.location.LocationProvider
import com.dralabex.map.location.OnLocationChangeListener

class NativeLocationProvider(
    val context: Context,
    val minDistance: Float = 0f
): LocationProvider() {

    var locationManager: LocationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
    private var gpsLocationListener: GeneralLocationListener? = null
    private var networkLocationListener: GeneralLocationListener? = null
    private var proxyListener: OnLocationChangeListener? = null


    override fun start(interval: Long, useGps: Boolean, useNetwork: Boolean) {
        // Repeated start calls are ignored until stop resets active, so listeners are never
        // registered twice.
        if(active) return

        // For example, interval -1 registers at 20000 ms but ends after one update through the
        // proxy below, while interval 5000 passes through unchanged.
        val mLocationInterval = if(interval < 0) 20000L else interval

        proxyListener = object : OnLocationChangeListener {
            override fun onLocationUpdate(location: Location?) {
                listener?.onLocationUpdate(location)
                // A negative interval requests a single update
                if(interval < 0){
                    // This removes both providers' listeners, so with GPS and network both
                    // enabled, whichever fix arrives first is the only one delivered.
                    stop()
                }
            }

            override fun onGpsStateChange(provider: String, enable: Boolean) {
                listener?.onGpsStateChange(provider, enable)
            }
        }

        Log.d("NativeLocationProvider", "start  location interval:${mLocationInterval}  , minDistance:${minDistance}")

        if(useGps) {
            gpsLocationListener = GeneralLocationListener(context, "NativeLocationProvider", "gps", proxyListener)
            // With the default minDistance of 0, updates are not filtered by distance moved, only
            // paced by the interval.
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, mLocationInterval, minDistance, gpsLocationListener as LocationListener)
        }

        if(useNetwork){
            networkLocationListener =
                GeneralLocationListener(context, "NativeLocationProvider", "network", proxyListener)
            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, mLocationInterval, minDistance, networkLocationListener as LocationListener)
        }

        active = true
    }

    override val providerName: String get() {
        return "NativeLocationProvider"
    }

    /**
     * Listeners that were never created are skipped, so calling stop before start or twice in a
     * row does nothing extra.
     */
    override fun stop() {
        gpsLocationListener?.let {
            locationManager.removeUpdates(it)
        }

        networkLocationListener?.let {
            locationManager.removeUpdates(it)
        }

        active = false
    }
}
