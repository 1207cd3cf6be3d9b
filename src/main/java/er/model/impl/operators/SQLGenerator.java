/*
 * Turns the model element of a JDOM diagram document into a script of CREATE TABLE statements
 * followed by ALTER TABLE foreign keys. createSQL first indexes the model's children by id, then
 * runs the mapping steps up to lastStep. Each step builds Table and Col objects, registers them in
 * the shared maps tables and all, and queues foreign keys and multivalued attributes for later
 * steps. A relationship is classified in each pass from the participants whose entity already has
 * a table. script() prints every table in creation order and only then all foreign keys, so a
 * reference never names a table that is not yet created. The maps and name sets are filled and
 * never reset, so one instance serves a single createSQL call.
 */
package er.model.impl.operators;

import er.model.operators.ModelTransformer.SQLDialect;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.Namespace;

/**
 * Maps the XML document of a diagram without generalizations to an SQL script, following the ER-to-relational
 * mapping of Elmasri/Navathe. The steps in internal order: 1 strong entities, 2 weak entities, 3 binary 1:1,
 * 4 binary 1:N, 5 binary M:N, 6 n-ary relationships, 7 multivalued attributes.
 * The first key attribute of a strong entity gives the primary key, further keys become unique; a weak entity
 * is identified by its owner's key and its partial keys. Entities without key (every entity with auto keys) get
 * a generated surrogate key. Foreign keys are added by ALTER TABLE after all tables.
 */
final class SQLGenerator {

	/**
	 * Every getChild and getChildren lookup uses this namespace, so elements of a document in
	 * another namespace are not found and simply yield empty lists.
	 */
	private static final Namespace NS =
			Namespace.getNamespace("http://www.informatik.uni-oldenburg.de/2006/EER-Designer/EER");

	/** Reserved words of the dialects that are likely names; undelimited they get a trailing '_'. */
	private static final Set<String> RESERVED = new HashSet<String>(Arrays.asList(("all alter analyze and any as "
			+ "asc between both by case cast check collate column constraint create cross current current_date "
			+ "current_time current_timestamp current_user default delete desc distinct div do drop else end "
			+ "except exists false fetch for foreign from full grant group groups having in index inner insert "
			+ "intersect interval into is join key keys leading left like limit match mod natural not null "
			+ "offset on or order outer primary range rank read references right row rows select session_user "
			+ "set table then to trailing true union unique update usage user using values when where window "
			+ "with").split(" ")));

	/**
	 * The kind decides how literal() renders default, bound and enumeration values: NUMBER and
	 * BOOLEAN values that parse as such stay unquoted, and everything else becomes a quoted
	 * string.
	 */
	private static final int TEXT = 0, NUMBER = 1, BOOLEAN = 2;

	private final SQLDialect dialect;
	/**
	 * When autoKeys is set, every entity gets a surrogate key and its own key becomes a unique
	 * constraint. When delimited is set, ident() keeps names as written and q() quotes them.
	 */
	private final boolean autoKeys, delimited;
	/**
	 * Holds every child of the model with an id attribute, so that attributeRef and entityRef
	 * idrefs can be resolved; a later duplicate id replaces an earlier one.
	 */
	private final Map<String, Element> byId = new HashMap<String, Element>();
	/** The table of each entity and relationship mapped so far. */
	private final Map<Element, Table> tables = new HashMap<Element, Table>();
	/**
	 * Tables in creation order, since each Table constructor appends itself here; script() prints
	 * them in this order.
	 */
	private final List<Table> all = new ArrayList<Table>();
	/** Pairs of owner table and multivalued attribute, mapped in step 7. */
	private final List<Object[]> multivalued = new ArrayList<Object[]>();
	/**
	 * Lowercased table names handed out so far, so that table names stay unique regardless of
	 * case.
	 */
	private final Set<String> tableNames = new HashSet<String>();
	/**
	 * Set by createSQL before step 1, because weak() searches it for identifying relationships.
	 */
	private List<Element> relationships;

