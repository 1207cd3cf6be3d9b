/*
 * Implements diagram clipboard and selection operations as a singleton, plus an overlay text field
 * for renaming a diagram component in place. copyComponents duplicates a set of components and
 * rewires the copies' edge ends, and it backs both copying and repeated pasting.
 * copySelectedComponents keeps such copies in a buffer that pasteSelectedComponentsInto adds to a
 * project's model, centred on the mouse. Text editing starts with setInplaceEditing, which
 * detaches the diagram controller as mouse-motion listener. It ends when the field loses focus or
 * gets Enter, which calls finishTextEditing and reattaches the controller.
 */
package er.control;

import er.Project;
import er.model.Anchor;
import er.model.Anchor.NodeAnchor;
import er.model.AttributeModel;
import er.model.ComponentModel;
import er.model.EdgeModel;
import er.model.GeneralizationSpotModel;
import er.model.NameReservedException;
import er.util.PropertyUtilities;
import er.util.Util;
import er.view.DrawingField;
import er.view.MainFrame;
import er.view.Navigator;
import er.view.diagram.Attribute;
import er.view.diagram.AttributeEdge;
import er.view.diagram.Component;
import er.view.diagram.Diagram;
import er.view.diagram.Edge;
import er.view.diagram.Entity;
import er.view.diagram.GeneralizationEdge;
import er.view.diagram.GeneralizationSpot;
import er.view.diagram.Node;
import er.view.diagram.Relationship;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;

/**
 * Its only instance is created eagerly, so the copy buffer and the project it came from are shared
 * by every caller of getInstance.
 */
public class Editing
{
   private static Editing instance = new Editing();
   private Editing()
   {
   }
   public static Editing getInstance()
   {
      return instance;
   }
   
   /**
    * Project of the last copy or multi-paste; reset to null after a single paste.
    */
   private Project project = null;
   /**
    * Copies waiting to be pasted; they are detached from any diagram until a paste attaches them.
    */
   private ArrayList<Component> copiedComponents = new ArrayList<Component>();
   
   
   /**
    * A null project leaves both the buffer and the stored project unchanged.
    */
   public void copySelectedComponents(Project project)
   {
      if(project != null)
      {
         this.project = project;
         copiedComponents.clear();
         copiedComponents.addAll(copyComponents(this.project,project.getMarker().getSelectedComponents()).values());
      }
   }
   
