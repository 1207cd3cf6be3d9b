/*
 * Stores a point anchor's coordinates as x and y double attributes; the protected constructor lets
 * a subclass reuse the same attributes under another element name.
 */
package er.model.impl.marshalling;

import er.model.Anchor;

class PointAnchorElem extends Elem<Anchor.PointAnchor> {
	public PointAnchorElem(){
		this("pointAnchor");
	}

	protected PointAnchorElem(String name){
		super(name);
	}

	public PointAnchorElem marshal(Anchor.PointAnchor anchor, IDMap map) {
		// x
		setAttribute(new DoubleAttr("x").marshal(anchor.getX(), map));
		// y
		setAttribute(new DoubleAttr("y").marshal(anchor.getY(), map));

		return this;
	}

	/**
	 * The anchor's current coordinates are passed to the readers as their fallback values.
	 */
	public <S extends Anchor.PointAnchor> S unmarshal(S anchor, IDMap map) {
		// x
		anchor.setX(getXAttr().unmarshal(anchor.getX(), map));
		// y
		anchor.setY(getYAttr().unmarshal(anchor.getY(), map));

		return anchor;
	}

	public DoubleAttr getXAttr() {
		return getAttribute(DoubleAttr.class, "x");
	}

	public DoubleAttr getYAttr() {
		return getAttribute(DoubleAttr.class, "y");
	}
}
