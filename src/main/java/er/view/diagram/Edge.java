package er.view.diagram;

import er.model.Anchor;
import er.model.EdgeModel;
import er.model.NodeModel;
import er.view.diagram.control.EdgeController;
import er.view.diagram.rendering.EdgeRenderer;

import java.awt.Point;
import java.util.HashMap;

/**
 * The <tt>Edge</tt> abstract base class of the view components that connect
 * two nodes of the diagram. Each of its two ends (0 and 1) is either docked on
 * a node (<tt>NodeAnchor</tt>) or lies free (<tt>PointAnchor</tt>).
 * 
 * @see er.model.EdgeModel
 */
public abstract class Edge extends Component {

	/**
	 * The grabbed end of the <tt>Edge</tt> (0 or 1), or -1 if none.
	 */
	protected int clickedPoint;

	/**
	 * Super class constructor.
	 * 
	 * @param model
	 *            the <tt>EdgeModel</tt> associated to this <tt>Edge</tt>
	 */
	public Edge( EdgeModel model ) {
		// Both ends start ungrabbed, so move() and moveTo() act only on free ends until a press
		// grabs one.
		super(model);
		this.clickedPoint = -1;
	}

	/**
	 * Copy-Constructor; the copy keeps the grabbed end.
	 * 
	 * @param copy
	 *            the <tt>Edge</tt> to be copied.
	 */
	public Edge( Edge copy ) {
		super(copy);
		// The copy also keeps the grabbed end, so a copy taken mid-drag moves the same end.
		this.clickedPoint = copy.clickedPoint;
	}

	/**
	 * @see er.view.diagram.Component#copy()
	 */
	@Override
	public abstract Edge copy();

	/**
	 * @see er.view.diagram.Component#getModel()
	 */
	@Override
	public EdgeModel getModel() {
		// The cast holds because the constructors only accept an EdgeModel or another Edge.
		return (EdgeModel) this.model;
	}

	/**
	 * @see er.view.diagram.Component#getRenderer()
	 */
	@Override
	public abstract EdgeRenderer<?> getRenderer();

	/**
	 * @see er.view.diagram.Component#getController()
	 */
	@Override
	public abstract EdgeController<?> getController();

	/**
	 * Returns the grabbed end of the <tt>Edge</tt>.
	 * 
	 * @return 0 or 1, or -1 if no end is grabbed.
	 */
	public int getClickedPoint() {
		return this.clickedPoint;
	}

	/**
	 * Sets the grabbed end of the <tt>Edge</tt>.
	 * 
	 * @param clickedPoint
	 *            0 or 1, or -1 for none.
	 */
	public void setClickedPoint( int clickedPoint ) {
		// Listeners are notified only on a real change, and only once the edge belongs to a
		// diagram.
		if( clickedPoint != this.clickedPoint ) {
			this.clickedPoint = clickedPoint;
			if( this.diagram != null ) {
				this.modelChanged(null);
			}
		}
	}

	/**
	 * Grabs the end whose circle contains the given point, or none.
	 * 
	 * @param point
	 *            a point in diagram coordinates, or <code>null</code> for none.
	 */
	public void setClickedPoint( Point point ) {
		int index = -1;
		// The loop stops at the first hit, so end 0 wins where both circles contain the point. A
		// null point leaves -1.
		for( int i = 0; point != null && i < 2 && index == -1; i++ ) {
			if( this.getRenderer().getCircleForAnchor(i).contains(point) ) {
				index = i;
			}
		}
		this.setClickedPoint(index);
	}

	/**
	 * Moves the grabbed end, or if none is grabbed the free ends, by delta-x
	 * and delta-y; docked ends follow their nodes.
	 * 
	 * @see er.view.diagram.Component#move(int, int)
	 */
	@Override
	public void move( int dx, int dy ) {
		// Anchors are stored unscaled while dx and dy are view pixels. With scale 2, x 10 and dx 6
		// the end goes to (20 + 6) / 2 = 13.
		double scale = this.getDiagram().getModel().getScaleSize();
		for( int i = 0; i < 2; i++ ) {
			Anchor anchor = this.getModel().getAnchor(i);
			if( this.clickedPoint == i
					|| (this.clickedPoint == -1 && anchor instanceof Anchor.PointAnchor) ) {
				// A grabbed end still docked on a node is first turned into its current point, so
				// the drag tears it off the node.
				Anchor.PointAnchor pAnchor = anchor instanceof Anchor.NodeAnchor ? this.getDiagram()
						.getRenderer().getPointAnchor((Anchor.NodeAnchor) anchor) : (Anchor.PointAnchor) anchor;
				this.getModel().setAnchor(new Anchor.PointAnchor((pAnchor.x * scale + dx) / scale,
						(pAnchor.y * scale + dy) / scale), i);
			}
		}
	}

