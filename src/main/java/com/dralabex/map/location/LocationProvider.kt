/*
 * Base for a location source that LocationManager starts, stops and connects to its listener.
 */
package com.dralabex.map.location

abstract class LocationProvider {
    abstract val providerName:String
    abstract fun start(interval:Long, useGps:Boolean, useNetwork:Boolean)
    abstract fun stop()

    var listener: OnLocationChangeListener? = null
    var active = false
}
