package com.renbezo.app

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.toggleable
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Checkbox
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

val Blue = Color(0xFF2F6BFF)
val Bg = Color(0xFF0E1320)
val Panel = Color(0xFF1A2233)
val TextMain = Color(0xFFE8ECF4)

/**
 * The app's one screen, switched by [screen]: "account_login", "main", "settings", "app_select"
 * or "email_account". [statusMessage] shows on each; while [busy] the actions are disabled.
 */
@Composable
fun RenbeZoScreen(
    savedState: SavedVpnState,
    email: String,
    vpnActive: Boolean,
    busy: Boolean,
    statusMessage: String,
    screen: String,
    onOpenSettings: () -> Unit,
    onOpenApps: () -> Unit,
    onOpenEmailAccount: () -> Unit,
    onOpenMain: () -> Unit,
    onActivateAndBindEmail: (String, String, String) -> Unit,
    onActivate: (String) -> Unit,
    onRequestEmailCode: (String) -> Unit,
    onBindEmail: (String, String) -> Unit,
    onRestoreByEmail: (String, String) -> Unit,
    onLogout: () -> Unit,
    onToggleVpn: () -> Unit,
    onOpenSite: () -> Unit,
    onOpenBot: () -> Unit,
    onOpenSupport: () -> Unit,
    onCheckUpdates: () -> Unit,
    onDeleteApiKey: () -> Unit
) {
    val context = LocalContext.current
    var smartMode by remember { mutableStateOf(SmartModePrefs.loadSmartMode(context)) }
    var selectedPackages by remember { mutableStateOf(SmartModePrefs.loadSelectedPackages(context)) }
    val choose = { packages: Set<String> ->
        selectedPackages = packages
        SmartModePrefs.saveSelectedPackages(context, packages)
    }
    val enabled = !busy

    Column(
        modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(20.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        Text("RenbeZo", color = TextMain, fontSize = 26.sp, fontWeight = FontWeight.Bold)

        when (screen) {
            "account_login" -> AccountLogin(email, enabled, onRestoreByEmail, onActivateAndBindEmail, onRequestEmailCode)

            "settings" -> Section {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text("Умный режим", color = TextMain, modifier = Modifier.weight(1f))
                    Switch(
                        checked = smartMode,
                        enabled = enabled,
                        onCheckedChange = {
                            smartMode = it
                            SmartModePrefs.saveSmartMode(context, it)
                        }
                    )
                }
                Action("Приложения для VPN", onOpenApps, enabled)
                Action("Email аккаунт", onOpenEmailAccount, enabled)
                var accessCode by remember { mutableStateOf("") }
                Field(accessCode, { accessCode = it }, enabled, Labels.settingsAccessCode)
                Action("Активировать", { onActivate(accessCode) }, enabled)
                Action("Проверить обновления", onCheckUpdates, enabled)
                Action("Поддержка", onOpenSupport, enabled)
                Action("Удалить ключ доступа", onDeleteApiKey, enabled)
                Action(onLogout, enabled, Labels.logout)
                Back(onOpenMain, enabled)
            }

            "app_select" -> Section {
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    Button(
                        onClick = { choose(SmartAppCatalog.apps.filter { it.recommended }.map { it.packageName }.toSet()) },
                        enabled = enabled,
                        colors = ButtonDefaults.buttonColors(containerColor = Blue),
                        content = Labels.recommended
                    )
                    Button(
                        onClick = { choose(SmartAppCatalog.apps.map { it.packageName }.toSet()) },
                        enabled = enabled,
                        colors = ButtonDefaults.buttonColors(containerColor = Blue),
                        content = Labels.allApps
                    )
                }
                SmartAppCatalog.apps.forEach { app ->
                    val checked = app.packageName in selectedPackages
                    Row(
                        modifier = Modifier.fillMaxWidth().toggleable(checked, enabled = enabled) {
                            choose(if (it) selectedPackages + app.packageName else selectedPackages - app.packageName)
                        },
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Checkbox(checked = checked, onCheckedChange = null, enabled = enabled)
                        Text(app.name, color = TextMain)
                    }
                }
                Back(onOpenSettings, enabled)
            }

            "email_account" -> Section {
                Text(if (email.isBlank()) "Email не привязан" else "Email: $email", color = TextMain)
                var emailText by remember { mutableStateOf(email) }
                var codeText by remember { mutableStateOf("") }
                Field(emailText, { emailText = it }, enabled, Labels.accountEmail)
                Field(codeText, { codeText = it }, enabled, Labels.accountCode)
                Action({ onRequestEmailCode(emailText) }, enabled, Labels.requestCode)
                Action({ onBindEmail(emailText, codeText) }, enabled, Labels.bindEmail)
                Back(onOpenSettings, enabled)
            }

            else -> Section {
                Text(if (vpnActive) "VPN включён" else "VPN выключен", color = TextMain, fontSize = 20.sp)
                Text("Подписка до: ${savedState.subscriptionUntil.ifBlank { "—" }}", color = TextMain)
                Action(if (vpnActive) "Отключить" else "Подключить", onToggleVpn, enabled)
                Action("Настройки", onOpenSettings, enabled)
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    OutlinedButton(onClick = onOpenSite, enabled = enabled, content = Labels.site)
                    OutlinedButton(onClick = onOpenBot, enabled = enabled, content = Labels.bot)
                }
            }
        }

        if (statusMessage.isNotBlank()) {
            Text(statusMessage, color = TextMain)
        }
    }
}

