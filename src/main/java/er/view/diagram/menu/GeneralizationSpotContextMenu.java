/*
 * Builds the popup menu for a generalization spot and keeps its checkboxes in step with the spot's
 * Generalization model. init() adds two submenus to the base menu entries. The type submenu holds
 * two mutually exclusive items, and the converting-option submenu holds five. Each item's listener
 * writes one constant straight into the model. checkEnablings() reads the model back and ticks the
 * matching items, so both overrides share the checkbox fields and rely on init() having created
 * them.
 */
package er.view.diagram.menu;

import er.model.Generalization;
import er.model.WrongTypeException;
import er.util.Locale;
import er.util.PropertyUtilities;
import er.view.diagram.GeneralizationSpot;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuItem;

/**
 * Kontext-Menü für einen {@link GeneralizationSpot}.
 * Mit der disjunkten und überlappenden Generalisierung werden die beiden sich ausschließenden Typen von
 * Generalisierungen festgelegt. Darüber kann auch beeinflusst werden, wie die Generalisierung bei der
 * Umwandlung des ER-Modells in das Relationenmodell zu behandeln ist.
 */
public class GeneralizationSpotContextMenu extends ComponentContextMenu<GeneralizationSpot> {

   /** Menüpunkt zum Umbenennen */
   protected JMenuItem editRename;

   /** Checkbox für die disjunkte Generalisierung */
   protected JCheckBoxMenuItem disjoint;
   /** Checkbox für die überlappende Generalisierung */
   protected JCheckBoxMenuItem overlapped;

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
    * @param generalizationSpot geg. GeneralizationSpot, für den das Kontext-Menü angezeigt werden soll
    */
   public GeneralizationSpotContextMenu(GeneralizationSpot generalizationSpot) {
      super(generalizationSpot);
   }

   /*
    * (non-Javadoc)
    * @see er.view.diagram.menu.ComponentContextMenu#init()
    */
   @Override
   protected void init() {
      // The base menu entries come first, and everything below is appended after them behind a
      // separator.
      super.init();
      
      this.addSeparator();
      
      // Each label is fetched by a message key, and the same key is registered with Locale, so the
      // item's text and its registration use one key.
      JMenu type = new JMenu(PropertyUtilities.getMessage("label.type"));
      Locale.registerButtonText(type, "label.type");
      disjoint = new JCheckBoxMenuItem(PropertyUtilities.getMessage("property.disjoint"));
      Locale.registerButtonText(disjoint, "property.disjoint");
      // The listener reacts only to a user's click (an ActionEvent). The setSelected calls in
      // checkEnablings fire no ActionEvent, so syncing the boxes from the model never writes back
      // into it.
      disjoint.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            try {
               // setType declares the checked WrongTypeException. Here it is only printed, so a
               // rejected type leaves the menu without further reaction.
               getObject().getModel().setType(Generalization.TYPE_DISJOINT);
            } catch (WrongTypeException ex) {
               ex.printStackTrace();
            }
         }
      });
      overlapped = new JCheckBoxMenuItem(PropertyUtilities.getMessage("property.overlapped"));
      Locale.registerButtonText(overlapped, "property.overlapped");
      overlapped.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            try {
               getObject().getModel().setType(Generalization.TYPE_OVERLAPPED);
            } catch (WrongTypeException ex) {
               ex.printStackTrace();
            }
         }
      });

      // The group makes the two items exclusive: ticking overlapped unticks disjoint and vice
      // versa, mirroring the two exclusive generalization types.
      ButtonGroup typeGroup = new ButtonGroup();
      typeGroup.add(disjoint);
      typeGroup.add(overlapped);

      type.add(disjoint);
      type.add(overlapped);
            
      this.add(type);

      JMenu option = new JMenu(PropertyUtilities.getMessage("label.convertingOption"));
      Locale.registerButtonText(option, "label.convertingOption");
      // The five converting-option labels are literal strings, not message keys, so unlike the
      // type items they are not registered with Locale.
      this.option0 = new JCheckBoxMenuItem("auto");
      this.option0.addActionListener(new java.awt.event.ActionListener() {
         public void actionPerformed(ActionEvent e) {
            getObject().getModel().setConvertingOption(Generalization.CONVERTING_OPTION_AUTO);
         }
      });
      option.add(this.option0);
      this.option1 = new JCheckBoxMenuItem("1");
      this.option1.addActionListener(new java.awt.event.ActionListener() {
         public void actionPerformed(ActionEvent e) {
            getObject().getModel().setConvertingOption(Generalization.CONVERTING_OPTION_1);
         }
      });
      option.add(this.option1);
      this.option2 = new JCheckBoxMenuItem("2");
      this.option2.addActionListener(new java.awt.event.ActionListener() {
         public void actionPerformed(ActionEvent e) {
            getObject().getModel().setConvertingOption(Generalization.CONVERTING_OPTION_2);
         }
      });
      option.add(this.option2);
      this.option3 = new JCheckBoxMenuItem("3");
      this.option3.addActionListener(new java.awt.event.ActionListener() {
         public void actionPerformed(ActionEvent e) {
            getObject().getModel().setConvertingOption(Generalization.CONVERTING_OPTION_3);
         }
      });
      option.add(this.option3);
      this.option4 = new JCheckBoxMenuItem("4");
      this.option4.addActionListener(new java.awt.event.ActionListener() {
         public void actionPerformed(ActionEvent e) {
            getObject().getModel().setConvertingOption(Generalization.CONVERTING_OPTION_4);
         }
      });
      option.add(this.option4);

      // With all five options in one group, at most one is ticked. Once one is selected, clicking
      // it again does not untick it.
      ButtonGroup optionGroup = new ButtonGroup();
      optionGroup.add(this.option0);
      optionGroup.add(this.option1);
      optionGroup.add(this.option2);
      optionGroup.add(this.option3);
      optionGroup.add(this.option4);
      this.add(option);
   }

   /*
    * (non-Javadoc)
    * @see er.view.diagram.menu.ComponentContextMenu#checkEnablings()
    */
   @Override
   protected void checkEnablings() {
      // Any type other than TYPE_OVERLAPPED, including unexpected values, is shown as disjoint, so
      // one of the two type items is always ticked after this call.
      if (this.getObject().getModel().getType() == Generalization.TYPE_OVERLAPPED) {
         this.overlapped.setSelected(true);
      } else {
         this.disjoint.setSelected(true);
      }
      // For example, a model holding CONVERTING_OPTION_3 ticks option3, and the group unticks the
      // rest. CONVERTING_OPTION_AUTO or any value outside options 1 to 4 falls through to default
      // and ticks "auto".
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

}   // GeneralizationSpotContextMenu
