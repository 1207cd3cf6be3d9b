/*
 * Drives the Properties panel through Swing and checks that its panes edit the model and follow it
 * back. Each test adds a model component to a fresh project and selects it, or hovers over it, so
 * the panel shows the matching pane. It then changes a control found by name or text, asserts the
 * model's new value, and after an undo or a direct model change asserts that the control shows it
 * again. All UI access goes through onEdt. undo always calls record first, so edits made since the
 * last recording form the step that is taken back.
 */
package er.view.properties;

import static er.AppFixture.idle;
import static er.AppFixture.onEdt;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import er.AppFixture;
import er.Project;
import er.model.Anchor;
import er.model.AttributeModel;
import er.model.ComponentModel;
import er.model.DatatypeModel.Facet;
import er.model.DomainModel;
import er.model.EntityModel;
import er.model.GeneralizationSpotModel;
import er.model.RelationshipEdgeModel;
import er.model.RelationshipModel;
import er.model.SpecializationEdgeModel;
import er.util.PropertyUtilities;
import er.util.Util;
import er.view.Properties;
import er.view.diagram.rendering.NodeRenderer;

import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The properties panes as the Properties panel shows them for the selected or hovered component.
 */
class PropertiesPanesTest {

	/**
	 * Replaced before each test by setUp, so no model, selection or history carries over between
	 * tests.
	 */
	private Project project;

	@BeforeEach
	void setUp() throws Exception {
		project = AppFixture.newProject();
	}

	@Test
	void diagramPaneEditsNameAndDescriptionAndHidesAttributes() throws Exception {
		AttributeModel attribute = add(project.getModel().newAttribute());
		// A null model presses on no component, which makes the panel show the pane of the whole
		// diagram; the attribute added first gives the hide option something to hide.
		select(null);
		Component pane = pane();
		assertInstanceOf(DiagramProperties.class, pane);
		onEdt(() -> find(pane, JTextField.class, "label.name").setText("Library"));
		assertEquals("Library", project.getModel().getName());
		onEdt(() -> find(pane, AbstractButton.class, msg("property.hideAttributes")).doClick());
		assertFalse(((er.view.diagram.Attribute) project.getDiagram().getComponent(attribute)).isVisible());
		// Closes the step holding the name and hide edits, so the undo below takes back only the
		// description.
		record();
		// Description through its input dialog
		Thread answer = input("Books and loans");
		// The helper thread is started before the click so that it is already polling when the
		// input dialog opens; join waits until it has filled and confirmed the dialog or given up.
		AppFixture.mouse(find(pane, JTextArea.class, "label.description"), MouseEvent.MOUSE_CLICKED, 5, 5, 0, 1);
		answer.join();
		assertEquals("Books and loans", project.getModel().getDescription());
		undo();
		// With the description undone, the area shows the label.putIn message instead of a value.
		assertEquals(msg("label.putIn"), find(pane, JTextArea.class, "label.description").getText());
		onEdt(() -> project.getModel().setName("Shop"));
		assertEquals("Shop", find(pane, JTextField.class, "label.name").getText());
	}

	@Test
	void entityPaneShownOnHoverEditsWeakAndFollowsModel() throws Exception {
		EntityModel entity = add(project.getModel().newEntity());
		// The renderer bounds are converted with convertPointBack into the point passed to the
		// mouse move, which lands on the entity's center; hovering alone must bring up its pane.
		Rectangle r = onEdt(() -> ((NodeRenderer<?>) project.getDiagram().getComponent(entity).getRenderer()).getBounds());
		Point p = onEdt(() -> project.getDiagram().convertPointBack(new Point((int) r.getCenterX(), (int) r.getCenterY())));
		AppFixture.move(project.getDiagram(), p.x, p.y);
		Component pane = pane();
		assertInstanceOf(EntityProperties.class, pane);
		onEdt(() -> find(pane, JCheckBox.class, msg("property.weak")).doClick());
		assertTrue(entity.isWeak());
		undo();
		assertFalse(find(pane, JCheckBox.class, msg("property.weak")).isSelected());
		onEdt(() -> entity.setName("Book"));
		assertEquals("Book", find(pane, JTextField.class, "label.name").getText());
		onEdt(() -> find(pane, JTextField.class, "label.name").setText("Loan"));
		assertEquals("Loan", entity.getName());
	}

