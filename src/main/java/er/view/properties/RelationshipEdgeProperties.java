package er.view.properties;

import er.model.RelationshipEdgeModel;
import er.util.Locale;
import er.util.PropertyUtilities;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.Border;

/**
 * The properties pane for an edge between entity and relationship.
 */
public class RelationshipEdgeProperties extends ComponentProperties {

    /**
     * Check box for selecting total or partial type.
     */
    private JCheckBox type;

    /**
     * Text field for entering cardinality.
     */
    private JTextField cardinality;

    /**
     * Creates a new relationship edge properties panel.
     * @param model the relationship edge model for which to display properties
     */
    public RelationshipEdgeProperties(RelationshipEdgeModel model) {
        super(model);
    }

    @Override
    protected void init() {
        // Rows follow call order: total check box, then cardinality.
        super.init();
        initType();
        initCardinality();
    }

    /**
     * Inits the partial/total selection.
     */
    private void initType() {
        // Create the check box
        type = new JCheckBox(PropertyUtilities.getMessage("property.total"));
        type.setName("label.type");
        // Listener for translate on the fly
        Locale.addLocaleListener(type, new Locale.LocaleListener() {
            @Override
            public void localeChanged(Locale.LocaleChangeEvent e) {
                type.setText(PropertyUtilities.getMessage("property.total"));
            }
        });
        // Set before the listener is added, so building the pane never calls setTotal.
        if (getModel().isTotal()) {
            type.setSelected(true);
        }
        type.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                getModel().setTotal(type.isSelected());
                // The model refuses total for cardinality one
                type.setSelected(getModel().isTotal());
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
     * Inits the text field where you can enter the cardinality.
     */
    private void initCardinality() {
        // Create the text field
        cardinality = new JTextField(
                getModel().getCardinality() + "", 1);
        final Border defaultBorder = cardinality.getBorder();
        cardinality.setHorizontalAlignment(JTextField.CENTER);
        cardinality.setName("label.cardinality");
        // The border is shown only while the field has focus.
        cardinality.setBorder(null);
        // Listener for key events
        cardinality.addKeyListener(new KeyAdapter() {
            @Override
            public void keyTyped(KeyEvent e) {
                int key = e.getKeyChar();
                // Valid character
                if (key >= '1' && key <= '9' || key >= 'a' && key <= 'z' || key >= 'A' && key <= 'Z') {
                    getModel().setCardinality((char) key);
                }
                // Discard the typed character, the text is set from the model
                e.setKeyChar('\u007f');
                // The text is rebuilt from the model and its one character is selected, so the
                // next keystroke replaces it.
                cardinality.setText(getModel().getCardinality() + "");
                cardinality.setSelectionStart(0);
                cardinality.setSelectionEnd(1);
            }
        });
        // Select entry on mouse press
        cardinality.addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                cardinality.setSelectionStart(0);
                cardinality.setSelectionEnd(1);
            }
        });
        // Display border if and only if text field has focus
        cardinality.addFocusListener(new FocusAdapter() {
            @Override
            public void focusGained(FocusEvent e) {
                cardinality.setBorder(defaultBorder);
            }

            @Override
            public void focusLost(FocusEvent e) {
                cardinality.setBorder(null);
            }
        });
        // Add panel to properties area
        JPanel panel = PropertiesMethods.getEntryContainer(cardinality, new BorderLayout(), BorderLayout.CENTER);
        propertyArea.add(panel);
    }

    /**
     * Returns the edge whos properties are displayed.
     * @return the edge whos properties are displayed
     */
    @Override
    public RelationshipEdgeModel getModel() {
        return (RelationshipEdgeModel) model;
    }

    @Override
    protected String getComponentName() {
        return PropertyUtilities.getMessage("name.relationshipEdge");
    }

    @Override
    protected void refreshValues() {
        // Type
        if (getModel().isTotal()) {
            // setSelected does not fire the action listener, so refreshing never writes back to
            // the model.
            if (!type.isSelected()) {
                type.setSelected(true);
            }
        } else {
            if (type.isSelected()) {
            type.setSelected(false);
            }
        }
        // Cardinality
        String card = "" + getModel().getCardinality();
        // Equal text is left alone so the current selection in the field survives.
        if (!cardinality.getText().equals(card)) {
            cardinality.setText(card);
        }
    }
}
