/*
 * Starts the program once through the shared fixture and checks, on the event thread, that the
 * main window, its look and feel, menu bar, panels and current diagram all appear together.
 */
package er;

import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;

import javax.swing.UIManager;
import javax.swing.plaf.metal.MetalLookAndFeel;

import org.junit.jupiter.api.Test;

import er.view.DrawingField;
import er.view.Elements;
import er.view.IconBar;
import er.view.MainFrame;
import er.view.Menu;
import er.view.Navigator;
import er.view.Properties;

/** Job 1: er.Main "noNative" shows the main window with all its parts and a diagram, under the Metal look. */
class MainTest {

	@Test
	void startShowsTheMainWindow() throws Exception {
		AppFixture.start();
		// A failing assertion escapes the lambda, so invokeAndWait throws and the test fails.
		AppFixture.onEdt(() -> {
			MainFrame frame = MainFrame.getInstance();
			// The title is the failure message, so a wrong title shows in the report.
			assertTrue(frame.isShowing() && frame.getTitle().startsWith("XERDi"), frame.getTitle());
			assertTrue(UIManager.getLookAndFeel() instanceof MetalLookAndFeel);
			assertSame(Menu.getInstance(), frame.getJMenuBar());
			for (Component c : new Component[] { IconBar.getInstance(), Elements.getInstance(), DrawingField.getInstance(),
					Navigator.getInstance(), Properties.getInstance(), frame.getStatusBar() }) {
				// Width and height above zero catch a part that is showing but got no space; the
				// class name tells which part failed.
				assertTrue(c.isShowing() && c.getWidth() > 0 && c.getHeight() > 0, c.getClass().getName());
			}
			// The drawing field and Project must agree on the current diagram, and its viewport
			// must be in the visible tree.
			Project project = DrawingField.getInstance().getCurrentProject();
			assertSame(Project.getCurrentProject(), project);
			assertTrue(project.getViewPort().isShowing());
		});
	}
}
