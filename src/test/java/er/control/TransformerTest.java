/*
 * Drives the Transform menu of the running application. Eliminating the selected generalization,
 * or all of them, must produce a new current project and leave the source project's model as it
 * was. Generate SQL must open a dialog whose dialect, options, step boxes, clipboard copy, save
 * and close are exercised in turn. A diagram that cannot be transformed must give an error message
 * and neither a new project nor the dialog. Diagrams are built with the ModelTransformerTest
 * builders on the event dispatch thread and drawn before a menu action fires.
 */
package er.control;

import static er.model.impl.operators.ModelTransformerTest.entity;
import static er.model.impl.operators.ModelTransformerTest.relationship;
import static er.model.impl.operators.ModelTransformerTest.spot;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.DataFlavor;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import er.AppFixture;
import er.Project;
import er.Shop;
import er.model.DiagramModel;
import er.model.Generalization;
import er.model.impl.Entity;
import er.model.impl.SpecializationEdge;

/** Jobs 22-24: Transform > eliminate the selected generalization, eliminate all, generate SQL. */
class TransformerTest {

	@Test
	void eliminateSelectedGeneralization() throws Exception {
		Project p = people();
		AppFixture.onEdt(() -> {
			// Clicking the spot's view component through the marker selects it, and the
			// elimination works on that selection.
			p.getMarker().click(p.getDiagram().getComponent(p.getModel().getGeneralizationSpots().iterator().next()));
		});
		Shop.fire("Transform", "Eliminate selected generalization");
		AppFixture.idle();
		Project q = AppFixture.onEdt(Project::getCurrentProject);
		// The result is a new project; the source project is not changed in place.
		assertNotSame(p, q);
		// overlapping, automatic option: one flag per sub entity in the super entity; the other generalization stays
		assertEquals(Set.of("Person", "Vehicle", "Car"), names(q.getModel()));
		assertEquals(0, q.getModel().getGeneralizationSpots().size());
		assertEquals(1, q.getModel().getSpecializationEdges().size());
		assertNotNull(AppFixture.onEdt(() -> q.getDiagram().getComponent(
				q.getModel().getAttributes().stream().filter(a -> a.getName().equals("is_Student")).findAny().get())));
		// The source project still has its spot.
		assertEquals(1, p.getModel().getGeneralizationSpots().size());
	}

	@Test
	void eliminateAllGeneralizations() throws Exception {
		Project p = people();
		Shop.fire("Transform", "Eliminate all generalizations");
		AppFixture.idle();
		Project q = AppFixture.onEdt(Project::getCurrentProject);
		assertNotSame(p, q);
		assertEquals(Set.of("Person", "Vehicle"), names(q.getModel()));
		assertTrue(q.getModel().getGeneralizationSpots().isEmpty() && q.getModel().getSpecializationEdges().isEmpty());
		// The source keeps all three specialization edges, the two from the spot plus Vehicle to
		// Car.
		assertEquals(3, p.getModel().getSpecializationEdges().size());
	}

