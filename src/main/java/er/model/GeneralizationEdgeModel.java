package er.model;

/**
 * The model for a docked edge between an entity and a generalizationSpot.
 * 
 * @invar Only the first end of the edge is entity and the second is a generalizationSpot.
 * @invar Each edge is directed.
 */
public interface GeneralizationEdgeModel extends EdgeModel {

    /**
     * Gets a copy of this entityEdge. The copy has the same content as this entityEdge but can be changed without changing
     * this entityEdge.
     * 
     * @return A copy of this entityEdge. The copy has the same content as this entityEdge but can be changed without
     *         changing this entityEdge.
     * 
     * @post Creates a entityEdge with equals() identical to this entityEdge with same value for isTotal().
     */
    @Override
    GeneralizationEdgeModel copy();

    /**
     * Gets the generalizationSpot to which this edge is docked
     * 
     * @return The docked generalization spot.
     * 
     * @vpre A generalizationSpot is docked to this edge.
     * 
     * @post returns the docked generalization spot
     */
    GeneralizationSpotModel getGeneralizationSpot();

    /**
     * Returns true if the specialization is total.
     * 
     * @return true if this generalization is isTotal, else false.
     */
    boolean isTotal();

    /**
     * Sets the total flag to a given value.
     * 
     * @param isTotal the new value for isTotal for this edge
     */
    void setTotal( boolean isTotal );

    /**
     * Gets the superEntity from which the edge starts.
     * 
     * @return The startEntity of his edge.
     * 
     * @post Returns the value of first entity.
     */
    EntityModel getSuperEntity();

}
