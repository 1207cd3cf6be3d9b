/*
 * Drives the running application through its Swing components to test the model check and the
 * business rules dialog. Every UI read or action goes through AppFixture.onEdt, and each test
 * builds its own sample diagram with Shop.create. The check test toggles the "Check diagram" and
 * "Highlight errors automatically" buttons on and off again inside finally blocks, so later tests
 * find them off. The helpers walk component trees depth first, parents before children, and the
 * index arithmetic in the rules test relies on that order.
 */
package er.view;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import er.AppFixture;
import er.Shop;
import er.control.ModelChecker;
import er.model.BusinessRuleModel;
import er.model.impl.BusinessRule;
import er.util.Util;

/** Jobs 20 (model check: error summary, tint, status line) and 21 (business rules dialog). */
class CheckAndRulesTest {

	@Test
	void modelCheckListsSelectsTintsAndShowsErrors() throws Exception {
		Shop shop = Shop.create("Check");
		// The same button opens the error summary here and closes it in the finally block.
		AppFixture.onEdt(() -> button("Check diagram").doClick());
		List<JTextArea> entries = AppFixture.onEdt(() -> texts(ErrorSummaryFrame.getInstance()));
		String productError;
		try {
			assertTrue(ErrorSummaryFrame.getInstance().isShowing());
			// Product has no attributes: its entry names it, and a click selects and centres it
			JTextArea product = entries.stream().filter(t -> t.getText().contains("Product")).findFirst().orElseThrow();
			productError = product.getText();
			// A single click at (2, 2) inside the Product entry's text area.
			AppFixture.mouse(product, MouseEvent.MOUSE_CLICKED, 2, 2, 0, 1);
			// After the click the selection must hold exactly Product's view and nothing else.
			assertEquals(List.of(shop.view(shop.product)), new ArrayList<>(shop.project.getMarker().getSelectedComponents()));
		} finally {
			AppFixture.onEdt(() -> button("Check diagram").doClick());
		}
		assertFalse(ErrorSummaryFrame.getInstance().isVisible());

		// the status line shows the first error of the component under the mouse
		AppFixture.move(shop.project.getDiagram(), 5, 5);
		// Over (5, 5), where there is no component, the status line is blank; trim allows for
		// padding spaces.
		assertEquals("", AppFixture.onEdt(() -> status()).trim());
		Point p = shop.at(shop.product);
		AppFixture.move(shop.project.getDiagram(), p.x, p.y);
		assertEquals(productError, AppFixture.onEdt(() -> status()));

		// auto check tints the faulty Product, not the sound Customer
		int plain = AppFixture.onEdt(() -> fill(shop, shop.product));
		int customer = AppFixture.onEdt(() -> fill(shop, shop.customer));
		AppFixture.onEdt(() -> button("Highlight errors automatically").doClick());
		try {
			// The icon bar button toggles the checker's auto-correct flag.
			assertTrue(ModelChecker.getInstance().isAutoCorrect());
			assertNotEquals(plain, AppFixture.onEdt(() -> fill(shop, shop.product)));
			assertEquals(customer, AppFixture.onEdt(() -> fill(shop, shop.customer)));
		} finally {
			AppFixture.onEdt(() -> button("Highlight errors automatically").doClick());
		}
		// Turning highlighting off again gives Product its original colour back.
		assertEquals(plain, AppFixture.onEdt(() -> fill(shop, shop.product)));
	}

