/*
 * Builds the singleton tool panel that offers six ER element kinds (entity, relationship,
 * relationship edge, attribute, generalization spot, specialization edge) as clickable icon tiles
 * stacked one per row. A left press on an unselected tile goes through selectElement, which marks
 * that tile alone as selected and tells the shared Adder to start adding that kind. Any other
 * press cancels the Adder. Tiles react to the mouse only after setEnabled(true); the panel starts
 * disabled. A locale change retitles the panel and refreshes each tile's tooltip.
 */
package er.view;

import er.control.Adder;
import er.util.Locale;
import er.util.PropertyUtilities;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.border.TitledBorder;

/**
*
* Elements holds ER Model Element Representations
* 
*/
public class Elements extends JPanel {

  /**
   * Created eagerly when the class loads, so the config keys and image resources read by the
   * constructor must be available at that moment.
   */
  private static Elements instance = new Elements();
  
  private Elements() {
    // Config colors are hex strings parsed base 16, for example "ff0000" gives 16711680, pure red.
    setBackground(new Color(Integer.parseInt(PropertyUtilities.getConfig("color.background"), 16)));
    final TitledBorder border = new TitledBorder(PropertyUtilities.getMessage("label.elements"));
    border.setTitleColor(new Color(Integer.parseInt(PropertyUtilities.getConfig("color.foreground"), 16)));
    // Keeps the panel title in step with the current language; the listener stays registered for
    // the life of the singleton.
    Locale.addLocaleListener(new Locale.LocaleListener() {
      public void localeChanged(Locale.LocaleChangeEvent e) {
        border.setTitle(PropertyUtilities.getMessage("label.elements"));
        repaint();
      }
    });
    setBorder(border);
    setLayout(new GridBagLayout());
    // The array and constraints must exist before init() runs, because the overridden add() and
    // setEnabled() use them.
    elements = new Element[6];
    layoutConstraints = new GridBagConstraints();
    layoutConstraints.insets.set(2, 0, 3, 0);
    layoutConstraints.fill = GridBagConstraints.BOTH;
    layoutConstraints.weightx = 1;
    layoutConstraints.weighty = 1;
    layoutConstraints.gridwidth = 1;
    layoutConstraints.gridheight = 1;
    layoutConstraints.gridx = 0;
    // gridy starts at 0, but add() increments it before placing anything, so the first tile lands
    // in row 1 and every later component gets its own row below.
    layoutConstraints.gridy = 0;
    // Size comes from per-class config keys built from the simple class name, here
    // "size.width.Elements" and "size.height.Elements".
    int width = Integer.parseInt(PropertyUtilities.getConfig("size.width." + this.getClass().getSimpleName()));
    int height = Integer.parseInt(PropertyUtilities.getConfig("size.height." + this.getClass().getSimpleName()));
    Dimension dim = new Dimension(width, height);
    setMinimumSize(dim);
    setPreferredSize(dim);
    setSize(dim);
    init();
    // Must follow init(): the override iterates over all six tiles, so any tile still null would
    // throw.
    setEnabled(false);
  }
  
  public static Elements getInstance() {
    return instance;
  }
  
  /**
   * Fills the array in the order the switch in selectElement expects (index 0 entity through 5
   * specialization edge), adding a separator between tiles. Each tile has normal, hover (_f) and
   * selected (_s) icons.
   */
  private void init() {
    elements[0] = new Element(
      "name.entity",
      new ImageIcon(DrawingField.class.getResource("/images/entity.jpg")),
      new ImageIcon(DrawingField.class.getResource("/images/entity_f.jpg")),
      new ImageIcon(DrawingField.class.getResource("/images/entity_s.jpg"))
    );
    add(elements[0]);
    add(new JSeparator());
    elements[1] = new Element(
      "name.relationship",
      new ImageIcon(DrawingField.class.getResource("/images/relationship.jpg")),
      new ImageIcon(DrawingField.class.getResource("/images/relationship_f.jpg")),
      new ImageIcon(DrawingField.class.getResource("/images/relationship_s.jpg"))
    );
    add(elements[1]);
    add(new JSeparator());
    elements[2] = new Element(
      "name.relationshipEdge",
      new ImageIcon(DrawingField.class.getResource("/images/relationshipEdge.jpg")),
      new ImageIcon(DrawingField.class.getResource("/images/relationshipEdge_f.jpg")),
      new ImageIcon(DrawingField.class.getResource("/images/relationshipEdge_s.jpg"))
    );
    add(elements[2]);
    add(new JSeparator());
    elements[3] = new Element(
      "name.attribute",
      new ImageIcon(DrawingField.class.getResource("/images/attribute.jpg")),
      new ImageIcon(DrawingField.class.getResource("/images/attribute_f.jpg")),
      new ImageIcon(DrawingField.class.getResource("/images/attribute_s.jpg"))
    );
    add(elements[3]);
    add(new JSeparator());
    elements[4] = new Element(
      "name.generalizationSpot",
      new ImageIcon(DrawingField.class.getResource("/images/generalization.jpg")),
      new ImageIcon(DrawingField.class.getResource("/images/generalization_f.jpg")),
      new ImageIcon(DrawingField.class.getResource("/images/generalization_s.jpg"))
    );
    add(elements[4]);
    add(new JSeparator());
    elements[5] = new Element(
      "name.specializationEdge",
      new ImageIcon(DrawingField.class.getResource("/images/specializationEdge.jpg")),
      new ImageIcon(DrawingField.class.getResource("/images/specializationEdge_f.jpg")),
      new ImageIcon(DrawingField.class.getResource("/images/specializationEdge_s.jpg"))
    );
    add(elements[5]);
  }
  
