package er.control;

import er.Project;
import er.util.PropertyUtilities;
import er.util.Util;
import er.view.Navigator;
import er.view.diagram.Component;
import er.view.diagram.Node;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.locks.LockSupport;

import javax.swing.JScrollBar;
import javax.swing.SwingUtilities;
import javax.swing.event.MouseInputAdapter;

/**
 * Drags the selected components as dummies and moves the real components only on release, by the
 * whole translation of that drag. Two daemon threads auto-scroll the view while the pointer stays
 * near a border.
 */
public class Mover extends MouseInputAdapter {
  // project for current context
  private Project project;
  // coordinates to mark previous position of mouse
  private Point coordinates;
  // accumulation variable for translation of one movement
  private Point wholeDiff;
  // clones of components to move
  private HashMap<Component, Component> dummyComponents;
  // drag enable
  private boolean dragEnabled;
  // two threads to watch mouse moves near to borders
  // first thread to monitor drawing panel, second - the visible view on it
  private ExtensionThread extender = new ExtensionThread();
  private TranslationThread translator = new TranslationThread();
  // thread in use now
  private Thread currentThread = null;
  // last watched event
  private MouseEvent lastEvent = null;

  public Mover(Project project) {
    Util.throwExceptionOnNull(project, "project");

    this.project = project;

    coordinates = new Point();
    wholeDiff = new Point();
    dummyComponents = new HashMap<Component, Component>();
    dragEnabled = false;

    // the threads must not keep the program running
    extender.setDaemon(true);
    translator.setDaemon(true);
    // Both threads park right away and wake only when extendedDragging hands them an event.
    extender.start();
    translator.start();
  }


  /**
   * Makes a dummy for each selected component that has none yet. Calling this again keeps the
   * existing dummies and their offsets.
   */
  public void makeDummyComponents() {
    // here we transform selected components and append to

    Marker marker = project.getMarker();
    Iterator<Component> iter = marker.getSelectedComponents().iterator();
    // the scrolling threads and the painter read the map
    synchronized (dummyComponents) {
      while (iter.hasNext()) {
        // transform each component from component list
        // and add returned value as value to some key

        Component component = iter.next();
        if (!dummyComponents.containsKey(component)) {
          component.toDummy(dummyComponents);
        }
      }
    }

		project.getDiagram().redraw();
  }

  /**
   * Returns a copy, so callers can iterate it outside the lock while the threads change the map.
   */
  public ArrayList<Component> getDummyComponents() {
    // converting map of component->dummy to simple list of dummies
    synchronized (dummyComponents) {
      return new ArrayList<Component>(dummyComponents.values());
    }
  }

  public void clearDummyComponents() {
    synchronized (dummyComponents) {
      dummyComponents.clear();
    }
  }

  /**
   * Returns a copy, so callers can't alter the running total.
   */
  public Point getAbsoluteTranslation() {
    // getting monitoring variable of total translation for one movement
    return wholeDiff.getLocation();
  }

  @Override
  public void mouseReleased(MouseEvent e) {
    Collection<Component> nodes = new ArrayList<Component>();
    Collection<Component> components = new ArrayList<Component>();
    synchronized (dummyComponents) {
      for (Component c: dummyComponents.keySet())
        if (c instanceof Node)
          nodes.add(c);
        else
          components.add(c);
    }
    // Nodes go after all other components, so the loop below moves non-node components first.
    components.addAll(nodes);

    if (!components.isEmpty()) {
      // Only a left-button release applies the move. Any other button drops the dummies and leaves
      // the components where they were.
      if (e.getButton() == MouseEvent.BUTTON1) {
        synchronized (coordinates) {
          // A press without a drag leaves a zero total, so nothing is moved.
          if (wholeDiff.x != 0 || wholeDiff.y != 0) {
            // non-node components are moved before the nodes
            for (Component component: components)
              component.move(wholeDiff.x, wholeDiff.y);
          }
        }
      }

      // tear down dummies from map
      clearDummyComponents();

      // actualize view
      project.getDiagram().draw();
    }

    // The scrolling threads check this flag and park on their next pass.
    dragEnabled = false;
  }

  @Override
  public void mousePressed(MouseEvent e) {
    synchronized (coordinates) {
      // Stored in model coordinates, and the total is reset, so every press starts a new movement.
      coordinates.setLocation(project.getDiagram().convertPoint(
              new Point(e.getX(), e.getY())));
      wholeDiff.setLocation(0, 0);
    }

    // every button may scroll the view while dragging
    dragEnabled = true;
  }

  @Override
  public void mouseDragged(MouseEvent e) {
    if (dragEnabled) {
      Collection<Component> components = getDummyComponents();
      // only the left button moves components
      if (!components.isEmpty() && SwingUtilities.isLeftMouseButton(e)) {
        Point point;
        // moving must be synchronized
        synchronized(coordinates) {
          point = project.getDiagram().getController().getMouseLocation();
          // Step since the last event: for a previous point (100,50) and a mouse at (112,47), the
          // step is (12,-3). wholeDiff adds it up for the release.
          point.translate(-coordinates.x, -coordinates.y);
          coordinates.setLocation(project.getDiagram().getController().getMouseLocation());
          wholeDiff.translate(point.x, point.y);
        }

        // move dummies if needed
        for (Component component: components) {
          // Dummies follow each step; the real components move only once, in mouseReleased.
          component.move(point.x, point.y);
        }
      }

      // possible start auto-scroll process
      extendedDragging(e);
    }
  }

