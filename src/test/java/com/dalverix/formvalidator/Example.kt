/*
 * runs a desktop window whose default Form holds a required name and an email, each kept in an
 * errorSafe state. The validator is rebuilt whenever either value changes, and each field's
 * onError writes its error back into that field's state with copy. The Validate button reaches the
 * validator through LocalFormValidator. Each ExampleField shows the stored error under its text
 * field.
 */
package com.dalverix.formvalidator

import androidx.compose.foundation.layout.padding
import androidx.compose.material.Button
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.material.TextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Window
import androidx.compose.ui.window.application
import com.dalverix.formvalidator.FormValidator.Type
import com.dalverix.formvalidator.FormValidator.ValidationField

/**
 * the library's start: a default [Form] with a required name and an email,
 * each kept with [errorSafe] and showing its own error.
 */
fun main() = application {
    Window(onCloseRequest = ::exitApplication, title = "Form validator") {
        MaterialTheme {
            // remember keeps the same state object across recompositions, so typed text and stored
            // errors survive them.
            val name = remember { errorSafe("") }
            val email = remember { errorSafe("") }
            // keyed on the values only, so storing an error keeps the validator the snack bar reads
            val validator = remember(name.value.value, email.value.value) {
                FormValidator(
                    listOf(
                        ValidationField(name.value.value, "Name") { name.value = name.value.copy(errorMessage = it) },
                        ValidationField(email.value.value, "Email", Type.Email) { email.value = email.value.copy(errorMessage = it) },
                    )
                )
            }
            Form(modifier = Modifier.padding(16.dp), validator = validator, snackBarProperties = SnackBarProperties()) {
                ExampleField("Name", name)
                ExampleField("Email", email)
                // read inside the Form's content, so it resolves to the validator that Form
                // provides rather than the local's default.
                val current = LocalFormValidator.current
                Button(onClick = { current.validate() }) { Text("Validate") }
            }
        }
    }
}

@Composable
private fun ExampleField(label: String, state: MutableState<ErrorSafeValue<String>>) {
    TextField(
        value = state.value.value,
        onValueChange = { state.value = ErrorSafeValue(it) },
        label = { Text(label) },
        isError = state.value.errorMessage != null
    )
    // always composed, with an empty string while the field has no error.
    Text(state.value.errorMessage ?: "", color = MaterialTheme.colors.error)
}
