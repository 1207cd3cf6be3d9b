package er.view.diagram.menu;

import er.util.Locale;
import er.util.PropertyUtilities;
import er.view.diagram.RelationshipEdge;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;

/**
 * Kontext-Menü für eine {@link RelationshipEdge}. Über dieses Kontextmenü kann eine Verbindung zwischen einer
 * Beziehungsart und einem Entitätstyp als total bzw. partiell beteiligt markiert werden.
 */
public class RelationshipEdgeContextMenu extends ComponentContextMenu<RelationshipEdge> {

   /** Checkbox für total bzw. partiell */
   protected JCheckBoxMenuItem type;

   /**
    * Konstruktor.
    * @param relationshipEdge geg. RelationshipEdge, zu welcher ein Kontextmenü angezeigt werden soll
    */
   public RelationshipEdgeContextMenu(RelationshipEdge relationshipEdge) {
      super(relationshipEdge);
   }

   /*
    * (non-Javadoc)
    * @see er.view.diagram.menu.ComponentContextMenu#init()
    */
   @Override
   protected void init() {
      super.init();
      
      this.addSeparator();

      JMenu typeLabel = new JMenu(PropertyUtilities.getMessage("label.type"));
      Locale.registerButtonText(typeLabel, "label.type");
      this.type = new JCheckBoxMenuItem(PropertyUtilities.getMessage("property.total"));
      Locale.registerButtonText(this.type, "property.total");
      // The initial check state comes from the model. Checked means total participation, unchecked
      // means partial.
      if (this.getObject().getModel().isTotal()) {
         this.type.setSelected(true);
      }
      this.type.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            // The listener runs after the toggle, so isSelected() is the new state and is passed
            // straight to setTotal.
            getObject().getModel().setTotal(type.isSelected());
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
      // The checkbox is always overwritten from the model, so changes made elsewhere show the next
      // time this runs.
      this.type.setSelected(this.getObject().getModel().isTotal());
   }

}   // RelationshipEdgeContextMenu
