/*
 * Checks that a diagram holding every kind of component and value comes back unchanged after Save
 * as, both plain and compressed, whether it is reopened through File > Open or dropped on the main
 * window. It also checks that Save and autosave write to the path the opened project keeps, and
 * that write failures, unreadable files and foreign files each end in a message dialog. Actions
 * that open a modal dialog run on the event dispatch thread while another thread finds that dialog
 * by polling the window list and answers it. Diagrams are compared through describe, which turns
 * one into sorted text lines so that object identity and member order play no part.
 */
package er.control;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Point;
import java.awt.Window;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDropEvent;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicReference;
import java.util.zip.ZipFile;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import er.AppFixture;
import er.Project;
import er.Shop;
import er.model.Anchor;
import er.model.DatatypeModel.Facet;
import er.model.NodeModel;
import er.model.impl.Attribute;
import er.model.impl.BusinessRule;
import er.model.impl.Datatype;
import er.model.impl.DescribableNode;
import er.model.impl.Diagram;
import er.model.impl.Domain;
import er.model.impl.Edge;
import er.model.impl.Entity;
import er.model.impl.GeneralizationEdge;
import er.model.impl.GeneralizationSpot;
import er.model.impl.Node;
import er.model.impl.Parameter;
import er.model.impl.Relationship;
import er.model.impl.RelationshipEdge;
import er.model.impl.SpecializationEdge;
import er.util.PropertyUtilities;
import er.view.MainFrame;

/** Jobs 14 and 15: a diagram saved (as, plain and compressed, autosave) and opened again (or dropped on the window) keeps everything. */
class IOTest {

	/**
	 * JUnit gives each test a new temporary folder and deletes it afterwards, so the files written
	 * here never outlive the test.
	 */
	@TempDir
	File dir;

	@Test
	void savedDiagramOpensWithSameComponentsAndValues() throws Exception {
		Project p = AppFixture.newProject();
		Diagram d = (Diagram) p.getModel();
		AppFixture.onEdt(() -> build(d));
		// The expected text is taken once, before any save, so every reopened diagram is compared
		// with the state as built.
		String expected = AppFixture.onEdt(() -> describe(d));

		File plain = new File(dir, "plain.eer");
		saveAs(p, plain, false);
		// The plain file is readable XML text, so the enumeration value b has to appear in it as
		// written.
		assertTrue(Files.readString(plain.toPath()).contains("<enumeration value=\"b\""));
		assertEquals(expected, describe(open(plain)));
		// A drop must give the same diagram as File > Open of the same file.
		assertEquals(expected, describe(drop(plain)));

		File zipped = new File(dir, "zipped.eer");
		saveAs(p, zipped, true);
		// The ZipFile constructor throws if the file is not a zip archive, so this line on its own
		// checks that the compressed filter produced one.
		new ZipFile(zipped).close();
		Diagram opened = open(zipped);
		assertEquals(expected, describe(opened));

		// the opened project keeps its path and compression: save and autosave write there
		Project reopened = AppFixture.onEdt(Project::getCurrentProject);
		AppFixture.onEdt(() -> {
			opened.setName("Changed");
			// Save asks for no file and writes to the stored path, so reopening zipped must show
			// the new name.
			reopened.getIo().save();
		});
		assertEquals("Changed", open(zipped).getName());
		// Autosave is a static switch, so it is reset in finally to keep later tests from writing
		// files on every recording.
		History.setAutosave(true);
		try {
			AppFixture.onEdt(() -> {
				opened.setDescription("autosaved");
				// Closing the recorded step is what triggers the autosave, and the reopened file
				// must then hold the new description.
				reopened.getHistory().admitRecording();
			});
		} finally {
			History.setAutosave(false);
		}
		assertEquals("autosaved", open(zipped).getDescription());
	}

	@Test
	void failedSaveIsReported() throws Exception {
		Project p = AppFixture.newProject();
		File file = new File(dir, "file");
		// An empty regular file named file makes new File(file, "x.eer") a path inside a file,
		// which cannot be written.
		Files.writeString(file.toPath(), "");
		// Save as into a folder that is a file
		Thread chooser = Shop.choose("", new File(file, "x.eer"));
		// invokeLater rather than onEdt, because saveAs blocks in its modal dialogs and this
		// thread has to answer the error message itself.
		EventQueue.invokeLater(() -> p.getIo().saveAs());
		chooser.join();
		assertTrue(Shop.reply("OK").contains("could not be written"));
		// Save (compressed) onto a file that has become a folder
		File zipped = new File(dir, "zipped.eer");
		saveAs(p, zipped, true);
		// Replacing the zip with a folder of the same name makes the next Save, which reuses the
		// stored path without a chooser, fail.
		assertTrue(zipped.delete() && zipped.mkdir());
		EventQueue.invokeLater(() -> p.getIo().save());
		assertTrue(Shop.reply("OK").contains("could not be written"));
	}

