package er.view.properties;

import er.model.SpecializationEdgeModel;
import er.util.PropertyUtilities;
import er.view.DrawingField;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComboBox;
import javax.swing.JPanel;

/**
 * Properties pane for a generalization edge.
 */
public class SpecializationEdgeProperties extends ComponentProperties {

    /**
     * Option combo box.
     */
    private JComboBox option;

    /**
     * Creates a properties pane for the generalizartion edge.
     * @param model generalizartion edge model for which to display properties
     */
    public SpecializationEdgeProperties(SpecializationEdgeModel model) {
        super(model);
    }

    @Override
    protected void init() {
        // Rows follow call order: converting option, then direction button.
        super.init();
        initOption();
        initDirection();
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
     * Inits the switch direction button.
     */
    private void initDirection() {
        // Switches the direction of the edge
        ActionListener listener = new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Prevent repainting in each switching
                DrawingField.getInstance().getCurrentProject().getDiagram().setWaitForDrawing(true);
                getModel().switchDirection();
                // Drawing is resumed only after the switch has completed.
                DrawingField.getInstance().getCurrentProject().getDiagram().setWaitForDrawing(false);
            }
        };
        // Create the button panel
        JPanel panel = PropertiesMethods.createButton("label.switch", "label.direction", listener);
        // Add panel to properties area
        propertyArea.add(panel);
    }

    /**
     * Returns the generalizartion edge model for which to display properties.
     * @return the generalizartion edge model for which to display properties
     */
    @Override
    public SpecializationEdgeModel getModel() {
        return (SpecializationEdgeModel) model;
    }

    @Override
    protected String getComponentName() {
        return PropertyUtilities.getMessage("name.specializationEdge");
    }

    @Override
    protected void refreshValues() {
        // Converting option
        int optionNo = getModel().getConvertingOption();
        // setSelectedIndex fires the action listener, which writes the index back to the model.
        // The check skips that when the index is already shown.
        if (option.getSelectedIndex() != optionNo) {
            option.setSelectedIndex(optionNo);
        }
    }
}
