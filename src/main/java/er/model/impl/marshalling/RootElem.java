package er.model.impl.marshalling;

import er.model.impl.Diagram;

/**
 * The root element of a diagram file. It is the entry point for marshalling
 * and unmarshalling a whole diagram.
 */
public class RootElem extends Elem<Diagram> {
	public RootElem(){
		super("eer");
	}

	public RootElem marshal(Diagram diagram, IDMap map) {
		addContent(new HeadElem().marshal(diagram, map));
		addContent(new ModelElem().marshal(diagram, map));
		addContent(new ViewElem().marshal(diagram, map));

		return this;
	}

	/**
	 * A missing head, model or view element throws NullPointerException.
	 */
	public <S extends Diagram> S unmarshal(S diagram, IDMap map) {
		diagram = getChild(HeadElem.class).unmarshal(diagram, map);
		// nodes must be known before the edges refer to them
		getChild(ViewElem.class).preregister(map);
		diagram = getChild(ModelElem.class).unmarshal(diagram, map);
		diagram = getChild(ViewElem.class).unmarshal(diagram, map);

		return diagram;
	}
}
