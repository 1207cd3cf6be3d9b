/*
 * Moves a window along with mouse drags that begin with one of the configured buttons. start
 * attaches this adapter to the window as both mouse and motion listener, and stop detaches it. A
 * press with a valid button records the pointer's screen position. Each following drag moves the
 * window by the pointer's change since the last recorded position, then stores the new position.
 * Release ends the drag.
 */
package er.util;

import java.awt.Component;
import java.awt.IllegalComponentStateException;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.MouseEvent;

import javax.swing.event.MouseInputAdapter;

/**
 * This class allows to drag a Window by pressing one of the given mouse buttons.
 *
 */
public class WindowDragger extends MouseInputAdapter {

  private Window window;
  /**
   * Last pointer position in screen coordinates; the window moves under the pointer, so component
   * coordinates would drift.
   */
  private Point coordinates;
  private int[] mouseButtons;
  private boolean mustDrag;

  public WindowDragger(Window window, int[] mouseButtons) {
    this.window = window;
    this.coordinates = new Point();
    this.mouseButtons = mouseButtons;
    this.mustDrag = false;
  }

  public void start() {
    window.addMouseListener(this);
    window.addMouseMotionListener(this);
  }

  public void stop() {
    window.removeMouseListener(this);
    window.removeMouseMotionListener(this);
  }

  @Override
  public void mousePressed(MouseEvent e) {
    this.mustDrag = validButton(e);
    if (mustDrag) {
      synchronized (coordinates) {
        coordinates = getLocationOnScreen(e);
      }
    }
  }

  @Override
  public void mouseReleased(MouseEvent e) {
    this.mustDrag = false;
  }

  @Override
  public void mouseDragged(MouseEvent e) {
    if (mustDrag) {
      synchronized (coordinates) {
        Point old = window.getLocation();
        Point newCoordinates = getLocationOnScreen(e);

        // Window at (100,100), last pointer (300,200), new pointer (310,195) gives a new location
        // of (110,95).
        window.setLocation(old.x + (newCoordinates.x - coordinates.x), old.y + (newCoordinates.y - coordinates.y));
        coordinates = newCoordinates;
      }
    }
  }

  private Point getLocationOnScreen(MouseEvent e) {
    Point eventLocationOnScreen;
    try {
      eventLocationOnScreen = ((Component) e.getSource()).getLocationOnScreen();
      eventLocationOnScreen.translate(e.getPoint().x, e.getPoint().y);
    } catch (IllegalComponentStateException exc) {
      // Thrown when the source component is not showing on screen; the origin is used instead.
      return new Point(0, 0);
    }
    return eventLocationOnScreen;
  }

  private boolean validButton(MouseEvent e) {
    // On a press this is the button that went down, which is matched against the configured
    // buttons.
    int mouseButton = e.getButton();
    for (int i = 0; i < mouseButtons.length; i++) {
      if (mouseButtons[i] == mouseButton) {
        return true;
      }
    }
    return false;
  }
}
