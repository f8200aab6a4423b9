/*
 * Lists the value types in order of rising precision, INT, DOUBLE, COMPLEX, each with a numeric
 * id, a one-letter field name, the source keyword and two further type names. It finds a type by
 * keyword or id, and its helpers parse numeric literals or throw MbLanParseException.
 */
package pl.y0.mandelbrotbrowser.mblan;

public enum DataType
{
  // datatype parse names
  INT(0, "i", "int", "int", "int"),
  DOUBLE(1, "d", "double", "double", "LongDouble_t*"),
  COMPLEX(2, "c", "complex", "double2", "LongDouble2_t*");

  int mTypeId;
  String mFieldName;
  String mDataTypeName;
  String mRsName;
  String mRsName_LD;

  DataType(int typeId, final String fieldName, final String dataTypeName, final String rsName, final String rsName_LD)
  {
    mTypeId = typeId;
    mFieldName = fieldName;
    mDataTypeName = dataTypeName;
    mRsName = rsName;
    mRsName_LD = rsName_LD;
  }

  /**
   * Return the data type with higher precision of given two data types
   */
  static DataType max(final DataType dataType1, final DataType dataType2)
  {
    // Relies on declaration order: max(INT, DOUBLE) is DOUBLE, max(COMPLEX, INT) is COMPLEX, and
    // equal inputs return the first.
    return (dataType1.ordinal() < dataType2.ordinal())? dataType2 : dataType1;
  }

  /**
   * Matches the source keyword, e.g. "complex" gives COMPLEX; an unknown keyword throws an
   * unchecked RuntimeException, not a parse error.
   */
  static DataType getByName(final String name)
  {
    for (DataType d : values())
    {
      if (d.mDataTypeName.equals(name))
        return d;
    }

    throw new RuntimeException("DataType.getByName - unknown data type name " + name);
  }

  static DataType getByTypeId(final int typeId)
  {
    for (DataType d : values())
    {
      if (d.mTypeId == typeId)
        return d;
    }

    throw new RuntimeException("DataType.getByName - unknown data type id " + typeId);
  }

  public int getTypeId()
  {
    return mTypeId;
  }

  public static int parseInt(String s, Token token)
    throws MbLanParseException
  {
    try
    {
      // Out-of-range text such as "3000000000" fails here and is reported with the same literal
      // error.
      return Integer.parseInt(s);
    }
    catch (Exception e)
    {
      throw new MbLanParseException(token, "Illegal integer literal");
    }
  }

  public static double parseDouble(String s, Token token)
    throws MbLanParseException
  {
    double result;
    try
    {
      result = Double.parseDouble(s);
    }
    catch (Exception e)
    {
      throw new MbLanParseException(token, "Illegal double literal");
    }
    // Double.parseDouble accepts "NaN", "Infinity" and values that overflow, such as "1e400"
    // becoming infinity, so these are rejected separately.
    if (Double.isInfinite(result) || Double.isNaN(result))
      throw new MbLanParseException(token, "Illegal double literal");

    return result;
  }
}
