package er;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Point;
import java.awt.event.WindowEvent;
import java.io.File;
import java.nio.file.Files;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.border.CompoundBorder;
import javax.swing.border.TitledBorder;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import er.model.Anchor;
import er.model.impl.Entity;
import er.view.DrawingField;
import er.view.IconBar;
import er.view.MainFrame;

/** Jobs 16 (close, close all, exit and the window's close box with the save prompt) and 17 (switch diagrams). */
class ProjectsTest {

	@TempDir
	File dir;

	@Test
	void closeCloseAllAndExitAskToSaveAModifiedDiagram() throws Exception {
		// a saved diagram whose name holds a '$', then modified
		Shop order = Shop.create("Order$1");
		rename(order, "Client");
		File file = new File(dir, "order.eer");
		Shop.fire("File", "Save as...");
		// fire posts its click with invokeLater, so the chooser opens only after this call; the
		// polling thread waits for it, and join waits until it has answered.
		Shop.choose("EER diagram", file).join();
		// Lets the save finish before the modified flag is checked.
		AppFixture.idle();
		assertFalse(order.project.getHistory().isModified());
		// renaming the same element again after the save is a change
		rename(order, "Clients");
		assertTrue(order.project.getHistory().isModified());
		addEntity(order.project, "Invoice");

		// Close: Cancel keeps it, Yes saves and closes it
		Shop.fire("File", "Close diagram");
		// reply blocks until the prompt shows and returns its message.
		assertEquals("Save changes to Order$1?", Shop.reply("Cancel"));
		assertTrue(Project.getAllProjects().contains(order.project));
		Shop.fire("File", "Close diagram");
		Shop.reply("Yes");
		assertFalse(Project.getAllProjects().contains(order.project));
		assertTrue(Files.readString(file.toPath()).contains("Invoice"));

		// Close all: No closes a modified diagram unsaved, the unmodified ones close without asking
		AppFixture.onEdt(() -> Project.getAllProjects().forEach(p -> p.getHistory().setSaved()));
		// Diagrams left open by earlier steps or tests were marked saved just above, so Draft is
		// the only one that asks; the new empty diagram closes without a prompt.
		Shop draft = Shop.create("Draft");
		AppFixture.newProject();
		Shop.fire("File", "Close all");
		assertEquals("Save changes to Draft?", Shop.reply("No"));
		assertTrue(Project.getAllProjects().isEmpty());
		assertSame(null, DrawingField.getInstance().getCurrentProject());

		// the window's close box (and Exit) asks the same; Cancel keeps the program and the diagram
		draft = Shop.create("Draft");
		// The prompt is answered from another thread because the WINDOW_CLOSING dispatch blocks on
		// the event thread while the modal prompt is open.
		Thread cancel = new Thread(() -> {
			try {
				Shop.reply("Cancel");
			} catch (Exception e) {
				e.printStackTrace();
			}
		});
		cancel.start();
		// With Cancel, the test expects Main.ShutdownException to come out of the dispatch, while
		// the window and diagram stay.
		assertThrows(Main.ShutdownException.class, () -> AppFixture.onEdt(() -> MainFrame.getInstance()
				.dispatchEvent(new WindowEvent(MainFrame.getInstance(), WindowEvent.WINDOW_CLOSING))));
		cancel.join();
		assertTrue(MainFrame.getInstance().isShowing());
		assertEquals(1, Project.getAllProjects().size());
		assertSame(draft.project, DrawingField.getInstance().getCurrentProject());
	}

	@Test
	void switchDiagramsWithTheChooserAndTheArrows() throws Exception {
		Project a = AppFixture.newProject();
		Project b = AppFixture.newProject();
		AppFixture.onEdt(() -> {
			JComboBox<?> chooser = IconBar.getInstance().getDiagramChooser();
			// Index in the list of all open diagrams, which also holds those left open by other
			// tests.
			int ia = Project.getAllProjects().stream().toList().indexOf(a);
			assertSame(b, chooser.getSelectedItem());
			chooser.setSelectedItem(a);
			assertSame(a, DrawingField.getInstance().getCurrentProject());
			assertSame(a.getViewPort().getParent(), DrawingField.getInstance());
			// the drawing field's title names the diagram shown, also when it is renamed
			TitledBorder title = (TitledBorder) ((CompoundBorder) DrawingField.getInstance().getBorder()).getInsideBorder();
			assertEquals(a.toString(), title.getTitle());
			a.getModel().setName("Orders");
			// Renaming the model updates the title without selecting the diagram again.
			assertEquals("Orders", title.getTitle());
			arrow("Next diagram").doClick();
			assertSame(b, Project.getCurrentProject());
			arrow("Previous diagram").doClick();
			arrow("Previous diagram").doClick();
			// Two steps back from b pass a and land on the diagram before it, wrapping around;
			// with ia = 0 and 3 items this gives index 2.
			assertEquals((ia + chooser.getItemCount() - 1) % chooser.getItemCount(), chooser.getSelectedIndex());
			assertSame(chooser.getSelectedItem(), DrawingField.getInstance().getCurrentProject());
		});
	}

	@Test
	void aDiagramSwitchedToPicksOnlyItsOwnComponents() throws Exception {
		Shop shop = Shop.create("Shop");
		Point customer = shop.at(shop.customer);
		Project empty = AppFixture.newProject();
		AppFixture.onEdt(() -> Project.setCurrentProject(shop.project));
		// hovered, drawn, and hovered again: the last hit test is the shop's
		AppFixture.move(shop.project.getDiagram(), customer.x, customer.y);
		// Gives the painter time to draw the shop, so the next hover hit-tests the drawn shop.
		Thread.sleep(200);
		AppFixture.move(shop.project.getDiagram(), customer.x, customer.y + 1);
		// switched to before the painter draws it: a click there must not reach the shop
		AppFixture.onEdt(() -> {
			// Keeps the empty diagram undrawn, so the click arrives before its first drawing,
			// while the last hit test still belongs to the shop.
			empty.getDiagram().setWaitForDrawing(true);
			Project.setCurrentProject(empty);
		});
		AppFixture.click(empty.getDiagram(), customer.x, customer.y, 0, 1);
		AppFixture.onEdt(() -> empty.getDiagram().setWaitForDrawing(false));
		assertFalse(shop.view(shop.customer).isSelected());
		assertTrue(empty.getMarker().getSelectedComponents().isEmpty());
	}

	/** The icon bar button with the given tool tip. */
	private static JButton arrow(String toolTip) {
		// Breadth-first search of the icon bar; throws an AssertionError naming the tool tip when
		// no button has it.
		java.util.List<java.awt.Container> todo = new java.util.ArrayList<>(java.util.List.of(IconBar.getInstance()));
		while (!todo.isEmpty()) {
			for (java.awt.Component c : todo.remove(0).getComponents()) {
				if (c instanceof JButton && toolTip.equals(((JButton) c).getToolTipText())) {
					return (JButton) c;
				}
				todo.add((java.awt.Container) c);
			}
		}
		throw new AssertionError(toolTip);
	}

	private static void rename(Shop shop, String name) throws Exception {
		AppFixture.onEdt(() -> {
			shop.customer.setName(name);
			shop.project.getHistory().admitRecording();
		});
	}

	private static void addEntity(Project p, String name) throws Exception {
		AppFixture.onEdt(() -> {
			Entity e = new Entity();
			e.setName(name);
			// At (2,8), below the shop's components, which lie at y = 2 and y = 5.
			e.setPosition(new Anchor.PointAnchor(2, 8));
			p.getModel().addComponent(e);
			p.getHistory().admitRecording();
		});
	}
}
