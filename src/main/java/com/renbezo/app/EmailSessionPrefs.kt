package com.renbezo.app

import android.content.Context

object EmailSessionPrefs {
    private const val PREFS_NAME = "renbezo_email_session"

    fun loadEmail(context: Context): String =
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString("email", "") ?: ""

    /**
     * Kept as MainActivity holds it in memory: trimmed and in lower case.
     */
    fun saveEmail(context: Context, email: String) {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit()
            .putString("email", email.trim().lowercase())
            .apply()
    }

    fun clear(context: Context) {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().clear().apply()
    }
}
