/*
 * Checks FixedPoint arithmetic on values with 12 fractional bits, as the constants show: 1.5 is
 * 6144, or 1.5 × 4096. Signs must carry through multiply and divide, whole numbers must give exact
 * results, and overflow must throw.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class FixedPointTest {
	private static final int ONE_AND_A_HALF = 6144;
	private static final int TWO_AND_A_HALF = 10240;
	private static final int THREE_AND_THREE_QUARTERS = 15360;

	@Test
	public void multiplyAndDivideFractionalAndNegativeValues() {
		// 1.5 × 2.5 = 3.75, and 3.75 × 4096 = 15360; dividing 15360 by 6144 gives back 2.5.
		assertEquals(THREE_AND_THREE_QUARTERS, FixedPoint.multiply(ONE_AND_A_HALF, TWO_AND_A_HALF));
		assertEquals(-THREE_AND_THREE_QUARTERS, FixedPoint.multiply(-ONE_AND_A_HALF, TWO_AND_A_HALF));
		assertEquals(TWO_AND_A_HALF, FixedPoint.divide(THREE_AND_THREE_QUARTERS, ONE_AND_A_HALF));
		assertEquals(-TWO_AND_A_HALF, FixedPoint.divide(THREE_AND_THREE_QUARTERS, -ONE_AND_A_HALF));
	}

	@Test
	public void wholeNumbersTakeTheShortcuts() {
		assertEquals(3 * ONE_AND_A_HALF, FixedPoint.multiply(FixedPoint.toFixed(3), ONE_AND_A_HALF));
		assertEquals(THREE_AND_THREE_QUARTERS, FixedPoint.divide(THREE_AND_THREE_QUARTERS, FixedPoint.ONE));
		assertEquals(THREE_AND_THREE_QUARTERS / 2, FixedPoint.divide(THREE_AND_THREE_QUARTERS, FixedPoint.toFixed(2)));
	}

	@Test(expected = ArithmeticException.class)
	public void multiplyThrowsOnOverflow() {
		// 1000.5 is 4096000 + 2048; its square, about 1,001,000, would need about 4.1 billion
		// here, past the int maximum.
		final int thousandAndAHalf = FixedPoint.toFixed(1000) + 2048;
		FixedPoint.multiply(thousandAndAHalf, thousandAndAHalf);
	}

	@Test
	public void decimalStringsHaveASignAndFourDecimals() {
		assertEquals("-1.5000", FixedPoint.toDecimalString(-ONE_AND_A_HALF));
		// 2 + 1/4096 is 2.000244, printed with four decimals.
		assertEquals("2.0002", FixedPoint.toDecimalString(FixedPoint.toFixed(2) + 1));
	}
}
