package er.model;

import java.util.Collection;

/**
 * The model for a relationship.
 * 
 * @invar A relationship is valid as long as its edges are docked at most one time and can be changed or added as long as
 *        there are only two additional edges.
 */
public interface RelationshipModel extends DescribableNodeModel {

    /**
     * This value is for the case that an relationship is a normal relationship between any entities.
     */
    public static final int TYPE_NORMAL = 1;

    /**
     * This value is for the case that an relationship is a identifying relationships.
     */
    public static final int TYPE_IDENTIFYING = 2;

    /**
     * Gets a copy of this relationship. The copy has the same content as this relationship but can be changed without
     * changing this relationship.
     * 
     * @return A copy of this relationship. The copy has the same content as this relationship but can be changed without
     *         changing this relationship.
     * 
     * @post Creates a relationship with equals() identical to this relationship.
     */
    @Override
    RelationshipModel copy();

    /**
     * Gets all attribute edges which are docked to this relationship.
     * 
     * @return All attribute edges which are docked to this relationship.
     */
    Collection<? extends AttributeEdgeModel> getAttributeEdges();

    /**
     * Gets all relationship edges which are docked to this relationship.
     * 
     * @return All relationship edges which are docked to this relationship.
     */
    Collection<? extends RelationshipEdgeModel> getRelationshipEdges();

    /**
     * Gets all simple attributes in this relationship. This collection can be changed without changing this model.
     * 
     * @return The simple attributes in this relationship.
     */
    Collection<? extends AttributeModel> getAttributes();

    /**
     * Gets all entities involved by this relationship.
     * 
     * @return a collection of all by the relationship involved entities.
     */
    Collection<? extends EntityModel> getInvolvedEntites();

    /**
     * Returns true if this relationship is a identifying relationship.
     * 
     * @return true if this relationship is a identifying relationship.
     * 
     * @post Returns true if there is a entity with an key attribute connected with cardinality ONE to this relationship.
     */
    boolean isIdentifying();
}
