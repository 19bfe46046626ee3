package it.evroza.wallet.utils.validation

/**
 * A simple class that provides a validate method to check a PAN using the Luhn algorithm.
 * @hide
 */
internal object LuhnValidator {

    fun validate(number: String): Boolean {
        // Adds the undoubled digits, counting from the rightmost (check) digit; assumes every
        // character is a digit.
        var sum: Int = (number.length - 1 downTo 0 step 2).sumOf { number[it].code - '0'.code }

        (number.length - 2 downTo 0 step 2).forEach {
            val doubleDigit = (number[it].code - '0'.code) * 2
            // A doubled digit above 9 is reduced by 9, e.g. 7*2=14 becomes 5, the sum of its
            // digits.
            sum += if (doubleDigit > 9) doubleDigit - 9 else doubleDigit
        }

        return sum % 10 == 0
    }
}
