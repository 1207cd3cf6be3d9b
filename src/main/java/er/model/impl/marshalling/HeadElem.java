/*
 * Writes a diagram's name and description as two text children of a head element and reads them
 * back into a diagram.
 */
package er.model.impl.marshalling;

import er.model.impl.Diagram;

class HeadElem extends Elem<Diagram> {
	public HeadElem(){
		super("head");
	}

	public HeadElem marshal(Diagram diagram, IDMap map) {
		// name
		addContent(new TextElem("name").marshal(diagram.getName(), map));
		// description
		addContent(new TextElem("description").marshal(diagram.getDescription(), map));

		return this;
	}

	/**
	 * A missing name or description child leaves that property of the diagram untouched. The empty
	 * string is only the starting value handed to the text element.
	 */
	public <S extends Diagram> S unmarshal(S diagram, IDMap map) {
		// name
		if (getNameElem() != null)
			diagram.setName(getNameElem().unmarshal("", map));
		// description
		if (getDescriptionElem() != null)
			diagram.setDescription(getDescriptionElem().unmarshal("", map));

		return diagram;
	}

	public TextElem getNameElem() {
		return getChild(TextElem.class, "name");
	}

	public TextElem getDescriptionElem() {
		return getChild(TextElem.class, "description");
	}
}
