package er.util;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Image;
import java.awt.Point;
import java.awt.Shape;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.geom.AffineTransform;
import java.awt.geom.Line2D;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.swing.LookAndFeel;
import javax.swing.UIManager;

import org.fife.plaf.Office2003.Office2003LookAndFeel;

/**
 * Simple Container for utility functions
 */
public class Util {

  /**
   * These are distinct bits, but every method here switches on a single value, so a combination
   * such as DIR_NORTH | DIR_EAST falls into the default branch.
   */
  public static final int DIR_NORTH = 1;
  public static final int DIR_EAST = 2;
  public static final int DIR_SOUTH = 4;
  public static final int DIR_WEST = 8;

  public static final double FACTOR_RADTODEG = 180.0 / Math.PI;
  public static final double FACTOR_DEGTORAD = Math.PI / 180.0;

  /**
   * This method centers the frame on the screen.
   */
  public static void centerWindow(Window w) {
    // Centers the window in the free screen space, e.g. screen 1920 wide and window 600 gives x =
    // (1920 - 600) / 2 = 660.
    Dimension win = w.getSize(), screen = Toolkit.getDefaultToolkit().getScreenSize();
    // Clamping the size to the screen keeps the free space from going negative, so an oversized
    // window is placed at 0 rather than off screen.
    if (win.height > screen.height) win.height = screen.height;
    if (win.width > screen.width) win.width = screen.width;
    w.setLocation((screen.width - win.width) / 2, (screen.height - win.height) / 2);
  }

  /**
   * This method centers the frame on the screen, shifted towards the given direction.
   */
  public static void centerWindow(Window w, int affinityDirection) {
    Dimension win = w.getSize(), screen = Toolkit.getDefaultToolkit().getScreenSize();
    if (win.height > screen.height) win.height = screen.height;
    if (win.width > screen.width) win.width = screen.width;
    
    // The free space is split 1/3 to 2/3 toward the given side, e.g. 1320 free pixels give x = 440
    // for DIR_WEST and x = 880 for DIR_EAST.
    switch (affinityDirection) {
      case DIR_NORTH:
        w.setLocation((screen.width - win.width) / 2, (screen.height - win.height) / 3);
        break;
      case DIR_EAST:
        // Multiplying before dividing keeps integer precision; (1320 * 2) / 3 is 880.
        w.setLocation((screen.width - win.width) * 2 / 3, (screen.height - win.height) / 2);
        break;
      case DIR_SOUTH:
        w.setLocation((screen.width - win.width) / 2, (screen.height - win.height) * 2 / 3);
        break;
      case DIR_WEST:
        w.setLocation((screen.width - win.width) / 3, (screen.height - win.height) / 2);
        break;
      default:
        w.setLocation((screen.width - win.width) / 2, (screen.height - win.height) / 2);
        break;
    }
  }

  /**
   * Uses the default screen device only; passing null to setFullScreenWindow returns that device
   * to windowed mode.
   */
  public static void setFullscreen(Frame fullscreen) {
    GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
    GraphicsDevice graphicsDevice = ge.getDefaultScreenDevice();

    graphicsDevice.setFullScreenWindow(fullscreen);
  }

  /**
   * Returns false only when the launcher throws IOException; the message goes to standard error.
   */
  public static boolean displayURL(String url) {
    try {
      BrowserLauncher.openURL(url);
    } catch (IOException e) {
      System.err.println(e.getMessage());
      return false;
    }
    return true;
  }

  public static void setClipboard(Image data) {
    ImageSelection is = new ImageSelection(data);
    Toolkit.getDefaultToolkit().getSystemClipboard().setContents(is,
            null);
  }

  /**
   * Compares the version strings character by character, not as numbers; "1.6.0_20" passes because
   * '6' sorts after '5'.
   */
  public static boolean checkJavaVersion() {
    String vers = System.getProperty("java.version");
    System.out.println("Your Java VM Version is " + vers);
    if (vers.compareTo("1.5.0") >= 0) {
      return true;
    }
    return false;
  }

