/*
 * Tracks a rubber-band rectangle in diagram coordinates. A press opens a zero-size box, and each
 * drag stretches it between the press point and the pointer, then redraws. The release selects
 * each component whose rendered bounds lie fully inside the box, or deselects it with Shift held,
 * then drops the box. The synchronized handlers share the selection rectangle, which is null while
 * no box is drawn.
 */
package er.control;

import er.Project;
import er.view.diagram.Component;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.util.Iterator;

import javax.swing.event.MouseInputAdapter;

public class SelectionBox extends MouseInputAdapter {
  private Project project;
  private Point startingPoint;
  private Rectangle selection;

  public SelectionBox(Project project) {
    this.project = project;

    startingPoint = null;
    selection = null;
  }

  @Override
  public synchronized void mousePressed(MouseEvent e) {
    // A box starts on any non-left button, or on the left button only while nothing is selected;
    // otherwise selection stays null and drag and release do nothing here.
    if (e.getButton() != MouseEvent.BUTTON1 ||
        project.getMarker().getSelectedComponents().isEmpty()) {
      startingPoint = project.getDiagram().convertPoint(
            new Point(e.getX(), e.getY()));
      selection = new Rectangle(startingPoint.x, startingPoint.y, 0, 0);
    }
  }

  @Override
   public synchronized void mouseDragged(MouseEvent e) {
    if (selection != null) {
      // get new point from eventer
      Point point = project.getDiagram().convertPoint(new Point(e.getX(), e.getY()));
      // span the selection between starting point and current point
      if (point.x < startingPoint.x) {
        // Width and height stay non-negative in any direction: from a start of (50, 40), a pointer
        // at (20, 60) gives x 20, width 30, y 40, height 20.
        selection.x = point.x;
        selection.width = startingPoint.x - point.x;
      }
      else {
        selection.x = startingPoint.x;
        selection.width = point.x - startingPoint.x;
      }
      if (point.y < startingPoint.y) {
        selection.y = point.y;
        selection.height = startingPoint.y - point.y;
      }
      else {
        selection.y = startingPoint.y;
        selection.height = point.y - startingPoint.y;
      }

      project.getDiagram().redraw();
    }
  }

  @Override
  public synchronized void mouseReleased(MouseEvent e) {
    Marker marker = project.getMarker();

    if (selection != null) {
      Iterator<Component> iter =
          project.getDiagram().getAllComponents().iterator();
      if (iter.hasNext()) {
        // setAddOnClick returns the previous setting, which is restored after the loop.
        boolean addOnClick = marker.setAddOnClick(true);

        while (iter.hasNext()) {
          Component c = iter.next();
          // select all components contained by frame
          if (selection.contains(c.getRenderer().getBounds())) {
            if (e.isShiftDown())
              // remove component from selection
              //   with shift-clicking
              marker.deselect(c);
            else
              marker.select(c);
          }
        }

        marker.setAddOnClick(addOnClick);
      }

      // A release without movement leaves a zero-size box, which isEmpty reports as empty, so no
      // redraw happens.
      if (!selection.isEmpty())
        project.getDiagram().draw();

      // and forget that area
      selection = null;
    }
  }

  public Rectangle getSelection() {
    // Returns a copy so callers can't change the live box; null while no box is drawn.
    if (selection != null)
      return selection.getBounds();

    return null;
  }
}
