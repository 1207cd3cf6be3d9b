/*
 * Clicks File > New in the running application's menu, then checks on the event dispatch thread
 * that a different project became current, that its diagram has the localized new-diagram name and
 * no components or edges, and that this project is the one selected in the diagram chooser.
 */
package er.model.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;

import javax.swing.JMenu;
import javax.swing.JMenuItem;

import org.junit.jupiter.api.Test;

import er.AppFixture;
import er.Project;
import er.util.PropertyUtilities;
import er.view.IconBar;
import er.view.Menu;

/** Job 2: File > New gives a new empty diagram, current in the diagram chooser. */
class NewDiagramTest {

	@Test
	void fileNewMakesEmptyDiagramCurrent() throws Exception {
		AppFixture.start();
		Project before = AppFixture.onEdt(Project::getCurrentProject);
		JMenuItem item = AppFixture.onEdt(() -> find(Menu.getInstance(), PropertyUtilities.getMessage("menu.file.new")));
		assertNotNull(item);
		AppFixture.onEdt(() -> item.doClick());
		// Waits until the click's events have been handled before the new current project is read.
		AppFixture.idle();
		AppFixture.onEdt(() -> {
			Project p = Project.getCurrentProject();
			assertFalse(p == before);
			Diagram d = (Diagram) p.getModel();
			assertEquals(PropertyUtilities.getMessage("name.newDiagram"), d.getName());
			assertTrue(d.getEntities().isEmpty() && d.getRelationships().isEmpty() && d.getAttributes().isEmpty()
					&& d.getGeneralizationSpots().isEmpty() && d.getEdges().isEmpty());
			assertSame(p, IconBar.getInstance().getDiagramChooser().getSelectedItem());
		});
	}

	private static JMenuItem find(Container c, String text) {
		// A JMenu keeps its items in its popup, so they are reached with getMenuComponents rather
		// than getComponents.
		Component[] children = c instanceof JMenu ? ((JMenu) c).getMenuComponents() : c.getComponents();
		for (Component child : children) {
			if (child instanceof JMenuItem && text.equals(((JMenuItem) child).getText())) {
				return (JMenuItem) child;
			}
			if (child instanceof Container) {
				JMenuItem item = find((Container) child, text);
				if (item != null) {
					return item;
				}
			}
		}
		// Searches depth first by item text and returns null when no item matches, which the test
		// checks with assertNotNull.
		return null;
	}
}
