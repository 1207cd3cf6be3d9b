package er.model;

/**
 * Stores a model of an edge of the entity-relationship model.
 * 
 * There are two relationshipEdges from each relationship, except the case a recursive relationship was drawn. Each one is
 * stored at its edge, which is fixed for this edge. Both are stored as subAttribute of the entity models. For each edge
 * there are a cardinality, a total flag and a position for the cardinality stored.
 * 
 * @invar For every relationship-entity-relationship pair one of both relationship-entity edges is stored as subAttribute
 *        of the entity as startComponent.
 * @invar For all relationships is saved how all entities were docked to them.
 */
public interface RelationshipEdgeModel extends EditableEdgeModel {

    /**
     * Gets a copy of this relationshipEdge. The copy has the same content as this relationshipEdge but can be changed
     * without changing this relationshipEdge.
     * 
     * @return A copy of this relationshipEdge. The copy has the same content as this relationshipEdge but can be changed
     *         without changing this relationshipEdge.
     * 
     * @post Creates a relationshipEdge with equals() identical to this relationshipEdge.
     */
    @Override
    RelationshipEdgeModel copy();

    /**
     * Gets the cardinality of the relationship edge.
     * 
     * @return the value of the cardinality.
     * 
     * @post returns the value of cardinality.
     */
    char getCardinality();

    /**
     * Gets the cardinality position of the relationship edge.
     * 
     * @return the value of the cardinality position.
     * 
     * @post returns the value of cardinalityPosition.
     */
    Anchor.PointAnchor getCardinalityPosition();

    /**
     * Gets the value of total flag.
     * 
     * @return the value of the total flag.
     * 
     * @post returns the value of isTotal.
     */
    boolean isTotal();

    /**
     * Sets the cardinality of this relationship edge to a new value. If <code>ONE</code> is set, setTotal(false) is also
     * called.
     * 
     * @param cardinality the new value for cardinality.
     * 
     * @post Value of cardinality is cardinality. If the cardinality is set to <code>ONE</code> also, the total flag is
     *       set to false.
     */
    void setCardinality( char cardinality );

    /**
     * Sets the value of the cardinality position.
     * 
     * @param cardinalityPosition The new value for cardinality position.
     * 
     * @post Value of cardinalityPosition is cardinalityPosition.
     */
    void setCardinalityPosition( Anchor.PointAnchor cardinalityPosition );

    /**
     * Sets the value of the total flag. If the cardinality is <code>ONE</code> this method does nothing.
     * 
     * @param isTotal The new value for the total flag.
     * 
     * @post If cardinality is ONE, do nothing. Else set value for total flag of this edge to isTotal.
     */
    void setTotal( boolean isTotal );

    /**
     * Gets the entity docked to this edge.
     * 
     * @return the entity, with which this edge is connected.
     * 
     * @post Returns the entity which is docked to this model.
     */
    EntityModel getEntity();

    /**
     * Gets the relationship docked to this edge.
     * 
     * @return the relationship, with which this edge is connected.
     * 
     * @post Returns the relationship which is docked to this model.
     */
    RelationshipModel getRelationship();

}
