package com.dalverix.formvalidator

import androidx.compose.runtime.compositionLocalOf

/**
 * the [FormValidator] of the enclosing [Form],
 * read by its content as `LocalFormValidator.current`
 * without the validator being passed down.
 */
val LocalFormValidator = compositionLocalOf { FormValidator() }