  public static boolean isWindowsSystem() {
    String osName = System.getProperty("os.name");
    // Throws NullPointerException if the os.name property is unset.
    return osName.startsWith("Windows");
  }

  public static boolean isMacSystem() {
    String osName = System.getProperty("os.name");
    return osName.startsWith("Mac OS");
  }

  /**
   * Catching Throwable also turns a missing look-and-feel class, which fails as an Error, into a
   * false result.
   */
  public static boolean setCustomLookAndFeel() {
    try {
      LookAndFeel laf;
      laf = new Office2003LookAndFeel();
      UIManager.setLookAndFeel(laf);
    } catch (Throwable ex) {
      ex.printStackTrace();
      return false;
    }
    return true;
  }

  public static boolean setWindowsLookAndFeel() {
    String theme = "com.sun.java.swing.plaf.windows.WindowsLookAndFeel";
    try {
      UIManager.LookAndFeelInfo[] looks = UIManager.getInstalledLookAndFeels();
      // The theme is set only when it is listed as installed, so setLookAndFeel is not asked to
      // load an absent class.
      for (int i = 0; i < looks.length; i++) {
        if (looks[i].getClassName().equals(theme)) {
          // When the custom look and feel loads it replaces the Windows one; its result is
          // ignored, so true is returned as soon as the Windows theme is installed.
          UIManager.setLookAndFeel(theme);
          setCustomLookAndFeel();
          return true;
        }
      }
    } catch (Exception exc) {
      System.err.println(exc);
    }
    return false;
  }

  public static boolean setMacLookAndFeel() {
    String theme = "apple.laf.AquaLookAndFeel";
    try {
      UIManager.LookAndFeelInfo[] looks = UIManager.getInstalledLookAndFeels();
      for (int i = 0; i < looks.length; i++) {
        if (looks[i].getClassName().equals(theme)) {
          UIManager.setLookAndFeel(theme);
          return true;
        }
      }
    } catch (Exception exc) {
      System.err.println(exc);
    }
    return false;
  }

  public static boolean setJavaLookAndFeel() {
    String theme = "javax.swing.plaf.metal.MetalLookAndFeel";
    try {
      UIManager.LookAndFeelInfo[] looks = UIManager.getInstalledLookAndFeels();
      for (int i = 0; i < looks.length; i++) {
        if (looks[i].getClassName().equals(theme)) {
          UIManager.setLookAndFeel(theme);
          return true;
        }
      }
    } catch (Exception exc) {
      System.err.println(exc);
    }
    return false;
  }

