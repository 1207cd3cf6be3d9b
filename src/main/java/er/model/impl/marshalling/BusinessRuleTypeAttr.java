package er.model.impl.marshalling;

import er.model.BusinessRuleModel;

class BusinessRuleTypeAttr extends Attr<Integer> {

  /**
   * Creates an attribute for a type of a businessRule.
   */
  public BusinessRuleTypeAttr() {
    this("");
  }

  /**
   * Creates an attribute for a type of a businessRule using the
   * specified value.
   * @param value the value of the new attribute.
   */
  public BusinessRuleTypeAttr(final String value) {
    super("type", value);
  }

  @Override
  public BusinessRuleTypeAttr marshal(final Integer type, final IDMap idMap) {
    switch(type) {
      case BusinessRuleModel.TYPE_DESCRIPTION:
        setValue("description");
        break;
      case BusinessRuleModel.TYPE_DERIVATION:
        setValue("derivation");
        break;
      case BusinessRuleModel.TYPE_CONSTRAINT:
        setValue("constraint");
        break;
      // Unknown types are written as "description". Reading them back therefore yields
      // TYPE_DESCRIPTION.
      default:
        setValue("description");
        break;
    }
    return this;
  }

  @Override
  public Integer unmarshal(Integer type, final IDMap idMap) {
    // Matching is exact and case-sensitive.
    String value = getValue();

    if(value.equals("description")) {
      type = Integer.valueOf(BusinessRuleModel.TYPE_DESCRIPTION);
    } else if(value.equals("derivation")) {
      type = Integer.valueOf(BusinessRuleModel.TYPE_DERIVATION);
    } else if(value.equals("constraint")) {
      type = Integer.valueOf(BusinessRuleModel.TYPE_CONSTRAINT);
    }
    // For an unrecognised value, the type passed in is returned unchanged as the fallback.
    return type;
  }
}
