/*
 * Converts ints to and from 24-bit fixed-point longs and does multiply, divide and square root in
 * that format.
 */
package unnamed;

// fixed-point arithmetic with 24 fractional bits
public final class FixedMath
{
  public static final int PLACES = 24;

  public static long toFixed(int value)
  {
    return (long) value << PLACES;
  }

  /**
   * For each set bit i of abs(n2), adds n1 shifted by i-24; so 2.0*3.0 (bits 24 and 25) gives n1 +
   * 2*n1 = 6.0.
   */
  private static long fixedMultiply(long n1, long n2)
  {
    boolean negative = false;
      long result = 0L;

    if (n1 < 0L) {
      negative = true;
      n1 = -n1;
    }
    if (n2 < 0L) {
      negative = !negative;
      n2 = -n2;
    }
    long mask = 1L;
    long product = 0L;

      for (int i = 0; i < 64; i++) {
      if ((n2 & mask) != 0L) {
        int shift = 24 - i;
        result += (shift >= 0 ? n1 >> shift : n1 << -shift);
      }
      mask <<= 1;
    }

    return negative ? -result : result;
  }

  public static long fixedDivide(long n1, long n2)
  {
    return (n1 << PLACES) / n2;
  }

  public static long fixedSqrt(long n)
    throws Exception
  {
    if (n < 0L) {
      throw new Exception("Cannot calc sqrt of negatives");
    }
    long root = 0L;
      // Keeps each bit from 43 down only if the square stays at most n.
      for (int i = 43; i >= 0; i--) {
      root |= 1L << i;
      long square = fixedMultiply(root, root);
      if (square > n)
        root -= (1L << i);
      else if (square == n) {
        return root;
      }
    }
    return root;
  }

  // rounds to the nearest integer
  public static int toInt(long fixed)
  {
    // Adds one half, then floors: 1.5 gives 2 and -1.5 gives -1.
    return (int)(fixed + (2L << PLACES - 2) >> PLACES);
  }
}
