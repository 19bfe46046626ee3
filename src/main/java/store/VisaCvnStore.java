package store;

import java.util.Map;

/**
 * Fields of a Visa CVN record (payment.emv.VisaCvnAuthenticator).
 */
public class VisaCvnStore extends CardAuthStore
{
    public VisaCvnStore(Map<String, String> fields)
    {
        super(fields);
    }
}
