/*
 * Tests the diagram controller by sending synthetic mouse and key events to the Diagram panel of a
 * new project for each test. Nodes and edges are added by pressing a palette element and then
 * clicking on the diagram. Helpers convert between view points and diagram points, and settle
 * waits until the painter has drawn, so the renderer can find components under the pointer. One
 * test moves the real pointer with java.awt.Robot to check that it snaps onto an edge end, and it
 * parks the pointer at (0, 0) again afterwards.
 */
package er.view.diagram;

import static er.AppFixture.click;
import static er.AppFixture.drag;
import static er.AppFixture.idle;
import static er.AppFixture.mouse;
import static er.AppFixture.move;
import static er.AppFixture.onEdt;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import er.AppFixture;
import er.Project;
import er.control.Editing;
import er.control.ModelChecker;
import er.control.Painter;
import er.model.Anchor;
import er.model.AttributeModel;
import er.model.EntityModel;
import er.model.GeneralizationSpotModel;
import er.model.RelationshipEdgeModel;
import er.model.RelationshipModel;
import er.model.SpecializationEdgeModel;
import er.util.PropertyUtilities;
import er.view.Elements;
import er.view.MainFrame;
import er.view.Menu;
import er.view.Properties;
import er.view.properties.ComponentProperties;

import java.awt.AWTEvent;
import java.awt.Cursor;
import java.awt.MouseInfo;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.Toolkit;
import java.awt.event.AWTEventListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.MenuElement;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;
import javax.swing.border.BevelBorder;
import javax.swing.border.TitledBorder;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The diagram view driven by mouse events on the Diagram panel: adding, selecting, moving, docking,
 * renaming and the context menus.
 */
class DiagramControllerTest {

	/**
	 * Palette indices; each element sits at child index 2 × element of Elements, as palette and
	 * bevel use them.
	 */
	private static final int ENTITY = 0, RELATIONSHIP = 1, RELATIONSHIP_EDGE = 2, ATTRIBUTE = 3, SPOT = 4,
			SPECIALIZATION_EDGE = 5;

	private Project project;
	private Diagram diagram;

	/**
	 * Every test starts from a new project and its diagram.
	 */
	@BeforeEach
	void setUp() throws Exception {
		project = AppFixture.newProject();
		diagram = project.getDiagram();
	}

	@Test
	void addsNodesFromThePalette() throws Exception {
		Entity entity = add(ENTITY, 60, 60);
		Relationship relationship = add(RELATIONSHIP, 220, 60);
		assertEquals(1, project.getModel().getEntities().size());
		assertEquals(1, project.getModel().getRelationships().size());
		// at converts the view point to diagram coordinates before looking up the component.
		assertSame(relationship, at(220, 60));
		// A newly added node becomes the clicked component, and the one added before it is no
		// longer selected.
		assertTrue(relationship.isClicked() && !entity.isSelected());
		// attribute: the first click docks it on the entity, the second places it
		Attribute attribute = (Attribute) add(ATTRIBUTE, 60, 60, 60, 160);
		AttributeModel a = attribute.getModel();
		assertSame(entity.getModel(), a.getAttributeEdge().getDockedNode());
		assertInstanceOf(Anchor.NodeAnchor.class, a.getAttributeEdge().getAnchor(1));
		// the edge ends at the attribute's side facing the entity, not below it
		assertEquals(Anchor.NodeAnchor.SIDE_ABOVE, ((Anchor.NodeAnchor) a.getAttributeEdge().getAnchor(0)).getSide());
		assertNotNull(diagram.getComponent(a.getAttributeEdge()));
		// generalization spot: docked on its super entity
		GeneralizationSpot spot = (GeneralizationSpot) add(SPOT, 60, 60, 160, 160);
		assertSame(entity.getModel(), spot.getModel().getGeneralizationEdge().getSuperEntity());
		assertInstanceOf(GeneralizationEdge.class, diagram.getComponent(spot.getModel().getGeneralizationEdge()));
		// the chosen palette element is shown pressed in until it is pressed again
		palette(ENTITY);
		assertEquals(BevelBorder.LOWERED, bevel(ENTITY));
		palette(ENTITY);
		assertEquals(BevelBorder.RAISED, bevel(ENTITY));
	}

