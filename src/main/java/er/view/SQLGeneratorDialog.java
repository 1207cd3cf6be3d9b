package er.view;

import er.Project;
import er.control.Transformer;
import er.model.operators.ModelOperatorFactory;
import er.model.operators.ModelTransformer;
import er.model.operators.ModelTransformerException;
import er.util.PropertyUtilities;
import er.util.WindowDragger;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.jdom.Document;

/**
 * The <tt>SQLGeneratorDialog</tt> class represents the GUI frame that allows
 * users to apply the SQL generation algorithms.
 * 
 */
public final class SQLGeneratorDialog extends JDialog {

	/**
	 * The host named in the connection error message.
	 */
	private static final String HOST = "http://er-tool.example/";

	/**
	 * The last connect field.
	 */
	private static boolean connect = false;

	/**
	 * Timeout value.
	 */
	private static final int TIMEOUT = 5000;

	/**
	 * String stored through {@link #setString(String)}.
	 */
	private static String storedString = "";

	/**
	 * El proyecto con el esquema relacional.
	 */
	private Project project;

	/**
	 * El XML del diagrama.
	 */
	private Document diagram;

	/**
	 * Los dialectos del DBMS que se pueden seleccionar.
	 */
	private List<ModelTransformer.SQLDialect> availableSQLDialects;

	/**
	 * El dialecto del DBMS a utilizar. Se selecciona por el usuario.
	 */
	private ModelTransformer.SQLDialect dialect;

	/**
	 * El último paso que debe ser ejecutado del algoritmo.
	 */
	private int lastStep;

	/**
	 * Auto keys option of the SQL generation.
	 */
	private boolean autoKeys;

	/**
	 * Delimited Identifiers indicates if the identifiers should be delimited.
	 */
	private boolean delimitedIdentifiers;

	/**
	 * El script SQL generado. Se regenera con el botón de actualizar.
	 */
	private String sql;

	/*
	 * The following are components of the GUI.
	 */
	private JPanel dialectsPanel;

	private JPanel stepsPanel;

	private JPanel optionsPanel;

	private JScrollPane sqlField;

	private JPanel upperButtons;

	private JPanel lowerButtons;

	/**
	 * Static convenience function that shows an SQLGeneratorDialog and offers
	 * the SQL generation functionality of the kernel within the GUI.
	 * 
	 * @param owner
	 *            the owner frame of this dialog
	 * @param title
	 *            the title of the dialog
	 * @param project
	 *            the actual project which will be transformed
	 */
	public static final void showDialog( final Frame owner, final String title,
			final Project project ) {
		// The constructor leaves sql null when the diagram cannot be converted or the transformer
		// returns null. Such a dialog is never shown; the failure message is shown against the
		// owner instead.
		SQLGeneratorDialog dialog = new SQLGeneratorDialog(owner, title, project);
		// a diagram that could not be transformed has no script to show
		if (dialog.sql != null) {
			dialog.setVisible(true);
		}
		else {
			JOptionPane.showMessageDialog(owner, PropertyUtilities
					.getMessage("message.transformation_failed"), title, JOptionPane.ERROR_MESSAGE);
		}
	}

	/**
	 * Muestra el diálogo de error.
	 */
	private static final void showErrorDialog() {
		JOptionPane.showMessageDialog(MainFrame.getInstance(), PropertyUtilities
				.getMessage("message.inetConnectionError").replace("<host>", HOST),
				"", JOptionPane.ERROR_MESSAGE);
	}

	/**
	 * Ctor private.
	 * 
	 * @param owner
	 *            the owner frame
	 * @param title
	 *            title of the dialog
	 * @param project
	 *            the actual project
	 */
	private SQLGeneratorDialog( final Frame owner, final String title,
			final Project project ) {
		this(owner, title, true, project);
	}

