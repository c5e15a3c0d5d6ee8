package com.renbezo.app

data class EmailRequestCodeRequest(
    val email: String
)
