/*
 * Stand-in for the API server that ApiClient talks to, which can't be had here: a small HTTP
 * server on 127.0.0.1, started in-process by the start and by the tests, serving ApiService's five
 * routes and the update check. Mail is an outbox that it keeps and prints. Access codes are
 * purchases: every code is unpaid until a test's own call to registerPaidCode, and no release is
 * out until a test's own call to publishRelease.
 */
package com.renbezo.stubs

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.renbezo.app.ActivateResponse
import com.renbezo.app.AppUpdateInfo
import com.renbezo.app.EmailAuthResponse
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import com.wireguard.crypto.KeyPair
import java.net.InetAddress
import java.net.InetSocketAddress
import java.security.SecureRandom
import java.time.LocalDate

object ApiStub {
    private class Refusal(val status: Int, message: String) : Exception(message)

    private val gson = Gson()
    private val random = SecureRandom()
    private val serverKeys = KeyPair()
    private var server: HttpServer? = null
    private var port = 0

    /** Each mail sent: the email and the one-time code that it carries, oldest first. */
    val outbox = mutableListOf<Pair<String, String>>()
    private val pendingCodes = mutableMapOf<String, String>()
    private val paidCodes = mutableMapOf<String, Int>()
    private val subscriptionEnds = mutableMapOf<String, LocalDate>()
    private val boundEmails = mutableMapOf<String, String>()
    private val addresses = mutableMapOf<String, String>()
    private var release = AppUpdateInfo(0, "", "", "")
    private var apk = ByteArray(0)

    /** Starts the server once (again on its port after stop) and points the app's API setting at it. */
    @Synchronized
    fun start(): String {
        if (server == null) {
            server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0).apply {
                createContext("/") { handle(it) }
                start()
            }
            port = server!!.address.port
        }
        return "http://127.0.0.1:$port/".also { System.setProperty("renbezo.api.url", it) }
    }

    @Synchronized
    fun stop() {
        server?.stop(0)
        server = null
    }

    @Synchronized
    fun reset() {
        outbox.clear()
        pendingCodes.clear()
        paidCodes.clear()
        subscriptionEnds.clear()
        boundEmails.clear()
        addresses.clear()
        release = AppUpdateInfo(0, "", "", "")
    }

    /** A purchase: the access code becomes paid, for a subscription of termDays from its activation. */
    @Synchronized
    fun registerPaidCode(code: String, termDays: Int) {
        paidCodes[code] = termDays
    }

    @Synchronized
    fun publishRelease(versionCode: Int, versionName: String, changelog: String, apkBytes: ByteArray) {
        release = AppUpdateInfo(versionCode, versionName, "http://127.0.0.1:$port/api/v1/app/update.apk", changelog)
        apk = apkBytes
    }

    @Synchronized
    fun lastCodeFor(email: String): String = outbox.last { it.first == email.lowercase() }.second

    @Synchronized
    private fun handle(exchange: HttpExchange) {
        val body = exchange.requestBody.reader().readText()
        val json = if (body.isBlank()) JsonObject() else gson.fromJson(body, JsonObject::class.java)
        val field = { name: String -> json.get(name)?.asString?.trim().orEmpty() }
        val (status, answer) = try {
            200 to when (exchange.requestURI.path) {
                "/api/v1/email/request-code" -> requestCode(field("email"))
                "/api/v1/activate" -> activate(field("activation_token"), field("public_key"))
                "/api/v1/email/activate-bind" -> {
                    val email = checkCode(field("email"), field("code"))
                    activate(field("activation_token"), field("public_key")).also {
                        boundEmails[email] = field("activation_token")
                        pendingCodes.remove(email)
                    }
                }
                "/api/v1/email/bind" -> {
                    val email = checkCode(field("email"), field("code"))
                    val token = field("activation_token")
                    if (subscriptionEnds[token]?.isBefore(LocalDate.now()) != false) {
                        throw Refusal(403, "not an active subscription")
                    }
                    boundEmails[email] = token
                    pendingCodes.remove(email)
                    EmailAuthResponse("ok", "email bound")
                }
                "/api/v1/email/restore" -> {
                    val email = checkCode(field("email"), field("code"))
                    val token = boundEmails[email] ?: throw Refusal(404, "no subscription for this email")
                    answer(subscriptionEnds.getValue(token), field("public_key")).also { pendingCodes.remove(email) }
                }
                "/api/v1/app/update" -> release
                "/api/v1/app/update.apk" -> return send(exchange, 200, "application/vnd.android.package-archive", apk)
                else -> throw Refusal(404, "no such route")
            }
        } catch (e: Refusal) {
            e.status to EmailAuthResponse("error", e.message ?: "")
        }
        send(exchange, status, "application/json", gson.toJson(answer).toByteArray())
    }

    private fun send(exchange: HttpExchange, status: Int, type: String, bytes: ByteArray) {
        exchange.responseHeaders.add("Content-Type", type)
        exchange.sendResponseHeaders(status, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    private fun requestCode(email: String): EmailAuthResponse {
        if (!email.contains("@")) throw Refusal(400, "invalid email")
        val code = "%06d".format(random.nextInt(1_000_000))
        pendingCodes[email.lowercase()] = code
        outbox += email.lowercase() to code
        println("[api stub] mail to ${email.lowercase()}: code $code")
        return EmailAuthResponse("ok", "code sent")
    }

    /** The emailed code must be the one last sent to that email and not used yet. */
    private fun checkCode(email: String, code: String): String {
        val key = email.lowercase()
        if (code.isEmpty() || pendingCodes[key] != code) throw Refusal(400, "wrong or used code")
        return key
    }

    private fun activate(token: String, publicKey: String): ActivateResponse {
        val term = paidCodes[token] ?: throw Refusal(402, "access code is not paid")
        return answer(subscriptionEnds.getOrPut(token) { LocalDate.now().plusDays(term.toLong()) }, publicKey)
    }

    /** Registers the device's key with a tunnel address from the pool 10.8.0.2 to 10.8.0.254. */
    private fun answer(end: LocalDate, publicKey: String): ActivateResponse {
        if (publicKey.isBlank()) throw Refusal(400, "public_key is required")
        if (publicKey !in addresses && addresses.size >= 253) throw Refusal(503, "address pool is exhausted")
        val ip = addresses.getOrPut(publicKey) { "10.8.0.${addresses.size + 2}" }
        return ActivateResponse(ip, serverKeys.publicKey.toBase64(), "127.0.0.1:51820", "1.1.1.1", "0.0.0.0/0", 25, end.toString())
    }
}
