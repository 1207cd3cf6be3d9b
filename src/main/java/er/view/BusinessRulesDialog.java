/*
 * Builds a modal dialog that shows a diagram's entities, relationships, constraint rules and
 * derived attributes in three tabs, and writes edited texts back to the model. Each tab rebuilds
 * its rows from lists taken from the model when it is created. Every editable row registers a
 * Storable that copies its text area into the model. Those callbacks run before any tab rebuilds
 * its rows and again when the window closes, so typed text survives re-layout. Constraints and
 * derivations share one numbering: derivations continue after the last constraint, so changing the
 * constraint count renumbers the derivation rows.
 */
package er.view;

import er.Project;
import er.model.AttributeModel;
import er.model.BusinessRuleModel;
import er.model.DiagramModel;
import er.model.EntityModel;
import er.model.NodeModel;
import er.model.RelationshipEdgeModel;
import er.model.RelationshipModel;
import er.model.impl.BusinessRule;
import er.util.PropertyUtilities;
import er.util.WindowDragger;
import er.view.diagram.Component;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.border.LineBorder;
import javax.swing.border.TitledBorder;

/**
 * This dialog displays all business rules defined inside current project.
 * Rules are organized in three groups:
 * <ol>
 * <li> <b>Entity/relationship descriptions</b>, shown together with
 * their attributes, keys and participating entities.</li>
 * <li> <b>Constraints</b>, each of them is given a numbered code (BR).</li>
 * <li> <b>Derivations</b>, describe how the derived attributes displayed
 * in dialog are calculated.</li>
 * </ol>
 *
 * @see er.model.BusinessRuleModel
 * @see er.model.AttributeModel
 * @see er.model.impl.BusinessRule
 */
public class BusinessRulesDialog extends JDialog {

   // special char used in dialog
   private static final char SIGN = '>';

   /**
    * Diagram whose entities, relationships, business rules and attributes fill the tabs; the inner
    * views read it directly, and the constraints view adds and removes rules on it.
    */
   private DiagramModel model;
   /**
    * The three views are built in this order because Derivations reads constraints.constraints for
    * its numbering offset, and Constraints checks derivations for null while it is being built.
    */
   private Descriptions descriptions;
   private Constraints constraints;
   private Derivations derivations;

   /**
    * Creates dialog for business rules for the given diagram.
    *
    * @param model the given diagram
    */
   public BusinessRulesDialog(DiagramModel model) {
      // The dialog is modal because the third argument is true, so it blocks input to the main
      // frame until closed.
      super(MainFrame.getInstance(), PropertyUtilities.getMessage("label.businessrules"), true);
      this.model = model;
      descriptions = new Descriptions();
      // Constraints must exist before Derivations is built, since the Derivations constructor
      // reads the constraint count to number its entries.
      constraints = new Constraints();
      // While the Constraints constructor ran, this field was still null; that is why
      // Constraints.setNumWidth guards its call into derivations.
      derivations = new Derivations();
      setLayout(new BorderLayout());
      ((JPanel)getContentPane()).setBorder(new TitledBorder(""));
      setResizable(false);
      // The background and foreground colours are configured as hexadecimal strings and parsed
      // with radix 16; a missing or malformed value makes parseInt throw here.
      getContentPane().setBackground(new Color(Integer.parseInt(PropertyUtilities.getConfig("color.background"), 16)));
      getContentPane().setForeground(new Color(Integer.parseInt(PropertyUtilities.getConfig("color.foreground"), 16)));
      // Size keys are built from the simple class name, so the configuration must hold entries
      // such as size.width.BusinessRulesDialog and size.height.BusinessRulesDialog.
      int width = Integer.parseInt(PropertyUtilities.getConfig("size.width." + getClass().getSimpleName()));
      int height = Integer.parseInt(PropertyUtilities.getConfig("size.height." + getClass().getSimpleName()));
      Dimension dim = new Dimension(width, height);
      // Both preferred and actual size are set, because the dialog is not resizable and is never
      // packed.
      setPreferredSize(dim);
      setSize(dim);

      // Tabs sit on the left edge, and the pane is made transparent so the configured content-pane
      // background shows through.
      JTabbedPane chooser = new JTabbedPane(JTabbedPane.LEFT);
      chooser.setOpaque(false);

      chooser.add(descriptions, PropertyUtilities.getMessage("label.descriptions"));
      chooser.add(constraints, PropertyUtilities.getMessage("label.constraints"));
      chooser.add(derivations, PropertyUtilities.getMessage("label.derivations"));

      add(chooser, BorderLayout.CENTER);

      // On close, every pending Storable of all three tabs is flushed, so text edited but not yet
      // written since the last rebuild still reaches the model.
      addWindowListener(new WindowAdapter() {
         public void windowClosing(WindowEvent e) {
            for (Storable storable: descriptions.storables) {
               storable.store();
            }
            for (Storable storable: constraints.storables) {
               storable.store();
            }
            for (Storable storable: derivations.storables) {
               storable.store();
            }
         }
      });

      // The dragger listens only for the primary mouse button and is attached to the tab pane, so
      // the dialog can be moved by dragging the tab area.
      WindowDragger dragger = new WindowDragger(this, new int[]{MouseEvent.BUTTON1});
      dragger.start();
      chooser.addMouseListener(dragger);
      chooser.addMouseMotionListener(dragger);

      // Called last so the final size is known when the dialog is centred over the main frame.
      setLocationRelativeTo(MainFrame.getInstance());
   }

