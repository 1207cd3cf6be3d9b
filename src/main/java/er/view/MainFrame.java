/*
 * Builds the single main window: menu bar, icon bar on top, element list on the left, drawing
 * field in the centre, a vertical split of navigator and properties on the right, and a status bar
 * at the bottom. Files dropped onto the content pane are opened through IO, either from a file
 * list or, on non-Windows systems, from a text drop split at file URL prefixes. The title shows
 * the configured name, the version when enabled, and the current project's path when enabled.
 */
package er.view;

import com.zfqjava.swing.JStatusBar;

import er.Main;
import er.Project;
import er.control.IO;
import er.util.PropertyUtilities;
import er.util.Util;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.SystemFlavorMap;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetAdapter;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.AbstractList;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.border.EmptyBorder;

public class MainFrame extends JFrame {
	
	private static MainFrame instance = new MainFrame();
	private JPanel contentPane;
	private JStatusBar statusBar;
	
	private MainFrame() {
		// The version is appended only when view.version parses as true; any other value,
		// including a missing one, counts as false.
		super(PropertyUtilities.getMessage("title.mainframe") + (Boolean.parseBoolean(PropertyUtilities.getConfig("view.version")) ? " " + PropertyUtilities.getMessage("version") : ""));
		init();
	}
	
	public static MainFrame getInstance() {
		return instance;
	}
	
	public JStatusBar getStatusBar() {
		return statusBar;
	}
	
	public void refreshTitle() {
		Project project = Project.getCurrentProject();
		// The path suffix needs the pathname setting on, a current project, and a project that
		// already has a file path.
		if (Boolean.parseBoolean(PropertyUtilities.getConfig("view.pathname")) && project != null && project.getIo().getAbsolutePath() != null) {
			setTitle(PropertyUtilities.getMessage("title.mainframe") + (Boolean.parseBoolean(PropertyUtilities.getConfig("view.version")) ? " " + PropertyUtilities.getMessage("version") : "") + " - " + project.getIo().getAbsolutePath());
		} else {
			setTitle(PropertyUtilities.getMessage("title.mainframe") + (Boolean.parseBoolean(PropertyUtilities.getConfig("view.version")) ? " " + PropertyUtilities.getMessage("version") : ""));
		}
	}
	
	private void init() {
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				// Closing the window hands shutdown to Main instead of just hiding the frame.
				Main.shutdown();
			}
		});
		// The hex color setting is parsed in base 16, so a malformed value throws while the frame
		// is being constructed.
		setBackground(new Color(Integer.parseInt(PropertyUtilities.getConfig("color.background"), 16)));
		final JPanel main = new JPanel(new BorderLayout());
		main.setBackground(new Color(Integer.parseInt(PropertyUtilities.getConfig("color.background"), 16)));
		int margin = 2;
		main.setBorder(new EmptyBorder(0, margin, 0, margin));
		contentPane = (JPanel) this.getContentPane();
		contentPane.setOpaque(false);
		contentPane.setLayout(new BorderLayout());
		final DataFlavor fileFlavor = DataFlavor.javaFileListFlavor;
		final DataFlavor stringFlavor = DataFlavor.stringFlavor;
		// Plain-text drops are accepted only on non-Windows systems.
		final boolean acceptString = !Util.isWindowsSystem();
		contentPane.setDropTarget(new DropTarget(contentPane, DnDConstants.ACTION_COPY,
				new DropTargetAdapter() {
			public void drop(DropTargetDropEvent dtde) {
				try {
					MainFrame.this.toFront();
					// The drop must be accepted before getTransferData is called.
					dtde.acceptDrop(DnDConstants.ACTION_COPY);
					if (dtde.isDataFlavorSupported(fileFlavor)) {
						Object data = dtde.getTransferable().getTransferData(fileFlavor);
						if (data instanceof AbstractList<?>) {
							// Each list element's toString() is used as the path, and each file is
							// opened in turn.
							for (Object o : (AbstractList) data) {
								IO.open(new File(o.toString()));
							}
						}
					} else {
						if (acceptString) {
							Object data = dtde.getTransferable().getTransferData(stringFlavor);
							if (data instanceof String) {
								String[] datas = ((String) data).split("file:" + File.separator + File.separator);
								// skip empty fragments, e.g. before the first file
								for (String path : datas) {
									path = path.trim();
									if (path.length() > 0) {
										IO.open(new File(path));
									}
								}
							}
						}
				    }	
					// Reached only if every open succeeded. Any exception marks the drop as
					// failed, prints the trace and reports the failure to the user.
					dtde.dropComplete(true);
				} catch (Exception ex) {
					ex.printStackTrace();
					dtde.dropComplete(false);
					Menu.showActionFailed(PropertyUtilities.getMessage("title.mainframe"), ex);
				}
			}
			public void dragEnter(DropTargetDragEvent dtde) {
				// On Windows, drags without a file list are rejected; elsewhere every drag is let
				// through and sorted out on drop.
				if (!dtde.isDataFlavorSupported(fileFlavor)) {
					if (!acceptString) {
						dtde.rejectDrag();						
					}
				}
			}
		}, true, SystemFlavorMap.getDefaultFlavorMap()));
		main.add(Elements.getInstance(), BorderLayout.WEST);
		main.add(DrawingField.getInstance(), BorderLayout.CENTER);
		JSplitPane splitPane1 = new JSplitPane(JSplitPane.VERTICAL_SPLIT, true, Navigator.getInstance(), Properties.getInstance());
		// wider divider under the Metal look and feel
		if (splitPane1.getUI().toString().contains("javax.swing.plaf.metal.Metal")) {
			splitPane1.setDividerSize(7);
		}
		splitPane1.setOpaque(false);
		splitPane1.setBorder(new EmptyBorder(0, 0, 0, 0));
		splitPane1.setOneTouchExpandable(true);
		splitPane1.setDividerLocation(217);
		main.add(splitPane1, BorderLayout.EAST);
		setJMenuBar(Menu.getInstance());
		contentPane.add(IconBar.getInstance(), BorderLayout.NORTH);
		contentPane.add(main, BorderLayout.CENTER);
		// Statusleiste
		try {
			// If building the status bar throws, the trace is printed and the window has no status
			// bar, so getStatusBar returns null.
			statusBar = new JStatusBar(0);
			statusBar.setBackground(new Color(Integer.parseInt(PropertyUtilities.getConfig("color.background"), 16)));
			statusBar.setBorderPainted(true);
			statusBar.setIcon(new ImageIcon(MainFrame.class.getResource("/images/icons/JavaCup.png")));
			contentPane.add(statusBar, BorderLayout.SOUTH);
		} catch (Exception exc) {
			exc.printStackTrace();
		}
		// The keys are built from the simple class name, e.g. size.width.MainFrame.
		int width = Integer.parseInt(PropertyUtilities.getConfig("size.width." + this.getClass().getSimpleName()));
		int height = Integer.parseInt(PropertyUtilities.getConfig("size.height." + this.getClass().getSimpleName()));
		Dimension dim = new Dimension(width, height);
		setSize(dim);
		validate();
		Util.centerWindow(this, Util.DIR_NORTH);
		// The frame stays hidden after setup until a caller shows it.
		setVisible(false);
	}
	
	/**
	 * Switches to full screen after showing only when screen.fullscreen is true; hiding the frame
	 * never applies it.
	 */
	public void setVisible(boolean visible) {
		super.setVisible(visible);
		if (visible && Boolean.parseBoolean(PropertyUtilities.getConfig("screen.fullscreen"))) {
			Util.setFullscreen(this);
		}
	}

}
