/*
 * drives Form through a compose test rule in two cases. The first uses the default form with snack
 * bar properties, steps the main clock by hand to time the bar, and keeps the field's state
 * outside setContent so the test can read the stored error and change the value. The second uses
 * the form built with only a verticalArrangement, which still provides its validator to the
 * content but shows no bar.
 */
package com.dalverix.formvalidator

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.material.Button
import androidx.compose.material.Text
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performSemanticsAction
import com.dalverix.formvalidator.FormValidator.ValidationField
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test

class FormTest {

    @get:Rule
    val rule = createComposeRule()

    @Test
    fun defaultFormShowsTheSnackBarWhileValidationFails() {
        val name = errorSafe("")
        // time passes only through advanceTimeBy, so every window below is counted from these
        // steps.
        rule.mainClock.autoAdvance = false
        rule.setContent {
            var field by name
            // keyed on the value alone, so storing an error does not rebuild the validator.
            val validator = remember(field.value) {
                FormValidator(listOf(ValidationField(field.value, "Name") { field = field.copy(errorMessage = it) }))
            }
            Form(validator = validator, snackBarProperties = SnackBarProperties(visibleDuration = 1000)) {
                val current = LocalFormValidator.current
                Button(onClick = { current.validate() }) { Text("Validate") }
            }
        }

        rule.onNodeWithText("Validate").performClick()
        // 500 ms after the click, inside the 1000 ms visibleDuration.
        rule.mainClock.advanceTimeBy(500)
        rule.onNodeWithText("Form is not valid").assertExists()
        rule.onNodeWithText("Name is required").assertExists()
        assertEquals("Name is required", name.value.errorMessage)

        // a second failure restarts the timer, so the first one's end does not hide the bar; the
        // bar now covers the button, so the click goes through its semantics action
        rule.mainClock.advanceTimeBy(400)
        // the second click lands 900 ms after the first.
        rule.onNodeWithText("Validate").performSemanticsAction(SemanticsActions.OnClick)
        // now 1700 ms after the first click but only 800 ms after the second, so the bar can still
        // be up only if its timer restarted.
        rule.mainClock.advanceTimeBy(800)
        rule.onNodeWithText("Form is not valid").assertExists()

        // 2300 ms after the second click, past its 1000 ms, so the bar must be gone.
        rule.mainClock.advanceTimeBy(1500)
        rule.onNodeWithText("Form is not valid").assertDoesNotExist()

        // a new value re-keys the validator, and the 100 ms step lets the change be composed
        // before the click.
        name.value = ErrorSafeValue("Ada")
        rule.mainClock.advanceTimeBy(100)
        rule.onNodeWithText("Validate").performClick()
        rule.mainClock.advanceTimeBy(500)
        rule.onNodeWithText("Form is not valid").assertDoesNotExist()
        // the passing run is expected to hand null to onError, which clears the stored error.
        assertEquals(null, name.value.errorMessage)
    }

    @Test
    fun lowLevelFormHandsItsValidatorToTheContent() {
        // no onError here, so the result is read from the validator itself.
        val validator = FormValidator(listOf(ValidationField("", "Name")))
        rule.setContent {
            // without snackBarProperties, the checks below expect no bar text even though
            // validation fails.
            Form(validator = validator, verticalArrangement = Arrangement.Top) {
                val current = LocalFormValidator.current
                Button(onClick = { current.validate() }) { Text("Validate") }
            }
        }

        rule.onNodeWithText("Validate").performClick()
        // the clock advances automatically in this test, so waiting for idle is enough.
        rule.waitForIdle()
        assertEquals("Name is required", validator.errorMessage)
        assertFalse(validator.valid.value)
        rule.onNodeWithText("Form is not valid").assertDoesNotExist()
        rule.onNodeWithText("Name is required").assertDoesNotExist()
    }
}
