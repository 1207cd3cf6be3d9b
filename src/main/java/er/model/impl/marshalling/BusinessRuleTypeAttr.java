package er.model.impl.marshalling;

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
      case 1:
        setValue("description");
        break;
      case 4:
        setValue("derivation");
        break;
      case 2:
        setValue("constraint");
        break;
      default:
        setValue("description");
        break;
    }
    return this;
  }

  @Override
  public Integer unmarshal(Integer type, final IDMap idMap) {
    String value = getValue();

    if(value.equals("description")) {
      type = Integer.valueOf(1);
    } else if(value.equals("derivation")) {
      type = Integer.valueOf(4);
    } else if(value.equals("constraint")) {
      type = Integer.valueOf(2);
    }
    return type;
  }
}
