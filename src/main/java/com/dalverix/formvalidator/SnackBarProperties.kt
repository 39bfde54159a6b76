package com.dalverix.formvalidator

import androidx.compose.animation.EnterTransition
import androidx.compose.animation.ExitTransition
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * configures the snack bar that the default [Form] shows when validation fails.
 *
 * a null [backgroundColor], [titleStyle] or [messageStyle] falls back to the theme.
 *
 * @param message the error shown under the title, the form sets it from [FormValidator.errorMessage]
 * @param title shown above the message
 * @param visibleDuration how long the snack bar stays visible, in milliseconds
 * @param margin around the snack bar
 */
data class SnackBarProperties(
    val message: String? = null,
    val title: String = "Form is not valid",
    val visibleDuration: Long = 3000,
    val margin: Dp = 16.dp,
    val modifier: Modifier = Modifier,
    val shape: Shape = RoundedCornerShape(4.dp),
    val backgroundColor: Color? = null,
    val titleStyle: TextStyle? = null,
    val messageStyle: TextStyle? = null,
    val enterTransition: EnterTransition = fadeIn(),
    val exitTransition: ExitTransition = fadeOut()
)
