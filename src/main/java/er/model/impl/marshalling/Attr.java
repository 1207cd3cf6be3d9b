package er.model.impl.marshalling;

import org.jdom.Attribute;

/**
 * Base for typed XML attributes. Values are plain CDATA text.
 */
abstract class Attr<T> extends Attribute implements Marshallable<T> {

  /**
   * Creates an attribute with the specified name.
   *
   * @param name the name of the new attribute.
   */
  public Attr(final String name) {
    // An attribute created by name alone has the empty string as its value.
    this(name, "");
  }

  /**
   * Creates an attribute with the specified name and value.
   *
   * @param name the name of the new attribute.
   * @param value the value of the new attribute.
   */
  public Attr(final String name, final String value) {
    super(name, value, Attribute.CDATA_TYPE);
  }

}
