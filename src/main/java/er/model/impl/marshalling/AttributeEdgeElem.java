/*
 * Converts attribute edges to and from "attributeEdge" XML elements. Marshalling adds nothing
 * beyond EdgeElem, but unmarshalling also rebuilds the links that point back to the restored edge.
 */
package er.model.impl.marshalling;

import er.model.impl.Attribute;
import er.model.impl.AttributeEdge;
import er.model.impl.Entity;
import er.model.impl.Node;
import er.model.impl.Relationship;

import java.util.Collection;

class AttributeEdgeElem extends EdgeElem<AttributeEdge> {

  /**
   * Creates an element for an attribute edge.
   */
  public AttributeEdgeElem() {
    super("attributeEdge");
  }

  /* (non-Javadoc)
   * @see er.model.impl.marshalling.EdgeElem#marshal(er.model.impl.Edge, er.model.impl.marshalling.IDMap)
   */
  @Override
  public AttributeEdgeElem marshal(final AttributeEdge edge, final IDMap idMap) {
    super.marshal(edge, idMap);
    return this;
  }

  @Override
  public <S extends AttributeEdge> S unmarshal(S edge, final IDMap idMap) {
    Collection<AttributeEdge> edges;
    // After Edge restores the anchors, the attribute is told about its edge. The edge is then
    // added to the edge collection of the docked node, which is an Attribute, an Entity or a
    // Relationship, and the collection is passed back through its setter. Nodes of any other type
    // are left unchanged.
    edge = super.unmarshal(edge, idMap);
    edge.getAttribute().setAttributeEdge(edge);
    Node node = edge.getDockedNode();

    if(node instanceof Attribute) {
      edges = ((Attribute) node).getDockedAttributeEdges();
      edges.add(edge);
      ((Attribute) node).setDockedAttributeEdges(edges);
    } else if(node instanceof Entity) {
      edges = ((Entity) node).getAttributeEdges();
      edges.add(edge);
      ((Entity) node).setAttributeEdges(edges);
    } else if(node instanceof Relationship) {
      edges = ((Relationship) node).getAttributeEdges();
      edges.add(edge);
      ((Relationship) node).setAttributeEdges(edges);
    }
    return edge;
  }
}
