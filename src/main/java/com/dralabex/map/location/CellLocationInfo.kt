/*
 * Pairs a cell ID with its area code from telephony lookups.
 */
package com.dralabex.map.location

data class CellLocationInfo(val cid:Int,val lac:Int)
