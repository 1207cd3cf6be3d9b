package er.model;

import java.util.Collection;

/**
 * This is the model for an attribute.
 * 
 * @invar All attributes are simple if not complex.
 * @invar Simple attributes cannot be derived if partialKey.
 * @invar Each simple attribute which is a key (total or partial) attribute is not composite if isKey.
 * @invar A relationship or an entity is identifying if it is owner of a total key attribute.
 * @invar If there is a parent attribute, then the component is not valid as long as the startSide of the attribute edge
 *        is not the complex side of the parent.
 */
public interface AttributeModel extends DescribableNodeModel {

    /**
     * This value is for the case that an entity or a relationship has the attribute associated with.
     */
    public static final int TYPE_NORMAL = 1;

    /**
     * This value is for the case that an entity has the attribute associated as total key.
     */
    public static final int TYPE_KEY = 2;

    /**
     * This value is for the case that an entity is associated with a multivalued attribute.
     */
    public static final int TYPE_MULTI_VALUED = 8;

    /**
     * This value is for the case that an entity is associated with a derived attribute.
     */
    public static final int TYPE_DERIVED = 16;

    /**
     * Gets a copy of this attribute and all subAttributes. The copy has the same content as this attributes but can be
     * changed without changing this attributes.
     * 
     * @return A copy of this attributes. The copy has the same content as this attributes but can be changed without
     *         changing this attributes.
     * 
     * @post Creates and returns a copy of this attribute.
     */
    @Override
    AttributeModel copy();

    /**
     * Gives the domain of this attribute, if it is a simple attribute.
     * 
     * @return The domain of this attribute.
     * 
     * @pre this attribute is not complex.
     * 
     * @post Return the value of domain, is a copy of the saved domain.
     */
    DomainModel getDomain();

    /**
     * Gets the attribute edge where this attribute is docked.
     * 
     * @return The edge where one side is docked at this attribute, is <code>null</code> if the attribute is not part of an
     *         AttributeEdgeModel.
     * 
     * @post Returns the value of edge.
     */
    AttributeEdgeModel getAttributeEdge();

    /**
     * Gets a collection of the edges which are docked on the complex side of this attribute.
     * 
     * @return A collection of the docked edges on the complex side.
     * 
     * @post returns the edges docked on the complex side of this attribute (which is the top side if there exists a
     *       parentAttribute, else it is the bottom side of the attribute).
     */
    Collection<? extends AttributeEdgeModel> getDockedAttributeEdges();

    /**
     * Sets the domain of this an attribute. If this attribute is complex, this method does nothing.
     * 
     * @param domain The new value of domain.
     * 
     * @post If this attribute is complex, nothing happens. Else set the value of domain to <code>domain</code>.
     */
    void setDomain( DomainModel domain );

    /**
     * If this attribute is complex this method returns a list of its subAttributes.
     * 
     * @return The list with subAttributes.
     * 
     * @post Return a copy of subAttributes.
     */
    Collection<? extends AttributeModel> getAttributes();

    /**
     * Checks whether the attribute is key or subAttribute of a key and there are no branches of the start node to this
     * subAttribute contradicting a key for an entity or a relationship.
     * 
     * @return true, if this attribute is a key or a subAttribute of a key, false else.
     * 
     * @post Return true if the attribute is part of a key, and false if not.
     */
    boolean isKey();

    /**
     * Checks whether the attribute is a part of a composite key.
     * 
     * @return true, if this attribute is a partial key, false else
     * 
     * @post Return true if the attribute is part of a composite attribute and false if not.
     * 
     */
    boolean isPartialKey();

    /**
     * Checks whether the attribute is a derived attribute.
     * 
     * @return true, if this attribute is a derived attribute, false else
     * 
     * @post Return true if the attribute is a derived attribute, and false if not.
     */
    boolean isDerived();

    /**
     * Checks whether the attribute is a multivalued attribute.
     * 
     * @return true, if this attribute is multivalued, false else
     * 
     * @post Return true if the attribute is multivalued, and false if not.
     */
    boolean isMultivalued();

    /**
     * Checks whether the attribute is a composite attribute.
     * 
     * @return true, if this attribute is composite, false else
     * 
     * @post Return true if the attribute is a composite attribute, and false if not.
     */
    boolean isComplex();

}