  /**
   * This method returns all ZipEntrys from directory. This do not contain
   * sub-directories all files from or this sub-directories files.
   * But it also returns the directories in <code>directory</code>
   * 
   * e.g.
   * /texture.rar
   * |-/foo/x.tex
   * |-/foo/s.tex
   * |-/bar/z.tex
   * 
   * getEntriesInZipDirectory("texture.rar","/foo/") returns x.tex and s.tex
   * 
   * 
   * @param zipFile
   * @param directory 
   * @param file_directory_all If <code>null</code> file and directory are contained
   *                           in the returned ZipEntry list. This parameter can
   *                           be used to order the list or only select a list
   *                           of files or directories.
   *                           If this value is <code>true</code> only files are
   *                           contained in the list. If the value is <code>false</code>
   *                           only directories are returned in the list.
   * @return
   * @throws java.io.IOException
   */
  public static ArrayList<ZipEntry> getEntriesInZipDirectory(String zipFile, String directory, Boolean file_directory_all) throws IOException {
    // directory must end with "/" and match the entry names exactly as stored in the archive; the
    // directory entry itself is skipped.
    ArrayList<ZipEntry> list = new ArrayList<ZipEntry>();

    ZipFile zip = new ZipFile(zipFile);
    Enumeration<? extends ZipEntry> entries = zip.entries();
    while (entries.hasMoreElements()) {
      ZipEntry entry = entries.nextElement();
      //check if the entry lies in the searched directory (entries need not follow their directory's entry)
      if (entry.getName().startsWith(directory) && !entry.getName().equals(directory)) {
        // With null both tests run; an entry is never added twice, because a file's non-empty
        // remainder has no "/" and so cannot pass the directory test.
        if (file_directory_all == null || (file_directory_all && !entry.isDirectory())) {
          String str = entry.getName().substring(directory.length());
          // No "/" in the remainder means the file sits directly in directory, e.g. "foo/x.tex"
          // for "foo/" but not "foo/sub/y.tex".
          if (!str.contains("/")) {
            //check if we found a file directly contained in the
            //search directory
            System.out.println(entry.getName());
            list.add(entry);
          }
        }
        if (file_directory_all == null || (!file_directory_all && entry.isDirectory())) {
          String str = entry.getName().substring(directory.length());
          // The first "/" must be the last character, so "foo/sub/" is accepted and
          // "foo/sub/deeper/" is not.
          if (str.indexOf("/") == str.length() - 1) {
            //check if we found a directory exactly one level below the
            //search directory
            System.out.println(entry.getName());
            list.add(entry);
          }
        }
      }
    }

    zip.close();
    return list;
  }

  /**
   * Returns all files from the directory and the files from its subdirectories.
   * 
   * @param directory
   * @return
   */
  public static Collection<File> getAllFiles(File directory) {
    Collection<File> files = new ArrayList<File>();
    // listFiles returns null for a non-directory or on an I/O error; both cases yield an empty
    // collection.
    File[] entries = directory.listFiles();
    if (!directory.isDirectory() || entries == null) {
      return files;
    }
    for (File entry : entries) {
      // Only files are collected; directories contribute just their contents, at any depth.
      if (!entry.isDirectory()) {
        files.add(entry);
      } else {
        files.addAll(getAllFiles(entry));
      }
    }
    return files;
  }

  /**
   * Returns an empty array instead of throwing when serialization fails, e.g. for a
   * non-serializable member.
   */
  public static byte[] getBytesForObject(Serializable obj) {
    try {
      ByteArrayOutputStream cache = new ByteArrayOutputStream();
      ObjectOutputStream stream = new ObjectOutputStream(cache);
      stream.writeObject(obj);

      // Closing the object stream flushes its buffered block data; reading the bytes before this
      // could return an incomplete stream.
      stream.close();
      cache.close();
      return cache.toByteArray();
    } catch (Exception exc) {
      exc.printStackTrace();
      return new byte[0];
    }
  }

  /**
   * Returns null on any failure, which cannot be told apart from a serialized null.
   */
  public static Object getObjectFromBytes(byte[] bytes) {
    try {
      ByteArrayInputStream cache = new ByteArrayInputStream(bytes);
      ObjectInputStream stream = new ObjectInputStream(cache);
      Object obj = stream.readObject();

      stream.close();
      cache.close();
      return obj;
    } catch (Exception exc) {
      exc.printStackTrace();
      return null;
    }
  }

  public static byte[] getBytes(InputStream in) {
    // The caller's stream is closed through the buffered wrapper when this returns, also on
    // failure.
    try (BufferedInputStream inBuffer = new BufferedInputStream(in)) {
      ByteArrayOutputStream cache = new ByteArrayOutputStream();
      byte[] buf = new byte[4096];

      int c = inBuffer.read(buf);
      while (c != -1) {
        cache.write(buf, 0, c);
        c = inBuffer.read(buf);
      }

      cache.close();
      return cache.toByteArray();
    } catch (Exception exc) {
      exc.printStackTrace();
      return new byte[0];
    }
  }

  public static void throwExceptionOnNull(Object obj, String name) {
    if (obj == null) {
      throw new NullPointerException("parameter " + name + " must not be null");
    }
  }