	/**
	 * Ctor privado.
	 * 
	 * @param owner
	 *            dueño
	 * @param title
	 *            título
	 * @param modal
	 *            indica si el marco es modal
	 * @param project
	 *            el proyecto actual
	 */
	private SQLGeneratorDialog( final Frame owner, final String title,
			final boolean modal, final Project project ) {
		super(owner, title, modal);
		this.project = project;
		// Obtenemos la representación XML del diagrama.
		try {
			// Generalizations are removed before SQL is generated. If this throws, the constructor
			// returns before any panel is built, so sql stays null and showDialog reports the
			// failure rather than showing an empty dialog.
			diagram =
					ModelOperatorFactory.newInstance().createModelTransformer()
							.eliminateGeneralizationsToDocument(project.getModel());
		}
		catch (ModelTransformerException exc) {
			exc.printStackTrace();
			return;
		}
		this.availableSQLDialects =
				ModelOperatorFactory.newInstance().createModelTransformer()
						.getAvailableSQLDialects();
		// Elegimos el primer dialecto como el valor predeterminado.
		if (this.availableSQLDialects.size() > 0) {
			// With no dialects the dialect stays null and is passed to transformToSQL as it is.
			dialect = this.availableSQLDialects.get(0);
		}
		// Establecemos valores predeterminados.
		this.lastStep = 7;
		// Together with lastStep = 7, these defaults run all seven steps with both options off.
		// The check boxes are later initialised from these fields.
		this.autoKeys = false;
		this.delimitedIdentifiers = false;
		// Generamos el SQL.
		this.sql =
				Transformer.getInstance().transformToSQL(this.diagram, this.dialect,
						this.autoKeys, this.delimitedIdentifiers, this.lastStep);

		// Establecemos los colores
		((JPanel) getContentPane()).setBorder(new TitledBorder(""));
		setResizable(false);
		// The configured colour is read as a hexadecimal RGB string; for example "FFFFFF" gives
		// 16777215 (white). A value that is not hexadecimal makes parseInt throw.
		getContentPane().setBackground(
				new Color(Integer.parseInt(PropertyUtilities.getConfig("color.background"),
						16)));

		// Must run after sql is computed, because initSQLField puts the current script into the
		// text area.
		reinit();
		WindowDragger dragger =
				new WindowDragger(this, new int[] { MouseEvent.BUTTON1 });
		// The dialog can be dragged with mouse button 1.
		dragger.start();
	}

