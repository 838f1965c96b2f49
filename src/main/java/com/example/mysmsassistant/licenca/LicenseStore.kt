/*
 * Persists a single demo-mode flag in private shared preferences, with reads and writes going
 * through the same file and key.
 */
package com.example.mysmsassistant.licenca

import android.content.Context

object LicenseStore {

    private const val PREFS = "app_prefs"
    private const val KEY_IS_DEMO = "is_demo"

    fun isDemo(context: Context): Boolean {
        val sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        // Returns false when the flag has never been written.
        return sp.getBoolean(KEY_IS_DEMO, false)
    }

    fun setDemo(context: Context, demo: Boolean) {
        val sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        sp.edit().putBoolean(KEY_IS_DEMO, demo).apply()
    }
}
