/*
 * Sends the email, its code and the saved activation token to the bind-email call on the IO
 * dispatcher, then reports the outcome through one of two callbacks.
 */
package com.renbezo.app

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun bindEmail(
        cleanEmail: String,
        cleanCode: String,
        state: SavedVpnState,
        onSuccess: () -> Unit,
        onError: (String) -> Unit
    ) {
        try {
            withContext(
                Dispatchers.IO
            ) {
                ApiClient.service.bindEmail(
                    EmailBindRequest(
                        email = cleanEmail,
                        code = cleanCode,
                        activation_token =
                            state.activationToken
                    )
                )
            }
            // Runs back on the caller's context, only after the request returns without throwing.
            onSuccess()
        } catch (
            e: Exception
        ) {
            // Any Exception becomes one Russian message carrying its text, or a generic phrase
            // when the text is null.
            onError(
                "Ошибка привязки email: ${e.message ?: "неизвестная ошибка"}"
            )
        }
    }

/**
 * MainActivity's own member is also named bindEmail, so it reaches this one under another name.
 */
internal suspend fun runBindEmail(
    email: String,
    code: String,
    state: SavedVpnState,
    onSuccess: () -> Unit,
    onError: (String) -> Unit
) = bindEmail(email, code, state, onSuccess, onError)
