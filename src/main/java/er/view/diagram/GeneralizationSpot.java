/*
 * View component for a generalization spot. It binds its own GeneralizationSpotRenderer and
 * GeneralizationSpotController, answers copies with a new spot, and lists the spot's edges. The
 * list starts with its single generalization edge, followed by its specialization edges.
 */
package er.view.diagram;

import er.model.EdgeModel;
import er.model.GeneralizationSpotModel;
import er.view.diagram.control.GeneralizationSpotController;
import er.view.diagram.rendering.GeneralizationSpotRenderer;

import java.util.ArrayList;
import java.util.Collection;

/**
 * The graphical representation of a generalization spot.
 */
public class GeneralizationSpot extends Node {
    /**
     * Creates a new generalization spot
     *
     * @param model the model of the generalization spot
     */
    public GeneralizationSpot(GeneralizationSpotModel model) {
        super(model);
        renderer = new GeneralizationSpotRenderer(this);
        controller = new GeneralizationSpotController(this);
    }

    /**
     * Creates a new generalization spot from an existing one
     *
     * @param copy the other generalization spot
     */
    public GeneralizationSpot(GeneralizationSpot copy) {
        // As with the original constructor, the copy gets a new renderer and controller bound to
        // itself. Nothing is shared with the spot being copied.
        super(copy);
        renderer = new GeneralizationSpotRenderer(this);
        controller = new GeneralizationSpotController(this);
    }

    @Override
    public GeneralizationSpot copy() {
        return new GeneralizationSpot(this);
    }

    @Override
    public GeneralizationSpotModel getModel() {
        return (GeneralizationSpotModel) model;
    }

    @Override
    public GeneralizationSpotRenderer getRenderer() {
        return (GeneralizationSpotRenderer) renderer;
    }

    @Override
    public GeneralizationSpotController getController() {
        return (GeneralizationSpotController) controller;
    }

    @Override
    public Collection<? extends EdgeModel> getAllEdges() {
        GeneralizationSpotModel model = getModel();
        Collection<EdgeModel> edges = new ArrayList<EdgeModel>();
        // The spot's single generalization edge is added with add, not addAll, so it always comes
        // first in the list. The specialization edges follow it, in the order the model returns
        // them.
        edges.add(model.getGeneralizationEdge());
        edges.addAll(model.getSpecializationEdges());
        return edges;
    }

    @Override
    protected String getType() {
        // This fixed type key is the one Node asks for through getType.
        return "generalizationSpot";
    }
}
