package er.model;

import java.util.Collection;

/**
 * The model for a generalizationSpot for modeling generalizations. This is a simple circle surrounded by another circle
 * (both non filled).
 * 
 * @invar There is one generalizationSpot for each generalization of two entities into one entity.
 * @invar Each generalizationSpot has exactly one edge to the super entity and at least one edge to a sub entity.
 */
public interface GeneralizationSpotModel extends NodeModel, Generalization {

    /**
     * This value is for the case that an generalizationSpot is a normal generalizationSpot for presentation of a
     * generalization.
     */
    public static final int TYPE_NORMAL = 1;

    /**
     * Gets a copy of this generalizationSpot. The copy has the same content as this generalizationSpot but can be changed
     * without changing this generalizationSpot.
     * 
     * @return A copy of this generalizationSpot. The copy has the same content as this generalizationSpot but can be
     *         changed without changing this generalizationSpot.
     * 
     * @post Creates a generalizationSpot with equals() identical to this generalizationSpot.
     */
    @Override
    GeneralizationSpotModel copy();

    /**
     * Gets all specializationEdges which are docked to this generalizationSpot.
     * 
     * @return All edges which are docked to this generalizationSpot.
     * 
     * @post returns all specializationEdges docked to this generalizationSpot.
     */
    Collection<? extends SpecializationEdgeModel> getSpecializationEdges();

    /**
     * Gets the edge between the generalizationSpot and the super entity.
     * 
     * @return The edge between the generalizationSpot and the super entity.
     * 
     * @post returns the docked generalizationEdge or null, if there is not yet one docked.
     */
    GeneralizationEdgeModel getGeneralizationEdge();

}
