/*
 * Entity view component for an entity node. It binds its own EntityRenderer and EntityController,
 * answers copies with a new Entity, and collects the edge models of every kind that can touch the
 * entity into one list.
 */
package er.view.diagram;

import er.model.EdgeModel;
import er.model.EntityModel;
import er.view.diagram.control.EntityController;
import er.view.diagram.rendering.EntityRenderer;

import java.util.ArrayList;
import java.util.Collection;

/**
 * The graphical representation of an entity.
 */
public class Entity extends Node {
    /**
     * Creates a new entity
     *
     * @param model the model of the entity
     */
    public Entity(EntityModel model) {
        // The renderer and controller are built after the super constructor so that each can take
        // this finished component.
        super(model);
        renderer = new EntityRenderer(this);
        controller = new EntityController(this);
    }

    /**
     * Creates a new entity from an existing entity
     *
     * @param copy the other entity
     */
    public Entity(Entity copy) {
        // The copy gets a new renderer and controller bound to itself instead of sharing those of
        // the original. A copy therefore draws itself and handles its own events.
        super(copy);
        renderer = new EntityRenderer(this);
        controller = new EntityController(this);
    }

    @Override
    public Entity copy() {
        return new Entity(this);
    }

    @Override
    public EntityModel getModel() {
        return (EntityModel) model;
    }

    @Override
    public EntityRenderer getRenderer() {
        return (EntityRenderer) renderer;
    }

    @Override
    public EntityController getController() {
        return (EntityController) controller;
    }

    @Override
    public Collection<? extends EdgeModel> getAllEdges() {
        EntityModel model = getModel();
        // Each call builds a new list. It holds attribute, relationship, generalization and then
        // specialization edges, and any edge that appears in two of these collections is listed
        // twice.
        Collection<EdgeModel> edges = new ArrayList<EdgeModel>();
        edges.addAll(model.getAttributeEdges());
        edges.addAll(model.getRelationshipEdges());
        edges.addAll(model.getGeneralizationEdges());
        edges.addAll(model.getSpecializationEdges());
        return edges;
    }

    @Override
    protected String getType() {
        // This fixed type key is the one Node asks for through getType.
        return "entity";
    }
}
