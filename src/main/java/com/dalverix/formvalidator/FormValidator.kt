package com.dalverix.formvalidator

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

class FormValidator(
    val fields: List<ValidationField<*>> = emptyList(),
    val flow: Flow = Flow.Down,
) {
    enum class Flow(val fallbackErrorMessage: String = "Fill all required fields") {
        Down, Up, Splash,
    }

    var onValidate: (isValid: Boolean) -> Unit = {}
    /**
     * Held in Compose state so any composable reading it recomposes when validate() changes it.
     */
    var errorMessage by mutableStateOf<String?>(null)
    val valid: MutableState<Boolean> = mutableStateOf(false)

    /**
     * Validates all added [fields] by executing [ValidationField.valid].
     * Call this from a button or `onFocusChanged{}` listener.
     */
    fun validate(): Boolean {
        var isValid = true
        errorMessage = null

        // Clearing every field first means a field that is skipped in this pass does not keep an
        // error from an earlier call.
        fields.forEach { it.onError(null) }

        // Down reports the first failing field and Up the last, but firstOrNull/lastOrNull stop at
        // that field, so fields beyond it are never validated and keep the null error set just
        // above.
        val invalidField = when (flow) {
            Flow.Down -> fields.firstOrNull { field -> !field.valid() }
            Flow.Up -> fields.lastOrNull { field -> !field.valid() }
            Flow.Splash -> {
                // filterNot runs valid() on every field, so each field reports its own error; the
                // first failing one, if any, sets the flow's fallback message below.
                fields.filterNot { field -> field.valid() }.firstOrNull()
            }
        }
        if (invalidField != null) {
            errorMessage = when (flow) {
                Flow.Splash -> flow.fallbackErrorMessage
                else -> invalidField.errorMessage
            }
            isValid = false
        }
        // The callback runs before valid is updated, so a listener that reads valid here still
        // sees the previous result.
        onValidate(isValid)
        valid.value = isValid
        return isValid
    }

    sealed class Type<out T> {
        /**
         * For generics as this is has no specific type data.
         *
         * If a field is null [Required] fails validation.
         */
        object Required : Type<Nothing>()

        /**
         * For generics that extend [Number] and/or [String]. A [String] is compared by length against
         * the length of the template's text; a [Number] is casted to a [Float] when comparing.
         *
         * Template can accept any type as long as it extends [Number]/ [String].
         */
        data class MustBeMoreThan<T>(val template: T) : Type<T>()

        /**
         * For generics that extend [Number] and/or [String]. A [String] is compared by length against
         * the length of the template's text; a [Number] is casted to a [Float] when comparing.
         *
         * Template can accept any type as long as it extends [Number]/ [String].
         */
        data class MustBeLessThan<T>(val template: T) : Type<T>()

        /**
         * For generics that extend [Number]. The [Number] is casted to a [Float] when comparing and
         * validating.
         */
        data class MustBeInRange(val min: Number = 0, val max: Number = 100) : Type<Number>()

        /**
         * For generics as this is has no specific type data
         *
         * This can be used to compare two [String]s, two [Number]s or two simple things
         */
        data class MustBeEqualTo<T>(val template: T) : Type<T>()

        /**
         * This can be used when validating email
         */
        object Email : Type<Nothing>()

        /**
         * For generics as this is has no specific type data
         */
        data class Custom<T>(val valid: (value: T) -> Pair<Boolean, String>) : Type<T>()

        /**
         * For generics as this is has no specific type data.
         *
         * A null field passes validation.
         */
        object Optional : Type<Nothing>()
    }

    /**
     * Represents a field to validate.
     *
     * If the field is null and the type is [Type.Optional] then validation passes and the error message
     * is set to default.
     *
     * Only one validation [Type] is possible/final for a single field.
     */
    class ValidationField<T>(
        val value: T? = null,
        var name: String = "Field",
        val type: Type<T> = Type.Required,
        val onError: (String?) -> Unit = {},
    ) {
        var errorMessage: String? = null
            private set

        fun valid(): Boolean {
            var defaultErrorMessage = "$name is not Valid"

            // A null value fails for every type except Optional; only Optional lets null reach the
            // branches below, where it lands in the non-String, non-Number arm.
            val isValid: Boolean = if (value == null && type !is Type.Optional) {
                defaultErrorMessage = "$name is required"
                false
            } else when (value) {
                !is String -> when (value) {
                    !is Number -> {
                        when (type) {
                            is Type.Required -> {
                                defaultErrorMessage = "$name is required"
                                // Reached with null only for Optional, so for Required this is
                                // true here; the null case already failed above.
                                value != null
                            }

                            is Type.Email -> {
                                defaultErrorMessage = "$name is not valid"
                                false
                            }

                            is Type.MustBeEqualTo -> {
                                defaultErrorMessage = "$name does not match template"
                                value == type.template
                            }

                            is Type.MustBeInRange -> {
                                defaultErrorMessage =
                                    "$name must be in range ${type.min} - ${type.max}"
                                false
                            }

                            is Type.MustBeLessThan -> {
                                defaultErrorMessage = "$name must be less than ${type.template}"
                                false
                            }

                            is Type.MustBeMoreThan -> {
                                defaultErrorMessage = "$name must be greater than ${type.template}"
                                false
                            }

                            is Type.Optional -> {
                                true
                            }

                            is Type.Custom -> {
                                // value is known non-null only by the check above, so the cast to
                                // T is needed to call the lambda typed on T.
                                @Suppress("UNCHECKED_CAST")
                                val response = type.valid(value as T)
                                defaultErrorMessage = response.second
                                response.first
                            }
                        }
                    }

                    else -> {
                        when (type) {
                            is Type.Required -> {
                                defaultErrorMessage = "$name is required"
                                true
                            }

                            is Type.MustBeMoreThan -> {
                                // A template that does not parse as a number compares as 0f, e.g.
                                // template "abc" with value 3 passes as 3 > 0.
                                val template = type.template.toString().toFloatOrNull() ?: 0f
                                defaultErrorMessage = "$name must be greater than $template"
                                value.toFloat() > template
                            }

                            is Type.MustBeLessThan -> {
                                val template = type.template
                                defaultErrorMessage = "$name must be less than $template"
                                // Unlike MoreThan, a non-Number template fails outright instead of
                                // parsing its text.
                                template is Number && value.toFloat() < template.toFloat()
                            }

                            is Type.MustBeInRange -> {
                                defaultErrorMessage =
                                    "$name must be in range ${type.min} - ${type.max}"
                                val floatValue = value.toFloat()
                                // Both bounds are inclusive: with the default 0 to 100, both 0 and
                                // 100 pass.
                                floatValue >= type.min.toFloat() && floatValue <= type.max.toFloat()
                            }

                            is Type.MustBeEqualTo -> {
                                val template = type.template.toString().toFloatOrNull() ?: 0f
                                defaultErrorMessage = "$name must be equal to $template"
                                // Exact Float equality, so values that differ only below Float
                                // precision compare equal, and a Double template is narrowed
                                // before comparing.
                                value.toFloat() == template
                            }

                            is Type.Email -> {
                                defaultErrorMessage = "$name is not valid"
                                false
                            }

                            is Type.Optional -> {
                                true
                            }

                            is Type.Custom -> {
                                val response = type.valid(value)
                                defaultErrorMessage = response.second
                                response.first
                            }
                        }
                    }
                }

                else -> {
                    when (type) {
                        is Type.Required -> {
                            defaultErrorMessage = "$name is required"
                            // Whitespace-only text counts as empty, so "  " fails Required.
                            value.isNotBlank()
                        }

                        is Type.MustBeMoreThan -> {
                            // The template is measured by the length of its text, not its value:
                            // template 5 gives length 1, template "hello" gives 5.
                            val length = type.template.toString().length
                            defaultErrorMessage = "$name must be longer than $length characters"
                            // Strictly longer: template "abc" needs at least 4 characters.
                            value.length > length
                        }

                        is Type.MustBeLessThan -> {
                            val length = type.template.toString().length
                            defaultErrorMessage = "$name must be shorter than $length characters"
                            value.length < length
                        }

                        is Type.MustBeInRange -> {
                            defaultErrorMessage = "$name must be in range ${type.min} - ${type.max}"
                            false
                        }

                        is Type.MustBeEqualTo -> {
                            val template = type.template
                            when (template) {
                                is Number -> {
                                    // A Number template is matched by its digit count, e.g. 1234
                                    // requires a 4-character value and 12.5 requires 4 since the
                                    // dot counts.
                                    val length = template.toString().length
                                    defaultErrorMessage = "$name must be $length characters"
                                    value.length == length
                                }

                                is String -> {
                                    defaultErrorMessage = "$name must match to $template"
                                    value == template
                                }

                                else -> {
                                    defaultErrorMessage = "$name is not valid"
                                    false
                                }
                            }
                        }

                        is Type.Email -> {
                            defaultErrorMessage = if (value.isEmpty()) "Enter a valid email"
                            else "$value is not a valid email"
                            // matches() needs the whole string to fit, so surrounding spaces fail;
                            // the domain needs at least one dot-separated part after the first
                            // label.
                            EMAIL_ADDRESS_PATTERN.matches(value)
                        }

                        is Type.Optional -> {
                            true
                        }

                        is Type.Custom -> {
                            val response = type.valid(value)
                            defaultErrorMessage = response.second
                            response.first
                        }
                    }
                }
            }
            // The message is stored even when the field passes, so errorMessage is not cleared on
            // success; only onError receives null then.
            errorMessage = defaultErrorMessage
            onError(if (isValid) null else errorMessage)
            return isValid
        }

        companion object {
            /**
             * Compiled once and shared by every field rather than rebuilt on each valid() call.
             */
            private val EMAIL_ADDRESS_PATTERN =
                "[a-zA-Z0-9+._%\\-]{1,256}@[a-zA-Z0-9][a-zA-Z0-9\\-]{0,64}(\\.[a-zA-Z0-9][a-zA-Z0-9\\-]{0,25})+".toRegex()
        }
    }
}
