/*
 * Writes the anchor at end 1 of an edge as a point or node anchor child and reads it back onto end
 * 1. An anchor of another kind, or null, writes no child, and reading without such a child leaves
 * the edge's end unchanged.
 */
package er.model.impl.marshalling;

import er.model.Anchor;
import er.model.impl.Edge;

class ToElem extends Elem<Edge> {
	public ToElem(){
		super("to");
	}

	public ToElem marshal(Edge edge, IDMap map) {
		Anchor anchor = edge.getAnchor(1);
		if (anchor instanceof Anchor.PointAnchor)
			addContent(new PointAnchorElem().marshal((Anchor.PointAnchor)anchor, map));
		else if (anchor instanceof Anchor.NodeAnchor)
			addContent(new NodeAnchorElem().marshal((Anchor.NodeAnchor)anchor, map));

		return this;
	}

	public <S extends Edge> S unmarshal(S edge, IDMap map) {
		// A point anchor child is checked first, so it wins when both kinds are present.
		if (getPointAnchorElem() != null)
			edge.setAnchor(getPointAnchorElem().unmarshal(new Anchor.PointAnchor(), map), 1);
		else if (getNodeAnchorElem() != null)
			edge.setAnchor(getNodeAnchorElem().unmarshal(new Anchor.NodeAnchor(), map), 1);

		return edge;
	}
	
	public PointAnchorElem getPointAnchorElem() {
		return getChild(PointAnchorElem.class);
	}

	public NodeAnchorElem getNodeAnchorElem() {
		return getChild(NodeAnchorElem.class);
	}
}
