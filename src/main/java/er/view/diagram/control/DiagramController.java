package er.view.diagram.control;

import er.Project;
import er.control.Adder;
import er.view.DrawingField;
import er.view.diagram.Component;
import er.view.diagram.Diagram;

import java.awt.Point;
import java.awt.event.MouseEvent;

import javax.swing.event.MouseInputAdapter;

/**
 * The <tt>DiagramController</tt> is the mouse listener of the <tt>Diagram</tt>
 * panel. It keeps the mouse location and hands the events on to the marker,
 * mover, selection box and cursor control of the project and to the
 * controller of the component under the mouse. While a component is being
 * added, the <tt>Adder</tt> handles the events itself.
 */
public class DiagramController extends MouseInputAdapter {

	/**
	 * The controlled <tt>Diagram</tt>.
	 */
	private Diagram diagram;

	/**
	 * The location of the last mouse event, in view coordinates.
	 */
	private Point mouseLocation;

	/**
	 * The controller of the component the mouse was pressed on, or null.
	 */
	private Controller<?> pressed;

	/**
	 * Constructor.
	 * 
	 * @param diagram
	 *            the controlled <tt>Diagram</tt>.
	 */
	public DiagramController( Diagram diagram ) {
		this.diagram = diagram;
		// Starts at the origin so the location is never null before the first event.
		this.mouseLocation = new Point();
	}

	/**
	 * @return the location of the last mouse event in diagram coordinates, as a
	 *         new <tt>Point</tt>.
	 */
	public Point getMouseLocation() {
		// Converted from view to diagram coordinates on each call.
		return this.diagram.convertPoint(this.mouseLocation);
	}

	/**
	 * Keeps the location of the event and tells if the event is to be handled
	 * here.
	 */
	private boolean track( MouseEvent e ) {
		this.mouseLocation = e.getPoint();
		// The location is kept even while the Adder is active, but then the events are left to it.
		return !Adder.getInstance().isActive();
	}

	@Override
	public void mouseEntered( MouseEvent e ) {
		// Entering is handled like a move so the focused component and cursor update at once.
		this.mouseMoved(e);
	}

	@Override
	public void mouseExited( MouseEvent e ) {
		if( this.track(e) ) {
			// Leaving the panel clears the focus.
			this.diagram.getProject().getMarker().focus(null);
		}
	}

	@Override
	public void mouseMoved( MouseEvent e ) {
		if( this.track(e) ) {
			Project project = this.diagram.getProject();
			Component component = this.diagram.getComponent(this.getMouseLocation());
			project.getMarker().focus(component);
			project.getCursorControl().mouseMovedToComponent(component);
		}
	}

	@Override
	public void mousePressed( MouseEvent e ) {
		// Cleared first so a drag or release never reaches the controller of an earlier press.
		this.pressed = null;
		if( this.track(e) ) {
			Project project = this.diagram.getProject();
			// Focus goes to the drawing field so key input after the press reaches it.
			DrawingField.getInstance().requestFocusInWindow();
			Component component = this.diagram.getComponent(this.getMouseLocation());
			project.getCursorControl().mousePressedOnComponent(component);
			project.getMover().mousePressed(e);
			if( component != null ) {
				this.pressed = component.getController();
				this.pressed.mousePressed(e);
			} else {
				// A plain press on empty space clears the selection; with Ctrl or Shift it is kept
				// and the box adds to it.
				if( !e.isControlDown() && !e.isShiftDown() ) {
					project.getMarker().pressOn(null);
				}
				project.getSelector().mousePressed(e);
			}
		}
	}

	@Override
	public void mouseDragged( MouseEvent e ) {
		if( this.track(e) ) {
			Project project = this.diagram.getProject();
			project.getMover().mouseDragged(e);
			project.getSelector().mouseDragged(e);
			if( this.pressed != null ) {
				this.pressed.mouseDragged(e);
			}
		}
	}

	@Override
	public void mouseReleased( MouseEvent e ) {
		if( this.track(e) ) {
			Project project = this.diagram.getProject();
			// moving and docking make one step of the history
			this.diagram.setWaitForDrawing(true);
			try {
				project.getMover().mouseReleased(e);
				project.getSelector().mouseReleased(e);
				if( this.pressed != null ) {
					this.pressed.mouseReleased(e);
				}
			} finally {
				// Waiting ends even if a handler throws, so drawing never stays blocked.
				this.diagram.setWaitForDrawing(false);
			}
		}
		// Cleared even while the Adder is active, so no stale controller survives the release.
		this.pressed = null;
	}

	@Override
	public void mouseClicked( MouseEvent e ) {
		if( this.track(e) ) {
			// Clicks go to the component now under the mouse, not the one pressed on.
			Component component = this.diagram.getComponent(this.getMouseLocation());
			if( component != null ) {
				component.getController().mouseClicked(e);
			}
		}
	}
}
