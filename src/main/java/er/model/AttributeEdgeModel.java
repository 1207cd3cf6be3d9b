package er.model;

/**
 * The role interface for a edge of an attribute.
 * 
 * @invar It can be positive tested if an attribute is docked at only one of both sides.
 * @invar It can be returned the attribute which is docked at one of both sides.
 */
public interface AttributeEdgeModel extends EdgeModel {

    /**
     * Gets a copy of this <code>AttributeEdgeModel</code>. The returned <code>AttributeEdgeModel</code> can be changed
     * without changing this edge.
     * 
     * @return A copy of this edge. The copy has the same content as this edge but can be changed without changing this
     *         edge.
     * 
     * @post Creates and returns a copy of this edge.
     */
    @Override
    AttributeEdgeModel copy();

    /**
     * It returns the attribute which is docked at one end.
     * 
     * @return The docked attribute.
     * 
     * @vpre There is an attribute docked at one of both sides of the edge.
     * 
     * @post returns the docked attribute.
     */
    AttributeModel getAttribute();

    /**
     * It returns the node which is docked at one end.
     * 
     * @return The docked node.
     * 
     * @vpre There is a node docked at the one side of the edge.
     * 
     * @post returns the docked node.
     */
    NodeModel getDockedNode();

}
