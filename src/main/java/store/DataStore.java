package store;

import java.util.Map;

/**
 * Named string fields of an OTP record that an algorithm reads and writes back
 * (counters, keys, EMV data). Writes go to the map the store was given.
 */
public class DataStore
{
    public final Map<String, String> fields;

    public DataStore(Map<String, String> fields)
    {
        this.fields = fields;
    }

    public String read(String name)
    {
        return fields.get(name);
    }

    public void write(String name, String value)
    {
        fields.put(name, value);
    }
}
