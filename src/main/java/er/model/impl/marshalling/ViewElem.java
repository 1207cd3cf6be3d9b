/*
 * Serializes a diagram's layout: scale and font size attributes, one node element per node and one
 * element per edge of a known kind. Reading is split in two steps. RootElem calls preregister
 * before the model is read, which runs only the generalization references of direct specialization
 * edges. unmarshal then applies the sizes, reads the nodes and rebuilds all edges in document
 * order before setting them on the diagram in a single call.
 */
package er.model.impl.marshalling;

import er.model.impl.AttributeEdge;
import er.model.impl.Diagram;
import er.model.impl.Edge;
import er.model.impl.GeneralizationEdge;
import er.model.impl.Node;
import er.model.impl.RelationshipEdge;
import er.model.impl.SpecializationEdge;

import java.util.ArrayList;
import java.util.Collection;

/**
 * The layout of a diagram: sizes, node positions and colours and the edges.
 */
class ViewElem extends Elem<Diagram> {
	public ViewElem(){
		super("view");
	}

	public ViewElem marshal(Diagram diagram, IDMap map) {
		// sizes
		setAttribute(new IntegerAttr("scaleSize").marshal(diagram.getScaleSize(), map));
		setAttribute(new IntegerAttr("fontSize").marshal(diagram.getFontSize(), map));
		// nodes
		for (Node node : diagram.getNodes())
			addContent(new NodeElem().marshal(node, map));
		// edges
		for (Edge edge : diagram.getEdges()) {
			// Edges are told apart by instanceof in this order, and an edge of none of the four
			// kinds writes no element.
			if (edge instanceof AttributeEdge)
				addContent(new AttributeEdgeElem().marshal((AttributeEdge) edge, map));
			else if (edge instanceof RelationshipEdge)
				addContent(new RelationshipEdgeElem().marshal((RelationshipEdge) edge, map));
			else if (edge instanceof GeneralizationEdge)
				addContent(new GeneralizationEdgeElem().marshal((GeneralizationEdge) edge, map));
			else if (edge instanceof SpecializationEdge)
				addContent(new SpecializationEdgeElem().marshal((SpecializationEdge) edge, map));
		}

		return this;
	}

	/**
	 * Registers the direct specialization edges, so that their generalizations
	 * in the model are recognized.
	 * @param map the id map.
	 */
	public void preregister(IDMap map) {
		// A throwaway SpecializationEdge receives the reference and the returned edge is
		// discarded, so only what the reference reader records in the id map remains; the real
		// edge reads the same reference later in unmarshal.
		for (SpecializationEdgeElem elem : getChildren(SpecializationEdgeElem.class))
			if (elem.getGeneralizationRefElem() != null)
				elem.getGeneralizationRefElem().unmarshal(new SpecializationEdge(), map);
	}

	public <S extends Diagram> S unmarshal(S diagram, IDMap map) {
		// the scale size changes the font size, so it comes first
		if (getScaleSizeAttr() != null)
			diagram.setScaleSize(getScaleSizeAttr().unmarshal(diagram.getScaleSize(), map));
		// Either size attribute may be absent, and then that size keeps the diagram's current
		// value because its setter is not called.
		if (getFontSizeAttr() != null)
			diagram.setFontSize(getFontSizeAttr().unmarshal(diagram.getFontSize(), map));
		// nodes
		for (NodeElem elem : getChildren(NodeElem.class))
			elem.unmarshal(null, map);
		// edges in the order of the document
		Collection<Edge> edges = new ArrayList<Edge>();
		// Iterating over all children, not per class, keeps the edges in the document's order
		// across the four kinds; node elements and other children are passed over.
		for (Object child : getChildren()) {
			if (child instanceof AttributeEdgeElem)
				edges.add(((AttributeEdgeElem) child).unmarshal(new AttributeEdge(), map));
			else if (child instanceof RelationshipEdgeElem)
				edges.add(((RelationshipEdgeElem) child).unmarshal(new RelationshipEdge(), map));
			else if (child instanceof GeneralizationEdgeElem)
				edges.add(((GeneralizationEdgeElem) child).unmarshal(new GeneralizationEdge(), map));
			else if (child instanceof SpecializationEdgeElem)
				edges.add(((SpecializationEdgeElem) child).unmarshal(new SpecializationEdge(), map));
		}
		// Only edges read here end up on the diagram, since setEdges is given the whole newly
		// built list at once.
		diagram.setEdges(edges);

		return diagram;
	}

	public IntegerAttr getScaleSizeAttr() {
		return getAttribute(IntegerAttr.class, "scaleSize");
	}

	public IntegerAttr getFontSizeAttr() {
		return getAttribute(IntegerAttr.class, "fontSize");
	}
}
