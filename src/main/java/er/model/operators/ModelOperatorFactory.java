package er.model.operators;

/**
 * Creates the operators that build, serialize and transform diagram models.
 */
public abstract class ModelOperatorFactory {

	/**
	 * Gets a factory of the model implementation.
	 * 
	 * @return a new factory
	 */
	public static ModelOperatorFactory newInstance() {
		// Returns a new instance of the implementation's factory on each call.
		return new er.model.impl.operators.ModelOperatorFactory();
	}

	public abstract ModelBuilder createModelBuilder();

	public abstract ModelSerializer createModelSerializer();

	public abstract ModelTransformer createModelTransformer();
}
