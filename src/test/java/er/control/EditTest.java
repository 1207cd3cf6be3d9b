/*
 * Drives the edit commands on diagrams built by the Shop fixture: deletion by the Delete key and
 * the Edit menu, undo and redo by keys and icon bar buttons, copy and paste at the mouse, and
 * copying the selection as an image to the system clipboard. Selections go through the project's
 * Marker as Ctrl+clicks would. Keys and icon clicks are sent only after a repaint of the main
 * window and an idle wait, because painting sets the enabled state of menu items and buttons. One
 * more test checks that equal changes on a Domain give equal events.
 */
package er.control;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;

import org.junit.jupiter.api.Test;

import er.AppFixture;
import er.Shop;
import er.model.AttributeModel;
import er.model.DomainModel;
import er.model.EntityModel;
import er.model.impl.Domain;
import er.model.impl.GeneralizationSpot;
import er.model.impl.SpecializationEdge;
import er.util.ViewUpdater;
import er.view.DrawingField;
import er.view.IconBar;
import er.view.MainFrame;

/** Jobs 10 (delete), 11 (copy and paste), 12 (copy as image) and 13 (undo and redo). */
class EditTest {

	@Test
	void deleteWithTheKeyAndTheMenuThenUndoAndRedo() throws Exception {
		Shop shop = Shop.create("Delete");
		// Product specializes Customer through a spot; its option is set after the edge's properties pane was shown
		GeneralizationSpot spot = new GeneralizationSpot();
		SpecializationEdge toSub = new SpecializationEdge();
		AppFixture.onEdt(() -> {
			shop.project.getModel().addComponent(spot);
			shop.project.getModel().addComponent(toSub);
			shop.customer.dock(spot.getGeneralizationEdge(), 1);
			spot.dock(toSub, 0);
			shop.product.dock(toSub, 1);
			// The converting option changes only after the edge was pressed, and admitRecording
			// then records the whole setup, so undoing both deletions must bring option 2 back.
			shop.project.getMarker().pressOn(shop.view(toSub));
			spot.setConvertingOption(2);
			shop.project.getHistory().admitRecording();
		});
		select(shop, shop.product, shop.toProduct);
		// Product and its edge to buys are both selected, so both must leave the model.
		key(KeyEvent.VK_DELETE, 0);
		assertFalse(shop.project.getModel().getEntities().contains(shop.product));
		assertFalse(shop.project.getModel().getEdges().contains(shop.toProduct));
		select(shop, shop.customer);
		Shop.fire("Edit", "Delete");
		// fire posts the click with invokeLater, so idle waits for it to run before the checks.
		AppFixture.idle();
		// an edge not selected stays, undocked from the deleted node
		assertTrue(shop.project.getModel().getEntities().isEmpty());
		// toCustomer was not selected: it stays in the model, but its entity end is now null.
		assertSame(null, shop.toCustomer.getEntity());
		assertTrue(shop.project.getMarker().getSelectedComponents().isEmpty());

		// undo both with Ctrl+Z and the icon, redo with Ctrl+Y and the icon
		key(KeyEvent.VK_Z, InputEvent.CTRL_DOWN_MASK);
		// The first undo reverses only the later deletion: Customer alone is back and docked to
		// toCustomer again.
		assertEquals(List.of(shop.customer), new ArrayList<>(shop.project.getModel().getEntities()));
		assertSame(shop.customer, shop.toCustomer.getEntity());
		// The second undo reverses the first deletion, restoring Product, its edge and the spot's
		// option.
		click("Undo");
		assertEquals(2, shop.project.getModel().getEntities().size());
		assertSame(shop.product, shop.toProduct.getEntity());
		assertEquals(2, spot.getConvertingOption());
		// Redo reapplies in the same order: Ctrl+Y removes Product again, then the Redo icon
		// removes Customer.
		key(KeyEvent.VK_Y, InputEvent.CTRL_DOWN_MASK);
		assertFalse(shop.project.getModel().getEntities().contains(shop.product));
		click("Redo");
		assertTrue(shop.project.getModel().getEntities().isEmpty());
	}

