/*
 * Hosts a single-activity VPN client: it builds the Compose screen, holds the UI state (saved
 * subscription, email, tunnel on or off, busy flag, status text and current screen name), and
 * turns each UI callback into an action. The account actions trim and check their inputs, call
 * onStart to show progress, then run the work in lifecycleScope with onSuccess and onError as the
 * way back, and those callbacks update the same state. Connecting first asks for the system VPN
 * permission; if a dialog is needed, the request is parked in the pending fields until the
 * launcher's result resumes it. buildWireGuardConfig turns a SavedVpnState plus the smart-mode app
 * selection into WireGuard config text.
 */
package com.renbezo.app

import android.content.Intent
import android.net.Uri
import android.net.VpnService
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.lifecycle.lifecycleScope
import com.wireguard.android.backend.Backend
import com.wireguard.android.backend.GoBackend
import com.wireguard.android.backend.Tunnel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The activity owns the Compose UI and the backend handle; the UI state lives in the composition,
 * and only a connection waiting on the permission dialog is kept in fields.
 */
class MainActivity : ComponentActivity() {

    companion object {
        // A backend knows only the tunnel object that it brought up, so one backend and one tunnel
        // serve the process, and a recreated activity still reaches the running tunnel.
        private var processBackend: Backend? = null
        private val processTunnel = object : Tunnel {
            override fun getName(): String = "tunnel"

            override fun onStateChange(newState: Tunnel.State) {}
        }

        /**
         * What the email restore's onSuccess does, for RestoreByEmailSuccess.
         */
        @JvmStatic
        fun onRestoreByEmailSuccess(
            emailText: String,
            activity: MainActivity,
            savedState: MutableState<SavedVpnState>,
            email: MutableState<String>,
            busy: MutableState<Boolean>,
            statusMessage: MutableState<String>,
            screen: MutableState<String>,
            vpnState: SavedVpnState
        ) {
            // Matches the inline restore onSuccess in onCreate step for step, but writes through
            // MutableState holders, so code holding those holders can drive the same transition.
            savedState.value = vpnState
            email.value = emailText.trim().lowercase()
            EmailSessionPrefs.saveEmail(activity, emailText)
            busy.value = false
            statusMessage.value = "Подписка восстановлена"
            screen.value = "main"
        }
    }

    /**
     * Assigned in onCreate before setContent, so every UI callback sees it set; reading it before
     * onCreate throws.
     */
    lateinit var backend: Backend
    /**
     * A fixed name is used for the single tunnel. State changes reported by the backend are
     * ignored, so after it is read from the backend at onCreate, vpnActive changes only through
     * the connect and disconnect callbacks.
     */
    val tunnel: Tunnel = processTunnel

    /**
     * These four fields form one slot for a connection waiting on the permission dialog; a second
     * connectVpn before the result arrives overwrites the first request.
     */
    private var pendingVpnState: SavedVpnState? = null

    private var pendingOnStart: (() -> Unit)? = null
    private var pendingOnSuccess: (() -> Unit)? = null
    private var pendingOnError: ((String) -> Unit)? = null

    // Resumes the pending connection once the user has answered the VPN permission dialog
    private val vpnPermissionLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            val state = pendingVpnState
            // Copied to locals first so the fields can be cleared before any callback runs.
            val onStart = pendingOnStart
            val onSuccess = pendingOnSuccess
            val onError = pendingOnError

            // Clearing the slot before dispatch means each parked request is used at most once,
            // even if a callback starts another connect that parks a new one.
            pendingVpnState = null
            pendingOnStart = null
            pendingOnSuccess = null
            pendingOnError = null

            // Only an OK result with a complete slot goes on to connect.
            if (result.resultCode == RESULT_OK &&
                state != null && onStart != null && onSuccess != null && onError != null
            ) {
                // onStart was not called when the request was parked, so it runs now inside
                // connectVpnAfterPermission.
                connectVpnAfterPermission(state, onStart, onSuccess, onError)
            } else {
                // A denied dialog, or a result with no parked request, ends here; onError fires
                // only if one was parked, and busy was never set, so nothing else needs resetting.
                onError?.invoke("Разрешение VPN не выдано")
            }
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The first onCreate in the process creates the GoBackend from the application context and
        // stores it; a later instance, e.g. after rotation, takes the stored one, so getState
        // below queries the backend that started the tunnel.
        backend = processBackend ?: GoBackend(applicationContext).also { processBackend = it }
        // Checks for an update on each onCreate without a "no updates" message; the settings
        // callback repeats the check with the message.
        UpdateManager.checkForUpdates(this@MainActivity, showNoUpdatesMessage = false)

