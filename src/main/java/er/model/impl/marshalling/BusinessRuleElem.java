package er.model.impl.marshalling;

import er.model.BusinessRuleModel;
import er.model.WrongTypeException;
import er.model.impl.BusinessRule;
import er.model.impl.DescribableNode;

class BusinessRuleElem extends ObjectRefElem<DescribableNode> {

  /**
   * Creates an element for a businessRule as the same time marking
   * the description of a Node.
   */
  public BusinessRuleElem() {
    super("businessRule");
  }

  /* (non-Javadoc)
   * @see er.model.impl.marshalling.ObjectRefElem#marshal(java.lang.Object, er.model.impl.marshalling.IDMap)
   */
  @Override
  public BusinessRuleElem marshal(final DescribableNode node, final IDMap idMap) {
    super.marshal(node, idMap);
    // The reference attribute is renamed to "about", the name this element uses for the described
    // node.
    getIdrefAttr().setName("about");
    // A node's own description is always written with the description type.
    setAttribute(new BusinessRuleTypeAttr().marshal(BusinessRuleModel.TYPE_DESCRIPTION, idMap));
    addContent(new TextElem("text").marshal(node.getDescription(), idMap));
    return this;
  }

  /* (non-Javadoc)
   * @see er.model.impl.marshalling.ObjectRefElem#unmarshal(java.lang.Object, er.model.impl.marshalling.IDMap)
   */
  @Override
  public <S extends DescribableNode> S unmarshal(S node, final IDMap idMap) {
    node = super.unmarshal(node, idMap);

    Integer type = getTypeAttr().unmarshal(new Integer(0), idMap);

    // only descriptions are stored in the node itself
    if(type.intValue() == BusinessRuleModel.TYPE_DESCRIPTION) {
      node.setDescription(getTextElem().unmarshal("", idMap));
    }
    return node;
  }

  /**
   * Marshals a business rule.
   * @param businessRule the businessRule to be marshalled.
   * @param idMap the id map to enhance uniqueness.
   * @return the businessRule element.
   */
  public BusinessRuleElem marshal(final BusinessRule businessRule, final IDMap idMap) {
    // A rule without a referred component is written with no "about" reference.
    if(businessRule.getReferredComponent() != null) {
      super.marshal(businessRule.getReferredComponent(), idMap);
      getIdrefAttr().setName("about");
    }
    setAttribute(new BusinessRuleTypeAttr().marshal(new Integer(businessRule.
      getType()), idMap));
    addContent(new TextElem("text").marshal(businessRule.getText(), idMap));
    return this;
  }

  /**
   * Unmarshals a businessRule.
   * @param businessRule the businessRule to be unmarshalled.
   * @param idMap the id map which will be enhanced of this businessRules uniqueness.
   * @return the businessRule.
   */
  public <S extends BusinessRule> S unmarshal(S businessRule, final IDMap idMap) {
    // Resolves the referred component from the "about" reference through the node overload.
    businessRule.setReferredComponent(unmarshal(
      businessRule.getReferredComponent(), idMap));
    try {
      businessRule.setType(getTypeAttr().unmarshal(new Integer(0), idMap));
    } catch(WrongTypeException e) {
      e.printStackTrace();
    }
    // The text element is read on every call, with an empty-string default.
    businessRule.setText(getTextElem().unmarshal("", idMap));
    return businessRule;
  }

  /**
   * Looks for the type of the business rule.
   * @return the type of the business rule.
   */
  public BusinessRuleTypeAttr getTypeAttr() {
    return getAttribute(BusinessRuleTypeAttr.class);
  }

  /**
   * Looks for the text of the business rule.
   * @return the text of the business rule.
   */
  public TextElem getTextElem() {
    return getChild(TextElem.class, "text");
  }
}
