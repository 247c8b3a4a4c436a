/*
 * Base activity that sets a shared layout, initializes the mobile ads SDK on creation, and keeps
 * the window's status bar in step with three properties. Changing isStatusBarTextDark or
 * statusBarColorResId reapplies the status bar at once; isFullScreen has no setter hook, so it
 * only takes effect on the next updateStatusBarUi call.
 */
package com.beldevo.onenote.activity

import android.os.Build
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.app.AppCompatActivity
import android.view.View
import com.google.android.gms.ads.MobileAds
import com.beldevo.onenote.R

abstract class BaseActivity : AppCompatActivity() {

    var isFullScreen: Boolean = false

    var isStatusBarTextDark: Boolean = false
        set(value) {
            field = value
            updateStatusBarUi()
        }

    val ANDROID_VERSION_M_OR_ABOVE: Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M

    /**
     * -1 means no color override; any other value is a color resource id that updateStatusBarUi
     * applies last.
     */
    var statusBarColorResId: Int = -1
        set(value) {
            field = value
            updateStatusBarUi()
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_base)
        MobileAds.initialize(this, getString(R.string.admob_id))
    }

    fun updateStatusBarUi() {
        if (ANDROID_VERSION_M_OR_ABOVE) {
            // Flags start from zero, so each call replaces all earlier system UI flags; e.g. dark
            // text without full screen leaves only the light status bar flag set.
            var uiOptions = 0
            if (isStatusBarTextDark) {
                uiOptions = uiOptions or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            }

            if (isFullScreen) {
                uiOptions = uiOptions or View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            }

            window.decorView.systemUiVisibility = uiOptions
        } else {
            window.statusBarColor = ContextCompat.getColor(this, R.color.color_black)
        }

        if (statusBarColorResId != -1) {
            window.statusBarColor = ContextCompat.getColor(this, statusBarColorResId)
        }
    }
}
