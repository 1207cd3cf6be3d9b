/*
 * Writes an edge's bridge points as one pointAnchor child each, in list order, and reads them back
 * by appending a new point anchor per child to the caller's list, so any points already in that
 * list stay in front.
 */
package er.model.impl.marshalling;

import er.model.Anchor;

import java.util.List;

/**
 * The bridge points of an editable edge.
 */
class OverElem extends Elem<List<Anchor.PointAnchor>> {
	public OverElem(){
		super("over");
	}

	public OverElem marshal(List<Anchor.PointAnchor> points, IDMap map) {
		for (Anchor.PointAnchor point : points)
			addContent(new PointAnchorElem().marshal(point, map));

		return this;
	}

	public <S extends List<Anchor.PointAnchor>> S unmarshal(S points, IDMap map) {
		for (PointAnchorElem pointAnchorElem : getPointAnchorElems())
			points.add(pointAnchorElem.unmarshal(new Anchor.PointAnchor(), map));

		return points;
	}

	public List<PointAnchorElem> getPointAnchorElems() {
		return getChildren(PointAnchorElem.class);
	}
}
