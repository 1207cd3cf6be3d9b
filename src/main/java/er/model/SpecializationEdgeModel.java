package er.model;

/**
 * The model for an edge between a generalizationSpot and a sub entity.
 */
public interface SpecializationEdgeModel extends EdgeModel, Generalization {

    /**
     * Narrows the return type so callers of copy need no cast.
     */
    @Override
    SpecializationEdgeModel copy();

    GeneralizationSpotModel getGeneralizationSpot();

    EntityModel getSubEntity();

    boolean isPartOfGeneralization();

    void switchDirection();

}
