// Stand-in for org.fife.plaf.Office2003.Office2003LookAndFeel of the fifesoft Office L&Fs (not in any registry):
// a plain Metal look and feel; Util sets it only on Windows.
package org.fife.plaf.Office2003;

import javax.swing.plaf.metal.MetalLookAndFeel;

public class Office2003LookAndFeel extends MetalLookAndFeel {
}