	@Test
	void addsEdgesBetweenTwoNodes() throws Exception {
		Entity entity = add(ENTITY, 60, 60);
		Relationship relationship = add(RELATIONSHIP, 220, 60);
		Entity sub = add(ENTITY, 220, 200);
		palette(RELATIONSHIP_EDGE);
		click(diagram, 60, 60, 0, 1);
		click(diagram, 220, 60, 0, 1);
		// The first click chooses the entity end and the second the relationship end; the new edge
		// is then selected.
		RelationshipEdgeModel edge = relationship.getModel().getRelationshipEdges().iterator().next();
		assertSame(entity.getModel(), edge.getEntity());
		assertTrue(edge.getAnchor(0) instanceof Anchor.NodeAnchor && edge.getAnchor(1) instanceof Anchor.NodeAnchor);
		assertTrue(diagram.getComponent(edge).isSelected());
		// The spot docks on the entity at (60, 60) and is placed at (60, 200). The specialization
		// edge then runs from the spot to the sub entity at (220, 200).
		GeneralizationSpot spot = (GeneralizationSpot) add(SPOT, 60, 60, 60, 200);
		palette(SPECIALIZATION_EDGE);
		click(diagram, 60, 200, 0, 1);
		click(diagram, 220, 200, 0, 1);
		SpecializationEdgeModel s = spot.getModel().getSpecializationEdges().iterator().next();
		assertSame(sub.getModel(), s.getSubEntity());
		assertInstanceOf(SpecializationEdge.class, diagram.getComponent(s));
	}

	@Test
	void selectsByClickBoxAndSelectAllAndHoverShowsTheFirstError() throws Exception {
		Entity entity = add(ENTITY, 60, 60);
		Relationship relationship = add(RELATIONSHIP, 220, 60);
		click(diagram, 60, 60, 0, 1);
		assertEquals(List.of(entity), List.copyOf(project.getMarker().getSelectedComponents()));
		// Ctrl adds the relationship to the selection; a plain click on empty space at (150, 250)
		// clears it.
		click(diagram, 220, 60, InputEvent.CTRL_DOWN_MASK, 1);
		assertEquals(new HashSet<>(List.of(entity, relationship)), new HashSet<>(project.getMarker().getSelectedComponents()));
		click(diagram, 150, 250, 0, 1);
		assertTrue(project.getMarker().getSelectedComponents().isEmpty());
		// box around the relationship only; the properties pane follows
		drag(diagram, 150, 10, 290, 120);
		assertEquals(List.of(relationship), List.copyOf(project.getMarker().getSelectedComponents()));
		assertSame(relationship.getModel(), ((ComponentProperties) Properties.getInstance().getComponent(0)).getModel());
		onEdt(() -> Editing.getInstance().selectAllComponents(project));
		assertEquals(2, project.getMarker().getSelectedComponents().size());
		// Shift and a box with the right button deselect; the remaining one is the clicked one, then none
		deselect(150, 10, 290, 120);
		assertEquals(List.of(entity), List.copyOf(project.getMarker().getSelectedComponents()));
		assertTrue(entity.isClicked());
		assertSame(entity.getModel(), ((ComponentProperties) Properties.getInstance().getComponent(0)).getModel());
		deselect(10, 10, 130, 120);
		assertSame(null, project.getMarker().getClickedComponent());
		// hover: the status bar shows the hovered component's first error
		onEdt(() -> ModelChecker.getInstance().setAutoCorrect(true));
		try {
			// Moving away first and then onto the entity makes the pointer enter it, so it becomes
			// the focused component.
			move(diagram, 150, 250);
			move(diagram, 60, 60);
			assertSame(entity, project.getMarker().getFocusedComponent());
			JLabel status = (JLabel) MainFrame.getInstance().getStatusBar().getComponent(0);
			assertEquals(entity.getModel().getLastErrors().get(0).toString(), status.getText());
		} finally {
			onEdt(() -> ModelChecker.getInstance().setAutoCorrect(false));
		}
	}

