package er.view.properties;

import er.model.AttributeModel;
import er.model.DatatypeModel;
import er.model.DatatypeModel.Facet;
import er.model.DomainModel;
import er.model.ParameterModel;
import er.model.WrongTypeException;
import er.util.Locale;
import er.util.PropertyUtilities;

import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

/**
 * Properties pane for an attribute: name, type, domain and description.
 */
public class AttributeProperties extends ComponentProperties {

    /**
     * The types offered, one of them at a time: normal, key, multivalued and derived.
     */
    private static final int[] TYPES = {AttributeModel.TYPE_NORMAL, AttributeModel.TYPE_KEY,
            AttributeModel.TYPE_MULTI_VALUED, AttributeModel.TYPE_DERIVED};

    /**
     * Radio buttons for the {@link #TYPES}, and their group.
     */
    private JRadioButton[] types;
    private ButtonGroup typeGroup;

    /**
     * Combo box for selecting the datatype of the domain.
     */
    private JComboBox<DatatypeModel> datatype;

    /**
     * Panel containing the rows of the domain: datatype, parameters, restrictions and default.
     */
    private JPanel domain;

    /**
     * Name of the datatype whose rows are shown.
     */
    private String shownDatatype;

    /**
     * Text fields for the parameters of the datatype.
     */
    private JTextField[] parameters;

    /**
     * Text fields for the restrictions with a value.
     */
    private HashMap<Facet, JTextField> facets;

    /**
     * Check box for the not null restriction, <code>null</code> if the datatype does not offer it.
     */
    private JCheckBox notNull;

    /**
     * Text field for the default value.
     */
    private JTextField defaultValue;

    /**
     * Listener which commits the domain entries.
     */
    private DomainListener domainListener;

    /**
     * Creates a new properties pane for the given attribute.
     * @param model attribute model for which to display properties
     */
    public AttributeProperties(AttributeModel model) {
        // The superclass constructor calls init() before this class's field initializers would
        // run. The fields therefore have no initializers, because an initializer would overwrite
        // the components that init() has just created.
        super(model);
    }

    @Override
    protected void init() {
        super.init();
        addName(getModel());
        initType();
        initDomain();
        addDescription(getModel());
        // This must run last. On the first call shownDatatype is still null, so showDatatype()
        // builds the rows and creates parameters, facets and defaultValue, which commitDomain()
        // and refreshValues() rely on.
        refreshValues();
    }

