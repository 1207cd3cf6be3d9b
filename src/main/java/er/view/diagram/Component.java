package er.view.diagram;

import er.model.ComponentModel;
import er.util.ViewUpdater;
import er.view.Navigator;
import er.view.diagram.control.Controller;
import er.view.diagram.rendering.ComponentRenderer;

import java.awt.Graphics2D;
import java.util.HashMap;

/**
 * The <tt>Component</tt> abstract base class of the view components of the
 * diagram. A component is the graphical representation of a
 * <tt>ComponentModel</tt> (in MVC terms); its renderer defines the appearance
 * on the canvas and its controller handles the mouse and keyboard events
 * occurring on it.
 * 
 * @see er.model.ComponentModel
 * 
 */
public abstract class Component implements ViewUpdater.ModelListener {

	/**
	 * Represents the containing diagram.
	 */
	protected Diagram diagram;

	/**
	 * Represents the model of the <tt>Component</tt>.
	 */
	protected ComponentModel model;
	/**
	 * The <tt>Controller</tt> of the model. Deals with the Mouse-Events.
	 */
	protected Controller controller;
	/**
	 * The <tt>Renderer</tt> renders the <tt>Component</tt>.
	 */
	protected ComponentRenderer renderer;
	/**
	 * Flag that tells if the <tt>Component</tt> is clicked.
	 */
	protected boolean clicked;
	/**
	 * Flag that tells if the <tt>Component</tt> is focused.
	 */
	protected boolean focused;
	/**
	 * Flag that tells if the <tt>Component</tt> is selected.
	 */
	protected boolean selected;
	/**
	 * Flag that indicates if this is a dummy <tt>Component</tt>.
	 */
	protected boolean dummy;
	/**
	 * The <tt>Component</tt> of which this is a dummy image representation.
	 */
	protected Component origin;
	/**
	 * Flag that tells if the <tt>Component</tt> is visible.
	 */
	protected boolean visible;

	/**
	 * Super class constructor.
	 * 
	 * @param model
	 *            the model of this <tt>Component</tt>, which the component is
	 *            representing graphically.
	 */
	public Component( ComponentModel model ) {
		// A new component has no diagram and counts as a dummy until setDiagram finds it in a
		// diagram.
		this.diagram = null;
		this.model = model;
		// Requires a non-null model. From here on the component hears every change of that model.
		this.model.addModelListener(this);
		this.clicked = false;
		this.focused = false;
		this.selected = false;
		this.visible = true;
		this.dummy = true;
	}

	/**
	 * Copy-constructor.
	 * 
	 * @param copy
	 *            the <tt>Component</tt> to be copied.
	 */
	public Component( Component copy ) {
		this.diagram = copy.diagram;
		// The copy listens to its own copied model, not to the original's. It keeps the diagram
		// reference but starts as a dummy with no origin.
		this.model = copy.model.copy();
		this.model.addModelListener(this);
		this.clicked = copy.clicked;
		this.focused = copy.focused;
		this.selected = copy.selected;
		this.visible = copy.visible;
		this.dummy = true;
	}

	/**
	 * Creates a copy of the <tt>Component</tt>.
	 * 
	 * @return a copy of the ViewComponent.
	 */
	public abstract Component copy();

	/**
	 * Access to the underlying <tt>ComponentModel</tt>.
	 * 
	 * @return the model.
	 */
	public abstract ComponentModel getModel();

	/**
	 * Access to the underlying <tt>ComponentRenderer</tt>
	 * 
	 * @return the Renderer
	 */
	public abstract ComponentRenderer getRenderer();

	/**
	 * Access to the underlying <tt>Controller</tt>.
	 * 
	 * @return the Controller.
	 */
	public abstract Controller getController();

	/**
	 * Moves the <tt>Component</tt> by delta-x and delta-y.
	 * 
	 * @param dx
	 *            Change in x-direction.
	 * @param dy
	 *            Change in y-direction.
	 */
	public abstract void move( int dx, int dy );

	/**
	 * Moves the <tt>Component</tt> to the absolute x and y coordinates.
	 * 
	 * @param x
	 *            Target x-coordinate.
	 * @param y
	 *            Target y-coordinate.
	 */
	public abstract void moveTo( int x, int y );

	/**
	 * Generates dummies for the <tt>Component</tt> and all objects that are
	 * involved.
	 * 
	 * @param dummyComponents
	 *            Contains the dummy objects of all <tt>Component</tt>s that have
	 *            been processed so far. This should prevent the method from
	 *            processing one object twice.
	 */
	public abstract void toDummy( HashMap<Component, Component> dummyComponents );

	/**
	 * Returns true if the <tt>Component</tt> is clicked.
	 * 
	 * @return the clicked.
	 */
	public boolean isClicked() {
		return this.clicked;
	}

	/**
	 * Returns the containing <tt>Diagram</tt> of the <tt>Component</tt>.
	 * 
	 * @return the containing diagram of the component.
	 */
	public Diagram getDiagram() {
		return this.diagram;
	}