	@Test
	void fileThatIsNoDiagramIsRefused() throws Exception {
		AppFixture.start();
		File text = new File(dir, "text.eer");
		Files.writeString(text.toPath(), "no diagram");
		File foreign = new File(dir, "foreign.eer");
		// This is well-formed XML with an eer root but only a head, so it must be refused just
		// like plain text.
		Files.writeString(foreign.toPath(), "<?xml version=\"1.0\"?><eer><head/></eer>");
		for (File f : new File[] { text, foreign }) {
			Project before = AppFixture.onEdt(Project::getCurrentProject);
			// IO.open shows a modal message, so it is queued and the pane is found by polling.
			EventQueue.invokeLater(() -> IO.open(f));
			JOptionPane pane = waitFor(JOptionPane.class);
			assertNotNull(pane);
			// The expected message is the localized text with its "< file>" placeholder replaced
			// by the absolute path with backslashes turned into slashes, so C:\tmp\text.eer is
			// expected as C:/tmp/text.eer.
			assertEquals(PropertyUtilities.getMessage("message.file_not_valid").replaceFirst("< file>",
					f.getAbsolutePath().replace("\\", "/")), pane.getMessage());
			AppFixture.answer("OK").join();
			AppFixture.idle();
			// A refused file must not replace the current project; the very same object must still
			// be current.
			assertSame(before, AppFixture.onEdt(Project::getCurrentProject));
		}
		// a drop whose data cannot be read fails, and the user is told
		AtomicReference<Boolean> done = new AtomicReference<>();
		// The flavor check accepts everything but reading the data throws, so the drop handler
		// gets past the check and fails while reading.
		EventQueue.invokeLater(() -> drop(new Transferable() {
			public DataFlavor[] getTransferDataFlavors() {
				return new DataFlavor[] { DataFlavor.javaFileListFlavor };
			}

			public boolean isDataFlavorSupported(DataFlavor flavor) {
				return true;
			}

			public Object getTransferData(DataFlavor flavor) throws IOException {
				throw new IOException("gone");
			}
		}, done));
		JOptionPane pane = waitFor(JOptionPane.class);
		assertNotNull(pane);
		assertEquals(PropertyUtilities.getMessage("message.action_failed").replace("<error>",
				"java.io.IOException: gone"), pane.getMessage());
		AppFixture.answer("OK").join();
		// done must hold false, so dropComplete was called and reported failure; a null value,
		// meaning it was never called, also fails this assertion.
		assertEquals(false, done.get());
	}

