/*
 * Drives the view features of the running application: zooming, the navigator, scrolling,
 * extending and trimming the drawing area, and settings saved to config.xml. Menu commands go
 * through Shop.fire, and each one is followed by AppFixture.idle before the model is read. zoom
 * checks both the model's scale size and the navigator slider's percentage; in every pair used
 * here the scale size is percent × 2 / 5, so 150% is 60. The zoom tests end at Normal (100%), and
 * the settings test restores the repaint delay in a finally block.
 */
package er.view;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Properties;

import javax.swing.AbstractButton;
import javax.swing.JScrollBar;
import javax.swing.JSlider;
import javax.swing.JSpinner;
import javax.swing.JTextField;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import er.AppFixture;
import er.Project;
import er.Shop;

/** Jobs 25 (zoom), 26 (navigator, scrolling, extend and trim) and 27 (view settings kept in config.xml). */
class ViewMenuTest {

	/**
	 * JUnit supplies a new empty directory for each test.
	 */
	@TempDir
	File dir;

	@Test
	void zoomFromTheMenuIconsAndNavigator() throws Exception {
		Shop shop = Shop.create("Zoom");
		int width = AppFixture.onEdt(() -> shop.view(shop.customer).getRenderer().getBounds().width);
		zoom(60, 150, "View", "Zoom", "Large (150%)");
		// 150% of the old width is 1.5 × width; the test only requires more than 4/3 of it, which
		// leaves room for rounding.
		assertTrue(AppFixture.onEdt(() -> shop.view(shop.customer).getRenderer().getBounds().width) > width * 4 / 3);
		zoom(20, 50, "View", "Zoom", "Small (50%)");
		// Zooming in by +10% from 50% gives 60%, which is scale size 24. Zooming out by −10% then
		// returns to 50%, which is 20.
		zoom(24, 60, "View", "Zoom", "Zoom in (+10%)");
		zoom(20, 50, "View", "Zoom", "Zoom out (-10%)");
		AppFixture.onEdt(() -> icon("Zoom in").doClick());
		// From 50%, the icon gives the same step as the menu item: 60%, which is scale size 24.
		assertEquals(24, shop.project.getModel().getScaleSize());
		// the navigator's field (Enter) and slider
		JTextField field = (JTextField) all(Navigator.getInstance(), JTextField.class);
		AppFixture.onEdt(() -> {
			field.setText("200");
			field.postActionEvent();
		});
		// An entry of 200% is scale size 80.
		assertEquals(80, shop.project.getModel().getScaleSize());
		// typed: four digits are above the maximum; no number keeps the scale
		for (String text : new String[] { "1500", "abcd" }) {
			AppFixture.onEdt(() -> {
				field.selectAll();
				field.replaceSelection(text);
				field.postActionEvent();
			});
			assertEquals(120, shop.project.getModel().getScaleSize());
		}
		assertEquals("300", field.getText());
		// a repaint keeps what the user is typing
		AppFixture.onEdt(() -> field.requestFocusInWindow());
		// Waits up to 100 × 20 ms for the field to gain focus, because the repaint check below
		// concerns a focused field.
		for (int i = 0; i < 100 && !AppFixture.onEdt(field::isFocusOwner); i++) {
			Thread.sleep(20);
		}
		AppFixture.onEdt(() -> {
			field.selectAll();
			field.replaceSelection("2");
			// Forces a navigator repaint while the field holds the half-typed "2"; the repaint
			// must not overwrite it with the current percentage.
			Navigator.getInstance().paintImmediately(Navigator.getInstance().getBounds());
		});
		assertEquals("2", field.getText());
		// The slider at 120% gives scale size 48.
		AppFixture.onEdt(() -> ((JSlider) all(Navigator.getInstance(), JSlider.class)).setValue(120));
		assertEquals(48, shop.project.getModel().getScaleSize());
		// fit: the whole diagram within the view
		Shop.fire("View", "Zoom", "Fit to window");
		AppFixture.idle();
		AppFixture.onEdt(() -> {
			java.awt.Rectangle diagram = shop.project.getDiagram().getRenderer().getBounds();
			java.awt.Rectangle view = shop.project.getViewPort().getBounds();
			assertTrue(diagram.width <= view.width && diagram.height <= view.height, diagram + " " + view);
			// At least one side must fill more than three quarters of the view, so a diagram that
			// was merely shrunk a lot would fail.
			assertTrue(diagram.width > view.width * 3 / 4 || diagram.height > view.height * 3 / 4, diagram + " " + view);
		});
		zoom(40, 100, "View", "Zoom", "Normal (100%)");
	}

