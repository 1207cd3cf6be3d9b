/*
 * Chooses the diagram's mouse cursor for one project and pulls the mouse onto nearby points of an
 * edge. While adding, nodes hide the cursor and edges get a crosshair. Otherwise
 * mouseMovedToComponent shows a crosshair near a point of an edge's line path and moves the real
 * mouse there with a Robot. The snapped field limits this jump to once per point. It checks the
 * Adder and the project's mover first, and leaves the cursor alone while a single edge is being
 * dragged.
 */
package er.control;

import er.Project;
import er.util.PropertyUtilities;
import er.view.diagram.Component;
import er.view.diagram.Edge;
import er.view.diagram.Node;

import java.awt.AWTException;
import java.awt.Cursor;
import java.awt.Point;
import java.awt.Robot;
import java.awt.Toolkit;
import java.awt.geom.PathIterator;
import java.util.Iterator;

import javax.swing.SwingUtilities;

public class CursorControl {
	public static final Cursor EDITING = Cursor.getPredefinedCursor(Cursor.TEXT_CURSOR);
	public static final Cursor CROSSHAIR = Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR);
	/**
	 * Hidden cursor for placing nodes, where the template node drawn at the mouse takes its place.
	 */
	public static final Cursor INVISIBLE = Toolkit.getDefaultToolkit().createCustomCursor(
			Toolkit.getDefaultToolkit().createImage(""), new Point(), "cursor.invisible");
	public static final Cursor DEFAULT = Cursor.getDefaultCursor();
	private Project project;
	/** The edge point the mouse was last snapped onto, while the mouse stays near it */
	private Point snapped;
	
	public CursorControl(Project project) {
		this.project = project;
	}
	
	public void setCursorForAddingComponent(Component component) {
		
		if (component == null) {
			if (project.getDiagram().getCursor() != DEFAULT) {
				project.getDiagram().setCursor(DEFAULT);
			}
		} else if (component instanceof Node) {
			project.getDiagram().setCursor(INVISIBLE);
		} else if (component instanceof Edge) {
			project.getDiagram().setCursor(CROSSHAIR);
		} else if (project.getDiagram().getCursor() != DEFAULT) {
			project.getDiagram().setCursor(DEFAULT);
		}
		
	}
	
	public void mouseMovedToComponent(Component component) {
		Point lastSnapped = snapped;
		snapped = null;
		// Snapping and cursor changes happen only while the Adder shows no template.
		if (Adder.getInstance().getComponentToAdd(false) == null) {
			Iterator<Component> i = project.getMover().getDummyComponents().iterator();
			if (i.hasNext()) {
				Component dummy = i.next(); 
				// While exactly one edge is being moved, the method returns before any cursor
				// change.
				if (!i.hasNext() && dummy instanceof Edge) {
					return;
				}
			}
			if (component == null) {
				if (project.getDiagram().getCursor() != DEFAULT) {
					project.getDiagram().setCursor(DEFAULT);
				}
			} else if (component instanceof Node) {
				if (project.getDiagram().getCursor() != DEFAULT) {
					project.getDiagram().setCursor(DEFAULT);
				}
			} else if (component instanceof Edge) {
				Point point = component.getDiagram().getController().getMouseLocation();
				PathIterator path = ((Edge) component).getRenderer().getLine().getPathIterator(null);
				int scaleSize = component.getDiagram().getModel().getScaleSize();
				int defaultSize = Integer.parseInt(PropertyUtilities.getConfig("size.default"));
				// Tolerance grows with zoom under integer math: scaleSize 20 with a default of 10
				// gives 8 pixels, and 15 gives 6.
				int tolerance = (4 * scaleSize / defaultSize);
				do {
					float[] coords = new float[2];
					// Each segment's first coordinate pair is tested, which for move and line
					// segments is its point.
					path.currentSegment(coords);
					Point anchorPoint = new Point((int) coords[0], (int) coords[1]);
					if (anchorPoint.distance(point) <= tolerance) {
						project.getDiagram().setCursor(Cursor.getPredefinedCursor(
								Cursor.CROSSHAIR_CURSOR));
						// Snap the mouse onto the nearby edge point, once
						snapped = anchorPoint;
						// Staying near the point snapped last time keeps the crosshair without
						// moving the mouse again, so the user can move away.
						if (anchorPoint.equals(lastSnapped)) {
							return;
						}
						// Diagram coordinates are converted back to component ones, then to the
						// screen coordinates that Robot expects.
						Point targetPoint = component.getDiagram().convertPointBack(anchorPoint);
						SwingUtilities.convertPointToScreen(targetPoint, component.getDiagram());
						try {
						    Robot r = new Robot();
						    r.mouseMove(targetPoint.x, targetPoint.y);
						} catch (AWTException e) {}
						return;
					}
					path.next();
				} while (!path.isDone());
				if (project.getDiagram().getCursor() != DEFAULT) {
					project.getDiagram().setCursor(DEFAULT);
				}
			} else {
				if (project.getDiagram().getCursor() != DEFAULT) {
					project.getDiagram().setCursor(DEFAULT);
				}
			}
		}
	}
	
	/**
	 * Only a press on empty space changes the cursor, back to the default.
	 */
	public void mousePressedOnComponent(Component component) {
		if (component == null) {
			if (project.getDiagram().getCursor() != DEFAULT) {
				project.getDiagram().setCursor(DEFAULT);
			}
			return;
		}
	}

}