	/**
	 * A column: name is already unique in its table, kind is one of TEXT, NUMBER and BOOLEAN, and
	 * auto marks a surrogate key that script() prints with the dialect's identity syntax instead
	 * of type, default and NOT NULL.
	 */
	private final class Col {
		final String name, type;
		final int kind;
		boolean notNull, auto;
		String def;
		final List<String> checks = new ArrayList<String>();

		Col(String name, String type, int kind) {
			this.name = name;
			this.type = type;
			this.kind = kind;
		}
	}

	/**
	 * A table under construction: colNames holds the lowercased column names, and pk may be
	 * replaced as a whole list.
	 */
	private final class Table {
		final String name;
		final Set<String> colNames = new HashSet<String>();
		final List<Col> cols = new ArrayList<Col>();
		List<Col> pk = new ArrayList<Col>();
		final List<List<Col>> uniques = new ArrayList<List<Col>>();
		/** Foreign keys: columns, referenced table, on delete cascade. */
		final List<Object[]> fks = new ArrayList<Object[]>();

		/**
		 * Creating a Table reserves its name and adds it to the script at once, so a Table is
		 * built only when it must appear in the output.
		 */
		Table(String raw) {
			name = unique(raw, tableNames);
			all.add(this);
		}

		/**
		 * Appends a column at the end, with a name made unique within this table.
		 */
		Col col(String raw, String type, int kind) {
			Col c = new Col(unique(raw, colNames), type, kind);
			cols.add(c);
			return c;
		}
	}

	/**
	 * A null dialect falls back to the first SQLDialect constant.
	 */
	SQLGenerator(SQLDialect dialect, boolean autoKeys, boolean delimited) {
		this.dialect = dialect == null ? SQLDialect.values()[0] : dialect;
		this.autoKeys = autoKeys;
		this.delimited = delimited;
	}

	/**
	 * lastStep selects how many steps run; 0 maps nothing and returns an empty script.
	 */
	String createSQL(Document doc, int lastStep) {
		Element model = doc.getRootElement().getChild("model", NS);
		for (Element e : children(model, null))
			if (e.getAttributeValue("id") != null)
				byId.put(e.getAttributeValue("id"), e);
		List<Element> entities = children(model, "entity");
		relationships = children(model, "relationship");
		if (lastStep >= 1)
			for (Element e : entities)
				if (!flag(e, "weak"))
					entity(e, null, null);
		// Each weak entity starts with a fresh visiting set. weak() returns the existing table for
		// entities that were already mapped as the owner of another one.
		if (lastStep >= 2)
			for (Element e : entities)
				if (flag(e, "weak"))
					weak(e, new HashSet<Element>());
		// Steps 3 to 6 each make a full pass, so every 1:1 relationship is mapped before any 1:N,
		// and so on. Participants are recomputed on each pass because entity tables do not change
		// after step 2.
		for (int step = 3; step <= Math.min(lastStep, 6); step++)
			for (Element r : relationships) {
				List<Element> parts = new ArrayList<Element>();
				for (Element p : participants(r))
					if (table(p) != null)
						parts.add(p);
				// Example: two participants with cardinalities "1" and "N" give kind 4, and two
				// "1"s give 3. Fewer than two mapped participants give 0, which matches no step,
				// so such a relationship is never mapped.
				int kind = parts.size() < 2 ? 0 : parts.size() > 2 ? 6
						: one(parts.get(0)) && one(parts.get(1)) ? 3 : one(parts.get(0)) || one(parts.get(1)) ? 4 : 5;
				// Identifying relationships are already in tables through their weak entity, so
				// this check keeps them from being mapped again.
				if (kind == step && !tables.containsKey(r))
					relationship(r, parts, step);
			}
		// The index loop re-reads size() because leaves() can queue multivalued attributes nested
		// in this one. They are then mapped in the same step with the new table as owner, whereas
		// an iterator would fail on the list change.
		for (int i = 0; lastStep >= 7 && i < multivalued.size(); i++) {
			Table owner = (Table) multivalued.get(i)[0];
			Element a = (Element) multivalued.get(i)[1];
			Table t = new Table(owner.name + "_" + a.getAttributeValue("name"));
			// The owner's key columns are NOT NULL with cascading delete. All leaf columns of the
			// attribute are then added to this copy, so the key is the owner's key plus the value.
			t.pk = new ArrayList<Col>(fk(t, owner, owner.name, true, true));
			leaves(t, a, t.pk, true);
		}
		return script();
	}

