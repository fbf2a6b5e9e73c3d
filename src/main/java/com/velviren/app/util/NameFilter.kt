/*
 * Limits EditText input to name-like text and checks finished names. filter rebuilds the text as
 * it would read after the edit and passes each inserted character, with its neighbours, to
 * isCharAllowed, keeping only the allowed prefix. validate applies the same rule to a whole string
 * with isFinal set, so a trailing hyphen, apostrophe or space passes while typing but fails there.
 */
package com.velviren.app.util

import android.text.InputFilter
import android.text.Spanned
import android.widget.EditText
import java.util.regex.Pattern
import kotlin.LazyThreadSafetyMode.SYNCHRONIZED

class NameFilter : InputFilter {

    companion object {
        /**
         * Replaces the field's whole filter array, so any filters set on it earlier are removed.
         */
        fun attach(editText: EditText) {
            editText.filters = arrayOf(NameFilter())
        }

        private val HYPHEN_APOSTROPHE by lazy(SYNCHRONIZED) {
            Pattern.compile("[\\" + HYPHEN_CHAR + APOSTROPHE_CHAR + "]")
        }
        private val SPACE by lazy(SYNCHRONIZED) { Pattern.compile(SPACE_CHAR) }
        private val PERIOD by lazy(SYNCHRONIZED) { Pattern.compile(PERIOD_ESCAPE) }

        private const val APOSTROPHE_CHAR = "'"
        private const val HYPHEN_CHAR = "-"
        private const val PERIOD_ESCAPE = "\\."
        private const val SPACE_CHAR = " "
    }

    // Returns null to accept the input as is, otherwise the allowed part up to the first rejected character.
    override fun filter(source: CharSequence, start: Int, end: Int, dest: Spanned, dstart: Int, dend: Int): CharSequence? {
        // The three parts give the text after the edit, e.g. dest "Jn", dstart=dend=1 and source
        // "o" give "Jon".
        val resultBefore = dest.subSequence(0, dstart).toString()
        val resultCurrent = source.subSequence(start, end).toString()
        val resultAfter = dest.subSequence(dend, dest.length).toString()
        val result = "$resultBefore$resultCurrent$resultAfter"

        val builder = StringBuilder()
        var iterator = start
        while (iterator < end) {
            // Index of the inserted character in result; in the example above, iterator 0, start 0
            // and dstart 1 give position 1, with previous 'J' and next 'n'.
            val position = iterator - start + dstart
            val previous = if (position - 1 >= 0) result[position - 1].toString() else null
            val current = source[iterator].toString()
            val next = if (position + 1 < result.length) result[position + 1].toString() else null

            // The accepted prefix replaces the whole insertion, so later characters are dropped
            // even if allowed; typing 'a' after "J." returns an empty prefix and the key press has
            // no effect.
            if (!isCharAllowed(previous, current, next)) {
                return builder
            }

            builder.append(current)

            iterator++
        }
        // A deletion has an empty source, so the loop is skipped and the edit stays; characters
        // brought together by deleting are not checked here.
        return null
    }

    // isFinal: the whole name is checked, so a missing next character counts as an error.
    private fun isCharAllowed(previous: String?, current: String, next: String?, isFinal: Boolean = false): Boolean {
        if (!ALL.matcher(current).matches()) {
            return false
        }

        // A letter may start the text or follow a letter, hyphen, apostrophe or space, but never a
        // period.
        if (LETTER.matcher(current).matches()) {
            previous?.run {
                if (!LETTER_HYPHEN_APOSTROPHE_SPACE.matcher(previous).matches()) {
                    return false
                }
            }
        }

        // Hyphen and apostrophe must sit between two letters; while typing, a missing next
        // character is allowed.
        if (HYPHEN_APOSTROPHE.matcher(current).matches()) {
            if (previous == null || !LETTER.matcher(previous).matches()) {
                return false
            } else if ((next == null && isFinal) || (next != null && !LETTER.matcher(next).matches())) {
                return false
            }
        }

        // A space follows a letter or period and must be followed by a letter, as in "J. Smith".
        if (SPACE.matcher(current).matches()) {
            if (previous == null || !LETTER_PERIOD.matcher(previous).matches()) {
                return false
            } else if ((next == null && isFinal) || (next != null && !LETTER.matcher(next).matches())) {
                return false
            }
        }

        // A period follows a letter and may only be followed by a space; it may end the name even
        // when isFinal is set.
        if (PERIOD.matcher(current).matches()) {
            if (previous == null || !LETTER.matcher(previous).matches()) {
                return false
            } else if (next != null && !SPACE.matcher(next).matches()) {
                return false
            }
        }

        return true
    }

    fun validate(name: CharSequence): Boolean {
        if (name.isEmpty())
            return false

        for (i in name.indices) {
            val previous = if (i - 1 >= 0) name[i - 1].toString() else null
            val current = name[i].toString()
            val next = if (i + 1 < name.length) name[i + 1].toString() else null

            if (!isCharAllowed(previous, current, next, true))
                return false
        }
        return true
    }

    /**
     * \p{L} matches one Unicode letter of any script.
     */
    private val letterClass = "\\p{L}"
    private val ALL by lazy(SYNCHRONIZED) {
        Pattern.compile("[" + letterClass + "\\" + HYPHEN_CHAR + APOSTROPHE_CHAR + SPACE_CHAR + PERIOD_ESCAPE + "]")
    }
    private val LETTER by lazy(SYNCHRONIZED) { Pattern.compile(letterClass) }
    private val LETTER_HYPHEN_APOSTROPHE_SPACE by lazy(SYNCHRONIZED) {
        Pattern.compile("[" + letterClass + "\\" + HYPHEN_CHAR + APOSTROPHE_CHAR + SPACE_CHAR + "]")
    }
    private val LETTER_PERIOD by lazy(SYNCHRONIZED) {
        Pattern.compile("[" + letterClass + PERIOD_ESCAPE + "]")
    }
}
