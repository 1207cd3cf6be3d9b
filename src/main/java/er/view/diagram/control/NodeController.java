package er.view.diagram.control;

import er.control.Editing;
import er.view.diagram.Node;

import java.awt.event.MouseEvent;

/**
 * The <tt>NodeController</tt> handles the mouse events on a <tt>Node</tt>; a
 * double click renames it in place.
 */
public abstract class NodeController<T extends Node> extends Controller<T> {

	/**
	 * @see Controller#Controller(er.view.diagram.Component)
	 */
	public NodeController( T node ) {
		super(node);
	}

	/**
	 * Starts the in-place editing of the name on a double click.
	 * 
	 * @see Controller#mouseClicked(MouseEvent)
	 */
	@Override
	public void mouseClicked( MouseEvent e ) {
		// Only a left double click; a third click has a count of 3 and does not start editing
		// again.
		if( e.getButton() == MouseEvent.BUTTON1 && e.getClickCount() == 2 ) {
			Editing.getInstance().setInplaceEditing(this.getProject(), this.component);
		}
	}
}
