package store;

import java.util.Map;

/**
 * Fields of an EMV card authenticator record (payment.emv.CardAuthenticator).
 */
public class CardAuthStore extends CryptogramStore
{
    public CardAuthStore(Map<String, String> fields)
    {
        super(fields);
    }
}
