package er.model;

/**
 * This is the superclass of all describable node models. It is the superclass of EntityModel, RelationshipModel and
 * AttributeModel.
 * 
 * @invar All models have a name and a description.
 * @invar If a component has a external identification, a change of the name or the external identification is
 *        propagated to every stored identification.
 */
public interface DescribableNodeModel extends NodeModel {

    /**
     * Gets a copy of this nodeModel. The copy has the same content as this nodeModel but can be changed without changing
     * this nodeModel.
     * 
     * @return A copy of this nodeModel. The copy has the same content as this nodeModel but can be changed without
     *         changing this nodeModel.
     * 
     * @post Creates and returns a copy of this nodeModel.
     */
    @Override
    DescribableNodeModel copy();

    /**
     * Gets the value of the name of the component.
     * 
     * @return The value of name, or "" if name is <code>null</code>
     */
    String getName();

    /**
     * Gets the value of the description of the component.
     * 
     * @return The value of description or, "" if description is null.
     * 
     * @post Returns descrition.
     */
    String getDescription();

    /**
     * Sets the value of name.
     * 
     * @param name The new value of name.
     * 
     * @throws NameReservedException because the name has been already set to another model.
     * 
     * @pre This model is not occupied.
     * 
     * @post Value of name is name.
     */
    void setName( String name ) throws NameReservedException;

    /**
     * Sets the value of the description of the component.
     * 
     * @param description The new value of description. It can be null.
     * 
     * @post Value of description is description.
     */
    void setDescription( String description );

}