   /**
    * Builds the rule label for a one-based number, e.g. no = 3 gives "(BR3) >". The same text
    * measures the width of the number column.
    */
   private String getBRNo(int no) {
      return new StringBuilder("(BR").append(no).append(") ").append(SIGN).toString();
   }

   // describes object which can be stored to the model
   private interface Storable {
      /**
       * Copies the current content of one editor into its model object; callers run it before rows
       * are rebuilt and when the dialog closes.
       */
      public void store();
   }

   /*
    * view for descriptions i.e. entity and relationship descriptions
    */
   private class Descriptions extends JScrollPane {

      /**
       * Write-back callbacks, one per entity or relationship row, for the description text areas
       * of the rows now shown.
       */
      private ArrayList<Storable> storables = new ArrayList<Storable>();
      private JPanel innerPanel;
      /**
       * Entities and relationships are copied once at construction, so the rows reflect the model
       * as it was when the dialog opened.
       */
      private ArrayList<EntityModel> entities = new ArrayList<EntityModel>();
      private ArrayList<RelationshipModel> relationships = new ArrayList<RelationshipModel>();

      private Descriptions() {
         super(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
         setBorder(null);
         setOpaque(false);
         entities.addAll(model.getEntities());
         relationships.addAll(model.getRelationships());
         // Built once here; the class itself has no other caller of refreshEntries, so the rows
         // are not rebuilt later.
         refreshEntries();
      }

      private void refreshEntries() {
         // Pending edits are flushed before the callback list is cleared, since the old text areas
         // are discarded by the rebuild.
         for (Storable storable: storables) {
            storable.store();
         }
         storables.clear();

         innerPanel = new JPanel();
         innerPanel.setOpaque(false);
         innerPanel.setLayout(new GridBagLayout());
         GridBagConstraints c = new GridBagConstraints();
         c.fill = GridBagConstraints.HORIZONTAL;
         // REMAINDER puts each added component on its own row; weightx 1.0 with horizontal fill
         // stretches each row to the full width, and weighty 0 keeps rows at their preferred
         // height.
         c.gridwidth = GridBagConstraints.REMAINDER;
         c.weightx = 1.0;
         c.weighty = 0.0;

         // Each section, header included, is added only when it has rows, so an empty diagram
         // shows an empty panel.
         if (!entities.isEmpty()) {
            innerPanel.add(getEntityPanel(), c);
         }

         if (!relationships.isEmpty()) {
            // A 30 pixel tall transparent spacer separates the relationship section from the
            // entity section above it.
            JPanel space = new JPanel();
            space.setOpaque(false);
            space.setPreferredSize(new Dimension(0, 30));
            innerPanel.add(space, c);
            innerPanel.add(getRelationshipPanel(), c);
         }

         // The whole inner panel is replaced as the viewport view, and the viewport is made
         // transparent so the dialog background stays visible.
         setViewportView(innerPanel);
         getViewport().setOpaque(false);
      }

      // returns panel containing all entities
      private JPanel getEntityPanel() {
         JPanel entityPanel = new JPanel();
         entityPanel.setOpaque(false);
         entityPanel.setLayout(new GridBagLayout());
         GridBagConstraints c = new GridBagConstraints();
         c.fill = GridBagConstraints.HORIZONTAL;
         c.gridwidth = GridBagConstraints.REMAINDER;
         c.weightx = 1.0;
         c.weighty = 0;
         JPanel header = new JPanel(new BorderLayout());
         header.setOpaque(false);
         header.setBorder(new TitledBorder(new LineBorder(Color.white, 0), ""));
         {
            // The header uses the same one-row, four-column grid as each EntityEntry, so header
            // cells line up with the row cells beneath them.
            JPanel content = new JPanel(new GridLayout(1, 4));
            content.setOpaque(false);
            {
               JLabel label = new JLabel(PropertyUtilities.getMessage("name.entity"));
               label.setOpaque(false);
               label.setBorder(new TitledBorder(""));
               label.setForeground(new Color(Integer.parseInt(PropertyUtilities.getConfig("color.foreground"), 16)));
               content.add(label);
            }
            {
               JLabel label = new JLabel(PropertyUtilities.getMessage("label.description"));
               label.setOpaque(false);
               label.setBorder(new TitledBorder(""));
               label.setForeground(new Color(Integer.parseInt(PropertyUtilities.getConfig("color.foreground"), 16)));
               content.add(label);
            }
            {
               JLabel label = new JLabel(PropertyUtilities.getMessage("label.attributes"));
               label.setOpaque(false);
               label.setBorder(new TitledBorder(""));
               label.setForeground(new Color(Integer.parseInt(PropertyUtilities.getConfig("color.foreground"), 16)));
               content.add(label);
            }
            {
               JLabel label = new JLabel(PropertyUtilities.getMessage("label.identificator"));
               label.setOpaque(false);
               label.setBorder(new TitledBorder(""));
               label.setForeground(new Color(Integer.parseInt(PropertyUtilities.getConfig("color.foreground"), 16)));
               content.add(label);
            }
            header.add(content, BorderLayout.CENTER);
            entityPanel.add(header, c);
         }
         // Rows follow the order of the snapshot list taken in the constructor.
         for (int i = 0; i < entities.size(); i++) {
            EntityEntry entry = new EntityEntry(entities.get(i));
            entityPanel.add(entry, c);
         }

         return entityPanel;
      }

      // returns panel containing all relationships
      private JPanel getRelationshipPanel() {
         JPanel relationshipPanel = new JPanel();
         relationshipPanel.setOpaque(false);
         relationshipPanel.setLayout(new GridBagLayout());
         GridBagConstraints c = new GridBagConstraints();
         c.fill = GridBagConstraints.HORIZONTAL;
         c.gridwidth = GridBagConstraints.REMAINDER;
         c.weightx = 1.0;
         c.weighty = 0;
         JPanel header = new JPanel(new BorderLayout());
         header.setOpaque(false);
         header.setBorder(new TitledBorder(new LineBorder(Color.white, 0), ""));
         {
            // Four equal columns in the same order as RelationshipEntry: name, description,
            // participating entities, attributes.
            JPanel content = new JPanel(new GridLayout(1, 4));
            content.setOpaque(false);
            {
               JLabel label = new JLabel(PropertyUtilities.getMessage("name.relationship"));
               label.setOpaque(false);
               label.setBorder(new TitledBorder(""));
               label.setForeground(new Color(Integer.parseInt(PropertyUtilities.getConfig("color.foreground"), 16)));
               content.add(label);
            }
            {
               JLabel label = new JLabel(PropertyUtilities.getMessage("label.description"));
               label.setOpaque(false);
               label.setBorder(new TitledBorder(""));
               label.setForeground(new Color(Integer.parseInt(PropertyUtilities.getConfig("color.foreground"), 16)));
               content.add(label);
            }
            {
               JLabel label = new JLabel(PropertyUtilities.getMessage("label.participating_entities"));
               label.setOpaque(false);
               label.setBorder(new TitledBorder(""));
               label.setForeground(new Color(Integer.parseInt(PropertyUtilities.getConfig("color.foreground"), 16)));
               content.add(label);
            }
            {
               JLabel label = new JLabel(PropertyUtilities.getMessage("label.attributes"));
               label.setOpaque(false);
               label.setBorder(new TitledBorder(""));
               label.setForeground(new Color(Integer.parseInt(PropertyUtilities.getConfig("color.foreground"), 16)));
               content.add(label);
            }
            header.add(content, BorderLayout.CENTER);
            relationshipPanel.add(header, c);
         }
         for (int i = 0; i < relationships.size(); i++) {
            RelationshipEntry entry = new RelationshipEntry(relationships.get(i));
            relationshipPanel.add(entry, c);
         }

         return relationshipPanel;
      }

      // <entity> | <description> | <attributes> | <primary key>
      private class EntityEntry extends JPanel {

         /**
          * Builds one four-column row for an entity; only the description column is editable, and
          * its text is written back through a Storable.
          */
         private EntityEntry(final EntityModel entity) {
            super(new BorderLayout());
            setOpaque(false);
            setBorder(new TitledBorder(new LineBorder(Color.white, 0), ""));

            JPanel content = new JPanel(new GridLayout(1, 4));
            content.setOpaque(false);

            // focus listener
            FocusAdapter focusAdapter = new FocusAdapter() {
               // Focusing any cell of the row centres the diagram viewport on the entity's
               // rendered bounds and selects it through the marker; nothing happens when no
               // project is open.
               public void focusGained(FocusEvent e) {
                  Project project = DrawingField.getInstance().getCurrentProject();
                  if (project != null) {
                     Component c = project.getDiagram().getComponent(entity);
                     Rectangle bounds = c.getRenderer().getBounds();
                     project.getViewPort().center(new Point((int)bounds.getCenterX(), (int)bounds.getCenterY()));
                     project.getMarker().click(c);
                  }
               }
            };

            // The font of a fresh JLabel is used so that the text areas look like plain labels.
            Font font = new JLabel().getFont();
            // The name is a read-only text area rather than a label so it can wrap long names and
            // take focus, which triggers the diagram navigation above.
            final JTextArea label = new JTextArea(entity.getName());
            label.setOpaque(false);
            label.setBorder(new TitledBorder(""));
            label.setFont(font);
            label.setLineWrap(true);
            label.setEditable(false);
            label.addFocusListener(focusAdapter);
            // Only this area stays editable; its text becomes the entity description when the
            // Storable runs.
            final JTextArea area = new JTextArea(entity.getDescription());
            area.setFont(label.getFont());
            area.setOpaque(false);
            area.setBorder(new TitledBorder(""));
            area.setLineWrap(true);
            area.setWrapStyleWord(true);
            area.addFocusListener(focusAdapter);
            StringBuffer text = new StringBuffer();
            // Example: attributes "id" (key) and "address" with children "street" and "city" give
            // "id[K], address (street, city)".
            writeAllAttributes(entity, text);
            JTextArea attributes = new JTextArea(text.toString());
            attributes.setFont(label.getFont());
            attributes.setOpaque(false);
            attributes.setBorder(new TitledBorder(""));
            attributes.setLineWrap(true);
            attributes.setWrapStyleWord(true);
            attributes.setEditable(false);
            attributes.addFocusListener(focusAdapter);
            text = new StringBuffer();
            // Lists only key attributes, including keys nested in composite attributes, separated
            // by commas.
            writeAllKeys(entity, text);
            JTextArea identifikator = new JTextArea(text.toString());
            identifikator.setFont(label.getFont());
            identifikator.setOpaque(false);
            identifikator.setBorder(new TitledBorder(""));
            identifikator.setLineWrap(true);
            identifikator.setWrapStyleWord(true);
            identifikator.setEditable(false);
            identifikator.addFocusListener(focusAdapter);
            content.add(label);
            content.add(area);
            content.add(attributes);
            content.add(identifikator);

            add(content, BorderLayout.CENTER);

            // The callback keeps the final entity and area, so it writes the area's text at the
            // time store runs, not at the time the row was built.
            storables.add(new Storable() {
               public void store() {
                  entity.setDescription(area.getText());
               }
            });
         }
      }

      // <relationship> | <description> | <entities> | <attributes>
      private class RelationshipEntry extends JPanel {

         /**
          * Mirrors EntityEntry for a relationship, with participating entities in the third column
          * and attributes in the fourth.
          */
         private RelationshipEntry(final RelationshipModel relationship) {
            super(new BorderLayout());
            setOpaque(false);
            setBorder(new TitledBorder(new LineBorder(Color.white, 0), ""));

            JPanel content = new JPanel(new GridLayout(1, 4));
            content.setOpaque(false);

            // focus listener
            FocusAdapter focusAdapter = new FocusAdapter() {
               // Same navigation as for entities: centre the viewport on the relationship's shape
               // and mark it, if a project is open.
               public void focusGained(FocusEvent e) {
                  Project project = DrawingField.getInstance().getCurrentProject();
                  if (project != null) {
                     Component c = project.getDiagram().getComponent(relationship);
                     Rectangle bounds = c.getRenderer().getBounds();
                     project.getViewPort().center(new Point((int)bounds.getCenterX(), (int)bounds.getCenterY()));
                     project.getMarker().click(c);
                  }
               }
            };

            Font font = new JLabel().getFont();
            final JTextArea label = new JTextArea(relationship.getName());
            label.setOpaque(false);
            label.setBorder(new TitledBorder(""));
            label.setFont(font);
            label.setLineWrap(true);
            label.setEditable(false);
            label.addFocusListener(focusAdapter);
            final JTextArea area = new JTextArea(relationship.getDescription());
            area.setFont(label.getFont());
            area.setOpaque(false);
            area.setBorder(new TitledBorder(""));
            area.setLineWrap(true);
            area.setWrapStyleWord(true);
            area.addFocusListener(focusAdapter);
            StringBuffer text = new StringBuffer();
            // One line per connected entity with its participation, e.g. "Customer (1,N)".
            writeAllEntities(relationship, text);
            JTextArea participatingEntities = new JTextArea(text.toString());
            participatingEntities.setFont(label.getFont());
            participatingEntities.setOpaque(false);
            participatingEntities.setBorder(new TitledBorder(""));
            participatingEntities.setLineWrap(true);
            participatingEntities.setWrapStyleWord(true);
            participatingEntities.setEditable(false);
            participatingEntities.addFocusListener(focusAdapter);
            text = new StringBuffer();
            writeAllAttributes(relationship, text);
            JTextArea attributes = new JTextArea(text.toString());
            attributes.setFont(label.getFont());
            attributes.setOpaque(false);
            attributes.setBorder(new TitledBorder(""));
            attributes.setLineWrap(true);
            attributes.setWrapStyleWord(true);
            attributes.setEditable(false);
            attributes.addFocusListener(focusAdapter);
            content.add(label);
            content.add(area);
            content.add(participatingEntities);
            content.add(attributes);

            add(content, BorderLayout.CENTER);

            // Writes the edited relationship description back when rows are flushed or the dialog
            // closes.
            storables.add(new Storable() {
               public void store() {
                  relationship.setDescription(area.getText());
               }
            });
         }
      }

      // recursively write all attributes of the node
      private void writeAllAttributes(NodeModel node, StringBuffer text) {
         // Stays null for any other node type, in which case nothing is appended.
         Iterator<? extends AttributeModel> aIter = null;

         if (node instanceof EntityModel) {
            aIter = ((EntityModel)node).getAttributes().iterator();
         } else if (node instanceof RelationshipModel) {
            aIter = ((RelationshipModel)node).getAttributes().iterator();
         } else if (node instanceof AttributeModel) {
            aIter = ((AttributeModel)node).getAttributes().iterator();
         }
         if (aIter != null) {
            while (aIter.hasNext()) {
               AttributeModel attribute = aIter.next();

               text.append(attribute.getName());
               // At most one marker is written, tested in this order: partial key [P], key [K],
               // derived [D], multivalued [M]. An attribute that is both key and derived shows
               // only [K].
               if (attribute.isPartialKey()) {
                  text.append("[P]");
               } else if (attribute.isKey()) {
                  text.append("[K]");
               } else if (attribute.isDerived()) {
                  text.append("[D]");
               } else if (attribute.isMultivalued()) {
                  text.append("[M]");
               }
               // Composite attributes list their sub-attributes in parentheses by recursing into
               // the same buffer, so nesting depth matches the attribute tree.
               if (!attribute.getAttributes().isEmpty()) {
                  text.append(" (");
                  writeAllAttributes(attribute, text);
                  text.append(")");
               }
               // The separator goes only between siblings, so the last item at each level has no
               // trailing comma.
               if (aIter.hasNext()) {
                  text.append(", ");
               }
            }
         }
      }

      // recursively write all keys of the node
      private void writeAllKeys(NodeModel node, StringBuffer text) {
         Iterator<? extends AttributeModel> aIter = null;

         if (node instanceof EntityModel) {
            aIter = ((EntityModel)node).getAttributes().iterator();
         } else if (node instanceof RelationshipModel) {
            aIter = ((RelationshipModel)node).getAttributes().iterator();
         } else if (node instanceof AttributeModel) {
            aIter = ((AttributeModel)node).getAttributes().iterator();
         }
         if (aIter != null) {
            while (aIter.hasNext()) {
               AttributeModel attribute = aIter.next();

               // Non-key attributes add no text of their own; they are only searched for nested
               // keys below.
               if (attribute.isKey()) {
                  text.append(attribute.getName());
               }
               if (!attribute.getAttributes().isEmpty()) {
                  // A composite key is shown with all its parts, key or not, via
                  // writeAllAttributes; a non-key composite is searched recursively for keys
                  // inside it.
                  if (attribute.isKey()) {
                     text.append(" (");
                     writeAllAttributes(attribute, text);
                     text.append(")");
                  } else {
                     writeAllKeys(attribute, text);
                  }
               }
               // A comma is added only when more siblings follow, the buffer is not empty, and it
               // does not already end with one; this avoids leading or doubled separators when
               // non-key attributes wrote nothing.
               if (aIter.hasNext() && !text.toString().endsWith(", ") && text.length() > 0) {
                  text.append(", ");
               }
            }
            // Removes a trailing ", " left when the last sibling wrote nothing. For example, keys
            // "id" then a non-key "note" leave "id, " before this trim and "id" after it.
            if (text.toString().endsWith(", ")) {
               text.delete(text.length() - 2, text.length());
            }
         }
      }

      // writes all edges of the given relationship
      private void writeAllEntities(RelationshipModel relationship, StringBuffer text) {
         // Each relationship edge links the relationship to one entity; edges are read in the
         // order the model returns them.
         Iterator<? extends RelationshipEdgeModel> reIter = relationship.getRelationshipEdges().iterator();

         while (reIter.hasNext()) {
            RelationshipEdgeModel relationshipEdge = reIter.next();
            EntityModel entity = relationshipEdge.getEntity();

            if (entity != null) {
               // The first number is 1 for total participation and 0 otherwise; the second is the
               // edge's cardinality, e.g. a total edge with cardinality N gives "(1,N)".
               text.append(entity.getName() + " (" + (relationshipEdge.isTotal() ? 1 : 0) + "," + relationshipEdge.getCardinality() + ")");
            }
            if (reIter.hasNext()) {
               // Entries are separated by a comma and a newline so each entity sits on its own
               // line in the wrapped text area.
               text.append(",\n");
            }
         }
         // Trims a trailing ",\n" left when the last edge had no entity.
         if (text.toString().endsWith(",\n")) {
            text.delete(text.length() - 2, text.length());
         }
      }
   }