	/**
	 * Inicializa el panel con los dialectos SQL disponibles.
	 */
	private void initDialectsPanel() {
		dialectsPanel = new JPanel(new BorderLayout());
		dialectsPanel.setBorder(new TitledBorder(PropertyUtilities
				.getMessage("label.dialect")));
		dialectsPanel.setOpaque(false);

		JList list = new JList(this.availableSQLDialects.toArray());
		list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		// Passing true scrolls the list to the default dialect. A null dialect leaves nothing
		// selected.
		list.setSelectedValue(this.dialect, true);
		list.setOpaque(false);
		list.addListSelectionListener(new ListSelectionListener() {
			@Override
			public void valueChanged( final ListSelectionEvent e ) {
				// The choice only takes effect on the next refresh. getSelectedValue gives null
				// when the selection is cleared.
				dialect = (ModelTransformer.SQLDialect) ((JList) e.getSource()).getSelectedValue();
			}
		});
		JScrollPane scroll = new JScrollPane(list,
				JScrollPane.VERTICAL_SCROLLBAR_ALWAYS, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		scroll.setOpaque(false);
		scroll.getViewport().setOpaque(false);
		dialectsPanel.add(scroll, BorderLayout.CENTER);
	}

	/**
	 * Inicializa el panel con los pasos del algoritmo.
	 */
	private void initStepsPanel() {
		// Seven rows, one per algorithm step. lastStep ranges from 0 (no step) to 7 (all steps).
		stepsPanel = new JPanel(new GridLayout(7, 1));
		stepsPanel.setBorder(new TitledBorder(PropertyUtilities.getMessage("label.steps")));
		stepsPanel.setOpaque(false);
		for( int i = 1; i <= 7; i++ ) {
			JCheckBox checkBox = new JCheckBox();
			// Steps 6 and 7 are labelled in swapped order: 13 - 6 = 7 and 13 - 7 = 6. The message
			// key still uses i.
			String text =
					(i == 6 || i == 7 ? 13 - i : i) + ": "
							+ PropertyUtilities.getMessage("label.steps." + i);
			checkBox.setText(text);
			// Boxes 1 to lastStep start checked, so the checked boxes always form a prefix.
			if( i <= this.lastStep ) {
				checkBox.setSelected(true);
			}
			checkBox.setOpaque(false);
			checkBox.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed( final ActionEvent e ) {
					// Relies on the panel holding only the seven check boxes in step order, so
					// index j is step j + 1.
					Component[] checkBoxes = stepsPanel.getComponents();
					// Checking box k also checks every box before it and sets lastStep = k; for
					// example, checking box 5 checks boxes 1 to 4. Unchecking box k clears every
					// box after it and sets lastStep = k - 1; for example, unchecking box 3 gives
					// lastStep 2. setSelected fires no action event, so these changes do not
					// re-enter this listener.
					if( ((JCheckBox) e.getSource()).isSelected() ) {
						for( int j = 0; j < checkBoxes.length; j++ ) {
							if( checkBoxes[j] == e.getSource() ) {
								lastStep = j + 1;
								return;
							}
							((JCheckBox) checkBoxes[j]).setSelected(true);
						}
					}
					else {
						for( int j = checkBoxes.length - 1; j >= 0; j-- ) {
							if( checkBoxes[j] == e.getSource() ) {
								lastStep = j;
								break;
							}
							((JCheckBox) checkBoxes[j]).setSelected(false);
						}
					}
				}
			});
			stepsPanel.add(checkBox);
		}
	}

	/**
	 * Inicializa el panel de opciones.
	 */
	private void initOptionsPanel() {
		optionsPanel = new JPanel(new GridLayout(2, 1));
		optionsPanel.setBorder(new TitledBorder(PropertyUtilities.getMessage("label.options")));
		optionsPanel.setOpaque(false);
		JCheckBox checkBox =
				new JCheckBox(PropertyUtilities.getMessage("label.options.autoKeys"));
		checkBox.setSelected(this.autoKeys);
		checkBox.setOpaque(false);
		checkBox.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed( final ActionEvent e ) {
				// Stored only; used on the next refresh.
				autoKeys = ((JCheckBox) e.getSource()).isSelected();
			}
		});
		optionsPanel.add(checkBox);
		checkBox =
				new JCheckBox(PropertyUtilities.getMessage("label.options.delimitedIdentifiers"));
		checkBox.setSelected(this.delimitedIdentifiers);
		checkBox.setOpaque(false);
		checkBox.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed( final ActionEvent e ) {
				delimitedIdentifiers = ((JCheckBox) e.getSource()).isSelected();
			}
		});
		optionsPanel.add(checkBox);
	}

	/**
	 * Inicializa el panel con el campo SQL.
	 */
	private void initSQLField() {
		JTextArea area = new JTextArea() {
			/**
			 * Sobreescribimos setText(String text) para mostrar siempre las primeras líneas del
			 * SQL.
			 */
			@Override
			public void setText( final String text ) {
				super.setText(text);
				// The scroll reset is queued so that it runs after the new text is in place. The
				// null check covers a call made before sqlField is assigned, as at construction.
				SwingUtilities.invokeLater(new Runnable() {
					@Override
					public void run() {
						if( sqlField != null ) {
							sqlField.getViewport().setViewPosition(new Point(0, 0));
						}
					}
				});
			}
		};
		area.setOpaque(false);
		area.setFont(getFont());
		area.setLineWrap(false);
		area.setEditable(false);
		area.setText(this.sql);
		this.sqlField = new JScrollPane(area);
		this.sqlField.setOpaque(false);
	}

	/**
	 * Inicializa el panel con los botones superiores.
	 */
	private void initUpperButtons() {
		upperButtons = new JPanel(new BorderLayout());
		upperButtons.setOpaque(false);
		JPanel leftButtons = new JPanel();
		leftButtons.setOpaque(false);
		JPanel rightButtons = new JPanel();
		rightButtons.setOpaque(false);
		// Add the left buttons
		JButton button = new JButton(PropertyUtilities.getMessage("label.refresh"));
		button.setOpaque(false);
		button.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed( final ActionEvent e ) {
				// Regenerates with the current dialect, steps and options. A null result becomes
				// the empty string, so the text area, copy and save never receive null.
				sql =
						Transformer.getInstance().transformToSQL(diagram, dialect, autoKeys,
								delimitedIdentifiers, lastStep);
				if (sql == null) {
					sql = "";
					JOptionPane.showMessageDialog(SQLGeneratorDialog.this, PropertyUtilities
							.getMessage("message.transformation_failed"), getTitle(), JOptionPane.ERROR_MESSAGE);
				}
				((JTextArea) sqlField.getViewport().getView()).setText(sql);
			}
		});
		leftButtons.add(button);
		// Colocamos en los paneles los panels.
		this.upperButtons.add(leftButtons, BorderLayout.WEST);
		this.upperButtons.add(rightButtons, BorderLayout.EAST);
	}

	/**
	 * Inicializa el panel con los botones inferiores.
	 */
	private void initLowerButtons() {
		this.lowerButtons = new JPanel(new BorderLayout());
		this.lowerButtons.setOpaque(false);
		JPanel leftButtons = new JPanel();
		leftButtons.setOpaque(false);
		JPanel rightButtons = new JPanel();
		rightButtons.setOpaque(false);
		// Agegar Botones
		JButton button =
				new JButton(PropertyUtilities.getMessage("label.copyToClipboard"));
		button.setOpaque(false);
		button.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed( final ActionEvent e ) {
				Clipboard clipboard = getToolkit().getSystemClipboard();
				// Copies the last generated script, which is also what the read-only text area
				// shows.
				StringSelection selection = new StringSelection(sql);
				clipboard.setContents(selection, selection);
			}
		});
		leftButtons.add(button);
		button = new JButton(PropertyUtilities.getMessage("label.save"));
		button.setOpaque(false);
		button.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed( final ActionEvent e ) {
				// After a failed refresh this saves the empty string.
				project.getIo().saveSQL(sql);
			}
		});
		leftButtons.add(button);

		button = new JButton(PropertyUtilities.getMessage("label.close"));
		button.setOpaque(false);
		button.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed( final ActionEvent e ) {
				dispose();
			}
		});
		rightButtons.add(button);
		this.lowerButtons.add(leftButtons, BorderLayout.WEST);
		this.lowerButtons.add(rightButtons, BorderLayout.EAST);
	}

	/**
	 * Reinicializa el panel, usando las nuevas versiones de los sub-paneles.
	 */
	private void reinit() {
		initDialectsPanel();
		initStepsPanel();
		initOptionsPanel();
		initSQLField();
		initUpperButtons();
		initLowerButtons();
		// Dialects and steps share the first row, and the refresh button and options share the
		// second. The SQL field takes all extra height, with 5-pixel gaps above and below. The
		// lower buttons form the last row.
		setLayout(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		c.fill = GridBagConstraints.BOTH;
		c.gridwidth = GridBagConstraints.RELATIVE;
		c.weightx = 1;
		c.weighty = 0;
		add(dialectsPanel, c);
		c.gridwidth = GridBagConstraints.REMAINDER;
		add(stepsPanel, c);
		c.gridwidth = GridBagConstraints.RELATIVE;
		add(upperButtons, c);
		c.gridwidth = GridBagConstraints.REMAINDER;
		add(optionsPanel, c);
		c.weighty = 1;
		c.insets = new Insets(5, 0, 5, 0);
		add(sqlField, c);
		c.weighty = 0;
		c.insets = new Insets(0, 0, 0, 0);
		add(lowerButtons, c);
		// Fixed size, since the dialog is not resizable.
		setSize(600, 700);
		setLocationRelativeTo(getOwner());
		validate();
		repaint();
	}

	/**
	 * Establece el string.
	 * 
	 * @param string
	 *            string a ser almacenado
	 */
	public static void setString( final String string ) {
		// Static, so the value is shared by all dialogs.
		storedString = string;
	}

	/**
	 * Obtiene el string guardado.
	 * 
	 * @return storedString el string guardado
	 */
	public static String getString() {
		return storedString;
	}
}
