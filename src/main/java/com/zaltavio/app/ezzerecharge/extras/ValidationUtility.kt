/*
 * Checks the text in form fields and writes error messages onto the fields. The mobile-number
 * checks compare the typed text with a comma-separated prefix list, or with built-in 01x rules
 * when no list is given. setErrorIfNotValidated runs a per-layout check through a callback and
 * gathers the results before it decides whether to call its request lambda. The date helpers turn
 * server timestamps into display strings.
 */
package com.zaltavio.app.ezzerecharge.extras

import android.util.Patterns
import android.widget.EditText
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.zaltavio.app.ezzerecharge.model.KnownServices
import com.zaltavio.app.ezzerecharge.utils.toDateTime
import java.text.SimpleDateFormat
import java.util.TimeZone

class ValidationUtility {
    companion object {

        /**
         * The "example" check is case-sensitive and matches anywhere in the address, including the
         * domain.
         */
        fun isValidEmail(mEditText: EditText): Boolean {
            var isValid = false
            val email = mEditText.text.toString()
            if (email.isEmpty()) {
                isValid = false
            } else if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                isValid = false
            } else if (email.contains("example")) {
                isValid = false
            } else {
                isValid = true
            }

            return isValid
        }

        /**
         * Stops at the first empty field, so only that field gets "Required". A null entry gives
         * the text "null", which has length 4 and passes.
         */
        fun edittextValidator(vararg mEditTexts: EditText?): Boolean {

            mEditTexts.forEach {
                if (it?.text.toString().length == 0) {
                    it?.error = "Required"
                    return false
                }
            }

            return true
        }

        /**
         * Each length helper counts characters only: a password needs at least 6, a username at
         * least 5 and a PIN at least 4.
         */
        fun isValidPassword(edPassword: EditText): Boolean {
            var password: String = edPassword.text.toString()
            if (password.length < 6) {
                return false
            } else {
                return true
            }
        }

        fun isValidUsername(userName: EditText): Boolean {
            var username: String = userName.text.toString()
            if (username.length < 5) {
                return false
            } else {
                return true
            }
        }

        fun isValidPinCode(pinCode: EditText): Boolean {
            var code: String = pinCode.text.toString()
            if (code.length < 4) {
                return false
            } else {
                return true
            }
        }

        fun isValidMobileNumber(
            ed_number: TextInputLayout,
            serviceName: String?,
            prefix: String?,
            length: Int
        ) {
            validPrefix(ed_number, prefix, serviceName, length)
        }

        /**
         * The length must match exactly, so with length 11 both 10 and 12 characters set the
         * error.
         */
        fun validLength(ed_number: TextInputLayout, length: Int) {
            if (!(ed_number.editText?.text.toString().length == length)) {
                ed_number.error = "Enter $length digits mobile number"
            } else
                ed_number.error = null
        }

        fun setError(ed_number: TextInputLayout, error: String) {
            ed_number.error = error
        }

        /**
         * With prefix "017,018", the text "0171" takes three characters, "017", which matches and
         * clears the error. The length is checked only once more than three characters are typed.
         */
        private fun validPrefix(
            ed_number: TextInputLayout,
            prefix: String?,
            serviceName: String?,
            length: Int
        ) {
            prefix?.let { prefx ->
                val res = prefx.split(",").map { prefxItem ->
                    prefxItem == ed_number.editText?.text.toString().take(prefxItem.length)
                }
                if (res.contains(true)) {
                    ed_number.error = null
                    if (ed_number.editText?.text.toString().length > 3) {

                        validLength(ed_number, length)

                    } else
                        return@let
                } else {
                    ed_number.error = "Mobile number must start with $prefix"
                }
            } ?: run {


                // With no prefix list, flexiload needs a first three of 012 to 019 before the
                // length is checked; every other service gets only the length check.
                if (serviceName.equals(KnownServices.flexiload)) {
                    val prefixFlexiload =
                        ed_number.editText?.text.toString().take(3)
                    if ((prefixFlexiload == "012") ||
                        (prefixFlexiload == "013") ||
                        (prefixFlexiload == "014") ||
                        (prefixFlexiload == "015") ||
                        (prefixFlexiload == "016") ||
                        (prefixFlexiload == "017") ||
                        (prefixFlexiload == "018") ||
                        (prefixFlexiload == "019")
                    ) {
                        ed_number.error = null
                        validLength(ed_number, length)
                    } else
                        ed_number.error = "Mobile number must start with 012 - 019"
                } else {
                    ed_number.error = null
                    validLength(ed_number, length)
                }
            }
        }