        setContent {
            MaterialTheme(
                colorScheme = darkColorScheme(
                    primary = Blue,
                    background = Bg,
                    surface = Panel
                )
            ) {
                Surface(
                    modifier = Modifier.fillMaxSize(),
                    color = Bg
                ) {
                    // remember keeps these values across recompositions only; a recreated activity
                    // runs onCreate again and reloads them from AppPrefs and EmailSessionPrefs.
                    var savedState by remember {
                        mutableStateOf(AppPrefs.load(this@MainActivity))
                    }

                    var email by remember {
                        mutableStateOf(EmailSessionPrefs.loadEmail(this@MainActivity))
                    }

                    // Read from the backend on every onCreate, so a tunnel left running from a
                    // previous activity instance shows as on.
                    var vpnActive by remember { mutableStateOf(backend.getState(tunnel) == Tunnel.State.UP) }
                    var busy by remember { mutableStateOf(false) }

                    // The first screen is derived once from the loaded state: an activated
                    // subscription opens "main", anything else "account_login"; later changes come
                    // only from the callbacks.
                    var screen by remember {
                        mutableStateOf(if (savedState.activated) "main" else "account_login")
                    }

                    // One line of feedback; every callback below overwrites it, so the latest
                    // action's text wins.
                    var statusMessage by remember { mutableStateOf("") }

                    // Each action callback passes three lambdas: onStart sets busy and a progress
                    // text, onSuccess updates the state and clears busy, onError clears busy and
                    // shows the error text. The email-based successes store the trimmed lower-case
                    // email in the state and the raw text through saveEmail, and account creation
                    // and restore both switch to "main".
                    RenbeZoScreen(
                        savedState = savedState,
                        email = email,
                        vpnActive = vpnActive,
                        busy = busy,
                        statusMessage = statusMessage,
                        screen = screen,
                        onOpenSettings  = { screen = "settings" },
                        onOpenApps = { screen = "app_select" },
                        onOpenEmailAccount = { screen = "email_account" },
                        onOpenMain = { screen = "main" },

                        onActivateAndBindEmail = { emailText, codeText, code ->
                            activateAndBindEmail(
                                email = emailText,
                                code = codeText,
                                activationCode = code,
                                onStart = {
                                    busy = true
                                    statusMessage = "Создаём аккаунт..."
                                },
                                onSuccess = { newState ->
                                    savedState = newState
                                    email = emailText.trim().lowercase()
                                    EmailSessionPrefs.saveEmail(this@MainActivity, emailText)

                                    busy = false
                                    statusMessage = "Аккаунт создан, подписка активирована"
                                    screen = "main"
                                },
                                onError = { error ->
                                    busy = false
                                    statusMessage = error
                                }
                            )
                        },

                        onActivate = { code ->
                            activateVpn(
                                activationCode = code,
                                onStart = {
                                    busy = true
                                    statusMessage = "Активация..."
                                },
                                onSuccess = { newState ->
                                    savedState = newState
                                    busy = false
                                    statusMessage = "VPN активирован"
                                },
                                onError = { error ->
                                    busy = false
                                    statusMessage = error
                                }
                            )
                        },

                        onRequestEmailCode = { emailText ->
                            requestEmailCode(
                                email = emailText,
                                onStart = {
                                    busy = true
                                    statusMessage = "Отправляем код..."
                                },
                                onSuccess = {
                                    busy = false
                                    statusMessage = "Код отправлен на email. Проверьте входящие и спам."
                                },
                                onError = { error ->
                                    busy = false
                                    statusMessage = error
                                }
                            )
                        },

                        onBindEmail = { emailText, codeText ->
                            bindEmail(
                                email = emailText,
                                code = codeText,
                                state = savedState,
                                onStart = {
                                    busy = true
                                    statusMessage = "Привязываем email..."
                                },
                                onSuccess = {
                                    email = emailText.trim().lowercase()
                                    EmailSessionPrefs.saveEmail(this@MainActivity, emailText)
                                    busy = false
                                    statusMessage = "Email привязан к подписке"
                                },
                                onError = { error ->
                                    busy = false
                                    statusMessage = error
                                }
                            )
                        },

                        onRestoreByEmail = { emailText, codeText ->
                            restoreByEmail(
                                email = emailText,
                                code = codeText,
                                onStart = {
                                    busy = true
                                    statusMessage = "Восстанавливаем подписку..."
                                },
                                onSuccess = { newState ->
                                    savedState = newState
                                    email = emailText.trim().lowercase()
                                    EmailSessionPrefs.saveEmail(this@MainActivity, emailText)

                                    busy = false
                                    statusMessage = "Подписка восстановлена"
                                    screen = "main"
                                },
                                onError = { error ->
                                    busy = false
                                    statusMessage = error
                                }
                            )
                        },

                        onLogout = {
                            if (vpnActive) {
                                // Logout fires a disconnect with no-op callbacks and does not wait
                                // for it; vpnActive is set false right after, whatever the
                                // outcome. Both AppPrefs and EmailSessionPrefs are then cleared
                                // and the state reset to a default SavedVpnState.
                                disconnectVpn(
                                    onStart = {},
                                    onSuccess = {},
                                    onError = {}
                                )
                            }

                            AppPrefs.clear(this@MainActivity)
                            EmailSessionPrefs.clear(this@MainActivity)

                            savedState = SavedVpnState()
                            email = ""
                            busy = false
                            vpnActive = false
                            statusMessage = "Вы вышли из личного кабинета"
                            screen = "account_login"
                        },

                        onToggleVpn = {
                            if (vpnActive) {
                                // vpnActive picks the branch: true disconnects, false connects. It
                                // changes only in onSuccess, so a failed attempt leaves the toggle
                                // where it was.
                                disconnectVpn(
                                    onStart = {
                                        busy = true
                                        statusMessage = "Отключение..."
                                    },
                                    onSuccess = {
                                        vpnActive = false
                                        busy = false
                                        statusMessage = "VPN отключён"
                                    },
                                    onError = { error ->
                                        busy = false
                                        statusMessage = error
                                    }
                                )
                            } else {
                                // Passes the savedState current at tap time; connectVpn rejects it
                                // if not activated, before any permission dialog.
                                connectVpn(
                                    state = savedState,
                                    onStart = {
                                        busy = true
                                        statusMessage = "Подключение..."
                                    },
                                    onSuccess = {
                                        vpnActive = true
                                        busy = false
                                        statusMessage = "VPN подключён"
                                    },
                                    onError = { error ->
                                        busy = false
                                        statusMessage = error
                                    }
                                )
                            }
                        },

                        onOpenSite = {
                            openUrl("https://site.example")
                        },

                        onOpenBot = {
                            openUrl("https://t.me/example_bot")
                        },

                        onOpenSupport = {
                            openUrl("https://t.me/example_support")
                        },

                        onCheckUpdates = {
                            UpdateManager.checkForUpdates(this@MainActivity, showNoUpdatesMessage = true)
                        },

                        onDeleteApiKey = {
                            if (vpnActive) {
                                // Unlike logout, only AppPrefs is cleared and the email state is
                                // kept, so the email session survives deleting the access key.
                                disconnectVpn(
                                    onStart = {},
                                    onSuccess = {},
                                    onError = {}
                                )
                            }

                            AppPrefs.clear(this@MainActivity)
                            savedState = SavedVpnState()
                            vpnActive = false
                            statusMessage = "Ключ доступа удалён"
                            screen = "account_login"
                        }
                    )
                }
            }
        }
    }

    /**
     * Validation runs before onStart, so a blank code reports an error without ever setting busy;
     * "  ABC " is sent as "ABC".
     */
    private fun activateVpn(
        activationCode: String,
        onStart: () -> Unit,
        onSuccess: (SavedVpnState) -> Unit,
        onError: (String) -> Unit
    ) {
        val cleanCode = activationCode.trim()

        if (cleanCode.isBlank()) {
            onError("Введите код активации")
            return
        }

        onStart()

        // The request runs on Dispatchers.IO and the coroutine resumes on the lifecycleScope main
        // dispatcher, where AppPrefs.save runs before onSuccess so the stored state matches what
        // the UI shows.
        lifecycleScope.launch {
            try {
                val newState = withContext(Dispatchers.IO) {
                    activateVpnResult(cleanCode)
                }

                AppPrefs.save(this@MainActivity, newState)
                onSuccess(newState)
            } catch (e: Exception) {
                // Any exception from the request or the save lands here; a null message falls back
                // to a fixed text.
                onError("Ошибка активации: ${e.message ?: "неизвестная ошибка"}")
            }
        }
    }

    /**
     * Creates the account and activates in one request; inputs are checked in the order email,
     * letter code, access code, and only the first blank one is reported.
     */
    private fun activateAndBindEmail(
        email: String,
        code: String,
        activationCode: String,
        onStart: () -> Unit,
        onSuccess: (SavedVpnState) -> Unit,
        onError: (String) -> Unit
    ) {
        val cleanEmail = email.trim()
        val cleanCode = code.trim()
        val cleanActivationCode = activationCode.trim()

        if (cleanEmail.isBlank()) {
            onError("Введите email")
            return
        }

        if (cleanCode.isBlank()) {
            onError("Введите код из письма")
            return
        }

        if (cleanActivationCode.isBlank()) {
            onError("Введите код доступа")
            return
        }

        onStart()

        // Same pattern as activateVpn: work on IO, then save and onSuccess on the main thread,
        // with any exception turned into an error message.
        lifecycleScope.launch {
            try {
                val newState = withContext(Dispatchers.IO) {
                    activateAndBindEmailResult(cleanEmail, cleanCode, cleanActivationCode)
                }

                AppPrefs.save(this@MainActivity, newState)
                onSuccess(newState)
            } catch (e: Exception) {
                onError("Ошибка создания аккаунта: ${e.message ?: "неизвестная ошибка"}")
            }
        }
    }

    /**
     * Only the email is checked; sendEmailCode receives onSuccess and onError directly, so its own
     * outcome decides which one runs and clears busy.
     */
    private fun requestEmailCode(
        email: String,
        onStart: () -> Unit,
        onSuccess: () -> Unit,
        onError: (String) -> Unit
    ) {
        val cleanEmail = email.trim()

        if (cleanEmail.isBlank()) {
            onError("Введите email")
            return
        }

        onStart()

        lifecycleScope.launch {
            sendEmailCode(
                email = cleanEmail,
                onSuccess = onSuccess,
                onError = onError
            )
        }
    }

    /**
     * The subscription check comes before the input checks: binding needs an activated state with
     * a non-blank token that does not start with "Email:" in any letter case, so "email:42" is
     * rejected, and a user who is not activated sees that error even with empty fields.
     */
    private fun bindEmail(
        email: String,
        code: String,
        state: SavedVpnState,
        onStart: () -> Unit,
        onSuccess: () -> Unit,
        onError: (String) -> Unit
    ) {
        val cleanEmail = email.trim()
        val cleanCode = code.trim()

        if (
            !state.activated ||
            state.activationToken.isBlank() ||
            state.activationToken.startsWith("Email:", ignoreCase = true)
        ) {
            onError("Сначала активируйте VPN по коду доступа")
            return
        }

        if (cleanEmail.isBlank()) {
            onError("Введите email")
            return
        }

        if (cleanCode.isBlank()) {
            onError("Введите код из письма")
            return
        }

        onStart()

        lifecycleScope.launch {
            // runBindEmail receives the state passed in, which is the savedState at tap time; on
            // success only the email changes, savedState is left as is.
            runBindEmail(
                email = cleanEmail,
                code = cleanCode,
                state = state,
                onSuccess = onSuccess,
                onError = onError
            )
        }
    }

    /**
     * Unlike bindEmail, no prior activation is needed; the state returned by restoreByEmailResult
     * is saved and then replaces the current one through onSuccess.
     */
    private fun restoreByEmail(
        email: String,
        code: String,
        onStart: () -> Unit,
        onSuccess: (SavedVpnState) -> Unit,
        onError: (String) -> Unit
    ) {
        val cleanEmail = email.trim()
        val cleanCode = code.trim()

        if (cleanEmail.isBlank()) {
            onError("Введите email")
            return
        }

        if (cleanCode.isBlank()) {
            onError("Введите код из письма")
            return
        }

        onStart()

        lifecycleScope.launch {
            try {
                val newState = withContext(Dispatchers.IO) {
                    restoreByEmailResult(cleanEmail, cleanCode)
                }

                AppPrefs.save(this@MainActivity, newState)
                onSuccess(newState)
            } catch (e: Exception) {
                onError("Ошибка восстановления: ${e.message ?: "неизвестная ошибка"}")
            }
        }
    }

    /**
     * The activation check runs before VpnService.prepare, so an unactivated user never sees the
     * system dialog. prepare returns null when the app already holds VPN consent, and the
     * connection starts directly; otherwise the request is parked and the dialog's result resumes
     * it through vpnPermissionLauncher.
     */
    private fun connectVpn(
        state: SavedVpnState,
        onStart: () -> Unit,
        onSuccess: () -> Unit,
        onError: (String) -> Unit
    ) {
        if (!state.activated) {
            onError("Сначала активируйте VPN")
            return
        }

        val prepareIntent = VpnService.prepare(this)

        // onStart is deferred until permission is granted, so busy stays false while the dialog is
        // open.
        if (prepareIntent != null) {
            pendingVpnState = state
            pendingOnStart = onStart
            pendingOnSuccess = onSuccess
            pendingOnError = onError
            vpnPermissionLauncher.launch(prepareIntent)
        } else {
            connectVpnAfterPermission(state, onStart, onSuccess, onError)
        }
    }

    /**
     * Shared end point of both connect paths; onStart runs here, then runConnectVpn gets the
     * activity and the state in a coroutine tied to the activity's lifecycle.
     */
    private fun connectVpnAfterPermission(
        state: SavedVpnState,
        onStart: () -> Unit,
        onSuccess: () -> Unit,
        onError: (String) -> Unit
    ) {
        onStart()

        lifecycleScope.launch {
            runConnectVpn(
                onSuccess = onSuccess,
                onError = onError,
                activity = this@MainActivity,
                state = state
            )
        }
    }

    /**
     * No validation: onStart runs at once and runDisconnectVpn reports through the callbacks;
     * logout and key deletion pass no-ops here.
     */
    private fun disconnectVpn(
        onStart: () -> Unit,
        onSuccess: () -> Unit,
        onError: (String) -> Unit
    ) {
        onStart()

        lifecycleScope.launch {
            runDisconnectVpn(
                onSuccess = onSuccess,
                onError = onError,
                activity = this@MainActivity
            )
        }
    }

    /**
     * Builds the config text from the saved keys and addresses. With smart mode on, the tunnel is
     * limited to selected apps that are installed; if none remain it throws, because an empty list
     * would leave out the IncludedApplications line and the config would carry no app filter at
     * all.
     */
    fun buildWireGuardConfig(state: SavedVpnState): String {
        val smartModeEnabled = SmartModePrefs.loadSmartMode(this)
        val installedSmartApps = if (smartModeEnabled) getInstalledSmartModeApps() else emptyList()

        if (smartModeEnabled && installedSmartApps.isEmpty()) {
            throw IllegalStateException(
                "Умный режим не нашёл выбранные приложения. Выберите приложения для VPN в настройках или выключите умный режим."
            )
        }

        val builder = StringBuilder()

        builder.appendLine("[Interface]")
        builder.appendLine("PrivateKey = ${state.privateKey}")
        builder.appendLine("Address = ${state.vpnIp}/32")
        builder.appendLine("DNS = ${state.dns}")
        builder.appendLine("MTU = 1280")

        if (installedSmartApps.isNotEmpty()) {
            // Package names are joined with a comma and a space, e.g. "a.one, b.two".
            builder.appendLine("IncludedApplications = ${installedSmartApps.joinToString(", ")}")
        }

        builder.appendLine()
        builder.appendLine("[Peer]")
        builder.appendLine("PublicKey = ${state.serverPublicKey}")
        builder.appendLine("Endpoint = ${state.endpoint}")
        builder.appendLine("AllowedIPs = ${state.allowedIps}")
        builder.appendLine("PersistentKeepalive = ${state.persistentKeepalive}")

        // trim drops the trailing newline left by the last appendLine.
        return builder.toString().trim()
    }

    /**
     * The result follows catalog order, not the order of the saved selection; a selected package
     * missing from SmartAppCatalog is dropped even if installed, distinct removes catalog
     * duplicates, and an empty selection gives an empty list.
     */
    private fun getInstalledSmartModeApps(): List<String> {
        val selectedPackages = SmartModePrefs.loadSelectedPackages(this)

        return SmartAppCatalog.apps
            .map { it.packageName }
            .filter { packageName ->
                selectedPackages.contains(packageName) && isPackageInstalled(packageName)
            }
            .distinct()
    }

    /**
     * getPackageInfo throws for a package it cannot find; any exception counts as not installed,
     * and flags 0 asks for no extra package details.
     */
    private fun isPackageInstalled(packageName: String): Boolean {
        return try {
            packageManager.getPackageInfo(packageName, 0)
            true
        } catch (_: Exception) {
            false
        }
    }

    /**
     * Leaves the choice of handler for the link to the system through ACTION_VIEW.
     */
    private fun openUrl(url: String) {
        startActivity(
            Intent(Intent.ACTION_VIEW, Uri.parse(url))
        )
    }
}
