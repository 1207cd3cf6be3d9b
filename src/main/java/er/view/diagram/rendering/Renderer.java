package er.view.diagram.rendering;

import er.model.Anchor;
import er.util.ViewUpdater;

import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.Point2D;

/**
 * A renderer also listens for model changes. Node anchors map a border pixel to a side plus
 * fraction, and point anchors map back.
 */
public interface Renderer extends ViewUpdater.ModelListener {

	/**
	 * Returns the bounds of the graphical representation of this renderer.
	 */
	public Rectangle getBounds();

	/**
	 * Returns the Shape of the assigned node.
	 */
	public Shape getShape();

	/**
	 * Test if the edit area of this renderer contains the point passed by the argument.
	 */
	public boolean inEditArea(Point2D point);

	/**
	 * Returns a NodeAnchor Object for the specified point. ERROR tolerant version
	 * @param point A point lying approximately on the node's border
	 */
	public Anchor.NodeAnchor getNodeAnchor(Point2D point);
	
	/**
	 * Returns a PointAnchor object corresponding to a given NodeAnchor object.
	 * This method is intend to compute the exact point at which an Edge object
	 * should enter the node's shape.
	 * The PointAnchor is located at the node's border, according to the given
	 * NodeAnchor object.
	 * @param anchor A NodeAnchor object representing the corresponding point
	 * on the node's border.
	 */
	public Anchor.PointAnchor getPointAnchor(Anchor.NodeAnchor anchor);

	/**
	 * Draw a graphical representation of the node.
	 * @param g Graphics object to draw upon.
	 */
	public void paint(Graphics2D g);
}
