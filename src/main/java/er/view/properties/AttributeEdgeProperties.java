package er.view.properties;

import er.model.AttributeEdgeModel;
import er.util.PropertyUtilities;

/**
 * Properties pane for an edge between an attribute and its node; it has nothing to edit.
 */
public class AttributeEdgeProperties extends ComponentProperties {

    /**
     * Creates a properties pane for the attribute edge.
     * @param model attribute edge model for which to display properties
     */
    public AttributeEdgeProperties(AttributeEdgeModel model) {
        super(model);
    }

    @Override
    protected String getComponentName() {
        // The title comes from the message key, so it follows the current language.
        return PropertyUtilities.getMessage("name.attributeEdge");
    }

    /**
     * Nothing to refresh, since the pane shows no editable values.
     */
    @Override
    protected void refreshValues() {
    }
}
