package er.view.diagram;

import er.model.AttributeEdgeModel;
import er.view.diagram.control.AttributeEdgeController;
import er.view.diagram.rendering.AttributeEdgeRenderer;

/**
 * The <tt>AttributeEdge</tt> class represents the view component for the
 * <tt>AttributeEdgeModel</tt> class.
 * 
 * @see er.model.AttributeEdgeModel
 */
public class AttributeEdge extends Edge {

	/**
	 * Super class constructor.
	 * 
	 * @param model
	 *            the <tt>AttributeEdgeModel</tt> associated to this
	 *            <tt>AttributeEdge</tt>
	 */
	public AttributeEdge( AttributeEdgeModel model ) {
		super(model);
		// Controller and renderer are built after super(model), so both reach the model through
		// this edge.
		this.controller = new AttributeEdgeController(this);
		this.renderer = new AttributeEdgeRenderer(this);
	}

	/**
	 * Copy-Constructor.
	 * 
	 * @param copy
	 *            the <tt>AttributeEdge</tt> to be copied.
	 */
	public AttributeEdge( AttributeEdge copy ) {
		super(copy);
		this.controller = new AttributeEdgeController(this);
		// A fresh controller and renderer, bound to the copy rather than to the original.
		this.renderer = new AttributeEdgeRenderer(this);
	}

	/**
	 * @see er.view.diagram.Component#copy()
	 */
	@Override
	public AttributeEdge copy() {
		return new AttributeEdge(this);
	}

	@Override
	public AttributeEdgeModel getModel() {
		return (AttributeEdgeModel) this.model;
	}

	/**
	 * @see er.view.diagram.Component#getRenderer()
	 */
	@Override
	public AttributeEdgeRenderer getRenderer() {
		return (AttributeEdgeRenderer) this.renderer;
	}

	/**
	 * @see er.view.diagram.Component#getController()
	 */
	@Override
	public AttributeEdgeController getController() {
		return (AttributeEdgeController) this.controller;
	}

	/**
	 * @see er.view.diagram.Edge#move(int, int)
	 */
	@Override
	public void move( int dx, int dy ) {
		// The edge moves together with the attribute named in its model, which is passed to
		// moveWithOwner as the owner.
		this.moveWithOwner(dx, dy, this.getModel().getAttribute());
	}

	/**
	 * @see er.view.diagram.Edge#moveTo(int, int)
	 */
	@Override
	public void moveTo( int x, int y ) {
		// Uses the same owner as move, but for an absolute target.
		this.moveWithOwnerTo(x, y, this.getModel().getAttribute());
	}
}