	/** Every kind of component and value. */
	private static void build(Diagram d) throws Exception {
		d.setName("Company");
		d.setDescription("tiny example");
		d.setScaleSize(12);
		d.setFontSize(17);
		Entity person = entity(d, "Person", 100, 100);
		person.setDescription("a human");
		person.setBackground(new Color(10, 20, 30));
		person.setForeground(Color.RED);
		Entity dept = entity(d, "Department", 400, 100);
		Entity employee = entity(d, "Employee", 50, 300);
		Entity boss = entity(d, "Boss", 50, 450);
		// Type 2 is set only here among the entities, so a non-default entity type is covered.
		entity(d, "Dependent", 300, 300).setType(2);

		Relationship works = new Relationship();
		works.setName("works_in");
		works.setType(2);
		works.setDescription("where one works");
		works.setPosition(new Anchor.PointAnchor(250, 100));
		// Each edge is added to the diagram before it is docked; works takes end 0 of e1 and
		// person takes end 1.
		d.addComponent(works);
		RelationshipEdge e1 = new RelationshipEdge();
		d.addComponent(e1);
		works.dock(e1, 0);
		person.dock(e1, 1);
		// End 1 is then given a node anchor on the person's right side at 0.25, so a non-default
		// anchor position has to survive the round trip.
		e1.setAnchor(new Anchor.NodeAnchor(person, Anchor.NodeAnchor.SIDE_RIGHT, 0.25), 1);
		e1.setCardinality('N');
		e1.setTotal(true);
		e1.setCardinalityPosition(new Anchor.PointAnchor(180, 90));
		e1.addBridgePoint(new Anchor.PointAnchor(200, 100), 0);
		e1.addBridgePoint(new Anchor.PointAnchor(210, 120), 1);
		RelationshipEdge e2 = new RelationshipEdge();
		d.addComponent(e2);
		dept.dock(e2, 0);
		works.dock(e2, 1);
		e2.setAnchor(new Anchor.NodeAnchor(works, Anchor.NodeAnchor.SIDE_LEFT, 0.75), 1);
		// A lower-case cardinality is kept as written, and describe prints the char, so its case
		// is compared too.
		e2.setCardinality('m');

		Datatype varchar = new Datatype().getDatatype("varchar");
		// The datatype is looked up by name, and its first parameter is set to 30, which describe
		// prints in the parameter list.
		varchar.getParameters().get(0).setValue(30);
		Attribute ssn = attribute(d, "ssn", 2, person, varchar);
		Domain domain = ssn.getDomain();
		// The enumeration values are separated by NUL characters; describe turns each NUL into '|'
		// so the line stays printable.
		domain.addRestriction(Facet.Enumeration, "a\0b\0c d");
		domain.addRestriction(Facet.NotNull, "");
		domain.setDefault("b");
		ssn.setDomain(domain);
		ssn.setDescription("social security number");
		// With no datatype, the helper sets no domain, so the default domain of the attribute is
		// saved and still read by describe.
		Attribute address = attribute(d, "address", 8, dept, null);
		// street is docked to the attribute address, so nested attributes are covered as well.
		attribute(d, "street", 16, address, new Datatype().getDatatype("text"));
		Attribute since = attribute(d, "since", 1, works, new Datatype().getDatatype("integer"));
		domain = since.getDomain();
		domain.addRestriction(Facet.Minimum, "1900");
		domain.addRestriction(Facet.Maximum, "2100");
		since.setDomain(domain);

		GeneralizationSpot spot = new GeneralizationSpot();
		spot.setType(2);
		spot.setConvertingOption(3);
		spot.setPosition(new Anchor.PointAnchor(100, 200));
		d.addComponent(spot);
		// The spot's own generalization edge takes the super entity at end 1, and totality is set
		// on that edge, not on the spot.
		person.dock(spot.getGeneralizationEdge(), 1);
		spot.getGeneralizationEdge().setTotal(true);
		SpecializationEdge s1 = new SpecializationEdge();
		d.addComponent(s1);
		spot.dock(s1, 0);
		employee.dock(s1, 1);
		// This specialization edge joins two entities directly, with no spot between them.
		SpecializationEdge direct = new SpecializationEdge();
		d.addComponent(direct);
		employee.dock(direct, 0);
		boss.dock(direct, 1);
		direct.setConvertingOption(2);
		SpecializationEdge loose = new SpecializationEdge();
		d.addComponent(loose);
		dept.dock(loose, 0);
		// loose is docked only at end 0, and end 1 is a free point, so a half-docked edge has to
		// survive saving too.
		loose.setAnchor(new Anchor.PointAnchor(420, 250), 1);

		// The rule text holds & and <, characters that XML must escape.
		BusinessRule rule = new BusinessRule(2, "salary > 0 & < 10");
		rule.setReferredComponent(employee);
		d.addBusinessRule(rule);
		// This rule has a line break and no referred component, which describe prints as "-".
		d.addBusinessRule(new BusinessRule(2, "at most\n10 bosses"));
	}

	private static Entity entity(Diagram d, String name, int x, int y) throws Exception {
		Entity e = new Entity();
		e.setName(name);
		e.setPosition(new Anchor.PointAnchor(x, y));
		d.addComponent(e);
		return e;
	}

	private static Attribute attribute(Diagram d, String name, int type, NodeModel owner, Datatype datatype)
			throws Exception {
		// The attribute is placed 60 above its owner, so an owner at (100, 100) gives (100, 40);
		// its own attribute edge is docked to the owner at end 1.
		Attribute a = new Attribute();
		a.setName(name);
		a.setType(type);
		if (datatype != null) {
			Domain domain = new Domain();
			domain.setDatatype(datatype);
			a.setDomain(domain);
		}
		a.setPosition(new Anchor.PointAnchor(owner.getPosition().x, owner.getPosition().y - 60));
		d.addComponent(a);
		owner.dock(a.getAttributeEdge(), 1);
		return a;
	}

