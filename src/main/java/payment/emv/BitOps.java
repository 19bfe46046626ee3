package payment.emv;

import com.aa.foundation.lib.AccountException;
import errors.AccountErrors;

/**
 * Utility class, exposing utility methods for bitmap
 * (de-)serialization.
 */
public class BitOps
{
    /**
     * Removes all the bits not set in the mask.
     * The bits in the binary array corresponding to unset bits
     * in the mask are removed, and the result is squeezed into
     * a byte array that is big enough to contain the result,
     * but no larger (1 byte boundary)
     * @param data The bytes to be compressed
     * @param mask The bitmask with which the data will be
     * compressed, LSB-aligned
     * @return The bytes left over after the data input was
     * filtered through the bitmask
     * @throws AccountException with code 37 if the data byte string is shorter
     * than the bitmask input.
     */
    public static byte[] compressBits(byte[] data, byte[] mask)
            throws AccountException
    {
        // The working bitmask is as long as data. Data bytes past the mask length line up with
        // zero mask bytes and are dropped.
        if (mask.length > data.length)
            throw AccountErrors.create(37);

        byte[] bitmask = new byte[mask.length + (data.length - mask.length)];

        System.arraycopy(mask, 0, bitmask, 0, mask.length);

        // The number of bits set in the bitmask.

        int fixLength = countSetBits(bitmask);

        // Rounds the bit count up to whole bytes. For example, 13 set bits give an adjustment of 3
        // and a 2-byte result, while 16 give 0.
        int adjustment = (8 - fixLength % 8) % 8;

        // Allocate the result buffer.
        // It will have to be big enough to contain all the 1-bits,
        // while aligned to a byte border.

        byte[] result = new byte[(fixLength + adjustment) / 8];

        // Fill the result from its last byte.

        int insertPosition = result.length - 1;
        // Selected bits are packed LSB first into the last result byte and move to earlier bytes.
        // For example, mask 0x0F over data 0xA5 gives 0x05.
        int insertionBit = 0;

        // Walk the bitmask from the last byte and the least significant bit.

        for (int i = bitmask.length - 1; i >= 0; i --)
        {
            byte mbyte = bitmask[i];
            byte dbyte = data[i];

            for (int j = 0; j < 8; j ++)
            {
                // The relative byte position is also LSB-aligned.

                if (((mbyte >> j) & 1) == 1)
                {
                    // Only bit 0 survives the mask with 1, so sign extension from shifting a
                    // negative byte does not matter.
                    result[insertPosition] |= ((dbyte >> j) & 1) << insertionBit;

                    insertionBit ++;

                    if (insertionBit == 8)
                    {
                        insertPosition --;
                        insertionBit = 0;
                    }
                }
            }
        }

        return result;
    }
    /**
     * Determines the number of set bits in the given bit array.
     * @param data The data to be examined
     * @return The number of set bits in the given input
     */
    public static int countSetBits(byte[] data)
    {
        int length = 0;

        for (int i = 0; i < data.length; i ++)
        {
            byte mbyte = data[i];

            for (int j = 0; j < 8; j ++)
            {
                // Only bit j is tested, so negative bytes are counted correctly.
                if (((mbyte >> j) & 1) == 1)
                    length ++;
            }
        }

        return length;
    }
}
