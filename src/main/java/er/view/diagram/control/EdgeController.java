package er.view.diagram.control;

import er.Project;
import er.model.Anchor;
import er.view.diagram.Diagram;
import er.view.diagram.Edge;
import er.view.diagram.Node;

import java.awt.Point;
import java.awt.event.MouseEvent;

/**
 * The <tt>EdgeController</tt> handles the mouse events on an <tt>Edge</tt>: a
 * press on an end of the single selected edge grabs that end, the nodes it
 * can dock on are highlighted, and released over one of them the end docks
 * there (elsewhere it stays free).
 */
public abstract class EdgeController<T extends Edge> extends Controller<T> {

	/**
	 * @see Controller#Controller(er.view.diagram.Component)
	 */
	public EdgeController( T edge ) {
		// Subclasses decide which ends may be grabbed.
		super(edge);
	}

	/**
	 * Tells if the end may be grabbed and docked elsewhere.
	 * 
	 * @param end
	 *            0 or 1.
	 * @return <code>true</code> for both ends.
	 */
	protected boolean isGrabbable( int end ) {
		return true;
	}

	/**
	 * @see Controller#mousePressed(MouseEvent)
	 */
	@Override
	public void mousePressed( MouseEvent e ) {
		Project project = this.getProject();
		Diagram diagram = project.getDiagram();
		// An end is grabbed only if this edge was already clicked, the left button is used and it
		// is the sole selected component.
		if( this.component.isClicked() && e.getButton() == MouseEvent.BUTTON1
				&& project.getMarker().getSelectedComponents().size() == 1 ) {
			this.component.setClickedPoint(diagram.getController().getMouseLocation());
		} else {
			this.component.setClickedPoint(null);
		}
		int end = this.component.getClickedPoint();
		if( end != -1 && !this.isGrabbable(end) ) {
			// The local end is reset as well, so no dock nodes are highlighted for an ungrabbable
			// end.
			this.component.setClickedPoint(end = -1);
		}
		// The selection press runs after the grabbed end is settled.
		super.mousePressed(e);
		if( end != -1 ) {
			for( Node node: diagram.getAllNodes() ) {
				// Only nodes that can take this end are highlighted.
				if( node.getModel().isDockCompatible(this.component.getModel(), end) ) {
					project.getMarker().setInDockMode(node);
				}
			}
			diagram.setInDockingMode(true);
		}
	}

	/**
	 * Docks the grabbed end, once moved, on the highlighted node under the mouse.
	 * 
	 * @see Controller#mouseReleased(MouseEvent)
	 */
	@Override
	public void mouseReleased( MouseEvent e ) {
		int end = this.component.getClickedPoint();
		if( end != -1 ) {
			Project project = this.getProject();
			Diagram diagram = project.getDiagram();
			Point point = diagram.getController().getMouseLocation();
			// A grabbed end that stayed docked needs no docking; a drag turns it into a
			// PointAnchor.
			if( this.component.getModel().getAnchor(end) instanceof Anchor.PointAnchor ) {
				for( Node node: project.getMarker().getNodesInDockMode() ) {
					if( node.getRenderer().inEditArea(point) ) {
						if( this.component.dockOn(node, point,
								diagram.getPoint(this.component.getModel().getAnchor(1 - end))) ) {
							node.actualizeEdgeDocking(null);
						}
						// The first highlighted node under the mouse ends the search, whether the
						// dock worked or not.
						break;
					}
				}
			}
			// Highlights, docking mode and the grabbed end are cleared on every release that
			// grabbed an end.
			project.getMarker().clearNodesInDockMode();
			diagram.setInDockingMode(false);
			this.component.setClickedPoint(-1);
		}
		super.mouseReleased(e);
	}
}
