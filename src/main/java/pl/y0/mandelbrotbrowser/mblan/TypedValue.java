package pl.y0.mandelbrotbrowser.mblan;

/**
 * An int, double or complex value: a constant or parameter of a program, or a program's result.
 * Only the fields of its data type are meaningful.
 */
public class TypedValue
{
  public DataType dataType;
  public int intValue;
  public double doubleReValue;
  public double doubleImValue;

  public TypedValue(final int value)
  {
    dataType = DataType.INT;
    intValue = value;
  }

  public TypedValue(final double value)
  {
    dataType = DataType.DOUBLE;
    doubleReValue = value;
  }

  public TypedValue(final double re, final double im)
  {
    dataType = DataType.COMPLEX;
    doubleReValue = re;
    doubleImValue = im;
  }

  public TypedValue(final TypedValue value)
  {
    copyFrom(value);
  }

  public void copyFrom(final TypedValue value)
  {
    dataType = value.dataType;
    intValue = value.intValue;
    doubleReValue = value.doubleReValue;
    doubleImValue = value.doubleImValue;
  }

  /**
   * Parses user input of the given type, e.g. "12" or "1.5e-3". Returns null if the text is not a
   * valid (finite) value; COMPLEX is not parsed.
   */
  public static TypedValue parse(final DataType dataType, final String text)
  {
    try
    {
      switch (dataType)
      {
        case INT:
          // Out-of-range ints fail here, so "2147483648" gives null.
          return new TypedValue(Integer.parseInt(text));
        case DOUBLE:
          final double value = Double.parseDouble(text);
          // Overflow such as "1e400" parses to infinity, and "NaN" parses to NaN; both give null.
          return (Double.isInfinite(value) || Double.isNaN(value)) ? null : new TypedValue(value);
        default:
          return null;
      }
    }
    catch (NumberFormatException e)
    {
      return null;
    }
  }

  /**
   * Buffer layout shared with the compute script: the type id (DataType.getTypeId()) and then the
   * value: INT one int (2 ints in all), DOUBLE the raw double bits as low int then high int (3 ints
   * in all), COMPLEX the real and then the imaginary part as two such doubles (5 ints in all).
   * @return the offset right after the value
   */
  public int putDataIntoBuffer(final int[] buffer, int offset)
  {
    // The type id comes first, so getDataFromBuffer can pick the layout from it.
    buffer[offset++] = dataType.getTypeId();
    switch (dataType)
    {
      case INT:
        buffer[offset++] = intValue;
        break;
      case DOUBLE:
        offset = putDoubleIntoBuffer(doubleReValue, buffer, offset);
        break;
      case COMPLEX:
        offset = putDoubleIntoBuffer(doubleReValue, buffer, offset);
        offset = putDoubleIntoBuffer(doubleImValue, buffer, offset);
        break;
    }
    return offset;
  }

  /**
   * Reads a value written in the putDataIntoBuffer layout.
   */
  public static TypedValue getDataFromBuffer(final int[] buffer, final int offset)
  {
    // Any id other than INT or DOUBLE is read as COMPLEX.
    switch (DataType.getByTypeId(buffer[offset]))
    {
      case INT:
        return new TypedValue(buffer[offset + 1]);
      case DOUBLE:
        return new TypedValue(getDoubleFromBuffer(buffer, offset + 1));
      default:
        return new TypedValue(getDoubleFromBuffer(buffer, offset + 1), getDoubleFromBuffer(buffer, offset + 3));
    }
  }

  private static int putDoubleIntoBuffer(final double value, final int[] buffer, int offset)
  {
    // The raw bits are stored, so NaN payloads survive a round trip.
    final long bits = Double.doubleToRawLongBits(value);
    // The low word comes first: 1.0 has bits 0x3FF0000000000000 and is stored as 0, then
    // 0x3FF00000.
    buffer[offset++] = (int) bits;
    buffer[offset++] = (int) (bits >>> 32);
    return offset;
  }

  private static double getDoubleFromBuffer(final int[] buffer, final int offset)
  {
    // The low word is masked to 32 bits. Otherwise a negative low int would sign-extend and set
    // every high bit.
    return Double.longBitsToDouble((buffer[offset] & 0xffffffffL) | ((long) buffer[offset + 1] << 32));
  }

  @Override
  public boolean equals(final Object object)
  {
    if (!(object instanceof TypedValue))
      return false;

    final TypedValue other = (TypedValue) object;
    if (dataType != other.dataType)
      return false;

    switch (dataType)
    {
      case INT:
        return intValue == other.intValue;
      case DOUBLE:
        // Doubles compare with ==, so NaN never equals itself, while 0.0 equals -0.0.
        return doubleReValue == other.doubleReValue;
      default:
        return doubleReValue == other.doubleReValue && doubleImValue == other.doubleImValue;
    }
  }

  @Override
  public String toString()
  {
    switch (dataType)
    {
      case INT:
        return Integer.toString(intValue);
      case DOUBLE:
        return Double.toString(doubleReValue);
      default:
        return "(" + doubleReValue + ", " + doubleImValue + ")";
    }
  }
}