   /**
    * Returns a map from each original to its copy; only the map's values are edge-free, since
    * edges chosen alone are replaced by their owner. Any Throwable is printed and the map built so
    * far is returned.
    */
   public HashMap<Component, Component> copyComponents(Project project, Collection<Component> originalComponents)
   {
      ArrayList<Component> selectedComponents = new ArrayList<Component>(originalComponents);
      ArrayList<Component> copies = new ArrayList<Component>();
      HashMap<Component,Component> copyOf = new HashMap<Component, Component>();
      
      Iterator<Component> iter;
      try
      {
	      if(project != null)
	      {
	         project.getDiagram().setWaitForDrawing(true);
	         // Iterates a snapshot so the loop can add owners to and remove edges from
	         // selectedComponents without disturbing its own iterator.
	         iter = new ArrayList<Component>(selectedComponents).iterator();
	         while(iter.hasNext())
	         {
	            Component c = iter.next();
	            // An attribute edge is not copied by itself; its attribute is copied instead, with
	            // no duplicate if it was already selected.
	            if(c instanceof AttributeEdge)
	            {
	               AttributeEdge edge = (AttributeEdge)c;
	               Attribute attribute = (Attribute)project.getDiagram().getComponent(edge.getModel().getAttribute());
	               if(!selectedComponents.contains(attribute))
		               selectedComponents.add(attribute);
	               selectedComponents.remove(edge);
	            }
	            else if(c instanceof GeneralizationEdge)
	            {
	               GeneralizationEdge edge = (GeneralizationEdge)c;
	               GeneralizationSpot generalization = (GeneralizationSpot)project.getDiagram().getComponent(edge.getModel().getGeneralizationSpot());
	               if(!selectedComponents.contains(generalization))
		               selectedComponents.add(generalization);
	               selectedComponents.remove(edge);
	            }
	         }
	         // Copies are appended in the same order as selectedComponents, so an index into one
	         // list finds the matching element of the other.
	         iter = selectedComponents.iterator();
	         while(iter.hasNext())
	         {
	            Component c = iter.next();
	            Component copy = c.copy();
	            copies.add(copy);
	            copyOf.put(c, copy);
	         }
	         iter = copies.iterator();
	         while(iter.hasNext())
	         {
	            Component c = iter.next();
	            if(c instanceof Attribute || c instanceof GeneralizationSpot)
	            {
	               EdgeModel edge;
	               if(c instanceof Attribute)
	                  edge = ((Attribute)c).getModel().getAttributeEdge();
	               else
	                  edge = ((GeneralizationSpot)c).getModel().getGeneralizationEdge();
	               // End 1 of a copied attribute's or spot's edge is re-pointed. If the node there
	               // was copied too, the edge docks to that copy; otherwise it becomes a free
	               // point anchor so the copy holds no link to an uncopied node.
	               Anchor anchor = edge.getAnchor(1);
	               if(anchor instanceof NodeAnchor)
	               {
	                  NodeAnchor nAnchor = (NodeAnchor)anchor;
	                  Node node = (Node)project.getDiagram().getComponent(nAnchor.getNode());
	                  // Example: selection [attributeEdge of X, entity E] becomes [E, X] and
	                  // copies [E', X']; X' edge's node E has index 0, so copies.get(0) gives E'.
	                  int index = selectedComponents.indexOf(node);
	                  if(index >= 0)
	                  {
	                     node = (Node)copies.get(index);
	                     node.getModel().dock(edge, 1);
	                     nAnchor.setNode(node.getModel());
	                     edge.setAnchor(nAnchor, 1);
	                  }
	                  else
	                     edge.setAnchor(nAnchor.getPointAnchor(), 1);
	               }
	            }
	         }
	         // Plain edges in the copy get the same treatment at both ends, 0 and 1, each end
	         // resolved on its own.
	         iter = copies.iterator();
	         while(iter.hasNext())
	         {
	            Component c = iter.next();
	            if(c instanceof Edge)
	            {
	               EdgeModel edge = ((Edge)c).getModel();
	               Anchor anchor = edge.getAnchor(0);
	               if(anchor instanceof NodeAnchor)
	               {
	                  NodeAnchor nAnchor = (NodeAnchor)anchor;
	                  Node node = (Node)project.getDiagram().getComponent(nAnchor.getNode());
	                  int index = selectedComponents.indexOf(node);
	                  if(index >= 0)
	                  {
	                     node = (Node)copies.get(index);
	                     node.getModel().dock(edge, 0);
	                     nAnchor.setNode(node.getModel());
	                     edge.setAnchor(nAnchor, 0);
	                  }
	                  else
	                     edge.setAnchor(nAnchor.getPointAnchor(), 0);
	               }
	               anchor = edge.getAnchor(1);
	               if(anchor instanceof NodeAnchor)
	               {
	                  NodeAnchor nAnchor = (NodeAnchor)anchor;
	                  Node node = (Node)project.getDiagram().getComponent(nAnchor.getNode());
	                  int index = selectedComponents.indexOf(node);
	                  if(index >= 0)
	                  {
	                     node = (Node)copies.get(index);
	                     node.getModel().dock(edge, 1);
	                     nAnchor.setNode(node.getModel());
	                     edge.setAnchor(nAnchor, 1);
	                  }
	                  else
	                     edge.setAnchor(nAnchor.getPointAnchor(), 1);
	               }
	            }
	         }
	         // Drawing resumes before the copies are detached; after this no copy belongs to a
	         // diagram until a paste attaches one.
	         project.getDiagram().setWaitForDrawing(false);
	         iter = copies.iterator();
	         while(iter.hasNext())
	            iter.next().setDiagram(null);
	      }
      }catch(Throwable t){t.printStackTrace();}
      return copyOf;
   }
   
