/*
 * Edge view for a RelationshipEdgeModel: both constructors attach a new controller and renderer
 * bound to this instance, copy goes through the copy constructor, and the getters narrow the
 * inherited fields by casting.
 */
package er.view.diagram;

import er.model.RelationshipEdgeModel;
import er.view.diagram.control.RelationshipEdgeController;
import er.view.diagram.rendering.RelationshipEdgeRenderer;

/**
 * The graphical representation of the relationship of an entity set
 */
public class RelationshipEdge extends Edge {

    public RelationshipEdge(RelationshipEdgeModel model) {
        super(model);
        // The controller and renderer are bound to this instance, so a copy gets its own pair
        // instead of sharing the original's.
        controller = new RelationshipEdgeController(this);
        renderer = new RelationshipEdgeRenderer(this);
    }

    public RelationshipEdge(RelationshipEdge copy) {
        super(copy);
        controller = new RelationshipEdgeController(this);
        renderer = new RelationshipEdgeRenderer(this);
    }

    @Override
    public RelationshipEdge copy() {
        return new RelationshipEdge(this);
    }

    @Override
    public RelationshipEdgeModel getModel() {
        return (RelationshipEdgeModel) model;
    }

    @Override
    public RelationshipEdgeRenderer getRenderer() {
        return (RelationshipEdgeRenderer) renderer;
    }

    @Override
    public RelationshipEdgeController getController() {
        return (RelationshipEdgeController) controller;
    }


}
