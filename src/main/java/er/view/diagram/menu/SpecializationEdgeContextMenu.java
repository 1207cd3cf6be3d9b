/*
 * Builds the popup menu for a specialization edge. It has a converting-option submenu of five
 * mutually exclusive items that write Generalization constants into the edge's model, and a
 * direction submenu whose single item reverses the edge. checkEnablings() ticks the item that
 * matches the model's current option, using the fields init() created.
 */
package er.view.diagram.menu;

import er.model.Generalization;
import er.util.Locale;
import er.util.PropertyUtilities;
import er.view.DrawingField;
import er.view.diagram.SpecializationEdge;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuItem;

/**
 * Kontext-Menü für eine {@link SpecializationEdge}. Über dieses Kontextmenü kann der Umwandlungsparameter
 * der Kante verändert und die Richtung der Kante umgekehrt werden.
 */
public class SpecializationEdgeContextMenu extends ComponentContextMenu<SpecializationEdge> {

   /** Zur Auswahl, ob eine spezielle Behandlung erfolgen soll bzw. welche */
   protected JCheckBoxMenuItem option0;
   /** Erste Option für die Umwandlung */
   protected JCheckBoxMenuItem option1;
   /** Zweite Option für die Umwandlung */
   protected JCheckBoxMenuItem option2;
   /** Dritte Option für die Umwandlung */
   protected JCheckBoxMenuItem option3;
   /** Vierte Option für die Umwandlung */
   protected JCheckBoxMenuItem option4;

   /**
    * Konstruktor.
    * @param specializationEdge geg. SpecializationEdge, zu welcher ein Kontextmenü angezeigt werden soll
    */
   public SpecializationEdgeContextMenu(SpecializationEdge specializationEdge) {
      super(specializationEdge);
   }
   
   /*
    * (non-Javadoc)
    * @see er.view.diagram.menu.ComponentContextMenu#init()
    */
   @Override
   protected void init() {
      // The base menu entries come first, and the converting and direction submenus are appended
      // behind a separator.
      super.init();
      
      this.addSeparator();

      JMenu option = new JMenu(PropertyUtilities.getMessage("label.convertingOption"));
      Locale.registerButtonText(option, "label.convertingOption");
      // These labels are literal strings, not message keys, so they are not registered with Locale
      // and stay the same in every language.
      this.option0 = new JCheckBoxMenuItem("auto");
      this.option0.addActionListener(new ActionListener() {
         // Each option listener stores its constant on a click only. Programmatic setSelected in
         // checkEnablings fires no ActionEvent, so syncing never writes back.
         public void actionPerformed(ActionEvent e) {
            getObject().getModel().setConvertingOption(Generalization.CONVERTING_OPTION_AUTO);
         }
      });
      option.add(this.option0);
      this.option1 = new JCheckBoxMenuItem("1");
      this.option1.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            getObject().getModel().setConvertingOption(Generalization.CONVERTING_OPTION_1);
         }
      });
      option.add(this.option1);
      this.option2 = new JCheckBoxMenuItem("2");
      this.option2.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            getObject().getModel().setConvertingOption(Generalization.CONVERTING_OPTION_2);
         }
      });
      option.add(this.option2);
      this.option3 = new JCheckBoxMenuItem("3");
      this.option3.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            getObject().getModel().setConvertingOption(Generalization.CONVERTING_OPTION_3);
         }
      });
      option.add(this.option3);
      this.option4 = new JCheckBoxMenuItem("4");
      this.option4.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            getObject().getModel().setConvertingOption(Generalization.CONVERTING_OPTION_4);
         }
      });
      option.add(this.option4);

      // One group for all five options keeps at most one ticked. Once one is selected, clicking it
      // again does not untick it.
      ButtonGroup optionGroup = new ButtonGroup();
      optionGroup.add(this.option0);
      optionGroup.add(this.option1);
      optionGroup.add(this.option2);
      optionGroup.add(this.option3);
      optionGroup.add(this.option4);
      this.add(option);
      
      JMenu directionLabel = new JMenu(PropertyUtilities.getMessage("label.direction"));
      Locale.registerButtonText(directionLabel, "label.direction");
      // The switch item is kept as a local rather than a field, because checkEnablings never needs
      // to update it.
      JMenuItem switchDirection = new JMenuItem(PropertyUtilities.getMessage("label.switch"));
      Locale.registerButtonText(switchDirection, "label.switch");
      switchDirection.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e) {        
            // The diagram's wait-for-drawing flag is set to true before the reversal and back to
            // false right after it, bracketing switchDirection. The flag is set on the
            // DrawingField's current project diagram, not on a diagram reached through this edge.
            DrawingField.getInstance().getCurrentProject().getDiagram().setWaitForDrawing(true);
            getObject().getModel().switchDirection();
            DrawingField.getInstance().getCurrentProject().getDiagram().setWaitForDrawing(false);
         }
      });

      directionLabel.add(switchDirection);
      this.add(directionLabel);
   }

   /*
    * (non-Javadoc)
    * @see er.view.diagram.menu.ComponentContextMenu#checkEnablings()
    */
   @Override
   protected void checkEnablings() {
      // For example, CONVERTING_OPTION_2 ticks option2, and the group clears the others.
      // CONVERTING_OPTION_AUTO or any value outside options 1 to 4 reaches default and ticks
      // "auto".
      switch(this.getObject().getModel().getConvertingOption()) {
         case Generalization.CONVERTING_OPTION_1:
            this.option1.setSelected(true);
            break;
         case Generalization.CONVERTING_OPTION_2:
            this.option2.setSelected(true);
            break;
         case Generalization.CONVERTING_OPTION_3:
            this.option3.setSelected(true);
            break;
         case Generalization.CONVERTING_OPTION_4:
            this.option4.setSelected(true);
            break;
         default:
            this.option0.setSelected(true);
      }
   }

}   // SpecializationEdgeContextMenu
