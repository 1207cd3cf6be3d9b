package er.model.impl.marshalling;

import org.jdom.DataConversionException;

class BooleanAttr extends Attr<Boolean> {

  /**
   * Creates an attribute with the specified name.
   *
   * @param name the name of the new attribute.
   */
  public BooleanAttr(final String name) {
    this(name, "");
  }

  /**
   * Creates an attribute with the specified name and value.
   *
   * @param name the name of the new attribute.
   * @param value the value of the new attribute.
   */
  public BooleanAttr(final String name, final String value) {
    super(name, value);
  }

  @Override
  public BooleanAttr marshal(final Boolean bool, final IDMap idMap) {
    // bool must not be null. It is written as "true" or "false".
    setValue(bool.toString());
    return this;
  }

  @Override
  public Boolean unmarshal(Boolean bool, final IDMap idMap) {
    try {
      // If the text is not a boolean, the error is only reported and the passed-in value is
      // returned as the fallback.
      bool = Boolean.valueOf(getBooleanValue());
    } catch(DataConversionException e) {
      e.printStackTrace();
    }
    return bool;
  }
}
