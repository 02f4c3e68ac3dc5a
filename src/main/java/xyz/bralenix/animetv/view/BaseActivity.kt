/*
 * Common base for the app's activities. onCreate applies the saved UI mode, initializes the ad
 * SDK, colors the status bar with the primary color, sets up billing and records the last use.
 * billingManager is assigned in onCreate, and onActivityResult hands each result to it before the
 * default handling.
 */
package xyz.bralenix.animetv.view

import android.content.Intent
import android.os.Build
import android.os.Bundle
import androidx.annotation.ColorInt
import androidx.appcompat.app.AppCompatActivity
import unnamed.AdSdkInitializer
import unnamed.getPrimaryColor
import unnamed.BillingManager
import unnamed.UiModeHelper
import unnamed.uiMode
import unnamed.updateLastUsedApp

open class BaseActivity : AppCompatActivity() {

  protected lateinit var billingManager: BillingManager

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    UiModeHelper.applyMode(uiMode)
    setupTopBanner()

    applyStatusBarColor(getPrimaryColor())
    billingManager = BillingManager.init(this)
    updateLastUsedApp()
  }

  /**
   * Because this function is private, a subclass's private setupTopBanner does not override it, so
   * this ad initialization always runs in onCreate.
   */
  private fun setupTopBanner() {
    AdSdkInitializer.initialize(this)
  }

  /**
   * Below API 23 (M) the status bar color is left as it is.
   */
  protected fun applyStatusBarColor(@ColorInt color: Int) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      window.statusBarColor = color
    }
  }

  override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    billingManager.handleActivityResult(requestCode, resultCode, data)
    super.onActivityResult(requestCode, resultCode, data)
  }
}