	@Test
	void businessRulesAreEditedAndStoredOnClose() throws Exception {
		Shop shop = Shop.create("Rules");
		// The click is queued rather than waited for, and the test thread then polls for the
		// dialog for up to 100 × 50 ms, that is five seconds.
		SwingUtilities.invokeLater(() -> button("Business rules").doClick());
		JDialog dialog = null;
		for (int i = 0; i < 100 && dialog == null; i++) {
			Thread.sleep(50);
			dialog = AppFixture.onEdt(CheckAndRulesTest::rulesDialog);
		}
		// An effectively final copy, so the lambda below can use it.
		JDialog d = dialog;
		AppFixture.onEdt(() -> {
			// descriptions: the entity rows show name, attributes and key
			List<JTextArea> texts = texts(d);
			// Going by the assertions, the text areas after an entity's name hold its description
			// (+1), its attributes (+2) and its key (+3).
			int customer = indexOf(texts, "Customer");
			assertEquals("id[K], total[D]", texts.get(customer + 2).getText());
			assertEquals("id", texts.get(customer + 3).getText());
			texts.get(customer + 1).setText("buys things");
			// constraints: add two, edit them, delete the first
			find(d, "Add constraint").doClick();
			find(d, "Add constraint").doClick();
			texts = texts(d);
			// The two new constraint areas come just before the last area, which belongs to the
			// derivation, hence size − 3 and size − 2. find returns the first "Delete" button in
			// tree order, so the first rule is removed.
			texts.get(texts.size() - 3).setText("first rule");
			texts.get(texts.size() - 2).setText("second rule");
			find(d, "Delete").doClick();
			// derivations: the derived attribute total, numbered after the constraints
			texts = texts(d);
			assertEquals("sum of all bought prices", texts.get(texts.size() - 1).getText());
			texts.get(texts.size() - 1).setText("sum of prices");
			// Closing the window is what stores the edits; the asserts after idle read them from
			// the model.
			d.dispatchEvent(new WindowEvent(d, WindowEvent.WINDOW_CLOSING));
		});
		AppFixture.idle();
		assertFalse(d.isShowing());
		assertEquals("buys things", shop.customer.getDescription());
		assertEquals("sum of prices", shop.total.getDescription());
		List<String> rules = new ArrayList<>();
		for (BusinessRuleModel br : shop.project.getModel().getBusinessRules()) {
			rules.add(br.getType() + ":" + br.getText());
		}
		// Only the remaining constraint shows up as a business rule. The derivation's text is
		// stored as the description of total.
		assertEquals(List.of("2:second rule"), rules);
	}

	@Test
	void ruleReadBackFromItsBytesCanBeEdited() throws Exception {
		// Serializes a rule to bytes and reads it back, so setText is exercised on a deserialized
		// instance.
		BusinessRule rule = (BusinessRule) Util.getObjectFromBytes(Util.getBytesForObject(new BusinessRule("first rule")));
		rule.setText("second rule");
		assertEquals("second rule", rule.getText());
	}

	/** The icon bar button with the given tool tip. */
	private static AbstractButton button(String toolTip) {
		// Returns the first icon bar button, in depth-first order, whose tool tip matches;
		// otherwise fails with the tool tip text.
		for (Component c : all(IconBar.getInstance())) {
			if (c instanceof AbstractButton && toolTip.equals(((AbstractButton) c).getToolTipText())) {
				return (AbstractButton) c;
			}
		}
		throw new AssertionError(toolTip);
	}

	private static AbstractButton find(Container root, String text) {
		for (Component c : all(root)) {
			if (c instanceof AbstractButton && text.equals(((AbstractButton) c).getText())) {
				return (AbstractButton) c;
			}
		}
		throw new AssertionError(text);
	}

	/**
	 * Returns null until a BusinessRulesDialog is showing, which lets the caller keep polling.
	 */
	private static JDialog rulesDialog() {
		for (Window w : Window.getWindows()) {
			if (w instanceof BusinessRulesDialog && w.isShowing()) {
				return (JDialog) w;
			}
		}
		return null;
	}

	private static List<JTextArea> texts(Container root) {
		List<JTextArea> texts = new ArrayList<>();
		for (Component c : all(root)) {
			if (c instanceof JTextArea) {
				texts.add((JTextArea) c);
			}
		}
		return texts;
	}

	/**
	 * Pre-order: each component is followed by all of its descendants. indexOf, find and texts
	 * depend on this order.
	 */
	private static List<Component> all(Container root) {
		List<Component> all = new ArrayList<>();
		for (Component c : root.getComponents()) {
			all.add(c);
			if (c instanceof Container) {
				all.addAll(all((Container) c));
			}
		}
		return all;
	}

	private static int indexOf(List<JTextArea> texts, String text) {
		for (int i = 0; i < texts.size(); i++) {
			if (texts.get(i).getText().equals(text)) {
				return i;
			}
		}
		throw new AssertionError(text);
	}

	private static String status() {
		// The status text is taken from the first JLabel inside the status bar; the method returns
		// null if there is none.
		for (Component c : all(MainFrame.getInstance().getStatusBar())) {
			if (c instanceof javax.swing.JLabel) {
				return ((javax.swing.JLabel) c).getText();
			}
		}
		return null;
	}

	/** The colour a component is painted with inside, near its top left corner. */
	private static int fill(Shop shop, er.model.ComponentModel model) {
		// The image reaches to the far corner of the bounds because the view paints at diagram
		// coordinates. The pixel at (x + 5, y + 5) lies inside the component's top-left area.
		java.awt.Rectangle r = shop.view(model).getRenderer().getBounds();
		BufferedImage image = new BufferedImage(r.x + r.width, r.y + r.height, BufferedImage.TYPE_INT_RGB);
		shop.view(model).paint(image.createGraphics());
		return image.getRGB(r.x + 5, r.y + 5);
	}
}
