/*
 * Connects one project to its diagram file on disk and drives the application's file dialogs.
 * Static fields remember the last open, save and export directories: they are seeded from
 * configuration when the class loads and written back after each successful operation. Opening
 * reads a plain or zip-wrapped diagram, builds a model and makes it the current project. Saving
 * serializes the model either directly or inside one zip entry, chosen by the compressed flag.
 * Exports render the diagram through the shared painter to raster, EPS, SVG or PDF, or fill an
 * HTML template with entity, relationship and rule tables, optionally appending that to the
 * diagram as PDF pages.
 */
package er.control;

import com.etymon.pjx.PdfInputBuffer;
import com.etymon.pjx.PdfManager;
import com.etymon.pjx.PdfReader;
import com.etymon.pjx.PdfWriter;
import com.etymon.pjx.util.PdfAppender;

import er.Project;
import er.model.AttributeModel;
import er.model.BusinessRuleModel;
import er.model.DiagramModel;
import er.model.EntityModel;
import er.model.NodeModel;
import er.model.RelationshipEdgeModel;
import er.model.RelationshipModel;
import er.model.operators.ModelBuilderException;
import er.model.operators.ModelOperatorFactory;
import er.util.ExampleFileFilter;
import er.util.ImageUtil;
import er.util.PropertyUtilities;
import er.util.Util;
import er.util.epsgraphics.EpsGraphics2D;
import er.view.ErrorSummaryFrame;
import er.view.MainFrame;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Pageable;
import java.awt.print.Paper;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.Writer;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import javax.swing.JEditorPane;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

import org.apache.batik.dom.GenericDOMImplementation;
import org.apache.batik.svggen.SVGGeneratorContext;
import org.apache.batik.svggen.SVGGraphics2D;
import org.apache.batik.transcoder.TranscoderInput;
import org.apache.batik.transcoder.TranscoderOutput;
import org.apache.fop.svg.PDFTranscoder;
import org.w3c.dom.DOMImplementation;
import org.w3c.dom.Document;

/**
 * Represents a file connection.
 * Functionalities are for opening/closing/saving files, etc.
 * 
 */
public class IO {
	/**
	 * Directory the open dialog starts in; it moves to the parent of each successfully opened file
	 * and is persisted under path.open.
	 */
	private static String path_LastOpen;
	/**
	 * Directory the save-as dialog starts in; updated only after a successful save-as and
	 * persisted under path.save.
	 */
	private static String path_LastSave;
	/**
	 * Directory the image and document export dialogs start in; updated after a successful export
	 * and persisted under path.export.
	 */
	private static String path_LastExport;
	
	// restore the last used paths, falling back to the working directory
	static {
		// Any of the three keys that is missing or set to "." falls back to the process working
		// directory, so each dialog starts from an absolute location.
		String rootPath = System.getProperty("user.dir");
		path_LastOpen = PropertyUtilities.getConfig("path.open");
		if (path_LastOpen == null || path_LastOpen.equals("."))
			path_LastOpen = rootPath;
		path_LastSave = PropertyUtilities.getConfig("path.save");
		if (path_LastSave == null || path_LastSave.equals("."))
			path_LastSave = rootPath;
		path_LastExport = PropertyUtilities.getConfig("path.export");
		if (path_LastExport == null || path_LastExport.equals("."))
			path_LastExport = rootPath;
	}
	
	/**
	 * Opens all projects which contained in a file or a directory.
	 */
	public static void open(File file) {
		// Directories are walked recursively, so every file at any depth is tried as a diagram; a
		// file that fails to load only produces its own error dialog and the walk goes on.
		if (file.isDirectory()) {
			for (File childFile : file.listFiles())
				open(childFile);
		} else {
			try {
				// The plain file stream is opened first and kept as the source when the file turns
				// out not to be a zip archive.
				InputStream in = new FileInputStream(file);
				// Stays false unless a zip entry supplies the diagram; it becomes the project's
				// compressed flag, so the next save writes the same format back.
				boolean fromCompressed = false;
				// test if .eer file is compressed zip file
				try (ZipFile zipFile = new ZipFile(file)) {
					// For a file that is not a zip archive, the ZipFile constructor throws, and
					// the empty catch below leaves the raw file stream in place; this is how plain
					// diagram files are told apart from compressed ones.
					Enumeration<? extends ZipEntry> entries = zipFile.entries();
					while (entries.hasMoreElements()) {
						ZipEntry zipEntry = entries.nextElement();
						// Only the first entry whose name ends in eer is used; a zip without such
						// an entry leaves the raw file bytes as the builder's input.
						if (zipEntry.getName().endsWith("eer")) {
							// The entry is read fully into memory because closing the ZipFile at
							// the end of the try block also closes streams obtained from it.
							in.close();
							in = new ByteArrayInputStream(Util.getBytes(zipFile.getInputStream(zipEntry)));
							fromCompressed = true;
							break;
						}
					}
				} catch (Exception exc) {
				}
				DiagramModel diagram;
				// The stream is closed in finally whether or not building succeeds; builder
				// failures reach the handlers below as ModelBuilderException.
				try {
					diagram = ModelOperatorFactory.newInstance().createModelBuilder().buildDiagram(in);
				} finally {
					in.close();
				}
				Project project = new Project(diagram);
				// Backslashes become forward slashes so the stored path has one form on every
				// platform; save later reopens the file from this path.
				project.getIo().absolutePath = file.getAbsolutePath().replace("\\", "/");
				project.getIo().compressed = fromCompressed;
				Project.setCurrentProject(project);
				// Only a successful open moves the remembered directory.
				path_LastOpen = file.getParent();
				PropertyUtilities.setConfig("path.open", path_LastOpen);
			} catch (FileNotFoundException exc) {
				// The message's "< file>" placeholder is replaced with the slash-normalized path,
				// as in every other file dialog here.
				JOptionPane.showMessageDialog(MainFrame.getInstance(), PropertyUtilities.getMessage("message.file_not_found").replace("< file>", file.getAbsolutePath().replace("\\", "/")), PropertyUtilities.getMessage("message.file_not_found.title"), JOptionPane.ERROR_MESSAGE);
			} catch (ModelBuilderException exc) {
				// A builder exception wrapping FileNotFoundException gets the same not-found
				// dialog as a direct one; any other cause is reported as an invalid file.
				if (exc.getException() instanceof FileNotFoundException) {
					JOptionPane.showMessageDialog(MainFrame.getInstance(), PropertyUtilities.getMessage("message.file_not_found").replace("< file>", file.getAbsolutePath().replace("\\", "/")), PropertyUtilities.getMessage("message.file_not_found.title"), JOptionPane.ERROR_MESSAGE);
				} else {
					JOptionPane.showMessageDialog(MainFrame.getInstance(), PropertyUtilities.getMessage("message.file_not_valid").replace("< file>", file.getAbsolutePath().replace("\\", "/")), PropertyUtilities.getMessage("message.file_not_valid.title"), JOptionPane.ERROR_MESSAGE);
					// The stack trace is printed only when the configured debug level is 3 or
					// higher.
					if (Integer.parseInt(PropertyUtilities.getConfig("log.debug.level")) >= 3)
						exc.printStackTrace();
				}
			} catch (IOException exc) {
			}
		}
	}
	
