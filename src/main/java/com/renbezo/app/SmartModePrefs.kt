package com.renbezo.app

import android.content.Context

/**
 * Smart mode's switch and the packages chosen in the app list.
 */
object SmartModePrefs {
    private const val PREFS_NAME = "renbezo_smart_mode"

    fun loadSmartMode(context: Context): Boolean =
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getBoolean("enabled", false)

    fun saveSmartMode(context: Context, enabled: Boolean) {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit()
            .putBoolean("enabled", enabled)
            .apply()
    }

    fun loadSelectedPackages(context: Context): Set<String> =
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            .getStringSet("packages", emptySet())?.toSet() ?: emptySet()

    fun saveSelectedPackages(context: Context, packages: Set<String>) {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit()
            .putStringSet("packages", packages)
            .apply()
    }
}