   /*
    * view for single business rules
    */
   private class Constraints extends JPanel {

      /**
       * Write-back callbacks for the rule text of each constraint row currently shown.
       */
      private ArrayList<Storable> storables = new ArrayList<Storable>();
      /**
       * Pixel width of the widest rule label, shared by all rows so their text areas start at the
       * same x position.
       */
      private int numWidth = 0;
      private JScrollPane scroll;
      private JPanel innerPanel;
      /**
       * Constraint-type rules taken from the model; list order gives the BR numbers, starting at
       * 1.
       */
      private ArrayList<BusinessRuleModel> constraints = new ArrayList<BusinessRuleModel>();

      private Constraints() {
         super(new BorderLayout());
         setBorder(null);
         setOpaque(false);
         scroll = new JScrollPane(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
         scroll.setBorder(null);
         scroll.setOpaque(false);
         Iterator<? extends BusinessRuleModel> iter = model.getBusinessRules().iterator();

         while (iter.hasNext()) {
            BusinessRuleModel br = iter.next();
            // Only rules of constraint type are kept; other business rule types do not appear in
            // this tab.
            if (br.getType() == BusinessRuleModel.TYPE_CONSTRAINT) {
               constraints.add(br);
            }
         }
         JButton newConstraint = new JButton(PropertyUtilities.getMessage("label.add_constraint"));
         newConstraint.addActionListener(new ActionListener() {
            // A new empty constraint is added both to the model and to the local list, then all
            // rows are rebuilt and renumbered.
            public void actionPerformed(ActionEvent e) {
               BusinessRuleModel newBR = new BusinessRule(BusinessRuleModel.TYPE_CONSTRAINT);
               model.addBusinessRule(newBR);
               constraints.add(newBR);
               setNumWidth();
               // Scrolls to the bottom, where the new rule is appended.
               scroll.getVerticalScrollBar().setValue(scroll.getVerticalScrollBar().getMaximum());
            }
         });
         add(scroll, BorderLayout.CENTER);
         add(newConstraint, BorderLayout.SOUTH);
         // Builds the initial rows; derivations is still null at this point, so the call into it
         // is skipped.
         setNumWidth();
      }

      // sets the width and layout of all constraints
      private void setNumWidth() {
         JLabel dummy = new JLabel();
         // Measured with the label for the highest number, e.g. 12 rules measures "(BR12) >", so
         // every shorter label fits the same column width.
         numWidth = dummy.getFontMetrics(dummy.getFont()).stringWidth(getBRNo(constraints.size()));
         refreshEntries();
         // Derivations numbers its rows after the last constraint, so any change to the constraint
         // count has to rebuild that tab as well; the null check covers the call made during
         // construction.
         if (derivations != null) {
            derivations.setNumWidth();
         }
      }

      private void refreshEntries() {
         // Flushes edits from the old text areas into their rules before the rows are thrown away
         // and rebuilt.
         for (Storable storable: storables) {
            storable.store();
         }
         storables.clear();

         innerPanel = new JPanel();
         innerPanel.setOpaque(false);
         innerPanel.setLayout(new GridBagLayout());
         GridBagConstraints c = new GridBagConstraints();
         c.fill = GridBagConstraints.HORIZONTAL;
         c.gridwidth = GridBagConstraints.REMAINDER;
         c.weightx = 1.0;
         c.weighty = 0;

         // The zero-based list index is passed on, and Entry shows it one-based.
         for (int i = 0; i < constraints.size(); i++) {
            Entry entry = new Entry(i, constraints.get(i));
            innerPanel.add(entry, c);
         }
         // The previous inner panel is replaced, which is why callers that want to keep the scroll
         // position must save and restore it.
         scroll.setViewportView(innerPanel);
         scroll.getViewport().setOpaque(false);
      }

      // entry for single business rule model
      private class Entry extends JPanel {

         /**
          * Builds one rule row: the number label on the left, the editable rule text in the
          * centre, and a delete button on the right.
          */
         private Entry(final int no, final BusinessRuleModel br) {
            super(new BorderLayout());
            setOpaque(false);
            setBorder(new TitledBorder(new LineBorder(Color.white, 0), ""));

            JPanel content = new JPanel(new BorderLayout(2, 2));
            content.setOpaque(false);
            content.setBorder(new TitledBorder(""));
            JLabel label = new JLabel(getBRNo(no + 1));
            label.setOpaque(false);
            label.setHorizontalAlignment(JLabel.RIGHT);
            label.setVerticalAlignment(JLabel.TOP);
            // The fixed width aligns all rows; the zero height is overridden by BorderLayout,
            // which stretches the WEST component to the content height.
            label.setPreferredSize(new Dimension(numWidth, 0));
            final JTextArea area = new JTextArea(br.getText());
            area.setFont(label.getFont());
            area.setOpaque(false);
            area.setLineWrap(true);
            area.setWrapStyleWord(true);
            content.add(label, BorderLayout.WEST);
            content.add(area, BorderLayout.CENTER);

            JPanel rightPanel = new JPanel(new GridBagLayout());
            rightPanel.setOpaque(false);
            GridBagConstraints c = new GridBagConstraints();
            c.fill = GridBagConstraints.HORIZONTAL;
            c.gridwidth = GridBagConstraints.REMAINDER;
            c.weightx = 1.0;
            c.weighty = 0;
            JButton save = new JButton(PropertyUtilities.getMessage("label.save"));
            save.setOpaque(false);
            save.setForeground(new Color(Integer.parseInt(PropertyUtilities.getConfig("color.foreground"), 16)));
            save.setContentAreaFilled(false);
            save.addActionListener(new ActionListener() {
               public void actionPerformed(ActionEvent e) {
                  // Writes the text at once to the rule at this row's index in the local list,
                  // without waiting for the window to close.
                  constraints.get(no).setText(area.getText());
               }
            });
            // The Storable holds the rule object itself, so it writes to the right rule even after
            // the list changes.
            storables.add(new Storable() {
               public void store() {
                  br.setText(area.getText());
               }
            });
            JButton delete = new JButton(PropertyUtilities.getMessage("label.delete"));
            delete.setOpaque(false);
            delete.setForeground(new Color(Integer.parseInt(PropertyUtilities.getConfig("color.foreground"), 16)));
            delete.setContentAreaFilled(false);
            delete.addActionListener(new ActionListener() {
               public void actionPerformed(ActionEvent e) {
                  // The scroll position is saved before the rebuild and restored after it, so
                  // deleting a rule does not jump the view.
                  int value = scroll.getVerticalScrollBar().getValue();
                  constraints.remove(br);
                  // The rule is removed from the local list and the model, then both numbered tabs
                  // are rebuilt. Flushing other rows' edits in refreshEntries happens after this
                  // removal.
                  model.removeBusinessRule(br);
                  setNumWidth();
                  scroll.getVerticalScrollBar().setValue(value);
               }
            });
            JButton high = new JButton(PropertyUtilities.getMessage("label.high"));
            high.setOpaque(false);
            high.setContentAreaFilled(false);
            JButton down = new JButton(PropertyUtilities.getMessage("label.down"));
            down.setOpaque(false);
            down.setContentAreaFilled(false);
            rightPanel.add(delete, c);

            add(content, BorderLayout.CENTER);
            add(rightPanel, BorderLayout.EAST);
         }
      }
   }