  /**
   * Index defaults to elements.length (6), which matches no case, so an Element that is not in the
   * array, or null, only deselects every tile and starts no Adder action. For example, passing
   * elements[2] selects it, deselects the other five and calls addRelationshipEdge.
   */
  public void selectElement(Element element) {
    int index = elements.length;
    for(int i=0;i<elements.length;i++) {
      if(elements[i] == element) {
        elements[i].setSelected(true);
        index = i;
      }
      else {
        elements[i].setSelected(false);
      }
    }
    switch(index) {
      case 0: Adder.getInstance().addEntity(); break;
      case 1: Adder.getInstance().addRelationship(); break;
      case 2: Adder.getInstance().addRelationshipEdge(); break;
      case 3: Adder.getInstance().addAttribute(); break;
      case 4: Adder.getInstance().addGeneralizationSpot(); break;
      case 5: Adder.getInstance().addSpecializationEdge(); break;
    }
  }

  /**
   * Places each component in the next grid row using the shared constraints; GridBagLayout stores
   * its own copy when a component is added, so changing gridy afterwards does not move earlier
   * components. This returns null rather than the added component.
   */
  public java.awt.Component add(Component element) {
    layoutConstraints.gridy++;
    add(element, layoutConstraints);
    return null;
  }
  
  /**
   * Unlike JComponent.setEnabled, this only turns each tile's mouse listener on or off; it does
   * not call the superclass.
   */
  public void setEnabled(boolean enabled) {
    for(int i=0;i<elements.length;i++) {
      elements[i].setEnabled(enabled);
    }
  }
  
  private GridBagConstraints layoutConstraints;
  private Element[] elements;
  
  /**
   * One tool tile, showing an icon in a raised or lowered bevel border. Its localized name appears
   * only as the tooltip, because the border title is empty.
   */
  public class Element extends JPanel implements Locale.LocaleListener {
    
    public Element(String key, Icon normalIcon, Icon focusedIcon, Icon selectedIcon) {
      this.key = key;
      name = PropertyUtilities.getMessage(key);
      view = new JLabel(normalIcon);
      this.normalIcon = normalIcon;
      this.focusedIcon = focusedIcon;
      this.selectedIcon = selectedIcon;
      border = new TitledBorder(BorderFactory.createRaisedBevelBorder(), "", TitledBorder.CENTER, TitledBorder.BOTTOM);
      border.setTitleColor(new Color(Integer.parseInt(PropertyUtilities.getConfig("color.foreground"), 16)));
      border.setTitleFont(new Font("times", Font.PLAIN, 8));
      setBorder(border);
      selected = false;
      setBackground(new Color(Integer.parseInt(PropertyUtilities.getConfig("color.background"), 16)));
      setLayout(new BorderLayout());
      setToolTipText(name);
      add(view);
      listener = new ElementMouseListener(this);
      Locale.addLocaleListener(this);
    }
    
    private String key;
    
    private String name;
    
    private JLabel view;
    
    private Icon normalIcon;
    
    private Icon focusedIcon;
    
    private Icon selectedIcon;
    
    private TitledBorder border;
    
    private boolean selected;
    
    /**
     * Removing before adding keeps at most one registration, since Swing would otherwise deliver
     * each event twice after repeated enabling.
     */
    public void setEnabled(boolean enabled) {
      if(enabled) {
        removeMouseListener(listener);
        addMouseListener(listener);
      }
      else {
        removeMouseListener(listener);
      }
    }
    
    public String getName() {
      return name;
    }
    
    public boolean isSelected() {
      return selected;
    }
    
    /**
     * Acts only on a real change. Resetting the title color to the foreground color also clears
     * the hover color that mouseEntered may have set.
     */
    public void setSelected(boolean selected) {
      if(this.selected != selected) {
        if(selected) {
          view.setIcon(selectedIcon);
          border.setBorder(BorderFactory.createLoweredBevelBorder());
        }
        else {
          view.setIcon(normalIcon);
          border.setBorder(BorderFactory.createRaisedBevelBorder());
        }
        border.setTitleColor(new Color(Integer.parseInt(PropertyUtilities.getConfig("color.foreground"), 16)));
        this.selected = selected;
        validate();
        repaint();
      }
    }
    
    private ElementMouseListener listener;
    
    public void localeChanged(Locale.LocaleChangeEvent e) {
      name = PropertyUtilities.getMessage(key);
      setToolTipText(name);
    }
    
    // ******************************* mouse listener ********************************
    
    private class ElementMouseListener extends MouseAdapter {
      
      private ElementMouseListener(Element element) {
        this.element = element;
      }
      
      private Element element;
      
      /**
       * A left press on an unselected tile focuses and selects it. A press with any other button,
       * or on the tile that is already selected, cancels the current Adder action instead.
       */
      public void mousePressed(MouseEvent e) {
        if(e.getButton() == MouseEvent.BUTTON1 && !element.selected) {
          element.requestFocusInWindow();
          selectElement(element);
        }
        else {
          Adder.getInstance().cancel();
        }
      }
      
      /**
       * Hover feedback applies only to unselected tiles, so the selected icon and border are never
       * overwritten.
       */
      public void mouseEntered(MouseEvent e) {
        if(!element.selected) {
          element.view.setIcon(element.focusedIcon);
          element.border.setTitleColor(new Color(Integer.parseInt(PropertyUtilities.getConfig("color.text.focused.component"), 16)));
          Element.this.repaint();
        }
      }
  
      public void mouseExited(MouseEvent e) {
        if(!element.selected) {
          element.view.setIcon(element.normalIcon);
          element.border.setTitleColor(new Color(Integer.parseInt(PropertyUtilities.getConfig("color.foreground"), 16)));
          Element.this.repaint();
        }
      }
      
    }

  }

}