	/** The components and values of a diagram, one sorted line each, independent of object identity. */
	private static String describe(Diagram d) {
		List<String> lines = new ArrayList<>();
		// The first line holds the diagram's own values and every later line holds one component.
		lines.add(d.getName() + "|" + d.getDescription() + "|" + d.getScaleSize() + "|" + d.getFontSize());
		for (Node n : d.getNodes()) {
			// Each line starts with the simple class name, so after sorting the lines are grouped
			// by kind of component.
			String line = n.getClass().getSimpleName() + " " + name(n) + " " + n.getType() + " " + n.getPosition()
					+ " " + n.getForeground() + " " + n.getBackground();
			if (n instanceof DescribableNode) {
				line += " " + ((DescribableNode) n).getDescription();
			}
			if (n instanceof Entity) {
				Entity e = (Entity) n;
				// Related nodes are listed as sorted names, so the order of a member collection
				// does not matter.
				line += " " + names(e.getAttributes()) + names(e.getRelationships()) + names(e.getSuperEntities())
						+ names(e.getSubEntities());
			} else if (n instanceof Relationship) {
				Relationship r = (Relationship) n;
				line += " " + names(r.getAttributes()) + names(r.getInvolvedEntites());
			} else if (n instanceof Attribute) {
				Attribute a = (Attribute) n;
				Domain domain = a.getDomain();
				line += " " + names(a.getAttributes()) + name(a.getAttributeEdge().getDockedNode()) + " "
						+ domain.getDatatype().getName()
						+ domain.getDatatype().getParameters().stream().map(Parameter::getValue).toList()
						+ new TreeMap<>(domain.getRestrictions()) + domain.getDefault();
			} else {
				// Any node that is not an entity, relationship or attribute is cast to
				// GeneralizationSpot, so any other node kind would throw ClassCastException here.
				GeneralizationSpot s = (GeneralizationSpot) n;
				line += " " + s.getConvertingOption() + s.isTotal() + name(s.getSuperEntity()) + names(s.getSubEntities());
			}
			lines.add(line.replace('\0', '|'));
		}
		for (Edge e : d.getEdges()) {
			// Edges have no names, so they are told apart by their class and by what each end is
			// anchored to.
			String line = e.getClass().getSimpleName() + " " + anchor(e.getAnchor(0)) + " " + anchor(e.getAnchor(1));
			if (e instanceof RelationshipEdge) {
				RelationshipEdge r = (RelationshipEdge) e;
				line += " " + r.getCardinality() + r.isTotal() + r.getCardinalityPosition() + r.getBridgePoints();
			} else if (e instanceof GeneralizationEdge) {
				line += " " + ((GeneralizationEdge) e).isTotal();
			} else if (e instanceof SpecializationEdge) {
				SpecializationEdge s = (SpecializationEdge) e;
				line += " " + s.getConvertingOption() + s.getType() + s.isTotal() + name(s.getGeneralizationSpot());
			}
			lines.add(line);
		}
		for (BusinessRule r : d.getBusinessRules()) {
			lines.add("rule " + r.getType() + r.getText() + name(r.getReferredComponent()));
		}
		// Sorting by natural order makes two diagrams with the same components in a different
		// order give the same text.
		lines.sort(null);
		return String.join("\n", lines);
	}

	private static String name(Object node) {
		// Named nodes print their name, null prints "-" and anything else prints "spot", so all
		// spots look alike and are told apart by their other values.
		return node instanceof DescribableNode ? ((DescribableNode) node).getName()
				: node == null ? "-" : "spot";
	}

	private static String names(java.util.Collection<?> nodes) {
		List<String> list = new ArrayList<>();
		nodes.forEach(n -> list.add(name(n)));
		list.sort(null);
		// For example, members Teacher and Student give "[Student, Teacher]".
		return list.toString();
	}

	private static String anchor(Anchor a) {
		if (a instanceof Anchor.NodeAnchor) {
			Anchor.NodeAnchor n = (Anchor.NodeAnchor) a;
			// A node anchor prints the node's name instead of the object, followed by its side,
			// position and point.
			return name(n.getNode()) + "/" + n.getSide() + "/" + n.getPosition() + "/" + n.getPointAnchor();
		}
		return a.toString();
	}

