package er.view.diagram.control;

import er.view.diagram.GeneralizationSpot;
import er.view.diagram.menu.ComponentContextMenu;
import er.view.diagram.menu.GeneralizationSpotContextMenu;

import java.awt.event.MouseEvent;

/**
 * The controller of a <tt>GeneralizationSpot</tt>.
 */
public class GeneralizationSpotController extends NodeController<GeneralizationSpot> {

	public GeneralizationSpotController( GeneralizationSpot component ) {
		super(component);
	}

	@Override
	protected ComponentContextMenu<?> createContextMenu() {
		// A generalization spot shows its own menu, built once on the first popup.
		return new GeneralizationSpotContextMenu(this.component);
	}

	/**
	 * A generalization spot has no name to edit.
	 */
	@Override
	public void mouseClicked( MouseEvent e ) {
	}
}
