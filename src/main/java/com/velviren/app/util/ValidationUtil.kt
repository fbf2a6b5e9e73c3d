package com.velviren.app.util

/**
 * Validation logic for person and group names.
 */
object ValidationUtil {
    private const val MIN_NAME_LENGTH = 3
    private const val MAX_NAME_LENGTH = 30

    private val nameFilter = NameFilter()

    /**
     * Only a minimum of four characters is checked; there is no upper bound or character check.
     */
    fun isVerificationCodeValid(code: CharSequence?) = code != null && code.length >= 4

    /**
     * Length counts every character, so "+1 555 0100" (11 characters) passes.
     */
    fun isValidPhoneNumber(phone: CharSequence?): Boolean =
            phone != null && phone.length in 6..15

    /**
     * Validates and modifies the name as follows:
     * - Trims surrounding whitespace.
     * - Ensures the name is no shorter than three characters.
     * - Ensures the name is no longer than 30 characters.
     * - Unless numbers are allowed, ensures the name passes the name filter.
     *
     * @return (1) the trimmed name if the name is valid or (2) an error.
     */
    private fun nameError(
            name: CharSequence?,
            fieldName: String,
            allowNumbers: Boolean
    ): Result {
        // Null becomes empty and so fails the minimum-length check.
        val trimmed = (name?.toString() ?: "").trim()

        // Checks run in order and the first failure wins; lengths use the trimmed text, so "  ab
        // " is too short.
        val errorMessage = when {
            trimmed.length < MIN_NAME_LENGTH -> {
                "The $fieldName name must have at least three letters."
            }
            trimmed.length > MAX_NAME_LENGTH -> {
                "The $fieldName name cannot be longer than thirty letters."
            }
            !allowNumbers && !nameFilter.validate(trimmed) -> {
                "Please enter a valid $fieldName name."
            }
            else -> ""
        }

        // An empty message means every check passed.
        return if (errorMessage.isEmpty()) Result.Success(
                name = trimmed
        )
        else Result.Error(
                message = errorMessage
        )
    }

    /**
     * Groups skip the name filter; only the length limits apply.
     */
    fun groupResult(name: CharSequence?) = nameError(
            name,
            "group",
            allowNumbers = true
    )

    /**
     * Validates a person's first and last names, returning the first error found or both
     * trimmed names.
     */
    fun personResult(first: CharSequence?, last: CharSequence?): PersonResult {
        val firstError = nameError(
                first,
                "first",
                allowNumbers = false
        )
        // The last name is checked only after the first passes, so at most one error is reported.
        return when (firstError) {
            is Result.Error -> PersonResult.Error(
                    message = firstError.message
            )
            is Result.Success -> {
                val secondError = nameError(
                        last,
                        "last",
                        allowNumbers = false
                )
                when (secondError) {
                    is Result.Error -> PersonResult.Error(
                            message = secondError.message
                    )
                    is Result.Success -> PersonResult.Success(
                            first = firstError.name,
                            last = secondError.name
                    )
                }
            }
        }
    }

    sealed class Result {
        class Success(val name: String) : Result()
        class Error(val message: String) : Result()
    }

    sealed class PersonResult {
        class Success(
                val first: String,
                val last: String
        ) : PersonResult()

        class Error(val message: String) : PersonResult()
    }

    /**
     * Any non-null value passes, including an empty one.
     */
    fun isValidCcode(ccode: CharSequence?) = ccode != null && ccode.length >= 0

    fun isValidString(string: String?) = string != null && string.length >= 2
}
