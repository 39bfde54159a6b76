/*
 * exercises FormValidator and its ValidationField rules directly, without composition. Every field
 * built through the helper logs each value passed to its onError under the field's name, so a test
 * can see which fields were reached and in what order. The flow tests share a three-field form in
 * which Name passes while City and Email fail, and they compare what Down, Up and Splash report.
 * The rule tests call valid() on single fields and read their errorMessage. JUnit makes a new
 * instance for each test, so the log starts empty every time.
 */
package com.dalverix.formvalidator

import com.dalverix.formvalidator.FormValidator.Flow
import com.dalverix.formvalidator.FormValidator.Type
import com.dalverix.formvalidator.FormValidator.ValidationField
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class FormValidatorTest {

    /** Records every value handed to each field's onError. */
    private val errors = mutableMapOf<String, MutableList<String?>>()

    /**
     * Required is the default type here; the name is also the log key, so two fields with the same
     * name would share one list.
     */
    private fun <T> field(value: T?, name: String, type: Type<T> = Type.Required) =
        ValidationField(value, name, type) { errors.getOrPut(name) { mutableListOf() }.add(it) }

    /**
     * "Ada" passes Required, the empty City fails it, and "x@y" fails Email.
     */
    private fun failingForm(flow: Flow) =
        FormValidator(listOf(field("Ada", "Name"), field("", "City"), field("x@y", "Email", Type.Email)), flow)

    @Test
    fun downReportsTheFirstFailingFieldAndSkipsTheRest() {
        val validator = failingForm(Flow.Down)
        var reported: Boolean? = null
        validator.onValidate = { reported = it }

        assertFalse(validator.validate())
        assertEquals("City is required", validator.errorMessage)
        assertEquals(false, reported)
        assertFalse(validator.valid.value)
        // each list opens with a null, and only fields reached afterwards get a second entry: Name
        // passes and gets null, City fails and stops the run, so Email holds only its opening
        // null.
        assertEquals(listOf(null, null), errors["Name"])
        assertEquals(listOf(null, "City is required"), errors["City"])
        assertEquals(listOf<String?>(null), errors["Email"])
    }

    @Test
    fun upReportsTheLastFailingField() {
        val validator = failingForm(Flow.Up)

        assertFalse(validator.validate())
        // Up checks from the end, so Email fails first and stops the run, and Name keeps only its
        // opening null.
        assertEquals("x@y is not a valid email", validator.errorMessage)
        assertEquals(listOf<String?>(null), errors["Name"])
    }

    @Test
    fun splashValidatesEveryFieldAndSetsTheFallbackMessage() {
        val validator = failingForm(Flow.Splash)

        assertFalse(validator.validate())
        // Splash reports a fixed message rather than any one field's error, yet it still reaches
        // both failing fields.
        assertEquals("Fill all required fields", validator.errorMessage)
        assertEquals(listOf(null, "City is required"), errors["City"])
        assertEquals(listOf(null, "x@y is not a valid email"), errors["Email"])
    }

    @Test
    fun passingValidationClearsTheMessage() {
        val validator = FormValidator(listOf(field("Ada", "Name")), Flow.Splash)
        // a stale message, set by hand, must be replaced by null on success.
        validator.errorMessage = "old"
        var reported: Boolean? = null
        validator.onValidate = { reported = it }

        assertTrue(validator.validate())
        assertNull(validator.errorMessage)
        assertEquals(true, reported)
        assertTrue(validator.valid.value)
    }

    @Test
    fun textRules() {
        // whitespace alone fails Required.
        val blank = field("  ", "Name")
        assertFalse(blank.valid())
        assertEquals("Name is required", blank.errorMessage)

        // the bound is strict for strings, so a value equal to the bound fails either way.
        assertTrue(field("abcd", "Code", Type.MustBeMoreThan("abc")).valid())
        assertFalse(field("abc", "Code", Type.MustBeMoreThan("abc")).valid())
        assertTrue(field("ab", "Code", Type.MustBeLessThan("abc")).valid())
        assertFalse(field("abc", "Code", Type.MustBeLessThan("abc")).valid())

        assertTrue(field("secret", "Repeat", Type.MustBeEqualTo("secret")).valid())
        // equality between two strings is case-sensitive.
        assertFalse(field("Secret", "Repeat", Type.MustBeEqualTo("secret")).valid())
        // a string checked against the number 1234 compares only lengths: "123" has 3 characters
        // and fails, while "1x34" has 4 and passes.
        val pin = ValidationField<Any>("123", "Pin", Type.MustBeEqualTo(1234))
        assertFalse(pin.valid())
        assertEquals("Pin must be 4 characters", pin.errorMessage)
        assertTrue(ValidationField<Any>("1x34", "Pin", Type.MustBeEqualTo(1234)).valid())

        assertTrue(field("ada@example.com", "Email", Type.Email).valid())
        // a leading space fails Email, and an empty email gets the Email message rather than the
        // required one.
        assertFalse(field(" ada@example.com", "Email", Type.Email).valid())
        val empty = field("", "Email", Type.Email)
        assertFalse(empty.valid())
        assertEquals("Enter a valid email", empty.errorMessage)
    }

    @Test
    fun numberRules() {
        assertTrue(field(6, "Age", Type.MustBeMoreThan(5)).valid())
        // numbers compare strictly as well, so 5 is not more than 5.
        assertFalse(field(5, "Age", Type.MustBeMoreThan(5)).valid())
        assertTrue(field(4.5, "Age", Type.MustBeLessThan(5.0)).valid())
        assertFalse(field(5.0, "Age", Type.MustBeLessThan(5.0)).valid())

        // the default range takes both ends, 0 and 100, as the message states; 100.5 falls outside
        // it.
        assertTrue(field<Number>(0, "Score", Type.MustBeInRange()).valid())
        assertTrue(field<Number>(100, "Score", Type.MustBeInRange()).valid())
        val over = field<Number>(100.5, "Score", Type.MustBeInRange())
        assertFalse(over.valid())
        assertEquals("Score must be in range 0 - 100", over.errorMessage)

        assertTrue(field(7, "Lucky", Type.MustBeEqualTo(7)).valid())
        assertFalse(field(8, "Lucky", Type.MustBeEqualTo(7)).valid())
    }

    @Test
    fun nullValueFailsButForOptional() {
        // a null value fails every type except Optional, with the required message. Since only
        // valid() runs here, the log holds that single error with no opening null.
        val required = field<String>(null, "Name", Type.MustBeMoreThan("a"))
        assertFalse(required.valid())
        assertEquals("Name is required", required.errorMessage)
        assertEquals(listOf<String?>("Name is required"), errors["Name"])

        assertTrue(field<Nothing>(null, "Nickname", Type.Optional).valid())
    }

    @Test
    fun customUsesItsOwnMessage() {
        // the lambda returns whether the value passes, paired with a message that is reported as
        // written, without the field name.
        val even = Type.Custom<Int> { (it % 2 == 0) to "must be even" }
        val odd = field(3, "Count", even)
        assertFalse(odd.valid())
        assertEquals(listOf<String?>("must be even"), errors["Count"])
        assertTrue(field(4, "Count", even).valid())
    }
}