   /**
    * Renders the current selection to a grayscale image and puts it on the system clipboard.
    */
   public void copyToClipboard(Project project)
   {
      System.gc();
      try
      {
         Diagram diagram = project.getDiagram();
         Collection<Component> selectedComponents = project.getMarker().getSelectedComponents();
         Iterator<Component> iter = selectedComponents.iterator();
         // An empty selection puts null on the clipboard instead of an image.
         if(iter.hasNext())
         {
         	Component c = iter.next();
	         // Bounds are read only after each component is attached to the diagram and
	         // modelChanged(null) has run on it.
	         c.setDiagram(diagram);
	         c.modelChanged(null);
	         Rectangle bounds = c.getRenderer().getBounds();
         while(iter.hasNext())
         {
            c = iter.next();
            c.setDiagram(diagram);
            c.modelChanged(null);
            bounds.add(c.getRenderer().getBounds());
         }
         // Pads the union of bounds by scaleSize/5 per side. Example: scaleSize 50 gives border
         // 10, so 100x40 at (20,30) becomes 120x60 at (10,20).
         int border = project.getModel().getScaleSize()/5;
         bounds.x -= border;
         bounds.y -= border;
         bounds.width += border + border;
         bounds.height += border + border;
         BufferedImage image = new BufferedImage(bounds.width, bounds.height, BufferedImage.TYPE_BYTE_GRAY);            
         Graphics2D g = image.createGraphics();
         g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
         Font font = new Font(PropertyUtilities.getConfig("font.name"), Font.PLAIN, diagram.getModel().getFontSize());
         g.setFont(font);
         // The background colour setting is parsed as a hexadecimal RGB integer.
         g.setColor(new Color(Integer.parseInt(PropertyUtilities.getConfig("color.background.diagram"), 16)));
         g.fillRect(0,0,bounds.width,bounds.height);
         // Shifts drawing so the padded top-left corner lands at pixel (0,0).
         g.transform(AffineTransform.getTranslateInstance(-bounds.x,-bounds.y));
         iter = selectedComponents.iterator();
         while(iter.hasNext())
            iter.next().paint(g);
         g.dispose();
         Util.setClipboard(image);
         }
         else
         	Util.setClipboard(null);
      }
      catch(Throwable t)
      {
         // Any failure, including a failed image allocation or a bad colour setting, ends in this
         // error dialog rather than propagating.
         JOptionPane.showMessageDialog(MainFrame.getInstance(),PropertyUtilities.getMessage("message.image_to_large_for_clipboard"),t.toString(),JOptionPane.ERROR_MESSAGE);
      }
      System.gc();
   }
   
