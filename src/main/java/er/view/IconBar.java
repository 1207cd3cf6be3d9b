/*
 * Builds the application's single toolbar: a left group of file, edit, zoom, checking,
 * business-rule and transform buttons, a right group for switching between and closing open
 * projects, and a transparent filler in the middle. Most button actions look up the drawing
 * field's current project, do nothing when there is none, and then call repaint. The overridden
 * paint recomputes which buttons are enabled from that project's history and save path, so
 * repainting is how button state gets refreshed. actualizeDiagramChooser refills the project
 * chooser and shows or hides the right group, while the addingDiagrams flag keeps that refill from
 * feeding selections back into Project.
 */
package er.view;

import er.Project;
import er.control.IO;
import er.control.ModelChecker;
import er.control.Scaler;
import er.control.Transformer;
import er.util.Locale;
import er.util.PropertyUtilities;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Collection;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.plaf.basic.BasicToolBarUI;

public class IconBar extends JToolBar {
	/**
	 * Created eagerly when the class is loaded, so the whole bar, including handing the check
	 * toggle to ErrorSummaryFrame, is built on first use of IconBar.
	 */
	private static IconBar instance = new IconBar();

	private JComponent spacePanel;
	private JComponent defaultPanel;
	private JButton fileNew, fileOpen, fileSave, fileExportDocument;
	private JButton editUndo, editRedo;
	private JButton zoomIn, zoomOut, zoomFit;
	private JToggleButton diagramCorrect, diagramAutoCorrect;
	private JButton diagramBR;
	private JButton transformAll, transformSQL;

	private JButton diagramClose;
	private JComponent diagramPanel;
	private JButton diagramBack, diagramForward;
	private JComboBox diagramChooser;

	// suppresses selection events while the chooser is being refilled
	private boolean addingDiagrams;

	private IconBar() {
		init();
	}

	public static IconBar getInstance() {
		return instance;
	}

	/**
	 * The leading slash makes the path start at the classpath root, so Menu.class only serves as
	 * the lookup entry point.
	 */
	private ImageIcon getImageIcon(String filename) {
		return new ImageIcon(Menu.class.getResource("/images/icons/"
				+ filename));
	}

	private void init() {
		setFloatable(false);
		setRollover(true);
		// BorderLayout keeps the two button groups at the left and right edges, while the filler
		// toolbar takes whatever width is left in the centre.
		setLayout(new BorderLayout());
		spacePanel = createToolBar();
		final JPanel space = new JPanel();
		space.setOpaque(false);
		// Keeps the transparent filler as wide as the bar and half its height whenever the bar is
		// resized.
		addComponentListener(new ComponentAdapter() {
			public void componentResized(ComponentEvent e) {
				space.setSize(getWidth(), getHeight() / 2);
			}
		});
		spacePanel.add(space);
		add(spacePanel, BorderLayout.CENTER);
		defaultPanel = createDefaultPanel();
		add(defaultPanel, BorderLayout.WEST);
		diagramPanel = createDiagramPanel();
		add(diagramPanel, BorderLayout.EAST);
	}

	private JToolBar createToolBar() {
		JToolBar bar = new JToolBar();
		// If the current toolbar UI's description contains that marker, the nested bar gets the
		// basic Swing toolbar UI instead. Every nested bar is made transparent, fixed and
		// borderless, so only the outer bar's background and border show.
		if (getUI().toString().contains("Office2003")) {
			bar.setUI(new BasicToolBarUI());
		}
		bar.setOpaque(false);
		bar.setFloatable(false);
		bar.setRollover(true);
		bar.setBorder(null);
		return bar;
	}

	/**
	 * Reads the tooltip from the message bundle by key and registers a locale listener that reads
	 * it again, so tooltips follow language changes.
	 */
	private JButton createIconButton(String filename, final String toolTipKey) {
		final JButton button = new JButton(getImageIcon(filename));
		button.setOpaque(false);
		button.setBorderPainted(false);		
		button.setToolTipText(PropertyUtilities.getMessage(toolTipKey));
		Locale.addLocaleListener(new Locale.LocaleListener() {
			
			public void localeChanged(Locale.LocaleChangeEvent e) {
				button.setToolTipText(PropertyUtilities.getMessage(toolTipKey));
			}
		});
		return button;
	}

