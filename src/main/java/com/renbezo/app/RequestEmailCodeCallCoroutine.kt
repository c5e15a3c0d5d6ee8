package com.renbezo.app

/**
 * Coroutine: API call для отправки кода на email
 */
class RequestEmailCodeCallCoroutine(private val cleanEmail: String) {
    suspend operator fun invoke(): EmailAuthResponse {
        // Sends the email as given and returns the server's response unchanged.
        return ApiClient.service.requestEmailCode(EmailRequestCodeRequest(cleanEmail))
    }
}
