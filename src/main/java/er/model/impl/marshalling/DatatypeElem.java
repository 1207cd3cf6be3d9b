/*
 * Writes a datatype as a datatype element with a name attribute and one parameter child per
 * parameter, and reads it back into a given Datatype instance.
 */
package er.model.impl.marshalling;

import er.model.impl.Datatype;
import er.model.impl.Parameter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

class DatatypeElem extends Elem<Datatype> {
	public DatatypeElem(){
		super("datatype");
	}

	public DatatypeElem marshal(Datatype datatype, IDMap map) {
		// name
		setAttribute(new TextAttr("name").marshal(datatype.getName(), map));
		// parameter
		Iterator<Parameter> i = datatype.getParameters().iterator();
		while (i.hasNext())
			addContent(new ParameterElem().marshal(i.next(), map));

		return this;
	}
	
	/**
	 * The name must be restored first, because the facets are copied from the datatype that
	 * getDatatype returns for that name.
	 */
	public <S extends Datatype> S unmarshal(S datatype, IDMap map) {
		// name
		datatype.setName(getNameAttr().unmarshal("", map));
		// parameter
		ArrayList<Parameter> parameters = new ArrayList<Parameter>();
		// Only children whose class is exactly ParameterElem are collected, in document order.
		for (ParameterElem parameterElem : getParameterElems())
			parameters.add(parameterElem.unmarshal(new Parameter(), map));
		datatype.setParameters(parameters);
		datatype.setFacets(datatype.getDatatype(datatype.getName()).getFacets());
		
		return datatype;
	}
	
	public TextAttr getNameAttr() {
		return getAttribute(TextAttr.class, "name");
	}

	public List<ParameterElem> getParameterElems(){
		return getChildren(ParameterElem.class); 
	}
}