	/**
	 * Same setup as createIconButton, but yields a two-state button whose selection persists
	 * between clicks.
	 */
	private JToggleButton createToggleButton(String filename, final String toolTipKey) {
		final JToggleButton button = new JToggleButton(getImageIcon(filename));
		button.setOpaque(false);
		button.setBorderPainted(false);
		button.setToolTipText(PropertyUtilities.getMessage(toolTipKey));
		Locale.addLocaleListener(new Locale.LocaleListener() {
			
			public void localeChanged(Locale.LocaleChangeEvent e) {
				button.setToolTipText(PropertyUtilities.getMessage(toolTipKey));
			}
		});
		return button;
	}

	/**
	 * Buttons are added in display order from left to right, with separators between groups.
	 * Nearly every action reads the current project from DrawingField and does nothing when none
	 * is open.
	 */
	private JComponent createDefaultPanel() {
		JToolBar panel = createToolBar();
		fileNew = createIconButton("new.gif", "menu.file.new");
		fileNew.addActionListener(new ActionListener() {
			
			public void actionPerformed(ActionEvent e) {
				// Creates a fresh empty project and makes it current, so this works even when no
				// project is open.
				Project.setCurrentProject(new Project());
			}
		});
		panel.add(fileNew);
		fileOpen = createIconButton("open.gif", "menu.file.open");
		fileOpen.addActionListener(new ActionListener() {
			
			public void actionPerformed(ActionEvent e) {
				IO.open();
			}
		});
		panel.add(fileOpen);
		fileSave = createIconButton("save.gif", "menu.file.save");
		fileSave.addActionListener(new ActionListener() {
			
			public void actionPerformed(ActionEvent e) {
				Project project = DrawingField.getInstance().getCurrentProject();
				if (project != null) {
					project.getIo().save();
				}
			}
		});
		panel.add(fileSave);
		panel.addSeparator();
		fileExportDocument = createIconButton("save-pdf.png", "menu.file.export.document.pdf");
		fileExportDocument.addActionListener(new ActionListener() {
			
			public void actionPerformed(ActionEvent e) {
				Project project = DrawingField.getInstance().getCurrentProject();
				if (project != null) {
					project.getIo().exportAsDocument();
				}
			}
		});
		panel.add(fileExportDocument);
		panel.addSeparator();
		editUndo = createIconButton("undo.gif", "menu.edit.backward");
		editUndo.addActionListener(new ActionListener() {
			
			public void actionPerformed(ActionEvent e) {
				Project project = DrawingField.getInstance().getCurrentProject();
				if (project != null) {
					project.getHistory().stepBackward();
					// Repainting runs paint(), which reads the history again so undo and redo are
					// enabled or disabled for the new position.
					repaint();
				}
			}
		});
		panel.add(editUndo);
		editRedo = createIconButton("redo.gif", "menu.edit.forward");
		editRedo.addActionListener(new ActionListener() {
			
			public void actionPerformed(ActionEvent e) {
				Project project = DrawingField.getInstance().getCurrentProject();
				if (project != null) {
					project.getHistory().stepForward();
					repaint();
				}
			}
		});
		panel.add(editRedo);
		panel.addSeparator();
		zoomOut = createIconButton("zoomout.png", "menu.view.scale.decrease");
		zoomOut.addActionListener(new ActionListener() {
			
			public void actionPerformed(ActionEvent e) {
				Project project = DrawingField.getInstance().getCurrentProject();
				if (project != null) {
					// Reads the configured step and negates it, so a step of 10 passes -10 here
					// and +10 for zoom in. A non-numeric setting throws NumberFormatException on
					// click.
					Scaler.getInstance().increaseScaleSize(-Integer.parseInt(PropertyUtilities.getConfig("size.scaleStep%")));
					repaint();
				}
			}
		});
		panel.add(zoomOut);
		zoomIn = createIconButton("zoomin.png", "menu.view.scale.increase");
		zoomIn.addActionListener(new ActionListener() {
			
			public void actionPerformed(ActionEvent e) {
				Project project = DrawingField.getInstance().getCurrentProject();
				if (project != null) {
					Scaler.getInstance().increaseScaleSize(Integer.parseInt(PropertyUtilities.getConfig("size.scaleStep%")));
					repaint();
				}
			}
		});
		panel.add(zoomIn);
		zoomFit = createIconButton("zoomfit.png", "menu.view.scale.fit");
		zoomFit.addActionListener(new ActionListener() {
			
			public void actionPerformed(ActionEvent e) {
				Project project = DrawingField.getInstance().getCurrentProject();
				if (project != null) {
					Scaler.getInstance().fit();
					repaint();
				}
			}
		});
		panel.add(zoomFit);
		panel.addSeparator();
		diagramCorrect = createToggleButton("correct.png", "label.correct");
		ErrorSummaryFrame.getInstance().setButton(diagramCorrect);
		diagramCorrect.addActionListener(new ActionListener() {
			
			public void actionPerformed(ActionEvent e) {
				Project project = DrawingField.getInstance().getCurrentProject();
				if (project != null) {
					// Selecting runs a full check of the project's model and shows the results in
					// the error frame; deselecting only hides that frame.
					if (diagramCorrect.isSelected()) {
						ErrorSummaryFrame.getInstance().setErrors(ModelChecker.getInstance().check(project.getModel()));
						ErrorSummaryFrame.getInstance().setVisible(true);
					} else {
						ErrorSummaryFrame.getInstance().setVisible(false);
					}
				}
			}
		});
		panel.add(diagramCorrect);
		diagramAutoCorrect = createToggleButton("autocorrect.png", "label.autocorrect");
		diagramAutoCorrect.addActionListener(new ActionListener() {
			
			public void actionPerformed(ActionEvent e) {
				// Inverts the checker's own flag rather than reading the toggle's selection state,
				// then repaints.
				ModelChecker.getInstance().setAutoCorrect(!ModelChecker.getInstance().isAutoCorrect());
				repaint();
			}
		});
		panel.add(diagramAutoCorrect);
		panel.addSeparator();
		diagramBR = createIconButton("br.png", "label.businessrules");
		diagramBR.addActionListener(new ActionListener() {
			
			public void actionPerformed(ActionEvent e) {
				Project project = DrawingField.getInstance().getCurrentProject();
				if (project != null) {
					// A new dialog is built for the current model on every click.
					new BusinessRulesDialog(project.getModel()).setVisible(true);
				}
			}
		});
		panel.add(diagramBR);
		panel.addSeparator();
		transformAll = createIconButton("transformall.png", "menu.transform.all");
		transformAll.addActionListener(new ActionListener() {
			
			public void actionPerformed(ActionEvent e) {
				Project project = DrawingField.getInstance().getCurrentProject();
				if (project != null) {
					// Runs every transformation on the project, then repaints so paint()
					// re-evaluates the button states.
					Transformer.getInstance().transformAll(project);
					repaint();
				}
			}
		});
		panel.add(transformAll);
		transformSQL = createIconButton("transformsql.png", "menu.transform.sql");
		transformSQL.addActionListener(new ActionListener() {
			
			public void actionPerformed(ActionEvent e) {
				Project project = DrawingField.getInstance().getCurrentProject();
				if (project != null) {
					SQLGeneratorDialog.showDialog(MainFrame.getInstance(), PropertyUtilities.getMessage("label.generateSQL"), project);
				}
			}
		});
		panel.add(transformSQL);
		panel.addSeparator();
		return panel;
	}

