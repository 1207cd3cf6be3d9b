/*
 * Checks that the program's sources and its resource files agree. One test collects every quoted
 * message key the Java sources under src/main/java contain, adds keys the code builds at run time,
 * and requires each of them in both property bundles. The other test collects every quoted image
 * name and requires each one to load as an image. Both tests get their names from literals, which
 * scans the sources with one of the two patterns.
 */
package er.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;

import er.model.DatatypeModel;
import er.model.errors.AttributeError;
import er.model.errors.EntityError;
import er.model.errors.GeneralizationSpotError;
import er.model.errors.RelationshipEdgeError;
import er.model.errors.RelationshipError;
import er.model.errors.SpecializationEdgeError;
import er.model.impl.Datatype;
import er.model.impl.Parameter;

/** Every message key the code reads is in both bundles; every image the code names loads. */
class ResourcesTest {

	/**
	 * The last character may not be a dot, so prefixes used in concatenation such as
	 * "label.steps." are never matched; those keys are added by hand in the test below. The bare
	 * literal "version" is also taken as a key.
	 */
	private static final Pattern KEY = Pattern
			.compile("\"((?:menu|label|name|property|message|file|title|error)\\.[\\w.%-]*[\\w%-]|version)\"");
	/**
	 * Group 1 is an absolute path under /images/ or a bare name, and group 2 is the extension. For
	 * example, "/images/a/b.png" gives "/images/a" and "png".
	 */
	private static final Pattern IMAGE = Pattern.compile("\"(/images/[\\w/-]+|(?!file\\.)[\\w-]+)\\.(gif|png|jpg)\""); // file.png: a message key

	@Test
	void everyKeyIsInBothBundles() throws Exception {
		TreeSet<String> keys = new TreeSet<>(literals(KEY));
		// Each nested class of these error classes stands for a message key named after its simple
		// name.
		for (Class<?> c : List.of(AttributeError.class, EntityError.class, GeneralizationSpotError.class,
				RelationshipEdgeError.class, RelationshipError.class, SpecializationEdgeError.class)) {
			for (Class<?> error : c.getDeclaredClasses()) {
				keys.add("message.error." + error.getSimpleName());
			}
		}
		// The step labels are built from a counter, so the regex cannot see them; the numbers 1 to
		// 7 are listed explicitly.
		for (int i = 1; i <= 7; i++) {
			keys.add("label.steps." + i);
		}
		for (DatatypeModel.Facet f : DatatypeModel.Facet.values()) {
			keys.add("name.facet." + f.name());
		}
		for (Datatype d : new Datatype().getAllDatatypes()) {
			keys.add("name.datatype." + d.getName());
			for (Parameter p : d.getParameters()) {
				keys.add("name.parameter." + p.getName());
			}
		}
		// Both bundles are checked against the same key set. Comparing to an empty list makes a
		// failure print the missing keys, labelled with the bundle's name.
		for (String bundle : List.of("messages", "messages_de")) {
			Properties p = new Properties();
			try (InputStream in = getClass().getResourceAsStream("/er/lang/" + bundle + ".properties")) {
				p.load(in);
			}
			List<String> missing = new ArrayList<>(keys);
			missing.removeAll(p.stringPropertyNames());
			assertEquals(List.of(), missing, bundle);
		}
	}

	@Test
	void everyImageLoads() throws Exception {
		List<String> images = new ArrayList<>();
		for (String name : literals(IMAGE)) {
			// A bare name such as "x.png" resolves to "/images/icons/x.png".
			images.add(name.startsWith("/") ? name : "/images/icons/" + name);
		}
		// If the source scan found nothing, the loop below would pass without checking anything;
		// requiring more than 40 names rules that out.
		assertTrue(images.size() > 40, images.toString());
		for (String image : images) {
			URL url = getClass().getResource(image);
			// ImageIO.read returns null when no reader can decode the data, so this checks that
			// the resource exists and that it decodes.
			assertTrue(url != null && ImageIO.read(url) != null, image);
		}
	}

	/** The first groups (plus extension, if any) of the pattern's matches in the program's sources. */
	private static TreeSet<String> literals(Pattern pattern) throws Exception {
		// the shipped manual lies in doc/ of the repository root (the working directory, or linked into it)
		Path src = Path.of("doc").toRealPath().resolveSibling("src/main/java");
		// The TreeSet drops duplicates across files and keeps failure output sorted.
		TreeSet<String> found = new TreeSet<>();
		try (Stream<Path> files = Files.walk(src)) {
			for (Path f : (Iterable<Path>) files.filter(f -> f.toString().endsWith(".java"))::iterator) {
				Matcher m = pattern.matcher(Files.readString(f));
				while (m.find()) {
					// Only IMAGE has a second group, so its matches are rejoined with their
					// extension; KEY matches yield group 1 alone.
					found.add(m.groupCount() > 1 ? m.group(1) + "." + m.group(2) : m.group(1));
				}
			}
		}
		return found;
	}
}