	@Test
	void generateSQL() throws Exception {
		Project p = AppFixture.newProject();
		AppFixture.onEdt(() -> {
			DiagramModel d = p.getModel();
			d.setName("company");
			relationship(d, "works_for", false, "N1", entity(d, "Employee", 2, 2, "ssn"),
					entity(d, "Department", 20, 2, "dnumber"));
			p.getDiagram().draw();
		});
		Shop.fire("Transform", "Generate SQL...");
		JDialog dialog = null;
		// Polls every 50 ms, up to 100 times, for a showing dialog titled Generate SQL.
		for (int i = 0; i < 100 && dialog == null; i++) {
			Thread.sleep(50);
			dialog = AppFixture.onEdt(() -> {
				for (Window w : Window.getWindows())
					if (w instanceof JDialog && w.isShowing() && "Generate SQL".equals(((JDialog) w).getTitle()))
						return (JDialog) w;
				return null;
			});
		}
		assertNotNull(dialog);
		// An effectively final copy, so the lambdas below can use it.
		JDialog shown = dialog;
		List<Component> all = new ArrayList<Component>();
		// The component tree is gathered once, and every later lookup searches this list.
		AppFixture.onEdt(() -> collect(shown.getContentPane(), all));
		JTextArea area = find(all, JTextArea.class, null);
		// default: the first dialect, all steps
		String sql = AppFixture.onEdt(() -> area.getText());
		assertTrue(sql.startsWith("CREATE TABLE Employee (") && sql.contains(
				"ALTER TABLE Employee ADD FOREIGN KEY (dnumber) REFERENCES Department (dnumber);"), sql);
		// MySQL, delimited identifiers, auto keys, steps up to 3 (unchecking box 4 unchecks the later ones)
		AppFixture.onEdt(() -> {
			find(all, JList.class, null).setSelectedIndex(1);
			find(all, AbstractButton.class, "Delimited identifiers").doClick();
			find(all, AbstractButton.class, "Generate keys automatically").doClick();
			find(all, AbstractButton.class, "4: Binary 1:N relationship types").doClick();
			// Box 6 is already unchecked just from unchecking box 4, before Refresh is clicked.
			assertFalse(find(all, AbstractButton.class, "6: Multivalued attributes").isSelected());
			find(all, AbstractButton.class, "Refresh").doClick();
			find(all, AbstractButton.class, "Copy to clipboard").doClick();
		});
		sql = AppFixture.onEdt(() -> area.getText());
		assertTrue(sql.contains("`Employee_id` INTEGER NOT NULL AUTO_INCREMENT") && !sql.contains("FOREIGN KEY"), sql);
		// The clipboard has to hold exactly the script shown after Refresh.
		assertEquals(sql, Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor));
		File file = Files.createTempDirectory("sql").resolve("company.sql").toFile();
		Thread chooser = Shop.choose("", file);
		// The chooser is answered on its own thread while Save blocks in it on the event dispatch
		// thread.
		AppFixture.onEdt(() -> find(all, AbstractButton.class, "Save").doClick());
		chooser.join();
		assertEquals(sql, Files.readString(file.toPath()));
		// into a folder that is a file: the user is told
		chooser = Shop.choose("", new File(file, "x.sql"));
		// Queued, because the error message is modal and this thread answers it.
		SwingUtilities.invokeLater(find(all, AbstractButton.class, "Save")::doClick);
		chooser.join();
		assertTrue(Shop.reply("OK").contains("could not be written"));
		AppFixture.onEdt(() -> find(all, AbstractButton.class, "Close").doClick());
		// Close must hide the dialog.
		assertFalse(AppFixture.onEdt(shown::isShowing));
	}

	@Test
	void aDiagramThatCannotBeTransformedIsReported() throws Exception {
		// a description pasted with a page break, a character XML cannot hold
		Project p = AppFixture.newProject();
		AppFixture.onEdt(() -> entity(p.getModel(), "Employee", 2, 2, "ssn").setDescription("page 1\fpage 2"));
		Shop.fire("Transform", "Eliminate all generalizations");
		assertEquals("The diagram could not be transformed.", Shop.reply("OK"));
		// A failed transformation leaves the same project current.
		assertSame(p, AppFixture.onEdt(Project::getCurrentProject));
		// no dialog with an empty script
		Shop.fire("Transform", "Generate SQL...");
		assertEquals("The diagram could not be transformed.", Shop.reply("OK"));
		assertFalse(AppFixture.onEdt(() -> Arrays.stream(Window.getWindows()).anyMatch(w -> w.isShowing()
				&& w instanceof JDialog && "Generate SQL".equals(((JDialog) w).getTitle()))));
	}

	/**
	 * A current project with Person, an overlapping spot to Student and Teacher (automatic option), and a
	 * specialization edge without spot from Vehicle to Car.
	 */
	private static Project people() throws Exception {
		Project p = AppFixture.newProject();
		AppFixture.onEdt(() -> {
			DiagramModel d = p.getModel();
			spot(d, entity(d, "Person", 10, 2, "ssn"), Generalization.TYPE_OVERLAPPED, false, 0,
					entity(d, "Student", 2, 15, "matr"), entity(d, "Teacher", 20, 15));
			// This edge has no spot; Vehicle is docked at end 0 and Car at end 1.
			SpecializationEdge e = (SpecializationEdge) d.newSpecializationEdge();
			d.addComponent(e);
			entity(d, "Vehicle", 40, 2, "plate").dock(e, 0);
			entity(d, "Car", 40, 15).dock(e, 1);
			p.getDiagram().draw();
		});
		return p;
	}

	private static Set<String> names(DiagramModel d) {
		// A TreeSet, so names print sorted and any duplicate name counts once.
		Set<String> names = new TreeSet<String>();
		for (Object e : d.getEntities())
			names.add(((Entity) e).getName());
		return names;
	}

	private static void collect(Container c, List<Component> all) {
		// Depth first, each parent before its children, so find returns the first match in that
		// order.
		for (Component child : c.getComponents()) {
			all.add(child);
			if (child instanceof Container)
				collect((Container) child, all);
		}
	}

	private static <T> T find(List<Component> all, Class<T> type, String text) {
		for (Component c : all)
			if (type.isInstance(c) && (text == null || text.equals(((AbstractButton) c).getText())))
				return type.cast(c);
		// A missing control fails the test with its type and text instead of returning null.
		throw new AssertionError(type.getSimpleName() + " " + text + " not found");
	}
}
