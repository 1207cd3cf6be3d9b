package er.view.diagram;

import er.model.AttributeEdgeModel;
import er.model.AttributeModel;
import er.view.diagram.control.AttributeController;
import er.view.diagram.rendering.AttributeRenderer;

import java.util.ArrayList;
import java.util.Collection;

/**
 * The <tt>Attribute</tt> class stands for the view representations of the ER
 * diagram's attributes.
 * 
 * @see er.view.diagram.Diagram
 */
public class Attribute extends Node {

	/**
	 * Concrete superclass constructor.
	 * 
	 * @param model
	 *            the <tt>AttributeModel</tt> connected to this <tt>Attribute</tt>.
	 * @see er.model.AttributeModel
	 */
	public Attribute( AttributeModel model ) {
		super(model);
		// Renderer and controller are created after super(model) has set the model, and both are
		// bound to this attribute.
		this.renderer = new AttributeRenderer(this);
		this.controller = new AttributeController(this);
	}

	/**
	 * Copy constructor.
	 * 
	 * @param copy
	 *            the <tt>Attribute</tt> to be copied.
	 */
	public Attribute( Attribute copy ) {
		// The base copy constructor copies the model. The copy gets a fresh renderer and
		// controller bound to itself rather than sharing the original's.
		super(copy);
		this.renderer = new AttributeRenderer(this);
		this.controller = new AttributeController(this);
	}

	/**
	 * @see er.view.diagram.Component#copy()
	 */
	@Override
	public Attribute copy() {
		return new Attribute(this);
	}

	/**
	 * @see er.view.diagram.Component#getModel()
	 */
	@Override
	public AttributeModel getModel() {
		return (AttributeModel) this.model;
	}

	/**
	 * @see er.view.diagram.Component#getRenderer()
	 */
	@Override
	public AttributeRenderer getRenderer() {
		return (AttributeRenderer) this.renderer;
	}

	/**
	 * @see er.view.diagram.Component#getController()
	 */
	@Override
	public AttributeController getController() {
		return (AttributeController) this.controller;
	}

	@Override
	public Collection<? extends AttributeEdgeModel> getAllEdges() {
		// The attribute's own edge comes first, then the edges docked on this attribute. The list
		// is new, so changing it leaves the model untouched.
		AttributeModel model = this.getModel();
		Collection<AttributeEdgeModel> edges = new ArrayList<AttributeEdgeModel>();
		edges.add(model.getAttributeEdge());
		edges.addAll(model.getDockedAttributeEdges());
		return edges;
	}

	@Override
	protected String getType() {
		return "attribute";
	}

	@Override
	public boolean isVisible() {
		// A visible attribute counts as visible only while the component it is docked to is
		// visible. If that component is not a Node, the own flag decides. This lookup requires the
		// attribute to belong to a diagram.
		if( this.visible ) {
			Component component =
					this.diagram.getComponent(this.getModel().getAttributeEdge().getDockedNode());
			if( component instanceof Node ) {
				return component.isVisible();
			}
		}
		return this.visible;
	}
}