	@Test
	void navigatorScrollingExtendAndTrim() throws Exception {
		Shop shop = Shop.create("Navigate");
		// The scale is raised first, so the scroll bars have range for the map presses to move
		// across.
		AppFixture.onEdt(() -> er.control.Scaler.getInstance().setScaleSize(300));
		DiagramView view = shop.project.getViewPort();
		JScrollBar h = view.getHorizontalBar(), v = view.getVerticalBar();
		// a press on the navigator's map moves the view there
		Component map = ((Container) Navigator.getInstance().getComponent(0)).getComponent(0);
		// A press near the map's bottom-right corner should scroll the horizontal bar to its end,
		// give or take two unit increments.
		AppFixture.mouse(map, MouseEvent.MOUSE_PRESSED, map.getWidth() - 2, map.getHeight() - 2, 0, 1);
		AppFixture.mouse(map, MouseEvent.MOUSE_RELEASED, map.getWidth() - 2, map.getHeight() - 2, 0, 1);
		assertEquals(h.getMaximum() - h.getVisibleAmount(), h.getValue(), 2 * h.getUnitIncrement());
		// The diagram's offset has to match both scroll bar values.
		assertEquals(new Point(h.getValue(), v.getValue()), shop.project.getDiagram().getOffset());
		// A press on its own, with no release, is enough to move back to the top-left.
		AppFixture.mouse(map, MouseEvent.MOUSE_PRESSED, 1, 1, 0, 1);
		assertEquals(h.getMinimum(), h.getValue());
		// the wheel scrolls down
		int top = v.getValue();
		// Unit scrolling with amount 3 and rotation +1; a positive rotation scrolls down.
		AppFixture.onEdt(() -> view.dispatchEvent(new MouseWheelEvent(view, MouseEvent.MOUSE_WHEEL,
				System.currentTimeMillis(), 0, 10, 10, 0, false, MouseWheelEvent.WHEEL_UNIT_SCROLL, 3, 1)));
		assertTrue(v.getValue() > top);
		// extend grows the area by one step at each side, trim shrinks it back
		int max = v.getMaximum(), min = h.getMinimum();
		Shop.fire("Diagram", "Extend drawing area", "Extend down");
		Shop.fire("Diagram", "Extend drawing area", "Extend left");
		AppFixture.idle();
		// Extend down raises the vertical maximum by one unit increment; Extend left lowers the
		// horizontal minimum by one.
		assertEquals(max + v.getUnitIncrement(), v.getMaximum());
		assertEquals(min - h.getUnitIncrement(), h.getMinimum());
		Shop.fire("Diagram", "Trim drawing area");
		AppFixture.idle();
		assertEquals(max, v.getMaximum());
		assertEquals(min, h.getMinimum());
		zoom(40, 100, "View", "Zoom", "Normal (100%)");
	}

	@Test
	void graphicsSettingsAndPathInTitleAreKept() throws Exception {
		Shop shop = Shop.create("Settings");
		File file = new File(dir, "settings.eer");
		Shop.fire("File", "Save as...");
		Shop.choose("EER diagram", file).join();
		AppFixture.idle();
		// The spinner is embedded in the menu item; all searches that item's menu components.
		JSpinner delay = (JSpinner) all(Shop.item("View", "Graphics", "Repaint delay (ms)"), JSpinner.class);
		String old = config("setting.graphics.delay");
		try {
			AppFixture.onEdt(() -> delay.setValue(60));
			assertEquals("60", config("setting.graphics.delay"));
			// Toggling twice has to write "false" and then "true", so antialiasing starts enabled.
			for (String value : new String[] { "false", "true" }) {
				Shop.fire("View", "Graphics", "Antialiasing");
				AppFixture.idle();
				assertEquals(value, config("setting.graphics.antialiasing"));
			}
			// Toggling twice writes "true" and then "false". While it is "true", the title ends
			// with " - " and the absolute path written with forward slashes.
			for (String value : new String[] { "true", "false" }) {
				Shop.fire("View", "Show file path in title");
				AppFixture.idle();
				assertEquals(value, config("view.pathname"));
				assertEquals(value.equals("true"), MainFrame.getInstance().getTitle().endsWith(" - "
						+ file.getAbsolutePath().replace("\\", "/")), MainFrame.getInstance().getTitle());
			}
		} finally {
			AppFixture.onEdt(() -> delay.setValue(Integer.parseInt(old)));
		}
		// Changing settings must not replace the current project.
		assertEquals(shop.project, Project.getCurrentProject());
	}

	private static void zoom(int scaleSize, int percent, String... item) throws Exception {
		Shop.fire(item);
		AppFixture.idle();
		assertEquals(scaleSize, Project.getCurrentProject().getModel().getScaleSize());
		assertEquals(percent, ((JSlider) all(Navigator.getInstance(), JSlider.class)).getValue());
	}

	private static AbstractButton icon(String toolTip) {
		// Searches breadth first through a work list; each child is cast to Container before it is
		// queued.
		java.util.List<Container> todo = new java.util.ArrayList<>(java.util.List.of(IconBar.getInstance()));
		while (!todo.isEmpty()) {
			for (Component c : todo.remove(0).getComponents()) {
				if (c instanceof AbstractButton && toolTip.equals(((AbstractButton) c).getToolTipText())) {
					return (AbstractButton) c;
				}
				todo.add((Container) c);
			}
		}
		throw new AssertionError(toolTip);
	}

	private static Component all(Container root, Class<?> type) {
		// Returns the first match found depth first, or null. JMenu children are taken from
		// getMenuComponents, because a menu's items live in its popup.
		for (Component c : root instanceof javax.swing.JMenu ? ((javax.swing.JMenu) root).getMenuComponents()
				: root.getComponents()) {
			Component found = type.isInstance(c) ? c : c instanceof Container ? all((Container) c, type) : null;
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** The settings as written to config.xml in the working directory. */
	private static String config(String key) throws Exception {
		Properties p = new Properties();
		try (InputStream in = new FileInputStream("config.xml")) {
			p.loadFromXML(in);
		}
		return p.getProperty(key);
	}
}