  public static void initUserDir() {
    // For "/home/u/app/classes/er/util/Util.class", or a jar URL path
    // "file:/home/u/app/app.jar!/er/util/Util.class", the cuts below give "/home/u/app/". The
    // number of cuts matches the package depth er.util.
    String rootPath = Util.class.getResource("Util.class").getPath();
    if(rootPath.startsWith("file:")){
      rootPath = rootPath.replaceFirst("file:", "");  // remove the file protocol prefix
    }
    // remove the class file name
    rootPath = rootPath.substring(0, rootPath.lastIndexOf("/"));
    // remove the folder of the current package
    rootPath = rootPath.substring(0, rootPath.lastIndexOf("/"));
    // remove the folder of the parent package
    rootPath = rootPath.substring(0, rootPath.lastIndexOf("/"));
    // remove the classpath root, keeping the trailing slash
    rootPath = rootPath.substring(0, rootPath.lastIndexOf("/")+1);
    // Only encoded spaces are decoded; other percent escapes stay in the path.
    rootPath = rootPath.replace("%20", " ");
    
    System.out.println(rootPath);
    
    // Code that resolves relative paths against user.dir after this call uses the folder holding
    // the classpath root.
    System.setProperty("user.dir",rootPath);
  }

  /**
   * Returns an AffineTransform that scales the given factor for x and y.
   * The scale will be done relative to the given origin.
   * 
   * @param sx        the scale factor in x (no scale = 1)
   * @param sy        the scale factor in y (no scale = 1)
   * @param origin    the origin relative to the scale point will be scaled
   * @return
   */
  public static AffineTransform getScaleTransformation(double sx, double sy, Point2D origin) {
    // Builds translate(origin) * scale * translate(-origin), so p maps to origin + s * (p -
    // origin); with origin (10,10) and sx = 2, (15,10) becomes (20,10) and the origin stays fixed.
    AffineTransform at = AffineTransform.getTranslateInstance(origin.getX(),
            origin.getY());
    try {
      AffineTransform inv = at.createInverse();
      at.concatenate(AffineTransform.getScaleInstance(sx, sy));
      at.concatenate(inv);
    } catch (NoninvertibleTransformException ex) {
      // A pure translation always has an inverse, so this identity branch is not reached for
      // finite coordinates.
      at.setToIdentity();
    }
    return at;
  }

  /**
   * Returns an AffineTransformation that rotates the point
   * <code>point</code> to the line between <code>center</code>
   * and (center.x+1, center.y).
   * Which means the angle between the line and <code>point</code>
   * is set to 0 degree.
   * 
   * @param point     the point which is rotated
   * @param center    the center to rotate the point around
   * @return the AffineTransform which could be used to rotate
   *         the point.
   */
  public static AffineTransform getRotateTransform(Point2D point, Point2D center) {
    // Rotating by the negative angle puts point on the ray to the right of center; center (0,0)
    // and point (0,5) give an angle of pi/2, and point maps to (5,0).
    return AffineTransform.getRotateInstance(-getAngleInRadians(point, center),
            center.getX(), center.getY());
  }

  /**
   * Returns the first intersection point of the shape
   * and the line from 'from' to 'to'.
   * 
   * @param shape     the shape to test
   * @param from      the start point of the line
   * @param to        the end point of the line
   * @return first intersection point
   */
  public static Point2D getFirstIntersectionPoint(Shape shape, Point2D from, Point2D to) {
    // The walk below needs a point along the line that lies in the shape; when 'to' is outside, it
    // is returned unchanged.
    if (!shape.contains(to)) {
      // ERROR
      System.err.println("Point 'to' does not lie in the shape!");
      return to;
    }

    // The line is rotated onto the x axis through 'from', so the search only has to increase x and
    // rotate each step back.
    double theta = Math.atan2(to.getY() - from.getY(), to.getX() - from.getX());
    AffineTransform at = AffineTransform.getRotateInstance(-theta, from.getX(), from.getY());
    AffineTransform iat = AffineTransform.getRotateInstance(theta, from.getX(), from.getY());
    // searchPoint holds ints, so the start is rounded and the walk moves in steps of one unit; the
    // result is accurate to about one unit and is a new object.
    Point searchPoint = new Point();
    at.transform(from, searchPoint);
    Point2D targetPoint = new Point2D.Double(from.getX(), from.getY());
    while (!shape.contains(targetPoint)) {
      searchPoint.x++;
      iat.transform(searchPoint, targetPoint);
    }
    return targetPoint;
  }

