package er.view.properties;

import er.model.Generalization;
import er.model.GeneralizationSpotModel;
import er.model.WrongTypeException;
import er.util.Locale;
import er.util.PropertyUtilities;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

/**
 * Properties pane for a generalization spot.
 */
public class GeneralizationSpotProperties extends ComponentProperties {

    /**
     * Radio button for selecting disjoint type.
     */
    private JRadioButton disjoint;

    /**
     * Radio button for selecting overlapped type.
     */
    private JRadioButton overlapped;

    /**
     * Options for converting menu.
     */
    private JComboBox option;

    /**
     * Creates a properties pane for the generalization spot.
     * @param model generalization spot model for which to display properties
     */
    public GeneralizationSpotProperties(GeneralizationSpotModel model) {
        // The constructor only takes a GeneralizationSpotModel, which getModel() later casts back
        // to.
        super(model);
    }

    @Override
    protected void init() {
        super.init();
        // Rows are stacked in call order, so the type entry appears above the converting option.
        initType();
        initOption();
    }

    /**
     * Inits the type box.
     */
    private void initType() {
        // Create buttons
        disjoint = new JRadioButton(PropertyUtilities.getMessage("property.disjoint"));
        // Not opaque, so the background colour set by the entry container shows through.
        disjoint.setOpaque(false);
        disjoint.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                try {
                    getModel().setType(Generalization.TYPE_DISJOINT);
                } catch (WrongTypeException ex) {
                    ex.printStackTrace();
                }
            }
        });
        overlapped = new JRadioButton(PropertyUtilities.getMessage("property.overlapped"));
        overlapped.setOpaque(false);
        overlapped.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                try {
                    getModel().setType(Generalization.TYPE_OVERLAPPED);
                } catch (WrongTypeException ex) {
                    ex.printStackTrace();
                }
            }
        });
        // Create group of radio buttons
        ButtonGroup types = new ButtonGroup();
        types.add(disjoint);
        types.add(overlapped);
        // Any type other than TYPE_DISJOINT shows the overlapped button as selected.
        if (getModel().getType() == Generalization.TYPE_DISJOINT) {
            types.setSelected(disjoint.getModel(), true);
        } else {
            types.setSelected(overlapped.getModel(), true);
        }
        // Panel which contains buttons
        JPanel typePanel = new JPanel();
        // getEntryContainer reads the entry's name as the message key for its title, so the name
        // goes on the panel, not on the buttons.
        typePanel.setName("label.type");
        typePanel.setLayout(new GridLayout(2, 1));
        typePanel.setOpaque(false);
        typePanel.add(disjoint);
        typePanel.add(overlapped);
        // Listener for translate on the fly
        Locale.addLocaleListener(typePanel, new Locale.LocaleListener() {
            @Override
            public void localeChanged(Locale.LocaleChangeEvent e) {
                disjoint.setText(PropertyUtilities.getMessage("property.disjoint"));
                overlapped.setText(PropertyUtilities.getMessage("property.overlapped"));
            }
        });
        // Constraints for the entry, filling vertically
        GridBagConstraints c = new GridBagConstraints();
        // With one component and zero horizontal weight, GridBagLayout keeps it at its preferred
        // width, centred in the row. The vertical fill and weight let it take the row's full
        // height.
        c.fill = GridBagConstraints.VERTICAL;
        c.gridx = 1;
        c.weightx = 0.0;
        c.weighty = 1.0;
        // Add panel to properties area
        JPanel panel = PropertiesMethods.getEntryContainer(typePanel, new GridBagLayout(), c);
        // Each add lands in the next row of the property area.
        propertyArea.add(panel);
    }

    /**
     * Inits the converting option combo box.
     */
    private void initOption() {
        // Create the combo box
        option = new JComboBox<String>();
        option.setName("label.convertingOption");
        option.addItem("auto");
        option.addItem("1");
        option.addItem("2");
        option.addItem("3");
        option.addItem("4");
        // Index 0 is "auto" and indices 1 to 4 are the numbered options. A model value outside 0
        // to 4 makes setSelectedIndex throw IllegalArgumentException.
        option.setSelectedIndex(getModel().getConvertingOption());
        // Registered after the initial selection, so building the pane never calls
        // setConvertingOption.
        option.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                getModel().setConvertingOption(option.getSelectedIndex());
            }
        });
        // Constraints for the entry, filling vertically
        GridBagConstraints c = new GridBagConstraints();
        c.fill = GridBagConstraints.VERTICAL;
        c.gridx = 1;
        c.weightx = 0.0;
        c.weighty = 1.0;
        // Add panel to properties area
        JPanel optionPanel = PropertiesMethods.getEntryContainer(option, new GridBagLayout(), c);
        propertyArea.add(optionPanel);
    }

    /**
     * Returns the generalization spot model for which to display properties.
     * @return generalization spot model for which to display properties
     */
    @Override
    public GeneralizationSpotModel getModel() {
        return (GeneralizationSpotModel) model;
    }

    @Override
    protected String getComponentName() {
        return PropertyUtilities.getMessage("name.generalizationSpot");
    }

    @Override
    protected void refreshValues() {
        // Type
        if (getModel().getType() == Generalization.TYPE_DISJOINT) {
            // setSelected does not fire action listeners, so refreshing never calls setType.
            disjoint.setSelected(true);
        } else {
            overlapped.setSelected(true);
        }
        // Converting option
        int optionNo = getModel().getConvertingOption();
        // setSelectedIndex fires the action listener, which writes the index back to the model.
        // The check skips that when nothing changed.
        if (option.getSelectedIndex() != optionNo) {
            option.setSelectedIndex(optionNo);
        }
    }
}
