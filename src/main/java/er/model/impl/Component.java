/*
 * Base for diagram components that holds the validity flag, the colours and the owning diagram,
 * and reports each real change to listeners. Every setter compares the new value with the stored
 * one and, only when they differ, hands a change key plus new and old values to the abstract
 * notifyListener, which each subclass turns into an event. The listener registry and the error
 * list are transient, so readObject rebuilds both after deserialisation.
 */
package er.model.impl;

import er.model.ComponentModel;
import er.model.DiagramModel;
import er.model.changeevents.ComponentChangeEvents;
import er.model.errors.ModelError;
import er.util.ViewUpdater;

import java.awt.Color;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.ArrayList;

/**
 * <i>Component</i> ist die gemeinsame Superklasse für die Komponenten eines
 * Diagramms.<br> 
 * 
 */
public abstract class Component implements ComponentModel, Serializable
{

	
	
	protected boolean valid;
	
	protected Color foreground;
	protected Color background;
	
	protected Diagram diagram;
	
	protected transient ViewUpdater updater;
	/**
	 * Starts empty and holds no entries across serialisation; readObject replaces it with a fresh
	 * empty list.
	 */
	protected transient ArrayList<? extends ModelError> lastErrors = 
	    new ArrayList<ModelError>();


    protected Component() 
	{
		super();
		valid = false;
		diagram = null;
		updater = new ViewUpdater( this );
	}
	
	/**
	 * Copies the fields but not the listeners: the copy gets its own new updater, and lastErrors
	 * starts empty from the field initializer. The diagram is shared by reference.
	 */
	protected Component( Component copy ) 
	{
		valid = copy.valid;
		foreground = copy.foreground;
		background = copy.background;
		diagram = copy.diagram;
		updater = new ViewUpdater( this );
	}

	@Override
	public boolean isValid()
	{
		return valid;
	}
	
	@Override
	public Color getBackground() 
	{
		// Returns a new Color built from the packed RGB value instead of the stored instance; a
		// null background stays null.
		return background != null ? new Color( background.getRGB() ) : null;
	}
	
	@Override
	public Color getForeground() 
	{
		return foreground != null ? new Color( foreground.getRGB() ) : null;
	}

    /* (non-Javadoc)
     * @see er.model.ComponentModel#getLastErrors()
     */
    @Override
    public ArrayList<? extends ModelError> getLastErrors()
    {
        return lastErrors;
    }

    /* (non-Javadoc)
     * @see er.model.ComponentModel#getDiagram()
     */
    @Override
    public Diagram getDiagram()
    {
        return diagram;
    }
	
	@Override
	public void setValid( boolean valid ) 
	{
		if ( this.valid != valid ) 
		{
			boolean old = this.valid;
			this.valid = valid;
			notifyListener( 
			        ComponentChangeEvents.SetValidEvent.CHANGEKEY,
			        new Object[] { this.valid, old } );
		}
	}

	@Override
	public void setBackground( Color background ) 
	{
		// The reference test skips the call when both are the same object, including both null;
		// otherwise a null stored value always counts as a change. Example: stored null, new red
		// gives a notification with {red, null}.
		if ( this.background != background &&
			 ( this.background == null || !this.background.equals( background ) ) ) 
		{
			Color old = this.background;
			this.background = background;
			notifyListener( 
					ComponentChangeEvents.SetBackgroundEvent.CHANGEKEY,
					new Object[]{ this.background, old } );
		}
	}

	@Override
	public void setForeground( Color foreground ) 
	{
		if ( this.foreground != foreground &&
			 ( this.foreground == null || !this.foreground.equals( foreground ) ) ) 
		{
			Color old = this.foreground;
			this.foreground = foreground;
			notifyListener( 
			        ComponentChangeEvents.SetForegroundEvent.CHANGEKEY,
			        new Object[]{ this.foreground, old } );
		}
	}

    /* (non-Javadoc)
     * @see er.model.ComponentModel#setDiagram(er.model.DiagramModel)
     */
    @Override
    public void setDiagram( DiagramModel diagram )
    {
        if ( this.diagram != diagram ) 
        {
            Diagram old = this.diagram;
            
            // A non-null argument must be a Diagram, or the cast throws ClassCastException.
            this.diagram = 
                diagram == null ? null : (Diagram)diagram;
            
            notifyListener(
                    ComponentChangeEvents.SetDiagramEvent.CHANGEKEY,
                    new Object[]{ this.diagram, old });
        }
    }



    /**
	 * Diese Methode wird von den Implementierungen der Components immer dann
	 * aufgerufen, wenn ein Attribut der Componentn verändert wurde.
	 * 
	 * @param key Der Schlüssel des Attributs, das verändert wurde.
	 * @param values Der neue und der alte Wert des Attributs.
	 */
    protected abstract void notifyListener( int key, Object[] values );

	@Override
	public boolean addModelListener( ViewUpdater.ModelListener l ) 
	{
		return updater.addListener( l );
	}

	@Override
	public boolean removeModelListener( ViewUpdater.ModelListener l ) 
	{
		return updater.removeListener( l );
	}
	
	/**
	 * Deserialisation skips the transient fields, so without this the updater would be null and
	 * addModelListener would fail.
	 */
	private void readObject( ObjectInputStream in ) throws IOException, ClassNotFoundException
	{
		in.defaultReadObject();
		updater = new ViewUpdater( this );
		lastErrors = new ArrayList<ModelError>();
	}
}
