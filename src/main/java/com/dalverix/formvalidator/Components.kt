package com.dalverix.formvalidator

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * when this method is invoked with a value,
 * the value is wrapped in [ErrorSafeValue] and
 * stored in a [MutableState] wrapper.
 *
 * this is a shorthand version of
 * `mutableStateOf(ErrorSafeValue(value))`
 *
 * @param value the initial value
 */
fun <T> errorSafe(value: T): MutableState<ErrorSafeValue<T>> = mutableStateOf(ErrorSafeValue(value))

/**
 * low level representation of a composable form, the provided [FormValidator] should be associated with stateful composables
 *
 * use this if you want to control the validation dialog for the form
 */
@Composable
fun Form(
    modifier: Modifier = Modifier,
    validator: FormValidator = FormValidator(),
    verticalArrangement: Arrangement.Vertical = Arrangement.Top,
    horizontalAlignment: Alignment.Horizontal = Alignment.Start,
    content: @Composable ColumnScope.() -> Unit = {}
) {
    CompositionLocalProvider(LocalFormValidator provides validator) {
        Column(
            modifier = modifier,
            verticalArrangement = verticalArrangement,
            horizontalAlignment = horizontalAlignment,
            content = content
        )
    }
}

/**
 * provides a default error dialog if form validation fails
 *
 * for a more flexible configuration of the form validation,
 * use the lower level [Form] with the most appropriate dialog.
 *
 * @param validator controls validation
 * @param snackBarProperties when validation fails
 */
@Composable
fun Form(
    modifier: Modifier = Modifier,
    validator: FormValidator = FormValidator(),
    snackBarProperties: SnackBarProperties = SnackBarProperties(),
    content: @Composable ColumnScope.() -> Unit = {}
) {
    var showError: Boolean by remember { mutableStateOf(false) }
    var hideJob: Job? by remember { mutableStateOf(null) }
    val scope: CoroutineScope = rememberCoroutineScope()

    val currentSnackBarProperties: State<SnackBarProperties> = rememberUpdatedState(snackBarProperties)

    // Memoised on validator, scope and the State holder, so a parent recomposition does not
    // rebuild the lambda. The State object stays the same while its value follows the latest
    // snackBarProperties, so a new duration or title never forces a new remember.
    val onValidate: () -> Unit = remember(validator, scope, currentSnackBarProperties) {
        {
            // Registers a callback on the validator rather than validating here; only a failed
            // validation (valid == false) shows the snack bar, a passing one leaves it as it is.
            validator.onValidate = { valid ->
                if (!valid) {
                    hideJob?.cancel()
                    hideJob = scope.launch {
                        showError = true
                        // Read at launch time, so the duration in force when validation fails is
                        // the one used. Each failure cancels the previous timer, so the bar stays
                        // for the full duration after the latest failure.
                        delay(currentSnackBarProperties.value.visibleDuration)
                        showError = false
                    }
                }
            }
        }
    }
    // Runs after every successful composition, re-registering the callback so the validator always
    // holds the latest one, including after the validator instance is swapped.
    SideEffect(onValidate)

    // Descendants read this validator through LocalFormValidator, so fields bind to it without it
    // being passed down.
    CompositionLocalProvider(LocalFormValidator provides validator) {
        // BottomCenter places the snack bar, drawn after the content, over the bottom of the form.
        Box(
            modifier = modifier,
            contentAlignment = Alignment.BottomCenter
        ) {
            Column { content() }

            AnimatedVisibility(
                visible = showError,
                enter = snackBarProperties.enterTransition,
                exit = snackBarProperties.exitTransition
            ) {
                // The first positional parameter of copy is set from validator.errorMessage, read
                // on each recomposition while the bar is visible.
                ValidationSnackBar(snackBarProperties.copy(validator.errorMessage))
            }
        }
    }
}

@Composable
private fun ValidationSnackBar(
    properties: SnackBarProperties
) {
    Box(
        modifier = Modifier.padding(properties.margin),
        contentAlignment = Alignment.Center
    ) {
        Surface(
            modifier = properties.modifier,
            shape = properties.shape,
            color = properties.backgroundColor ?: MaterialTheme.colors.surface
        ) {
            Column(modifier = Modifier.padding(16.dp)) {
                Text(
                    text = properties.title,
                    modifier = Modifier.padding(bottom = 5.dp),
                    style = properties.titleStyle ?: TextStyle(
                        color = MaterialTheme.colors.error,
                        fontSize = 11.sp,
                        fontWeight = FontWeight.W600
                    )
                )
                // A null message leaves only the title shown.
                properties.message?.let { message ->
                    Text(
                        text = message,
                        style = properties.messageStyle ?: TextStyle(color = MaterialTheme.colors.onSurface)
                    )
                }
            }
        }
    }
}