	@Test
	void relationshipPaneEditsNameAndIdentifying() throws Exception {
		RelationshipModel relationship = add(project.getModel().newRelationship());
		Component pane = select(relationship);
		onEdt(() -> find(pane, JTextField.class, "label.name").setText("lends"));
		assertEquals("lends", relationship.getName());
		onEdt(() -> find(pane, JCheckBox.class, msg("property.identifying")).doClick());
		// Identifying is read as bit 2 of the type; setType(1) below clears that bit, so the check
		// box must turn off.
		assertTrue((relationship.getType() & 2) != 0);
		onEdt(() -> relationship.setType(1));
		assertFalse(find(pane, JCheckBox.class, msg("property.identifying")).isSelected());
	}

	@Test
	void attributePaneEditsTypeAndDomain() throws Exception {
		AttributeModel attribute = add(project.getModel().newAttribute());
		Component pane = select(attribute);
		onEdt(() -> find(pane, AbstractButton.class, msg("property.key")).doClick());
		onEdt(() -> find(pane, AbstractButton.class, msg("property.multivalued")).doClick());
		// one type at a time, as the renderer and the business rules read it
		assertEquals(AttributeModel.TYPE_MULTI_VALUED, attribute.getType());
		assertFalse(find(pane, AbstractButton.class, msg("property.key")).isSelected());
		// Datatype with parameters and facets; the rows follow the datatype
		JComboBox<?> datatype = (JComboBox<?>) row(pane, msg("label.datatype"));
		onEdt(() -> {
			for (int i = 0; i < datatype.getItemCount(); i++) {
				if (datatype.getItemAt(i).toString().equals(msg("name.datatype.decimal"))) {
					datatype.setSelectedIndex(i);
				}
			}
		});
		assertEquals("decimal", attribute.getDomain().getDatatype().getName());
		commit((JTextField) row(pane, msg("name.parameter.scale")), "4");
		// Scale is the second parameter of decimal, index 1, stored as the number 4.
		assertEquals(4, attribute.getDomain().getDatatype().getParameters().get(1).getValue());
		// Text that is not a number is refused and the field goes back to the last good value, 4.
		commit((JTextField) row(pane, msg("name.parameter.scale")), "four");
		assertEquals("4", ((JTextField) row(pane, msg("name.parameter.scale"))).getText());
		commit((JTextField) row(pane, msg("name.facet.Enumeration")), "1,2");
		onEdt(() -> ((JCheckBox) row(pane, msg("name.facet.NotNull"))).doClick());
		DomainModel domain = attribute.getDomain();
		// The typed comma list is stored with DomainModel's own separator; a checked NotNull facet
		// is stored as an empty string.
		assertEquals("1" + DomainModel.FACET_ENUMERATION_SEPARATOR + "2", domain.getRestrictions().get(Facet.Enumeration));
		assertEquals("", domain.getRestrictions().get(Facet.NotNull));
		// Makes the default edit a step of its own, so the undo restores a null default while the
		// enumeration from the earlier step stays.
		record();
		commit((JTextField) row(pane, msg("label.default")), "2");
		assertEquals("2", attribute.getDomain().getDefault());
		undo();
		assertEquals(null, attribute.getDomain().getDefault());
		assertEquals("", ((JTextField) row(pane, msg("label.default"))).getText());
		assertEquals("1,2", ((JTextField) row(pane, msg("name.facet.Enumeration"))).getText());
	}

