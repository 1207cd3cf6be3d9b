package er.model.impl.operators;

import er.model.DatatypeModel.Facet;
import er.model.DiagramModel;
import er.model.ParameterModel;
import er.model.impl.Datatype;
import er.model.impl.Diagram;
import er.model.impl.Parameter;
import er.model.impl.marshalling.CustomJDOMFactory;
import er.model.impl.marshalling.IDMap;
import er.model.impl.marshalling.RootElem;
import er.model.operators.ModelBuilderException;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

import org.jdom.Document;
import org.jdom.input.SAXBuilder;

/**
 * Builds diagrams of the model implementation and delivers the available datatypes.
 */
public class ModelBuilder implements er.model.operators.ModelBuilder {

	/**
	 * Gets the datatypes an attribute's domain can have; the first one is the default.
	 * This runs inside the static initialiser of {@link Datatype}, so the datatypes are
	 * only built with <code>new Datatype(name, parameters, facets)</code>.
	 * 
	 * @return the available datatypes
	 */
	public List<Datatype> getAvailableDatatypes() {
		// The facet sets limit which restrictions each datatype accepts. Enumeration is allowed
		// for text and number types only.
		EnumSet<Facet> text = EnumSet.of(Facet.NotNull, Facet.Pattern, Facet.Enumeration);
		EnumSet<Facet> number = EnumSet.of(Facet.NotNull, Facet.Minimum, Facet.Maximum, Facet.Enumeration);
		EnumSet<Facet> time = EnumSet.of(Facet.NotNull, Facet.Minimum, Facet.Maximum);
		List<Datatype> datatypes = new ArrayList<Datatype>();
		datatypes.add(datatype("varchar", text, "length", 20));
		datatypes.add(datatype("char", text, "length", 1));
		datatypes.add(datatype("integer", number));
		datatypes.add(datatype("decimal", number, "precision", 10, "scale", 2));
		datatypes.add(datatype("float", number));
		datatypes.add(datatype("boolean", EnumSet.of(Facet.NotNull)));
		datatypes.add(datatype("date", time));
		datatypes.add(datatype("time", time));
		datatypes.add(datatype("timestamp", time));
		datatypes.add(datatype("text", EnumSet.of(Facet.NotNull, Facet.Pattern)));
		return datatypes;
	}

	/*
	 * Builds a datatype; params holds pairs of parameter name and integer default value.
	 */
	private static Datatype datatype(String name, EnumSet<Facet> facets, Object... params) {
		List<Parameter> parameters = new ArrayList<Parameter>();
		for (int i = 0; i < params.length; i += 2) {
			Parameter p = new Parameter();
			p.setName((String) params[i]);
			// Every parameter is an integer, which typeAttribute relies on when it casts the
			// value.
			p.setType(ParameterModel.Type.Integer);
			p.setValue(params[i + 1]);
			parameters.add(p);
		}
		return new Datatype(name, parameters, facets);
	}

	public DiagramModel buildDiagram() {
		return new Diagram();
	}

	public DiagramModel buildDiagram(InputStream in) throws ModelBuilderException {
		try {
			SAXBuilder builder = new SAXBuilder();
			// With this Xerces feature, any document containing a DOCTYPE declaration fails to
			// parse, so no DTD or external entity is processed.
			builder.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			// The factory is what makes the root element a RootElem; the cast below relies on it.
			builder.setFactory(new CustomJDOMFactory());
			Document doc = builder.build(in);
			return ((RootElem) doc.getRootElement()).unmarshal(new Diagram(), new IDMap());
		} catch (Exception e) {
			throw new ModelBuilderException(e);
		}
	}
}
