package er.view.properties;

import er.Project;
import er.model.NameReservedException;
import er.model.RelationshipModel;
import er.model.WrongTypeException;
import er.util.InputDialog;
import er.util.Locale;
import er.util.PropertyUtilities;
import er.view.DrawingField;
import er.view.MainFrame;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;

/**
 * Properties pane for a relationship.
 */
public class RelationshipProperties extends ComponentProperties {

    /**
     * Text field for entering name.
     */
    private JTextField name;

    /**
     * Caret listener for taking care of name entries.
     */
    private CaretListener nameListener;

    /**
     * Check box for selecting identifying or non-identifying type.
     */
    private JCheckBox type;

    /**
     * Wrapping text area containing the description.
     */
    private JTextArea description;

    /**
     * Creates a new properties pane for the given relationship.
     * @param model relationship model for which to display properties
     */
    public RelationshipProperties(RelationshipModel model) {
        super(model);
    }

    @Override
    protected void init() {
        super.init();
        initName();
        initType();
        initDescription();
    }

    /**
     * Inits the name entry.
     */
    private void initName() {
        // Caret listener for taking care of name entries
        nameListener = new CaretListener() {
            @Override
            public void caretUpdate(CaretEvent e) {
                // Names reach the model only while a project is open; otherwise the typed text
                // stays only in the field.
                Project project = DrawingField.getInstance().getCurrentProject();
                if (project != null) {
                    try {
                        // Caret moves fire this too, so setName can be called again with unchanged
                        // text.
                        getModel().setName(name.getText());
                    } catch (NameReservedException e1) {
                        // A reserved name keeps its text in the field but not in the model; the
                        // user only gets the look-and-feel error feedback.
                        UIManager.getLookAndFeel().provideErrorFeedback(name);
                    }
                }
            }
        };
        // Create the text field, border and panel
        Object[] array = PropertiesMethods.createName(getModel().getName(), nameListener);
        JPanel namePanel = (JPanel) array[0];
        name = (JTextField) array[1];
        // Add panel to properties area
        propertyArea.add(namePanel);
    }

    /**
     * Inits the identifying/non-identifying selection.
     */
    private void initType() {
        // Create the check box
        type = new JCheckBox(PropertyUtilities.getMessage("property.identifying"));
        type.setName("label.type");
        // Listener for translate on the fly
        Locale.addLocaleListener(type, new Locale.LocaleListener() {
            @Override
            public void localeChanged(Locale.LocaleChangeEvent e) {
                type.setText(PropertyUtilities.getMessage("property.identifying"));
            }
        });
        type.setOpaque(false);
        // The check box reflects only the TYPE_IDENTIFYING bit; other bits of the type are
        // ignored.
        if ((getModel().getType() & RelationshipModel.TYPE_IDENTIFYING) != 0) {
            type.setSelected(true);
        }
        type.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                if (type.isSelected()) {
                    try {
                        getModel().setType(RelationshipModel.TYPE_IDENTIFYING);
                    } catch (WrongTypeException ex) {
                        ex.printStackTrace();
                    }
                } else {
                    try {
                        // Unchecking sets the whole type to TYPE_NORMAL.
                        getModel().setType(RelationshipModel.TYPE_NORMAL);
                    } catch (WrongTypeException ex) {
                        ex.printStackTrace();
                    }
                }
            }
        });
        // Constraints for the entry, filling vertically
        GridBagConstraints c = new GridBagConstraints();
        c.fill = GridBagConstraints.VERTICAL;
        c.gridx = 1;
        c.weightx = 0.0;
        c.weighty = 1.0;
        // Add panel to properties area
        JPanel typePanel = PropertiesMethods.getEntryContainer(type, new GridBagLayout(), c);
        propertyArea.add(typePanel);
    }

    /**
     * Inits the description text area.
     */
    private void initDescription() {
        // The default text for the text area
        String text = getModel().getDescription();
        // Text area which shows a centered hint when its text is empty
        description = new JTextArea(text) {
            // The JTextArea constructor also calls setText for non-null text, so this override
            // already runs while the area is being built.
            @Override
            public void setText(String text) {
                // The hint is display text only. The model keeps the empty description, and the
                // dialog is filled from the model.
                if (text.equals("")) {
                    text = PropertyUtilities.getMessage("label.putIn");
                    // Center text
                    int textLength = this.getFontMetrics(this.getFont()).
                            stringWidth(text);
                    // Half the free width, e.g. width 200 and hint 80 give 60 px; with a 4 px
                    // space that is 15 leading spaces. Before layout the width is 0, the result is
                    // negative and no padding is added.
                    int space = (this.getWidth() - textLength) >> 1;
                    int spaceLength = this.getFontMetrics(this.getFont()).
                            stringWidth(" ");
                    int spaces = space / spaceLength;
                    for (int i = 0; i < spaces; i++) {
                        text = " " + text;
                    }
                }
                super.setText(text);
            }
        };
        // Uses the label font instead of the text area default.
        description.setFont(new JLabel().getFont());
        // Opens a dialog for entering the description on click
        MouseListener listener = new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                // The dialog starts from the model's description, never from the shown hint.
                String text = getModel().getDescription();
                String input = InputDialog.getInput(MainFrame.getInstance(),
                        PropertyUtilities.getMessage("label.description"),
                        text);
                // The model is written only when the input differs from the current description.
                if (!text.equals(input)) {
                    getModel().setDescription(input);
                    description.setText(input);
                }
            }
        };
        // Set up the area
        description.setName("label.description");
        // Wrap style by word is not set, so lines break at any character.
        description.setLineWrap(true);
        description.setFocusable(false);
        description.setEditable(false);
        // Listener which translates on the fly
        Locale.addLocaleListener(description, new Locale.LocaleListener() {
            @Override
            public void localeChanged(Locale.LocaleChangeEvent e) {
                // Setting the text again translates the hint and recomputes its centring.
                description.setText(getModel().getDescription());
                description.setToolTipText(
                        PropertyUtilities.getMessage("message.click"));
            }
        });
        // Create border
        description.setBorder(new EmptyBorder(7, 5, 7, 5));
        // Tooltip
        description.setToolTipText(PropertyUtilities.getMessage("message.click"));
        // Listen to the mouse
        description.addMouseListener(listener);
        // Added to the pane itself rather than to propertyArea, so it is not one of the stacked
        // rows.
        JPanel panel = PropertiesMethods.getEntryContainer(description, new BorderLayout(), BorderLayout.CENTER);
        // Add panel to the pane itself
        add(panel, BorderLayout.CENTER);
    }

    /**
     * Returns the relationship model for which to display properties.
     * @return the relationship model for which to display properties
     */
    @Override
    public RelationshipModel getModel() {
        return (RelationshipModel) model;
    }

    @Override
    protected String getComponentName() {
        return PropertyUtilities.getMessage("name.relationship");
    }

    @Override
    protected void refreshValues() {
        // Name
        PropertiesMethods.refreshName(this.name, nameListener, getModel().getName());
        // Type
        if ((getModel().getType() & RelationshipModel.TYPE_IDENTIFYING) != 0) {
            if (!type.isSelected()) {
                type.setSelected(true);
            }
        } else {
            if (type.isSelected()) {
            type.setSelected(false);
            }
        }
        // Description
        description.setText(getModel().getDescription());
    }
}
