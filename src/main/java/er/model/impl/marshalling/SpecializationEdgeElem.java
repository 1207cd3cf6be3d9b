/*
 * Writes a specialization edge on top of the common edge data, adding a generalization reference
 * child when the edge belongs to no generalization spot. Reading applies that reference first,
 * then the common edge data, and then adds the edge to its spot and to each entity at its two
 * ends, so these model links are rebuilt from the view.
 */
package er.model.impl.marshalling;

import er.model.impl.Entity;
import er.model.impl.GeneralizationSpot;
import er.model.impl.Node;
import er.model.impl.SpecializationEdge;

import java.util.Collection;

class SpecializationEdgeElem extends EdgeElem<SpecializationEdge> {
	public SpecializationEdgeElem(){
		super("specializationEdge");
	}

	public SpecializationEdgeElem marshal(SpecializationEdge edge, IDMap map) {
		// a direct specialization is also a generalization of the model
		if (!edge.isPartOfGeneralization())
			addContent(new GeneralizationRefElem().marshal(edge, map));
		super.marshal(edge, map);

		return this;
	}

	public <S extends SpecializationEdge> S unmarshal(S edge, IDMap map) {
		// The reference is read before the base reader, in the order it was written;
		// ViewElem.preregister reads the same reference once more before the model is read.
		if (getGeneralizationRefElem() != null)
			edge = getGeneralizationRefElem().unmarshal(edge, map);
		edge = super.unmarshal(edge, map);
		// generalization spot
		GeneralizationSpot spot = edge.getGeneralizationSpot();
		// A spot that is present receives the edge in its collection, which is then set again
		// through the setter.
		if (spot != null) {
			Collection<SpecializationEdge> edges = spot.getSpecializationEdges();
			edges.add(edge);
			spot.setSpecializationEdges(edges);
		}
		// super and sub entity
		for (int end = 0; end < 2; end++) {
			// Both ends, 0 and 1, are checked; only ends that are entities receive the edge, other
			// nodes are skipped.
			Node node = edge.getNode(end);
			if (node instanceof Entity) {
				Collection<SpecializationEdge> edges = ((Entity) node).getSpecializationEdges();
				edges.add(edge);
				((Entity) node).setSpecializationEdges(edges);
			}
		}

		return edge;
	}

	public GeneralizationRefElem getGeneralizationRefElem() {
		return getChild(GeneralizationRefElem.class);
	}
}
