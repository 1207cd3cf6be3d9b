/*
 * Describes an edge end docked on a node: an idref to the node, its side, a position value and a
 * nested point anchor. Reading fills these back into a node anchor.
 */
package er.model.impl.marshalling;

import er.model.Anchor;
import er.model.NodeModel;

class NodeAnchorElem extends Elem<Anchor.NodeAnchor> {
	public NodeAnchorElem(){
		super("nodeAnchor");
	}

	public NodeAnchorElem marshal(Anchor.NodeAnchor anchor, IDMap map) {
		// node
		setAttribute(new IdrefAttr().marshal(anchor.getNode(), map));
		// side
		setAttribute(new SideAttr().marshal(anchor.getSide(), map));
		// position
		setAttribute(new DoubleAttr("position").marshal(anchor.getPosition(), map));
		// point anchor
		addContent(new PointAnchorElem().marshal(anchor.getPointAnchor(), map));

		return this;
	}

	/**
	 * The idref is resolved with null, so an id not yet in the map gives a null node. Side and
	 * position fall back to the anchor's current values, and the point anchor is set only when its
	 * child exists.
	 */
	public <S extends Anchor.NodeAnchor> S unmarshal(S anchor, IDMap map) {
		// node, which must be known already
		anchor.setNode((NodeModel) getIdrefAttr().unmarshal(null, map));
		// side
		anchor.setSide(getSideAttr().unmarshal(anchor.getSide(), map));
		// position
		anchor.setPosition(getPositionAttr().unmarshal(anchor.getPosition(), map));
		// point anchor
		if (getPointAnchorElem() != null)
			anchor.setPointAnchor(getPointAnchorElem().unmarshal(new Anchor.PointAnchor(), map));

		return anchor;
	}

	public IdrefAttr getIdrefAttr() {
		return getAttribute(IdrefAttr.class);
	}

	public SideAttr getSideAttr() {
		return getAttribute(SideAttr.class);
	}

	public DoubleAttr getPositionAttr() {
		return getAttribute(DoubleAttr.class, "position");
	}

	public PointAnchorElem getPointAnchorElem() {
		return getChild(PointAnchorElem.class);
	}
}
