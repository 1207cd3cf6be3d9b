package er.view.diagram.menu;

import er.control.Editing;
import er.util.Locale;
import er.util.PropertyUtilities;
import er.view.Menu;
import er.view.diagram.Component;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

/**
 * Context menu for a {@link Component}. It holds the items to copy and delete the selection; the
 * context menus of the single components add their own items.
 */
public class ComponentContextMenu<T extends Component> extends JPopupMenu {

   /** The component the context menu is shown for */
   protected T object;

   /**
    * Constructor.
    * @param object the component the context menu is shown for
    */
   public ComponentContextMenu(T object) {
      this.object = object;
      // init() runs inside this constructor, so an override in a subclass runs before that
      // subclass's own fields are set.
      init();
   }

   /**
    * Returns the component the context menu is shown for.
    * @return the component
    */
   public T getObject() {
      return object;
   }

   /**
    * Creates the menu items.
    */
   protected void init() {
      JMenuItem copy = new JMenuItem(PropertyUtilities.getMessage("menu.edit.copy"));
      // Registered under the same message key as its initial text.
      Locale.registerButtonText(copy, "menu.edit.copy");
      copy.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            // Copy and delete act on the whole selection of the project, not only on this
            // component.
            Editing.getInstance().copySelectedComponents(getObject().getDiagram().getProject());
            Menu.getInstance().repaint();
         }
      });
      this.add(copy);

      JMenuItem delete = new JMenuItem(PropertyUtilities.getMessage("menu.edit.delete"));
      Locale.registerButtonText(delete, "menu.edit.delete");
      delete.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            Editing.getInstance().deleteSelectedComponents(getObject().getDiagram().getProject());
         }
      });
      this.add(delete);
   }

   /**
    * Adapts the menu items to the current state of the component before the menu shows.
    */
   protected void checkEnablings() {
   }

   /*
    * (non-Javadoc)
    * @see javax.swing.JPopupMenu#show(java.awt.Component, int, int)
    */
   @Override
   public void show(java.awt.Component invoker, int x, int y) {
      // Item states are updated on every show, before the menu becomes visible.
      checkEnablings();
      super.show(invoker, x, y);
   }

}   // ComponentContextMenu
