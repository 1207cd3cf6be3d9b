package er.view.diagram;

import er.model.Anchor;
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
		double scale = this.getDiagram().getModel().getScaleSize();
		Anchor anchor0 = this.getModel().getAnchor(0);
		Anchor anchor1 = this.getModel().getAnchor(1);
		// Two PointAnchors: Move both
		if( anchor0 instanceof Anchor.PointAnchor
				&& anchor1 instanceof Anchor.PointAnchor && this.clickedPoint == -1 ) {
			Anchor.PointAnchor pAnchor = (Anchor.PointAnchor) anchor0;
			pAnchor.x = (pAnchor.x * scale + dx) / scale;
			pAnchor.y = (pAnchor.y * scale + dy) / scale;
			this.getModel().setAnchor(pAnchor, 0);
			pAnchor = (Anchor.PointAnchor) anchor1;
			pAnchor.x = (pAnchor.x * scale + dx) / scale;
			pAnchor.y = (pAnchor.y * scale + dy) / scale;
			this.getModel().setAnchor(pAnchor, 1);
		}
		// One PointAnchor: Move anchor
		else if( anchor0 instanceof Anchor.PointAnchor
				&& (this.clickedPoint == 0 || !this.clicked) ) {
			Anchor.PointAnchor pAnchor = (Anchor.PointAnchor) anchor0;
			pAnchor.x = (pAnchor.x * scale + dx) / scale;
			pAnchor.y = (pAnchor.y * scale + dy) / scale;
			this.getModel().setAnchor(pAnchor, 0);
		}
		// One PointAnchor: Move anchor
		else if( anchor1 instanceof Anchor.PointAnchor
				&& (this.clickedPoint == 1
						|| !this.clicked || this.diagram.getComponent(
						this.getModel().getAttribute()).selected) ) {
			Anchor.PointAnchor pAnchor = (Anchor.PointAnchor) anchor1;
			pAnchor.x = (pAnchor.x * scale + dx) / scale;
			pAnchor.y = (pAnchor.y * scale + dy) / scale;
			this.getModel().setAnchor(pAnchor, 1);
		}
		// One NodeAnchor: Rearrange anchor
		else if( anchor1 instanceof Anchor.NodeAnchor && this.clickedPoint == 1 ) {
			Anchor.PointAnchor pAnchor =
					this.getDiagram().getComponent(((Anchor.NodeAnchor) anchor1).getNode())
							.getRenderer().getPointAnchor((Anchor.NodeAnchor) anchor1);
			pAnchor.x = (pAnchor.x * scale + dx) / scale;
			pAnchor.y = (pAnchor.y * scale + dy) / scale;
			this.getModel().setAnchor(pAnchor, 1);
		}
	}

	/**
	 * @see er.view.diagram.Edge#moveTo(int, int)
	 */
	@Override
	public void moveTo( int x, int y ) {
		double scale = this.getDiagram().getModel().getScaleSize();
		Anchor anchor0 = this.getModel().getAnchor(0);
		Anchor anchor1 = this.getModel().getAnchor(1);
		// Two PointAnchors: Move both
		if( anchor0 instanceof Anchor.PointAnchor
				&& anchor1 instanceof Anchor.PointAnchor && this.clickedPoint == -1 ) {
			Anchor.PointAnchor pAnchor = (Anchor.PointAnchor) anchor0;
			double dx = x - (pAnchor.x * scale);
			double dy = y - (pAnchor.y * scale);
			pAnchor.x = (pAnchor.x * scale + dx) / scale;
			pAnchor.y = (pAnchor.y * scale + dy) / scale;
			this.getModel().setAnchor(pAnchor, 0);
			pAnchor = (Anchor.PointAnchor) anchor1;
			dx = x - (pAnchor.x * scale);
			dy = y - (pAnchor.y * scale);
			pAnchor.x = (pAnchor.x * scale + dx) / scale;
			pAnchor.y = (pAnchor.y * scale + dy) / scale;
			this.getModel().setAnchor(pAnchor, 1);
		}
		// One PointAnchor: Move anchor
		else if( anchor0 instanceof Anchor.PointAnchor
				&& (this.clickedPoint == 0 || !this.clicked) ) {
			Anchor.PointAnchor pAnchor = new Anchor.PointAnchor(x / scale, y / scale);
			this.getModel().setAnchor(pAnchor, 0);
		}
		// One PointAnchor: Move anchor
		else if( anchor1 instanceof Anchor.PointAnchor
				&& (this.clickedPoint == 1
						|| !this.clicked || this.diagram.getComponent(
						this.getModel().getAttribute()).selected) ) {
			Anchor.PointAnchor pAnchor = new Anchor.PointAnchor(x / scale, y / scale);
			this.getModel().setAnchor(pAnchor, 1);
		}
		// One NodeAnchor: Rearrange anchor
		else if( anchor1 instanceof Anchor.NodeAnchor && this.clickedPoint == 1 ) {
			Anchor.PointAnchor pAnchor = new Anchor.PointAnchor(x / scale, y / scale);
			this.getModel().setAnchor(pAnchor, 1);
		}
	}
}