@Composable
private fun AccountLogin(
    email: String,
    enabled: Boolean,
    onRestoreByEmail: (String, String) -> Unit,
    onActivateAndBindEmail: (String, String, String) -> Unit,
    onRequestEmailCode: (String) -> Unit
) {
    var creating by remember { mutableStateOf(false) }
    var emailText by remember { mutableStateOf(email) }
    var codeText by remember { mutableStateOf("") }
    var accessCode by remember { mutableStateOf("") }

    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        Button(
            onClick = { creating = false },
            modifier = Modifier.weight(1f),
            colors = ButtonDefaults.buttonColors(containerColor = if (creating) Panel else Blue),
            content = Labels.signInTab
        )
        Button(
            onClick = { creating = true },
            modifier = Modifier.weight(1f),
            colors = ButtonDefaults.buttonColors(containerColor = if (creating) Blue else Panel),
            content = Labels.createAccountTab
        )
    }
    Section {
        Field(emailText, { emailText = it }, enabled, Labels.signInEmail)
        Action({ onRequestEmailCode(emailText) }, enabled, Labels.requestCode)
        Field(codeText, { codeText = it }, enabled, Labels.signInCode)
        if (creating) {
            Field(accessCode, { accessCode = it }, enabled, Labels.newAccountAccessCode)
            Action({ onActivateAndBindEmail(emailText, codeText, accessCode) }, enabled, Labels.createAndActivate)
        } else {
            Action({ onRestoreByEmail(emailText, codeText) }, enabled, Labels.signIn)
        }
    }
}

@Composable
private fun Section(content: @Composable ColumnScope.() -> Unit) {
    Column(
        modifier = Modifier.fillMaxWidth().background(Panel, RoundedCornerShape(16.dp)).padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
        content = content
    )
}

@Composable
private fun Field(value: String, onValueChange: (String) -> Unit, enabled: Boolean, label: @Composable () -> Unit) {
    OutlinedTextField(
        value = value,
        onValueChange = onValueChange,
        modifier = Modifier.fillMaxWidth(),
        enabled = enabled,
        singleLine = true,
        label = label
    )
}

@Composable
private fun Action(onClick: () -> Unit, enabled: Boolean, content: @Composable RowScope.() -> Unit) {
    Button(
        onClick = onClick,
        modifier = Modifier.fillMaxWidth(),
        enabled = enabled,
        colors = ButtonDefaults.buttonColors(containerColor = Blue),
        content = content
    )
}

@Composable
private fun Action(text: String, onClick: () -> Unit, enabled: Boolean) {
    Action(onClick, enabled) { Text(text, color = Color.White, fontSize = 15.sp, fontWeight = FontWeight.Bold) }
}

@Composable
private fun Back(onClick: () -> Unit, enabled: Boolean) {
    OutlinedButton(onClick = onClick, modifier = Modifier.fillMaxWidth(), enabled = enabled, content = Labels.back)
}
