package er.view.diagram;

import er.model.Anchor;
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
						this.getModel().getGeneralizationSpot()).selected) ) {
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
						this.getModel().getGeneralizationSpot()).selected) ) {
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
