/*
 * Represents one datatype facet as an element whose name encodes the facet kind. Minimum, maximum,
 * pattern and enumeration carry the facet value in a value attribute, while notNull has none.
 * toFacet turns the element name back into the enum.
 */
package er.model.impl.marshalling;

import er.model.DatatypeModel;

class FacetElem extends Elem<String> {
	public FacetElem(DatatypeModel.Facet facet){
		// Any facet other than the four named ones, including null, maps to notNull.
		super(facet == DatatypeModel.Facet.Minimum ? "minimum" : facet == DatatypeModel.Facet.Maximum ? "maximum" : facet == DatatypeModel.Facet.Pattern ? "pattern" : facet == DatatypeModel.Facet.Enumeration ? "enumeration" : "notNull");
	}

	public FacetElem marshal(String value, IDMap map) {
		// name is the inherited JDOM field holding the element name set by the constructor.
		if (!name.equals("notNull"))
			// value
			setAttribute(new TextAttr("value").marshal(value, map));

		return this;
	}
	
	public String unmarshal(String value, IDMap map) {
		// For notNull the given value is returned unchanged.
		if (!name.equals("notNull"))
			value = getValueAttr().unmarshal(value, map);
		
		return value;
	}

	public TextAttr getValueAttr() {
		return getAttribute(TextAttr.class, "value");
	}
	
	/**
	 * Reverses the constructor's mapping; an unknown name falls back to NotNull.
	 */
	public DatatypeModel.Facet toFacet() {
		if (name.equals("minimum"))
			return DatatypeModel.Facet.Minimum;
		else if (name.equals("maximum"))
			return DatatypeModel.Facet.Maximum;
		else if (name.equals("pattern"))
			return DatatypeModel.Facet.Pattern;
		else if (name.equals("enumeration"))
			return DatatypeModel.Facet.Enumeration;
		
		return DatatypeModel.Facet.NotNull;
	}
}
