package com.renbezo.app

/**
 * An app that smart mode can send through the tunnel; "Рекоменд." picks the recommended ones.
 */
data class SmartApp(
    val packageName: String,
    val name: String,
    val recommended: Boolean
)

/**
 * Well-known apps for the smart-mode list. The manifest's queries name the same packages, so that
 * getPackageInfo sees them.
 */
object SmartAppCatalog {
    val apps = listOf(
        SmartApp("com.google.android.youtube", "YouTube", true),
        SmartApp("com.instagram.android", "Instagram", true),
        SmartApp("com.twitter.android", "X", true),
        SmartApp("com.facebook.katana", "Facebook", true),
        SmartApp("com.discord", "Discord", true),
        SmartApp("com.openai.chatgpt", "ChatGPT", true),
        SmartApp("org.telegram.messenger", "Telegram", false),
        SmartApp("com.whatsapp", "WhatsApp", false),
        SmartApp("com.spotify.music", "Spotify", false),
        SmartApp("com.netflix.mediaclient", "Netflix", false),
        SmartApp("com.linkedin.android", "LinkedIn", false)
    )
}