	/**
	 * Right-hand group: back and forward cycle through open projects by chooser index, the combo
	 * box selects one directly, and close removes the current one.
	 */
	private JComponent createDiagramPanel() {
		JToolBar panel = createToolBar();
		diagramBack = createIconButton("back.png", "label.backward");
		diagramBack.addActionListener(new ActionListener() {
			
			public void actionPerformed(ActionEvent e) {
				int itemCount = diagramChooser.getItemCount();
				// With one project or none there is nothing to cycle to. Adding itemCount before
				// subtracting keeps the operand non-negative, e.g. 3 items at index 0 gives
				// (0+3-1)%3 = 2, which wraps to the last project.
				if (itemCount > 1) {
					Project.setCurrentProject((diagramChooser
							.getSelectedIndex() + itemCount - 1)
							% itemCount);
				}
			}
		});
		panel.add(diagramBack);
		diagramForward = createIconButton("forward.png", "label.forward");
		diagramForward.addActionListener(new ActionListener() {
			
			public void actionPerformed(ActionEvent e) {
				int itemCount = diagramChooser.getItemCount();
				if (itemCount > 1) {
					// Wraps from the last index to the first, e.g. index 2 of 3 gives (2+1)%3 = 0.
					Project.setCurrentProject((diagramChooser
							.getSelectedIndex() + 1)
							% itemCount);
				}
			}
		});
		panel.add(diagramForward);
		diagramChooser = new JComboBox();
		diagramChooser.setFocusable(false);
		diagramChooser.setEditable(false);
		// Colors come from hex settings parsed in base 16, e.g. ffffff gives 16777215, which is
		// white.
		diagramChooser.setBackground(new Color(Integer.parseInt(PropertyUtilities.getConfig("color.background"), 16)));
		diagramChooser.setForeground(new Color(Integer.parseInt(PropertyUtilities.getConfig("color.foreground"), 16)));
		diagramChooser.setMaximumRowCount(10);
		diagramChooser.addItemListener(new ItemListener() {
			
			public void itemStateChanged(ItemEvent e) {
				// Only the SELECTED half of a selection change is acted on, since a change also
				// fires DESELECTED for the old item. The item is cast to Project because the
				// chooser is filled only with Project objects.
				if (!addingDiagrams && e.getStateChange() == ItemEvent.SELECTED) {
					Project.setCurrentProject((Project) e.getItem());
				}
			}
		});
		panel.add(diagramChooser);
		diagramClose = createIconButton("close.png", "menu.file.close");
		diagramClose.addActionListener(new ActionListener() {
			
			public void actionPerformed(ActionEvent e) {
				try {
					Project.removeCurrentProject();
				} catch (Exception ex) {
					// ignore
				}
			}
		});
		panel.add(diagramClose);
		return panel;
	}