	/*
	 * Maps a weak entity after its owner, the other entity of its identifying relationship (the one in which the
	 * weak entity takes part totally, if any, as it may also own another weak entity).
	 */
	private Table weak(Element e, Set<Element> visiting) {
		if (tables.containsKey(e))
			return tables.get(e);
		Element rel = null, owner = null, own = null;
		// Picks an unmapped identifying relationship in which e takes part. A later one replaces
		// the choice only if e's participation in it is total, and once a total one is chosen the
		// search stops replacing.
		for (Element r : relationships)
			if (flag(r, "identifying") && !tables.containsKey(r) && (rel == null || !flag(own, "total")))
				for (Element p : participants(r))
					if (byId.get(p.getAttributeValue("idref")) == e && (rel == null || flag(p, "total"))) {
						rel = r;
						own = p;
					}
		// The owner is the last participant other than e whose idref resolves.
		if (rel != null)
			for (Element p : participants(rel))
				if (byId.get(p.getAttributeValue("idref")) != e && byId.get(p.getAttributeValue("idref")) != null)
					owner = byId.get(p.getAttributeValue("idref"));
		// If visiting already holds e, the owner chain loops back to e, so e gets no owner and is
		// mapped like a strong entity. A weak owner is mapped first, recursively.
		Table ownerTable = owner == null || !visiting.add(e) ? null
				: flag(owner, "weak") ? weak(owner, visiting) : tables.get(owner);
		// The recursion over the owners may already have mapped e through a cycle, so this second
		// check avoids a second table.
		if (tables.containsKey(e))
			return tables.get(e);
		return entity(e, ownerTable, ownerTable == null ? null : rel);
	}

	private Table entity(Element e, Table owner, Element rel) {
		Table t = new Table(e.getAttributeValue("name"));
		// Registering the table before its columns lets weak() and createSQL see it as mapped.
		tables.put(e, t);
		List<Col> pk = new ArrayList<Col>();
		// For a strong entity, the first attribute that yields key columns becomes the primary key
		// and later ones become unique constraints. For a weak entity, every key attribute
		// (partial key) joins the primary key.
		for (Element a : attributes(e)) {
			List<Col> key = new ArrayList<Col>();
			columns(t, a, key, false);
			if (!key.isEmpty() && (owner != null || pk.isEmpty()))
				pk.addAll(key);
			else if (!key.isEmpty())
				t.uniques.add(key);
		}
		// The identifying relationship maps into the same table, so the relationship passes skip
		// it. The owner's key is put in front of the partial keys, and the relationship's own
		// attributes become plain columns.
		if (owner != null) {
			tables.put(rel, t);
			pk.addAll(0, fk(t, owner, rel.getAttributeValue("name"), true, true));
			for (Element a : attributes(rel))
				columns(t, a, null, false);
		}
		// Example: with autoKeys, an entity "Person" whose key is "ssn" gets a first column
		// Person_id (suffixed if the name is taken), which becomes the primary key, while ssn
		// becomes UNIQUE.
		if (autoKeys || pk.isEmpty()) {
			if (!pk.isEmpty())
				t.uniques.add(pk);
			Col id = t.col(e.getAttributeValue("name") + "_id", "INTEGER", NUMBER);
			id.auto = true;
			t.cols.remove(id);
			t.cols.add(0, id);
			pk = new ArrayList<Col>(Arrays.asList(id));
		}
		t.pk = pk;
		return t;
	}

