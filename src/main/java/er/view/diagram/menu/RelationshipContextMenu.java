/*
 * Builds the popup menu for a relationship diamond. It adds a rename entry that starts in-place
 * editing, show and hide entries that switch the visibility of the relationship's attribute
 * components in the diagram, and an identifying checkbox under a type submenu. init() creates
 * these items and sets the checkbox once from the model. checkEnablings() enables the attribute
 * entries only when attributes exist and resyncs the checkbox, using the fields init() filled.
 */
package er.view.diagram.menu;

import er.control.Editing;
import er.model.AttributeModel;
import er.model.RelationshipModel;
import er.model.WrongTypeException;
import er.util.Locale;
import er.util.PropertyUtilities;
import er.view.diagram.Attribute;
import er.view.diagram.Component;
import er.view.diagram.Relationship;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuItem;

/**
 * Kontext-Menü für eine {@link Relationship}. Über dieses Kontextmenü kann man Beziehungs-Räute bearbeiten.
 * Des Weiteren wird hier der Anzeigemodus für die Attribute dieser Beziehung eingestellt.
 */
public class RelationshipContextMenu extends ComponentContextMenu<Relationship> {

   /** Menüpunkt zum Umbenennen der Beziehungsart */
   protected JMenuItem editRename;
   /** Menüpunkt für "Attribute anzeigen" */
   protected JMenuItem showAttributes;
   /** Menüpunkt für "Attribute verbergen" */
   protected JMenuItem hideAttributes;

   /** Checkbox für den Beziehungstyp */
   protected JCheckBoxMenuItem type;

   /**
    * Konstruktor.
    * @param relationship geg. Relationship, zu welcher ein Kontextmenü angezeigt werden soll
    */
   public RelationshipContextMenu(Relationship relationship) {
      super(relationship);
   }
   
   /*
    * (non-Javadoc)
    * @see er.view.diagram.menu.ComponentContextMenu#init()
    */
   @Override
   protected void init() {
      // The base menu entries come first, and the relationship-specific entries follow behind
      // separators.
      super.init();

      this.addSeparator();
      
      this.editRename = new JMenuItem(PropertyUtilities.getMessage("menu.edit.rename"));
      Locale.registerButtonText(this.editRename, "menu.edit.rename");
      this.editRename.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            // Passes the project of the relationship's diagram and the relationship itself to the
            // shared Editing instance, which takes over the in-place edit.
            Editing.getInstance().setInplaceEditing(getObject().getDiagram().getProject(), getObject());
         }
      });
      this.add(this.editRename);
      
      this.addSeparator();

      this.showAttributes = new JMenuItem(PropertyUtilities.getMessage("property.showAttributes"));
      Locale.registerButtonText(this.showAttributes, "property.showAttributes");
      this.showAttributes.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            // Walks the model's attributes and looks each one up in the diagram. instanceof is
            // false for null, so attributes with no drawn component, or mapped to a component that
            // is not an Attribute, are skipped.
            for (AttributeModel attributeModel: object.getModel().getAttributes()) {
               Component component = object.getDiagram().getComponent(attributeModel);
               if (component instanceof Attribute) {
                  component.setVisible(true);
               }
            }
         }
      });
      this.add(this.showAttributes);

      this.hideAttributes = new JMenuItem(PropertyUtilities.getMessage("property.hideAttributes"));
      Locale.registerButtonText(this.hideAttributes, "property.hideAttributes");
      this.hideAttributes.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            // Mirror of the show action: only the visibility of the drawn components changes,
            // while the attribute models stay attached to the relationship.
            for (AttributeModel attributeModel: object.getModel().getAttributes()) {
               Component component = object.getDiagram().getComponent(attributeModel);
               if (component instanceof Attribute) {
                  component.setVisible(false);
               }
            }
         }
      });
      this.add(this.hideAttributes);

      this.addSeparator();

      JMenu typeLabel = new JMenu(PropertyUtilities.getMessage("label.type"));
      Locale.registerButtonText(typeLabel, "label.type");
      this.type = new JCheckBoxMenuItem(PropertyUtilities.getMessage("property.identifying"));
      Locale.registerButtonText(this.type, "property.identifying");
      
      // The type is tested as a bit flag: the box is ticked whenever the identifying bit is set,
      // whatever other bits the value carries.
      if ((this.getObject().getModel().getType() & RelationshipModel.TYPE_IDENTIFYING) != 0) {
         this.type.setSelected(true);
      }
      this.type.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            // The checkbox has already flipped when the action fires, so isSelected() gives the
            // new choice. Ticked stores TYPE_IDENTIFYING and unticked stores TYPE_NORMAL, which
            // replaces the whole type value.
            if (type.isSelected()) {
               try {
                  getObject().getModel().setType(RelationshipModel.TYPE_IDENTIFYING);
               } catch (WrongTypeException ex) {
                  ex.printStackTrace();
               }
            } else {
               try {
                  getObject().getModel().setType(RelationshipModel.TYPE_NORMAL);
               } catch (WrongTypeException ex) {
                  ex.printStackTrace();
               }
            }
         }
      });
      typeLabel.add(this.type);

      this.add(typeLabel);
   }

   /*
    * (non-Javadoc)
    * @see er.view.diagram.menu.ComponentContextMenu#checkEnablings()
    */
   @Override
   protected void checkEnablings() {
      // With an empty attribute list, both entries are disabled, because their loops would have
      // nothing to change.
      if (!this.object.getModel().getAttributes().isEmpty()) {
         this.showAttributes.setEnabled(true);
         this.hideAttributes.setEnabled(true);
      } else {
         this.showAttributes.setEnabled(false);
         this.hideAttributes.setEnabled(false);
      }
      // Renaming has no precondition here, so the entry is re-enabled on every check.
      this.editRename.setEnabled(true);

      // Re-reads the same flag as init() so that a type changed elsewhere is shown. setSelected
      // fires no ActionEvent, so this resync does not call setType again.
      if ((this.getObject().getModel().getType() & RelationshipModel.TYPE_IDENTIFYING) != 0) {
         if (!this.type.isSelected()) {
            this.type.setSelected(true);
         }
      } else {
         if (this.type.isSelected()) {
            this.type.setSelected(false);
         }
      }
   }

}   // RelationshipContextMenu
