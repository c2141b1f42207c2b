/*
 * Callbacks for new fixes and provider enable changes, relayed through LocationManager.
 */
package com.dralabex.map.location

interface OnLocationChangeListener {
    fun onLocationUpdate(location: Location?)
    fun onGpsStateChange(provider:String, enable:Boolean)
}