	/**
	 * Opens a file or directory of projects.
	 */
	public static void open() {
		// The all-files filter stays available, so files without the eer extension can be picked
		// too; the eer filter is just the initial choice.
		JFileChooser fc = new JFileChooser(path_LastOpen);
		fc.setAcceptAllFileFilterUsed(true);
		ExampleFileFilter eerFilter = new ExampleFileFilter();
		eerFilter.addExtension("eer");
		eerFilter.setDescription(PropertyUtilities.getMessage("file.eer"));
		fc.setFileFilter(eerFilter);
		// The error summary window leaves always-on-top while the modal chooser is shown and gets
		// it back afterwards, whatever the user chose.
		ErrorSummaryFrame.getInstance().setAlwaysOnTop(false);
		if (fc.showOpenDialog(MainFrame.getInstance()) == JFileChooser.APPROVE_OPTION)
			open(fc.getSelectedFile());
		ErrorSummaryFrame.getInstance().setAlwaysOnTop(true);
	}
	
	/**
	 * Saves all projects.
	 */
	public static void saveAll() {
		// Projects save in turn; one that has no file yet opens its own save-as dialog.
		for (Iterator<Project> iter=Project.getAllProjects().iterator(); iter.hasNext();) {
			Project project = iter.next();
			project.getIo().save();
		}
	}
	
	/**
	 * Shows a dialog with the given message and displays the given URL if desired.
	 */
	public static void showURL(String message, String path) {
		// Only OK opens the path; cancelling or closing the dialog does nothing.
		if (JOptionPane.showConfirmDialog(MainFrame.getInstance(), message, "", JOptionPane.OK_CANCEL_OPTION) == JOptionPane.OK_OPTION) {
			Util.displayURL(path);
		}
	}
	
	/**
	 * Tells the user that the file with the given path could not be written.
	 */
	private static void showNotWritten(String path) {
		// Reports a failed write with the path's backslashes shown as forward slashes.
		JOptionPane.showMessageDialog(MainFrame.getInstance(), PropertyUtilities.getMessage("message.file_not_written").replace("< file>", path.replace("\\", "/")), PropertyUtilities.getMessage("message.file_not_written.title"), JOptionPane.ERROR_MESSAGE);
	}

	/**
	 * Owning project; its model is what gets serialized, and its history is marked saved after
	 * each successful write.
	 */
	private Project project;
	/**
	 * Slash-normalized path of the diagram file, or null until an open or save-as sets it; null
	 * makes save fall back to save-as.
	 */
	private String absolutePath;
	/**
	 * Whether save wraps the serialized model in a zip entry.
	 */
	private boolean compressed;
	
	/**
	 * A connection without a path makes the first save prompt for a file.
	 */
	public IO(Project project) {
		this(project, null);
	}
	
	public IO(Project project, String absolutePath) {
		this.project = project;
		this.absolutePath = absolutePath;
		// New connections default to compressed; open replaces this with what it detected, and
		// save-as with the chosen filter.
		compressed = true;
	}
	
	/**
	 * Returns the absolute path of the diagram.
	 */
	public String getAbsolutePath() {
		return absolutePath;
	}
	
	/**
	 * Returns the project containing this connection.
	 */
	public Project getProject() {
		return project;
	}
	
