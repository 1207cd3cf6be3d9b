package er.util;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Component;
import java.awt.Composite;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsEnvironment;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Paint;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.awt.image.RenderedImage;
import java.awt.image.VolatileImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Iterator;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.plugins.jpeg.JPEGImageWriteParam;
import javax.imageio.stream.ImageOutputStream;

/**
 * Static helpers for loading, combining and saving AWT images. Every new image comes from
 * createAcceleratedImage, so any method that builds one needs a display. Source images must be
 * fully loaded, because getWidth(null) and getHeight(null) return -1 while loading is still under
 * way.
 */
public class ImageUtil {
    public static final byte HORIZONTAL = 1;
    
    public static final byte VERTICAL = 2;
    
    /**
     * Draws rectImage part of image in rectG as a part of graphics object g.
     * 
     * @param g
     * @param rectG
     * @param image
     * @param rectImage
     * @param transparency
     */
    public static void drawImage(Graphics2D g, Rectangle rectG, Image image, Rectangle rectImage, float transparency) {
        // The composite is saved and put back afterwards, so the alpha applies to this one draw
        // only. transparency is the alpha, from 0 (invisible) to 1 (opaque); AlphaComposite
        // rejects values outside that range.
        Composite c = g.getComposite();
        g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, transparency));
        // This drawImage overload takes two corners per rectangle rather than a width and height,
        // so the far corners are computed. If the two rectangles differ in size, the source part
        // is stretched to fill rectG.
        g.drawImage(image, rectG.x, rectG.y, rectG.x + rectG.width, rectG.y + rectG.height,
                rectImage.x, rectImage.y, rectImage.x + rectImage.width, rectImage.y + rectImage.height, null);
        g.setComposite(c);
    }
    
    public static void drawImage(Graphics2D g, Image image, int x, int y, float transparency) {
        Composite c = g.getComposite();
        g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, transparency));
        g.drawImage(image, x, y, null);
        g.setComposite(c);
    }
    
    /**
     * Draws four edge strips with linear gradients running from outer at the edge to inner at
     * borderWidth inside it, then fills the four corner squares separately. The strips leave the
     * corners out: for a rect width of 100 and a borderWidth of 10, the top strip starts at x + 10
     * and is 80 wide.
     */
    public static void drawGradientBorder(Graphics2D g, Rectangle rect, Color inner, Color outer, int borderWidth) {
        Paint oldPaint = g.getPaint();
        
        GradientPaint grad = new GradientPaint(rect.x, rect.y, outer, rect.x, rect.y + borderWidth, inner);
        g.setPaint(grad);
        g.fillRect(rect.x + borderWidth, rect.y, rect.width - 2 * borderWidth, borderWidth);
        
        grad = new GradientPaint(rect.x, rect.y + rect.height - borderWidth, inner, rect.x, rect.y + rect.height, outer);
        g.setPaint(grad);
        g.fillRect(rect.x + borderWidth, rect.y + rect.height - borderWidth, rect.width - 2 * borderWidth, borderWidth);
        
        grad = new GradientPaint(rect.x, rect.y, outer, rect.x + borderWidth, rect.y, inner);
        g.setPaint(grad);
        g.fillRect(rect.x, rect.y + borderWidth, borderWidth, rect.height - 2 * borderWidth);
        
        grad = new GradientPaint(rect.x + rect.width - borderWidth, rect.y, inner, rect.x + rect.width, rect.y, outer);
        g.setPaint(grad);
        g.fillRect(rect.x + rect.width - borderWidth, rect.y + borderWidth, borderWidth, rect.height - 2 * borderWidth);
        
        g.setPaintMode();
        
        
        // Each corner square gets a RoundGradientPaint anchored at the corner point it shares with
        // the inner area, with inner at that point and outer as the second colour.
        Rectangle r = new Rectangle(rect.x, rect.y, borderWidth, borderWidth);
        RoundGradientPaint rgp = new RoundGradientPaint(rect.x + borderWidth, rect.y + borderWidth, inner, 
                new Point2D.Double(0, borderWidth), outer);
        g.setPaint(rgp);
        g.fill(r);
        
        r = new Rectangle(rect.x + rect.width - borderWidth, rect.y, borderWidth, borderWidth);
        rgp = new RoundGradientPaint(rect.x + rect.width - borderWidth, rect.y + borderWidth, inner, 
                new Point2D.Double(0, borderWidth), outer);
        g.setPaint(rgp);
        g.fill(r);
        
        r = new Rectangle(rect.x, rect.y + rect.height - borderWidth, borderWidth, borderWidth);
        rgp = new RoundGradientPaint(rect.x + borderWidth, rect.y + rect.height - borderWidth, inner, 
                new Point2D.Double(0, borderWidth), outer);
        g.setPaint(rgp);
        g.fill(r);
        
        r = new Rectangle(rect.x + rect.width - borderWidth, rect.y + rect.height - borderWidth, borderWidth, borderWidth);
        rgp = new RoundGradientPaint(rect.x + rect.width - borderWidth, rect.y + rect.height - borderWidth, inner, 
                new Point2D.Double(0, borderWidth), outer);
        g.setPaint(rgp);
        g.fill(r);
        
        g.setPaint(oldPaint);
    }
    
    /**
     * Concatenates 2 BufferedImages.<br>
     * If direction == ImageUtil.HORIZONTAL, the result'll be:
     * <table border="0"><tr><td>image1</td><td>image2</td></tr></table><br>
     * (in the given order)<br>
     * If direction == ImageUtil.VERTICAL, the result'll be:
     * <table border="0"><tr><td>image1</td></tr><tr><td>image2</td></tr></table>
     * (again, in the given order)<br>
     * <br>
     * Format type can be:<br>
     * one of Transparency.OPAQUE, Transparency.BITMASK or Transparency.TRANSLUCENT
     * <br>
     * The operation above is performed in the least possible size
     * @param image1
     * @param image2
     * @param direction
     * @param transparency
     * @return
     */
    public static BufferedImage concat(Image image1, Image image2, byte direction, int transparency) {
        // Stays null, and null is returned, when direction is neither HORIZONTAL nor VERTICAL.
        BufferedImage newImg = null;
        
        switch (direction) {
        case HORIZONTAL:
            // Sizes add along the join and take the larger value across it: 100x50 beside 60x80
            // gives 160x80. Where the smaller image leaves space, a TRANSLUCENT result stays
            // transparent.
            int width = image1.getWidth(null) + image2.getWidth(null);
            int height = Math.max(image1.getHeight(null), image2.getHeight(null));
            newImg = createAcceleratedImage(width, height, transparency);
            Graphics2D g = newImg.createGraphics();
            g.drawImage(image1, 0, 0, null);
            // image2 starts right after image1's width, so the two neither overlap nor leave a
            // gap.
            g.drawImage(image2, image1.getWidth(null), 0, null);
            
            break;
        case VERTICAL:
            width = Math.max(image1.getWidth(null), image2.getWidth(null));
            height = image1.getHeight(null) + image2.getHeight(null);
            newImg = createAcceleratedImage(width, height, transparency);
            g = newImg.createGraphics();
            g.drawImage(image1, 0, 0, null);
            g.drawImage(image2, 0, image1.getHeight(null), null);
        }
        
        return newImg;
    }
    
    /**
     * Copies the image to Buffered image.
     * 
     * @param image
     * @param transparency
     * @return
     */
    public static BufferedImage copy(Image image, int transparency) {
        return toBufferedImage(image, transparency);
    }
    
    /**
     * loads an image from the specified location in an OS independant way.
     * @param path
     * @return
     */
    public static Image load(String path) {
        Image image = null;
        try {
            // Decoding with ImageIO first tests whether the data is a readable image. null means
            // no reader knows the format, and then null is returned. A missing or unreadable file
            // throws IOException, which is printed and also gives null.
            BufferedImage buffImg = ImageIO.read(new File(path));
            
            if (buffImg == null) {
                return null;
            }
            
            // The returned image comes from the Toolkit and loads asynchronously, hence the wait.
            image = Toolkit.getDefaultToolkit().createImage(path);
            
            waitTillReady(image);
            
        } catch (IOException exc) {
            // TODO: exception should be thrown, not caught...
            exc.printStackTrace();
        }
        
        return image;
    }
    
    public static Image load(File file) {
        Image image = null;
        try {
            BufferedImage buffImg = ImageIO.read(file);
            
            if (buffImg == null) {
                return null;
            }
            
            image = Toolkit.getDefaultToolkit().createImage(file.toURI().toURL());
            
            waitTillReady(image);
            
        } catch (IOException exc) {
            exc.printStackTrace();
        }
        
        return image;
    }
    
    public static Image load(URL url) {
        Image image = null;
        
        try {
            BufferedImage buffImg = ImageIO.read(url);
            
            if (buffImg == null) {
                return null;
            }
            image = Toolkit.getDefaultToolkit().createImage(url);
            
            waitTillReady(image);
            
        } catch (IOException exc) {
            exc.printStackTrace();
        }
        
        return image;
    }
    
    public static Image load(InputStream stream) {
        Image image = null;
        
        try {
            // the stream can be read only once, so its bytes are kept for both decoders
            byte[] bytes = Util.getBytes(stream);
            BufferedImage buffImg = ImageIO.read(new ByteArrayInputStream(bytes));
            if (buffImg == null) {
                return null;
            }
            image = Toolkit.getDefaultToolkit().createImage(bytes);
            
            waitTillReady(image);
        } catch (IOException exc) {
            exc.printStackTrace();
        }
        
        return image;
    }
    
    /**
     * Merges transparent images according to their weights. The bigger the weight the more visible the image will be.
     * 
     * 
     * @param image1
     * @param image2
     * @param weight1
     * @param weight2
     * @param transparency
     * @return
     */
    public static BufferedImage merge(Image image1, Image image2, int weight1, int weight2, int transparency) {
        // The canvas covers the larger of the two images in each axis. When the sizes differ,
        // TRANSLUCENT replaces the given transparency so the area neither image covers stays
        // see-through.
        BufferedImage resultImage = createAcceleratedImage(Math.max(image1.getWidth(null), image2.getWidth(null)), Math
                .max(image1.getHeight(null), image2.getHeight(null)), image1.getWidth(null) == image2.getWidth(null)
                && image1.getHeight(null) == image2.getHeight(null) ? transparency : BufferedImage.TRANSLUCENT);
        
        Graphics2D g = resultImage.createGraphics();
        
        // The heavier image is drawn opaque as the base, and the lighter one goes on top with an
        // alpha equal to its share of the total: weights 3 and 1 give 1 / 4 = 0.25. On equal
        // weights image1 is the base and image2 is drawn at 0.5.
        if (weight1 >= weight2) {
            g.drawImage(image1, 0, 0, null);
            drawImage(g, image2, 0, 0, weight2 / (float) (weight1 + weight2));
        } else {
            g.drawImage(image2, 0, 0, null);
            drawImage(g, image1, 0, 0, weight1 / (float) (weight1 + weight2));
        }
        return resultImage;
    }
    
    /**
     * returns alpha from RGB int number.
     * @param argb
     * @return
     */
    public static int getAlpha(int argb) {
        // The arithmetic shift copies the sign bit, so the mask is needed: 0x80FF0000 >> 24 is
        // 0xFFFFFF80, and & 255 turns it into 128.
        return (argb >> 24) & 255;
    }
    
    /**
     * returns RED from RGB int number.
     * 
     * @param argb
     * @return
     */
    public static int getRed(int argb) {
        return (argb >> 16) & 255;
    }
    
    /**
     * returns GREEN from RGB int number.
     * @param argb
     * @return
     */
    public static int getGreen(int argb) {
        return (argb >> 8) & 255;
    }
    
    /**
     * returns BLUE from RGB int number.
     * @param argb
     * @return
     */
    public static int getBlue(int argb) {
        return argb & 255;
    }
    
    /**
     * Rotates the given image to the given angle in degrees.<br>
     * The first quarter of the usual plane is like this in the image system:<br>
     * <table border="1" with="353">
     * <tr><td align="left">0,0</td><td>&nbsp;&nbsp;|</td><td>&nbsp;</td><td>&nbsp;|</td><td>&nbsp;</td><td>&nbsp;|</td><td>&nbsp;</td><td align="right">Width, 0</td></tr>
     * <tr><td>------</td><td>&nbsp;Y</td><td>------</td><td>&nbsp;|</td><td>------</td><td>&nbsp;|</td><td>------</td></tr>
     * <tr><td>&nbsp;</td><td>&nbsp;&nbsp;|</td><td>&nbsp;</td><td>&nbsp;|</td><td>&nbsp;</td><td>&nbsp;|</td><td>&nbsp;</td></tr>
     * <tr><td>------</td><td>&nbsp;|</td><td>------</td><td><pre> &alpha </pre></td><td>------</td><td>-------X</td><td>------</td></tr>
     * <tr><td>&nbsp</td><td>&nbsp;|</td><td>&nbsp;</td><td>&nbsp;&nbsp;|</td><td>&nbsp;</td><td>&nbsp;&nbsp;|</td><td>&nbsp</td></tr>
     * <tr><td>------</td><td>&nbsp;|</td><td>------</td><td>&nbsp;|</td><td>------</td><td> |</td><td>------</td></tr>
     * <tr><td>&nbsp;</td><td>&nbsp;|</td><td>&nbsp;</td><td>&nbsp;|</td><td>&nbsp;</td><td>&nbsp;</td><td>&nbsp;</td></tr>
     * <tr><td  valign="top" align="left">0,Height</td><td>&nbsp;|</td><td>&nbsp;</td><td>&nbsp;|</td><td>&nbsp;</td><td valign="bottom" align="right">Width, Height</td></tr>
     * </table>
     * 
     * NOTE:
     * ROTATING BY 45 DEGREES (0.7854 radians, Math.PI / 4) WILL TURN AN IMAGE INTO AN 
     * ISOMETRIC TILE (iff the image is transparent outside the borders of the image)
     * 
     * @param image
     * @param degree
     * @return
     */
    public static BufferedImage rotate(Image image, double degree) {
        // The result keeps the source size, so corners turned past the edges are cut off.
        // TRANSLUCENT leaves the uncovered corners transparent.
        BufferedImage newImg = createAcceleratedImage(image.getWidth(null), image.getHeight(null), BufferedImage.TRANSLUCENT);
        Graphics2D g = newImg.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);
        double angle = Math.toRadians(degree);
        // Rotates about the image centre. With the y axis pointing down, a positive angle turns
        // the picture clockwise on screen.
        AffineTransform trans = AffineTransform.getRotateInstance(angle, image.getWidth(null) / 2.0, image
                .getHeight(null) / 2.0);
        
        g.drawImage(image, trans, null);
        
        return newImg;
    }
    
    /**
     * Saves the given RenderedImage as a PNG file to the given path.
     * It is ok to give a non-ending file name, i.e. 'file', 'file.png', and 'file.png.png' will all be ok. 
     * @param image
     * @param path
     */
    public static boolean savePNG(RenderedImage image, String path) {
        try {
            // The path is written exactly as given and no extension is added. On any failure the
            // stack trace is printed and false is returned.
            ImageIO.write(image, "png", new File(path));
        } catch (Exception exc) {
            exc.printStackTrace();
            return false;
        }
        
        return true;
    }
    
    /**
     * Saves the image into the specified file, with the specified quality settings.
     * 
     * @param image
     * @param path
     * @param quality number 0..1
     * @return True if succeeded, false if an exception has occured.
     */
    public static boolean saveJPG(Image image, String path, float quality) {
        // JPEG has no alpha, so the image is first flattened onto an RGB image. That image's
        // pixels start at zero, so transparent areas come out black.
        BufferedImage noAplha = new BufferedImage(image.getWidth(null), image.getHeight(null), BufferedImage.TYPE_INT_RGB);
        noAplha.createGraphics().drawImage(image, 0, 0, null);
        
        try {
            // Find a jpeg writer
            Iterator<ImageWriter> iterator = ImageIO.getImageWritersBySuffix("jpeg");
            // With no JPEG writer installed, next() throws NoSuchElementException, which the catch
            // below turns into false.
            ImageWriter imageWriter = iterator.next();
            
            JPEGImageWriteParam imageWriteParam = new JPEGImageWriteParam(java.util.Locale.getDefault());
            // Explicit mode must be set before setCompressionQuality, or that call throws
            // IllegalStateException. A quality outside 0..1 throws IllegalArgumentException and
            // also gives false.
            imageWriteParam.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
            imageWriteParam.setCompressionQuality(quality);
            
            IIOImage iioImage = new IIOImage(noAplha, null, null);
            // The stream is closed and the writer disposed even when write fails.
            try (ImageOutputStream output = ImageIO.createImageOutputStream(new File(path))) {
                imageWriter.setOutput(output);
                imageWriter.write(null, iioImage, imageWriteParam);
            } finally {
                imageWriter.dispose();
            }
        } catch (Exception exc) {
            exc.printStackTrace();
            
            return false;
        }
        
        return true;
    }
    
    /**
     * Returns a scaled image according to the given parameters.
     * @param image
     * @param sx
     * @param sy
     * @param scaleSpeed
     * @param transparency
     * @return
     * 
     */
    public static BufferedImage scale(Image image, double sx, double sy, int scaleSpeed, int transparency) {
        // Rounds to the nearest pixel, so a 3-pixel side scaled by 0.5 becomes 2.
        int width = (int) Math.round(image.getWidth(null) * sx);
        int height = (int) Math.round(image.getHeight(null) * sy);
        
        return scaleTo(image, width, height, scaleSpeed, transparency);
    }
    
    /**
     * 
     * @param image
     * @param width
     * @param height
     * @param scaleSpeed
     * @param transparency
     * @return
     */
    public static BufferedImage scaleTo(Image image, int width, int height, int scaleSpeed, int transparency) {
        // Smooth or area-averaging requests that keep each side at 0.8 of the original or more,
        // enlargements included, take the bicubic Graphics2D path. Going from 100 to 90 goes
        // there, while 100 to 50 goes through getScaledInstance. Any other hint always takes
        // getScaledInstance.
        if ((scaleSpeed & (Image.SCALE_AREA_AVERAGING | Image.SCALE_SMOOTH)) != 0 
                && ((float) width / (float) image.getWidth(null) >= 0.8 && ((float) height / (float) image.getHeight(null) >= 0.8))) {
            return scaleTo(image, width, height, transparency);
        } else {
            // getScaledInstance produces its pixels lazily, so the wait is needed before copying.
            // Without it the copy may lack a known size or be incomplete.
            image = image.getScaledInstance(width, height, scaleSpeed);
            
            waitTillReady(image);
            
            return toBufferedImage(image, transparency);
        }
    }
    
    /**
     * Stretches the whole image to width x height in one drawImage call with bicubic
     * interpolation; the aspect ratio is not kept.
     */
    public static BufferedImage scaleTo(Image image, int width, int height, int transparency) {
        BufferedImage scaledBufferedImage = createAcceleratedImage(width, height, transparency);
        Graphics2D g = scaledBufferedImage.createGraphics();
        
        RenderingHints hints = new RenderingHints(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);
        g.addRenderingHints(hints);
        
        g.drawImage(image, 0, 0, width, height, null);
        
        return scaledBufferedImage;
    }

    /**
     * Returns the same image, but in centered in an area of the given size.
     *
     * @param image
     * @param width
     * @param height
     * @param transparency
     * @return
     */
    public static BufferedImage extend(Image image, int width, int height, int transparency) {
        BufferedImage extImage = createAcceleratedImage(width, height, transparency);
        Graphics2D g = extImage.createGraphics();
        
        // Integer division centres the image, and an odd leftover goes to the right or bottom: 51
        // wide in 100 gives x = 24. An image larger than the area gets a negative offset and is
        // cut on both sides, e.g. (100 - 120) / 2 = -10.
        g.drawImage(image, (width - image.getWidth(null)) / 2, (height - image.getHeight(null)) / 2, null);
        
        return extImage;
    }
    
    /**
     * 
     * @param width
     * @param height
     * @param transparency
     * @return
     */
    public static BufferedImage createAcceleratedImage(int width, int height, int transparency) {
        // The image matches the default screen's pixel layout, so drawing it to the screen needs
        // no conversion. getDefaultScreenDevice throws HeadlessException when no display is
        // available.
        GraphicsConfiguration gc = GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice().getDefaultConfiguration();
        return gc.createCompatibleImage(width, height, transparency);
    }
    
    /**
     * Alias for <code> toAcceleratedImage(sourceImage, transparency)</code>
     * @param sourceImage
     * @param transparency
     * @return
     */
    public static BufferedImage toBufferedImage(Image sourceImage, int transparency) {
        return toAcceleratedImage(sourceImage, transparency);
    }
    
    public static BufferedImage toAcceleratedImage(Image sourceImage, int transparency) {
        BufferedImage image = createAcceleratedImage(sourceImage.getWidth(null), sourceImage.getHeight(null), transparency);
        
        image.getGraphics().drawImage(sourceImage, 0, 0, null);
        return image;
    }
    
    /**
     * A VolatileImage object is only valid until the next time it is used. Use very carefully! <br>
     * <br>
     * VolatileImages are very different from Images. They do not require to be loaded in each instance of their use. They are
     * the images required for the double-buffering and sorts. They speed up things a lot.
     * 
     * @param width
     * @param height
     * @param transparency
     * @return
     */
    public static VolatileImage createAcceleratedVolatileImage(int width, int height, int transparency) {
        // A volatile image's contents can be lost at any time, so callers check contentsLost()
        // before relying on what was drawn into it.
        GraphicsConfiguration gc = GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice().getDefaultConfiguration();
        return gc.createCompatibleVolatileImage(width, height, transparency);
    }
    
    /**
     * A VolatileImage object is only valid until the next time it is used. Use very carefully! <br>
     * <br>
     * VolatileImages are very different from Images. They do not require to be loaded in each instance of their use. They are
     * the images required for the double-buffering and sorts. They speed up things a lot.
     * 
     * @param sourceImage
     * @param transparency
     * @return
     */
    public static VolatileImage toVolatileImage(Image sourceImage, int transparency) {
        return toAcceleratedVolatileImage(sourceImage, transparency);
    }
    /**
     * A VolatileImage object is only valid until the next time it is used. Use very carefully! <br>
     * <br>
     * VolatileImages are very different from Images. They do not require to be loaded in each instance of their use. They are
     * the images required for the double-buffering and sorts. They speed up things a lot.
     * 
     * @param sourceImage
     * @param transparency
     * @return
     */
    public static VolatileImage toAcceleratedVolatileImage(Image sourceImage, int transparency) {
        VolatileImage image = createAcceleratedVolatileImage(sourceImage.getWidth(null), sourceImage.getHeight(null), transparency);
        
        image.getGraphics().drawImage(sourceImage, 0, 0, null);
        return image;
    }
    
    /**
     * Moves image by the requested amount of pixels in the given direction.
     * If forceDimension is set to true, the dimension of the image will remain the same (i.e. necessary parts of the image may be lost).
     * 
     * @param image
     * @param x
     * @param y
     * @param forceDimension
     * @return
     */
    public static BufferedImage move(Image image, int x, int y, boolean forceDimension) {
        // Without forceDimension the canvas grows by x and y, so 100x50 moved by (10, 5) becomes
        // 110x55. With it, whatever is shifted past the right or bottom edge is cut off.
        int width = (forceDimension) ? image.getWidth(null) : image.getWidth(null) + x;
        int height = (forceDimension) ? image.getHeight(null) : image.getHeight(null) + y;
        BufferedImage newImg = createAcceleratedImage(width, height, BufferedImage.TRANSLUCENT);
        Graphics2D g = newImg.createGraphics();
        
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);
        AffineTransform trans = AffineTransform.getTranslateInstance(x, y);
        
        g.drawImage(image, trans, null);
        
        return newImg;
    }
    
    /**
     * Blocks till all the given image is loaded into the memory.
     * 
     * @param image
     */
    public static void waitTillReady(Image image) {
        // MediaTracker needs a Component, and this empty one serves only that purpose.
        MediaTracker mt = new MediaTracker(new Component() {});
        mt.addImage(image, 0);
        try {
            // Returns once the image has finished loading, failed or been aborted, so a returned
            // image is not guaranteed to be usable. On interrupt it returns early with the
            // thread's interrupt flag set again.
            mt.waitForAll();
        } catch (InterruptedException e) {
            // keep the interrupt for the caller
            Thread.currentThread().interrupt();
        }
    }

    /**
     * This method changes any given tile to an isometric tile of size newWidth*newHeight.
     * <pre>
     * How it works is, it first rotates the tile by 45 degrees and then makes it
     * enough small in order to fit on an isometric world (performance improvement, as
     * it does not require the image be loaded from the permanent storage.)
     * </pre>
     * NOTE:
     * The faster scaling algorithms supported by Java is used (for the purpose of quality, not speed). '
     * If there is a need for a much better scaling (i.e. cubic bezier-splining), it must be implemented seperately.
     *
     * @param image
     * @param newWidth  New width of the isometric tile.
     * @param newHeight
     * @return
     */
    public static BufferedImage isometric(Image image, int newWidth, int newHeight) { 
        // The canvas side is the diagonal, side * sqrt(2). A 100-pixel side gives (int) 141.42 =
        // 141, so a square tile turned by 45 degrees still fits inside the same-size output of
        // rotate.
        int quad = image.getWidth(null) * image.getWidth(null);
        int width = (int) Math.sqrt(quad + quad);
        quad = image.getHeight(null) * image.getHeight(null);
        int height = (int) Math.sqrt(quad + quad);
        BufferedImage newImg = createAcceleratedImage(width, height, BufferedImage.TRANSLUCENT);
        
        // Centres the tile on the larger canvas: (141 - 100) / 2 = 20.
        int x = (width - image.getWidth(null)) / 2;
        int y = (height - image.getHeight(null)) / 2;
        newImg.createGraphics().drawImage(image, x, y, null);
                
        newImg = rotate(newImg, 45);
        // The 141-pixel canvas is then fitted to newWidth x newHeight. A shrink below 0.8 per side
        // uses getScaledInstance with SCALE_SMOOTH.
        newImg = scaleTo(newImg, newWidth, newHeight, Image.SCALE_SMOOTH, BufferedImage.TRANSLUCENT);
        
        return newImg;
    }
} //class ImageUtil
