package er.model;

/**
 * The root interface for all models of edges between nodes.
 * 
 * @invar Each edge has two endpoints.
 */
public interface EdgeModel extends ComponentModel {

    /**
     * The id for the start end of an edge.
     */
    public static final int EDGE_END_FROM = 0;

    /**
     * The id for the end end of an edge.
     */
    public static final int EDGE_END_TO = 1;

    /**
     * Gets a copy of this edge. The returned copy has the same content as this edge but can be changed without changing
     * this edge.
     * 
     * @return A copy of this edge. The copy has the same content as this edge but can be changed without changing this
     *         edge.
     * 
     * @post Creates and returns a copy of this edge.
     */
    @Override
    EdgeModel copy();

    /**
     * Gets the anchor for an end of this edge.
     * 
     * @param index The index of an end for this edge.
     * 
     * @return The Anchor for an end of this edge.
     * 
     * @post returns the Anchor which correspondence to <code>index</code>.
     */
    Anchor getAnchor( int index );

    /**
     * Sets the anchor for a side of this edge. If both anchors are NodeAnchors with the same node, than no change was made,
     * because loops are forbidden.
     * 
     * @param anchor The new value for the side index in edge. If the class is not compatible, nothing happen.
     * @param index The index of an end for this edge.
     * 
     * @return true, if anchor was correctly set, else false.
     * 
     * @post If <code>anchor</code> is a classical instance of Anchor and <code>index</code> is a valid index, the
     *       Anchor of <code>index</code> is set to <code>anchor</code>. Source and destination are not allowed to have
     *       the same node.
     */
    boolean setAnchor( Anchor anchor, int index );

    /**
     * Gets the node for an end of this edge. If the end is simply a point anchor, then null is returned.
     * 
     * @param index The index of an end for this edge.
     * 
     * @return The node at the given end of this edge.
     * 
     * @post returns the node anchor with the correspondence to <code>index</code>. If the anchor is of class
     *       NodeAnchor, then the node of the anchor is returned. Else <code>null</code> is returned.
     */
    NodeModel getNode( int index );

    /**
     * Gets the anchors for the ends of this edge.
     * 
     * @return The anchors of the ends.
     * 
     * @post returns the anchors of this edge.
     */
    Anchor[] getAnchors();

}