	/*
	 * Maps a binary (steps 3-5) or n-ary (step 6) relationship.
	 */
	private void relationship(Element r, List<Element> parts, int step) {
		String name = r.getAttributeValue("name");
		Table t;
		if (step <= 4) {
			// the foreign key goes to the N side, or to the total side of a 1:1 relationship
			int in = step == 4 ? (one(parts.get(1)) ? 0 : 1)
					: flag(parts.get(0), "total") && !flag(parts.get(1), "total") ? 0 : 1;
			t = table(parts.get(in));
			// The relationship name is the prefix for colliding column names. The foreign key is
			// NOT NULL only when the receiving side is total, and it has no cascade.
			List<Col> fk = fk(t, table(parts.get(1 - in)), name, flag(parts.get(in), "total"), false);
			// The UNIQUE constraint on the foreign key keeps the relationship 1:1.
			if (step == 3)
				t.uniques.add(fk);
		} else {
			t = new Table(name);
			List<Col> every = new ArrayList<Col>();
			for (Element p : parts) {
				List<Col> fk = fk(t, table(p), table(p).name, true, true);
				every.addAll(fk);
				// In M:N all foreign keys form the primary key; in n-ary relationships only those
				// of participants whose cardinality is not "1". If every participant has
				// cardinality "1", the primary key falls back to all foreign key columns.
				if (step == 5 || !one(p))
					t.pk.addAll(fk);
			}
			if (t.pk.isEmpty())
				t.pk = every;
		}
		// Registering the relationship makes later passes skip it.
		tables.put(r, t);
		for (Element a : attributes(r))
			columns(t, a, null, false);
	}

	private List<Col> fk(Table from, Table to, String prefix, boolean notNull, boolean cascade) {
		List<Col> cols = new ArrayList<Col>();
		for (Col p : to.pk) {
			// Example: if the referenced key column "id" already exists in from, the new column is
			// named prefix_id, and col() appends _2, _3 and so on if that name is taken too.
			boolean taken = from.colNames.contains(ident(p.name).toLowerCase());
			Col c = from.col(taken ? prefix + "_" + p.name : p.name, p.type, p.kind);
			c.notNull = notNull;
			cols.add(c);
		}
		// The stored column list follows the order of to.pk, which script() prints as the
		// referenced columns.
		from.fks.add(new Object[] { cols, to, cascade });
		return cols;
	}

	/*
	 * Adds the columns of an attribute; key gets the columns of key attributes.
	 */
	private void columns(Table t, Element a, List<Col> key, boolean inKey) {
		// Derived attributes produce no column. Multivalued ones are queued with their table for
		// step 7, and their key flag is not used here.
		if (flag(a, "derived"))
			return;
		if (flag(a, "multivalued"))
			multivalued.add(new Object[] { t, a });
		else
			leaves(t, a, key, inKey || flag(a, "key"));
	}

	/**
	 * A composite attribute gets no column itself; its subattributes are mapped recursively and
	 * inherit inKey. Only leaves become columns, and they join key (as NOT NULL) unless key is
	 * null, as it is for relationship attributes.
	 */
	private void leaves(Table t, Element a, List<Col> key, boolean inKey) {
		List<Element> subs = attributes(a);
		for (Element s : subs)
			columns(t, s, key, inKey);
		if (!subs.isEmpty())
			return;
		Col c = column(t, a);
		if (inKey && key != null) {
			c.notNull = true;
			key.add(c);
		}
	}

