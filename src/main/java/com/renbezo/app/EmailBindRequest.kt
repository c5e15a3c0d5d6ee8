/*
 * Body for the bind call, pairing an email and its code with an activation token.
 */
package com.renbezo.app

data class EmailBindRequest(
    val email: String,
    val code: String,
    val activation_token: String
)