    /**
     * Inits the type radio buttons.
     */
    private void initType() {
        String[] texts = {"property.normal", "property.key", "property.multivalued", "property.derived"};
        JPanel panel = new JPanel(new GridLayout(2, 2));
        panel.setName("label.type");
        panel.setOpaque(false);
        types = new JRadioButton[TYPES.length];
        typeGroup = new ButtonGroup();
        for (int i = 0; i < TYPES.length; i++) {
            // The anonymous listener needs a final copy of the type, not the loop index.
            final int type = TYPES[i];
            types[i] = new JRadioButton(PropertyUtilities.getMessage(texts[i]));
            Locale.registerButtonText(types[i], texts[i]);
            types[i].setOpaque(false);
            types[i].setMargin(new Insets(0, 0, 0, 0));
            types[i].addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    try {
                        getModel().setType(type);
                    } catch (WrongTypeException ex) {
                        ex.printStackTrace();
                        // The group has already selected the clicked button. Refreshing reselects
                        // the button of the type the model kept.
                        refreshValues();
                    }
                }
            });
            typeGroup.add(types[i]);
            panel.add(types[i]);
        }
        addEntry(panel);
    }

    /**
     * Inits the domain panel and the datatype combo box.
     */
    private void initDomain() {
        domainListener = new DomainListener();
        datatype = new JComboBox<DatatypeModel>();
        for (DatatypeModel type : getModel().getDomain().getDatatype().getAllDatatypes()) {
            datatype.addItem(type);
        }
        datatype.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                DatatypeModel selected = (DatatypeModel) datatype.getSelectedItem();
                DomainModel domain = getModel().getDomain();
                // Names are compared, not instances. showDatatype() selects items
                // programmatically, which fires this listener, and the check stops that from
                // writing the domain again.
                if (!selected.getName().equals(domain.getDatatype().getName())) {
                    domain.setDatatype(selected);
                    getModel().setDomain(domain);
                }
            }
        });
        domain = new JPanel(new GridLayout(0, 2));
        domain.setOpaque(false);
        final TitledBorder border = PropertiesMethods.createBorder(PropertyUtilities.getMessage("label.domain"));
        domain.setBorder(border);
        // Translate on the fly: titles and rows
        Locale.addLocaleListener(domain, new Locale.LocaleListener() {
            @Override
            public void localeChanged(Locale.LocaleChangeEvent e) {
                border.setTitle(PropertyUtilities.getMessage("label.domain"));
                // Clearing the shown name forces showDatatype() to rebuild all rows. That relabels
                // the datatype, parameter, restriction and default rows in the new locale.
                shownDatatype = null;
                refreshValues();
            }
        });
        propertyArea.add(new JSeparator(JSeparator.HORIZONTAL));
        propertyArea.add(domain);
    }

    /**
     * Fills the domain panel with the rows for the given datatype.
     * @param type the datatype
     */
    private void showDatatype(DatatypeModel type) {
        shownDatatype = type.getName();
        for (int i = 0; i < datatype.getItemCount(); i++) {
            // The index is set only when it differs, because setSelectedIndex() fires the combo
            // box listener.
            if (datatype.getItemAt(i).getName().equals(shownDatatype) && datatype.getSelectedIndex() != i) {
                datatype.setSelectedIndex(i);
            }
        }
        // All old entries are dropped and the combo box is added back as the first row.
        domain.removeAll();
        addRow(PropertyUtilities.getMessage("label.datatype"), datatype);
        List<? extends ParameterModel> list = type.getParameters();
        parameters = new JTextField[list.size()];
        for (int i = 0; i < parameters.length; i++) {
            parameters[i] = new JTextField();
            addRow(list.get(i).toString(), parameters[i]);
        }
        facets = new HashMap<Facet, JTextField>();
        // Null marks a datatype without the not null restriction; commitDomain() and
        // refreshValues() test for it.
        notNull = null;
        for (Facet facet : type.getFacets()) {
            // Not null carries no value, so it gets a check box. Every other facet gets a text
            // field.
            if (facet == Facet.NotNull) {
                notNull = new JCheckBox();
                notNull.setOpaque(false);
                addRow(facet.toString(), notNull);
            } else {
                facets.put(facet, new JTextField());
                addRow(facet.toString(), facets.get(facet));
            }
        }
        defaultValue = new JTextField();
        addRow(PropertyUtilities.getMessage("label.default"), defaultValue);
        domain.revalidate();
        domain.repaint();
    }

    /**
     * Adds a row with a label and an entry to the domain panel; text fields and check boxes
     * commit the domain.
     * @param label the text of the label
     * @param entry the entry
     */
    private void addRow(String label, JComponent entry) {
        domain.add(new JLabel(label));
        domain.add(entry);
        // Focus loss also commits, so a value counts even if the user leaves the field without
        // pressing enter.
        if (entry instanceof JTextField) {
            ((JTextField) entry).addActionListener(domainListener);
            entry.addFocusListener(domainListener);
        } else if (entry instanceof JCheckBox) {
            ((JCheckBox) entry).addActionListener(domainListener);
        }
    }

    /**
     * Sets the domain of the attribute to the entered values if they are valid and differ,
     * otherwise shows the values of the model again.
     */
    private void commitDomain() {
        DomainModel domain = getModel().getDomain();
        DatatypeModel type = domain.getDatatype();
        try {
            List<? extends ParameterModel> list = type.getParameters();
            // parseValue() may throw IllegalArgumentException. The catch below then discards every
            // entry of this commit.
            for (int i = 0; i < parameters.length; i++) {
                list.get(i).parseValue(parameters[i].getText());
            }
            domain.setDatatype(type);
            for (Map.Entry<Facet, JTextField> entry : facets.entrySet()) {
                String text = entry.getValue().getText();
                if (entry.getKey() == Facet.Enumeration) {
                    // The user types commas, and the model stores its own separator. For example
                    // "a,b" becomes "a", separator, "b". refreshValues() turns it back.
                    text = text.replace(',', DomainModel.FACET_ENUMERATION_SEPARATOR);
                }
                // An empty field removes the restriction.
                domain.addRestriction(entry.getKey(), text.equals("") ? null : text);
            }
            if (notNull != null) {
                // When checked, not null is stored with an empty value; unchecked removes it.
                // refreshValues() only tests whether the key is present.
                domain.addRestriction(Facet.NotNull, notNull.isSelected() ? "" : null);
            }
            domain.setDefault(defaultValue.getText().equals("") ? null : defaultValue.getText());
        } catch (IllegalArgumentException e) {
            // Any invalid entry restores all fields from the model, and the return skips
            // setDomain().
            refreshValues();
            return;
        }
        // The domain is set only when datatype, parameters, restrictions or default differ.
        if (!values(domain).equals(values(getModel().getDomain()))) {
            getModel().setDomain(domain);
        }
    }

    /**
     * Returns the values of a domain for comparison.
     * @param domain the domain
     * @return datatype name, parameter values, restrictions and default of the domain
     */
    private static List<Object> values(DomainModel domain) {
        // The order is fixed: name, each parameter value, restriction map, default. That lets two
        // lists be compared element by element with equals().
        List<Object> values = new ArrayList<Object>();
        values.add(domain.getDatatype().getName());
        for (ParameterModel parameter : domain.getDatatype().getParameters()) {
            values.add(parameter.getValue());
        }
        values.add(domain.getRestrictions());
        values.add(domain.getDefault());
        return values;
    }

    /**
     * Returns the attribute model for which to display properties.
     * @return the attribute model for which to display properties
     */
    @Override
    public AttributeModel getModel() {
        return (AttributeModel) model;
    }

    @Override
    protected String getComponentName() {
        return PropertyUtilities.getMessage("name.attribute");
    }

    @Override
    protected void refreshValues() {
        // Type
        typeGroup.clearSelection();
        for (int i = 0; i < TYPES.length; i++) {
            types[i].setSelected(getModel().getType() == TYPES[i]);
        }
        // Domain
        DomainModel domain = getModel().getDomain();
        DatatypeModel type = domain.getDatatype();
        // Rows are rebuilt only when the datatype changes. Otherwise the existing fields keep
        // their focus and only their texts are updated.
        if (!type.getName().equals(shownDatatype)) {
            showDatatype(type);
        }
        List<? extends ParameterModel> list = type.getParameters();
        for (int i = 0; i < parameters.length; i++) {
            setText(parameters[i], String.valueOf(list.get(i).getValue()));
        }
        Map<Facet, String> restrictions = domain.getRestrictions();
        for (Map.Entry<Facet, JTextField> entry : facets.entrySet()) {
            String value = restrictions.get(entry.getKey());
            // Stored separators are shown as commas, the reverse of commitDomain().
            setText(entry.getValue(), value == null ? ""
                    : value.replace(DomainModel.FACET_ENUMERATION_SEPARATOR, ','));
        }
        if (notNull != null) {
            notNull.setSelected(restrictions.containsKey(Facet.NotNull));
        }
        setText(defaultValue, domain.getDefault() == null ? "" : domain.getDefault());
    }

    /**
     * Sets the text of a text field if it differs.
     * @param field the text field
     * @param text the text
     */
    private static void setText(JTextField field, String text) {
        // The text is left alone when it is equal, so the caret and any selection in a field being
        // edited stay where they are.
        if (!field.getText().equals(text)) {
            field.setText(text);
        }
    }

    /**
     * Commits the domain on enter, on check box clicks and when a text field loses the focus.
     */
    private class DomainListener extends FocusAdapter implements ActionListener {

        /**
         * Fires on enter in a text field and on clicks of the not null check box.
         */
        @Override
        public void actionPerformed(ActionEvent e) {
            commitDomain();
        }

        @Override
        public void focusLost(FocusEvent e) {
            commitDomain();
        }
    }
}