  /**
   * Returns the first intersection point of the shape
   * and the line standing in direction 'direction' on 'start'.
   * 
   * @param shape   the shape to test
   * @param start   the start point of the line
   * @param directionTo the direction to test on 'start' (DIR_NORTH, DIR_SOUTH, DIR_EAST, DIR_WEST)
   * @return the first intersection point
   */
  public static Point2D getFirstIntersectionPoint(Shape shape, Point2D start, int directionTo) {
    // The given start point is moved and returned itself, so the caller's point is changed.
    Rectangle2D bounds = shape.getBounds2D();

    switch (directionTo) {
      case DIR_NORTH:
        // Rectangle2D.contains excludes the max edge, so the start is placed one unit inside it;
        // DIR_NORTH begins at the bottom of the bounds and walks toward smaller y.
        start.setLocation(start.getX(), bounds.getMaxY() - 1);
        // Fails only when the unchanged coordinate lies outside the bounds; null is returned then
        // and for an unknown direction.
        if (bounds.contains(start)) {
          while (!shape.contains(start)) {
            start.setLocation(start.getX(), start.getY() - 1);
          }
        } else {
          return null;
        }
        break;
      case DIR_SOUTH:
        start.setLocation(start.getX(), bounds.getMinY());
        if (bounds.contains(start)) {
          while (!shape.contains(start)) {
            start.setLocation(start.getX(), start.getY() + 1);
          }
        } else {
          return null;
        }
        break;
      case DIR_EAST:
        start.setLocation(bounds.getMinX(), start.getY());
        if (bounds.contains(start)) {
          while (!shape.contains(start)) {
            start.setLocation(start.getX() + 1, start.getY());
          }
        } else {
          return null;
        }
        break;
      case DIR_WEST:
        start.setLocation(bounds.getMaxX() - 1, start.getY());
        if (bounds.contains(start)) {
          while (!shape.contains(start)) {
            start.setLocation(start.getX() - 1, start.getY());
          }
        } else {
          return null;
        }
        break;
      default:
        return null;
    }
    return start;
  }

  /**
   * Returns the angle between the line (from point (0.0) to <code>point</code>) and a
   * horizontal line.
   * 
   * @param point   the end point of the line
   */
  public static double getAngleInDegrees(Point2D point) {
    return Math.toDegrees(Math.atan2(point.getY(), point.getX()));
  }

  /**
   * Returns the angle between the line (from point (0.0) to <code>point</code>) and a
   * horizontal line.
   * 
   * @param point   the end point of the line
   */
  public static double getAngleInRadians(Point2D point) {
    // atan2 gives a result in (-pi, pi]; (0,1) gives pi/2.
    return (Math.atan2(point.getY(), point.getX()));
  }
  
  /**
   * Returns the angle between the line (from <code>point</code> to <code>center</code>) and a
   * horizontal line.
   * 
   * @param point   the end point of the line
   * @param center  the center position of the object which is rotated
   */
  public static double getAngleInDegrees(Point2D point, Point2D center) {
    return Math.toDegrees(Math.atan2(point.getY() - center.getY(), point.getX() - center.getX()));
  }

  /**
   * Returns the angle between the line (from <code>point</code> to <code>center</code>) and a
   * horizontal line.
   * 
   * @param point   the end point of the line
   * @param center  the center position of the object which is rotated
   */
  public static double getAngleInRadians(Point2D point, Point2D center) {
    // The vector runs from center to point; center (1,1) and point (1,3) give pi/2.
    return Math.atan2(point.getY() - center.getY(), point.getX() - center.getX());
  }

