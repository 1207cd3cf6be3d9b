package er.model;

import java.util.Collection;

/**
 * The model for an abstract entity type.
 * 
 * @invar All concrete entities or superEntities are valid as long as there are no branches of the start node to this
 *        concrete entity or superEntity contradicting a key for an entity or a relationship.
 */
public interface EntityModel extends DescribableNodeModel {

    /**
     * This value is for the case that an entity is normal entity.
     */
    public static final int TYPE_NORMAL = 1;

    /**
     * This value is for the case that an entity is depending on another entity and hasn't key attribute.
     */
    public static final int TYPE_WEAK = 2;

    /**
     * Gets a copy of this entity. The copy has the same content as this entity but can be changed without changing this
     * entity.
     * 
     * @return A copy of this entity. The copy has the same content as this entity but can be changed without changing this
     *         entity.
     */
    @Override
    EntityModel copy();

    /**
     * Gets all attribute edges which are docked to this entity. This collection can be changed without changing this
     * model.
     * 
     * @return All attribute edges which are docked to this entity.
     */
    Collection<? extends AttributeEdgeModel> getAttributeEdges();

    /**
     * Gets all relationship edges which are docked to this entity. This collection can be changed without changing this
     * model.
     * 
     * @return All relationship edges which are docked to this entity.
     */
    Collection<? extends RelationshipEdgeModel> getRelationshipEdges();

    /**
     * Gets all generalization edges which are docked to this entity. This collection can be changed without changing this
     * model.
     * 
     * @return All generalization edges which are docked to this entity.
     */
    Collection<? extends GeneralizationEdgeModel> getGeneralizationEdges();

    /**
     * Gets all specialization edges which are docked to this entity. This collection can be changed without changing this
     * model.
     * 
     * @return All specialization edges which are docked to this entity.
     */
    Collection<? extends SpecializationEdgeModel> getSpecializationEdges();

    /**
     * Gets all (simple or composite) attributes in this entity. This collection can be changed without changing this
     * model.
     * 
     * @return The attributes in this entity.
     */
    Collection<? extends AttributeModel> getAttributes();

    /**
     * Gets all relationships in this entity. This collection can be changed without changing this model.
     * 
     * @return The relationships in this entity.
     */
    Collection<? extends RelationshipModel> getRelationships();

    /**
     * Gets the value of the superEntitys of this entity.
     * 
     * @return The value of the superEntity of this entity.
     */
    Collection<? extends EntityModel> getSuperEntities();

    /**
     * Gets the value of the subEntities, which have this entity as superEntity as subEntity.
     * 
     * @return The value of the subEntities which have this entity as superEntity as subEntity, are sorted by their id.
     * 
     * @post Return the value of subEntities.
     */
    Collection<? extends EntityModel> getSubEntities();

    /**
     * Returns true if this entity is a weak entity.
     * 
     * @return true if this entity is a weak entity, else false.
     * 
     * @post Returns value of weak.
     */
    boolean isWeak();

}