	private Col column(Table t, Element a) {
		Element domain = a.getChild("domain", NS);
		Element datatype = domain == null ? null : domain.getChild("datatype", NS);
		// The type name is lowercased for matching, and only parameters made of digits are kept,
		// so "varchar" with parameter 40 becomes VARCHAR(40).
		String type = datatype == null ? "" : datatype.getAttributeValue("name", "").toLowerCase();
		List<String> params = new ArrayList<String>();
		for (Element p : children(datatype, "parameter"))
			if (p.getAttributeValue("value", "").matches("\\d+"))
				params.add(p.getAttributeValue("value"));
		Col c = t.col(a.getAttributeValue("name"), type(type, params),
				type.startsWith("bool") ? BOOLEAN : type.matches("int.*|dec.*|num.*|float|double.*|real") ? NUMBER : TEXT);
		String n = q(c.name);
		List<String> values = new ArrayList<String>();
		// Restrictions become CHECK clauses on this column. Pattern uses SIMILAR TO in SQL:2003,
		// and otherwise REGEXP or ~ with the pattern anchored to the whole value. Enumeration
		// values are separated by NUL characters.
		for (Element f : children(domain == null ? null : domain.getChild("restrictions", NS), null)) {
			String v = f.getAttributeValue("value", "");
			if (f.getName().equals("notNull"))
				c.notNull = true;
			else if (f.getName().equals("minimum"))
				c.checks.add(n + " >= " + literal(c, v));
			else if (f.getName().equals("maximum"))
				c.checks.add(n + " <= " + literal(c, v));
			else if (f.getName().equals("pattern"))
				c.checks.add(dialect == SQLDialect.SQL2003 ? n + " SIMILAR TO " + string(v)
						: n + (dialect == SQLDialect.MYSQL ? " REGEXP " : " ~ ") + string("^(" + v + ")$"));
			else if (f.getName().equals("enumeration"))
				for (String s : v.split("\0"))
					values.add(literal(c, s));
		}
		if (!values.isEmpty())
			c.checks.add(n + " IN (" + String.join(", ", values) + ")");
		if (a.getChild("default", NS) != null)
			c.def = literal(c, a.getChild("default", NS).getAttributeValue("value", ""));
		return c;
	}

	/**
	 * Tests run in order, so a name starting with "char" gives CHAR before the contains-"char"
	 * test turns "varchar" into VARCHAR. Unknown names become VARCHAR(255), and parameters count
	 * only for character and decimal types.
	 */
	private String type(String name, List<String> params) {
		String p = params.isEmpty() ? "" : "(" + String.join(", ", params) + ")";
		if (name.startsWith("char"))
			return "CHAR" + (p.isEmpty() ? "(1)" : p);
		if (name.contains("char") || name.startsWith("string"))
			return "VARCHAR" + (p.isEmpty() ? "(255)" : p);
		if (name.startsWith("int"))
			return "INTEGER";
		if (name.startsWith("dec") || name.startsWith("num"))
			return "DECIMAL" + p;
		if (name.matches("float|double.*|real"))
			return dialect == SQLDialect.MYSQL ? "DOUBLE" : "DOUBLE PRECISION";
		if (name.startsWith("bool"))
			return "BOOLEAN";
		if (name.equals("timestamp") || name.equals("datetime"))
			return dialect == SQLDialect.MYSQL ? "DATETIME" : "TIMESTAMP";
		if (name.equals("date") || name.equals("time"))
			return name.toUpperCase();
		if (name.equals("text"))
			return dialect == SQLDialect.SQL2003 ? "CLOB" : "TEXT";
		return "VARCHAR(255)";
	}

	/**
	 * Example: " 1.5e3" in a NUMBER column gives 1.5e3, and "true" in a BOOLEAN column gives TRUE;
	 * anything else, such as "abc" for a number, is quoted.
	 */
	private String literal(Col c, String v) {
		if (c.kind == NUMBER && v.trim().matches("[-+]?(\\d+\\.?\\d*|\\.\\d+)([eE][-+]?\\d+)?"))
			return v.trim();
		if (c.kind == BOOLEAN && v.trim().matches("(?i)true|false"))
			return v.trim().toUpperCase();
		return string(v);
	}

	/**
	 * Doubles single quotes, so O'Hara becomes 'O''Hara'. For MySQL, backslashes are doubled as
	 * well, because MySQL reads them as escapes in string literals.
	 */
	private String string(String v) {
		v = v.replace("'", "''");
		return "'" + (dialect == SQLDialect.MYSQL ? v.replace("\\", "\\\\") : v) + "'";
	}