	@Test
	void movesNodesAndRedocksAnEdgeEnd() throws Exception {
		Entity entity = add(ENTITY, 60, 60);
		Relationship relationship = add(RELATIONSHIP, 220, 60);
		Entity other = add(ENTITY, 220, 220);
		Anchor.PointAnchor before = entity.getModel().getPosition();
		drag(diagram, 60, 60, 100, 120);
		// Model positions are view pixels divided by the scale size. A drag by (40, 60) at scale
		// 40 moves the entity by (1, 1.5).
		double scale = project.getModel().getScaleSize();
		assertEquals(before.x + 40 / scale, entity.getModel().getPosition().x, 1e-6);
		assertEquals(before.y + 60 / scale, entity.getModel().getPosition().y, 1e-6);
		// the middle button moves nothing: the dummy stays on the entity
		double x = entity.getModel().getPosition().x;
		// The painter has to draw first, so that the press below finds the entity under the
		// pointer.
		settle();
		middle(MouseEvent.MOUSE_PRESSED, 100, 120);
		middle(MouseEvent.MOUSE_DRAGGED, 160, 160);
		// The middle button must not move the mover's dummy: its entity keeps the real entity's
		// bounds.
		assertEquals(entity.getRenderer().getBounds(), onEdt(() -> project.getMover().getDummyComponents().stream()
				.filter(c -> c instanceof Entity).findAny().get().getRenderer().getBounds()));
		middle(MouseEvent.MOUSE_RELEASED, 160, 160);
		assertEquals(x, entity.getModel().getPosition().x, 1e-6);
		// relationship edge from the entity (end 0) to the relationship; then its entity end onto the other entity
		palette(RELATIONSHIP_EDGE);
		click(diagram, 100, 120, 0, 1);
		click(diagram, 220, 60, 0, 1);
		RelationshipEdgeModel edge = relationship.getModel().getRelationshipEdges().iterator().next();
		// Both points are converted from diagram to view coordinates: end 0 of the edge and the
		// centre of the edge's bounds.
		Point end = view(diagram.getPoint(edge.getAnchor(0)));
		Point middle = view(diagram.getComponent(edge).getRenderer().getBounds());
		// The edge is selected first, so the drag that follows picks up its end instead of
		// starting a box.
		click(diagram, middle.x, middle.y, 0, 1);
		drag(diagram, end.x, end.y, 220, 220);
		assertSame(other.getModel(), edge.getEntity());
		assertTrue(other.getModel().getRelationshipEdges().contains(edge));
		assertFalse(entity.getModel().getRelationshipEdges().contains(edge));
		// After the drop, the edge no longer has a clicked point, shown as −1.
		assertEquals(-1, ((Edge) diagram.getComponent(edge)).getClickedPoint());
		// Undo puts the edge end back on the first entity.
		onEdt(() -> project.getHistory().stepBackward());
		assertSame(entity.getModel(), edge.getEntity());
	}

	@Test
	void edgeCopiesAndAnchorsStandApart() throws Exception {
		// a generalization edge not yet at a spot can be copied; a point at its spot end is set and says so
		assertNotNull(project.getModel().newGeneralizationEdge().copy());
		GeneralizationSpotModel spot = project.getModel().newGeneralizationSpot();
		assertTrue(spot.getGeneralizationEdge().setAnchor(new Anchor.PointAnchor(1, 1), 0));
		// a node anchor that took another's values keeps a point anchor of its own
		Anchor.NodeAnchor anchor = new Anchor.NodeAnchor(), other = new Anchor.NodeAnchor();
		// takeValues reports success, but the anchor keeps its own point anchor: changing the
		// other one leaves it at 0.
		assertTrue(anchor.takeValues(other));
		other.getPointAnchor().setX(5);
		assertEquals(0, anchor.getPointAnchor().getX());
	}

