/*
 * Lets JDOM build the typed Attr and Elem subclasses of this package while parsing XML, in place
 * of plain JDOM nodes, whenever it sees a known name. Each attribute overload sends attributes
 * that have no namespace to customAttribute. Element overloads send names whose namespace or URI
 * matches Elem.DEFAULT_NS to customElement. Anything else falls through to DefaultJDOMFactory.
 * Elem's lookups compare exact classes, so these typed nodes are what getAttribute and getChild
 * later find.
 */
package er.model.impl.marshalling;

import er.model.DatatypeModel;

import org.jdom.Attribute;
import org.jdom.DefaultJDOMFactory;
import org.jdom.Element;
import org.jdom.Namespace;

public class CustomJDOMFactory extends DefaultJDOMFactory {
	/**
	 * Only unqualified attributes are mapped; an attribute in any namespace keeps the plain JDOM
	 * type.
	 */
	public Attribute attribute(String name, String value, Namespace namespace) {
		if (namespace.equals(Namespace.NO_NAMESPACE))
			return customAttribute(name, value);
		
		return super.attribute(name, value, namespace);
	}

	/**
	 * The JDOM type hint is not used on the custom path, because the typed class chosen by name
	 * handles conversion itself.
	 */
	public Attribute attribute(String name, String value, int type,
			Namespace namespace) {
		if (namespace.equals(Namespace.NO_NAMESPACE))
			return customAttribute(name, value);
		
		return super.attribute(name, value, type, namespace);
	}

	public Attribute attribute(String name, String value) {
		return customAttribute(name, value);
	}

	/**
	 * Has no namespace argument, so every name goes straight to customAttribute and the type hint
	 * is dropped.
	 */
	public Attribute attribute(String name, String value, int type) {
		return customAttribute(name, value);
	}

	public Element element(String name, Namespace namespace) {
		if (namespace.equals(Elem.DEFAULT_NS))
			return customElement(name);
		
		return super.element(name, namespace);
	}

	/**
	 * Unlike the other element overloads, this one never maps to a typed Elem, so the result is a
	 * plain Element with no namespace.
	 */
	public Element element(String name) {
		return super.element(name);
	}

	/**
	 * Matching is on the URI alone, so any prefix bound to the default URI still yields a typed
	 * element.
	 */
	public Element element(String name, String uri) {
		if (uri.equals(Elem.DEFAULT_NS.getURI()))
			return customElement(name);
		
		return super.element(name, uri);
	}

	public Element element(String name, String prefix, String uri) {
		if (uri.equals(Elem.DEFAULT_NS.getURI()))
			return customElement(name);
		
		return super.element(name, prefix, uri);
	}
	
	/**
	 * Maps attribute names to typed classes by exact, case-sensitive comparison; an unlisted name
	 * gives a plain JDOM Attribute, which the exact-class getters in Elem will not match.
	 */
	private Attribute customAttribute(String name, String value){
		// Reuses the IdrefAttr class, but setName keeps the attribute under the name about.
		if (name.equals("about")) return new IdrefAttr(value).setName("about");
		if (name.equals("background")) return new IntegerAttr(name, value);
		if (name.equals("cardinality")) return new TextAttr(name, value);
		if (name.equals("derived")) return new DerivedAttr(value);
		if (name.equals("fontSize")) return new IntegerAttr(name, value);
		if (name.equals("foreground")) return new IntegerAttr(name, value);
		if (name.equals("id")) return new IdAttr(value);
		if (name.equals("identifying")) return new IdentifyingAttr(value);
		if (name.equals("idref")) return new IdrefAttr(value);
		if (name.equals("increment")) return new IntegerAttr(name, value);
		if (name.equals("key")) return new KeyAttr(value);
		if (name.equals("multivalued")) return new MultivaluedAttr(value);
		if (name.equals("name")) return new TextAttr(name, value);
		if (name.equals("position")) return new DoubleAttr(name, value);
		if (name.equals("scaleSize")) return new IntegerAttr(name, value);
		if (name.equals("side")) return new SideAttr(value);
		if (name.equals("startValue")) return new IntegerAttr(name, value);
		if (name.equals("total")) return new BooleanAttr(name, value);
		if (name.equals("transform")) return new TransformAttr(value);
		// Several elements share the type attribute, so the value picks the class: disjoint or
		// overlapping give GeneralizationTypeAttr, integer, string or boolean give
		// ParameterTypeAttr, and any other value gives BusinessRuleTypeAttr.
		if (name.equals("type")) {
			if (value.equals("disjoint") || value.equals("overlapping")) return new GeneralizationTypeAttr(value);
			if (value.equals("integer") || value.equals("string") || value.equals("boolean")) return new ParameterTypeAttr(value);
			
			return new BusinessRuleTypeAttr(value);
		}
		if (name.equals("value")) return new TextAttr(name, value);
		if (name.equals("weak")) return new WeakAttr(value);
		if (name.equals("x")) return new DoubleAttr(name, value);
		if (name.equals("y")) return new DoubleAttr(name, value);
		
		return new Attribute(name, value);
	}
	