  /**
   * Picks the scrolling thread from where the pointer is. Inside the drawing's border stripe, the
   * extender runs, and only while components are dragged. Otherwise, inside the view's border
   * stripe, the translator runs. Anywhere else, neither runs.
   */
  public void extendedDragging(MouseEvent e) {
    // determine whether the mouse pointer is in the border zone;
    // events already consumed by the scrolling threads are skipped
    if (e.isConsumed())
      return;

    // get point in canvas system of coordinates
    Point newPoint = project.getDiagram().getController().getMouseLocation();
    // get default border width

    int dragStripe = Integer.parseInt(PropertyUtilities.getConfig(
        "setting.dragborder.width"));

    Rectangle drawingBounds =
        project.getViewPort().getDrawingBounds();
    // construct threads switch
    // self-borders of drawing-area
    Rectangle innerDrawingBounds = drawingBounds.getBounds();
    // Shrinks the rectangle by the stripe on each side: bounds (0,0,800,600) with a stripe of 20
    // give (20,20,760,560).
    innerDrawingBounds.x += dragStripe;
    innerDrawingBounds.y += dragStripe;
    innerDrawingBounds.width -= dragStripe + dragStripe;
    innerDrawingBounds.height -= dragStripe + dragStripe;

    // if dragging arrow-target near to border of drawing-panel,
    // so not need check existing view border
    if (!innerDrawingBounds.contains(newPoint)) {
      // extending is only done while components are moved
      if (!dummyComponents.isEmpty()) {
        currentThread = extender;
        lastEvent = e;
        // A thread that is already running reads lastEvent on its next pass, so only a parked one
        // needs waking.
        if (!extender.running)
          LockSupport.unpark(extender);
      }
    }
    else {
      // get view bounds to check by horizontal
      Rectangle viewBounds = project.getViewPort().getViewBounds();

      // border
      Rectangle innerViewBounds = viewBounds.getBounds();
      innerViewBounds.x += dragStripe;
      innerViewBounds.y += dragStripe;
      innerViewBounds.width -= dragStripe + dragStripe;
      innerViewBounds.height -= dragStripe + dragStripe;

      if (!innerViewBounds.contains(newPoint)) {
        currentThread = translator;
        lastEvent = e;
        if (!translator.running)
          LockSupport.unpark(translator);
      }
      else {
        // With no current thread, a running thread parks at its next check.
        currentThread = null;
        lastEvent = null;
      }
    }
  }

  /**
   * While components are dragged past the drawing border, this thread widens the scrollbar range
   * and scrolls to the new end, so the drawing grows. It then replays the drag so the dummies
   * follow.
   */
  private class ExtensionThread extends Thread {
    boolean running = true;

    @Override
    public void run() {
      // for counting time from mouse-drag event...
      long lastTime = 0;

      //while me is not interrupted
      while (!interrupted()) {
        // if void mouse event...
        MouseEvent e = lastEvent;
        // Sleeps until it is the chosen thread, an event is there, a drag is going on and
        // something is being moved.
        while (currentThread != this || e == null || !dragEnabled ||
            dummyComponents.isEmpty()) {
          // ...sleep, waiting for event
          running = false;
          LockSupport.park();
          // need to zeroing base time for dragging event handling,
          // after unpark for actual threads reason
          lastTime = 0;
          running = true;
          e = lastEvent;
        }

        // consuming event to prevent from other methods to spend time for it
        e.consume();

        // converting to model point
        Point newPoint = project.getDiagram().convertPoint(
            new Point(e.getX(), e.getY()));

        int dragStripe = Integer.parseInt(PropertyUtilities.getConfig(
            "setting.dragborder.width"));

        Rectangle drawingBounds =
          project.getViewPort().getDrawingBounds();
        // construct threads switch
        // self-borders of drawing-area
        Rectangle innerDrawingBounds = drawingBounds.getBounds();
        innerDrawingBounds.x += dragStripe;
        innerDrawingBounds.y += dragStripe;
        innerDrawingBounds.width -= dragStripe + dragStripe;
        innerDrawingBounds.height -= dragStripe + dragStripe;

        // by all axes... something like direction of exceeding
        if (!innerDrawingBounds.contains(newPoint)) {
          // then we must determine what scrollbar to move
          // by horizontal
          JScrollBar hBar = project.getViewPort().getHorizontalBar();
          // by vertical
          JScrollBar vBar = project.getViewPort().getVerticalBar();

          // defining time speed
          if (lastTime > 0) {
            long diff = System.currentTimeMillis() - lastTime;
            // The step scales with the time since the last step, with 40 ms as the base: a stripe
            // of 20 after 60 ms gives 30 pixels.
            dragStripe = (int) (dragStripe * diff / 40.f);
          }
          lastTime = System.currentTimeMillis();

          // if drawing area gets too small, get it back as larger
          // that has exceeded, and increase extent
          if (newPoint.getX() < innerDrawingBounds.getMinX()) {
            // The minimum is lowered first, so the value can be set to the new edge.
            hBar.setMinimum(hBar.getMinimum() - dragStripe);
            hBar.setValue(hBar.getMinimum());
          }
          else if (newPoint.getX() > innerDrawingBounds.getMaxX()) {
            hBar.setMaximum(hBar.getMaximum() + dragStripe);
            hBar.setValue(hBar.getMaximum());
          }
          if (newPoint.getY() < innerDrawingBounds.getMinY()) {
            vBar.setMinimum(vBar.getMinimum() - dragStripe);
            vBar.setValue(vBar.getMinimum());
          }
          else if (newPoint.getY() > innerDrawingBounds.getMaxY()) {
            vBar.setMaximum(vBar.getMaximum() + dragStripe);
            vBar.setValue(vBar.getMaximum());
          }

          // only moving listeners should be asked
          MouseMotionListener[] listeners =
              project.getDiagram().getMouseMotionListeners();

          // The replayed event is already consumed, so Mover.mouseDragged moves the dummies but
          // its extendedDragging returns early and doesn't switch threads.
          for (int i = 0; i < listeners.length; i++)
            if (listeners[i] != this)
              listeners[i].mouseDragged(e);
          // The scrollbar range has changed, so the navigator overview is refreshed.
          Navigator.getInstance().actualize();
        }

        try {
          // Sets the rate of about one step per 30 ms. An interrupt sets the flag again, so the
          // outer loop ends.
          sleep(30);
        }
        catch (InterruptedException ex) {
          this.interrupt();
        }
      }
    }
  }

