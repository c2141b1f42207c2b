/*
 * Gathers helpers for the location module: wrapping angles in radians for compass and bearing
 * values, checking a fix's age and the interval between fixes with the elapsed-realtime clock on
 * API 17 and above, querying system location settings and providers, building notifications,
 * reading the time-zone offset and looking up the serving cell. correctCompassAngle and
 * bearingToHeading both end in correctAngle, and buildStateNotification feeds buildNotification.
 * The checks that accept a nullable Context return false or null when it is null. Only bssId holds
 * state.
 */
package com.dralabex.map.location

import android.Manifest
import android.annotation.TargetApi
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build
import android.os.SystemClock
import android.provider.Settings
import android.telephony.cdma.CdmaCellLocation
import android.telephony.gsm.GsmCellLocation
import android.text.TextUtils
import android.view.Surface
import com.zyyoona7.extensions.isPermissionGranted
import com.zyyoona7.extensions.telephonyManager
import java.util.TimeZone

object LocationUtils {

    /**
     * All three expiration constants are in milliseconds, the unit isExpired compares against; six
     * hours is 21,600,000 ms.
     */
    const val LOCATION_EXPIRATION_TIME_MILLIS_LONG: Long = 6 * 60 * 60 * 1000 // 6 小时
    const val LOCATION_EXPIRATION_TIME_MILLIS_MID: Long = 60 * 60 * 1000 // 1 小时
    const val LOCATION_EXPIRATION_TIME_MILLIS_SHORT: Long = 60 * 1000 // 1 分钟

    const val LAT_LON_EPSILON: Double = 1e-6

    var bssId: String = ""

    /**
     * Adds the screen rotation, as radians, to a non-negative azimuth and wraps the sum into [0,
     * 2π); a negative azimuth is returned unchanged. Example: azimuth 2.0 with ROTATION_270 gives
     * 2.0 + 4.712 = 6.712, which wraps to about 0.429.
     */
    fun correctCompassAngle(displayRotation: Int, azimuth: Double): Double {
        val azimuthCorrected: Double = if (azimuth >= 0) {
            val heading = 0.0

            // An unknown rotation value falls back to no offset, the same as ROTATION_0.
            val rotationRadians = when (displayRotation) {
                Surface.ROTATION_0 -> {
                    heading
                }
                Surface.ROTATION_90 -> {
                    Math.PI / 2
                }
                Surface.ROTATION_180 -> {
                    Math.PI
                }
                Surface.ROTATION_270 -> {
                    Math.PI * 3 / 2
                }
                else -> 0.0
            }
            correctAngle(azimuth, rotationRadians)
        } else {
            azimuth
        }
        return azimuthCorrected
    }

    /**
     * Converts a bearing in degrees to radians and wraps it, so 450° gives π/2 and -90° gives
     * 3π/2, about 4.712.
     */
    fun bearingToHeading(bearing: Double): Double {
        return correctAngle(0.0, Math.toRadians(bearing))
    }

    /**
     * Both arguments are radians. Kotlin % keeps the sign of the
     * dividend, so a negative sum needs one 2π added to land in [0, 2π).
     */
    fun correctAngle(angle: Double, rotationRadians: Double): Double {
        var corrected: Double = angle + rotationRadians
        corrected %= Math.PI * 2
        // Example: an angle of -0.5 with no rotation stays -0.5 after %, then becomes about 5.783.
        if (corrected < 0) {
            corrected += Math.PI * 2
        }

        return corrected
    }

