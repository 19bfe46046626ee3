package store;

import java.util.Map;

/**
 * Fields of an EMV cryptogram record (payment.emv.CryptogramGenerator).
 */
public class CryptogramStore extends DataStore
{
    public CryptogramStore(Map<String, String> fields)
    {
        super(fields);
    }
}
