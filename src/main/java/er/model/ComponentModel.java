package er.model;

import er.util.ViewUpdater;

import java.awt.Color;
import java.io.Serializable;

/**
 * This is the superclass of all models. It is the superclass of EdgeModel and NodeModel.
 * 
 * @invar All components have the same basic properties.
 * @invar There is a valid flag that indicates if all loops and multiplicities are errorfree.
 */
public interface ComponentModel extends ViewUpdater.ChangableModel, ModelChecker, Serializable {

    /**
     * Gets a copy of this component. The copy has the same content as this component but can be changed without changing
     * this component.
     * 
     * @return A copy of this component. The copy has the same content as this component but can be changed without
     *         changing this component.
     * 
     * @post Creates a copy of this component with all attribute values identical to the original.
     */
    public abstract ComponentModel copy();

    /**
     * Gets the value of valid.
     * 
     * @return The value of valid.
     */
    public abstract boolean isValid();

    /**
     * Gets the background color of this component.
     * 
     * @return The background color of this component.
     * 
     * @post Returns the value of background.
     */
    public Color getBackground();

    /**
     * Gets the foreground color of this component.
     * 
     * @return the foreground color of this component.
     */
    public Color getForeground();

    /**
     * gets the diagram of this component.
     * 
     * @return the diagram of this component.
     */
    public DiagramModel getDiagram();

    /**
     * Sets the value of valid.
     * 
     * @param valid The new value of valid.
     * 
     * @post Value of valid is valid.
     */
    public abstract void setValid( boolean valid );

    /**
     * Sets the background color of this component.
     * 
     * @param color The new background color of the component.
     * 
     * @post Sets the value of background to <code>color</code>. Doesn't allow null as value.
     */
    public abstract void setBackground( Color color );

    /**
     * Sets the foreground color of this component.
     * 
     * @param color the new foreground color of the component.
     */
    public abstract void setForeground( Color color );

    /**
     * Sets the diagram of this component..
     * 
     * @param diagram the new diagram of the component.
     */
    public abstract void setDiagram( DiagramModel diagram );

}
