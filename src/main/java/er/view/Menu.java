/*
 * Builds the application's single menu bar and wires each item to controller calls, keeping item
 * states in step with the open projects. The static initializer creates the one instance. Its
 * constructor applies the configured colour and then runs the init methods; each one builds one
 * top-level menu, attaches items and listeners, and appends that menu to the bar, so the call
 * order fixes the left-to-right order. Labels come from PropertyUtilities messages and are
 * refreshed on a locale change, either through Locale.registerButtonText or through
 * LocaleListeners that rebuild text and accelerator. Enabled states are not pushed by events:
 * paint overrides on the bar and on the File, Edit, Transform and View menus recompute them each
 * time they draw, while most actions fetch the current project afresh and do nothing when it is
 * null.
 */
package er.view;

import er.Main;
import er.Project;
import er.control.Editing;
import er.control.History;
import er.control.IO;
import er.control.Scaler;
import er.control.Transformer;
import er.util.Locale;
import er.util.PropertyUtilities;
import er.util.Util;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.File;

import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JScrollBar;
import javax.swing.JSpinner;
import javax.swing.KeyStroke;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Singleton JMenuBar whose constructor is private and runs once from the static initializer, so
 * every caller shares the bar returned by getInstance.
 */
public class Menu extends JMenuBar {

	/**
	 * The only instance of this class.
	 */
	private static Menu instance;

	static {
		// Runs when the class is first loaded, so PropertyUtilities must already answer getConfig
		// and getMessage at that moment; a missing or malformed colour or integer setting makes
		// class initialization itself fail.
		instance = new Menu();
	}

	/**
	 * File menu; its paint override enables save, close and export items only while at least one
	 * project exists.
	 */
	private JMenu file;

	private JMenuItem fileNew;

	private JMenuItem fileOpen;

	private JMenuItem fileSave;

	private JMenuItem fileSaveAs;

	private JMenuItem fileSaveAll;

	/**
	 * Starts unchecked on every launch, independent of any stored setting, and forwards its state
	 * to History.setAutosave when clicked.
	 */
	private JCheckBoxMenuItem fileAutosave;

	private JMenu fileExport;

	private JMenuItem fileExportImage;

	private JMenuItem fileExportDocument;

	private JMenuItem fileClose;

	private JMenuItem fileCloseAll;

	private JMenuItem fileExit;

	/**
	 * Edit menu; its paint override derives item states from the current project's history and
	 * selection and from the shared copy buffer.
	 */
	private JMenu edit;

	private JMenuItem editUndo;

	private JMenuItem editRedo;

	private JMenuItem editCopy;

	private JMenuItem editPaste;

	private JMenuItem editDelete;

	private JMenuItem editCopyToClipboard;

	private JMenuItem editSelectAll;

	private JMenuItem editInvertSelection;

	/**
	 * Transform menu; its paint override enables transformSingle only while a generalization is
	 * selected in the current project.
	 */
	private JMenu transform;

	private JMenuItem transformSingle;

	private JMenuItem transformAll;

	private JMenuItem transformToSQL;

	private JMenu diagram;

	private JMenu diagramExtend;

	private JMenuItem diagramExtendUp;

	private JMenuItem diagramExtendRight;

	private JMenuItem diagramExtendDown;

	private JMenuItem diagramExtendLeft;

	private JMenuItem diagramTrim;

	private JMenu view;

	private JMenu viewScale;

	private JMenuItem viewScaleLarge;

	private JMenuItem viewScaleNormal;

	private JMenuItem viewScaleSmall;

	private JMenuItem viewScaleIncrease;

	private JMenuItem viewScaleDecrease;

	private JMenuItem viewScaleFit;

	private JMenu viewGraphics;

	private JMenu viewGraphicsTechnique;

	/**
	 * Paired with viewGraphicsTechniqueSwing in a ButtonGroup, so only one painting technique is
	 * checked at a time.
	 */
	private JCheckBoxMenuItem viewGraphicsTechniqueDirect;

	private JCheckBoxMenuItem viewGraphicsTechniqueSwing;

	private JMenu viewGraphicsDelay;

	/**
	 * Spinner placed directly inside the delay submenu; each change is written straight to
	 * setting.graphics.delay.
	 */
	private JSpinner viewGraphicsDelayChoosing;

	private JCheckBoxMenuItem viewGraphicsAntialiasing;

	/**
	 * Not user-editable; its checked state is computed from the processor count during
	 * construction.
	 */
	private JCheckBoxMenuItem viewGraphicsMultiThreading;

	private JCheckBoxMenuItem viewPathname;

	private JMenuItem viewOptions;

	private JMenu language;

	private JMenuItem languageEnglish;

	private JMenuItem languageGerman;

	private JMenu help;

	private JMenuItem helpManual;

	private JMenuItem helpAbout;

	/**
	 * Returns the value of {@link #instance}.
	 * 
	 * @return the instance
	 */
	public static Menu getInstance() {
		// Never null here, because class initialization finishes the static block before any
		// static method of the class can run.
		return Menu.instance;
	}

	/**
	 * Calls internal initialization methods.
	 */
	private Menu() {
		// color.background is read as a hexadecimal RGB string: for example "FFFFFF" parses to
		// 16777215, which new Color(int) turns into white, while text that is not valid hex throws
		// NumberFormatException and aborts construction.
		this.setBackground(new Color(Integer.parseInt(
				PropertyUtilities.getConfig("color.background"), 16)));
		// A null border drops the border the look and feel would otherwise draw around the bar.
		this.setBorder(null);

		// Initializes the menu.
		this.initFile();
		this.initEdit();
		this.initTransform();
		this.initDiagram();
		this.initView();
		this.initLanguage();
		this.initHelp();
	}

	/**
	 * Gets an ImageIcon.
	 * 
	 * @param filename
	 *            - the filename
	 * @return image icon
	 */
	@SuppressWarnings("boxing")
	private ImageIcon getImageIcon(String filename) {

		// The leading slash makes the path absolute on the classpath instead of relative to the
		// er.view package; getResource returns null when the named file is not there.
		return new ImageIcon(Menu.class.getResource("/images/icons/"
				+ filename));
	}

	/**
	 * Tells the user that the action with the given title failed with the given error.
	 */
	static void showActionFailed(String title, Throwable error) {
		// The message template carries an <error> placeholder that is replaced by the throwable's
		// toString, its class name followed by its message when one exists; parenting on MainFrame
		// places the modal error dialog over the main window, and the caller's title names the
		// failed action.
		JOptionPane.showMessageDialog(MainFrame.getInstance(),
				PropertyUtilities.getMessage("message.action_failed")
						.replace("<error>", error.toString()),
				title, JOptionPane.ERROR_MESSAGE);
	}

