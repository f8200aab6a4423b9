package pl.y0.mandelbrotbrowser.mblan;

/**
 * A named memory cell of a program: a built-in variable, a parameter or a user-defined variable.
 * Environment assigns its address.
 */
public class Variable
{
  /**
   * Allowed variable and parameter ids, the same as the IDENTIFIER token: letters, digits and '_',
   * not starting or ending with a digit (a trailing number would make it an INT_POWER, e.g. z2).
   */
  public static final String ID_PATTERN = "[A-Za-z_]([A-Za-z_0-9]*[A-Za-z_])?";

  enum Category
  {
    /**
     * The name text is used in messages, e.g. "(this is a built-in variable)".
     */
    BUILTIN("built-in variable"),
    PARAMETER("parameter"),
    USER_DEFINED("user-defined variable");

    public String name;

    Category(final String name)
    {
      this.name = name;
    }
  }

  Category mCategory;
  String mId;
  DataType mDataType;
  int mAddress;
  /**
   * A new variable is valid and writable. The setters return this so they can be chained after the
   * constructor.
   */
  boolean mValid = true;
  boolean mReadOnly = false;

  /**
   * The id is not checked against ID_PATTERN here.
   */
  Variable(final Category category, final String id, final DataType dataType)
  {
    mCategory = category;
    mId = id;
    mDataType = dataType;
  }

  Variable setReadOnly()
  {
    return setReadOnly(true);
  }

  Variable setReadOnly(final boolean readOnly)
  {
    mReadOnly = readOnly;
    return this;
  }

  Variable setValid(final boolean valid)
  {
    mValid = valid;
    return this;
  }
}
