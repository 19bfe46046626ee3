package payment.emv;

/**
 * Output formats of the EMV token: the plain decimal value, or the default
 * format, the decimal digits left-padded with zeros to at least eight digits.
 */
public class TokenFormat
{
    public static final int DEFAULT_DIGITS = 8;

    public static String formatDecimal(long value)
    {
        return Long.toString(value);
    }

    public static String format(long value)
    {
        String digits = formatDecimal(value);

        // Example: 1234 gives "00001234". A value longer than eight digits is kept whole.
        return digits.length() >= DEFAULT_DIGITS ? digits : EmvBase.zeros(DEFAULT_DIGITS - digits.length()) + digits;
    }
}
