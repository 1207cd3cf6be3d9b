/*
 * Edge view for a SpecializationEdgeModel: both constructors attach a new controller and renderer
 * bound to this instance, copy goes through the copy constructor, and the getters narrow the
 * inherited fields by casting.
 */
package er.view.diagram;

import er.model.SpecializationEdgeModel;
import er.view.diagram.control.SpecializationEdgeController;
import er.view.diagram.rendering.SpecializationEdgeRenderer;

/**
 * The graphical representation of a specialization edge
 */
public class SpecializationEdge extends Edge {

    public SpecializationEdge(SpecializationEdgeModel model) {
        super(model);
        // The controller and renderer are bound to this instance, so a copy made through the copy
        // constructor gets its own pair.
        controller = new SpecializationEdgeController(this);
        renderer = new SpecializationEdgeRenderer(this);
    }

    public SpecializationEdge(SpecializationEdge copy) {
        super(copy);
        controller = new SpecializationEdgeController(this);
        renderer = new SpecializationEdgeRenderer(this);
    }

    @Override
    public SpecializationEdge copy() {
        return new SpecializationEdge(this);
    }

    @Override
    public SpecializationEdgeModel getModel() {
        return (SpecializationEdgeModel) model;
    }

    @Override
    public SpecializationEdgeRenderer getRenderer() {
        return (SpecializationEdgeRenderer) renderer;
    }

    @Override
    public SpecializationEdgeController getController() {
        return (SpecializationEdgeController) controller;
    }


}
