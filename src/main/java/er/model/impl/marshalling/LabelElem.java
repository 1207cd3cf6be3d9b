package er.model.impl.marshalling;

import er.model.Anchor;

/**
 * The position of the cardinality label of a relationship edge.
 */
class LabelElem extends PointAnchorElem {
	public LabelElem(){
		super("label");
	}

	/**
	 * Written like any point anchor, only under the element name "label".
	 */
	public LabelElem marshal(Anchor.PointAnchor anchor, IDMap map) {
		super.marshal(anchor, map);

		return this;
	}
}