	/**
	 * Rebuilds the chooser from Project.getAllProjects() and brings the right-hand group and the
	 * file and history buttons in line with whether any project is open.
	 */
	public void actualizeDiagramChooser() {
		synchronized (diagramChooser) {
			Collection<Project> projects = Project.getAllProjects();
			// Set before removeAllItems because clearing the list, adding the first item to the
			// empty model (which selects it) and setSelectedItem all fire item events that would
			// otherwise call setCurrentProject.
			addingDiagrams = true;			
			diagramChooser.removeAllItems();
			for (Project project : projects) {
				diagramChooser.addItem(project);
			}
			if (diagramChooser.getItemCount() > 0) {
				// Save and export are enabled here only when the panel goes from hidden to shown;
				// after that, paint() decides the save state.
				if (!diagramPanel.isVisible()) {
					diagramPanel.setVisible(true);
					fileSave.setEnabled(true);
					fileExportDocument.setEnabled(true);
				}
				// Cycling needs at least two projects.
				if (diagramChooser.getItemCount() > 1) {
					diagramBack.setEnabled(true);
					diagramForward.setEnabled(true);
				} else {
					diagramBack.setEnabled(false);
					diagramForward.setEnabled(false);
				}
				Project currentProject = Project.getCurrentProject();
				// The listener ignores the event this fires, because addingDiagrams is still true.
				diagramChooser.setSelectedItem(currentProject);
			} else {
				// With no projects the whole right-hand group is hidden, and save, export, undo
				// and redo are disabled.
				diagramPanel.setVisible(false);
				fileSave.setEnabled(false);
				fileExportDocument.setEnabled(false);
				editUndo.setEnabled(false);
				editRedo.setEnabled(false);
			}
			addingDiagrams = false;
			// The repaint lets paint() recompute the button states for the current project.
			repaint();
		}
	}

	public JComboBox getDiagramChooser() {
		return diagramChooser;
	}
	
	/**
	 * Enabled states are derived from the current project on every paint rather than stored, so
	 * any repaint() call refreshes them before the children are drawn.
	 */
	public void paint(Graphics g) {
		Project project = DrawingField.getInstance().getCurrentProject();
		if (project != null) {
			// Save stays available while there are unsaved changes or while the project has no
			// file path yet, e.g. a brand-new project.
			fileSave.setEnabled(project.getHistory().isModified() || project.getIo().getAbsolutePath() == null);
			editUndo.setEnabled(project.getHistory().canStepBackward());
			editRedo.setEnabled(project.getHistory().canStepForward());
			// diagramCorrect stands for the whole group of project-dependent buttons, which are
			// only ever switched together, so the group is touched only when its state needs to
			// flip.
			if (!diagramCorrect.isEnabled()) {
				diagramCorrect.setEnabled(true);
				diagramAutoCorrect.setEnabled(true);
				zoomIn.setEnabled(true);
				zoomOut.setEnabled(true);
				zoomFit.setEnabled(true);
				diagramBR.setEnabled(true);
				transformAll.setEnabled(true);
				transformSQL.setEnabled(true);
			}
		} else {
			if (diagramCorrect.isEnabled()) {
				diagramCorrect.setEnabled(false);
				diagramAutoCorrect.setEnabled(false);
				zoomIn.setEnabled(false);
				zoomOut.setEnabled(false);
				zoomFit.setEnabled(false);
				diagramBR.setEnabled(false);
				transformAll.setEnabled(false);
				transformSQL.setEnabled(false);
			}
		}
		super.paint(g);
	}

}
