/*
 * Shows the problems found by ModelChecker for the current project in a singleton always-on-top
 * dialog. Each problem is listed as a wrapped, read-only text entry framed in the error's own
 * color. Clicking an entry highlights it and centers and marks the related diagram component. The
 * list is rebuilt from a fresh check whenever refresh() is called, the dialog is resized or the
 * locale changes. An optional toggle button is kept in step with the dialog's visibility.
 */
package er.view;

import er.Project;
import er.control.ModelChecker;
import er.model.errors.ModelError;
import er.util.Locale;
import er.util.PropertyUtilities;
import er.util.Util;
import er.view.diagram.Component;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ScrollPaneConstants;
import javax.swing.border.LineBorder;
import javax.swing.border.TitledBorder;

/**
*
* ErrorSummaryFrame displays the issues discovered by the ModelChecker.
* 
*/
public class ErrorSummaryFrame extends JDialog {

  /**
   * Declared before instance so both defaults are set before the static initializer builds the
   * singleton, whose entries use them.
   */
  private static final Color COLOR_DEFAULT = (new JPanel()).getBackground();
  
  private static final Font FONT_DEFAULT = (new JTextField()).getFont();
  
  private static ErrorSummaryFrame instance = new ErrorSummaryFrame();
  
  private ErrorSummaryFrame() {
    super(MainFrame.getInstance());
    setTitle(PropertyUtilities.getMessage("message.error.summary"));
    ( (JPanel) getContentPane() ).setBorder(new TitledBorder(""));
    setAlwaysOnTop(true);
    getContentPane().setLayout(new BorderLayout());
    getContentPane().setBackground(new Color(Integer.parseInt(PropertyUtilities.getConfig("color.background"), 16)));
    getContentPane().setForeground(new Color(Integer.parseInt(PropertyUtilities.getConfig("color.foreground"), 16)));
    int width = Integer.parseInt(PropertyUtilities.getConfig("size.width." + this.getClass().getSimpleName()));
    int height = Integer.parseInt(PropertyUtilities.getConfig("size.height." + this.getClass().getSimpleName()));
    Dimension dim = new Dimension(width, height);
    setPreferredSize(dim);
    setSize(dim);
    // The minimum size is fixed at 160 by 160 pixels whatever the configuration says.
    dim.width = 160;
    dim.height = 160;
    setMinimumSize(dim);
    Util.centerWindow(this);
    // scrollPane is an instance field initializer, which runs before this constructor body, so it
    // is already built here.
    add(scrollPane, BorderLayout.CENTER);
    Locale.addLocaleListener(new Locale.LocaleListener() {
      public void localeChanged(Locale.LocaleChangeEvent e) {
        setTitle(PropertyUtilities.getMessage("message.error.summary"));
        Project project = DrawingField.getInstance().getCurrentProject();
        if(project != null) {
          getInstance().setErrors(
            ModelChecker.getInstance().check(project.getModel())
          );
        }
      }
    });
    addComponentListener(new ComponentAdapter() {
      public void componentResized(ComponentEvent e) {
        // Every resize runs a full model check, so the entries are rebuilt and wrap again to the
        // new width.
        refresh();
      }
    });
  }
  
  public static ErrorSummaryFrame getInstance() {
    return instance;
  }
  
  private ErrorsScrollPane scrollPane = new ErrorsScrollPane();
  
  private AbstractButton button;
  
  public void setErrors(ModelError[] errors) {
    scrollPane.setErrors(errors);
  }
  
  public void setButton(AbstractButton button) {
    this.button = button;
  }
  
  /**
   * Without a current project nothing is done, and any entries already shown stay as they are.
   */
  public void refresh() {
    Project project = DrawingField.getInstance().getCurrentProject();
    if(project != null) {
      getInstance().setErrors(
        ModelChecker.getInstance().check(project.getModel())
      );
    }
  }

  /**
   * Keeps the linked toggle button's selected state matching the dialog's visibility, including
   * when the window is closed.
   */
  public void setVisible(boolean visible) {
    super.setVisible(visible);
    if(button != null) {
      button.setSelected(visible);
    }
  }
  
  private class ErrorsScrollPane extends JScrollPane {
  
    private ErrorsScrollPane() {
      // With no horizontal scrollbar, entries are kept to the viewport width, so their text wraps
      // instead of scrolling sideways.
      super( new JPanel(new GridBagLayout()),
             ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
             ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER );
      setBorder(null);
      setOpaque(false);
      setWheelScrollingEnabled(true);
      getViewport().setOpaque(false);
      JPanel view = (JPanel) getViewport().getView();
      view.setOpaque(false);
    }
    
    /**
     * Rebuilds the list from scratch; a null array leaves it empty. Each entry fills a full row.
     */
    public void setErrors(ModelError[] errors) {
      JPanel view = (JPanel) getViewport().getView();
      view.removeAll();
      GridBagConstraints c = new GridBagConstraints();
      c.fill = GridBagConstraints.HORIZONTAL;
      c.gridwidth = GridBagConstraints.REMAINDER;
      c.weightx = 1.0;
      c.weighty = 0.0;
      c.insets = new Insets(1, 0, 1, 0);
      // One listener is shared by all entries in this batch, so lastSelection enforces a single
      // highlighted entry; a rebuild creates a new listener and resets that state.
      MouseListener mouseListener = new MouseAdapter() {
        private ErrorEntry lastSelection;
        public void mouseClicked(MouseEvent e) {
          if(lastSelection != null && lastSelection != e.getSource()) {
            lastSelection.setSelected(false);
          }
          if(e.getSource() instanceof ErrorEntry) {
            lastSelection = (ErrorEntry) e.getSource();
            lastSelection.setSelected(true);
          }
        }
      };
      if(errors != null) {
        for(int i=0;i<errors.length;i++) {
          ModelError error = errors[i];
          view.add(
            new ErrorEntry(error, mouseListener),
            c
          );
          // The check comes after the add, so at most 512 entries (indices 0 to 511) are shown.
          if(i >= 511) {
            break;
          }
        }
      }
      validate();
      repaint();
    }
    
    private class ErrorEntry extends JTextArea {
      
      private ErrorEntry(ModelError error, MouseListener mouseListener) {
        super(error.toString());
        setBorder( new TitledBorder(new LineBorder(error.getErrorColor(), 2), "") );
        setBackground(COLOR_DEFAULT);
        setForeground(new Color(Integer.parseInt(PropertyUtilities.getConfig("color.foreground"), 16)));
        setFont(FONT_DEFAULT);
        setLineWrap(true);
        setWrapStyleWord(true);
        setEditable(false);
        addMouseListener(mouseListener);
        this.error = error;
      }
      
      private ModelError error;
      
      /**
       * Selecting finds the diagram component for the error's model element and centers the view
       * on its bounds. For example, bounds at x=100, y=40 with width 60 and height 20 center on
       * (130, 50). The marker then clicks that component.
       */
      public void setSelected(boolean selected) {
        if(selected) {
          setBackground( new Color(Integer.parseInt(PropertyUtilities.getConfig("color.background"), 16)) );
          Project project = DrawingField.getInstance().getCurrentProject();
          if(project != null) {
            Component c = project.getDiagram().
              getComponent(error.getModel());
            Rectangle bounds = c.getRenderer().getBounds();
            project.getViewPort().center(
              new Point((int) bounds.getCenterX(), (int) bounds.getCenterY())
            );
            project.getMarker().click(c);
          }
        }
        else {
          setBackground(COLOR_DEFAULT);
        }
        repaint();
      }
      
    }
    
  }
  
}
