/*
 * Status and message returned by the request-code and bind email calls.
 */
package com.renbezo.app

data class EmailAuthResponse(
    val status: String,
    val message: String
)
