package er.model.impl.marshalling;

import er.model.impl.Attribute;

/**
 * Marshalling of references to attributes.
 */
class AttributeRefElem extends ObjectRefElem<Attribute> {

  /**
   * Creates an element for an attribute reference.
   */
  public AttributeRefElem() {
    super("attributeRef");
  }

  /* (non-Javadoc)
   * @see er.model.impl.marshalling.ObjectRefElem#marshal(java.lang.Object, er.model.impl.marshalling.IDMap)
   */
  @Override
  public AttributeRefElem marshal(final Attribute attribute, final IDMap idMap) {
    // Writes only a reference to the attribute. The return type is narrowed so the caller gets
    // this element.
    super.marshal(attribute, idMap);
    return this;
  }

  @Override
  public <S extends Attribute> S unmarshal(S attribute, final IDMap idMap) {
    // Resolves the reference through idMap into the given attribute.
    attribute = super.unmarshal(attribute, idMap);
    return attribute;
  }
}
