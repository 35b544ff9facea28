/**
 * Fixed point math helpers. Values are stored scaled by 2^12 (4096): the
 * top 20 bits hold the whole number and the low 12 bits hold the fraction.
 */
public abstract class FixedPoint
{
    // Number of bits in the fixed-point representation
    public static final int FIXED_POINT_PRECISION = 12;

    // The fixed-point representation of 1
    public static final int ONE = 1 << FIXED_POINT_PRECISION;

    // Sine table for the first quadrant, one entry per degree
    private static final int[] sineTable = new int[] 
    {
        0, 71, 142, 214, 285, 357, 428, 499, 570, 641, 711, 781, 851, 921, 990, 1060, 1128, 1197,
        1265, 1333, 1400, 1468, 1534, 1600, 1665, 1730, 1795, 1859, 1922, 1985, 2048, 2109, 2170, 2230,
        2290, 2349, 2407, 2464, 2521, 2577, 2632, 2686, 2740, 2793, 2845, 2896, 2946, 2995, 3043, 3091,
        3137, 3183, 3227, 3271, 3313, 3355, 3395, 3434, 3473, 3510, 3547, 3582, 3616, 3649, 3681, 3712,
        3741, 3770, 3797, 3823, 3849, 3872, 3895, 3917, 3937, 3956, 3974, 3991, 4006, 4020, 4033, 4045,
        4056, 4065, 4073, 4080, 4086, 4090, 4093, 4095, 4096
    };

    private FixedPoint()
    {
    }

    /**
     * No range check: only whole numbers in -524288..524287 survive the shift. For example, 3
     * becomes 12288.
     */
    public static int toFixed(int i)
    {
        return i << FIXED_POINT_PRECISION;
    }

    /**
     * Return a String representation in decimal form. The decimal part
     * always has exactly 4 digits.
     * 
     * @return a decimal <code>String</code> representation of the fixed-point value
     */
    public static String toDecimalString(int value)
	{
		boolean negative = false;

		if (value < 0)
		{
			negative = true;
			value = -value;
		}

		// Example: 6144 gives whole part 1 and fraction (2048*10000)>>12 = 5000, so "1.5000". The
		// fraction is truncated, so a value of 1 gives "0.0002".
		int dec = value >> FIXED_POINT_PRECISION;
		// & binds looser than -, so the mask is ONE - 1, the low 12 bits.
		int frac = (((value & ONE - 1) * 10000) >> FIXED_POINT_PRECISION);
		String fracString = Integer.toString(frac);

		while (fracString.length() < 4)
			fracString = "0" + fracString;

		return (negative ? "-" : "") + Integer.toString(dec) + "." + fracString;
	}

    /**
     * Divide a fixed-point number by another. For larger dividends some low
     * bits are dropped (with rounding) so that the shifted dividend does not
     * overflow.
     * 
     * @param v1 a <code>int</code>
     * @param v2 a <code>int</code>
     * @return a <code>int</code>
     */
    public static int divide(int v1, int v2)
	{
		// Shortcuts for dividing by one or by a whole number
		if (v2 == (1 << FIXED_POINT_PRECISION))
			return v1;

		// Whole-number divisor: 12288 / 8192 (3.0 / 2.0) becomes 12288 / 2 = 6144 (1.5). A zero
		// divisor also takes this path and throws ArithmeticException.
		if ((v2 & ((1 << FIXED_POINT_PRECISION) - 1)) == 0)
			return v1 / (v2 >> FIXED_POINT_PRECISION);

		// The shifts work on magnitudes, and the sign is put back on the result.
		boolean neg = false;

		if (v1 < 0)
		{
			neg = true;
			v1 = -v1;
		}

		if (v2 < 0)
		{
			v2 = -v2;
			neg = !neg;
		}

		// N low bits are dropped. Larger dividends get a larger N so that v1 << (12 - N) stays
		// within int.
		int N = 0;

		if (v1 > 413695)
			N = 3;

		if (v1 > 4100095)
			N = 4;

		if (v1 > 8257535)
			N = 6;

		if (v1 > 32833535)
			N = 8;

		if (v1 > 132120575)
			N = 10;

		// Adds 1 << N to both operands before they are shifted, e.g. 8 when N is 3.
		if (N > 0)
		{
			v1 += (2 << (N - 1));
			v2 += (2 << (N - 1));
		}

		// Together the shifts scale the quotient by 2^12: 4096 / 6144 (1.0 / 1.5) gives 16777216 /
		// 6144 = 2730.
		v1 <<= (FIXED_POINT_PRECISION - N);
		v2 >>= N;

		int r = v1 / v2;

		return neg ? -r : r;
	}

    /**
     * Multiply two fixed-point numbers. Each value is split into its whole
     * and fractional parts and the partial products are summed.
     * 
     * @param v1 first fixed-point number
     * @param v2 second fixed-point number
     * @return the fixed-point product
     * @throws ArithmeticException if the result is larger than what can be represented
     */
    public static int multiply(int v1, int v2)
	{
		// Multiply using fixed-point shortcut if bottom 12 bits are 0
		if ((v1 & ((1 << FIXED_POINT_PRECISION) - 1)) == 0)
		{
			// The whole-number shortcuts return before the overflow check. For example, 8192 *
			// 6144 (2.0 * 1.5) gives 2 * 6144 = 12288.
			return (v1 >> FIXED_POINT_PRECISION) * v2;
		}

		if ((v2 & ((1 << FIXED_POINT_PRECISION) - 1)) == 0)
		{
			return v1 * (v2 >> FIXED_POINT_PRECISION);
		}

		boolean neg = false;

		if (((v1 < 0) && (v2 > 0)) || ((v1 > 0) && (v2 < 0)))
			neg = true;

		// Work with the absolute values of v1 and v2
		if (v1 < 0)
			v1 = -v1;

		if (v2 < 0)
			v2 = -v2;

		// Pick how many low bits to drop so the partial products stay in range
		int N = 0;

		// Larger operands drop more bits so the mixed partial products stay in range.
		if (v1 > 413695 || v2 > 413695)
			N = 2;

		if (v1 > 4100095 || v2 > 4100095)
			N = 4;

		if (v1 > 41025535 || v2 > 41025535)
			N = 6;

		if (N > 0) // Round before dropping the low bits
		{
			v1 += (2 << (N - 1));
			v2 += (2 << (N - 1));
		}

		// Sum of whole*whole, fraction*fraction and the two mixed partial products
		int points = ((v1 >> FIXED_POINT_PRECISION) * (v2 >> FIXED_POINT_PRECISION) << FIXED_POINT_PRECISION)
				+ (((v1 & (ONE - 1)) * (v2 & (ONE - 1))) >> FIXED_POINT_PRECISION)
				+ (((v1 & (~((1 << FIXED_POINT_PRECISION) - 1))) >> N) * ((v2 & (ONE - 1)) >> N) >> FIXED_POINT_PRECISION - (N << 1))
				+ ((((v1) & (ONE - 1)) >> N) * ((v2 & (~((1 << FIXED_POINT_PRECISION) - 1))) >> N) >> FIXED_POINT_PRECISION
						- (N << 1));

		// Overflow is caught only when the sum turns negative. Example: 6144 * 6144 sums 4096 +
		// 1024 + 2048 + 2048 = 9216 (2.25).
		if (points < 0) // Integer overflow
		{
			throw new ArithmeticException("Overflow");
		}

		return neg ? -points : points;
	}

}