    /**
     * On API 17 and above, the fix's age comes from elapsedRealtimeNanos, turned into milliseconds
     * by integer division, and currentGpsTimeMillis is not read. Older devices use wall-clock time
     * minus currentGpsTimeMillis. The test is strictly greater than, so a fix exactly 60,000 ms
     * old is not expired against LOCATION_EXPIRATION_TIME_MILLIS_SHORT.
     */
    fun isExpired(l: android.location.Location, currentGpsTimeMillis: Long, expirationTimeMillis: Long): Boolean {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            (SystemClock.elapsedRealtimeNanos() - l.elapsedRealtimeNanos) / 1_000_000
        } else {
            (System.currentTimeMillis() - currentGpsTimeMillis)
        } > expirationTimeMillis
    }

    /**
     * Returns the seconds from lastLocation to newLocation, negative when newLocation is older.
     * Example: a gap of 1,500,000,000 ns gives 1.5.
     */
    fun getDiffWithLastLocation(lastLocation: android.location.Location, newLocation: android.location.Location): Double {
        val diffT: Double = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            (newLocation.elapsedRealtimeNanos - lastLocation.elapsedRealtimeNanos) * 0.000000001
        } else {
            (newLocation.time - lastLocation.time) * 0.001
        }

        return diffT
    }

    fun isSameLocationProvider(
        provider1: String?,
        provider2: String?
    ): Boolean {
        // Both values must be non-null and equal, so two null providers still count as different.
        return provider1 != null && provider2 != null && provider1 == provider2
    }

    fun areLocationServicesTurnedOn(context: Context): Boolean {
        // Reads secure settings through the application context. A missing setting is logged and
        // leaves the result false.
        val cr = context.applicationContext.contentResolver
        var locationMode = 0
        var locationProviders: String?
        var isLocationEnabled = false

        try {
            // From KitKat on there is a single location mode, and any value other than
            // LOCATION_MODE_OFF counts as on. Earlier versions list the allowed providers, and any
            // non-empty list counts as on.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                locationMode = Settings.Secure.getInt(cr, Settings.Secure.LOCATION_MODE)
                isLocationEnabled = locationMode != Settings.Secure.LOCATION_MODE_OFF

            } else {
                locationProviders =
                    Settings.Secure.getString(cr, Settings.Secure.LOCATION_PROVIDERS_ALLOWED)
                isLocationEnabled = !TextUtils.isEmpty(locationProviders)
            }
        } catch (e: Settings.SettingNotFoundException) {
            e.printStackTrace()
        }

        return isLocationEnabled
    }

    /**
     * Reports only whether the GPS provider is enabled; a null context gives false.
     */
    fun isGpsOpen(context: Context?): Boolean {

        var result = false

        context?.let {
            val locationManager: android.location.LocationManager =
                it.getSystemService(Context.LOCATION_SERVICE) as android.location.LocationManager
            result = locationManager.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER)
        }

        return result
    }

    /**
     * Stricter than isGpsOpen: GPS must be enabled, and in addition either the network provider
     * must be enabled or the lowercased device brand must contain "xiaomi".
     */
    fun isGpsOpenHigh(context: Context?): Boolean {

        var result = false

        context?.let {
            val locationManager: android.location.LocationManager =
                it.getSystemService(Context.LOCATION_SERVICE) as android.location.LocationManager
            if (locationManager.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER)) {
                if (locationManager.isProviderEnabled(android.location.LocationManager.NETWORK_PROVIDER) || Build.BRAND.lowercase()
                        .contains("xiaomi")) {
                    result = true
                }
            }
        }

        return result
    }

    /**
     * Computes the same elapsed seconds as getDiffWithLastLocation, using the same choice of clock
     * for each API level.
     */
    fun getDiff(lastLocation: android.location.Location, newLocation: android.location.Location): Double {

        val diffT: Double = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            (newLocation.elapsedRealtimeNanos - lastLocation.elapsedRealtimeNanos) * 0.000000001
        } else {
            (newLocation.time - lastLocation.time) * 0.001
        }

        return diffT
    }

    /**
     * Builds "<app label> <state>", with an empty label when the app has no label resource; the
     * state text is Chinese for location on or location off.
     */
    private fun getStateTitle(context: Context, isLocating: Boolean): String {
        val b = StringBuilder()
        val label =
            if (context.applicationInfo.labelRes != 0) context.resources.getString(
                context.applicationInfo.labelRes
            )
            else ""
        return b
            .append(label).append(" ").append(if (isLocating) "定位开启" else "定位关闭")
            .toString()
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    fun buildStateNotification(context: Context, isLocating: Boolean): Notification {
        // Uses the application icon as the small icon and the generated state title as the text.
        return buildNotification(
            context,
            getStateTitle(context, isLocating),
            context.applicationInfo.icon
        )
    }

    /**
     * On Android O and later a channel is required, so one keyed by the package name is registered
     * with lights and vibration off before building; older versions build without a channel. The
     * title is set as both the content title and the content text, and the timestamp is the build
     * time.
     */
    fun buildNotification(context: Context, title: String, iconId: Int): Notification {
        val builder: Notification.Builder
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            val notificationManager = context.getSystemService(
                Context.NOTIFICATION_SERVICE
            ) as NotificationManager

            val CHANNEL_ID = context.applicationContext.packageName
            val CHANNEL_NAME = "dralabexLocation"

            val notificationChannel =
                NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_DEFAULT)

            notificationChannel.enableLights(false)
            notificationChannel.enableVibration(false)
            notificationChannel.vibrationPattern = longArrayOf(0)

            notificationManager.createNotificationChannel(notificationChannel)

            builder = Notification.Builder(context.applicationContext, CHANNEL_ID)
        } else {
            builder = Notification.Builder(context.applicationContext)
        }

        builder.setSmallIcon(iconId).setContentText(title)
            .setVibrate(longArrayOf()).setContentTitle(title).setWhen(System.currentTimeMillis())

        return builder.build()
    }

    /**
     * Takes the zone's offset at 15 ms after the epoch, in milliseconds, and truncates it to whole
     * hours toward zero. UTC+8 gives 28,800,000 ms and 8, while UTC+5:30 gives 19,800,000 ms and
     * 5.
     */
    fun getTimeZone(): Int {
        return TimeZone.getDefault().getOffset(15L) / 1000 / 60 / 60
    }

    /**
     * Returns null for a null context, when ACCESS_FINE_LOCATION is not granted, or when the cell
     * is neither GSM nor CDMA. For a CDMA cell, cid holds the base station ID and lac holds the
     * network ID.
     */
    fun getCellLocationInfo(context: Context?): CellLocationInfo? {
        context?.let {
            if (it.isPermissionGranted(Manifest.permission.ACCESS_FINE_LOCATION)) {
                val telephonyManager = context.telephonyManager
                val cellLocation = telephonyManager?.cellLocation
                return if (cellLocation is GsmCellLocation) {
                    CellLocationInfo(cellLocation.cid, cellLocation.lac)
                } else if (cellLocation is CdmaCellLocation) {
                    CellLocationInfo(cellLocation.baseStationId, cellLocation.networkId)
                } else null
            }

            return null
        }
        return null
    }

}
