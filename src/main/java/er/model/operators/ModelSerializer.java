package er.model.operators;

import er.model.DiagramModel;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes diagram models in their XML representation.
 */
public interface ModelSerializer {

	/**
	 * Writes the diagram to the stream. The stream is left open.
	 * 
	 * @param d the diagram to write
	 * @param out the stream to write to
	 * @throws IOException if writing fails
	 */
	void serialize(DiagramModel d, OutputStream out) throws IOException;

	/**
	 * Writes the diagram to the file.
	 * 
	 * @param d the diagram to write
	 * @param f the file to write to
	 * @throws IOException if writing fails
	 */
	void serialize(DiagramModel d, File f) throws IOException;
}