	@Test
	void dragsManyComponentsAndPaintsThemWithinTheFrame() throws Exception {
		// more than twenty dragged: the renderer's helper thread paints a part of them
		onEdt(() -> {
			for (int i = 0; i < 30; i++) {
				er.model.impl.Entity e = new er.model.impl.Entity();
				// A grid of 6 columns and 5 rows, 3 apart across and 2 apart down. For example, i
				// = 7 sits at (4, 3).
				e.setPosition(new Anchor.PointAnchor(1 + (i % 6) * 3, 1 + (i / 6) * 2));
				project.getModel().addComponent(e);
			}
			Editing.getInstance().selectAllComponents(project);
		});
		settle();
		Point from = view(diagram.getAllComponents().get(0).getRenderer().getBounds());
		move(diagram, from.x, from.y);
		mouse(diagram, MouseEvent.MOUSE_PRESSED, from.x, from.y, 0, 1);
		// The drag event has no click count, and the pointer then rests with the button still
		// down.
		mouse(diagram, MouseEvent.MOUSE_DRAGGED, from.x + 10, from.y + 14, 0, 0);
		settle();
		try {
			int[] first = null;
			// Each of 20 frames has to be identical when read twice 20 ms apart, and also
			// identical to the frame before. While the helper thread works, what paintClip draws
			// stays the same from frame to frame.
			for (int n = 0; n < 20; n++) {
				BufferedImage frame = new BufferedImage(diagram.getWidth(), diagram.getHeight(), BufferedImage.TYPE_INT_RGB);
				Painter.getInstance().paintClip(frame.createGraphics());
				int[] shown = frame.getRGB(0, 0, frame.getWidth(), frame.getHeight(), null, 0, frame.getWidth());
				Thread.sleep(20);
				assertArrayEquals(shown, frame.getRGB(0, 0, frame.getWidth(), frame.getHeight(), null, 0, frame.getWidth()));
				assertArrayEquals(first == null ? shown : first, shown);
				first = shown;
			}
		} finally {
			// Releasing in the finally block ends the drag even when an assertion fails.
			mouse(diagram, MouseEvent.MOUSE_RELEASED, from.x + 10, from.y + 14, 0, 1);
		}
	}

	@Test
	void snapsThePointerOntoAnEdgeEndOnce() throws Exception {
		add(ENTITY, 60, 60);
		Relationship relationship = add(RELATIONSHIP, 220, 60);
		palette(RELATIONSHIP_EDGE);
		click(diagram, 60, 60, 0, 1);
		click(diagram, 220, 60, 0, 1);
		settle();
		Point end = view(diagram.getPoint(relationship.getModel().getRelationshipEdges().iterator().next().getAnchor(0)));
		// Robot works in screen coordinates, so the edge end is converted from diagram
		// coordinates.
		SwingUtilities.convertPointToScreen(end, diagram);
		AtomicInteger moves = new AtomicInteger();
		// Counts only MOUSE_MOVED events, so the rest check below can notice repeated warps.
		AWTEventListener counter = e -> moves.addAndGet(e.getID() == MouseEvent.MOUSE_MOVED ? 1 : 0);
		Toolkit.getDefaultToolkit().addAWTEventListener(counter, AWTEvent.MOUSE_MOTION_EVENT_MASK);
		Robot robot = new Robot();
		try {
			// The pointer is moved 3 px right and 1 px down of the end; it has to come to rest
			// within 1 px of it.
			robot.mouseMove(end.x + 3, end.y + 1);
			settle();
			Point snapped = MouseInfo.getPointerInfo().getLocation();
			assertTrue(snapped.distance(end) <= 1, snapped + " is not on the edge end " + end);
			assertEquals(Cursor.CROSSHAIR_CURSOR, diagram.getCursor().getType());
			// resting on the point: no more warps; a small step away stays where the user put it
			moves.set(0);
			Thread.sleep(500);
			// Fewer than 10 moves in 500 ms means the pointer is not warped over and over while it
			// rests.
			assertTrue(moves.get() < 10, moves + " mouse moves while the pointer rests");
			// A 2 px step away after snapping has to stay where the Robot put it.
			robot.mouseMove(snapped.x + 2, snapped.y);
			settle();
			assertEquals(new Point(snapped.x + 2, snapped.y), MouseInfo.getPointerInfo().getLocation());
		} finally {
			Toolkit.getDefaultToolkit().removeAWTEventListener(counter);
			robot.mouseMove(0, 0);
		}
	}

