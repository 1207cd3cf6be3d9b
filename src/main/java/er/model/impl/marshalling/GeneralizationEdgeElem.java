/*
 * Element for generalization edges: besides the from and to anchors it stores the total flag, and
 * on read it also links the edge into its generalization spot and its super entity.
 */
package er.model.impl.marshalling;

import er.model.impl.Entity;
import er.model.impl.GeneralizationEdge;

import java.util.Collection;

class GeneralizationEdgeElem extends EdgeElem<GeneralizationEdge> {
	public GeneralizationEdgeElem(){
		super("generalizationEdge");
	}

	public GeneralizationEdgeElem marshal(GeneralizationEdge edge, IDMap map) {
		super.marshal(edge, map);
		// total
		setAttribute(new BooleanAttr("total").marshal(edge.isTotal(), map));

		return this;
	}

	public <S extends GeneralizationEdge> S unmarshal(S edge, IDMap map) {
		edge = super.unmarshal(edge, map);
		// total
		edge.setTotal(getTotalAttr().unmarshal(new Boolean(false), map));
		// generalization spot
		edge.getGeneralizationSpot().setGeneralizationEdge(edge);
		// super entity
		Entity entity = edge.getSuperEntity();
		if (entity != null) {
			// The collection is fetched, extended and passed back through the setter, so the
			// entity receives the change even if the getter returns a copy.
			Collection<GeneralizationEdge> edges = entity.getGeneralizationEdges();
			edges.add(edge);
			entity.setGeneralizationEdges(edges);
		}

		return edge;
	}

	public BooleanAttr getTotalAttr() {
		return getAttribute(BooleanAttr.class, "total");
	}
}
