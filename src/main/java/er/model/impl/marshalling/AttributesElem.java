package er.model.impl.marshalling;

import er.model.impl.Attribute;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * Groups subattributes. Subgroups of attributes are not supported
 * as formally they don't exist.
 */
class AttributesElem extends Elem<Collection<Attribute>> {

  /**
   * Creates an element for attributes.
   */
  public AttributesElem() {
    super("attributes");
  }

  @Override
  public AttributesElem marshal(final Collection<Attribute> attributes, final IDMap idMap) {
    // Writes only references, so each subattribute must be marshalled elsewhere under its own id.
    Iterator<Attribute> i = attributes.iterator();

    while(i.hasNext()) {
      addContent(new AttributeRefElem().marshal(i.next(), idMap));
    }
    return this;
  }

  @Override
  public <S extends Collection<Attribute>> S unmarshal(S attributes, final IDMap idMap) {
    // Appends to the given collection in document order. Each reference is resolved into a fresh
    // Attribute through idMap.
    Iterator<AttributeRefElem> i = getAttributeRefElems().iterator();

    while(i.hasNext()) {
      attributes.add(i.next().unmarshal(new Attribute(), idMap));
    }
    return attributes;
  }

  /**
   * Gets all attribute reference elements.
   *
   * @return the attribute reference elements.
   */
  public List<AttributeRefElem> getAttributeRefElems() {
    return getChildren(AttributeRefElem.class);
  }
}
