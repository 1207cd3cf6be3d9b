package er.view.diagram;

import er.model.GeneralizationEdgeModel;
import er.view.diagram.control.GeneralizationEdgeController;
import er.view.diagram.rendering.GeneralizationEdgeRenderer;

/**
 * The <tt>GeneralizationEdge</tt> class represents the view component for the
 * <tt>GeneralizationEdgeModel</tt> class.
 * 
 * @see er.model.GeneralizationEdgeModel
 */
public class GeneralizationEdge extends Edge {

	/**
	 * Super class constructor.
	 * 
	 * @param model
	 *            the <tt>GeneralizationEdgeModel</tt> associated to this
	 *            <tt>GeneralizationEdge</tt>
	 */
	public GeneralizationEdge( GeneralizationEdgeModel model ) {
		super(model);
		// Each edge gets its own controller and renderer, and so does every copy.
		this.controller = new GeneralizationEdgeController(this);
		this.renderer = new GeneralizationEdgeRenderer(this);
	}

	/**
	 * Copy-Constructor.
	 * 
	 * @param copy
	 *            the <tt>GeneralizationEdge</tt> to be copied.
	 */
	public GeneralizationEdge( GeneralizationEdge copy ) {
		super(copy);
		this.controller = new GeneralizationEdgeController(this);
		this.renderer = new GeneralizationEdgeRenderer(this);
	}

	/**
	 * @see er.view.diagram.Component#copy()
	 */
	@Override
	public GeneralizationEdge copy() {
		return new GeneralizationEdge(this);
	}

	@Override
	public GeneralizationEdgeModel getModel() {
		return (GeneralizationEdgeModel) this.model;
	}

	/**
	 * @see er.view.diagram.Component#getRenderer()
	 */
	@Override
	public GeneralizationEdgeRenderer getRenderer() {
		return (GeneralizationEdgeRenderer) this.renderer;
	}

	/**
	 * @see er.view.diagram.Component#getController()
	 */
	@Override
	public GeneralizationEdgeController getController() {
		return (GeneralizationEdgeController) this.controller;
	}

	/**
	 * @see er.view.diagram.Edge#move(int, int)
	 */
	@Override
	public void move( int dx, int dy ) {
		// End 0 of a generalization edge lies on its spot, which acts as the owner while moving.
		this.moveWithOwner(dx, dy, this.getModel().getGeneralizationSpot());
	}

	/**
	 * @see er.view.diagram.Edge#moveTo(int, int)
	 */
	@Override
	public void moveTo( int x, int y ) {
		// Same owner rule as in move(), with an absolute target.
		this.moveWithOwnerTo(x, y, this.getModel().getGeneralizationSpot());
	}
}