	/**
	 * This method is responsible for initializing the help menu.
	 */
	private void initHelp() {

		this.help = new JMenu(PropertyUtilities.getMessage("menu.help"));
		// The same message key that supplied the initial label is handed to registerButtonText.
		Locale.registerButtonText(this.help, "menu.help");

		// Every top-level menu repeats the bar's background and also takes color.foreground, both
		// parsed as hex RGB, so both settings must hold valid hex text.
		this.help
				.setBackground(new Color(Integer.parseInt(PropertyUtilities
						.getConfig("color.background"), 16)));
		this.help.setForeground(new Color(Integer.parseInt(PropertyUtilities
				.getConfig("color.foreground"), 16)));

		this.helpManual = new JMenuItem(PropertyUtilities
				.getMessage("menu.help.manual"), this
				.getImageIcon("help.gif"));
		Locale.registerButtonText(this.helpManual, "menu.help.manual");

		this.helpManual.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {

				// A relative path.manual is resolved against the JVM's working directory by
				// getAbsolutePath before Util.displayURL receives it, so starting the program from
				// a different directory changes which file is asked for.
				Util.displayURL(new File(PropertyUtilities
						.getConfig("path.manual")).getAbsolutePath());
			}
		});

		this.help.add(this.helpManual);

		this.help.addSeparator();

		this.helpAbout = new JMenuItem(PropertyUtilities
				.getMessage("menu.help.about"), this
				.getImageIcon("about.gif"));
		Locale.registerButtonText(this.helpAbout, "menu.help.about");

		this.helpAbout.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {

				// The <version> placeholder in the about text is filled from the version message,
				// and the dialog title reuses the item's current label, so it matches whichever
				// language the item shows at that moment.
				JOptionPane.showMessageDialog(
						MainFrame.getInstance(),
						PropertyUtilities.getMessage("menu.help.about.text")
								.replace("<version>",
										PropertyUtilities.getMessage("version")),
						Menu.this.helpAbout.getText(),
						JOptionPane.INFORMATION_MESSAGE);
			}
		});

		this.help.add(this.helpAbout);

		this.add(this.help);
	}

	/**
	 * This method is responsible for initializing the language menu.
	 */
	private void initLanguage() {

		this.language = new JMenu(PropertyUtilities
				.getMessage("menu.language"));
		Locale.registerButtonText(this.language, "menu.language");

		this.language
				.setBackground(new Color(Integer.parseInt(PropertyUtilities
						.getConfig("color.background"), 16)));
		this.language.setForeground(new Color(Integer.parseInt(PropertyUtilities
				.getConfig("color.foreground"), 16)));

		// Flag icons load through getImageIcon from the same icon folder as the other menu icons.
		this.languageEnglish = new JMenuItem(PropertyUtilities
				.getMessage("menu.language.english"), this
				.getImageIcon("United-Kingdom.png"));
		Locale.registerButtonText(this.languageEnglish,
				"menu.language.english");

		this.languageEnglish.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {

				// The fully qualified java.util.Locale is required because the imported
				// er.util.Locale owns the simple name; er.util.Locale.setLocale receives the
				// standard English locale.
				Locale.setLocale(java.util.Locale.ENGLISH);
			}
		});

		this.language.add(this.languageEnglish);

		this.languageGerman = new JMenuItem(PropertyUtilities
				.getMessage("menu.language.german"), this
				.getImageIcon("Germany.png"));
		Locale.registerButtonText(this.languageGerman,
				"menu.language.german");

		this.languageGerman.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {

				// Same switch as the English item, passing the standard German locale.
				Locale.setLocale(java.util.Locale.GERMAN);
			}
		});

		this.language.add(this.languageGerman);

		this.add(this.language);
	}

	/**
	 * This method is responsible for initializing the view menu.
	 */
	private void initView() {

		// View's paint recomputes whether the Scale submenu is usable each time the menu header
		// draws, so zoom commands are disabled while DrawingField has no current project; the
		// other View items are not touched by this check.
		this.view = new JMenu(PropertyUtilities.getMessage("menu.view")) {

			@Override
			public void paint(Graphics g) {

				Project project = DrawingField.getInstance()
						.getCurrentProject();

				boolean enabled = project != null;

				Menu.this.viewScale.setEnabled(enabled);

				super.paint(g);
			}
		};
		Locale.registerButtonText(this.view, "menu.view");

		this.view
				.setBackground(new Color(Integer.parseInt(PropertyUtilities
						.getConfig("color.background"), 16)));
		this.view.setForeground(new Color(Integer.parseInt(PropertyUtilities
				.getConfig("color.foreground"), 16)));

		this.viewScale = new JMenu(PropertyUtilities
				.getMessage("menu.view.scale"));
		Locale.registerButtonText(this.viewScale, "menu.view.scale");

		// The label appends the configured percentage, so message "Large" with size.large% set to
		// 150 reads "Large (150%)"; because the text mixes a message with a config value, a
		// LocaleListener rebuilds the whole string on each locale change.
		this.viewScaleLarge = new JMenuItem(PropertyUtilities
				.getMessage("menu.view.scale.large")
				+ " ("
				+ PropertyUtilities.getConfig("size.large%") + "%)");
		Locale.addLocaleListener(new Locale.LocaleListener() {

			@Override
			public void localeChanged(Locale.LocaleChangeEvent e) {

				Menu.this.viewScaleLarge.setText(PropertyUtilities
						.getMessage("menu.view.scale.large")
						+ " ("
						+ PropertyUtilities.getConfig("size.large%") + "%)");
				// Along with the new text the listener sets the same Ctrl+3 accelerator again;
				// every LocaleListener in this class resets both text and accelerator of its item
				// in this way.
				Menu.this.viewScaleLarge.setAccelerator(KeyStroke.getKeyStroke(
						KeyEvent.VK_3, KeyEvent.CTRL_DOWN_MASK));
			}
		});
		this.viewScaleLarge.setAccelerator(KeyStroke.getKeyStroke(
				KeyEvent.VK_3, KeyEvent.CTRL_DOWN_MASK));

		this.viewScaleLarge.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {

				// The percentage is parsed from config on every click rather than cached, so a
				// changed setting takes effect on the next use, and a non-numeric value throws
				// NumberFormatException inside the listener.
				Scaler.getInstance().setScaleSize(
						Integer.parseInt(PropertyUtilities
								.getConfig("size.large%")));
			}
		});

		this.viewScale.add(this.viewScaleLarge);

		this.viewScaleNormal = new JMenuItem(PropertyUtilities
				.getMessage("menu.view.scale.normal")
				+ " ("
				+ PropertyUtilities.getConfig("size.normal%") + "%)");
		Locale.addLocaleListener(new Locale.LocaleListener() {

			@Override
			public void localeChanged(Locale.LocaleChangeEvent e) {

				Menu.this.viewScaleNormal.setText(PropertyUtilities
						.getMessage("menu.view.scale.normal")
						+ " ("
						+ PropertyUtilities.getConfig("size.normal%")
						+ "%)");
				Menu.this.viewScaleNormal.setAccelerator(KeyStroke.getKeyStroke(
						KeyEvent.VK_2, KeyEvent.CTRL_DOWN_MASK));
			}
		});
		this.viewScaleNormal.setAccelerator(KeyStroke.getKeyStroke(
				KeyEvent.VK_2, KeyEvent.CTRL_DOWN_MASK));

		this.viewScaleNormal.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {

				Scaler.getInstance().setScaleSize(
						Integer.parseInt(PropertyUtilities
								.getConfig("size.normal%")));
			}
		});

		this.viewScale.add(this.viewScaleNormal);

		this.viewScaleSmall = new JMenuItem(PropertyUtilities
				.getMessage("menu.view.scale.small")
				+ " ("
				+ PropertyUtilities.getConfig("size.small%") + "%)");
		Locale.addLocaleListener(new Locale.LocaleListener() {

			@Override
			public void localeChanged(Locale.LocaleChangeEvent e) {

				Menu.this.viewScaleSmall.setText(PropertyUtilities
						.getMessage("menu.view.scale.small")
						+ " ("
						+ PropertyUtilities.getConfig("size.small%") + "%)");
				Menu.this.viewScaleSmall.setAccelerator(KeyStroke.getKeyStroke(
						KeyEvent.VK_1, KeyEvent.CTRL_DOWN_MASK));
			}
		});
		this.viewScaleSmall.setAccelerator(KeyStroke.getKeyStroke(
				KeyEvent.VK_1, KeyEvent.CTRL_DOWN_MASK));

		this.viewScaleSmall.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {

				Scaler.getInstance().setScaleSize(
						Integer.parseInt(PropertyUtilities
								.getConfig("size.small%")));
			}
		});

		this.viewScale.add(this.viewScaleSmall);

		this.viewScale.addSeparator();

		// Increase and Decrease share size.scaleStep%; with a step of 10 their labels read
		// "(+10%)" and "(-10%)".
		this.viewScaleIncrease = new JMenuItem(PropertyUtilities
				.getMessage("menu.view.scale.increase")
				+ " (+"
				+ PropertyUtilities.getConfig("size.scaleStep%") + "%)");
		Locale.addLocaleListener(new Locale.LocaleListener() {

			@Override
			public void localeChanged(Locale.LocaleChangeEvent e) {

				Menu.this.viewScaleIncrease.setText(PropertyUtilities
						.getMessage("menu.view.scale.increase")
						+ " (+"
						+ PropertyUtilities.getConfig("size.scaleStep%")
						+ "%)");
				Menu.this.viewScaleIncrease.setAccelerator(KeyStroke
						.getKeyStroke(KeyEvent.VK_PLUS, KeyEvent.CTRL_DOWN_MASK));
			}
		});
		this.viewScaleIncrease.setAccelerator(KeyStroke.getKeyStroke(
				KeyEvent.VK_PLUS, KeyEvent.CTRL_DOWN_MASK));

		this.viewScaleIncrease.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {

				// increaseScaleSize receives a relative change, not an absolute size as
				// setScaleSize does above.
				Scaler.getInstance().increaseScaleSize(
						Integer.parseInt(PropertyUtilities
								.getConfig("size.scaleStep%")));
			}
		});

		this.viewScale.add(this.viewScaleIncrease);

		this.viewScaleDecrease = new JMenuItem(PropertyUtilities
				.getMessage("menu.view.scale.decrease")
				+ " (-"
				+ PropertyUtilities.getConfig("size.scaleStep%") + "%)");
		Locale.addLocaleListener(new Locale.LocaleListener() {

			@Override
			public void localeChanged(Locale.LocaleChangeEvent e) {

				Menu.this.viewScaleDecrease.setText(PropertyUtilities
						.getMessage("menu.view.scale.decrease")
						+ " (-"
						+ PropertyUtilities.getConfig("size.scaleStep%")
						+ "%)");
				Menu.this.viewScaleDecrease.setAccelerator(KeyStroke
						.getKeyStroke(KeyEvent.VK_MINUS, KeyEvent.CTRL_DOWN_MASK));
			}
		});
		this.viewScaleDecrease.setAccelerator(KeyStroke.getKeyStroke(
				KeyEvent.VK_MINUS, KeyEvent.CTRL_DOWN_MASK));

		this.viewScaleDecrease.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {

				// Decrease reuses increaseScaleSize with the negated step, so a step of 10 arrives
				// as -10.
				Scaler.getInstance().increaseScaleSize(
						-Integer.parseInt(PropertyUtilities
								.getConfig("size.scaleStep%")));
			}
		});

		this.viewScale.add(this.viewScaleDecrease);

		this.viewScale.addSeparator();

		this.viewScaleFit = new JMenuItem(PropertyUtilities
				.getMessage("menu.view.scale.fit"));
		Locale.addLocaleListener(new Locale.LocaleListener() {

			@Override
			public void localeChanged(Locale.LocaleChangeEvent e) {

				Menu.this.viewScaleFit.setText(PropertyUtilities
						.getMessage("menu.view.scale.fit"));
				Menu.this.viewScaleFit.setAccelerator(KeyStroke.getKeyStroke(
						KeyEvent.VK_ENTER, KeyEvent.CTRL_DOWN_MASK));
			}
		});
		this.viewScaleFit.setAccelerator(KeyStroke.getKeyStroke(
				KeyEvent.VK_ENTER, KeyEvent.CTRL_DOWN_MASK));

		this.viewScaleFit.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {

				// fit takes no argument; the resulting size is decided entirely inside Scaler.
				Scaler.getInstance().fit();
			}
		});

		this.viewScale.add(this.viewScaleFit);

		this.view.add(this.viewScale);

		this.view.addSeparator();

		this.viewGraphics = new JMenu(PropertyUtilities
				.getMessage("menu.view.graphics"));
		Locale.registerButtonText(this.viewGraphics, "menu.view.graphics");

		this.viewGraphicsTechnique = new JMenu(PropertyUtilities
				.getMessage("menu.view.graphics.technique"));
		Locale.registerButtonText(this.viewGraphicsTechnique,
				"menu.view.graphics.technique");

		// The direct technique starts checked when setting.graphics.directpainting parses as true;
		// Boolean.parseBoolean treats null or any text other than a case-insensitive "true" as
		// false.
		this.viewGraphicsTechniqueDirect = new JCheckBoxMenuItem(
				PropertyUtilities
						.getMessage("menu.view.graphics.technique.direct"),
				Boolean.parseBoolean(PropertyUtilities
						.getConfig("setting.graphics.directpainting")));
		Locale.registerButtonText(this.viewGraphicsTechniqueDirect,
				"menu.view.graphics.technique.direct");

		this.viewGraphicsTechniqueDirect
				.addActionListener(new ActionListener() {

					@Override
					public void actionPerformed(ActionEvent e) {

						// A constant is stored instead of isSelected because inside the
						// ButtonGroup a click on the already checked item leaves it checked, so
						// the stored technique is always the one just clicked.
						PropertyUtilities.setConfig(
								"setting.graphics.directpainting", "true");
					}
				});

		this.viewGraphicsTechnique.add(this.viewGraphicsTechniqueDirect);

		// The initial state is the negation of the direct item, so exactly one of the pair starts
		// checked even before the ButtonGroup exists.
		this.viewGraphicsTechniqueSwing = new JCheckBoxMenuItem(
				PropertyUtilities
						.getMessage("menu.view.graphics.technique.swing"), !this.viewGraphicsTechniqueDirect
						.isSelected());
		Locale.registerButtonText(this.viewGraphicsTechniqueSwing,
				"menu.view.graphics.technique.swing");

		this.viewGraphicsTechniqueSwing
				.addActionListener(new ActionListener() {

					@Override
					public void actionPerformed(ActionEvent e) {

						PropertyUtilities.setConfig(
								"setting.graphics.directpainting", "false");
					}
				});

		this.viewGraphicsTechnique.add(this.viewGraphicsTechniqueSwing);

		// The ButtonGroup enforces exclusion for later clicks: checking one technique unchecks the
		// other.
		ButtonGroup group = new ButtonGroup();

		group.add(this.viewGraphicsTechniqueDirect);
		group.add(this.viewGraphicsTechniqueSwing);

		this.viewGraphicsDelay = new JMenu(PropertyUtilities
				.getMessage("menu.view.graphics.delay"));
		Locale.registerButtonText(this.viewGraphicsDelay,
				"menu.view.graphics.delay");

		// SpinnerNumberModel takes value, minimum, maximum and step in that order and throws
		// IllegalArgumentException when the stored delay lies outside minimum..maximum, so the
		// four settings must agree; for example delay 20 with min 0, max 100 and step 5 gives a
		// spinner moving through 0, 5, 10 up to 100.
		this.viewGraphicsDelayChoosing = new JSpinner(new SpinnerNumberModel(
				Integer.parseInt(PropertyUtilities
						.getConfig("setting.graphics.delay")), Integer
						.parseInt(PropertyUtilities
								.getConfig("setting.graphics.delay.min")),
				Integer.parseInt(PropertyUtilities
						.getConfig("setting.graphics.delay.max")), Integer
						.parseInt(PropertyUtilities
								.getConfig("setting.graphics.delay.step"))));
		// The spinner component itself is made non-focusable and does not request focus when
		// clicked inside the open menu.
		this.viewGraphicsDelayChoosing.setRequestFocusEnabled(false);
		this.viewGraphicsDelayChoosing.setFocusable(false);

		this.viewGraphicsDelayChoosing.addChangeListener(new ChangeListener() {

			@Override
			public void stateChanged(ChangeEvent e) {

				// The model's Integer value is turned into decimal text, so 20 is stored as "20";
				// it is written on every change and nothing is redrawn here.
				PropertyUtilities.setConfig("setting.graphics.delay",
						Menu.this.viewGraphicsDelayChoosing.getValue() + "");
			}
		});

		this.viewGraphicsDelay.add(this.viewGraphicsDelayChoosing);

		this.viewGraphics.add(this.viewGraphicsDelay);

		this.viewGraphics.addSeparator();

		this.viewGraphicsAntialiasing = new JCheckBoxMenuItem(PropertyUtilities
				.getMessage("menu.view.graphics.antialiasing"),
				Boolean.parseBoolean(PropertyUtilities
						.getConfig("setting.graphics.antialiasing")));
		Locale.registerButtonText(this.viewGraphicsAntialiasing,
				"menu.view.graphics.antialiasing");

		this.viewGraphicsAntialiasing.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {

				// The setting is written before the current diagram is redrawn, and with no
				// project open only the setting changes.
				PropertyUtilities.setConfig(
						"setting.graphics.antialiasing",
						Menu.this.viewGraphicsAntialiasing.isSelected() + "");

				Project project = DrawingField.getInstance()
						.getCurrentProject();

				if (project != null) {
					project.getDiagram().draw();
				}
			}
		});

		this.viewGraphics.add(this.viewGraphicsAntialiasing);

		this.viewGraphicsMultiThreading = new JCheckBoxMenuItem(
				PropertyUtilities
						.getMessage("menu.view.graphics.multithreading"),
				Boolean.parseBoolean(PropertyUtilities
						.getConfig("setting.multithreading")));
		Locale.registerButtonText(this.viewGraphicsMultiThreading,
				"menu.view.graphics.multithreading");

		// Disabled so the user cannot toggle it; its state and the stored setting come only from
		// the processor check below.
		this.viewGraphicsMultiThreading.setEnabled(false);

		// Checked when the JVM reports more than one processor, so 4 processors give true and 1
		// gives false, whatever value the checkbox was created with.
		this.viewGraphicsMultiThreading.setSelected(Runtime.getRuntime()
				.availableProcessors() > 1);

		// Writing the computed state back overwrites setting.multithreading during every
		// construction, so the stored value only seeds the checkbox until this line.
		PropertyUtilities.setConfig("setting.multithreading",
				this.viewGraphicsMultiThreading.isSelected() + "");

		this.view.add(this.viewGraphics);

		this.view.addSeparator();

		this.viewPathname = new JCheckBoxMenuItem(
				PropertyUtilities.getMessage("menu.view.pathname"),
				Boolean.parseBoolean(PropertyUtilities
						.getConfig("view.pathname")));
		Locale.registerButtonText(this.viewPathname, "menu.view.pathname");

		this.viewPathname.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {

				// The frame title is refreshed right after the flag is stored, so the choice shows
				// at once.
				PropertyUtilities.setConfig("view.pathname",
						Menu.this.viewPathname.isSelected() + "");

				MainFrame.getInstance().refreshTitle();
			}
		});

		this.view.add(this.viewPathname);

		this.viewOptions = new JMenuItem(PropertyUtilities
				.getMessage("menu.view.options"));
		Locale.registerButtonText(this.viewOptions, "menu.view.options");

		this.viewOptions.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {

			}
		});
		this.viewOptions.setEnabled(false);

		this.add(this.view);
	}

	/**
	 * This method is responsible for initializing the diagram menu.
	 */
	private void initDiagram() {

		this.diagram = new JMenu(PropertyUtilities
				.getMessage("menu.diagram"));
		Locale.registerButtonText(this.diagram, "menu.diagram");

		this.diagram
				.setBackground(new Color(Integer.parseInt(PropertyUtilities
						.getConfig("color.background"), 16)));
		this.diagram.setForeground(new Color(Integer.parseInt(PropertyUtilities
				.getConfig("color.foreground"), 16)));

		this.diagramExtend = new JMenu(PropertyUtilities
				.getMessage("menu.diagram.extend"));
		Locale.registerButtonText(this.diagramExtend, "menu.diagram.extend");

		// Each extend item grows the current viewport's scroll range by one unit increment in one
		// direction, then calls Navigator.actualize so the navigator follows the new extent.
		this.diagramExtendUp = new JMenuItem(PropertyUtilities
				.getMessage("menu.diagram.extend.up"), this
				.getImageIcon("extendup.gif"));
		Locale.addLocaleListener(new Locale.LocaleListener() {

			@Override
			public void localeChanged(Locale.LocaleChangeEvent e) {

				Menu.this.diagramExtendUp.setText(PropertyUtilities
						.getMessage("menu.diagram.extend.up"));
				Menu.this.diagramExtendUp.setAccelerator(KeyStroke
						.getKeyStroke(KeyEvent.VK_UP, KeyEvent.SHIFT_DOWN_MASK));
			}
		});
		this.diagramExtendUp.setAccelerator(KeyStroke.getKeyStroke(
				KeyEvent.VK_UP, KeyEvent.SHIFT_DOWN_MASK));

		this.diagramExtendUp.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {

				Project project = DrawingField.getInstance()
						.getCurrentProject();

				if (project != null) {
					JScrollBar vBar = project.getViewPort()
							.getVerticalBar();
					// Growing upward lowers the vertical bar's minimum: minimum 0 with unit
					// increment 16 becomes -16, adding room above the content while the maximum
					// stays put.
					vBar.setMinimum(vBar.getMinimum()
							- vBar.getUnitIncrement());
					Navigator.getInstance().actualize();
				}
			}
		});

		this.diagramExtend.add(this.diagramExtendUp);

		this.diagramExtendDown = new JMenuItem(PropertyUtilities
				.getMessage("menu.diagram.extend.down"), this
				.getImageIcon("extenddown.gif"));
		Locale.addLocaleListener(new Locale.LocaleListener() {

			@Override
			public void localeChanged(Locale.LocaleChangeEvent e) {

				Menu.this.diagramExtendDown.setText(PropertyUtilities
						.getMessage("menu.diagram.extend.down"));
				Menu.this.diagramExtendDown.setAccelerator(KeyStroke
						.getKeyStroke(KeyEvent.VK_DOWN, KeyEvent.SHIFT_DOWN_MASK));
			}
		});
		this.diagramExtendDown.setAccelerator(KeyStroke.getKeyStroke(
				KeyEvent.VK_DOWN, KeyEvent.SHIFT_DOWN_MASK));

		this.diagramExtendDown.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {

				Project project = DrawingField.getInstance()
						.getCurrentProject();

				if (project != null) {
					JScrollBar vBar = project.getViewPort()
							.getVerticalBar();
					// Growing downward raises the maximum instead, so 1000 with unit increment 16
					// becomes 1016 and the minimum is unchanged.
					vBar.setMaximum(vBar.getMaximum()
							+ vBar.getUnitIncrement());
					Navigator.getInstance().actualize();
				}
			}
		});

		this.diagramExtend.add(this.diagramExtendDown);

		this.diagramExtendRight = new JMenuItem(PropertyUtilities
				.getMessage("menu.diagram.extend.right"), this
				.getImageIcon("extendright.gif"));
		Locale.addLocaleListener(new Locale.LocaleListener() {

			@Override
			public void localeChanged(Locale.LocaleChangeEvent e) {

				Menu.this.diagramExtendRight.setText(PropertyUtilities
						.getMessage("menu.diagram.extend.right"));
				Menu.this.diagramExtendRight.setAccelerator(KeyStroke
						.getKeyStroke(KeyEvent.VK_RIGHT, KeyEvent.SHIFT_DOWN_MASK));
			}
		});
		this.diagramExtendRight.setAccelerator(KeyStroke.getKeyStroke(
				KeyEvent.VK_RIGHT, KeyEvent.SHIFT_DOWN_MASK));

		this.diagramExtendRight.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {

				Project project = DrawingField.getInstance()
						.getCurrentProject();

				if (project != null) {
					JScrollBar hBar = project.getViewPort()
							.getHorizontalBar();
					// Rightward growth raises the horizontal maximum by one unit increment, as the
					// downward case does vertically.
					hBar.setMaximum(hBar.getMaximum()
							+ hBar.getUnitIncrement());
					Navigator.getInstance().actualize();
				}
			}
		});

		this.diagramExtend.add(this.diagramExtendRight);

		this.diagramExtendLeft = new JMenuItem(PropertyUtilities
				.getMessage("menu.diagram.extend.left"), this
				.getImageIcon("extendleft.gif"));
		Locale.addLocaleListener(new Locale.LocaleListener() {

			@Override
			public void localeChanged(Locale.LocaleChangeEvent e) {

				Menu.this.diagramExtendLeft.setText(PropertyUtilities
						.getMessage("menu.diagram.extend.left"));
				Menu.this.diagramExtendLeft.setAccelerator(KeyStroke
						.getKeyStroke(KeyEvent.VK_LEFT, KeyEvent.SHIFT_DOWN_MASK));
			}
		});
		this.diagramExtendLeft.setAccelerator(KeyStroke.getKeyStroke(
				KeyEvent.VK_LEFT, KeyEvent.SHIFT_DOWN_MASK));

		this.diagramExtendLeft.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {

				Project project = DrawingField.getInstance()
						.getCurrentProject();

				if (project != null) {
					JScrollBar hBar = project.getViewPort()
							.getHorizontalBar();
					// Leftward growth lowers the horizontal minimum, mirroring the upward case on
					// the other axis.
					hBar.setMinimum(hBar.getMinimum()
							- hBar.getUnitIncrement());
					Navigator.getInstance().actualize();
				}
			}
		});

		this.diagramExtend.add(this.diagramExtendLeft);

		this.diagram.add(this.diagramExtend);

		this.diagramTrim = new JMenuItem(PropertyUtilities
				.getMessage("menu.diagram.trim"));
		Locale.addLocaleListener(new Locale.LocaleListener() {

			@Override
			public void localeChanged(Locale.LocaleChangeEvent e) {

				Menu.this.diagramTrim.setText(PropertyUtilities
						.getMessage("menu.diagram.trim"));
				Menu.this.diagramTrim.setAccelerator(KeyStroke.getKeyStroke(
						KeyEvent.VK_ENTER, KeyEvent.SHIFT_DOWN_MASK));
			}
		});
		// Shift+Enter trims, while Ctrl+Enter belongs to Scale to fit in the View menu.
		this.diagramTrim.setAccelerator(KeyStroke.getKeyStroke(
				KeyEvent.VK_ENTER, KeyEvent.SHIFT_DOWN_MASK));

		this.diagramTrim.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {

				Project project = DrawingField.getInstance()
						.getCurrentProject();

				if (project != null) {
					// trim is followed by Navigator.actualize, as with the extend items, so the
					// navigator sees the reduced extent.
					project.getViewPort().trim();
					Navigator.getInstance().actualize();
				}
			}
		});

		this.diagram.add(this.diagramTrim);

		this.add(this.diagram);
	}

	/**
	 * This method is responsible for initializing the transform menu.
	 */
	private void initTransform() {

		// Transform's paint manages only transformSingle; transformAll and transformToSQL stay
		// enabled and check for a missing project inside their own listeners.
		this.transform = new JMenu(PropertyUtilities
				.getMessage("menu.transform")) {

			@Override
			public void paint(Graphics g) {

				Project project = DrawingField.getInstance()
						.getCurrentProject();

				// Enables the single transformation only when a
				// generalization is selected in the current project.
				if (project == null
						|| Transformer.getInstance()
								.getSelectedGeneralization(project) == null) {
					Menu.this.transformSingle.setEnabled(false);
				} else {
					Menu.this.transformSingle.setEnabled(true);
				}

				super.paint(g);
			}
		};
		Locale.registerButtonText(this.transform, "menu.transform");

		this.transform
				.setBackground(new Color(Integer.parseInt(PropertyUtilities
						.getConfig("color.background"), 16)));
		this.transform
				.setForeground(new Color(Integer.parseInt(PropertyUtilities
						.getConfig("color.foreground"), 16)));

		// The accelerator uses modifier 0, which means the bare F5 key; F6 and F9 below follow the
		// same pattern.
		this.transformSingle = new JMenuItem(PropertyUtilities
				.getMessage("menu.transform.single"));
		Locale.addLocaleListener(new Locale.LocaleListener() {

			@Override
			public void localeChanged(Locale.LocaleChangeEvent e) {

				Menu.this.transformSingle.setText(PropertyUtilities
						.getMessage("menu.transform.single"));
				Menu.this.transformSingle.setAccelerator(KeyStroke
						.getKeyStroke(KeyEvent.VK_F5, 0));
			}
		});
		this.transformSingle.setAccelerator(KeyStroke.getKeyStroke(
				KeyEvent.VK_F5, 0));

		this.transformSingle.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {

				Project project = DrawingField.getInstance()
						.getCurrentProject();

				if (project != null) {
					// The null check is repeated because enabled states change only when the menu
					// paints, so the F5 item can still be enabled after the project it was
					// computed for has closed.
					Transformer.getInstance().transformSingle(project);
				}
			}
		});

		this.transform.add(this.transformSingle);

		this.transformAll = new JMenuItem(PropertyUtilities
				.getMessage("menu.transform.all"), this
				.getImageIcon("transformall.png"));
		Locale.addLocaleListener(new Locale.LocaleListener() {

			@Override
			public void localeChanged(Locale.LocaleChangeEvent e) {

				Menu.this.transformAll.setText(PropertyUtilities
						.getMessage("menu.transform.all"));
				Menu.this.transformAll.setAccelerator(KeyStroke.getKeyStroke(
						KeyEvent.VK_F6, 0));
			}
		});
		this.transformAll.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F6,
				0));

		this.transformAll.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {

				Project project = DrawingField.getInstance()
						.getCurrentProject();

				if (project != null) {
					Transformer.getInstance().transformAll(project);
				}
			}
		});

		this.transform.add(this.transformAll);

		this.transformToSQL = new JMenuItem(PropertyUtilities
				.getMessage("menu.transform.sql"), this
				.getImageIcon("transformsql.png"));
		Locale.addLocaleListener(new Locale.LocaleListener() {

			@Override
			public void localeChanged(Locale.LocaleChangeEvent e) {

				Menu.this.transformToSQL.setText(PropertyUtilities
						.getMessage("menu.transform.sql"));
				Menu.this.transformToSQL.setAccelerator(KeyStroke.getKeyStroke(
						KeyEvent.VK_F9, 0));
			}
		});
		this.transformToSQL.setAccelerator(KeyStroke.getKeyStroke(
				KeyEvent.VK_F9, 0));

		this.transformToSQL.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {

				Project project = DrawingField.getInstance()
						.getCurrentProject();

				if (project != null) {
					// The dialog is parented on MainFrame and receives the current project; its
					// title comes from label.generateSQL rather than from the menu label.
					SQLGeneratorDialog.showDialog(MainFrame.getInstance(),
							PropertyUtilities.getMessage("label.generateSQL"),
							project);
				}
			}
		});

		this.transform.add(this.transformToSQL);

		this.add(this.transform);
	}

	/**
	 * This method is responsible for initializing the edit menu.
	 */
	private void initEdit() {

		// States are recomputed on each paint from three sources: the project's History for undo
		// and redo, its Marker selection for delete, copy and copy to clipboard, and the Editing
		// copy buffer for paste; select all and invert selection are never disabled here.
		this.edit = new JMenu(PropertyUtilities.getMessage("menu.edit")) {

			@Override
			public void paint(Graphics g) {

				Project project = DrawingField.getInstance()
						.getCurrentProject();

				if (project == null) {
					Menu.this.editUndo.setEnabled(false);
					Menu.this.editRedo.setEnabled(false);
					Menu.this.editCopy.setEnabled(false);
					Menu.this.editPaste.setEnabled(false);
					Menu.this.editDelete.setEnabled(false);
					Menu.this.editCopyToClipboard.setEnabled(false);
				} else {
					if (project.getHistory().canStepBackward()) {
						Menu.this.editUndo.setEnabled(true);
					} else {
						Menu.this.editUndo.setEnabled(false);
					}

					if (project.getHistory().canStepForward()) {
						Menu.this.editRedo.setEnabled(true);
					} else {
						Menu.this.editRedo.setEnabled(false);
					}

					// Delete and copy need at least one selected component.
					if (!project.getMarker().getSelectedComponents()
							.isEmpty()) {
						Menu.this.editDelete.setEnabled(true);
						Menu.this.editCopy.setEnabled(true);
						Menu.this.editCopyToClipboard.setEnabled(true);
					} else {
						Menu.this.editDelete.setEnabled(false);
						Menu.this.editCopy.setEnabled(false);
						Menu.this.editCopyToClipboard.setEnabled(false);
					}

					// Paste needs previously copied components.
					if (!Editing.getInstance().getCopiedComponents()
							.isEmpty()) {
						// Because the buffer belongs to the Editing singleton rather than to the
						// project, components copied in one project also enable paste in any other
						// current project.
						Menu.this.editPaste.setEnabled(true);
					} else {
						Menu.this.editPaste.setEnabled(false);
					}
				}

				super.paint(g);
			}
		};
		Locale.registerButtonText(this.edit, "menu.edit");

		this.edit
				.setBackground(new Color(Integer.parseInt(PropertyUtilities
						.getConfig("color.background"), 16)));
		this.edit.setForeground(new Color(Integer.parseInt(PropertyUtilities
				.getConfig("color.foreground"), 16)));

		// The undo and redo items use the menu.edit.backward and menu.edit.forward messages,
		// matching the History stepBackward and stepForward calls they trigger.
		this.editUndo = new JMenuItem(PropertyUtilities
				.getMessage("menu.edit.backward"), this
				.getImageIcon("undo.gif"));
		Locale.addLocaleListener(new Locale.LocaleListener() {

			@Override
			public void localeChanged(Locale.LocaleChangeEvent e) {

				Menu.this.editUndo.setText(PropertyUtilities
						.getMessage("menu.edit.backward"));
				// KeyEvent.CTRL_MASK and CTRL_DOWN_MASK both yield a Ctrl keystroke here, because
				// KeyStroke.getKeyStroke accepts the older and the newer modifier constants alike.
				Menu.this.editUndo.setAccelerator(KeyStroke.getKeyStroke(
						KeyEvent.VK_Z, KeyEvent.CTRL_MASK));
			}
		});
		this.editUndo.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_Z,
				KeyEvent.CTRL_MASK));

		this.editUndo.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {

				Project project = DrawingField.getInstance()
						.getCurrentProject();

				if (project != null) {
					// After stepping back the bar is repainted, which repaints the Edit menu and
					// reruns its paint override, so undo and redo follow the new history position.
					project.getHistory().stepBackward();
					Menu.this.repaint();
				}
			}
		});

		this.edit.add(this.editUndo);

		this.editRedo = new JMenuItem(PropertyUtilities.getMessage("menu.edit.forward"), this
				.getImageIcon("redo.gif"));
		Locale.addLocaleListener(new Locale.LocaleListener() {

			@Override
			public void localeChanged(Locale.LocaleChangeEvent e) {

				Menu.this.editRedo.setText(PropertyUtilities
						.getMessage("menu.edit.forward"));
				Menu.this.editRedo.setAccelerator(KeyStroke.getKeyStroke(
						KeyEvent.VK_Y, KeyEvent.CTRL_MASK));
			}
		});
		this.editRedo.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_Y,
				KeyEvent.CTRL_MASK));

		this.editRedo.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {

				Project project = DrawingField.getInstance()
						.getCurrentProject();

				if (project != null) {
					project.getHistory().stepForward();
					Menu.this.repaint();
				}
			}
		});

		this.edit.add(this.editRedo);

		this.edit.addSeparator();

		this.editCopy = new JMenuItem(PropertyUtilities
				.getMessage("menu.edit.copy"), this
				.getImageIcon("copy.gif"));
		Locale.addLocaleListener(new Locale.LocaleListener() {

			@Override
			public void localeChanged(Locale.LocaleChangeEvent e) {

				Menu.this.editCopy.setText(PropertyUtilities
						.getMessage("menu.edit.copy"));
				Menu.this.editCopy.setAccelerator(KeyStroke.getKeyStroke(
						KeyEvent.VK_C, KeyEvent.CTRL_DOWN_MASK));
			}
		});
		this.editCopy.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_C,
				KeyEvent.CTRL_DOWN_MASK));

		this.editCopy.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {

				Project project = DrawingField.getInstance()
						.getCurrentProject();

				if (project != null) {
					// Copy fills the Editing buffer, and the repaint lets paste become enabled
					// straight away.
					Editing.getInstance()
							.copySelectedComponents(project);
					Menu.this.repaint();
				}
			}
		});

		this.edit.add(this.editCopy);

		this.editPaste = new JMenuItem(PropertyUtilities
				.getMessage("menu.edit.paste"), this
				.getImageIcon("paste.gif"));
		Locale.addLocaleListener(new Locale.LocaleListener() {

			@Override
			public void localeChanged(Locale.LocaleChangeEvent e) {

				Menu.this.editPaste.setText(PropertyUtilities
						.getMessage("menu.edit.paste"));
				Menu.this.editPaste.setAccelerator(KeyStroke.getKeyStroke(
						KeyEvent.VK_V, KeyEvent.CTRL_DOWN_MASK));
			}
		});
		this.editPaste.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_V,
				KeyEvent.CTRL_DOWN_MASK));

		this.editPaste.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {

				Project project = DrawingField.getInstance()
						.getCurrentProject();

				if (project != null) {
					// Any Throwable from pasting is printed and then reported with the item's
					// current label as dialog title; the repaint afterwards runs whether or not
					// the paste succeeded.
					try {
						Editing.getInstance()
								.pasteSelectedComponentsInto(project);
					} catch (Throwable ex) {
						ex.printStackTrace();
						showActionFailed(Menu.this.editPaste.getText(), ex);
					}

					Menu.this.repaint();
				}
			}
		});

		this.edit.add(this.editPaste);
		this.editDelete = new JMenuItem(PropertyUtilities
				.getMessage("menu.edit.delete"), this
				.getImageIcon("delete.gif"));
		Locale.addLocaleListener(new Locale.LocaleListener() {

			@Override
			public void localeChanged(Locale.LocaleChangeEvent e) {

				Menu.this.editDelete.setText(PropertyUtilities
						.getMessage("menu.edit.delete"));
				Menu.this.editDelete.setAccelerator(KeyStroke.getKeyStroke(
						KeyEvent.VK_DELETE, 0));
			}
		});
		this.editDelete.setAccelerator(KeyStroke.getKeyStroke(
				KeyEvent.VK_DELETE, 0));

		this.editDelete.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {

				Project project = DrawingField.getInstance()
						.getCurrentProject();

				if (project != null) {
					// The repaint after deleting re-evaluates delete and copy against whatever
					// selection the marker reports next.
					Editing.getInstance().deleteSelectedComponents(
							project);
					Menu.this.repaint();
				}
			}
		});

		this.edit.add(this.editDelete);

		this.edit.addSeparator();

		this.editCopyToClipboard = new JMenuItem(PropertyUtilities
				.getMessage("menu.edit.copyToClipboard"));
		Locale.addLocaleListener(new Locale.LocaleListener() {

			@Override
			public void localeChanged(Locale.LocaleChangeEvent e) {

				Menu.this.editCopyToClipboard.setText(PropertyUtilities
						.getMessage("menu.edit.copyToClipboard"));
				Menu.this.editCopyToClipboard
						.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_C,
								KeyEvent.CTRL_DOWN_MASK | KeyEvent.SHIFT_DOWN_MASK));
			}
		});
		// Ctrl+Shift+C is kept apart from plain Ctrl+C, which copies into the internal Editing
		// buffer instead of calling copyToClipboard.
		this.editCopyToClipboard.setAccelerator(KeyStroke.getKeyStroke(
				KeyEvent.VK_C, KeyEvent.CTRL_DOWN_MASK | KeyEvent.SHIFT_DOWN_MASK));

		this.editCopyToClipboard.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {

				Project project = DrawingField.getInstance()
						.getCurrentProject();

				if (project != null) {
					Editing.getInstance().copyToClipboard(project);
					Menu.this.repaint();
				}
			}
		});

		this.edit.add(this.editCopyToClipboard);

		this.edit.addSeparator();

		this.editSelectAll = new JMenuItem(PropertyUtilities
				.getMessage("menu.edit.selectAll"));
		Locale.addLocaleListener(new Locale.LocaleListener() {

			@Override
			public void localeChanged(Locale.LocaleChangeEvent e) {

				Menu.this.editSelectAll.setText(PropertyUtilities
						.getMessage("menu.edit.selectAll"));
				Menu.this.editSelectAll.setAccelerator(KeyStroke.getKeyStroke(
						KeyEvent.VK_A, KeyEvent.CTRL_DOWN_MASK));
			}
		});
		this.editSelectAll.setAccelerator(KeyStroke.getKeyStroke(
				KeyEvent.VK_A, KeyEvent.CTRL_DOWN_MASK));

		this.editSelectAll.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {

				Project project = DrawingField.getInstance()
						.getCurrentProject();

				if (project != null) {
					// Select all and invert selection do not repaint the bar, so delete and copy
					// states are next updated when the Edit menu paints again.
					Editing.getInstance().selectAllComponents(
							project);
				}
			}
		});

		this.edit.add(this.editSelectAll);

		this.editInvertSelection = new JMenuItem(PropertyUtilities
				.getMessage("menu.edit.invertSelection"));
		Locale.addLocaleListener(new Locale.LocaleListener() {

			@Override
			public void localeChanged(Locale.LocaleChangeEvent e) {

				Menu.this.editInvertSelection.setText(PropertyUtilities
						.getMessage("menu.edit.invertSelection"));
				Menu.this.editInvertSelection.setAccelerator(KeyStroke
						.getKeyStroke(KeyEvent.VK_I, KeyEvent.CTRL_DOWN_MASK));
			}
		});
		this.editInvertSelection.setAccelerator(KeyStroke.getKeyStroke(
				KeyEvent.VK_I, KeyEvent.CTRL_DOWN_MASK));

		this.editInvertSelection.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {

				Project project = DrawingField.getInstance()
						.getCurrentProject();

				if (project != null) {
					Editing.getInstance().invertSelectedComponents(
							project);
				}
			}
		});

		this.edit.add(this.editInvertSelection);

		this.add(this.edit);
	}

	/**
	 * This method is responsible for initializing the file menu.
	 */
	private void initFile() {

		// File checks Project.getAllProjects instead of DrawingField's current project, so its
		// items follow whether any project is open; New, Open, Autosave and Exit are never
		// disabled.
		this.file = new JMenu(PropertyUtilities.getMessage("menu.file")) {

			@Override
			public void paint(Graphics g) {

				// Deactivates the buttons, when no project is about to be
				// edited.
				if (Project.getAllProjects().isEmpty()) {
					Menu.this.fileSave.setEnabled(false);
					Menu.this.fileSaveAs.setEnabled(false);
					Menu.this.fileSaveAll.setEnabled(false);
					Menu.this.fileClose.setEnabled(false);
					Menu.this.fileCloseAll.setEnabled(false);
					Menu.this.fileExport.setEnabled(false);
				} else {
					Menu.this.fileSave.setEnabled(true);
					Menu.this.fileSaveAs.setEnabled(true);
					Menu.this.fileSaveAll.setEnabled(true);
					Menu.this.fileClose.setEnabled(true);
					Menu.this.fileCloseAll.setEnabled(true);
					Menu.this.fileExport.setEnabled(true);
				}

				super.paint(g);
			}
		};
		Locale.registerButtonText(this.file, "menu.file");

		this.file
				.setBackground(new Color(Integer.parseInt(PropertyUtilities
						.getConfig("color.background"), 16)));
		this.file
				.setForeground(new Color(Integer.parseInt(PropertyUtilities
						.getConfig("color.foreground"), 16)));

		// Each click creates a new Project and makes it current through Project.setCurrentProject.
		this.fileNew = new JMenuItem(PropertyUtilities.getMessage("menu.file.new"), this
				.getImageIcon("new.gif"));
		Locale.addLocaleListener(new Locale.LocaleListener() {

			@Override
			public void localeChanged(Locale.LocaleChangeEvent e) {

				Menu.this.fileNew.setText(PropertyUtilities
						.getMessage("menu.file.new"));
				Menu.this.fileNew.setAccelerator(KeyStroke.getKeyStroke(
						KeyEvent.VK_N, KeyEvent.CTRL_MASK));
			}
		});
		this.fileNew.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_N,
				KeyEvent.CTRL_MASK));

		this.fileNew.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {

				Project.setCurrentProject(new Project());
			}
		});

		this.file.add(this.fileNew);

		this.fileOpen = new JMenuItem(PropertyUtilities.getMessage("menu.file.open"), this
				.getImageIcon("open.gif"));
		Locale.addLocaleListener(new Locale.LocaleListener() {

			@Override
			public void localeChanged(Locale.LocaleChangeEvent e) {

				Menu.this.fileOpen.setText(PropertyUtilities
						.getMessage("menu.file.open"));
				Menu.this.fileOpen.setAccelerator(KeyStroke.getKeyStroke(
						KeyEvent.VK_O, KeyEvent.CTRL_MASK));
			}
		});
		this.fileOpen.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_O,
				KeyEvent.CTRL_MASK));

		this.fileOpen.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {

				// Open is a static IO call with no project argument, so it works even when no
				// project exists.
				IO.open();
			}
		});

		this.file.add(this.fileOpen);

		this.file.addSeparator();

		this.fileSave = new JMenuItem(PropertyUtilities.getMessage("menu.file.save"), this
				.getImageIcon("save.gif"));
		Locale.addLocaleListener(new Locale.LocaleListener() {

			@Override
			public void localeChanged(Locale.LocaleChangeEvent e) {

				Menu.this.fileSave.setText(PropertyUtilities
						.getMessage("menu.file.save"));
				Menu.this.fileSave.setAccelerator(KeyStroke.getKeyStroke(
						KeyEvent.VK_S, KeyEvent.CTRL_DOWN_MASK));
			}
		});
		this.fileSave.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S,
				KeyEvent.CTRL_DOWN_MASK));

		this.fileSave.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {

				Project project = DrawingField.getInstance()
						.getCurrentProject();

				if (project != null) {
					// Save goes through the current project's own IO object, while Save all below
					// uses the static IO.saveAll.
					project.getIo().save();
				}
			}
		});

		this.file.add(this.fileSave);

		// Save as has no accelerator and relies on registerButtonText for relabelling instead of a
		// LocaleListener.
		this.fileSaveAs = new JMenuItem(PropertyUtilities.getMessage("menu.file.saveAs"));
		Locale.registerButtonText(this.fileSaveAs, "menu.file.saveAs");

		this.fileSaveAs.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {

				Project project = DrawingField.getInstance()
						.getCurrentProject();

				if (project != null) {
					project.getIo().saveAs();
				}
			}
		});

		this.file.add(this.fileSaveAs);

		this.fileSaveAll = new JMenuItem(PropertyUtilities.getMessage("menu.file.saveAll"), this
				.getImageIcon("saveall.gif"));
		Locale.addLocaleListener(new Locale.LocaleListener() {

			@Override
			public void localeChanged(Locale.LocaleChangeEvent e) {

				Menu.this.fileSaveAll.setText(PropertyUtilities
						.getMessage("menu.file.saveAll"));
				Menu.this.fileSaveAll.setAccelerator(KeyStroke.getKeyStroke(
						KeyEvent.VK_S, KeyEvent.CTRL_DOWN_MASK | KeyEvent.SHIFT_DOWN_MASK));
			}
		});
		this.fileSaveAll.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S,
				KeyEvent.CTRL_DOWN_MASK | KeyEvent.SHIFT_DOWN_MASK));

		this.fileSaveAll.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {

				Project project = DrawingField.getInstance()
						.getCurrentProject();

				// IO.saveAll takes no project, yet it runs only while a current project exists.
				if (project != null) {
					IO.saveAll();
				}
			}
		});

		this.file.add(this.fileSaveAll);

		this.fileAutosave = new JCheckBoxMenuItem(PropertyUtilities
				.getMessage("menu.file.autosave"), false);
		Locale.registerButtonText(this.fileAutosave, "menu.file.autosave");

		this.fileAutosave.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {

				// setAutosave is called statically with no project, so the flag is not tied to the
				// current project.
				History.setAutosave(Menu.this.fileAutosave.isSelected());
			}
		});

		this.file.add(this.fileAutosave);

		this.file.addSeparator();

		// File's paint disables the export submenu as a whole when no project is open, which
		// covers both export items.
		this.fileExport = new JMenu(PropertyUtilities.getMessage("menu.file.export"));
		Locale.registerButtonText(this.fileExport, "menu.file.export");

		this.fileExportImage = new JMenuItem(PropertyUtilities
				.getMessage("menu.file.export.image"));
		Locale.registerButtonText(this.fileExportImage,
				"menu.file.export.image");

		this.fileExportImage.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {

				Project project = DrawingField.getInstance()
						.getCurrentProject();

				if (project != null) {
					project.getIo().exportAsImage();
				}
			}
		});

		this.fileExport.add(this.fileExportImage);
		
		this.fileExportDocument = new JMenuItem(PropertyUtilities
				.getMessage("menu.file.export.document"));
		Locale.registerButtonText(this.fileExportDocument,
				"menu.file.export.document");

		this.fileExportDocument.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {

				Project project = DrawingField.getInstance()
						.getCurrentProject();

				if (project != null) {
					project.getIo().exportAsDocument();
				}
			}
		});

		this.fileExport.add(this.fileExportDocument);

		this.file.add(this.fileExport);

		this.file.addSeparator();

		this.fileClose = new JMenuItem(PropertyUtilities
				.getMessage("menu.file.close"), this
				.getImageIcon("close.gif"));
		Locale.addLocaleListener(new Locale.LocaleListener() {

			@Override
			public void localeChanged(Locale.LocaleChangeEvent e) {

				Menu.this.fileClose.setText(PropertyUtilities
						.getMessage("menu.file.close"));
				Menu.this.fileClose.setAccelerator(KeyStroke.getKeyStroke(
						KeyEvent.VK_F4, KeyEvent.CTRL_DOWN_MASK));
			}
		});
		// Ctrl+F4 closes the current project and Ctrl+Shift+F4 closes all of them.
		this.fileClose.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F4,
				KeyEvent.CTRL_DOWN_MASK));

		this.fileClose.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {

				try {
					// Failures while closing are caught as Exception, not Throwable as in paste,
					// and reported with the item's current label as title.
					Project.removeCurrentProject();
				} catch (Exception ex) {
					showActionFailed(Menu.this.fileClose.getText(), ex);
				}
			}
		});

		this.file.add(this.fileClose);

		this.fileCloseAll = new JMenuItem(PropertyUtilities.getMessage("menu.file.closeAll"));
		Locale.addLocaleListener(new Locale.LocaleListener() {

			@Override
			public void localeChanged(Locale.LocaleChangeEvent e) {

				Menu.this.fileCloseAll.setText(PropertyUtilities
						.getMessage("menu.file.closeAll"));
				Menu.this.fileCloseAll.setAccelerator(KeyStroke.getKeyStroke(
						KeyEvent.VK_F4, KeyEvent.CTRL_DOWN_MASK | KeyEvent.SHIFT_DOWN_MASK));
			}
		});
		this.fileCloseAll.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F4,
				KeyEvent.CTRL_DOWN_MASK | KeyEvent.SHIFT_DOWN_MASK));

		this.fileCloseAll.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {

				try {
					Project.removeAllProjects();
				} catch (Exception ex) {
					showActionFailed(Menu.this.fileCloseAll.getText(), ex);
				}
			}
		});

		this.file.add(this.fileCloseAll);

		this.file.addSeparator();

		this.fileExit = new JMenuItem(PropertyUtilities
				.getMessage("menu.file.exit"), this
				.getImageIcon("exit.gif"));
		Locale.addLocaleListener(new Locale.LocaleListener() {

			@Override
			public void localeChanged(Locale.LocaleChangeEvent e) {

				Menu.this.fileExit.setText(PropertyUtilities
						.getMessage("menu.file.exit"));
				Menu.this.fileExit.setAccelerator(KeyStroke.getKeyStroke(
						KeyEvent.VK_F4, KeyEvent.ALT_MASK));
			}
		});
		// Alt+F4 uses the older ALT_MASK constant, which KeyStroke.getKeyStroke accepts in the
		// same way as ALT_DOWN_MASK.
		this.fileExit.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F4,
				KeyEvent.ALT_MASK));

		this.fileExit.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {

				// Exit hands the whole shutdown to Main.shutdown; no project check is made here.
				Main.shutdown();
			}
		});

		this.file.add(this.fileExit);

		// File is added first in the constructor, so it is the leftmost menu.
		this.add(this.file);
	}

	/**
	 * Paints this component in accordance with the enabled state.
	 *
	 * @param g
	 *            - graphics object for drawing
	 */
	@Override
	public void paint(Graphics g) {

		// Deactivates the buttons, when no project is about to be edited.
		if (Project.getAllProjects().isEmpty()) {
			this.edit.setEnabled(false);
			this.transform.setEnabled(false);
			this.diagram.setEnabled(false);
		} else {
			this.edit.setEnabled(true);
			this.transform.setEnabled(true);
			this.diagram.setEnabled(true);
		}

		// super.paint runs after the states are set, so this same paint already draws Edit,
		// Transform and Diagram with their new enabled state; View, File, Language and Help stay
		// enabled throughout.
		super.paint(g);
	}
}
