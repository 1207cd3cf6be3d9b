/*
 * Shows a scaled thumbnail of the current project's diagram with a gray rectangle marking the
 * visible area, above a zoom slider and a percentage field. The thumbnail is cached in an image
 * and redrawn only after actualize marks it dirty. Pressing or dragging on the thumbnail moves the
 * project's viewport there, while hovering only previews the rectangle. The shared viewBox is set
 * by the mouse handlers or rebuilt from the real viewport, drawn once by paint, then cleared. The
 * scale controls push values to Scaler and re-read the project's scale size on every paint.
 */
package er.view;

import er.Project;
import er.control.Scaler;
import er.util.PropertyUtilities;
import er.view.diagram.Component;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.Iterator;

import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.MouseInputAdapter;

public class Navigator extends JPanel {

  /**
   * Created eagerly when the class loads, so a config value that fails to parse in the constructor
   * fails class initialisation.
   */
  private static Navigator instance = new Navigator();
  
  private MiniMap miniMap;
  
  private Navigator () {
    setLayout(new BorderLayout(4, 2));
    // Colours are hexadecimal RGB strings parsed with radix 16; the size keys below end in the
    // simple class name.
    setBackground(new Color(Integer.parseInt(PropertyUtilities.getConfig("color.background"), 16)));
    TitledBorder border = new TitledBorder(this.getClass().getSimpleName());
    border.setTitleColor(new Color(Integer.parseInt(PropertyUtilities.getConfig("color.foreground"), 16)));
    setBorder(border);
    int width = Integer.parseInt(PropertyUtilities.getConfig(
        "size.width." + this.getClass().getSimpleName()));
    int height = Integer.parseInt(PropertyUtilities
        .getConfig("size.height." + this.getClass().getSimpleName()));
    Dimension dim = new Dimension(width, height);
    setMinimumSize(dim);    
    setPreferredSize(dim);
    MiniMapPanel miniMapPanel = new MiniMapPanel();
    miniMap = miniMapPanel.map;
    add(miniMapPanel, BorderLayout.CENTER);
    add(new ScalePanel(), BorderLayout.SOUTH);
  }
  
  public static Navigator getInstance () {
    return instance;    
  }
  
  /**
   * Call after the diagram changes; otherwise paint keeps reusing the cached thumbnail.
   */
  public void actualize () {
    miniMap.actualize();
    repaint();
  }
  
  private interface MiniMap {
    
    public void actualize ();
    
  }
  
  private class MiniMapPanel extends JPanel {
    
    private Map map;
    
    private MiniMapPanel () {
      setLayout(new BorderLayout());
      setBackground(new Color(Integer.parseInt(PropertyUtilities.getConfig("color.background"), 16)));
      map = new Map();
      add(map, BorderLayout.CENTER);
    }    
    
    private class Map extends JPanel implements MiniMap {
      
      /**
       * Kept at least 1x1 because BufferedImage rejects zero dimensions, which getWidth and
       * getHeight report before layout.
       */
      private BufferedImage buffer;
      
      /**
       * Starts true so the first paint renders the diagram.
       */
      private boolean dirty;
      
      /**
       * Visible area in drawing coordinates, converted in place to thumbnail pixels by
       * paintViewBox and then set to null; the mouse handlers and paint share it under the Map
       * lock.
       */
      private Rectangle viewBox;
      
      private Map () {
        super(true);
        setOpaque(false);
        buffer = new BufferedImage(Math.max(getWidth(), 1), Math.max(getHeight(), 1),
            BufferedImage.TYPE_INT_RGB);
        dirty = true;
        MouseInputAdapter mia = new MouseInputAdapter() {
          @Override
          public void mousePressed(MouseEvent e) {
            // Converts the pointer to a centred, clamped view rectangle and moves the viewport to
            // its top-left corner.
            Project project = DrawingField.getInstance().getCurrentProject();
            if (project != null) {
              createViewBox(new Point(e.getX(), e.getY()));
              DiagramView viewPort = project.getViewPort();
              project.getDiagram().setWaitForDrawing(true);
              viewPort.setPosition(viewBox.getLocation());
              project.getDiagram().setWaitForDrawing(false);
            }
          }
          @Override
          public void mouseDragged(MouseEvent e) {
            mousePressed(e);            
          }
          @Override
          public void mouseMoved(MouseEvent e) {
            Project project = DrawingField.getInstance().getCurrentProject();
            if (project != null) {
              // Hover only sets a preview rectangle; the viewport itself does not move.
              createViewBox(new Point(e.getX(), e.getY()));
              Map.this.repaint();              
            }
          }          
          @Override
          public void mouseExited(MouseEvent e) {
            Map.this.repaint();
          }
        };        
        addMouseListener(mia);
        addMouseMotionListener(mia);
        addComponentListener(new ComponentAdapter() {
          @Override
          public void componentResized(ComponentEvent e) {
            // A new size needs a new buffer, so it is marked dirty and reallocated on the next
            // paint.
            actualize();
            repaint();
          }  
        });
      }
      
