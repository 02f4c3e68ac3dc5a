/*
 * Extension helpers on Context for UI mode, network state, screen and system bar sizes, theme
 * colours, dp conversion and the soft keyboard. Each call reads system services, resources or
 * theme attributes afresh, and none of them keeps state.
 */
package unnamed

import android.app.Activity
import android.app.UiModeManager
import android.content.Context
import android.content.res.Configuration
import android.graphics.Point
import android.net.ConnectivityManager
import android.os.Build
import android.util.TypedValue
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import xyz.kicu.animetv.R

val Context.isTelevision: Boolean
    get() {
        val uiModeManager: UiModeManager =
            getSystemService(Context.UI_MODE_SERVICE) as UiModeManager
        return uiModeManager.currentModeType == Configuration.UI_MODE_TYPE_TELEVISION
    }

/**
 * Only the Wi-Fi and mobile network types are checked, so a device connected any other way counts
 * as offline.
 */
fun Context.isNetworkAvailable(): Boolean {
    return isWifiConnected() || isMobileDataConnected()
}

fun Context.isMobileDataConnected(): Boolean {
    try {
        val connMgr = applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // On a device without a mobile radio this info can be null; the property access then
        // throws, and the catch below turns that into false.
        val mobileInfo = connMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE)
        if (mobileInfo.isConnected) {
            return true
        }
        return false
    } catch (e: Exception) {
        return false
    }
}

fun Context.isWifiConnected(): Boolean {
    val connMgr = applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

    return connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI)?.isConnected == true
}

fun Context.getScreenWidth() : Int {
    val display = (applicationContext.getSystemService(Context.WINDOW_SERVICE) as WindowManager).defaultDisplay
    // From API 17, getRealSize reports the full display including system bar areas; older devices
    // fall back to display.width.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
        val point = Point()
        display.getRealSize(point)
        return point.x
    }
    return display.width
}


fun Context.getStatusBarHeight() : Int {
    // getIdentifier returns 0 when the platform has no such dimen, so the height is then reported
    // as 0.
    val resourceId = resources.getIdentifier("status_bar_height", "dimen", "android")
    return if (resourceId > 0) {
        resources.getDimensionPixelSize(resourceId)
    } else 0
}

fun Context.getActionBarSize(): Int {
    val tv = TypedValue()
    if (theme.resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
        // The attribute's dimension is converted to pixels with the display metrics, so 56dp at
        // density 3 gives 168px.
        return TypedValue.complexToDimensionPixelSize(tv.data, resources.displayMetrics)
    }
    return 0
}

fun Context.getThemeColor(color: Int) : Int {
    val typedValue = TypedValue()
    val a = obtainStyledAttributes(typedValue.data, intArrayOf(color))
    // The default of 0 is returned when the attribute holds no colour; recycle must come after
    // this read because it releases the array.
    val ret = a.getColor(0, 0)
    a.recycle()
    return ret
}

fun Context.getPrimaryColor(): Int {
    val value = TypedValue()

    theme.resolveAttribute(android.R.attr.windowBackground, value, true)
    // windowBackground is used only when it resolves to a plain colour; a drawable background
    // falls through to colorPrimary.
    if (value.type >= TypedValue.TYPE_FIRST_COLOR_INT && value.type <= TypedValue.TYPE_LAST_COLOR_INT) {
        return value.data
    }

    return getThemeColor(R.attr.colorPrimary)
}

fun Context.dpToPx(dp: Float): Float {
    // For example, 8dp at density 2.0 gives 16px.
    return dp * resources.displayMetrics.density
}

fun Context.getNavigationBarHeight() : Int {
    val resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android")
    return if (resourceId > 0) {
        resources.getDimensionPixelSize(resourceId)
    } else 0
}

fun Context.showKeyboard() {
    val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    // toggleSoftInput hides the keyboard if it is already showing, so this is not a plain show.
    imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0)
}

fun Context.hideKeyboard() {
    val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    // HIDE_IMPLICIT_ONLY leaves open a keyboard the user opened on purpose; a closed one stays
    // closed.
    imm.hideSoftInputFromWindow((this as? Activity)?.window?.decorView?.windowToken, InputMethodManager.HIDE_IMPLICIT_ONLY)
}