	/**
	 * Maps element names to Elem subclasses: description, name and text share TextElem, and the
	 * five facet names share FacetElem with the matching Facet. An unlisted name becomes a plain
	 * Element in DEFAULT_NS, so it stays in the namespace but is skipped by getChild lookups.
	 */
	private Element customElement(String name){
		if (name.equals("attribute")) return new AttributeElem();
		if (name.equals("attributeEdge")) return new AttributeEdgeElem();
		if (name.equals("attributeRef")) return new AttributeRefElem();
		if (name.equals("attributes")) return new AttributesElem();
		if (name.equals("businessRule")) return new BusinessRuleElem();
		if (name.equals("datatype")) return new DatatypeElem();
		if (name.equals("default")) return new DefaultElem();
		if (name.equals("description")) return new TextElem(name);
		if (name.equals("domain")) return new DomainElem();
		if (name.equals("entity")) return new EntityElem();
		// entityRef is always built as ExtendedEntityRefElem, the subclass that also carries
		// cardinality and total.
		if (name.equals("entityRef")) return new ExtendedEntityRefElem();
		if (name.equals("enumeration")) return new FacetElem(DatatypeModel.Facet.Enumeration);
		if (name.equals("eer")) return new RootElem();
		if (name.equals("from")) return new FromElem();
		if (name.equals("generalization")) return new GeneralizationElem();
		if (name.equals("generalizationEdge")) return new GeneralizationEdgeElem();
		if (name.equals("generalizationRef")) return new GeneralizationRefElem();
		if (name.equals("head")) return new HeadElem();
		if (name.equals("label")) return new LabelElem();
		if (name.equals("model")) return new ModelElem();
		if (name.equals("node")) return new NodeElem();
		if (name.equals("nodeAnchor")) return new NodeAnchorElem();
		if (name.equals("notNull")) return new FacetElem(DatatypeModel.Facet.NotNull);
		if (name.equals("maximum")) return new FacetElem(DatatypeModel.Facet.Maximum);
		if (name.equals("minimum")) return new FacetElem(DatatypeModel.Facet.Minimum);
		if (name.equals("name")) return new TextElem(name);
		if (name.equals("over")) return new OverElem();
		if (name.equals("parameter")) return new ParameterElem();
		if (name.equals("participatingEntities")) return new ParticipatingEntitiesElem();
		if (name.equals("pattern")) return new FacetElem(DatatypeModel.Facet.Pattern);
		if (name.equals("pointAnchor")) return new PointAnchorElem();
		if (name.equals("relationship")) return new RelationshipElem();
		if (name.equals("relationshipEdge")) return new RelationshipEdgeElem();
		if (name.equals("restrictions")) return new RestrictionsElem();
		if (name.equals("specializationEdge")) return new SpecializationEdgeElem();
		if (name.equals("subEntities")) return new SubEntitiesElem();
		if (name.equals("superEntity")) return new SuperEntityElem();
		if (name.equals("text")) return new TextElem(name);
		if (name.equals("to")) return new ToElem();
		if (name.equals("view")) return new ViewElem();
		
		return new Element(name, Elem.DEFAULT_NS);
	}

}