      synchronized void createViewBox () {
        Rectangle viewBounds = 
          DrawingField.getInstance().getCurrentProject().getViewPort().getViewBounds();
        // Rectangle.getBounds returns a copy, so the in-place scaling in paintViewBox leaves the
        // viewport's rectangle untouched.
        viewBox = viewBounds.getBounds();
      }
      
      /**
       * Overwrites the given point while converting it, so callers pass a fresh Point.
       */
      synchronized void createViewBox (Point center) {
        Rectangle viewBounds = 
          DrawingField.getInstance().getCurrentProject().getViewPort().getViewBounds();
        Rectangle drawingBounds = 
          DrawingField.getInstance().getCurrentProject().getViewPort().getDrawingBounds();
        // Multiplies before dividing to keep integer precision: x 50 on a 200-pixel buffer, with a
        // drawing 1000 wide starting at x 100, gives 50*1000/200 + 100 = 350.
        center.x = center.x * drawingBounds.width / buffer.getWidth();
        center.y = center.y * drawingBounds.height / buffer.getHeight();
        center.x += drawingBounds.x;
        center.y += drawingBounds.y;
        viewBox = viewBounds.getBounds();
        // Centres the box on the point, then clamps it to the left/top and right/bottom edges; if
        // the view is larger than the drawing, the later right/bottom clamp wins.
        viewBox.x = Math.max(Math.round(center.x - viewBox.width / 2f), drawingBounds.x);
        viewBox.y = Math.max(Math.round(center.y - viewBox.height / 2f), drawingBounds.y);
        viewBox.x = Math.min(viewBox.x, drawingBounds.x + drawingBounds.width - viewBox.width);
        viewBox.y = Math.min(viewBox.y, drawingBounds.y + drawingBounds.height - viewBox.height);        
      }
      
      private synchronized void paintViewBox (Graphics2D g) {
        Rectangle bounds = 
          DrawingField.getInstance().getCurrentProject().getViewPort().getDrawingBounds();
        // An empty drawing would give infinite scale factors, so nothing is drawn, but viewBox is
        // still cleared.
        if (bounds.width > 0 && bounds.height > 0) {
          float sx = (float)buffer.getWidth() / (float)bounds.width;
          float sy = (float)buffer.getHeight() / (float)bounds.height;          
          // Offset from the drawing origin times the buffer/drawing ratio; width and height lose
          // one because draw outlines one pixel past them.
          viewBox.x = Math.round((float)(viewBox.x - bounds.x) * sx);
          viewBox.y = Math.round((float)(viewBox.y - bounds.y) * sy);
          viewBox.width = Math.round((float)viewBox.width * sx) - 1;
          viewBox.height = Math.round((float)viewBox.height * sy) - 1;
          g.setColor(Color.gray);
          g.setStroke(new BasicStroke(1f));        
          g.draw(viewBox);
        }     
        // The next paint rebuilds the box from the viewport unless a mouse handler sets a preview
        // first.
        viewBox = null;
      }
      
      @Override
      public synchronized void paint(Graphics g) {
        Project project = DrawingField.getInstance().getCurrentProject();
        if (project != null) {
          Rectangle bounds;
          // The full diagram is re-rendered only when dirty; otherwise the cached image is copied
          // as is.
          if (dirty) {
            dirty = false;
            bounds =
                DrawingField.getInstance().getCurrentProject().getViewPort().getDrawingBounds();
            if (buffer.getWidth() != getWidth() || buffer.getHeight() != getHeight()) {
              buffer = new BufferedImage(Math.max(getWidth(), 1), Math.max(getHeight(), 1),
                  BufferedImage.TYPE_INT_RGB);
            }
            Graphics2D mmg = buffer.createGraphics();
            // Separate x and y factors stretch the drawing to fill the map without keeping its
            // aspect ratio.
            double sx = buffer.getWidth() / bounds.getWidth();
            double sy = buffer.getHeight() / bounds.getHeight();
            Font font = new Font(PropertyUtilities.getConfig("font.name"), Font.PLAIN, 
                project.getModel().getFontSize());
            mmg.setFont(font);
            mmg.setColor(Color.white);
            mmg.fillRect(0, 0, getWidth(), getHeight());
            RenderingHints hints = new RenderingHints(
              RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);
            hints.put(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            mmg.addRenderingHints(hints);        
            // Translating by scaled offsets before scaling maps a drawing point bx to (bx -
            // bounds.x) * sx, so the drawing's top-left lands at pixel 0.
            mmg.translate(-bounds.x * sx, -bounds.y * sy);
            mmg.scale(sx, sy);        
            Iterator<Component> iter = project.getDiagram().getAllComponents().iterator();
            while (iter.hasNext()) {
              iter.next().paint(mmg);
            }         
            mmg.dispose();
          }
          // No pending hover preview, so the box shows the actual viewport.
          if (viewBox == null) {
            createViewBox();
          }
          g.drawImage(buffer, 0, 0, null);
          paintViewBox((Graphics2D)g);
        }
      }
      
      public void actualize () {
        dirty = true;          
      }
      
    }
      
  }
  
