package er.model.impl.marshalling;

import er.model.AttributeModel;
import er.model.WrongTypeException;
import er.model.impl.Attribute;
import er.model.impl.Domain;

import java.util.LinkedList;

class AttributeElem extends NamedObjectElem<Attribute> {

  /**
   * Creates an element for an attribute.
   */
  public AttributeElem() {
    super("attribute");
  }

  @Override
  public AttributeElem marshal(final Attribute attribute, final IDMap idMap) {
    super.marshal(attribute, idMap);
    // All three flag attributes take the full type value. Each flag decides from that value
    // whether it is set.
    setAttribute(new KeyAttr().marshal(new Integer(attribute.getType()), idMap));
    setAttribute(new DerivedAttr().marshal(new Integer(attribute.getType()),
      idMap));
    setAttribute(new MultivaluedAttr().marshal(new Integer(attribute.getType()),
      idMap));
    // A complex attribute stores references to its subattributes instead of a domain and default.
    if(attribute.isComplex()) {
      addContent(new AttributesElem().marshal(attribute.getAttributes(), idMap));
    } else {
      addContent(new DomainElem().marshal(attribute.getDomain(), idMap));
      String def = attribute.getDomain().getDefault();

      // The default element is written only when the domain has a default.
      if(def != null) {
        addContent(new DefaultElem().marshal(def, idMap));
      }
    }
    return this;
  }

  @Override
  public <S extends Attribute> S unmarshal(S attribute, final IDMap idMap) {
    attribute = super.unmarshal(attribute, idMap);
    // The type is built by folding the three flags in order, starting from 0.
    Integer type = getKeyAttr().unmarshal(new Integer(0), idMap);

    type = getDerivedAttr().unmarshal(type, idMap);
    type = getMultivaluedAttr().unmarshal(type, idMap);
    // no flag set means the standard type
    type = Integer.valueOf((type == 0) ? AttributeModel.TYPE_NORMAL
        : type);
    try {
      attribute.setType(type.intValue());
    } catch(WrongTypeException e) {
      e.printStackTrace();
    }

    if(getAttributesElem() != null) {
      getAttributesElem().unmarshal(new LinkedList(), idMap);
    } else {
      // Without a subattributes element, a domain element is expected.
      Domain domain = getDomainElem().unmarshal(new Domain(), idMap);

      if(getDefaultElem() != null) {
        // The default is set only when a default element is present.
        domain.setDefault(getDefaultElem().unmarshal("", idMap));
      }
      attribute.setDomain(domain);
    }
    return attribute;
  }

  /**
   * Looks for a key attribute flag.
   *
   * @return the key attribute flag.
   */
  public KeyAttr getKeyAttr() {
    return getAttribute(KeyAttr.class);
  }

  /**
   * Looks for a derived attribute flag.
   *
   * @return the derived attribute flag.
   */
  public DerivedAttr getDerivedAttr() {
    return getAttribute(DerivedAttr.class);
  }

  /**
   * Looks for a multivalued attribute flag.
   *
   * @return the multivalued attribute flag.
   */
  public MultivaluedAttr getMultivaluedAttr() {
    return getAttribute(MultivaluedAttr.class);
  }

  /**
   * Looks for the attributes. This is used to get the
   * subattributes of a complex attribute.
   *
   * @return the attributes.
   */
  public AttributesElem getAttributesElem() {
    return getChild(AttributesElem.class);
  }

  /**
   * Looks for the domain.
   * @return the domain.
   */
  public DomainElem getDomainElem() {
    return getChild(DomainElem.class);
  }

  /**
   * Looks for the default value.
   *
   * @return the default value.
   */
  public DefaultElem getDefaultElem() {
    return getChild(DefaultElem.class);
  }
}
