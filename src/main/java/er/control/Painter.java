package er.control;

import er.Project;
import er.util.ImageUtil;
import er.util.PropertyUtilities;
import er.view.DrawingField;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Transparency;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.util.concurrent.locks.LockSupport;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Singleton thread that paints the diagram into an offscreen buffer and copies that buffer to the
 * screen. Redraw requests that come in before it runs make only one paint.
 */
public class Painter extends Thread {
  private static Painter instance = new Painter();
  // buffer image
  public BufferedImage buffer;

  private Painter() {
    // reference to image buffer
    // to prevent from flickering
    buffer = ImageUtil.createAcceleratedImage(1, 1, Transparency.OPAQUE);
  }

  // Singleton
  public static Painter getInstance() {
    return instance;
  }

  /**
   * Volatile because both the painter thread and the calling threads read and write these flags.
   */
  private volatile boolean repaint = false;
  private volatile boolean wait = false;
  // held while painting and while the drawing is stopped
  private final ReentrantLock lock = new ReentrantLock();

  /**
   * Returns true only when it painted. It returns false while drawing is stopped or when there is
   * no current project.
   */
  public boolean instantPaint() {
    if (!wait) {
      Project project =
          DrawingField.getInstance().getCurrentProject();
      if (project != null) {
        Rectangle viewBounds =
            project.getDiagram().getBounds();
        if (viewBounds.width != buffer.getWidth()
            || viewBounds.height != buffer.getHeight()) {
          // Image sizes must be positive, so an empty diagram still gets a 1x1 buffer.
          buffer = ImageUtil.createAcceleratedImage(
              Math.max(viewBounds.width, 1),
              Math.max(viewBounds.height, 1),
              Transparency.OPAQUE);
        }

        Graphics2D g = buffer.createGraphics();
        paintClip(g);
        g.dispose();

        // With focus, the buffer is drawn straight away. Without focus, a repaint is queued and
        // paint() copies the buffer later.
        if (DrawingField.getInstance().hasFocus())
          show();
        else
          project.getDiagram().repaint();

        return true;
      }
    }

    return false;
  }

  public void paint(Graphics g) {
    // this paint holds the tree lock, which the painter thread may wait for
    // while it holds the lock: then it shows the buffer itself when done
    if (lock.tryLock()) {
      try {
        g.drawImage(buffer, 0, 0, null);
      } finally {
        lock.unlock();
      }
    }
  }

  private void show() {
    Project project = DrawingField.getInstance().getCurrentProject();
    if (project != null) {
      Graphics g = project.getDiagram().getGraphics();
      // getGraphics gives null while the diagram isn't displayable.
      if (g != null) {
        g.drawImage(buffer, 0, 0, null);
        g.dispose();
      }
    }
  }

  public void paintClip(Graphics2D g) {
    Project project = DrawingField.getInstance().getCurrentProject();
    if (project != null) {
      // get offset now from viewport
      Point offset = project.getDiagram().getOffset();
      // set it to image, for simple
      g.setTransform(AffineTransform.getTranslateInstance(-offset.x, -offset.y));

      // Holding the lock while rendering makes setWaitForDrawing(true) wait until a paint in
      // progress is done.
      lock.lock();
      try {
        // the drawing may have been stopped since instantPaint checked it
        if (!wait)
          project.getDiagram().getRenderer().paint(g);
        else
          repaint = true;
      } finally {
        lock.unlock();
      }
    }
  }

  /**
   * Paints the whole diagram onto a sheet with its top-left at the origin: bounds starting at
   * (-50,30) are shifted by (50,-30).
   */
  public void paintWhole(Graphics2D g) {
    Project project = DrawingField.getInstance().getCurrentProject();
    if (project != null) {
      // get bounds of the whole diagram
      Rectangle bounds = project.getDiagram().getRenderer().getBounds();

      // getting default diagram's background
      g.setColor(new Color(Integer.parseInt(
          PropertyUtilities.getConfig("color.background.diagram"),
          16)));
      // make full paint of "paper-sheet"
      g.fillRect(0, 0, bounds.width, bounds.height);
      // set it to image, for simple
      g.transform(AffineTransform.getTranslateInstance(
          -bounds.x, -bounds.y));

      // clearing all selections before printing
      project.getMarker().click(null);
      // update images
      project.getDiagram().getRenderer().forceDiagramComponentsDrawing();

      lock.lock();
      try {
        project.getDiagram().getRenderer().paintWhole(g);
      } finally {
        lock.unlock();
      }
      // again: restore real state after drawing on sheet.
      project.getDiagram().getRenderer().forceDiagramComponentsDrawing();
    }
  }

  /**
   * Stopping takes the lock, so it returns only after the current paint ends. Resuming replays any
   * redraw asked for meanwhile.
   */
  public void setWaitForDrawing(boolean b) {
    if (b) {
      lock.lock();
      try {
        wait = true;
      } finally {
        lock.unlock();
      }
    }
    else {
      wait = false;
      if (repaint)
        redraw();
    }
  }

  public void redraw() {
    // Set even while drawing is stopped, so setWaitForDrawing(false) can replay the request.
    repaint = true;

    if (!wait) {
      Project project =
          DrawingField.getInstance().getCurrentProject();

      if (project != null) {
        if (project.getHistory() != null)
          project.getHistory().admitRecording();

        LockSupport.unpark(this);

        if (project.getViewPort() != null)
          project.getViewPort().actualize();
      }
    }
  }

  public void draw() {
    Project project =
        DrawingField.getInstance().getCurrentProject();
    if (project != null) {
      // update images
      project.getDiagram().getRenderer().forceDiagramComponentsDrawing();
      redraw();
    }
  }

  @Override
  public void run() {
    while (!interrupted()) {
      // Parks unless a repaint is pending. Park can return for no reason, so the wait flag is
      // checked again below.
      if (!repaint || wait)
        LockSupport.park();

      if (wait)
        continue;

      repaint = false;
      instantPaint();

      try {
        // The pause limits how often it paints. Requests made during it leave repaint set, so the
        // next pass paints without parking.
        sleep(Integer.parseInt(
            PropertyUtilities.getConfig("setting.graphics.delay")));
      }
      catch (InterruptedException ex) {
        interrupt();
      }
    }
  }
}
