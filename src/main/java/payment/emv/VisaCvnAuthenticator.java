/*
 * Adapts CardAuthenticator to two profiles chosen by the stored CAPR value, with vis140 used when
 * none is stored. The profile decides whether the request gets the 80 marker before zero padding
 * and how the session key is built. Mode handling stays in the inherited execute.
 */
package payment.emv;

import com.aa.foundation.lib.AccountException;
import crypto.HexCodec;
import store.VisaCvnStore;

import java.util.Hashtable;

/**
 * Special class to perform authentication for the Visa profiles
 * "vis140" and "cvn5", selected by the CAPR value.
 */
public class VisaCvnAuthenticator extends CardAuthenticator
{
    public String profile;

    public VisaCvnAuthenticator(VisaCvnStore store)
    {
        super(store);

        profile = lookupValue("CAPR");

        if (profile == null)
            profile = "vis140";
    }

    public static byte[] keyBytes(String key)
    {
        return HexCodec.decode(key);
    }

    @Override
    public String padWith80(String data)
    {
        if (profile.equals("cvn5"))
            return super.padWith80(data);

        // vis140 zero-pads the request to whole 8-byte blocks without adding the 80 marker.
        return padIsoBlock(data);
    }

    @Override
    public String execute(Hashtable argv)
            throws AccountException
    {
        return super.execute(argv);
    }

    @Override
    public void validateFields() throws AccountException
    {
        // Replaces the inherited field checks: only the profile is checked here, and any value
        // other than vis140 or cvn5 fails with code 37.
        requireNonEmpty(profile, 37);

        if (!profile.equals("vis140") && !profile.equals("cvn5"))
            throw createError(37);
    }

    @Override
    public byte[] buildSessionKey()
    {
        // cvn5 derives the key from the ATC with the fixed unPad in place of the current UN, so
        // the challenge does not change the key. vis140 decodes the PDKA and PDKB halves directly
        // as the session key.
        if (profile.equals("cvn5"))
            return deriveKey(hexToBytes(keyA + keyB + keyA), hexToBytes(atc), hexToBytes(unPad));
        else
            return keyBytes(keyA + keyB);
    }
}