  /**
   * Returns the angle in degrees between 2 connected lines.
   * 
   * @param point   the point on the first line
   * @param center  the point connecting both lines
   * @param refPoint the point on the second line
   * @return the angle in degrees
   */
  public static double getAngleInDegrees(Point2D point, Point2D center, Point2D refPoint) {
    return getAngleInRadians(point, center, refPoint) * FACTOR_RADTODEG;
  }

  /**
   * Returns the angle in radians between 2 connected lines.
   * 
   * @param point   a point on the first line
   * @param center  the point connecting both lines
   * @param refPoint the point on the second line
   * @return the angle in radians
   */
  public static double getAngleInRadians(Point2D point, Point2D center, Point2D refPoint) {
    // Both angles lie in (-pi, pi], so their difference lies in (-2pi, 2pi) and a single
    // correction below brings it into [-pi, pi].
    double referenceAngle = getAngleInRadians(refPoint, center);
    double pointAngle = getAngleInRadians(point, center);
    double radians = pointAngle - referenceAngle;

    // E.g. point at 170 degrees and reference at -170 degrees give 340, which becomes -20.
    if (radians > Math.PI) {
      radians -= 2 * Math.PI;
    } else if (radians < -Math.PI) {
      radians += 2 * Math.PI;
    }
    return radians;
  }

  /** Time estimation class to test the efficiency of methods.
   * To estimate the time of a method use:
   * <pre><code>
   *   TimeEstimation te = new TimeEstimation();
   *
   *   te.startEstimation();
   *   // method to test
   *   te.stopEstimation();
   *
   *   double elapsedTime = te.getElapsedTime();
   * </code></pre>
   */
  public static class TimeEstimation {
    /**
     * Values are wall-clock milliseconds stored as doubles.
     */
    private double startTime = 0.0;
    private double endTime = 0.0;

    /**
     * Returns the current system time when the test-method was called. The
     * value is measured in milliseconds.
     */
    public double getStartTime() {
      return startTime;
    }

    /**
     * Returns the current system time when the test-method has stopped. The
     * value is measured in milliseconds.
     */
    public double getEndTime() {
      return endTime;
    }

    /** Saves the current system time which is used as start point. */
    public void startEstimation() {
      this.startTime = System.currentTimeMillis();
    }

    /** Saves the current system time which is used as end point. */
    public void stopEstimation() {
      this.endTime = System.currentTimeMillis();
    }

    /**
     * Returns the elapsed time between the internal start and stop messured
     * point.
     * @return the elapsed time in milliseconds as <code>double</code>.
     */
    public double getElapsedTime() {
      // Meaningful only after startEstimation and then stopEstimation; before a stop the result is
      // negative or stale.
      return this.endTime - this.startTime;
    }
  }

  /** Class to calculate the error of a method compared with a nominal
   * value.
   *
   * using <code>put(nominalValue, actualValue)</code> a set of values
   * could be added. The maximum error and the mean error could be
   * requested.
   */
  public static class ErrorEstimation {

    private int count;
    private double maxError;
    private double errorSum;

    public ErrorEstimation() {
      reset();
    }

    /** resets all statistical data */
    public void reset() {
      count = 0;
      maxError = 0;
      errorSum = 0;
    }

    /**
     * Add a new nominal value and an actual value which is
     * compared with the nominal.
     *
     * @param nominalValue
     * @param actualValue
     */
    public void put(double nominalValue, double actualValue) {
      count++;
      // Only the absolute error is kept, so the direction of a deviation is lost.
      double error = Math.abs(actualValue - nominalValue);
      if (error > maxError) {
        maxError = error;
      }
      // Every sample above the fixed threshold of 1e-5 is printed.
      if (Math.abs(error) > 0.00001) {
        System.out.printf("Error to high for (%E, %E): %E\n", nominalValue, actualValue, error);
      }
      errorSum += error;
    }

