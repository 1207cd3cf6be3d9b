/*
 * Exports the Shop diagram through File > Export, answering the file chooser and the following
 * message on helper threads, then checks the files written. Raster images are compared in size and
 * pixels with the program's own painting, EPS and SVG by header, size and text, PDF by page count,
 * and documentation by the rows it must hold. The last test makes writing fail and expects the
 * user to be told. Each export runs fire, then a joined choose, then reply, in that order, because
 * the pollers answer only dialogs that are already showing.
 */
package er.control;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import er.AppFixture;
import er.Shop;
import er.model.impl.BusinessRule;
import er.view.ErrorSummaryFrame;

/** Jobs 18 and 19: File > Export > Image (PNG, JPG, EPS, SVG, PDF) and Documentation (HTML, PDF). */
class ExportTest {

	/**
	 * JUnit gives each test a fresh directory, and every export writes into it.
	 */
	@TempDir
	File dir;

	@Test
	void imageInEveryFormat() throws Exception {
		Shop shop = Shop.create("Shop");
		// The renderer bounds, read before exporting, are the size expected for the raster images,
		// the EPS bounding box and the SVG width.
		Rectangle bounds = AppFixture.onEdt(() -> shop.project.getDiagram().getRenderer().getBounds());
		// Each entry is matched as the start of a chooser filter description, so "Encapsulated"
		// selects the EPS filter.
		for (String format : new String[] { "PNG", "JPEG", "Encapsulated", "SVG", "PDF" }) {
			export(format, "Image...", "shop");
		}
		// the mouse still finds the components shown on screen
		Point customer = shop.at(shop.customer);
		// After the exports, hovering Customer must still focus its view, so exporting leaves the
		// screen's hit testing intact.
		AppFixture.move(shop.project.getDiagram(), customer.x, customer.y);
		assertSame(shop.view(shop.customer), shop.project.getMarker().getFocusedComponent());
		BufferedImage png = ImageIO.read(new File(dir, "shop.png"));
		BufferedImage jpg = ImageIO.read(new File(dir, "shop.jpg"));
		assertEquals(bounds.getSize(), new java.awt.Dimension(png.getWidth(), png.getHeight()));
		assertEquals(bounds.getSize(), new java.awt.Dimension(jpg.getWidth(), jpg.getHeight()));
		// the PNG is the diagram as the program paints it (up to the 15-bit colours and antialiasing of the export)
		BufferedImage painted = new BufferedImage(bounds.width, bounds.height, BufferedImage.TYPE_INT_RGB);
		// The reference image is painted by the program itself into an RGB image of the same size.
		AppFixture.onEdt(() -> Painter.getInstance().paintWhole(painted.createGraphics()));
		int black = 0, off = 0;
		for (int x = 0; x < bounds.width; x++) {
			for (int y = 0; y < bounds.height; y++) {
				Color a = new Color(png.getRGB(x, y)), b = new Color(painted.getRGB(x, y));
				// A pixel counts as off when its red and blue differences together exceed 24;
				// green is not compared. Red 200 against 210 and blue 100 against 115 gives 25, so
				// that pixel is off.
				off += Math.abs(a.getRed() - b.getRed()) + Math.abs(a.getBlue() - b.getBlue()) > 24 ? 1 : 0;
				black += a.equals(Color.black) ? 1 : 0;
			}
		}
		// Fewer than one percent may differ: a 400 by 200 image allows up to 799 off pixels.
		assertTrue(off < bounds.width * bounds.height / 100, off + " pixels differ");
		// More than 500 pure black pixels shows that something was drawn, not just a blank
		// background.
		assertTrue(black > 500, "no diagram in the image");

		String eps = Files.readString(new File(dir, "shop.eps").toPath());
		assertTrue(eps.startsWith("%!PS-Adobe-3.0 EPSF-3.0"), eps.substring(0, 40));
		// The EPS bounding box must start at the origin and match the renderer size.
		assertTrue(eps.contains("%%BoundingBox: 0 0 " + bounds.width + " " + bounds.height), eps.substring(0, 300));
		String svg = Files.readString(new File(dir, "shop.svg").toPath());
		assertTrue(svg.contains("<svg") && svg.contains("width=\"" + bounds.width + "\"") && svg.contains(">Customer<"));
		try (PDDocument pdf = Loader.loadPDF(new File(dir, "shop.pdf"))) {
			assertEquals(1, pdf.getNumberOfPages());
		}
	}

	@Test
	void documentationAsHtmlAndPdf() throws Exception {
		Shop shop = Shop.create("Shop");
		AppFixture.onEdt(() -> {
			BusinessRule rule = new BusinessRule(2);
			rule.setText("A customer buys at most 9 products.");
			// The added rule must appear in the HTML as "(BR2)" with its text.
			shop.project.getModel().addBusinessRule(rule);
		});
		export("HTML", "Documentation (HTML/PDF)...", "doc");
		String html = Files.readString(new File(dir, "doc.htm").toPath());
		// The HTML export writes the diagram as a separate SVG named after the page and links to
		// it.
		assertTrue(new File(dir, "doc.image.svg").length() > 0);
		assertTrue(html.contains("doc.image.svg"));
		for (String row : new String[] { "<td>Customer</td>", "<td>Product</td>", "<td>buys</td>", "id[K]",
				"Customer (0,1)", "(BR1)", "A customer buys at most 9 products.", "(BR2)", "sum of all bought prices" }) {
			assertTrue(html.contains(row), row + " missing in\n" + html);
		}

		export("PDF", "Documentation (HTML/PDF)...", "doc");
		try (PDDocument pdf = Loader.loadPDF(new File(dir, "doc.pdf"))) {
			assertTrue(pdf.getNumberOfPages() >= 2);
			PDFTextStripper text = new PDFTextStripper();
			// Text is read from page 2 on, so the tables and rules must follow the first page.
			text.setStartPage(2);
			String pages = text.getText(pdf);
			assertTrue(pages.contains("Customer") && pages.contains("(BR2)"), pages);
		}
	}

	@Test
	void failedExportIsReported() throws Exception {
		Shop.create("Shop");
		File file = new File(dir, "file");
		// An empty regular file is used as the folder of the export target, so writing into it
		// must fail.
		Files.writeString(file.toPath(), "");
		// images into a folder that is a file: the user is told and the error window is on top again
		for (String format : new String[] { "PNG", "SVG" }) {
			Shop.fire("File", "Export", "Image...");
			Shop.choose(format, new File(file, "shop")).join();
			assertTrue(Shop.reply("OK").contains("could not be written"), format);
			// Once the failure message is dismissed, the error summary window must be always on
			// top.
			assertTrue(AppFixture.onEdt(() -> ErrorSummaryFrame.getInstance().isAlwaysOnTop()), format);
		}
		// an HTML page whose image file name is taken by a folder
		assertTrue(new File(dir, "doc.image.svg").mkdir());
		Shop.fire("File", "Export", "Documentation (HTML/PDF)...");
		Shop.choose("HTML", new File(dir, "doc")).join();
		assertTrue(Shop.reply("OK").contains("could not be written"));
	}

	/** File > Export > item, answering the chooser with the format and name and the "open it now?" question with Cancel. */
	private void export(String format, String item, String name) throws Exception {
		Shop.fire("File", "Export", item);
		Shop.choose(format, new File(dir, name)).join();
		// Cancel answers the question asked after a successful write, and that message must say
		// the file was written.
		assertTrue(Shop.reply("Cancel").contains("written"), format);
	}
}