	@Test
	void domainReadBackFromItsBytesCanBeEdited() throws Exception {
		DomainModel domain = project.getModel().newAttribute().getDomain();
		// Round-trips the domain through its serialized bytes and checks that the copy still takes
		// a default.
		domain = (DomainModel) Util.getObjectFromBytes(Util.getBytesForObject(domain));
		domain.setDefault("2");
		assertEquals("2", domain.getDefault());
	}

	@Test
	void relationshipEdgePaneEditsTotalAndCardinality() throws Exception {
		RelationshipEdgeModel edge = add(project.getModel().newRelationshipEdge());
		Component pane = select(edge);
		JCheckBox total = find(pane, JCheckBox.class, msg("property.total"));
		onEdt(() -> total.doClick());
		// The new edge's cardinality is one, so clicking total leaves both the model and the check
		// box unset.
		assertFalse(edge.isTotal() || total.isSelected()); // cardinality one is never total
		JTextField cardinality = find(pane, JTextField.class, "label.cardinality");
		// A KEY_TYPED event with 'm' is what the cardinality field turns into the edge's
		// cardinality.
		onEdt(() -> cardinality.dispatchEvent(new KeyEvent(cardinality, KeyEvent.KEY_TYPED,
				System.currentTimeMillis(), 0, KeyEvent.VK_UNDEFINED, 'm')));
		assertEquals('m', edge.getCardinality());
		onEdt(() -> total.doClick());
		assertTrue(edge.isTotal());
		// Setting the cardinality back to '1' must show "1" and clear the total box again.
		onEdt(() -> edge.setCardinality('1'));
		assertEquals("1", cardinality.getText());
		assertFalse(total.isSelected());
	}

	@Test
	void attributeEdgeAndGeneralizationEdgePanes() throws Exception {
		AttributeModel attribute = add(project.getModel().newAttribute());
		Component edgePane = select(attribute.getAttributeEdge());
		assertInstanceOf(AttributeEdgeProperties.class, edgePane);
		assertTrue(find(edgePane, JLabel.class, msg("name.attributeEdge")) != null);
		GeneralizationSpotModel spot = add(project.getModel().newGeneralizationSpot());
		Component pane = select(spot.getGeneralizationEdge());
		onEdt(() -> find(pane, JCheckBox.class, msg("property.total")).doClick());
		assertTrue(spot.getGeneralizationEdge().isTotal());
		undo();
		assertFalse(find(pane, JCheckBox.class, msg("property.total")).isSelected());
	}

	@Test
	void generalizationSpotPaneEditsTypeAndOption() throws Exception {
		GeneralizationSpotModel spot = add(project.getModel().newGeneralizationSpot());
		Component pane = select(spot);
		onEdt(() -> find(pane, JRadioButton.class, msg("property.disjoint")).doClick());
		assertEquals(2, spot.getType());
		onEdt(() -> find(pane, JComboBox.class, "label.convertingOption").setSelectedIndex(3));
		assertEquals(3, spot.getConvertingOption());
		onEdt(() -> spot.setType(1));
		assertTrue(find(pane, JRadioButton.class, msg("property.overlapped")).isSelected());
	}

	@Test
	void specializationEdgePaneEditsOptionAndSwitchesDirection() throws Exception {
		SpecializationEdgeModel edge = project.getModel().newSpecializationEdge();
		// Two different anchors make the switch visible: afterwards anchor 0 holds what anchor 1
		// held.
		edge.setAnchor(new Anchor.PointAnchor(1, 1), 0);
		edge.setAnchor(new Anchor.PointAnchor(5, 5), 1);
		Component pane = select(add(edge));
		onEdt(() -> find(pane, JComboBox.class, "label.convertingOption").setSelectedIndex(2));
		assertEquals(2, edge.getConvertingOption());
		onEdt(() -> find(pane, AbstractButton.class, msg("label.switch")).doClick());
		assertEquals(new Anchor.PointAnchor(5, 5), edge.getAnchor(0));
	}

