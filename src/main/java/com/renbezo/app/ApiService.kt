/*
 * Retrofit interface whose suspend methods each POST a JSON body; three return full tunnel
 * settings, the two others only status and message.
 */
package com.renbezo.app

import retrofit2.http.Body
import retrofit2.http.POST

interface ApiService {
    /**
     * A leading slash resolves against the host root, so any path inside baseUrl is dropped.
     */
    @POST("/api/v1/activate")
    suspend fun activate(@Body request: ActivateRequest): ActivateResponse

    @POST("/api/v1/email/request-code")
    suspend fun requestEmailCode(@Body request: EmailRequestCodeRequest): EmailAuthResponse

    @POST("/api/v1/email/bind")
    suspend fun bindEmail(@Body request: EmailBindRequest): EmailAuthResponse

    @POST("/api/v1/email/activate-bind")
    suspend fun activateBindEmail(@Body request: EmailActivateBindRequest): ActivateResponse

    @POST("/api/v1/email/restore")
    suspend fun restoreEmail(@Body request: EmailRestoreRequest): ActivateResponse
}
