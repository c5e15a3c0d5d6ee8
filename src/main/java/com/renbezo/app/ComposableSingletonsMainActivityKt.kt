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
 * composition and recomposition. The property names carry no meaning; find a label by its text.
 */
@Suppress("ktlint:standard:function-naming")
object `ComposableSingletons$MainActivityKt` {
    /**
     * Same text as the property at 53 but a separate instance, so editing one label leaves the
     * other unchanged.
     */
    internal val `lambda$-40791126`: @Composable () -> Unit = {
        -> Text("Код доступа")
    }

    /**
     * RowScope receiver lets these fill button content slots, which lay children out in a row.
     */
    internal val `lambda$932426258`: @Composable RowScope.() -> Unit = {
        -> Text(
        text = "Войти в аккаунт",
        color = Color.White,
        fontSize = 16.sp,
        fontWeight = FontWeight.Bold,
    )
    }

    internal val `lambda$1140215995`: @Composable RowScope.() -> Unit = {
        -> Text(
        text = "Создать аккаунт",
        color = Color.White,
        fontSize = 16.sp,
        fontWeight = FontWeight.Bold,
    )
    }

    internal val `lambda$-1051159745`: @Composable () -> Unit = {
        -> Text("Email")
    }

    internal val `lambda$-1928578392`: @Composable () -> Unit = {
        -> Text("Код из письма")
    }

    internal val `lambda$1527775214`: @Composable RowScope.() -> Unit = {
        -> Text(
        text = "Войти",
        color = Color.White,
        fontSize = 16.sp,
        fontWeight = FontWeight.Bold,
    )
    }

    internal val `lambda$-1641946579`: @Composable () -> Unit = {
        -> Text("Код доступа")
    }

    /**
     * Only label here that shows an ellipsis: it is kept to one line and the cut-off tail becomes
     * "…" on narrow widths.
     */
    internal val `lambda$-1768212585`: @Composable RowScope.() -> Unit = {
        -> Text(
        text = "Создать и активировать",
        color = Color.White,
        fontSize = 15.sp,
        fontWeight = FontWeight.Bold,
        overflow = TextOverflow.Ellipsis,
        maxLines = 1,
    )
    }

    internal val `lambda$1862495378`: @Composable RowScope.() -> Unit = {
        -> Text(
        text = "Назад",
        color = TextMain,
        fontSize = 15.sp,
        fontWeight = FontWeight.Medium,
    )
    }

    internal val `lambda$-930914839`: @Composable RowScope.() -> Unit = {
        -> Text(
        text = "Сайт",
        color = TextMain,
        fontSize = 13.sp,
    )
    }

    internal val `lambda$1513724946`: @Composable RowScope.() -> Unit = {
        -> Text(
        text = "Бот",
        color = TextMain,
        fontSize = 13.sp,
    )
    }

    internal val `lambda$182037993`: @Composable () -> Unit = {
        -> Text("Email")
    }

    internal val `lambda$647872608`: @Composable () -> Unit = {
        -> Text("Код из письма")
    }

    internal val `lambda$1748480575`: @Composable RowScope.() -> Unit = {
        -> Text(
        text = "Получить код",
        color = Color.White,
        fontSize = 15.sp,
        fontWeight = FontWeight.Bold,
    )
    }

    internal val `lambda$-1534326986`: @Composable RowScope.() -> Unit = {
        -> Text(
        text = "Привязать email",
        color = Color.White,
        fontSize = 15.sp,
        fontWeight = FontWeight.Bold,
    )
    }

    internal val `lambda$-1743101688`: @Composable RowScope.() -> Unit = {
        -> Text(
        text = "Выйти",
        color = Color.White,
        fontSize = 16.sp,
        fontWeight = FontWeight.Bold,
    )
    }

    /**
     * maxLines = 1 without an overflow setting uses Text's default clip, so a long label is cut
     * off with no ellipsis.
     */
    internal val `lambda$1139341812`: @Composable RowScope.() -> Unit = {
        -> Text(
        text = "Рекоменд.",
        color = Color.White,
        fontSize = 12.sp,
        maxLines = 1,
    )
    }

    internal val `lambda$582272797`: @Composable RowScope.() -> Unit = {
        -> Text(
        text = "Все",
        color = Color.White,
        fontSize = 12.sp,
        maxLines = 1,
    )
    }
}