	@Test
	void copyAndPasteAtTheMouseKeepingEdgesBetweenCopies() throws Exception {
		Shop shop = Shop.create("Copy");
		select(shop, shop.customer, shop.id);
		key(KeyEvent.VK_C, InputEvent.CTRL_DOWN_MASK);
		// The mouse position over the diagram panel is where the paste is centred.
		AppFixture.move(shop.project.getDiagram(), 300, 250);
		key(KeyEvent.VK_V, InputEvent.CTRL_DOWN_MASK);

		List<EntityModel> entities = new ArrayList<>(shop.project.getModel().getEntities());
		// The copies are found by removing the originals; exactly one new entity and one new
		// attribute must remain.
		entities.removeAll(List.of(shop.customer, shop.product));
		List<AttributeModel> attributes = new ArrayList<>(shop.project.getModel().getAttributes());
		attributes.removeAll(List.of(shop.id, shop.total));
		assertEquals(1, entities.size());
		assertEquals(1, attributes.size());
		EntityModel copy = entities.get(0);
		assertNotSame(shop.customer, copy);
		// the copied attribute is docked to the copied entity
		assertSame(copy, attributes.get(0).getAttributeEdge().getNode(1));
		// The copied attribute is the copy's only attribute, so the edge between the copies is
		// rebuilt and not left on Customer.
		assertEquals(List.of(attributes.get(0)), new ArrayList<>(copy.getAttributes()));
		// the copies are centred at the mouse
		Rectangle bounds = AppFixture.onEdt(() -> {
			Rectangle r = shop.view(copy).getRenderer().getBounds();
			r.add(shop.view(attributes.get(0)).getRenderer().getBounds());
			return r;
		});
		// convertPoint maps panel coordinates into the system of the renderer bounds; the centre
		// of both copies' union must lie within 8 of it.
		Point mouse = AppFixture.onEdt(() -> shop.project.getDiagram().convertPoint(new Point(300, 250)));
		assertEquals(mouse.x, bounds.getCenterX(), 8);
		assertEquals(mouse.y, bounds.getCenterY(), 8);
	}

	@Test
	void copyAsImageToTheClipboard() throws Exception {
		Shop shop = Shop.create("Image");
		select(shop, shop.customer, shop.product);
		Shop.fire("Edit", "Copy as image to clipboard");
		AppFixture.idle();
		// fire posts the click later, so the idle before this read lets the copy finish.
		Image image = (Image) Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.imageFlavor);
		Rectangle bounds = AppFixture.onEdt(() -> {
			Rectangle r = shop.view(shop.customer).getRenderer().getBounds();
			r.add(shop.view(shop.product).getRenderer().getBounds());
			return r;
		});
		// The image is the union of both renderer bounds plus a border of a fifth of the scale
		// size on each side; a scale size of 22 gives 22 / 5 = 4, so the width is bounds.width +
		// 8.
		int border = shop.project.getModel().getScaleSize() / 5;
		assertEquals(bounds.width + 2 * border, image.getWidth(null));
		assertEquals(bounds.height + 2 * border, image.getHeight(null));
	}

	@Test
	void equalChangesFromAnEmptyValueGiveEqualEvents() throws Exception {
		DomainModel domain = new Domain();
		List<ViewUpdater.ModelChangeEvent> events = new ArrayList<>();
		domain.addModelListener(events::add);
		// Each call is taken to fire one event, so indexes 0 and 2 are the two settings of "x",
		// one before and one after the deletion.
		domain.setDefault("x");
		domain.deleteDefault();
		domain.setDefault("x");
		assertEquals(events.get(0), events.get(2));
	}

	/** Selects the components as Ctrl+clicks would. */
	private static void select(Shop shop, er.model.ComponentModel... models) throws Exception {
		AppFixture.onEdt(() -> {
			Marker marker = shop.project.getMarker();
			// Clicking on nothing first clears the selection, so only the listed models end up
			// selected.
			marker.click(null);
			// setAddOnClick returns the previous mode, kept so it can be restored afterwards.
			boolean add = marker.setAddOnClick(true);
			for (er.model.ComponentModel m : models) {
				marker.click(shop.view(m));
			}
			// Restoring the mode keeps later clicks in the test from adding to the selection.
			marker.setAddOnClick(add);
		});
	}

	/** Presses the key on the drawing field after the window was repainted (which sets the menu items' state). */
	private static void key(int code, int modifiers) throws Exception {
		AppFixture.onEdt(() -> MainFrame.getInstance().repaint());
		AppFixture.idle();
		// The KEY_PRESSED event with CHAR_UNDEFINED is dispatched directly to the drawing field;
		// the idle after it lets work it posts finish.
		AppFixture.onEdt(() -> DrawingField.getInstance().dispatchEvent(new KeyEvent(DrawingField.getInstance(),
				KeyEvent.KEY_PRESSED, System.currentTimeMillis(), modifiers, code, KeyEvent.CHAR_UNDEFINED)));
		AppFixture.idle();
	}

	/** Clicks the icon bar button with the tool tip after a repaint (which sets the buttons' state). */
	private static void click(String toolTip) throws Exception {
		AppFixture.onEdt(() -> MainFrame.getInstance().repaint());
		AppFixture.idle();
		// doClick runs inside onEdt, so the button's listeners have run when this returns.
		AppFixture.onEdt(() -> icon(toolTip).doClick());
	}

	private static AbstractButton icon(String toolTip) {
		// Breadth-first walk of the icon bar's component tree, returning the first button with the
		// tool tip, or an AssertionError naming it.
		List<java.awt.Container> todo = new ArrayList<>(List.of(IconBar.getInstance()));
		while (!todo.isEmpty()) {
			for (java.awt.Component c : todo.remove(0).getComponents()) {
				if (c instanceof AbstractButton && toolTip.equals(((AbstractButton) c).getToolTipText())) {
					return (AbstractButton) c;
				}
				todo.add((java.awt.Container) c);
			}
		}
		throw new AssertionError(toolTip);
	}
}
