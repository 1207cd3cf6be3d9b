package er.model.operators;

import er.model.DiagramModel;

import java.io.InputStream;

/**
 * Builds diagram models, either empty or from their XML representation.
 */
public interface ModelBuilder {

	/**
	 * Builds a new, empty diagram.
	 * 
	 * @return the new diagram
	 */
	DiagramModel buildDiagram();

	/**
	 * Builds a diagram from its XML representation. The stream is not closed.
	 * 
	 * @param in the stream to read from
	 * @return the diagram read
	 * @throws ModelBuilderException if the stream can't be read or holds no valid diagram
	 */
	DiagramModel buildDiagram(InputStream in) throws ModelBuilderException;
}
