/*
 * Writes a diagram by marshalling it into a root element with a fresh id map and printing the
 * resulting document in JDOM's pretty format.
 */
package er.model.impl.operators;

import er.model.DiagramModel;
import er.model.impl.Diagram;
import er.model.impl.marshalling.IDMap;
import er.model.impl.marshalling.RootElem;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.jdom.Document;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

/**
 * Writes diagrams of the model implementation as XML.
 */
public class ModelSerializer implements er.model.operators.ModelSerializer {

	/**
	 * The cast requires this package's Diagram, so another DiagramModel fails with
	 * ClassCastException; the stream is left open for the caller.
	 */
	public void serialize(DiagramModel d, OutputStream out) throws IOException {
		new XMLOutputter(Format.getPrettyFormat()).output(
				new Document(new RootElem().marshal((Diagram) d, new IDMap())), out);
	}

	/**
	 * The file variant delegates to the stream variant and closes the file in finally, even when
	 * writing fails.
	 */
	public void serialize(DiagramModel d, File f) throws IOException {
		OutputStream out = new FileOutputStream(f);
		try {
			serialize(d, out);
		} finally {
			out.close();
		}
	}
}
