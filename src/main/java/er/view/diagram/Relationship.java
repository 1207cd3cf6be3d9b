/*
 * Relationship node that binds a RelationshipModel to its own renderer and controller, lists its
 * attribute and relationship edges for docking and dummy copying, and reports the type string used
 * in docking settings.
 */
package er.view.diagram;

import er.model.EdgeModel;
import er.model.RelationshipModel;
import er.view.diagram.control.RelationshipController;
import er.view.diagram.rendering.RelationshipRenderer;

import java.util.ArrayList;
import java.util.Collection;

/**
 * The graphical representation of a relationship.
 */
public class Relationship extends Node {
    /**
     * Creates a new relationship
     *
     * @param model the model of the relationship
     */
    public Relationship(RelationshipModel model) {
        super(model);
        // Renderer and controller are created for this instance, so a copy never shares them with
        // the original.
        renderer = new RelationshipRenderer(this);
        controller = new RelationshipController(this);
    }

    /**
     * Creates a new relationship from an existing relationship
     *
     * @param copy the other relationship
     */
    public Relationship(Relationship copy) {
        super(copy);
        renderer = new RelationshipRenderer(this);
        controller = new RelationshipController(this);
    }

    @Override
    public Relationship copy() {
        return new Relationship(this);
    }

    @Override
    public RelationshipModel getModel() {
        return (RelationshipModel) model;
    }

    @Override
    public RelationshipRenderer getRenderer() {
        return (RelationshipRenderer) renderer;
    }

    @Override
    public RelationshipController getController() {
        return (RelationshipController) controller;
    }

    @Override
    public Collection<? extends EdgeModel> getAllEdges() {
        RelationshipModel model = getModel();
        Collection<EdgeModel> edges = new ArrayList<EdgeModel>();
        // Builds a new list with attribute edges first, then relationship edges; adding to or
        // removing from it leaves the model's collections unchanged.
        edges.addAll(model.getAttributeEdges());
        edges.addAll(model.getRelationshipEdges());
        return edges;
    }

    @Override
    protected String getType() {
        // Used by Node as one half of the setting.autoEdgeDocking.<type>-<type> keys.
        return "relationship";
    }
}
