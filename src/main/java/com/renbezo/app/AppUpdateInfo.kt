/*
 * Describes an app build on offer: version code and name, APK download URL, changelog.
 */
package com.renbezo.app

data class AppUpdateInfo(
    val versionCode: Int,
    val versionName: String,
    val apkUrl: String,
    val changelog: String
)