	@Test
	void renamesInPlace() throws Exception {
		Entity entity = add(ENTITY, 60, 60);
		move(diagram, 60, 60);
		// Pass 1 is a single click and pass 2 has click count 2, which opens the in-place editor.
		for (int clicks = 1; clicks <= 2; clicks++) {
			mouse(diagram, MouseEvent.MOUSE_PRESSED, 60, 60, 0, clicks);
			mouse(diagram, MouseEvent.MOUSE_RELEASED, 60, 60, 0, clicks);
			mouse(diagram, MouseEvent.MOUSE_CLICKED, 60, 60, 0, clicks);
		}
		// The editor's text field is the first child of the diagram's first child.
		java.awt.Component field = onEdt(() -> ((java.awt.Container) diagram.getComponent(0)).getComponent(0));
		onEdt(() -> ((javax.swing.JTextField) field).setText(""));
		// The typed newline commits the name, after which the editor is removed from the diagram.
		for (char c : "Person\n".toCharArray()) {
			onEdt(() -> field.dispatchEvent(new KeyEvent(field, KeyEvent.KEY_TYPED, System.currentTimeMillis(), 0,
					KeyEvent.VK_UNDEFINED, c)));
		}
		idle();
		assertEquals("Person", entity.getModel().getName());
		assertEquals(0, (int) onEdt(() -> diagram.getComponentCount()));
		// the diagram listens to mouse motion again, once
		assertEquals(1, Arrays.stream(diagram.getMouseMotionListeners()).filter(l -> l == diagram.getController()).count());
	}

	@Test
	void contextMenusChangeTheModel() throws Exception {
		Entity entity = add(ENTITY, 60, 60);
		Relationship relationship = add(RELATIONSHIP, 220, 60);
		rightClick(220, 60);
		// The relationship's context menu item for identifying sets its type to 2.
		onEdt(() -> item("property.identifying").doClick());
		assertEquals(2, relationship.getModel().getType());
		// the entity has the base menu: copy and delete the selection
		rightClick(60, 60);
		JPopupMenu menu = popup();
		assertEquals(2, menu.getComponentCount());
		// Edit is menu 1 of the menu bar. Paste is disabled by hand, so the assertion can show
		// that copying enables it again.
		JMenuItem paste = onEdt(() -> find(Menu.getInstance().getMenu(1).getPopupMenu(), "menu.edit.paste"));
		onEdt(() -> paste.setEnabled(false));
		onEdt(() -> item("menu.edit.copy").doClick());
		assertEquals(1, Editing.getInstance().getCopiedComponents().size());
		// the menu bar follows at once: Edit > Paste and Ctrl+V work without opening the Edit menu first
		settle();
		assertTrue(paste.isEnabled());
		rightClick(60, 60);
		onEdt(() -> item("menu.edit.delete").doClick());
		assertTrue(project.getModel().getEntities().isEmpty());
		assertFalse(diagram.getAllComponents().contains(entity));
	}

	// ---------------------------------------------------------------- helpers

	private void palette(int element) throws Exception {
		// Each palette element is at index 2 × element; a press at (5, 5) selects it.
		mouse(Elements.getInstance().getComponent(2 * element), MouseEvent.MOUSE_PRESSED, 5, 5, 0, 1);
	}