	/**
	 * Saves the diagram.
	 */
	public void save() {
		if (absolutePath == null)
			saveAs();
		else {
			File f = new File(absolutePath);
			try {
				// A compressed save writes a single zip entry named after the file itself, which
				// open finds again when that name ends in eer; the entry and stream are closed
				// before the history is marked saved.
				if (compressed) {
					try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(f))) {
						zip.putNextEntry(new ZipEntry(f.getName()));
						ModelOperatorFactory.newInstance().createModelSerializer().serialize(project.getModel(), zip);
						zip.closeEntry();
					}
				} else
					ModelOperatorFactory.newInstance().createModelSerializer().serialize(project.getModel(), f);
				// Reached only when serialization did not throw, so a failed write leaves the
				// project marked modified.
				project.getHistory().setSaved();
			} catch (Exception exc) {
				// The path and format stay unchanged on failure, so a later save targets the same
				// file again.
				exc.printStackTrace();
				showNotWritten(f.getAbsolutePath());
			}
		}
	}
	
	/**
	 * Saves the diagram under a selected path.
	 */
	public void saveAs() {
		JFileChooser fc = new JFileChooser(path_LastSave);
		// Only the two diagram filters can be chosen; both accept the eer extension and differ
		// only in whether the output is zipped.
		fc.setAcceptAllFileFilterUsed(false);
		ExampleFileFilter eerFilter = new ExampleFileFilter();
		eerFilter.addExtension("eer");
		eerFilter.setDescription(PropertyUtilities.getMessage("file.eer"));
		fc.addChoosableFileFilter(eerFilter);
		ExampleFileFilter ceerFilter = new ExampleFileFilter();
		ceerFilter.addExtension("eer");
		ceerFilter.setDescription(PropertyUtilities.getMessage("file.ceer"));
		fc.addChoosableFileFilter(ceerFilter);
		// An unsaved diagram suggests its model name plus .eer in the last save directory; a saved
		// one suggests its current file.
		if (absolutePath == null)
			fc.setSelectedFile(new File(path_LastSave+File.separator+project.getModel().getName()+".eer"));
		else
			fc.setSelectedFile(new File(absolutePath));
		ErrorSummaryFrame.getInstance().setAlwaysOnTop(false);
		if (fc.showSaveDialog(MainFrame.getInstance()) == JFileChooser.APPROVE_OPTION) {
			// Missing parent directories are created before writing.
			fc.getSelectedFile().getParentFile().mkdirs();
			File f = fc.getSelectedFile();
			String lowered = f.getAbsolutePath().toLowerCase();
			// The check ignores case, so Model.EER is kept as is while Model becomes Model.eer.
			if (!lowered.endsWith(".eer"))
				f = new File(f.getAbsolutePath()+".eer");
			try {
				// The filter object decides the format: the compressed filter zips, the other
				// writes plain.
				if (fc.getFileFilter() == ceerFilter) {
					try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(f))) {
						zip.putNextEntry(new ZipEntry(f.getName()));
						ModelOperatorFactory.newInstance().createModelSerializer().serialize(project.getModel(), zip);
						zip.closeEntry();
					}
					compressed = true;
				} else {
					ModelOperatorFactory.newInstance().createModelSerializer().serialize(project.getModel(), f);
					compressed = false;
				}
				// Path, compressed flag and remembered directory change only after the write
				// succeeded, so a failure leaves the previous target for the next save.
				absolutePath = f.getAbsolutePath().replace("\\", "/");
				project.getHistory().setSaved();
				path_LastSave = f.getParent();
				PropertyUtilities.setConfig("path.save", path_LastSave);
				// The title is refreshed because the project may now have a new file name.
				MainFrame.getInstance().refreshTitle();
			} catch (Exception exc) {
				exc.printStackTrace();
				showNotWritten(f.getAbsolutePath());
			}
		}
		// Restores always-on-top whether or not the dialog was approved.
		ErrorSummaryFrame.getInstance().setAlwaysOnTop(true);
	}
	
	/**
	 * Exports the diagram as image.
	 */
	public void exportAsImage() {
		// A collection is requested before and after the export, which allocates full-size rasters
		// and in-memory SVG and PDF buffers.
		System.gc();
		// Stays null until the user approves a file, so a failure before that shows no not-written
		// dialog.
		String path = null;
		try {
			JFileChooser fc = new JFileChooser(path_LastExport);
			fc.setAcceptAllFileFilterUsed(false);
			ExampleFileFilter jpgFilter = new ExampleFileFilter();
			jpgFilter.addExtension("jpg");
			jpgFilter.setDescription(PropertyUtilities.getMessage("file.jpg"));
			ExampleFileFilter pngFilter = new ExampleFileFilter();
			pngFilter.addExtension("png");
			pngFilter.setDescription(PropertyUtilities.getMessage("file.png"));
			fc.addChoosableFileFilter(pngFilter);
			fc.addChoosableFileFilter(jpgFilter);
			ExampleFileFilter epsFilter = new ExampleFileFilter();
			epsFilter.addExtension("eps");
			epsFilter.setDescription(PropertyUtilities.getMessage("file.eps"));
			fc.addChoosableFileFilter(epsFilter);
			ExampleFileFilter svgFilter = new ExampleFileFilter();
			svgFilter.addExtension("svg");
			svgFilter.setDescription(PropertyUtilities.getMessage("file.svg"));
			fc.addChoosableFileFilter(svgFilter);
			ExampleFileFilter pdfFilter = new ExampleFileFilter();
			pdfFilter.addExtension("pdf");
			pdfFilter.setDescription(PropertyUtilities.getMessage("file.pdf"));
			fc.addChoosableFileFilter(pdfFilter);
			// The model name is suggested without an extension; the branch for the chosen filter
			// appends one later.
			fc.setSelectedFile(new File(project.getModel().getName()));
			ErrorSummaryFrame.getInstance().setAlwaysOnTop(false);
			if (fc.showSaveDialog(MainFrame.getInstance()) == JFileChooser.APPROVE_OPTION) {
				// The renderer bounds give the pixel size of raster images and the EPS box; the
				// SVG and PDF generators read them again themselves.
				Rectangle bounds = project.getDiagram().getRenderer().getBounds();
				fc.getSelectedFile().getParentFile().mkdirs();
				path = fc.getSelectedFile().getAbsolutePath();
				String lowered = path.toLowerCase();
				// Each branch appends its extension only when the lower-cased path does not
				// already end in it; JPEG also accepts .jpeg.
				if (fc.getFileFilter() == jpgFilter) {
					if (!lowered.endsWith(".jpg") && !lowered.endsWith(".jpeg"))
						path += ".jpg";
					// TYPE_USHORT_555_RGB keeps 5 bits per colour channel, that is 32 levels each;
					// the whole diagram is painted into it, then encoded at quality 0.7.
					BufferedImage image = new BufferedImage(bounds.width, bounds.height, BufferedImage.TYPE_USHORT_555_RGB);
					Graphics2D g = image.createGraphics();
					Painter.getInstance().paintWhole(g);
					g.dispose();
					// A false return from the image writer is turned into an IOException so the
					// shared catch reports the file.
					if (!ImageUtil.saveJPG(image, path, 0.7F))
						throw new IOException(path);
				} else if (fc.getFileFilter() == pngFilter) {
					if (!lowered.endsWith(".png"))
						path += ".png";
					BufferedImage image = new BufferedImage(bounds.width, bounds.height, BufferedImage.TYPE_USHORT_555_RGB);
					Graphics2D g = image.createGraphics();
					Painter.getInstance().paintWhole(g);
					g.dispose();
					if (!ImageUtil.savePNG(image, path))
						throw new IOException(path);
				} else if (fc.getFileFilter() == epsFilter) {
					if (!lowered.endsWith(".eps"))
						path += ".eps";
					// EPS output streams to the target file through its own graphics object; close
					// completes the file.
					EpsGraphics2D epsG = new EpsGraphics2D(project.getModel().getName(), new File(path), 0, 0, bounds.width, bounds.height);
					Painter.getInstance().paintWhole(epsG);
					epsG.close();
				} else if (fc.getFileFilter() == svgFilter) {
					if (!lowered.endsWith(".svg"))
						path += ".svg";
					try (FileOutputStream out = new FileOutputStream(path)) {
						out.write(generateSVGImage());
						out.flush();
					}
				} else {
					if (!lowered.endsWith(".pdf"))
						path += ".pdf";
					try (FileOutputStream out = new FileOutputStream(path)) {
						out.write(generatePDFImage());
						out.flush();
					}
				}
				// The remembered directory is the chooser's selected parent; appending an
				// extension never changes the parent.
				path_LastExport = fc.getSelectedFile().getParent();
				PropertyUtilities.setConfig("path.export", path_LastExport);
				// Offers to open the written file.
				showURL(PropertyUtilities.getMessage("message.show_image"), path);
			}
			ErrorSummaryFrame.getInstance().setAlwaysOnTop(true);
		} catch (Throwable t) {
			t.printStackTrace();
			if (path != null)
				showNotWritten(path);
			ErrorSummaryFrame.getInstance().setAlwaysOnTop(true);
		}
		System.gc();
	}
	
	/**
	 * Exports the diagram as document.
	 */
	public void exportAsDocument() {
		System.gc();
		String path = null;
		try {
			JFileChooser fc = new JFileChooser(path_LastExport);
			fc.setAcceptAllFileFilterUsed(false);
			
			ExampleFileFilter htmFilter = new ExampleFileFilter();
			htmFilter.addExtension("htm");
			htmFilter.setDescription(PropertyUtilities.getMessage("file.html"));
			fc.addChoosableFileFilter(htmFilter);
			ExampleFileFilter pdfFilter = new ExampleFileFilter();
			pdfFilter.addExtension("pdf");
			pdfFilter.setDescription(PropertyUtilities.getMessage("file.pdf"));
			fc.addChoosableFileFilter(pdfFilter);
			fc.setSelectedFile(new File(project.getModel().getName()));
			ErrorSummaryFrame.getInstance().setAlwaysOnTop(false);
			if (fc.showSaveDialog(MainFrame.getInstance()) == JFileChooser.APPROVE_OPTION) {
				fc.getSelectedFile().getParentFile().mkdirs();
				path = fc.getSelectedFile().getAbsolutePath();
				String lowered = path.toLowerCase();
				// The SVG image is written next to the HTML file with its extension replaced by
				// .image.svg, so report.htm gives report.image.svg, and the page refers to it by
				// file name only.
				if (fc.getFileFilter() == htmFilter) {
					if (!lowered.endsWith(".htm") && !lowered.endsWith(".html"))
						path += ".htm";
					String template = generateHTML(true, path.substring(0, path.lastIndexOf("."))+".image.svg");
					// The page is written as UTF-8 with the name and the encoding passed to
					// PrintWriter.
					Writer out = new PrintWriter(path, "UTF-8");
					out.write(template);
					out.flush();
					out.close();
				} else {
					if (!lowered.endsWith(".pdf"))
						path += ".pdf";

					// The PDF document is built from two separate PDFs appended in list order: the
					// diagram image first, then the tables rendered from HTML.
					ArrayList<PdfManager> managers = new ArrayList<PdfManager>();
					managers.add(new PdfManager(new PdfReader(new PdfInputBuffer(ByteBuffer.wrap(generatePDFImage()), ""))));
					
					// The HTML body, without header or image, is laid out in a Swing editor pane
					// sized to its preferred size so it can be painted like any component.
					JEditorPane htmlPane = new JEditorPane();
					htmlPane.setContentType("text/html");
					htmlPane.setText(generateHTML(false, null));
					htmlPane.setSize(htmlPane.getPreferredSize());
					DOMImplementation domImpl = GenericDOMImplementation.getDOMImplementation();
					Document document = domImpl.createDocument(null, "svg", null);
					SVGGeneratorContext ctx = SVGGeneratorContext.createDefault(document);
					ctx.setComment("Generated by XERDi with Batik SVG Generator");
					SVGGraphics2D svgGenerator = new SVGGraphics2D(ctx, false);
					// The SVG canvas grows by the page margin on each side and the painting shifts
					// by it, so with margin 20 a 500x800 pane gives a 540x840 canvas with content
					// starting at 20,20.
					int margin = Integer.parseInt(PropertyUtilities.getConfig("setting.page.margin"));
					Dimension dim = new Dimension(htmlPane.getSize());
					dim.width += margin+margin;
					dim.height += margin+margin;
					svgGenerator.setSVGCanvasSize(dim);
					svgGenerator.translate(margin, margin);
					htmlPane.paint(svgGenerator);
					
					// The SVG is streamed into memory as UTF-8 and transcoded to PDF by FOP's
					// transcoder, the same route generatePDFImage takes for the diagram.
					ByteArrayOutputStream buffer = new ByteArrayOutputStream();
					Writer out = new PrintWriter(new OutputStreamWriter(buffer, "UTF-8"));
					svgGenerator.stream(out, false);
					buffer.close();
					
					ByteArrayInputStream stream = new ByteArrayInputStream(buffer.toByteArray());
					buffer = new ByteArrayOutputStream();
					new PDFTranscoder().transcode(new TranscoderInput(stream), new TranscoderOutput(buffer));
					buffer.close();
					managers.add(new PdfManager(new PdfReader(new PdfInputBuffer(ByteBuffer.wrap(buffer.toByteArray()), ""))));

					// The writer is closed even when appending fails.
					PdfWriter writer = new PdfWriter(new File(path));
					try {
						PdfAppender appender = new PdfAppender(managers, writer);
						appender.append();
					} finally {
						writer.close();
					}
				}
				// Remembered directory and URL prompt follow only a successful write; exceptions
				// skip both.
				path_LastExport = fc.getSelectedFile().getParent();
				PropertyUtilities.setConfig("path.export", path_LastExport);
				showURL(PropertyUtilities.getMessage("message.show_document"), path);
			}
			ErrorSummaryFrame.getInstance().setAlwaysOnTop(true);
		} catch (Exception exc) {
			exc.printStackTrace();
			if (path != null)
				showNotWritten(path);
			ErrorSummaryFrame.getInstance().setAlwaysOnTop(true);
		}
		System.gc();
	}
	
	/**
	 * Generates a byte array for svg image by using Batik
	 */
	private byte[] generateSVGImage() throws Exception {
	        // Batik records every drawing call of paintWhole in an in-memory SVG document whose
	        // canvas is sized to the renderer bounds; with false as the second argument, text is
	        // kept as SVG text rather than converted to shapes.
	        DOMImplementation domImpl = GenericDOMImplementation.getDOMImplementation();
	        Document document = domImpl.createDocument(null, "svg", null);
	        SVGGeneratorContext ctx = SVGGeneratorContext.createDefault(document);
	        ctx.setComment("Generated by XERDi with Batik SVG Generator");
	        SVGGraphics2D svgGenerator = new SVGGraphics2D(ctx, false);
		Rectangle bounds = project.getDiagram().getRenderer().getBounds();
	        svgGenerator.setSVGCanvasSize(new Dimension(bounds.getSize()));
		Painter.getInstance().paintWhole(svgGenerator);
		// The document is serialized as UTF-8 into a byte buffer, which is returned whole.
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		Writer out = new PrintWriter(new OutputStreamWriter(buffer, "UTF-8"));
		svgGenerator.stream(out, false);
		buffer.close();
		return buffer.toByteArray();
	}
	
	/**
	 * Generates a byte array for pdf image by using Batik
	 */
	private byte[] generatePDFImage() throws Exception {
		// The PDF is the SVG rendering transcoded by FOP, so the PDF and SVG exports show the same
		// drawing.
		ByteArrayInputStream in = new ByteArrayInputStream(generateSVGImage());
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		new PDFTranscoder().transcode(new TranscoderInput(in), new TranscoderOutput(out));
		out.close();
		return out.toByteArray();
	}

	/**
	 * Generates the html document.
	 */
	private String generateHTML(boolean withHeader, String imgPath) throws Exception {
		// The template is a classpath resource; placeholders are in angle brackets, and optional
		// sections sit between begin and end comment markers that are either stripped or cut out
		// with their contents.
		BufferedReader in = new BufferedReader(new InputStreamReader(IO.class.getResourceAsStream("/er/doc_html_template.config")));
		String template = getString(in);
		in.close();
		// Without header only the BODY element with its tags is kept; both <BODY and </BODY> must
		// then occur in the template, matched case-sensitively.
		if (!withHeader)
			template = template.substring(template.indexOf("<BODY"), template.indexOf("</BODY>")+"</BODY>".length());
		int tablewidth = Integer.parseInt(PropertyUtilities.getConfig("setting.page.tablewidth")),
				entrywidth = Integer.parseInt(PropertyUtilities.getConfig("setting.page.entrywidth"));
		// A null image path means PDF output, where widths shrink and the font is small; with
		// tablewidth 600, entrywidth 100 and pdfShrink 10 the widths become 550 and 90, and
		// entrywidth2 becomes 180.
		if (imgPath == null) { // shrink for pdf
			int pdfShrink = Integer.parseInt(PropertyUtilities.getConfig("setting.page.pdfShrink"));
			tablewidth -= 5*pdfShrink;
			entrywidth -= pdfShrink;
			template = template.replace("<fontsize>", "small");
		} else {
			template = template.replace("<fontsize>", "medium");
		}
		template = template.replace("<tablewidth>", tablewidth+"");
		template = template.replace("<entrywidth>", entrywidth+"");
		template = template.replace("<entrywidth2>", 2*entrywidth+"");
		template = template.replace("<diagram_name>", project.getModel().getName());
		template = template.replace("<diagram_image_alt>", project.getModel().getName()+" - "+PropertyUtilities.getMessage("name.diagram"));
		template = template.replace("<diagram_description>", project.getModel().getDescription());
		if (imgPath != null) {
			// Writes the SVG file as a side effect, before the caller writes the HTML page that
			// refers to it.
			File imageFile = new File(imgPath);
			try (FileOutputStream out = new FileOutputStream(imageFile)) {
				out.write(generateSVGImage());
				out.flush();
			}
			Rectangle bounds = project.getDiagram().getRenderer().getBounds();
			String imagePath = imageFile.getName();
			template = template.replace("<image_path>", imagePath);
			template = template.replace("<image_width>", bounds.width+"");
			template = template.replace("<image_height>", bounds.height+"");
			template = template.replace("<!-- image begin -->", "");
			template = template.replace("<!-- image end -->", "");
		} else {
			// The image section is removed from its begin marker through its end marker inclusive,
			// using the first occurrence of each.
			String sub = template.substring(template.indexOf("<!-- image begin -->"));
			sub = sub.substring(0, sub.indexOf("<!-- image end -->")+"<!-- image end -->".length());
			template = template.replace(sub, "");
		}
		// Set when any of the four sections has rows; with none, the text Business Rules is
		// removed from the template.
		boolean hasContent = false;
		Iterator<? extends EntityModel> eIter = project.getModel().getEntities().iterator();
		if (eIter.hasNext()) {
			hasContent = true;
			// String.replace changes every occurrence in the whole template, so shared labels such
			// as description and attributes are already gone when the relationship block runs;
			// both blocks use the same messages.
			template = template.replace("<entity>", PropertyUtilities.getMessage("name.entity"));
			template = template.replace("<description>", PropertyUtilities.getMessage("label.description"));
			template = template.replace("<attributes>", PropertyUtilities.getMessage("label.attributes"));
			template = template.replace("<identificator>", PropertyUtilities.getMessage("label.identificator"));
			StringBuffer text = new StringBuffer();
			while (eIter.hasNext()) {
				EntityModel entity = eIter.next();
				text.append(getEntityDescriptionRow(entity));
			}
			template = template.replace("<entity_description_rows>", text);
			template = template.replace("<!-- entity table begin -->", "");
			template = template.replace("<!-- entity table end -->", "");
		} else {
			String sub = template.substring(template.indexOf("<!-- entity table begin -->"));
			sub = sub.substring(0, sub.indexOf("<!-- entity table end -->")+"<!-- entity table end -->".length());
			template = template.replace(sub, "");
		}
		Iterator<? extends RelationshipModel> rIter = project.getModel().getRelationships().iterator();
		if (rIter.hasNext()) {
			hasContent = true;
			template = template.replace("<relationship>", PropertyUtilities.getMessage("name.relationship"));
			template = template.replace("<description>", PropertyUtilities.getMessage("label.description"));
			template = template.replace("<participating_entities>", PropertyUtilities.getMessage("label.participating_entities"));
			template = template.replace("<attributes>", PropertyUtilities.getMessage("label.attributes"));
			StringBuffer text = new StringBuffer();
			while (rIter.hasNext()) {
				RelationshipModel relationship = rIter.next();
				text.append(getRelationshipDescriptionRow(relationship));
			}
			template = template.replace("<relationship_description_rows>", text);
			template = template.replace("<!-- relationship table begin -->", "");
			template = template.replace("<!-- relationship table end -->", "");
		} else {
			String sub = template.substring(template.indexOf("<!-- relationship table begin -->"));
			sub = sub.substring(0, sub.indexOf("<!-- relationship table end -->")+"<!-- relationship table end -->".length());
			template = template.replace(sub, "");
		}
		// Only business rules of the constraint type are listed; their order in the model sets
		// their numbers.
		ArrayList<BusinessRuleModel> constraints = new ArrayList<BusinessRuleModel>();
		Iterator<? extends BusinessRuleModel> brIter = project.getModel().getBusinessRules().iterator();
		while (brIter.hasNext()) {
			BusinessRuleModel br = brIter.next();
			if (br.getType() == BusinessRuleModel.TYPE_CONSTRAINT)
				constraints.add(br);
		}
		if (!constraints.isEmpty()) {
			hasContent = true;
			template = template.replace("<constraints>", PropertyUtilities.getMessage("label.constraints"));
			StringBuffer text = new StringBuffer();
			for (int i=0; i<constraints.size(); i++)
				text.append(getConstraintRow(constraints.get(i), i));
			template = template.replace("<constraint_rows>", text);
			template = template.replace("<!-- constraint table begin -->", "");
			template = template.replace("<!-- constraint table end -->", "");
		} else {
			String sub = template.substring(template.indexOf("<!-- constraint table begin -->"));
			sub = sub.substring(0, sub.indexOf("<!-- constraint table end -->")+"<!-- constraint table end -->".length());
			template = template.replace(sub, "");
		}
		ArrayList<AttributeModel> attributes = new ArrayList<AttributeModel>();
		Iterator<? extends AttributeModel> aIter = project.getModel().getAttributes().iterator();
		while (aIter.hasNext()) {
			AttributeModel attribute = aIter.next();
			if (attribute.isDerived())
				attributes.add(attribute);
		}
		if (!attributes.isEmpty()) {
			hasContent = true;
			template = template.replace("<derivations>", PropertyUtilities.getMessage("label.derivations"));
			StringBuffer text = new StringBuffer();
			for (int i=0; i<attributes.size(); i++)
				text.append(getDerivationRow(attributes.get(i), i+constraints.size()));
			template = template.replace("<derivation_rows>", text);
			template = template.replace("<!-- derivation table begin -->", "");
			template = template.replace("<!-- derivation table end -->", "");
		} else {
			String sub = template.substring(template.indexOf("<!-- derivation table begin -->"));
			sub = sub.substring(0, sub.indexOf("<!-- derivation table end -->")+"<!-- derivation table end -->".length());
			template = template.replace(sub, "");
		}
		if (!hasContent)
			template = template.replace("Business Rules", "");
		return template;
	}
	
	/**
	 * Returns the string in the given reader.
	 */
	private String getString(BufferedReader in) {
		// Lines are joined with a newline after each, so a non-empty result ends in one; a read
		// error on the first line yields an empty string.
		StringBuffer buffer = new StringBuffer();
		String line = null;
		try {
			line = in.readLine();
		} catch (IOException exc) {
		}
		while (line != null) {
			buffer.append(line+"\n");
			try {
				line = in.readLine();
			} catch (IOException exc) {
			}
		}
		return buffer.toString();
	}
	
	/**
	 * Returns the description row of an entity.
	 */
	private String getEntityDescriptionRow(EntityModel entity) {
		// Builds one table row with four cells: name, description, all attributes with markers,
		// and key attributes; text is inserted without HTML escaping.
		StringBuffer buffer = new StringBuffer();
		buffer.append("<tr>\n");
		buffer.append("  <td>"); buffer.append(entity.getName()); buffer.append("</td>\n");
		buffer.append("  <td>"); buffer.append(entity.getDescription()); buffer.append("</td>\n");
		buffer.append("  <td>"); writeAllAttributes(entity, buffer); buffer.append("</td>\n");
		// Keys go into a fresh buffer because writeAllKeys checks the length and trailing
		// separator of the whole buffer it gets, and would otherwise trim or inspect the row
		// markup.
		buffer.append("  <td>"); StringBuffer tmp = new StringBuffer(); writeAllKeys(entity, tmp); buffer.append(tmp); buffer.append("</td>\n");
		buffer.append("</tr>\n");
		return buffer.toString();
	}
	
	/**
	 * Returns the description row of a relationship.
	 */
	private String getRelationshipDescriptionRow(RelationshipModel relationship) {
		// Builds one table row with name, description, participating entities and attributes.
		StringBuffer buffer = new StringBuffer();
		buffer.append("<tr>\n");
		buffer.append("  <td>"); buffer.append(relationship.getName()); buffer.append("</td>\n");
		buffer.append("  <td>"); buffer.append(relationship.getDescription()); buffer.append("</td>\n");
		buffer.append("  <td>"); writeAllEntities(relationship, buffer); buffer.append("</td>\n");
		buffer.append("  <td>"); writeAllAttributes(relationship, buffer); buffer.append("</td>\n");
		buffer.append("</tr>\n");
		return buffer.toString();
	}
	
	/**
	 * Returns the description row of a constraint.
	 */
	private String getConstraintRow(BusinessRuleModel br, int no) {
		// The number is zero-based and the label shows it plus one, so index 0 prints (BR1).
		StringBuffer buffer = new StringBuffer();
		buffer.append("<tr>\n");
		buffer.append("  <td width='1%' nowrap='nowrap'>"); buffer.append("(BR"+(no+1)+")"); buffer.append("</td>\n");
		buffer.append("  <td>\n"); buffer.append(br.getText()); buffer.append("</td>\n");
		buffer.append("</tr>\n");
		return buffer.toString();
	}
	
	/**
	 * Returns the description row of a derivation.
	 */
	private String getDerivationRow(AttributeModel attribute, int no) {
		// Uses the attribute's description as the rule text, numbered the same way as constraints.
		StringBuffer buffer = new StringBuffer();
		buffer.append("<tr>\n");
		buffer.append("  <td width='1%' nowrap='nowrap'>"); buffer.append("(BR"+(no+1)+")"); buffer.append("</td>\n");
		buffer.append("  <td>\n"); buffer.append(attribute.getDescription()); buffer.append("</td>\n");
		buffer.append("</tr>\n");
		return buffer.toString();
	}
	
	/**
	 * Writes all attributes recursivly.
	 */
	private void writeAllAttributes(NodeModel node, StringBuffer text) {
		// Only entities, relationships and attributes have sub-attributes; any other node writes
		// nothing.
		Iterator<? extends AttributeModel> aIter = null;
		if (node instanceof EntityModel)
			aIter = ((EntityModel)node).getAttributes().iterator();
		else if (node instanceof RelationshipModel)
			aIter = ((RelationshipModel)node).getAttributes().iterator();
		else if (node instanceof AttributeModel)
			aIter = ((AttributeModel)node).getAttributes().iterator();
		if (aIter != null) {
			while (aIter.hasNext()) {
				AttributeModel attribute = aIter.next();
				text.append(attribute.getName());
				// At most one marker per attribute, first match wins in this order: partial key,
				// key, derived, multivalued; a derived key shows only [K].
				if (attribute.isPartialKey())
					text.append("[P]");
				else if (attribute.isKey())
					text.append("[K]");
				else if (attribute.isDerived())
					text.append("[D]");
				else if (attribute.isMultivalued())
					text.append("[M]");
				// Composite attributes list their children in parentheses, recursively, as in
				// Address (Street, City).
				if (!attribute.getAttributes().isEmpty()) {
					text.append(" (");
					writeAllAttributes(attribute, text);
					text.append(")");
				}
				// Separators go only between siblings, never after the last.
				if (aIter.hasNext())
					text.append(", ");
			}
		}
	}
	
	/**
	 * Writes all keys recursivly.
	 */
	private void writeAllKeys(NodeModel node, StringBuffer text) {
		// Uses the same node dispatch as writeAllAttributes but writes only key attributes.
		Iterator<? extends AttributeModel> aIter = null;
		if (node instanceof EntityModel)
			aIter = ((EntityModel)node).getAttributes().iterator();
		else if (node instanceof RelationshipModel)
			aIter = ((RelationshipModel)node).getAttributes().iterator();
		else if (node instanceof AttributeModel)
			aIter = ((AttributeModel)node).getAttributes().iterator();
		if (aIter != null) {
			while (aIter.hasNext()) {
				AttributeModel attribute = aIter.next();
				// A key composite is written with all its children via writeAllAttributes, not
				// just its key children; a non-key composite is searched for nested keys.
				if (attribute.isKey())
					text.append(attribute.getName());
				if (!attribute.getAttributes().isEmpty()) {
					if (attribute.isKey()) {
						text.append(" (");
						writeAllAttributes(attribute, text);
						text.append(")");
					} else
						writeAllKeys(attribute, text);
				}
				// A separator is added only after non-empty output that does not already end in
				// one, so skipped non-key attributes do not produce doubled commas.
				if (aIter.hasNext() && !text.toString().endsWith(", ") && text.length() > 0)
					text.append(", ");
			}
			// Trims the separator left behind when the last attributes visited were not keys.
			if (text.toString().endsWith(", "))
				text.delete(text.length()-2, text.length());
		}
	}
	
	/**
	 * Writes all entities with total & cardinality.
	 */
	private void writeAllEntities(RelationshipModel relationship, StringBuffer text) {
		// Each entity is written as its name followed by (t,c), where t is 1 for a total edge and
		// 0 otherwise and c is the edge's cardinality; entries are separated by a comma and
		// newline.
		for (Iterator<? extends RelationshipEdgeModel> reIter = relationship.getRelationshipEdges().iterator(); reIter.hasNext();) {
			RelationshipEdgeModel re = reIter.next();
			EntityModel entity = re.getEntity();
			// An edge without an entity writes no name but may still add a separator; only a
			// trailing separator is trimmed at the end.
			if (entity != null)
				text.append(entity.getName()+" ("+(re.isTotal() ? 1 : 0)+","+re.getCardinality()+")");
			if (reIter.hasNext())
				text.append(",\n");
		}
		if (text.toString().endsWith(",\n"))
			text.delete(text.length()-2, text.length());
	}
	
	/**
	 * Saves the given string into an .sql file.
	 */
	public void saveSQL(String sql) {
		// Starts in the working directory rather than a remembered one and leaves the remembered
		// paths alone; no extension is appended, so the file gets exactly the chosen name.
		JFileChooser fc = new JFileChooser(".");
		fc.setAcceptAllFileFilterUsed(false);
		ExampleFileFilter filter = new ExampleFileFilter();
		filter.addExtension("sql");
		filter.setDescription(PropertyUtilities.getMessage("file.sql"));
		fc.setFileFilter(filter);
		fc.setSelectedFile(new File(project.getModel().getName()+".sql"));
		if (fc.showSaveDialog(MainFrame.getInstance()) == JFileChooser.APPROVE_OPTION) {
			fc.getSelectedFile().getParentFile().mkdirs();
			File f = fc.getSelectedFile();
			// FileWriter uses the platform default encoding.
			try (FileWriter fw = new FileWriter(f)) {
				fw.write(sql);
			} catch (IOException exc) {
				exc.printStackTrace();
				showNotWritten(f.getAbsolutePath());
			}
		}
	}
	
	/**
	 * Asks the user to save a modified diagram before closing.
	 * Returns false if closing was cancelled.
	 */
	public boolean checkClose() {
		System.out.println("debug3modified: "+project.getHistory().isModified());
		// Loops until the history reports no unsaved changes or the user decides: Yes saves and
		// asks again if the save did not clear the modified state, for example after a cancelled
		// save-as; No allows closing; Cancel or closing the dialog returns false.
		while (true) {
			if (!project.getHistory().isModified())
				return true;
			// A visible error summary window is hidden during the question and shown again
			// afterwards.
			boolean visible = ErrorSummaryFrame.getInstance().isVisible();
			if (visible)
				ErrorSummaryFrame.getInstance().setVisible(false);
			int choose = JOptionPane.showConfirmDialog(MainFrame.getInstance(), PropertyUtilities.getMessage("message.should_save").replace("<diagram>", project.getModel().getName()), PropertyUtilities.getMessage("message.should_save.title"), JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);
			if (visible)
				ErrorSummaryFrame.getInstance().setVisible(true);
			System.out.println("debug3choose: "+choose);
			switch (choose) {
				case JOptionPane.YES_OPTION:
					save();
					continue;
				case JOptionPane.NO_OPTION:
					return true;
				default:
					return false;
			}
		}
	}
	
	/**
	 * Runs a whole print job from its constructor, acting as both the one-page book and its
	 * printable page.
	 */
	private class DiagramPrint implements Printable, Pageable {
		/**
		 * When true, the next print call only computes tx and ty and returns NO_SUCH_PAGE instead
		 * of painting; the constructor sets it false.
		 */
		boolean init;
		/**
		 * Pages needed across and down to cover the diagram without its border.
		 */
		int tx;
		int ty;
		int x;
		int y;
		
		private DiagramPrint() {
			init = false;
			PrinterJob printJob = PrinterJob.getPrinterJob();
			printJob.setPrintable(this);
			printJob.setPageable(this);
			// The page dialog starts from a format sized to the diagram.
			printJob.pageDialog(getPageFormat(0));
			if(printJob.printDialog()) {
				try {
					printJob.print();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}
		
		/**
		 * Prints the diagram to the printer.
		 * @param graphics	the graphics context
		 * @param pageFormat	the page format of the page to print
		 * @param pageIndex	the index of the page which to print
		 * @return		the result, see the constants of <CODE>Printable</CODE>
		 * @exception	PrinterException		thrown if the diagram can not be printed
		 * @see Printable
		 * @see Printable#print
		 */
        @Override
        public int print(Graphics graphics, PageFormat pageFormat, int pageIndex) throws PrinterException {
			// With bounds 1000 wide, border 20 and an imageable width of 468, tx is ceil(960/468)
			// = 3; border<<1 is twice the border.
			if(init) {
				init = false;
				// calculate the page numbers in horizontal and vertical direction
				Rectangle bounds = project.getDiagram().getRenderer().getBounds();
				int border = project.getModel().getScaleSize();
				tx = (int)Math.ceil((bounds.getWidth()-(border<<1))/pageFormat.getImageableWidth());
				ty = (int)Math.ceil((bounds.getHeight()-(border<<1))/pageFormat.getImageableHeight());
				return NO_SUCH_PAGE;
			} else {
				// set the paper size and the imageable area to the paper size
				pageFormat.setPaper(new Paper());
				// move the diagram without its border to the top left of the imageable area and paint it
				Graphics2D g = (Graphics2D)graphics;
				// The paper was just replaced by a default Paper, so the imageable origin used
				// here is that paper's; the drawing then moves up and left by the border so the
				// diagram margin falls outside it.
				int border = project.getModel().getScaleSize();
				g.transform(AffineTransform.getTranslateInstance(pageFormat.getImageableX()-border, pageFormat.getImageableY()-border));
				Painter.getInstance().paintWhole(g);
				return PAGE_EXISTS;
			}
        }
        
		/**
		 * Returns the page count of the book.
		 * @return		the page count of the book.
		 * @see Pageable
		 */
        @Override
        public int getNumberOfPages() {
			// A single page is always reported, so getPrintable accepts only index 0.
			return 1;
		}

		/**
		 * Returns the <CODE>PageFormat</CODE> of the page specified by <CODE>pageIndex</CODE>; the page index is ignored in this implementation.
		 * @param pageIndex	the zero based index of the page
		 * @return		the <CODE>PageFormat</CODE> describing the size and orientation
		 * @see Pageable
		 */
        @Override
        public PageFormat getPageFormat(int pageIndex) throws IndexOutOfBoundsException {
			// The paper keeps its default size; only its imageable area is set to the renderer
			// bounds, starting at 0,0.
			PageFormat format = new PageFormat();
			Paper paper = new Paper();
			// set the imageable area to the diagram size
			Rectangle bounds = project.getDiagram().getRenderer().getBounds();
			paper.setImageableArea(0, 0, bounds.width, bounds.height);
			format.setPaper(paper);
			return format;
		}

		/**
		 * Returns the <CODE>Printable</CODE> of a page of the book, it is in this implementation the printer itself.
		 * @param pageIndex	the zero based index of the page
		 * @return		the <CODE>Printable</CODE> describing the page, this is here the printer itself
		 * @exception	IndexOutOfBoundsException	the <CODE>pageIndex</CODE> specifies a non-existent page
		 * @see Pageable
		 * @see Printable
		 */
        @Override
        public Printable getPrintable(int pageIndex) throws IndexOutOfBoundsException {
			// Any index other than 0 throws, with the index as the message.
			if(pageIndex >= 0 && pageIndex < getNumberOfPages())
				return this;
			else
				throw new IndexOutOfBoundsException("" + pageIndex);
		}
	}
}
