/*
 * Integer helpers for fixed-point values: clamping, scaled division, square root, a length
 * estimate, and heading and sine lookups. loadTables must read the lookup tables before headingOf,
 * sin or cos are used.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class MathUtil
{
    private static byte[] logTable;
    private static int sinTable[];

    private MathUtil()
    {
    }

    public static final int clamp(int value, int low, int high)
    {
        if(value < low)
            return low;
        if(value > high)
            return high;
        else
            return value;
    }

    /**
     * The result is scaled by 65536: divide(2 << 16, 4 << 16) gives 32768, i.e. 0.5 with 16
     * fractional bits. A denominator from 0 to 255 shifts to 0 and returns 0.
     */
    public static final int divide(int numerator, int denominator)
    {
        numerator <<= 8;
        denominator >>= 8;
        return 0 == numerator || 0 == denominator ? 0 : numerator / denominator;
    }

    /**
     * Digit-by-digit integer root, shifted up 8 so 16 fractional bits stay 16: 4 << 16 has root
     * 512, returned as 131072, i.e. 2.0.
     */
    public static final int sqrt(int n)
    {
        if(0 > n)
            return 0;
        int root = 0;
        int bit = 0x8000;
        for(int k = 15; 0 != bit; k--)
        {
            int trial = (root << 1) + bit << k;
            if(n >= trial)
            {
                n -= trial;
                root += bit;
            }
            bit >>= 1;
        }

        return root << 8;
    }

    /**
     * Larger part plus half the smaller, e.g. (3, -4) gives 4 + 1 = 5.
     */
    public static final int approxMagnitude(int x, int y)
    {
        x = 0 <= x ? x : -x;
        y = 0 <= y ? y : -y;
        return x <= y ? y + (x >> 1) : x + (y >> 1);
    }

    /**
     * Drops 8 fractional bits, works on magnitudes, then applies signs. On a 256-step circle, 0
     * points along positive y and 64 along positive x; (0, 0) gives 64.
     */
    public static final byte headingOf(int xVal, int yVal)
    {
        int xNegative = 0 > xVal ? 1 : 0;
        int x = 0 <= xVal >> 8 ? xVal >> 8 : -(xVal >> 8);
        int yNegative = 0 > yVal ? 1 : 0;
        int y = 0 <= yVal >> 8 ? yVal >> 8 : -(yVal >> 8);
        int rval;
        if(0 == y)
        {
            rval = 0;
        } else
        if(0 != x)
        {
            // scale both down until they fit the 32x32 lookup table
            while(32 < x || 32 < y)
            {
                x = x + 1 >> 1;
                y = y + 1 >> 1;
                if(1 == x || 1 == y)
                    break;
            }
            // Halving stops once either value reaches 1, e.g. shifted 1000 and 1 become 500 and 1,
            // giving rval 1.
            if(32 < x)
                rval = 1;
            else
            if(32 < y)
                rval = 63;
            else
                rval = logTable[(x - 1 << 5) + (y - 1)];
        } else
        {
            rval = 64;
        }
        if(0 != xNegative)
            rval = -128 - rval;
        if(0 != yNegative)
            rval = -rval;
        return (byte)(64 - rval & 0xff);
    }

    /**
     * Headings count from +z (0) toward +x (64), as headingOf gives them; cos is a heading's x part
     * and sin its z part, read from one table of sines.
     */
    public static final int sin(int angle)
    {
        // 512 entries at 2^15 per step make a full turn 2^24. Adding 2^22 shifts by a quarter
        // turn, and adding 16384 rounds to the nearest entry.
        return sinTable[(angle + 4194304 + 16384 >> 15) & 0x1ff];
    }

    public static final int cos(int angle)
    {
        return sinTable[(angle + 16384 >> 15) & 0x1ff];
    }

    public static final void loadTables(String logTablePath, String sinTablePath)
        throws IOException
    {
        // Each table is read once and kept until releaseTables: 1024 bytes indexed by (x - 1) * 32
        // + (y - 1), and 512 big-endian ints.
        if(null == logTable)
        {
            logTable = new byte[1024];
            InputStream in;
            new DataInputStream(in = MathUtil.class.getResourceAsStream(logTablePath)).readFully(logTable, 0, logTable.length);
            in.close();
        }
        if(null == sinTable)
        {
            sinTable = new int[512];
            DataInputStream ds = new DataInputStream(MathUtil.class.getResourceAsStream(sinTablePath));
            for(int j = 0; j < sinTable.length; j++)
            {
                sinTable[j] = ds.readInt();
            }

            ds.close();
        }
    }

    public static final void releaseTables()
    {
        logTable = null;
        sinTable = null;
    }
}
