package er;

import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.io.File;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileFilter;

import er.model.Anchor;
import er.model.AttributeModel;
import er.model.ComponentModel;
import er.model.impl.Attribute;
import er.model.impl.Diagram;
import er.model.impl.Entity;
import er.model.impl.Relationship;
import er.model.impl.RelationshipEdge;

/**
 * Test helper: a small diagram "Shop" (Customer with key id and derived total, buys, Product without attributes)
 * built through the model API of a real, current project; and the menu, file chooser and option pane handling the
 * shell tests share.
 */
public final class Shop {

	public final Project project;
	public final Entity customer = new Entity();
	public final Entity product = new Entity();
	public final Relationship buys = new Relationship();
	public final RelationshipEdge toCustomer = new RelationshipEdge();
	public final RelationshipEdge toProduct = new RelationshipEdge();
	public final Attribute id = new Attribute();
	public final Attribute total = new Attribute();

	/** A new project made current, holding the shop diagram under the given name. */
	public static Shop create(String name) throws Exception {
		Project p = AppFixture.newProject();
		// The model is built on the event thread.
		return AppFixture.onEdt(() -> new Shop(p, name));
	}

	private Shop(Project p, String name) throws Exception {
		project = p;
		// The cast requires the project's model to be a Diagram.
		Diagram d = (Diagram) p.getModel();
		d.setName(name);
		customer.setName("Customer");
		product.setName("Product");
		buys.setName("buys");
		id.setName("id");
		id.setType(AttributeModel.TYPE_KEY);
		total.setName("total");
		total.setType(AttributeModel.TYPE_DERIVED);
		total.setDescription("sum of all bought prices");
		// A row at y = 2 with the relationship 5 units between the entities; the two attributes
		// sit below Customer at y = 5.
		customer.setPosition(new Anchor.PointAnchor(2, 2));
		buys.setPosition(new Anchor.PointAnchor(7, 2));
		product.setPosition(new Anchor.PointAnchor(12, 2));
		id.setPosition(new Anchor.PointAnchor(1, 5));
		total.setPosition(new Anchor.PointAnchor(4, 5));
		// Every component is added to the diagram before any docking happens.
		for (ComponentModel c : new ComponentModel[] { customer, product, buys, toCustomer, toProduct, id, total }) {
			d.addComponent(c);
		}
		// Relationship edges take the entity at end 0 and the relationship at end 1; attribute
		// edges take the entity at end 1.
		customer.dock(toCustomer, 0);
		buys.dock(toCustomer, 1);
		product.dock(toProduct, 0);
		buys.dock(toProduct, 1);
		customer.dock(id.getAttributeEdge(), 1);
		customer.dock(total.getAttributeEdge(), 1);
		// Drawing creates the views and renderers that view() and at() read.
		p.getDiagram().draw();
		p.getHistory().admitRecording();
	}

	/** The diagram view of a model component. */
	public er.view.diagram.Component view(ComponentModel model) {
		return project.getDiagram().getComponent(model);
	}

	/** The centre of a component in the coordinates of the diagram panel (for mouse events). */
	public Point at(ComponentModel model) throws Exception {
		return AppFixture.onEdt(() -> {
			Rectangle r = view(model).getRenderer().getBounds();
			// Renderer bounds are in diagram coordinates; convertPointBack maps them to panel
			// coordinates for mouse events.
			return project.getDiagram().convertPointBack(new Point((int) r.getCenterX(), (int) r.getCenterY()));
		});
	}

	/** The menu item reached by the given texts, e.g. "File", "Export", "Image...". */
	public static JMenuItem item(String... path) throws Exception {
		return AppFixture.onEdt(() -> {
			Component[] items = er.view.Menu.getInstance().getComponents();
			JMenuItem found = null;
			for (String text : path) {
				found = null;
				for (Component c : items) {
					// There is no break, so when several items share a text the last one wins.
					if (c instanceof JMenuItem && text.equals(((JMenuItem) c).getText())) {
						found = (JMenuItem) c;
					}
				}
				if (found == null) {
					throw new AssertionError(String.join(" > ", path) + " not found");
				}
				// An item that is not a menu leaves nothing to search, so a longer path fails at
				// its next text.
				items = found instanceof JMenu ? ((JMenu) found).getMenuComponents() : new Component[0];
			}
			return found;
		});
	}

	/**
	 * Clicks the menu item after the window has been repainted (the menus set their items' enabled state while
	 * painting), without waiting for dialogs the click opens.
	 */
	public static void fire(String... path) throws Exception {
		JMenuItem item = item(path);
		// Disabled items ignore doClick, so the repaint that sets their state must be handled
		// first.
		AppFixture.onEdt(() -> er.view.MainFrame.getInstance().repaint());
		AppFixture.idle();
		// Clicked in a later event so that a modal dialog opened by the click does not block the
		// caller, which answers it through choose or reply.
		SwingUtilities.invokeLater(item::doClick);
	}

	/**
	 * Answers the next file chooser: chooses the filter whose description starts with the given text, selects the
	 * file and approves. Returns the thread; join it to wait.
	 */
	public static Thread choose(String filter, File file) {
		return poll(w -> {
			JFileChooser fc = find(w, JFileChooser.class);
			if (fc == null) {
				return false;
			}
			// Every filter whose description starts with the text is set in turn, so the last
			// match stays; with no match the current filter is kept.
			for (FileFilter f : fc.getChoosableFileFilters()) {
				if (f.getDescription().startsWith(filter)) {
					fc.setFileFilter(f);
				}
			}
			fc.setSelectedFile(file);
			fc.approveSelection();
			return true;
		});
	}

	/** Waits for the next option pane, presses its button with the given text and returns the pane's message. */
	public static String reply(String button) throws Exception {
		AtomicReference<String> message = new AtomicReference<>();
		poll(w -> {
			JOptionPane pane = find(w, JOptionPane.class);
			// The button is looked up only inside the option pane, not in the rest of the dialog.
			AbstractButton b = pane == null ? null : find(pane, AbstractButton.class, button);
			if (b != null) {
				message.set(String.valueOf(pane.getMessage()));
				SwingUtilities.invokeLater(b::doClick);
			}
			return b != null;
		}).join();
		AppFixture.idle();
		return message.get();
	}

	private interface Handler {
		boolean handle(Window w);
	}

	/** Polls the showing dialogs on the event thread until the handler takes one (at most 10 s). */
	private static Thread poll(Handler handler) {
		Thread t = new Thread(() -> {
			try {
				// Polls 200 times, 50 ms apart, for at most about 10 s.
				for (int i = 0; i < 200; i++) {
					Thread.sleep(50);
					if (AppFixture.onEdt(() -> {
						for (Window w : Window.getWindows()) {
							if (w instanceof JDialog && w.isShowing() && handler.handle(w)) {
								return true;
							}
						}
						return false;
					})) {
						return;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		});
		// A daemon thread, so a dialog that never comes does not keep the JVM alive.
		t.setDaemon(true);
		t.start();
		return t;
	}

	private static <T> T find(Component c, Class<T> type) {
		return find(c, type, null);
	}

	private static <T> T find(Component c, Class<T> type, String text) {
		// A text may only be given with a button type, since the match casts to AbstractButton.
		if (type.isInstance(c) && (text == null || text.equals(((AbstractButton) c).getText()))) {
			return type.cast(c);
		}
		if (c instanceof Container) {
			for (Component child : ((Container) c).getComponents()) {
				T found = find(child, type, text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
