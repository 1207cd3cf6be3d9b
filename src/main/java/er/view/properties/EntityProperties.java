package er.view.properties;

import er.model.EntityModel;
import er.model.WrongTypeException;
import er.util.PropertyUtilities;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;

/**
 * Properties pane for an entity.
 */
public class EntityProperties extends ComponentProperties {

    /**
     * Check box for selecting weak or strong type.
     */
    private JCheckBox weak;

    /**
     * Creates a new properties pane for the given entity.
     * @param model entity model for which to display properties
     */
    public EntityProperties(EntityModel model) {
        // The superclass constructor calls init(), which creates the check box.
        super(model);
    }

    @Override
    protected void init() {
        super.init();
        addName(getModel());
        weak = createCheckBox("property.weak");
        weak.setName("label.type");
        // Weak is a bit of the type and is tested with a mask.
        weak.setSelected((getModel().getType() & EntityModel.TYPE_WEAK) != 0);
        weak.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                try {
                    // Sets exactly weak or normal, so no other type bits are kept.
                    getModel().setType(weak.isSelected() ? EntityModel.TYPE_WEAK : EntityModel.TYPE_NORMAL);
                } catch (WrongTypeException ex) {
                    ex.printStackTrace();
                }
            }
        });
        addEntry(weak);
        addDescription(getModel());
    }

    /**
     * Returns the entity model for which to display properties.
     * @return the entity model for which to display properties
     */
    @Override
    public EntityModel getModel() {
        return (EntityModel) model;
    }

    @Override
    protected String getComponentName() {
        return PropertyUtilities.getMessage("name.entity");
    }

    @Override
    protected void refreshValues() {
        weak.setSelected((getModel().getType() & EntityModel.TYPE_WEAK) != 0);
    }
}
