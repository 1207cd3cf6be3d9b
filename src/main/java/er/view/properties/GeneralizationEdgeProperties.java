package er.view.properties;

import er.model.GeneralizationEdgeModel;
import er.util.PropertyUtilities;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;

/**
 * Properties pane for an edge between a generalization spot and its super entity.
 */
public class GeneralizationEdgeProperties extends ComponentProperties {

    /**
     * Check box for selecting total or partial generalization.
     */
    private JCheckBox total;

    /**
     * Creates a properties pane for the generalization edge.
     * @param model generalization edge model for which to display properties
     */
    public GeneralizationEdgeProperties(GeneralizationEdgeModel model) {
        // The superclass constructor calls init(), which creates the check box.
        super(model);
    }

    @Override
    protected void init() {
        super.init();
        total = createCheckBox("property.total");
        total.setName("label.type");
        // The box starts with the model's value and is kept in step by refreshValues().
        total.setSelected(getModel().isTotal());
        total.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                getModel().setTotal(total.isSelected());
            }
        });
        // Added through addEntry(), so the box keeps its preferred width.
        addEntry(total);
    }

    /**
     * Returns the generalization edge model for which to display properties.
     * @return the generalization edge model for which to display properties
     */
    @Override
    public GeneralizationEdgeModel getModel() {
        return (GeneralizationEdgeModel) model;
    }

    @Override
    protected String getComponentName() {
        return PropertyUtilities.getMessage("name.generalizationEdge");
    }

    @Override
    protected void refreshValues() {
        total.setSelected(getModel().isTotal());
    }
}
