package er.view.diagram.control;

import er.Project;
import er.control.Marker;
import er.view.diagram.Component;
import er.view.diagram.menu.ComponentContextMenu;

import java.awt.event.MouseEvent;

/**
 * The <tt>Controller</tt> abstract base class handles the mouse events the
 * <tt>DiagramController</tt> passes on to the <tt>Component</tt> under the
 * mouse: a press selects the component (Ctrl or Shift add it to the
 * selection) and starts moving the selection, the popup trigger shows the
 * component's context menu.
 * 
 * @see er.view.diagram.control.DiagramController
 */
public abstract class Controller<T extends Component> {

	/**
	 * The controlled <tt>Component</tt>.
	 */
	protected T component;

	/**
	 * The context menu, created when first shown.
	 */
	private ComponentContextMenu<?> contextMenu;

	/**
	 * Super class constructor.
	 * 
	 * @param component
	 *            the controlled <tt>Component</tt>.
	 */
	public Controller( T component ) {
		this.component = component;
	}

	/**
	 * @return the project of the controlled <tt>Component</tt>.
	 */
	protected Project getProject() {
		// Needs the component to be in a diagram.
		return this.component.getDiagram().getProject();
	}

	/**
	 * Selects the <tt>Component</tt> and prepares moving the selection.
	 * 
	 * @param e
	 *            the event.
	 */
	public void mousePressed( MouseEvent e ) {
		Marker marker = this.getProject().getMarker();
		// The previous add-on-click setting is kept and put back after the press, so Ctrl or Shift
		// only affect this press.
		boolean addOnClick = marker.setAddOnClick(e.isControlDown() || e.isShiftDown());
		marker.pressOn(this.component);
		marker.setAddOnClick(addOnClick);
		// Swing reports the popup trigger on press on some platforms and on release on others, so
		// both are checked.
		this.showContextMenu(e);
	}

	/**
	 * Called for each drag after a press on the <tt>Component</tt>.
	 * 
	 * @param e
	 *            the event.
	 */
	public void mouseDragged( MouseEvent e ) {
	}

	/**
	 * Called on the release after a press on the <tt>Component</tt>.
	 * 
	 * @param e
	 *            the event.
	 */
	public void mouseReleased( MouseEvent e ) {
		this.showContextMenu(e);
	}

	/**
	 * Called for a click on the <tt>Component</tt>.
	 * 
	 * @param e
	 *            the event.
	 */
	public void mouseClicked( MouseEvent e ) {
	}

	/**
	 * Shows the context menu if the event is the popup trigger.
	 * 
	 * @param e
	 *            the event.
	 */
	protected void showContextMenu( MouseEvent e ) {
		if( e.isPopupTrigger() ) {
			// The menu is built on first use and reused for every later popup.
			if( this.contextMenu == null ) {
				this.contextMenu = this.createContextMenu();
			}
			this.contextMenu.show(e.getComponent(), e.getX(), e.getY());
		}
	}

	/**
	 * @return a new context menu for the <tt>Component</tt>.
	 */
	protected ComponentContextMenu<?> createContextMenu() {
		// Subclasses override this to show their own menu type.
		return new ComponentContextMenu<T>(this.component);
	}
}