  private class ScalePanel extends JPanel {
	  
	private JSlider slider;
	
	private JTextField manualInput;
	
	private ScalePanel () {
	  setLayout(new BorderLayout());
      setBackground(new Color(Integer.parseInt(PropertyUtilities.getConfig("color.background"), 16)));
      // Values are percent of the default size, bounded by the configured minimum and maximum,
      // starting at 100.
      slider = new JSlider(Integer.parseInt(PropertyUtilities.getConfig("size.min%")), 
    	  Integer.parseInt(PropertyUtilities.getConfig("size.max%")), 100);
      slider.setBackground(new Color(Integer.parseInt(PropertyUtilities.getConfig("color.background"), 16)));
      slider.setFocusable(false);
      slider.setMajorTickSpacing(40);
      slider.setMinorTickSpacing(8);
      slider.setPaintTicks(true);
      slider.setPaintTrack(true);
      // Fires on user moves and on paint's setValue alike; each value goes to Scaler and into the
      // text field.
      slider.addChangeListener(new ChangeListener() {
        public void stateChanged(ChangeEvent e) {
        	Scaler.getInstance().setScaleSize(slider.getValue());
    		manualInput.setText(Integer.toString(slider.getValue()));
        }
      });
      add(slider, BorderLayout.CENTER);
      Scaler.getInstance().setScaleSlider(slider);
      manualInput = new JTextField("100", 4) {
    	  // The field shows a trailing percent sign; getText strips it so callers see only the
    	  // number.
    	  public String getText() {
    		  return super.getText().replaceAll("%", "");
    	  }
    	  @Override
    	  public void setText(String text) {
    		  // Every setText also stores the plain text as the component name, the fallback
    		  // restored when input fails to parse.
    		  setName(text);
    		  super.setText(text + "%");
    	  }
      };
      manualInput.setName(manualInput.getText());
      manualInput.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent e) {
			// four digits or more are above the maximum
			if (manualInput.getText().matches("[1-9][0-9]{3,}")) {
				// Replacing long digit strings before parsing also keeps values beyond int range
				// away from parseInt.
				manualInput.setText(Integer.toString(slider.getMaximum()));
			}
			// Out-of-range numbers are clamped and written back; with a minimum of 10, typing -5
			// becomes 10.
			try {
				int input = Integer.parseInt(manualInput.getText());
				if (input > slider.getMaximum()) {
					input = slider.getMaximum();
					manualInput.setText(Integer.toString(input));
				}
				if (input < slider.getMinimum()) {
					input = slider.getMinimum();
					manualInput.setText(Integer.toString(input));
				}
	        	Scaler.getInstance().setScaleSize(input);
			    manualInput.setName(Integer.toString(input));
			} catch (NumberFormatException exc) {
			    // Unparsable text such as abc is replaced by the last accepted value kept in the
			    // name.
			    manualInput.setText(Integer.toString(
			    	Integer.parseInt(manualInput.getName())));
			}
		}          
      });
      add(manualInput, BorderLayout.EAST);
	}
	/**
	 * Re-synchronises the controls on every paint: enabled while a project is open, disabled
	 * otherwise.
	 */
	public void paint(Graphics g) {
      Project project = DrawingField.getInstance().getCurrentProject();
      if (project != null) {
    	  if (!slider.isEnabled()) {
    		  slider.setEnabled(true);
    		  manualInput.setEnabled(true);
    	  }
    	  int defaultSize = Integer.parseInt(PropertyUtilities.getConfig("size.default"));
          // Model scale size as integer percent of the configured default: size 30 with default 20
          // gives 150. Out-of-range results are clamped and pushed back to Scaler.
          int value = project.getModel().getScaleSize() * 100 / defaultSize;
          if (value > slider.getMaximum()) {
        	value = slider.getMaximum();
        	Scaler.getInstance().setScaleSize(value);
          } else if (value < slider.getMinimum()) {
        	value = slider.getMinimum();
        	Scaler.getInstance().setScaleSize(value);
          }
          // Fires the change listener only when the value differs.
          slider.setValue(value);
          // keeps what the user is typing
          if (!manualInput.isFocusOwner()) {
    	    manualInput.setText(Integer.toString(value));
          }
      } else {
        	slider.setEnabled(false);
        	manualInput.setEnabled(false);
      }
      super.paint(g);
	}
  }
	  
}
