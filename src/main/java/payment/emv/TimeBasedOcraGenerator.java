package payment.emv;

import com.aa.foundation.lib.AccountException;
import store.TimeOcraStore;

import java.util.Hashtable;

/**
 * Time-based OCRA OTP class.
 * Derives the counter from the current time (or the given "time"
 * value), the time base TVAR and the time step TSTP.
 */
public class TimeBasedOcraGenerator extends OcraOtpGenerator
{
    public String timeVariance, timeStep;

    public TimeBasedOcraGenerator(TimeOcraStore store)
    {
        super(store);

        timeVariance = store.read("TVAR");
        timeStep = store.read("TSTP");
    }

    @Override
    public String generateOtp(Hashtable argv) throws AccountException
    {
        // "time" and DLTA are both in milliseconds, since they are divided by 1000 with the clock
        // value. DLTA applies only when no time is given.
        String timeString = (String)argv.get("time");
        long timeDeltaSeconds = 0;

        if (timeString == null)
        {
            try
            {
                timeDeltaSeconds = Long.parseLong((String)argv.get("DLTA"));
            }
            catch (Exception e)
            {
            }
        }

        // The client may provide a time and adjust.

        long timeseconds = (timeString == null ? System.currentTimeMillis() : Long.parseLong(timeString)) + timeDeltaSeconds;

        timeseconds /= 1000L;

        // Determine the time code.

        long timeBase = Long.parseLong(timeVariance);
        long timeBaseStep = Long.parseLong(timeStep);
        // Example: 1000 s with TVAR 0 and TSTP 30 gives counter 33 (0x21) and a TIMELEFT of 20
        // seconds.
        long currentCounter = (timeseconds - timeBase) / timeBaseStep;

        // Override the counter field (read in the constructor),
        // and then defer computation.

        counter = Long.toString(currentCounter, 16);
        counter = rightmostChars(counter, counterPadding);

        // Push the time remaining to the verify call.
        argv.put("TIMELEFT", "" + (int)((1L + currentCounter) * timeBaseStep + timeBase - timeseconds));

        // Because we're ignoring the store's value, don't advance the
        // counter after the fact.

        return super.generateOtp(argv);
    }

    /**
     * CTR_ is never advanced here because the counter comes from the clock. Only UCTR, if present,
     * is incremented as a decimal number.
     */
    @Override
    public void advanceCounter()
    {
        // Increment a user-side counter.
        
        String lastCounter = store.read("UCTR");

        if (lastCounter != null)
        {
            lastCounter = String.valueOf(Long.parseLong(store.read("UCTR")) + 1L);

            store.write("UCTR", lastCounter);
        }
    }
}