  /**
   * Scrolls inside the existing range without widening it. Unlike the extender, it also runs when
   * no components are dragged, as during a selection drag.
   */
  private class TranslationThread extends Thread {
    boolean running = false;

    @Override
    public void run() {
      long lastTime = 0;

      while (!interrupted()) {
        // if void mouse event...
        MouseEvent e = lastEvent;
        while (currentThread != this || e == null || !dragEnabled) {
          // ...sleep, waiting for event
          running = false;
          LockSupport.park();
          // need to zeroing base time for dragging event handling,
          // after unpark for actual threads reason
          lastTime = 0;
          running = true;
          e = lastEvent;
        }
        // consuming event to prevent from other methods to spend time for it
        e.consume();
        // converting to model point
        Point newPoint = project.getDiagram().convertPoint(
            new Point(e.getX(), e.getY()));

        int dragStripe = Integer.parseInt(PropertyUtilities.getConfig(
            "setting.dragborder.width"));

        // get view bounds to check by horizontal and vertical
        Rectangle viewBounds = project.getViewPort().getViewBounds();

        // border
        Rectangle innerViewBounds =
            viewBounds.getBounds();
        innerViewBounds.x += dragStripe;
        innerViewBounds.y += dragStripe;
        innerViewBounds.width -= dragStripe + dragStripe;
        innerViewBounds.height -= dragStripe + dragStripe;

        // by all axes... something like direction of exceeding
        if (!innerViewBounds.contains(newPoint)) {
          // then we must determine what scrollbar to move
          // by horizontal
          JScrollBar hBar =
              project.getViewPort().getHorizontalBar();
          // by vertical
          JScrollBar vBar =
              project.getViewPort().getVerticalBar();

          // defining time speed
          if (lastTime > 0) {
            long diff = System.currentTimeMillis() - lastTime;
            dragStripe = (int) (dragStripe * diff / 40.f);
          }
          lastTime = System.currentTimeMillis();

          // moving alerting bars
          if (newPoint.getX() < innerViewBounds.getMinX())
            hBar.setValue(hBar.getValue() - dragStripe);
          else if (newPoint.getX() > innerViewBounds.getMaxX())
            hBar.setValue(hBar.getValue() + dragStripe);

          // The axes are checked on their own, so a corner scrolls both ways at once.
          if (newPoint.getY() < innerViewBounds.getMinY())
            vBar.setValue(vBar.getValue() - dragStripe);
          else if (newPoint.getY() > innerViewBounds.getMaxY())
            vBar.setValue(vBar.getValue() + dragStripe);

          // only moving listeners should be asked
          MouseMotionListener[] listeners =
              project.getDiagram().getMouseMotionListeners();

          for (int i = 0; i < listeners.length; i++)
            if (listeners[i] != this)
              listeners[i].mouseDragged(e);

        }

        try {
          sleep(30);
        }
        catch (InterruptedException ex) {
          this.interrupt();
        }
      }
    }
  }

  /**
   * Asks both scrolling threads to stop.
   */
  @Override
  protected void finalize() throws Throwable {
    extender.interrupt();
    translator.interrupt();

    super.finalize();
  }
}