	private int bevel(int element) throws Exception {
		// The element's border is a TitledBorder that wraps a BevelBorder.
		return onEdt(() -> ((BevelBorder) ((TitledBorder) ((JComponent) Elements.getInstance().getComponent(2 * element))
				.getBorder()).getBorder()).getBevelType());
	}

	/** Adds a node from the palette with clicks at the given view points; returns the new node. */
	@SuppressWarnings("unchecked")
	private <T extends Component> T add(int element, int... xy) throws Exception {
		// The clicked component is read after settle. The cast to T is unchecked, so a caller that
		// expects the wrong type fails only when it uses the result.
		palette(element);
		for (int i = 0; i < xy.length; i += 2) {
			click(diagram, xy[i], xy[i + 1], 0, 1);
		}
		settle();
		return (T) project.getMarker().getClickedComponent();
	}

	/** Lets the painter draw, so the renderer finds the components under the mouse. */
	private void settle() throws Exception {
		// Waits 150 ms and then lets the event queue empty.
		Thread.sleep(150);
		idle();
	}

	private Component at(int x, int y) throws Exception {
		return onEdt(() -> diagram.getComponent(diagram.convertPoint(new Point(x, y))));
	}

	private Point view(Point p) {
		return diagram.convertPointBack(p);
	}

	private Point view(Rectangle r) {
		return view(new Point((int) r.getCenterX(), (int) r.getCenterY()));
	}

	private void middle(int id, int x, int y) throws Exception {
		// BUTTON2_DOWN_MASK is set for press and drag; a release carries no button mask.
		int modifiers = id == MouseEvent.MOUSE_RELEASED ? 0 : InputEvent.BUTTON2_DOWN_MASK;
		onEdt(() -> diagram.dispatchEvent(new MouseEvent(diagram, id, 0, modifiers, x, y, 1, false, MouseEvent.BUTTON2)));
		idle();
	}

	/** Draws a box with the right button and Shift held. */
	private void deselect(int x1, int y1, int x2, int y2) throws Exception {
		int modifiers = InputEvent.SHIFT_DOWN_MASK | InputEvent.BUTTON3_DOWN_MASK;
		mouse(diagram, MouseEvent.MOUSE_PRESSED, x1, y1, modifiers, 1);
		mouse(diagram, MouseEvent.MOUSE_DRAGGED, x2, y2, modifiers, 0);
		mouse(diagram, MouseEvent.MOUSE_RELEASED, x2, y2, modifiers, 1);
	}

	private void rightClick(int x, int y) throws Exception {
		// Settling and moving first make the component under (x, y) the focused one before the
		// right button is pressed.
		settle();
		move(diagram, x, y);
		mouse(diagram, MouseEvent.MOUSE_PRESSED, x, y, InputEvent.BUTTON3_DOWN_MASK, 1);
		mouse(diagram, MouseEvent.MOUSE_RELEASED, x, y, InputEvent.BUTTON3_DOWN_MASK, 1);
	}

	private JPopupMenu popup() throws Exception {
		return onEdt(() -> {
			// The open popup is the first element of the selected menu path; the method returns
			// null when no menu is open.
			MenuElement[] path = MenuSelectionManager.defaultManager().getSelectedPath();
			return path.length > 0 ? (JPopupMenu) path[0] : null;
		});
	}

	private AbstractButton item(String key) throws Exception {
		return find(popup(), key);
	}

	private static JMenuItem find(MenuElement menu, String key) {
		// Items are matched by the translated text of the key, searching top-level items and one
		// level of submenus.
		String text = PropertyUtilities.getMessage(key);
		for (MenuElement e : menu.getSubElements()) {
			for (MenuElement sub : e instanceof javax.swing.JMenu ? ((javax.swing.JMenu) e).getPopupMenu().getSubElements()
					: new MenuElement[] { e }) {
				if (sub instanceof JMenuItem && text.equals(((JMenuItem) sub).getText())) {
					return (JMenuItem) sub;
				}
			}
		}
		throw new AssertionError("no menu item " + text);
	}
}