	private String script() {
		StringBuilder s = new StringBuilder();
		for (Table t : all) {
			List<String> lines = new ArrayList<String>();
			for (Col c : t.cols) {
				StringBuilder l = new StringBuilder(q(c.name)).append(' ');
				if (c.auto)
					l.append(dialect == SQLDialect.POSTGRESQL ? "SERIAL" : dialect == SQLDialect.MYSQL
							? "INTEGER NOT NULL AUTO_INCREMENT" : "INTEGER GENERATED ALWAYS AS IDENTITY");
				else
					l.append(c.type).append(c.def == null ? "" : " DEFAULT " + c.def).append(c.notNull ? " NOT NULL" : "");
				if (!c.checks.isEmpty())
					l.append(" CHECK (").append(String.join(" AND ", c.checks)).append(')');
				lines.add(l.toString());
			}
			if (!t.pk.isEmpty())
				lines.add("PRIMARY KEY (" + names(t.pk) + ")");
			for (List<Col> u : t.uniques)
				lines.add("UNIQUE (" + names(u) + ")");
			s.append("CREATE TABLE ").append(q(t.name)).append(" (\n  ").append(String.join(",\n  ", lines))
					.append("\n);\n\n");
		}
		// Foreign keys are added only after every CREATE TABLE, so tables can reference each other
		// in any order.
		for (Table t : all)
			for (Object[] fk : t.fks) {
				@SuppressWarnings("unchecked")
				List<Col> cols = (List<Col>) fk[0];
				Table to = (Table) fk[1];
				s.append("ALTER TABLE ").append(q(t.name)).append(" ADD FOREIGN KEY (").append(names(cols))
						.append(") REFERENCES ").append(q(to.name)).append(" (").append(names(to.pk)).append(')')
						.append((Boolean) fk[2] ? " ON DELETE CASCADE" : "").append(";\n");
			}
		return s.toString();
	}

	private String names(List<Col> cols) {
		List<String> names = new ArrayList<String>();
		for (Col c : cols)
			names.add(q(c.name));
		return String.join(", ", names);
	}

	/*
	 * A cleaned name, or the name itself if identifiers are delimited, not used before (ignoring case).
	 */
	private String unique(String raw, Set<String> used) {
		String base = ident(raw), name = base;
		for (int i = 2; !used.add(name.toLowerCase()); i++)
			name = base + "_" + i;
		return name;
	}

	/**
	 * A null or empty name becomes "x". Unless identifiers are delimited, other characters than
	 * letters, digits and '_' turn into '_', a leading digit gets a '_' prefix and a reserved word
	 * a '_' suffix. The result is cut to 60 characters before unique() adds its suffix.
	 */
	private String ident(String raw) {
		String n = raw == null || raw.isEmpty() ? "x" : raw;
		if (!delimited) {
			n = n.replaceAll("[^\\p{L}\\p{N}_]", "_");
			n = (Character.isDigit(n.charAt(0)) ? "_" : "") + n + (RESERVED.contains(n.toLowerCase()) ? "_" : "");
		}
		return n.length() > 60 ? n.substring(0, 60) : n;
	}

	/*
	 * The identifier as written in the script.
	 */
	private String q(String name) {
		if (!delimited)
			return name;
		return dialect == SQLDialect.MYSQL ? "`" + name.replace("`", "``") + "`"
				: "\"" + name.replace("\"", "\"\"") + "\"";
	}

	@SuppressWarnings("unchecked")
	private static List<Element> children(Element e, String name) {
		if (e == null)
			return new ArrayList<Element>();
		return new ArrayList<Element>(name == null ? e.getChildren() : e.getChildren(name, NS));
	}

	private static boolean flag(Element e, String name) {
		// Only a value of "true", ignoring case, counts; a missing attribute is false.
		return "true".equalsIgnoreCase(e.getAttributeValue(name));
	}

	private static boolean one(Element participant) {
		return "1".equals(participant.getAttributeValue("cardinality"));
	}

	/*
	 * The attributes referred to by the element's attributes list.
	 */
	private List<Element> attributes(Element e) {
		List<Element> list = new ArrayList<Element>();
		for (Element ref : children(e.getChild("attributes", NS), "attributeRef"))
			if (byId.get(ref.getAttributeValue("idref")) != null)
				list.add(byId.get(ref.getAttributeValue("idref")));
		return list;
	}

	private static List<Element> participants(Element relationship) {
		return children(relationship.getChild("participatingEntities", NS), "entityRef");
	}

	/**
	 * Null when the idref is unknown or the entity has no table yet.
	 */
	private Table table(Element participant) {
		return tables.get(byId.get(participant.getAttributeValue("idref")));
	}
}