	/**
	 * Moves the grabbed end, or if none is grabbed the free ends, to x and y.
	 * 
	 * @see er.view.diagram.Component#moveTo(int, int)
	 */
	@Override
	public void moveTo( int x, int y ) {
		double scale = this.getDiagram().getModel().getScaleSize();
		for( int i = 0; i < 2; i++ ) {
			if( this.clickedPoint == i
					|| (this.clickedPoint == -1 && this.getModel().getAnchor(i) instanceof Anchor.PointAnchor) ) {
				// Dividing by the scale stores the view point unscaled; with scale 2, x 40 becomes
				// 20.
				this.getModel().setAnchor(new Anchor.PointAnchor(x / scale, y / scale), i);
			}
		}
	}

	/**
	 * Moves an edge whose end 0 lies on the node <code>owner</code> (an
	 * attribute or a generalization spot): the grabbed or a free end, where end
	 * 1 follows a selected owner.
	 * 
	 * @see er.view.diagram.Edge#move(int, int)
	 */
	protected void moveWithOwner( int dx, int dy, NodeModel owner ) {
		double scale = this.getDiagram().getModel().getScaleSize();
		Anchor anchor0 = this.getModel().getAnchor(0);
		Anchor anchor1 = this.getModel().getAnchor(1);
		// Two PointAnchors: Move both
		if( anchor0 instanceof Anchor.PointAnchor
				&& anchor1 instanceof Anchor.PointAnchor && this.clickedPoint == -1 ) {
			// The PointAnchor from the model is changed in place and then set again on the same
			// end.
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
						owner).selected) ) {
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
	 * Moves an edge whose end 0 lies on the node <code>owner</code> to x and y,
	 * as {@link #moveWithOwner(int, int, NodeModel)} does.
	 * 
	 * @see er.view.diagram.Edge#moveTo(int, int)
	 */
	protected void moveWithOwnerTo( int x, int y, NodeModel owner ) {
		double scale = this.getDiagram().getModel().getScaleSize();
		Anchor anchor0 = this.getModel().getAnchor(0);
		Anchor anchor1 = this.getModel().getAnchor(1);
		// Two PointAnchors: Move both
		if( anchor0 instanceof Anchor.PointAnchor
				&& anchor1 instanceof Anchor.PointAnchor && this.clickedPoint == -1 ) {
			Anchor.PointAnchor pAnchor = (Anchor.PointAnchor) anchor0;
			// The offset makes the result exactly x / scale, so each end lands on the given point.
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
						owner).selected) ) {
			Anchor.PointAnchor pAnchor = new Anchor.PointAnchor(x / scale, y / scale);
			this.getModel().setAnchor(pAnchor, 1);
		}
		// One NodeAnchor: Rearrange anchor
		else if( anchor1 instanceof Anchor.NodeAnchor && this.clickedPoint == 1 ) {
			// A grabbed docked end 1 is torn off its node and placed free at the target.
			Anchor.PointAnchor pAnchor = new Anchor.PointAnchor(x / scale, y / scale);
			this.getModel().setAnchor(pAnchor, 1);
		}
		}

	/**
	 * @see er.view.diagram.Component#toDummy(HashMap)
	 */
	@Override
	public void toDummy( HashMap<Component, Component> dummyComponents ) {
		// The dummy is a copy that remembers this edge as its origin and is stored under this edge
		// as key.
		Component dummy = this.copy();
		dummy.setOrigin(this);
		dummyComponents.put(this, dummy);
	}

	/**
	 * Docks the grabbed end of the <tt>Edge</tt> on the border of the node.
	 * 
	 * @param node
	 *            the node to dock on.
	 * @param point
	 *            a point on the node.
	 * @param intersectionDirection
	 *            the point the edge comes from; the end is placed where the
	 *            line from there to <code>point</code> meets the border.
	 * @return <code>true</code> if docked.
	 */
	public boolean dockOn( Node node, Point point, Point intersectionDirection ) {
		int end = this.clickedPoint;
		// Only a grabbed end can dock, and only on a node whose model accepts that end.
		if( end == -1 || !node.getModel().isDockCompatible(this.getModel(), end) ) {
			return false;
		}
		Anchor.NodeAnchor anchor = node.getRenderer().getNodeAnchor(point, intersectionDirection);
		// The model is asked to dock only after a border point was found, so a miss changes
		// nothing.
		if( anchor == null || !node.getModel().dock(this.getModel(), end) ) {
			return false;
		}
		// The anchor is set only after the node model has accepted the dock.
		this.getModel().setAnchor(anchor, end);
		return true;
	}
}