	/** File > Save as with the chooser answered: the given file, plain or compressed. */
	private static void saveAs(Project p, File f, boolean compressed) throws Exception {
		// saveAs blocks the event dispatch thread in the modal chooser, so a separate thread has
		// to find the chooser and answer it.
		Thread t = new Thread(() -> {
			try {
				JFileChooser fc = waitFor(JFileChooser.class);
				SwingUtilities.invokeAndWait(() -> {
					// The choosable filters are taken as plain at index 0 and compressed at index
					// 1.
					fc.setFileFilter(fc.getChoosableFileFilters()[compressed ? 1 : 0]);
					fc.setSelectedFile(f);
					// approveSelection closes the chooser as if the user had confirmed it, so
					// saveAs goes on to write the file.
					fc.approveSelection();
				});
			} catch (Exception e) {
				// A failure here only prints; the test then fails at the isFile check below.
				e.printStackTrace();
			}
		});
		t.start();
		// onEdt returns only after saveAs has finished, which is after the chooser was answered
		// and the file written.
		AppFixture.onEdt(() -> p.getIo().saveAs());
		t.join();
		assertTrue(f.isFile());
	}

	/** File > Open of the file; returns the diagram of the new current project. */
	private static Diagram open(File f) throws Exception {
		Project before = AppFixture.onEdt(Project::getCurrentProject);
		// Opening and reading the current project happen in one task on the event dispatch thread,
		// so no other event can change the current project in between.
		Project p = AppFixture.onEdt(() -> {
			IO.open(f);
			return Project.getCurrentProject();
		});
		// A successful open always makes a new current project, never reuses the old one.
		assertNotSame(before, p);
		return (Diagram) p.getModel();
	}

	/** Drops the file on the main window, as a file manager does. */
	private static Diagram drop(File f) throws Exception {
		Project before = AppFixture.onEdt(Project::getCurrentProject);
		Transferable files = new Transferable() {
			public DataFlavor[] getTransferDataFlavors() {
				return new DataFlavor[] { DataFlavor.javaFileListFlavor };
			}

			public boolean isDataFlavorSupported(DataFlavor flavor) {
				return DataFlavor.javaFileListFlavor.equals(flavor);
			}

			public Object getTransferData(DataFlavor flavor) {
				// A mutable list holding only the dropped file, which is the data of the file-list
				// flavor.
				return new ArrayList<>(List.of(f));
			}
		};
		Project p = AppFixture.onEdt(() -> {
			// The result of the drop is not checked here; the new current project shows that it
			// worked.
			drop(files, new AtomicReference<>());
			return Project.getCurrentProject();
		});
		assertNotSame(before, p);
		return (Diagram) p.getModel();
	}

	/** Drops the data on the main window; the drop's result goes to done. */
	private static void drop(Transferable data, AtomicReference<Boolean> done) {
		// The event is handed straight to the content pane's DropTarget, which passes it to its
		// registered listener the way a real drop would.
		DropTarget target = MainFrame.getInstance().getContentPane().getDropTarget();
		target.drop(new DropTargetDropEvent(target.getDropTargetContext(), new Point(), DnDConstants.ACTION_COPY,
				DnDConstants.ACTION_COPY) {
			// These overrides let the event work without a real drag session: the data comes from
			// the given Transferable, acceptDrop does nothing, and dropComplete stores the result.
			public boolean isDataFlavorSupported(DataFlavor flavor) {
				return data.isDataFlavorSupported(flavor);
			}

			public Transferable getTransferable() {
				return data;
			}

			public void acceptDrop(int action) {
			}

			public void dropComplete(boolean success) {
				done.set(success);
			}
		});
	}

	/** Waits for a showing dialog holding a component of the class. */
	private static <T extends Component> T waitFor(Class<T> c) throws Exception {
		AtomicReference<T> found = new AtomicReference<>();
		// Polls every 50 ms up to 200 times, about 10 seconds, and returns null if nothing turned
		// up, which callers check with assertNotNull.
		for (int i = 0; i < 200 && found.get() == null; i++) {
			Thread.sleep(50);
			// The window tree is read on the event dispatch thread so it is not walked while Swing
			// changes it; only showing JDialogs are searched, and the first match wins.
			SwingUtilities.invokeAndWait(() -> {
				for (Window w : Window.getWindows()) {
					if (w instanceof JDialog && w.isShowing() && found.get() == null) {
						found.set(find(w, c));
					}
				}
			});
		}
		return found.get();
	}

	private static <T extends Component> T find(Component comp, Class<T> c) {
		// Depth first: the component itself if it matches, otherwise the first match among its
		// descendants in child order, or null.
		if (c.isInstance(comp)) {
			return c.cast(comp);
		}
		if (comp instanceof Container) {
			for (Component child : ((Container) comp).getComponents()) {
				T t = find(child, c);
				if (t != null) {
					return t;
				}
			}
		}
		return null;
	}
}