	/**
	 * Adds on the EDT and returns the same model, so a call can wrap its creation.
	 */
	private <T extends ComponentModel> T add(T model) throws Exception {
		onEdt(() -> project.getModel().addComponent(model));
		return model;
	}

	/** Selects the component of the model like a press on it and returns the pane shown. */
	private Component select(ComponentModel model) throws Exception {
		// A null model is passed on as a null press, which clears the selection; idle runs before
		// the pane is read, as the tests need the pane of the new selection.
		onEdt(() -> project.getMarker().pressOn(model == null ? null : project.getDiagram().getComponent(model)));
		idle();
		return pane();
	}

	private static Component pane() throws Exception {
		// The shown pane is the first child of the Properties singleton and is replaced whenever
		// the selection or hover changes.
		return onEdt(() -> Properties.getInstance().getComponent(0));
	}

	private void record() throws Exception {
		onEdt(() -> project.getHistory().admitRecording());
	}

	private void undo() throws Exception {
		// Recording first makes the latest edits the step that stepBackward removes; idle then
		// lets the panes update before the tests read them.
		record();
		onEdt(() -> project.getHistory().stepBackward());
		idle();
	}

	private static String msg(String key) {
		return PropertyUtilities.getMessage(key);
	}

	/** Types the text into the field and presses enter. */
	private static void commit(JTextField field, String text) throws Exception {
		onEdt(() -> {
			// setText followed by postActionEvent fires the field's action listeners as pressing
			// Enter would.
			field.setText(text);
			field.postActionEvent();
		});
	}

	/** The component of the domain row with the given label. */
	private static Component row(Component pane, String label) throws Exception {
		return onEdt(() -> {
			JLabel l = find(pane, JLabel.class, label);
			Container row = l.getParent();
			// Relies on each domain row placing the label immediately before its editor in the
			// same parent.
			for (int i = 0; i < row.getComponentCount(); i++) {
				if (row.getComponent(i) == l) {
					return row.getComponent(i + 1);
				}
			}
			return null;
		});
	}

	/** Finds a component of the type by its name or text (any if text is null). */
	private static <T extends Component> T find(Component c, Class<T> type, String text) {
		// A component matches by its name, the text of a button or the text of a label, and any
		// component of the type matches when text is null; the search is depth first and returns
		// the first match in child order, or null.
		if (type.isInstance(c) && (text == null || text.equals(c.getName())
				|| c instanceof AbstractButton && text.equals(((AbstractButton) c).getText())
				|| c instanceof JLabel && text.equals(((JLabel) c).getText()))) {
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

	/** Enters the text into the next input dialog and presses OK. */
	private static Thread input(String text) {
		Thread t = new Thread(() -> {
			AtomicBoolean done = new AtomicBoolean();
			// Polls every 50 ms up to 200 times, about 10 seconds, and stops once a dialog has
			// been filled; if none shows up, the thread just ends.
			for (int i = 0; i < 200 && !done.get(); i++) {
				try {
					Thread.sleep(50);
					SwingUtilities.invokeAndWait(() -> {
						for (Window w : Window.getWindows()) {
							AbstractButton ok = find(w, AbstractButton.class, msg("label.ok"));
							// Only a showing JDialog that contains an OK button counts; its first
							// JTextArea receives the text.
							if (w instanceof JDialog && w.isShowing() && ok != null) {
								((JTextArea) find(w, JTextArea.class, null)).setText(text);
								// The click is queued with invokeLater so it runs after this
								// invokeAndWait task has returned.
								SwingUtilities.invokeLater(ok::doClick);
								done.set(true);
							}
						}
					});
				} catch (Exception e) {
					// Any failure, an interruption included, ends the thread without filling the
					// dialog.
					return;
				}
			}
		});
		t.start();
		return t;
	}
}