   /*
    * view for derivations
    */
   private class Derivations extends JScrollPane {

      /**
       * Write-back callbacks that copy each derivation text into its attribute's description.
       */
      private ArrayList<Storable> storables = new ArrayList<Storable>();
      /**
       * offset is the current constraint count, and derivation numbers start right after it.
       */
      private int numWidth = 0, offset;
      private JPanel innerPanel;
      private ArrayList<AttributeModel> attributes = new ArrayList<AttributeModel>();

      private Derivations() {
         super(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
         setBorder(null);
         setOpaque(false);
         // Only attributes of derived type are listed, in the order the model returns them.
         Iterator<? extends AttributeModel> iter = model.getAttributes().iterator();

         while (iter.hasNext()) {
            AttributeModel attribute = iter.next();
            if (attribute.getType() == AttributeModel.TYPE_DERIVED) {
               attributes.add(attribute);
            }
         }
         setNumWidth();
      }

      // sets the width of all derivations
      private void setNumWidth() {
         // Numbering continues after the constraints, e.g. 3 constraints and 2 derived attributes
         // give labels BR4 and BR5, and the width is measured on "(BR5) >".
         offset = constraints.constraints.size();
         JLabel dummy = new JLabel();
         numWidth = dummy.getFontMetrics(dummy.getFont()).stringWidth(getBRNo(offset + attributes.size()));
         refreshEntries();
      }

      private void refreshEntries() {
         // Pending description edits are flushed before the rows are recreated with new numbers.
         for (Storable storable: storables) {
            storable.store();
         }
         storables.clear();

         innerPanel = new JPanel();
         innerPanel.setOpaque(false);
         innerPanel.setLayout(new GridBagLayout());
         GridBagConstraints c = new GridBagConstraints();
         c.fill = GridBagConstraints.HORIZONTAL;
         c.gridwidth = GridBagConstraints.REMAINDER;
         c.weightx = 1.0;
         c.weighty = 0;

         // Recomputed here as well, so a rebuild always uses the current constraint count.
         offset = constraints.constraints.size();
         for (int i = 0; i < attributes.size(); i++) {
            Entry entry = new Entry(offset + i, attributes.get(i));
            innerPanel.add(entry, c);
         }
         setViewportView(innerPanel);
         getViewport().setOpaque(false);
      }

      // entry for single derivation of derived attribute
      private class Entry extends JPanel {

         /**
          * no is already shifted by the constraint count, and the label shows no + 1.
          */
         private Entry(final int no, final AttributeModel attribute) {
            super(new BorderLayout(2, 2));
            setOpaque(false);
         setBorder(new TitledBorder(new LineBorder(Color.white, 0), ""));

            JPanel content = new JPanel(new BorderLayout(2, 2));
            content.setOpaque(false);
            content.setBorder(new TitledBorder(""));
            JLabel label = new JLabel(getBRNo(no + 1));
            label.setOpaque(false);
            label.setHorizontalAlignment(JLabel.RIGHT);
            label.setVerticalAlignment(JLabel.TOP);
            // Same fixed column width as the constraint rows, so numbers right-align in one
            // column.
            label.setPreferredSize(new Dimension(numWidth, 0));
            // The derivation text is held in the attribute's description; it is edited here and
            // written back by the Storable below.
            final JTextArea area = new JTextArea(attribute.getDescription());
            area.setFont(label.getFont());
            area.setOpaque(false);
            area.setLineWrap(true);
            area.setWrapStyleWord(true);
            area.addFocusListener(new FocusAdapter() {
               // Focusing the text centres the diagram on the attribute's shape and marks it, when
               // a project is open.
               public void focusGained(FocusEvent e) {
                  Project project = DrawingField.getInstance().getCurrentProject();
                  if (project != null) {
                     Component c = project.getDiagram().getComponent(attribute);
                     Rectangle bounds = c.getRenderer().getBounds();
                     project.getViewPort().center(new Point((int)bounds.getCenterX(), (int)bounds.getCenterY()));
                     project.getMarker().click(c);
                  }
               }
            });
            content.add(label, BorderLayout.WEST);
            content.add(area, BorderLayout.CENTER);

            add(content, BorderLayout.CENTER);

            // Copies the edited text into the attribute description on rebuild or when the dialog
            // closes.
            storables.add(new Storable() {
               public void store() {
                  attribute.setDescription(area.getText());
               }
            });
         }
      }
   }
}
