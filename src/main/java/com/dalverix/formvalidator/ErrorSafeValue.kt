package com.dalverix.formvalidator

/**
 * holds a form field's value together with its validation error,
 * so a field's `onError` can store the error beside the value
 * with `copy(errorMessage = it)`.
 *
 * use [errorSafe] to keep it in Compose state.
 *
 * @param value the field's value
 * @param errorMessage the field's error, null while it is valid
 */
data class ErrorSafeValue<T>(
    val value: T,
    val errorMessage: String? = null
)