   /**
    * Failures propagate to the caller; the docking setting and drawing state are restored in the
    * finally block either way.
    */
   public void pasteSelectedComponentsInto(Project project)
   	throws Throwable
   {
      if(project != null)
      {
         System.gc();
         // Automatic edge docking is switched off while pasting so the copies keep the anchors set
         // by copyComponents.
         String autoEdgeDocking = PropertyUtilities.getConfig("setting.autoEdgeDocking");
         PropertyUtilities.setConfig("setting.autoEdgeDocking", "false");
         project.getDiagram().setWaitForDrawing(true);
         try
         {
	         Iterator<Component> iter;
	         ArrayList<Component> pastedComponents = new ArrayList<Component>();
	         iter = copiedComponents.iterator();
	         if(iter.hasNext())
	         {
		         Component c = iter.next();
		         // Each copy is attached to the target diagram first so its renderer bounds can be
		         // united.
		         c.setDiagram(project.getDiagram());
		         Rectangle bounds = c.getRenderer().getBounds();
		         while(iter.hasNext())
		         {
		            c = iter.next();
		            c.setDiagram(project.getDiagram());
		            bounds.add(c.getRenderer().getBounds());
		         }
		         Point mouseLocation = project.getDiagram().getController().getMouseLocation();
		         // Offset that puts the pasted group's centre on the mouse. Example: centre
		         // (150,100), mouse (400,300) gives dx 250, dy 200.
		         int dx = (int)Math.round(mouseLocation.x - bounds.getCenterX());
		         int dy = (int)Math.round(mouseLocation.y - bounds.getCenterY());
		         iter = copiedComponents.iterator();
		         int garbageCounter = 0;
		         while(iter.hasNext())
		         {
		            // Adding the model makes the diagram create a view for it, which is then
		            // looked up by model.
		            ComponentModel model = iter.next().getModel();
		           	project.getModel().addComponent(model);
		           	Component component = project.getDiagram().getComponent(model);
		            pastedComponents.add(component);
		            if(model instanceof AttributeModel)
		            {
		            	// Edges were folded into their owners when copied, so an attribute's or
		            	// spot's edge view is fetched here to be moved with it.
		            	Component edge = project.getDiagram().getComponent(((AttributeModel)model).getAttributeEdge());
		            	pastedComponents.add(edge);
		            }
		            else if(model instanceof GeneralizationSpotModel)
		            {
		            	Component edge = project.getDiagram().getComponent(((GeneralizationSpotModel)model).getGeneralizationEdge());
		            	pastedComponents.add(edge);
		            }
		            // System.gc() runs after every 100 components; the counter carries over into
		            // the move loop.
		            if(++garbageCounter >= 100)
		            {
		               garbageCounter=0;
		               System.gc();
		            }
		         }
		         if(dx != 0 || dy !=0)
		         {
			         iter = pastedComponents.iterator();
			         while(iter.hasNext())
			         {
			            c = iter.next();
			            // A failed move is caught per component so the rest are still moved.
			            try
			            {
				            c.move(dx,dy);
				            if(++garbageCounter >= 100)
				            {
				               garbageCounter=0;
				               System.gc();
				            }
				        }
				        catch(Throwable e)
				        {
				          	System.gc();
				        }
			         }
		         }
	            // With multi-paste on, the pasted components are copied again so a later paste
	            // inserts fresh copies. Otherwise the buffer is emptied and the next paste does
	            // nothing.
	            if(Boolean.parseBoolean(PropertyUtilities.getConfig("setting.multiPaste")))
	            {
	            	System.out.println("debug3multi-paste");
	            	this.project = project;
	            	copiedComponents.clear();
	            	copiedComponents.addAll(copyComponents(this.project,pastedComponents).values());
	            }
	            else
	            {
	            	System.out.println("debug3single-paste");
	            	copiedComponents.clear();
	            	this.project = null;
	            }
	         }
         }
         catch(Throwable t)
         {
         	throw t;
         }
         finally
         {
	         // Restores the docking setting saved before the paste, even when pasting failed.
	         PropertyUtilities.setConfig("setting.autoEdgeDocking", autoEdgeDocking);
	         project.getDiagram().setWaitForDrawing(false);
	         System.gc();
         }
      }
   }
   
   /**
    * Removes the model of each component selected at entry; the selection is reset with
    * click(null) before any removal.
    */
   public void deleteSelectedComponents(Project project)
   {
      Iterator<Component> iter = project.getMarker().getSelectedComponents().iterator();
      project.getDiagram().setWaitForDrawing(true);
      project.getMarker().click(null);
      while(iter.hasNext())
         project.getModel().removeComponent(iter.next().getModel());
      project.getDiagram().setWaitForDrawing(false);
   }
   
