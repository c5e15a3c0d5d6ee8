/*
 * Body for activate-bind: an email and its code plus the activation fields that ActivateRequest
 * sends.
 */
package com.renbezo.app

data class EmailActivateBindRequest(
    val email: String,
    val code: String,
    val activation_token: String,
    val device_name: String,
    val public_key: String
)