    public double getMaxError() {
      return maxError;
    }

    public double getMeanError() {
      // With no values put the mean error is 0.
      if (count > 0) {
        return errorSum / count;
      }
      return 0;
    }
  }

  private static double getAngle(Point2D from, Point2D center, Point2D to) {
    // The dot product uses from and to as given, not relative to center, so it is the cosine
    // numerator only when center is the origin, as in main.
    double vMult = from.getX() * to.getX() + from.getY() * to.getY();
    double nMult = center.distance(from) * center.distance(to);
    if (nMult == 0) {
      return 0;
    }
    Line2D base = new Line2D.Double(center, from);

    // relativeCCW returns -1, 0 or 1; only a 'to' on the side reported as 1 gets a negative angle.
    if (base.relativeCCW(to) < 1) {
      return Math.acos(vMult / nMult) * FACTOR_RADTODEG;
    } else {
      return -Math.acos(vMult / nMult) * FACTOR_RADTODEG;
    }
  }

  public static void main(String[] args) {
    Point2D over = new Point2D.Double(0.0, 0.0);
    Point2D to = new Point2D.Double(100.0, 100.0);
    Point2D from = new Point2D.Double();
    double degree = 0.0;
    double stepwidth = 0.001;
    double degreeBias = Util.getAngleInDegrees(to, over);
    ErrorEstimation err1 = new ErrorEstimation();
    ErrorEstimation err2 = new ErrorEstimation();
    TimeEstimation time = new TimeEstimation();

    time.startEstimation();
    // Steps of 0.001 degrees give about 360,000 samples on the unit circle around 'over'; the
    // first loop also records errors and its time is printed as bias.
    for (double i = 0.0; i <= 360; i += stepwidth) {
      // Angles above 180 are shifted by -360 so degree stays in (-180, 180].
      degree = i - (i > 180 ? 360 : 0);
      from.setLocation(over.getX() + Math.cos(degree * FACTOR_DEGTORAD), over.getY() + Math.sin(degree * FACTOR_DEGTORAD));
      // degreeBias is 45 for 'to' at (100,100); the two lines below wrap the shifted angle back
      // into [-180, 180].
      degree -= degreeBias;
      degree -= degree > 180 ? 360 : 0;
      degree += degree < -180 ? 360 : 0;
      // The expected value is -degree because both methods measure from 'from' toward 'to'.
      err1.put(-degree, Util.getAngle(from, over, to));
      err2.put(-degree, Util.getAngleInDegrees(to, over, from));
    }
    time.stopEstimation();
    double bias = time.getElapsedTime();

    time.startEstimation();
    for (double i = 0.0; i <= 360; i += stepwidth) {
      degree = i - (i > 180 ? 360 : 0);
      from.setLocation(over.getX() + Math.cos(degree * FACTOR_DEGTORAD), over.getY() + Math.sin(degree * FACTOR_DEGTORAD));
      Util.getAngle(from, over, to);
    }
    time.stopEstimation();
    double time1 = time.getElapsedTime();

    time.startEstimation();
    for (double i = 0.0; i <= 360; i += stepwidth) {
      degree = i - (i > 180 ? 360 : 0);
      from.setLocation(over.getX() + Math.cos(degree * FACTOR_DEGTORAD), over.getY() + Math.sin(degree * FACTOR_DEGTORAD));
      Util.getAngleInDegrees(to, over, from);
    }
    time.stopEstimation();
    double time2 = time.getElapsedTime();

    System.out.println("Error of getAngle: " + err1.getMeanError() + " / " + err1.getMaxError() + "\t time: " + time1 + " - " + bias);
    System.out.println("Error of getAngleInDegrees: " + err2.getMeanError() + " / " + err2.getMaxError() + "\t time: " + time2 + " - " + bias);
  }
}
