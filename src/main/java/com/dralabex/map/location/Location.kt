/*
 * Extends the platform Location with address, cell, Wi-Fi and source-library fields, so one object
 * carries a fix together with its metadata and an upload flag.
 */
package com.dralabex.map.location

class Location : android.location.Location {

    var trustedLevel:Int? = 0
    var locationType:Int? = 0
    var bssId:String = ""
    var cid:String = ""
    var lac:String = ""
    var streetNum:String? = null
    var coordType:String? = null
    var cityCode:String? = null
    var street:String? = null
    var country:String? = null
    var address:String? = null
    var uploaded:Boolean = false

    var libType:LibType = LibType.NONE
    var city:String? = null
    var adCode:String? = null
    var shortTime:Int = 0
    var timeZone:Int = 0
    var district:String? = null
    var exInfo:String? = null
    var aoiName:String? = null
    var road:String? = null
    var province:String? = null
    var poiName:String? = null

    constructor(provider:String):super(provider)
    /**
     * The copying constructor copies only the platform fields; every added field starts at its
     * default, such as libType NONE and empty cell strings.
     */
    constructor(location:android.location.Location):super(location)
}
