package com.renbezo.app

/**
 * Gson writes these snake_case names as the JSON keys, so renaming one changes the request.
 */
data class EmailRestoreRequest(
    val email: String,
    val code: String,
    val device_name: String,
    val public_key: String
)
