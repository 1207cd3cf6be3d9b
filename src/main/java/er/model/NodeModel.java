package er.model;

import java.io.Serializable;

/**
 * The model for a node.
 * 
 * @invar Each node has a position so that it can be shown on the screen.
 * @invar Each node has a specific type.
 */
public interface NodeModel extends ComponentModel, Dockable, Serializable {

    /**
     * This value is for the case that a node hasn't set a type.
     */
    public static final int TYPE_DEFAULT = 1;

    /**
     * Gets a copy of this node. The copy has the same content as this node but can be changed without changing this node.
     * 
     * @return A copy of this node. The copy has the same content as this node but can be changed without changing this
     *         node.
     * 
     * @post Creates a node with equals() identical to this node.
     */
    @Override
    NodeModel copy();

    /**
     * Gets the value of the position of the node.
     * 
     * @return The value of the position.
     */
    Anchor.PointAnchor getPosition();

    /**
     * Gets the type of the node.
     * 
     * @return The value of the type of the node.
     * 
     * @post Returns type.
     */
    int getType();

    /**
     * Sets the value of the position of the node.
     * 
     * @param position The new value of the position.
     * 
     * @post The value of position is position.
     */
    void setPosition( Anchor.PointAnchor position );

    /**
     * Sets the type of this node to a new value. This needs to be set properly by the generator of the node.
     * 
     * @param type the new value for the type.
     * 
     * @throws WrongTypeException if an invalid node type is set.
     * 
     * @post Value of type is type, if type is valid.
     */
    void setType( int type ) throws WrongTypeException;

}
