/*
 * Keeps one process-wide manager that passes start and stop calls to its registered providers and
 * collects their callbacks through a single internal listener. addProvider gives each provider
 * that listener, which caches the latest fix in currentLocation before passing it on to
 * onLocationChangeListener, so providers should be added before start is called.
 */
package com.dralabex.map.location

import kotlin.LazyThreadSafetyMode

class LocationManager {

    companion object {
        val instance : LocationManager by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            LocationManager()
        }
    }

    var onLocationChangeListener: OnLocationChangeListener? = null
    var currentLocation : Location? = null
    var locationProviders:MutableList<LocationProvider> = mutableListOf()

    private val listener: OnLocationChangeListener = object:OnLocationChangeListener {
        override fun onLocationUpdate(location: Location?) {
            // Null fixes are dropped: they are neither cached nor forwarded.
            location?.let {
                currentLocation = it
                onLocationChangeListener?.onLocationUpdate(it)
            }
        }

        override fun onGpsStateChange(provider: String, enable: Boolean) {
            onLocationChangeListener?.onGpsStateChange(provider, enable)
        }
    }

    fun addProvider(provider:LocationProvider) {
        provider.listener = listener
        locationProviders.add(provider)
    }

    /**
     * Only providers already in the list are started, in the order they were added.
     */
    fun start(interval:Long, useGps:Boolean, useNetwork:Boolean) {
        locationProviders.forEach {
            it.start(interval, useGps, useNetwork)
        }
    }

    fun stop() {
        locationProviders.forEach {
            it.stop()
        }
    }
}
