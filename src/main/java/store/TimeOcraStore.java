package store;

import java.util.Map;

/**
 * Fields of a time-based OCRA record (payment.emv.TimeBasedOcraGenerator).
 */
public class TimeOcraStore extends OcraStore
{
    public TimeOcraStore(Map<String, String> fields)
    {
        super(fields);
    }
}
