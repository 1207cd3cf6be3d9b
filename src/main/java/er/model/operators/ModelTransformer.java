package er.model.operators;

import er.model.DiagramModel;
import er.model.Generalization;

import java.util.List;

import org.jdom.Document;

/**
 * Transforms diagram models: eliminates generalizations and maps diagrams to SQL scripts.
 */
public interface ModelTransformer {

	/**
	 * The SQL dialects a script can be generated for.
	 */
	enum SQLDialect {
		/**
		 * Keep POSTGRESQL first: it is the documented default, and a null dialect falls back to
		 * values()[0].
		 */
		POSTGRESQL("PostgreSQL"), MYSQL("MySQL/MariaDB"), SQL2003("SQL:2003");

		private final String displayName;

		SQLDialect(String displayName) {
			this.displayName = displayName;
		}

		@Override
		public String toString() {
			// Returns the display name, not a stable identifier; use name() to store or compare a
			// dialect.
			return displayName;
		}
	}

	/**
	 * Eliminates one generalization according to its converting option.
	 * 
	 * @param d the diagram, left unchanged
	 * @param g a generalization of d
	 * @return a transformed copy of d
	 * @throws ModelTransformerException if the diagram can't be transformed
	 */
	DiagramModel eliminateGeneralization(DiagramModel d, Generalization g) throws ModelTransformerException;

	/**
	 * Eliminates all generalizations according to their converting options.
	 * 
	 * @param d the diagram, left unchanged
	 * @return a transformed copy of d without generalizations
	 * @throws ModelTransformerException if the diagram can't be transformed
	 */
	DiagramModel eliminateGeneralizations(DiagramModel d) throws ModelTransformerException;

	/**
	 * Eliminates all generalizations and gives the XML representation of the result.
	 * 
	 * @param d the diagram, left unchanged
	 * @return the XML document of the transformed copy
	 * @throws ModelTransformerException if the diagram can't be transformed
	 */
	Document eliminateGeneralizationsToDocument(DiagramModel d) throws ModelTransformerException;

	/**
	 * Maps a diagram to an SQL script.
	 * 
	 * @param d the diagram
	 * @param dialect the SQL dialect of the script
	 * @param autoKeys whether every entity table gets a generated surrogate key
	 * @param delimitedIdentifiers whether identifiers are quoted
	 * @param lastStep the last step of the mapping algorithm to run (0..7)
	 * @return the script
	 * @throws ModelTransformerException if the diagram can't be transformed
	 */
	String createSQL(DiagramModel d, SQLDialect dialect, boolean autoKeys, boolean delimitedIdentifiers,
			int lastStep) throws ModelTransformerException;

	/**
	 * Maps a diagram without generalizations, given as XML document, to an SQL script.
	 * 
	 * @see #createSQL(DiagramModel, SQLDialect, boolean, boolean, int)
	 */
	String createSQL(Document d, SQLDialect dialect, boolean autoKeys, boolean delimitedIdentifiers,
			int lastStep) throws ModelTransformerException;

	/**
	 * Gets the SQL dialects scripts can be generated for; the first one is the default.
	 * 
	 * @return the dialects
	 */
	List<SQLDialect> getAvailableSQLDialects();
}