   /**
    * click(null) clears the selection first; with add-on-click enabled, each later click adds a
    * component instead of replacing the selection.
    */
   public void selectAllComponents(Project project)
   {
      Iterator<Component> iter = project.getDiagram().getAllComponents().iterator();
      project.getDiagram().setWaitForDrawing(true);
      project.getMarker().click(null);
      // setAddOnClick returns the previous mode, which is restored afterwards.
      boolean addOnClick = project.getMarker().setAddOnClick(true);
      while(iter.hasNext())
         project.getMarker().click(iter.next());
      project.getMarker().setAddOnClick(addOnClick);
      project.getDiagram().setWaitForDrawing(false);
   }

   /**
    * Membership is tested against the collection obtained before click(null) resets the selection.
    * Each component not in it is then clicked in add-on-click mode.
    */
   public void invertSelectedComponents(Project project)
   {
      Collection<Component> selectedComponents = project.getMarker().getSelectedComponents();
      Iterator<Component> iter = project.getDiagram().getAllComponents().iterator();
      project.getDiagram().setWaitForDrawing(true);
      project.getMarker().click(null);
      boolean addOnClick = project.getMarker().setAddOnClick(true);
      while(iter.hasNext())
      {
         Component c = iter.next();
         if(!selectedComponents.contains(c))
            project.getMarker().click(c);
      }
      project.getMarker().setAddOnClick(addOnClick);
      project.getDiagram().setWaitForDrawing(false);
   }
   
   public Collection<Component> getCopiedComponents()
   {
      // Returns a fresh list so callers cannot change the buffer.
      return new ArrayList<Component>(copiedComponents);
   }
   
   /**
    * The controller stops receiving mouse motion while editing; the field's focus-lost and Enter
    * handlers add it back.
    */
   public void setInplaceEditing(Project project, Component component)
   {
   	if(project != null)
   	{
      	project.getDiagram().removeMouseMotionListener(project.getDiagram().getController());
	      EditingLayer editingLayer = new Editing.EditingLayer(component);
	      project.getDiagram().setEditingLayer(editingLayer);
	      editingLayer.getEditingField().requestFocusInWindow();
	      project.getDiagram().repaint();
      }
   }
   
   /**
    * Marks the end of text editing in the history and removes the overlay from the diagram.
    */
   public void finishTextEditing(Project project)
   {
      project.getHistory().SetTextEditingFinished();
      project.getDiagram().setEditingLayer(null);
   }
   
   ///////////////////////////////////////////////////////////////////////////////////
   // EDITING LAYER
   ///////////////////////////////////////////////////////////////////////////////////   
   
   public class EditingLayer
   	extends JPanel
   {
      /**
       * Component whose renderer bounds position the overlay on every paint.
       */
      private Component component;
      private EditingField editingField;
      private EditingLayer(Component component)
      {
         super(new BorderLayout(), true);
         // Starts at 1x1; the real bounds are applied in paint.
         setBounds(0,0,1,1);
         setOpaque(false);
         setBorder(null);
         this.component = component;      
         editingField = new EditingField(this, component);
         // Starts with the caret after the last character of the current name.
         editingField.setSelectionStart(editingField.getText().length());
         add(editingField, BorderLayout.CENTER);
      }
      public EditingField getEditingField()
      {
      	return editingField;
      }
      public void paint(Graphics g)
      {
      	Rectangle bounds = component.getRenderer().getBounds();
      	// Renderer bounds are in diagram coordinates; convertPointBack gives the location used for
      	// the panel's own bounds, so the field follows the component through moves and zooms.
      	bounds.setLocation(component.getDiagram().convertPointBack(bounds.getLocation()));
      	setBounds(bounds);
         editingField.paint(g);
      }
   }
   
