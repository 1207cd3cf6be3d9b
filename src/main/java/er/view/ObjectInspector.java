/*
 * Provides one shared, transparent panel titled with its own class name, sized from the config
 * keys size.width.ObjectInspector and size.height.ObjectInspector, with no content of its own.
 */
package er.view;

import er.util.PropertyUtilities;

import java.awt.Dimension;

import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

public class ObjectInspector extends JPanel {

  private static ObjectInspector instance = new ObjectInspector();
  
  private ObjectInspector () {    
    setOpaque(false);
    setBorder(new TitledBorder(this.getClass().getSimpleName()));
    int width = Integer.parseInt(PropertyUtilities.getConfig(
        "size.width." + this.getClass().getSimpleName()));
    int height = Integer.parseInt(PropertyUtilities
        .getConfig("size.height." + this.getClass().getSimpleName()));
    Dimension dim = new Dimension(width, height);
    setMinimumSize(dim);    
    setPreferredSize(dim);
  }
  
  public static ObjectInspector getInstance () {
    return instance;    
  }
  
}
