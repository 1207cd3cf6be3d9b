/*
 * Tests switching the interface language through the real Language menu, and how a broken
 * config.xml is handled. texts gathers every button text, menu text and tool tip of the menu bar,
 * the icon bar and the element palette. After stripping, those texts must all be values of the
 * active bundle, and the chosen language must appear in config.xml in the working directory. The
 * config test starts a second JVM whose main method only reads the language setting, so loading
 * starts fresh from a hand-written file.
 */
package er.view;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuItem;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import er.AppFixture;
import er.util.PropertyUtilities;

/** Job 28: Language > Deutsch / English through the real menu. */
class LanguageTest {

	@Test
	void germanSwitchesEveryTextAndIsKept() throws Exception {
		AppFixture.start();
		List<String> english = AppFixture.onEdt(LanguageTest::texts);
		// Zoom percentages are stripped first, because they are appended to bundle texts and so
		// never appear in a bundle themselves.
		assertTrue(values("/er/lang/messages.properties").containsAll(strip(english)), english.toString());
		try {
			// After this, the menus are in German; the finally block therefore uses the German
			// menu name "Sprache" to switch back.
			choose("Language", "Deutsch");
			List<String> german = AppFixture.onEdt(LanguageTest::texts);
			assertTrue(german.contains("Datei") && german.contains("Hilfe"), german.toString());
			assertTrue(values("/er/lang/messages_de.properties").containsAll(strip(german)), german.toString());
			// The choice is written to config.xml at once, not only when the program exits.
			assertEquals("de", savedLanguage());
			// the standard dialogs (save prompt, file chooser) follow too
			assertEquals("Ja", javax.swing.UIManager.getString("OptionPane.yesButtonText", JComponent.getDefaultLocale()));
		} finally {
			choose("Sprache", "English");
		}
		// Switching back gives exactly the same English texts, in the same order.
		assertEquals(english, AppFixture.onEdt(LanguageTest::texts));
		assertEquals("en", savedLanguage());
	}

	@Test
	void aMalformedConfigIsReportedAsAnError(@TempDir Path dir) throws Exception {
		// a hand-edited config.xml with a typo: a new start says so and goes on with the defaults
		Files.writeString(dir.resolve("config.xml"), "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
				+ "<!DOCTYPE properties SYSTEM \"http://java.sun.com/dtd/properties.dtd\">\n"
				+ "<properties>\n<entry key=\"language\">de</entry\n</properties>\n");
		// A separate JVM with the same class path runs this class's main in the temporary
		// directory. That way it reads the broken config.xml instead of the one this JVM has
		// already loaded, and merging stderr into stdout captures the error report too.
		Process start = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(), "-cp",
				System.getProperty("java.class.path"), LanguageTest.class.getName()).directory(dir.toFile())
				.redirectErrorStream(true).start();
		String out = new String(start.getInputStream().readAllBytes());
		// The child has to exit normally: the broken file is reported, not fatal.
		assertEquals(0, start.waitFor(), out);
		assertTrue(out.contains("An error occured, while loading config file.") && out.endsWith("en\n"), out);
	}

	/** A new start in the working directory, up to reading the language setting. */
	public static void main(String[] args) {
		// This line is the child process's only output of its own; the test reads it from stdout.
		System.out.println(PropertyUtilities.getConfig("language"));
	}

	private static void choose(String menu, String item) throws Exception {
		AppFixture.onEdt(() -> {
			for (Component m : Menu.getInstance().getComponents()) {
				if (m instanceof JMenu && menu.equals(((JMenu) m).getText())) {
					for (Component i : ((JMenu) m).getMenuComponents()) {
						if (i instanceof JMenuItem && item.equals(((JMenuItem) i).getText())) {
							((JMenuItem) i).doClick();
							return;
						}
					}
				}
			}
			throw new AssertionError(menu + " > " + item + " not found");
		});
		// Waits until the click's events are handled, so the next read sees the rebuilt menus.
		AppFixture.idle();
	}

	/** Button and menu texts and tool tips of the menu bar, icon bar and element palette. */
	private static List<String> texts() {
		List<String> texts = new ArrayList<>();
		for (Component c : new Component[] { Menu.getInstance(), IconBar.getInstance(), Elements.getInstance() }) {
			collect(c, texts);
		}
		return texts;
	}

	private static void collect(Component c, List<String> texts) {
		if (c instanceof AbstractButton && ((AbstractButton) c).getText() != null) {
			texts.add(((AbstractButton) c).getText());
		}
		if (c instanceof JComponent && ((JComponent) c).getToolTipText() != null) {
			texts.add(((JComponent) c).getToolTipText());
		}
		// A JMenu keeps its items in its popup menu, so they come from getMenuComponents rather
		// than getComponents. Every other component is cast to Container, which every Swing
		// component is.
		Component[] children = c instanceof JMenu ? ((JMenu) c).getMenuComponents() : ((Container) c).getComponents();
		for (Component child : children) {
			collect(child, texts);
		}
	}

	/** The texts without the percentages the zoom items append and without empty texts. */
	private static Set<String> strip(List<String> texts) {
		Set<String> set = new HashSet<>();
		for (String t : texts) {
			if (!t.isEmpty()) {
				// For example, "Large (150%)" becomes "Large" and "Zoom in (+10%)" becomes "Zoom
				// in".
				set.add(t.replaceFirst(" \\([+-]?\\d+%\\)$", ""));
			}
		}
		return set;
	}

	private static Set<Object> values(String bundle) throws Exception {
		Properties p = new Properties();
		try (InputStream in = LanguageTest.class.getResourceAsStream(bundle)) {
			p.load(in);
		}
		// Values are returned, not keys, because the interface shows the translated texts.
		return new HashSet<>(p.values());
	}

	private static String savedLanguage() throws Exception {
		Properties p = new Properties();
		// The file is read straight from disk, to check what the program actually wrote there.
		try (InputStream in = new FileInputStream("config.xml")) {
			p.loadFromXML(in);
		}
		return p.getProperty("language");
	}
}