	/**
	 * Returns true if the <tt>Component</tt> is selected.
	 * 
	 * @return selected
	 */
	public boolean isSelected() {
		return this.selected;
	}

	/**
	 * Returns true if the <tt>Component</tt> is focused.
	 * 
	 * @return true if component is focused.
	 */
	public boolean isFocused() {
		return this.focused;
	}

	/**
	 * Returns <tt>true</tt> if this instance is a dummy representation. This is the
	 * case as long as this <tt>Component</tt> is not added to a containing diagram.
	 * 
	 * @return dummy
	 */
	public boolean isDummy() {
		return this.dummy;
	}

	/**
	 * Returns the <tt>Component</tt> of which this is a dummy image representation.
	 * 
	 * @return origin
	 */
	public Component getOrigin() {
		return this.origin;
	}

	/**
	 * Returns the value of <code>this.visible</code>.
	 * 
	 * @return visible
	 */
	public boolean isVisible() {
		return this.visible;
	}

	/**
	 * Sets the visibility of the <tt>Component</tt>. Note that this method
	 * actualizes the navigator when the component belongs to a diagram.
	 * 
	 * @param visible
	 *            the visibility.
	 */
	public void setVisible( boolean visible ) {
		// Like the other setters, this notifies only on a real change and only inside a diagram.
		// modelChanged(null) redraws without passing an event to the renderer.
		if( visible != this.visible ) {
			this.visible = visible;
			if( this.diagram != null ) {
				this.modelChanged(null);
				// Only visibility changes refresh the navigator.
				Navigator.getInstance().actualize();
			}
		}
	}

	/**
	 * Sets the clicked attribute of the <tt>Component</tt>.
	 * 
	 * @param clicked
	 *            set clicked.
	 */
	public void setClicked( boolean clicked ) {
		if( clicked != this.clicked ) {
			this.clicked = clicked;
			if( this.diagram != null ) {
				this.modelChanged(null);
			}
		}
	}

	/**
	 * Sets the <tt>Component</tt> of which this is a dummy image representation. If
	 * this is not a dummy representation, this method will have no effect.
	 * 
	 * @param origin
	 *            The original <tt>Component</tt>.
	 * @return <code>true</code> if a dummy representation.
	 */
	public boolean setOrigin( Component origin ) {
		// An origin is kept only on dummies; a component placed in a diagram refuses it.
		if( this.dummy ) {
			this.origin = origin;
			return true;
		}
		return false;
	}

	/**
	 * Sets the containing <tt>Diagram</tt>.
	 * 
	 * @param diagram
	 *            the new diagram.
	 */
	public void setDiagram( Diagram diagram ) {
		if( diagram != this.diagram ) {
			this.diagram = diagram;
			if( this.diagram != null ) {
				// The component becomes real only if the diagram already lists it, so it must be
				// in getAllComponents before this call. Calling again with the same diagram does
				// nothing, so a dummy is not re-checked.
				this.dummy = !this.diagram.getAllComponents().contains(this);
				if( !this.dummy ) {
					this.modelChanged(null);
				}
			} else {
				this.dummy = true;
			}
		}
	}

	/**
	 * Sets the selected attribute of the <tt>Component</tt>.
	 * 
	 * @param selected
	 *            true if he component is selected.
	 */
	public void setSelected( boolean selected ) {
		if( selected != this.selected ) {
			this.selected = selected;
			if( this.diagram != null ) {
				this.modelChanged(null);
			}
		}
	}

	/**
	 * Sets the focused attribute of the <tt>Component</tt>.
	 * 
	 * @param focused
	 *            true if the component ist focused.
	 */
	public void setFocused( boolean focused ) {
		if( focused != this.focused ) {
			this.focused = focused;
			// While selected, focus changes update the flag but trigger no redraw.
			if( !this.selected && this.diagram != null ) {
				this.modelChanged(null);
			}
		}
	}

	/**
	 * Method called by the underlying <tt>ComponentModel</tt> to
	 * represent a model change.
	 * 
	 * @param mce
	 *            modelChangeEvent
	 */
	@Override
	public void modelChanged( ViewUpdater.ModelChangeEvent mce ) {
		// A null event stands for a change of view state. Events from other models are ignored.
		if( mce == null || mce.getSource() == this.model ) {
			if( this.diagram != null ) {
				// only real model events are passed on to the renderer
				if( mce != null ) {
					this.renderer.modelChanged(mce);
				}
				// Real components call draw(), dummies call redraw().
				if( !this.dummy ) {
					this.diagram.draw();
				} else {
					this.diagram.redraw();
				}
			}
		}
	}

	/**
	 * This method will paint the <tt>Component</tt> on the passed Graphics object.
	 * 
	 * @param g
	 *            graphics-object to paint the component.
	 */
	public void paint( Graphics2D g ) {
		// Painting is left entirely to the renderer set by the subclass constructor.
		this.renderer.paint(g);
	}
}
