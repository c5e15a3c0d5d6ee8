/*
 * Supplies reusable composable label lambdas for sign-in, account, settings and app-list controls,
 * each drawing one fixed Russian string. Properties typed RowScope.() -> Unit fit row content
 * slots such as a Material3 Button's content, while the plain () -> Unit ones fit unscoped slots
 * such as a text field's label. None reads state, so callers can pass them straight in without
 * remembering them.
 */
package com.renbezo.app

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.sp

/**
 * Each property holds fixed label content with no captured state, so one instance serves every
 * composition and recomposition.
 */
object Labels {
    /**
     * Same text as settingsAccessCode but a separate instance, so editing one label leaves the
     * other unchanged.
     */
    internal val newAccountAccessCode: @Composable () -> Unit = {
        -> Text("Код доступа")
    }

    /**
     * Each white label builds its own Text, so this 16 sp bold style is repeated in
     * createAccountTab, signIn and logout and must be edited in every place to stay uniform.
     */
    internal val signInTab: @Composable RowScope.() -> Unit = {
        -> Text(
        text = "Войти в аккаунт",
        color = Color.White,
        fontSize = 16.sp,
        fontWeight = FontWeight.Bold,
    )
    }

    internal val createAccountTab: @Composable RowScope.() -> Unit = {
        -> Text(
        text = "Создать аккаунт",
        color = Color.White,
        fontSize = 16.sp,
        fontWeight = FontWeight.Bold,
    )
    }

    /**
     * Same text as accountEmail, and signInCode matches accountCode, yet each is a separate
     * lambda, so changing a sign-in label leaves the account screen's label unchanged.
     */
    internal val signInEmail: @Composable () -> Unit = {
        -> Text("Email")
    }

    internal val signInCode: @Composable () -> Unit = {
        -> Text("Код из письма")
    }

    internal val signIn: @Composable RowScope.() -> Unit = {
        -> Text(
        text = "Войти",
        color = Color.White,
        fontSize = 16.sp,
        fontWeight = FontWeight.Bold,
    )
    }

    internal val settingsAccessCode: @Composable () -> Unit = {
        -> Text("Код доступа")
    }

    /**
     * The only label with Ellipsis overflow: limited to one line at 15 sp, text too wide for its
     * row ends in an ellipsis instead of wrapping to a second line.
     */
    internal val createAndActivate: @Composable RowScope.() -> Unit = {
        -> Text(
        text = "Создать и активировать",
        color = Color.White,
        fontSize = 15.sp,
        fontWeight = FontWeight.Bold,
        overflow = TextOverflow.Ellipsis,
        maxLines = 1,
    )
    }

    /**
     * Unlike the white labels, back, site and bot draw in TextMain, defined elsewhere in the
     * package; back alone adds Medium weight.
     */
    internal val back: @Composable RowScope.() -> Unit = {
        -> Text(
        text = "Назад",
        color = TextMain,
        fontSize = 15.sp,
        fontWeight = FontWeight.Medium,
    )
    }

    internal val site: @Composable RowScope.() -> Unit = {
        -> Text(
        text = "Сайт",
        color = TextMain,
        fontSize = 13.sp,
    )
    }

    internal val bot: @Composable RowScope.() -> Unit = {
        -> Text(
        text = "Бот",
        color = TextMain,
        fontSize = 13.sp,
    )
    }

    internal val accountEmail: @Composable () -> Unit = {
        -> Text("Email")
    }

    internal val accountCode: @Composable () -> Unit = {
        -> Text("Код из письма")
    }

    internal val requestCode: @Composable RowScope.() -> Unit = {
        -> Text(
        text = "Получить код",
        color = Color.White,
        fontSize = 15.sp,
        fontWeight = FontWeight.Bold,
    )
    }

    internal val bindEmail: @Composable RowScope.() -> Unit = {
        -> Text(
        text = "Привязать email",
        color = Color.White,
        fontSize = 15.sp,
        fontWeight = FontWeight.Bold,
    )
    }

    internal val logout: @Composable RowScope.() -> Unit = {
        -> Text(
        text = "Выйти",
        color = Color.White,
        fontSize = 16.sp,
        fontWeight = FontWeight.Bold,
    )
    }

    /**
     * maxLines = 1 with no overflow argument keeps the default Clip, so a too-wide label is cut
     * off with no ellipsis; allApps below behaves the same.
     */
    internal val recommended: @Composable RowScope.() -> Unit = {
        -> Text(
        text = "Рекоменд.",
        color = Color.White,
        fontSize = 12.sp,
        maxLines = 1,
    )
    }

    internal val allApps: @Composable RowScope.() -> Unit = {
        -> Text(
        text = "Все",
        color = Color.White,
        fontSize = 12.sp,
        maxLines = 1,
    )
    }
}
