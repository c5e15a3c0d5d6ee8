/*
 * Asks the server to email a code on the IO dispatcher and reports the result through a callback,
 * discarding the response body.
 */
package com.renbezo.app

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Coroutine: вызывает API для отправки кода на email
 */
class RequestEmailCodeCoroutine(
    private val cleanEmail: String,
    private val onSuccess: () -> Unit,
    private val onError: (String) -> Unit
) {
    suspend operator fun invoke() {
        try {
            withContext(Dispatchers.IO) {
                RequestEmailCodeCallCoroutine(cleanEmail).invoke()
            }
            onSuccess()
        } catch (e: Exception) {
            // Catches failures from the API call and from onSuccess alike; a missing message falls
            // back to the default text.
            onError("Ошибка отправки кода: ${e.message ?: "неизвестная ошибка"}")
        }
    }
}

internal suspend fun sendEmailCode(email: String, onSuccess: () -> Unit, onError: (String) -> Unit) =
    RequestEmailCodeCoroutine(email, onSuccess, onError)()