        /**
         * Unlike the overload above, this one returns a result, never checks the length and never
         * clears an earlier error.
         */
        fun isValidMobileNumber(
            ed_number: TextInputLayout,
            serviceName: String?,
            prefix: String?
        ): Boolean {
            prefix?.let { prefx ->
                val res = prefx.split(",").map { prefxItem ->
                    prefxItem == ed_number.editText?.text.toString().take(prefxItem.length)
                }
                if (res.contains(true)) {
                    return true
                } else {
                    ed_number.error = "Mobile number must start with $prefx"
                    return false
                }
            } ?: run {


                // For flexiload the first three characters must be 013 to 019. Every other service
                // only needs the text to start with "01".
                if (serviceName.equals(KnownServices.flexiload)) {
                    val prefixFlexiload =
                        ed_number.editText?.text.toString().take(3)
                    if (!((prefixFlexiload == "013") ||
                        (prefixFlexiload == "014") ||
                        (prefixFlexiload == "015") ||
                        (prefixFlexiload == "016") ||
                        (prefixFlexiload == "017") ||
                        (prefixFlexiload == "018") ||
                        (prefixFlexiload == "019"))
                    ) {
                        ed_number.error = "Mobile number must start with 013 - 019"
                        return false
                    }
                }
                if (!serviceName.equals(KnownServices.flexiload)) {
                    val prefixFlexiload = ed_number.editText?.text.toString().take(2)
                    if (prefixFlexiload != "01") {
                        ed_number.error = "Mobile number must start with 01"
                        return false
                    }
                }
            }
            return true
        }

        /**
         * The limits are divided by 100 with integer division, so minimum_amount 5000 allows 50
         * and up. Empty text counts as 0.
         */
        fun isValidAmount(
            ed_amount: TextInputLayout,
            minimum_amount: Int,
            maximum_amount: Int
        ) {
            val payingAmount: Int = if (ed_amount.editText?.text != null && ed_amount.editText?.text!!.length > 0)
                // more digits than an Int holds is above any maximum
                ed_amount.editText?.text.toString().toIntOrNull() ?: Int.MAX_VALUE
            else 0


            if (payingAmount < (minimum_amount.div(100))) {
                ed_amount.error = "Minimum amount allowed " + minimum_amount.div(100)
            } else if (payingAmount > maximum_amount.div(100)) {
                ed_amount.error = "Maximum amount allowed " + maximum_amount.div(100)
            } else {
                ed_amount.error = null
            }
        }

        /**
         * Keeps the part before the first "T". Null gives "".
         */
        fun getDate(timeDate: String?): String {
            return timeDate?.split("T".toRegex())?.dropLastWhile { it.isEmpty() }?.toTypedArray()?.get(0) ?:
            return ""
        }

        /**
         * The pattern and the uppercase output are set here. A string that does not parse throws
         * ParseException, which is not caught.
         */
        fun getFormattedDate(timeDate: String?): String {
            return timeDate?.let {
                val input = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                val output = SimpleDateFormat("MMM dd h:mm a")
                // toDateTime gives the device's local time, so it is printed in that same zone
                output.timeZone = input.timeZone
                val date = input.parse(it.toDateTime())
                val finalString = output.format(date).toString().toUpperCase()
                return finalString
            } ?: return ""

        }


        /**
         * Needs at least one digit, one lowercase letter and one uppercase letter, no whitespace,
         * and at least 8 characters.
         */
        fun validRegex(s: String): Boolean {

            val regex = Regex(
                pattern = "^(?=.*[0-9])(?=.*[a-z])(?=.*[A-Z])(?=\\S+$).{8,}$"
            )
            return regex.matches(s)
        }

        fun passwordMatch(s: String, n: String): Boolean {
            return s == n
        }

        /**
         * Each overload returns true if at least one view has no error. It gives false only when
         * every view has an error, or when no views are passed.
         */
        fun checkForNullError(vararg views: TextInputEditText): Boolean =
            views.any { it.error == null }

        fun checkForNullError(vararg views: TextInputLayout): Boolean =
            views.any { it.error == null }

        fun checkForNullError(vararg views: EditText): Boolean =
            views.any { it.error == null }

        /**
         * A layout counts as valid only with no error and non-empty text. The callback runs once
         * per layout, in array order.
         */
        private fun checkForNullError(
            views: Array<TextInputLayout>,
            validated: (Boolean, TextInputLayout) -> Unit
        ) {
            views.forEach {
                val valid = it.error == null && (it.editText?.text?.length ?: 0) > 0
                validated(valid, it)
            }
        }

        /**
         * An error message that is already set is kept; only bare invalid layouts get "Required".
         * makeRequest is called only with true, and only when no layout fails. An empty array also
         * calls it.
         */
        fun setErrorIfNotValidated(
            textInputLayout: Array<TextInputLayout>,
            makeRequest: (Boolean) -> Unit
        ) {
            val valids = mutableListOf<Boolean>()
            checkForNullError(textInputLayout) { validated, edtx ->
                if (!validated)
                    edtx.error = edtx.error ?: "Required"
                valids.add(validated)
            }
            if (!valids.contains(false))
                makeRequest(true)
        }


    }


}
