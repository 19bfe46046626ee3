package store;

import java.util.Map;

/**
 * Fields of an OCRA/HOTP record (payment.emv.OcraOtpGenerator).
 */
public class OcraStore extends DataStore
{
    public OcraStore(Map<String, String> fields)
    {
        super(fields);
    }
}
