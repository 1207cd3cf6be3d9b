// Stand-in for er.util.epsgraphics.EpsGraphics2D (an EPS Graphics2D whose source is missing, in no registry):
// a Graphics2D that writes an EPS file; the work is done by net.sf.epsgraphics.EpsGraphics.
package er.util.epsgraphics;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import net.sf.epsgraphics.ColorMode;
import net.sf.epsgraphics.EpsGraphics;

public class EpsGraphics2D extends EpsGraphics {

	public EpsGraphics2D(String title, File file, int minX, int minY, int maxX, int maxY) throws IOException {
		super(title, new FileOutputStream(file), minX, minY, maxX, maxY, ColorMode.COLOR_RGB);
	}
}
