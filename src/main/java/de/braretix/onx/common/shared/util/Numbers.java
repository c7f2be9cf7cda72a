package de.braretix.onx.common.shared.util;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.MathContext;
import java.math.RoundingMode;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Null-tolerant conversions between Number types. The primitive getters fall back to zero, or to a
 * default the caller supplies, when the input is null.
 */
@ParametersAreNonnullByDefault
public final class Numbers {

  private Numbers() {
    // Nothing to do
  }

  public static int intValue(@Nullable final Number number) {
    return intValue(number, 0);
  }

  public static int intValue(@Nullable final Number number, final int defaultValue) {
    return number != null ? number.intValue() : defaultValue;
  }

  public static long longValue(@Nullable final Number number) {
    return longValue(number, 0L);
  }

  public static long longValue(@Nullable final Number number, final long defaultValue) {
    return number != null ? number.longValue() : defaultValue;
  }

  public static double doubleValue(@Nullable final Number number) {
    return doubleValue(number, 0D);
  }

  public static double doubleValue(@Nullable final Number number, final double defaultValue) {
    return number != null ? number.doubleValue() : defaultValue;
  }

  @CheckForNull
  public static Integer toInteger(@Nullable final Number number) {
    // An Integer is returned as the same instance. Other types go through intValue, so fractions
    // are truncated: 2.9 becomes 2.
    return number == null || number instanceof Integer ? (Integer)number : Integer.valueOf(number
        .intValue());
  }

  @Nonnull
  public static BigDecimal toBigDecimal(final String numberValue) {
    // Precision is the trimmed string length, which is at least the number of digits, so no digit
    // is rounded away. "  12.50 " gives precision 5 and value 12.50.
    final MathContext mc = new MathContext(numberValue.trim().length(), RoundingMode.HALF_EVEN);
    return new BigDecimal(numberValue.trim(), mc);
  }

  /**
   * Convenience method to create a {@link BigDecimal} without problems with precision.
   */
  @Nonnull
  public static BigDecimal toBigDecimal(final Number number) {
    // Long and BigInteger values are converted exactly. Other values go through Double.toString. A
    // double 0.1 therefore becomes 0.1, where new BigDecimal(0.1) would keep the full binary expansion.
    if (number instanceof BigInteger) {
      return new BigDecimal((BigInteger)number);
    }
    if (number instanceof Long) {
      return BigDecimal.valueOf(number.longValue());
    }
    return number instanceof BigDecimal ? (BigDecimal)number : toBigDecimal(Double.valueOf(
        number.doubleValue()).toString());
  }

  /**
   * Converts a long to the corresponding <code>int</code> value - but only if the long fits into
   * the range of a int number, if not, it brings the value into the corresponding boundaries.
   */
  public static int longToInt(final long l) {
    // Clamps instead of wrapping. 3000000000L gives Integer.MAX_VALUE, where a plain cast would
    // give a negative int.
    if (l > Integer.MAX_VALUE) {
      return Integer.MAX_VALUE;
    }
    if (l < Integer.MIN_VALUE) {
      return Integer.MIN_VALUE;
    }
    return (int)l;
  }

  public static int sumInt(final Iterable<? extends Number> numbers) {
    int result = 0;
    for (final Number number : numbers) {
      // Null elements count as zero.
      result += Numbers.intValue(number);
    }
    return result;
  }

}