   public class EditingField 
   	extends JTextField
   {
      private Component component;
      private EditingField(JPanel editingLayer, Component component)
      {
         // Only entities, relationships and attributes supply initial text; any other component
         // starts with an empty field.
         if(component instanceof Entity)
            setText(((Entity)component).getModel().getName());
         else if(component instanceof Relationship)
            setText(((Relationship)component).getModel().getName());
         else if(component instanceof Attribute)
            setText(((Attribute)component).getModel().getName());
         setOpaque(false);
         setHorizontalAlignment(SwingConstants.CENTER);
         setBorder(null);
         this.component = component;
         final Project project = this.component.getDiagram().getProject();
         // Foreground alpha is 0, so the field's own glyphs are not visible.
         setForeground(new Color(0,0,0,0));
         addCaretListener(new CaretListener()
         {
            public void caretUpdate(CaretEvent e)
            {
            	// On every caret change the model's name is compared with the field text and set
            	// only when they differ. A NameReservedException is swallowed, so the model keeps
            	// its previous name.
            	try
            	{
		               if(component instanceof Entity)
		               {
		                  String name = ((Entity)component).getModel().getName();
			               if(!name.equals(getText()))
			               {
			                  ((Entity)component).getModel().setName(getText());
			               }
		               }
		               else if(component instanceof Relationship)
		               {
		                  String name = ((Relationship)component).getModel().getName();
			               if(!name.equals(getText()))
			               {
			                  ((Relationship)component).getModel().setName(getText());
			               }
		               }
		               else if(component instanceof Attribute)
		               {
		                  String name = ((Attribute)component).getModel().getName();
			               if(!name.equals(getText()))
			               {
			                  ((Attribute)component).getModel().setName(getText());
			               }
		               }
			         }
			         catch(NameReservedException e1){}//if reserved, the text won't be changed
             }
         });
         addMouseListener(new MouseAdapter()
         {
            // Hovering the field repaints the diagram and takes keyboard focus.
            public void mouseEntered(MouseEvent e)
            {
               project.getDiagram().repaint();
               requestFocusInWindow();
            }
         });
         addFocusListener(new FocusListener()
         {  
            public void focusGained(FocusEvent e)
            {
               project.getDiagram().repaint();
            }
            public void focusLost(FocusEvent e)
            {
            	finishTextEditing(project);
               // Removing the controller before adding it keeps a single registration, even if
               // Enter already added it back before focus was lost.
               project.getDiagram().removeMouseMotionListener(project.getDiagram().getController());
               project.getDiagram().addMouseMotionListener(project.getDiagram().getController());
               project.getDiagram().repaint();
               Navigator.getInstance().actualize();
            }
         }); 
         addKeyListener(new KeyAdapter()
         {
            public void keyTyped(KeyEvent e)
            {
               // Enter runs the same clean-up as losing focus and then moves focus to the drawing
               // field; other keys only repaint the overlay.
               if(e.getKeyChar() == '\n')
               {
                  finishTextEditing(project);
                  project.getDiagram().removeMouseMotionListener(project.getDiagram().getController());
                  project.getDiagram().addMouseMotionListener(project.getDiagram().getController());
                  DrawingField.getInstance().requestFocusInWindow();
                  project.getDiagram().repaint();
                  Navigator.getInstance().actualize();
               }
               else
                  editingLayer.repaint();
            }
         });
      }
      public void paint(Graphics g)
      {
         // The font is rebuilt from configuration and the diagram's font size on each paint, so
         // zoom changes reach the field. setFont is called only when the font actually differs.
         Font font = new Font(PropertyUtilities.getConfig("font.name"), Font.PLAIN, component.getDiagram().getModel().getFontSize());
         if(!font.equals(getFont()))
            setFont(font);
         // Text antialiasing is turned on only when the configuration setting parses as true.
         if(Boolean.parseBoolean(PropertyUtilities.getConfig("setting.graphics.antialiasing")))
         {
            Graphics2D g2d = (Graphics2D)g;
            g2d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
            super.paint(g2d);
         }
         else
            super.paint(g);
      }
   }
}
