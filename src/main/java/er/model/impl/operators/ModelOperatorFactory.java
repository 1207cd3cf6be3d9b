/*
 * Supplies this package's builder, serializer and transformer, a new instance on each call, with
 * the return types narrowed to the concrete classes.
 */
package er.model.impl.operators;

/**
 * Creates the operators of the model implementation.
 */
public class ModelOperatorFactory extends er.model.operators.ModelOperatorFactory {

	public ModelBuilder createModelBuilder() {
		return new ModelBuilder();
	}

	public ModelSerializer createModelSerializer() {
		return new ModelSerializer();
	}

	public ModelTransformer createModelTransformer() {
		return new ModelTransformer();
	}
}
