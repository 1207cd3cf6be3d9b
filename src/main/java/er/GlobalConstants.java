/*
 * Holds the application-wide constants: a custom invisible cursor, numeric converting options,
 * single-bit direction and side flags, and the string names of the debug levels with their lowest
 * and highest bounds.
 */
package er;

import java.awt.Cursor;
import java.awt.Point;
import java.awt.Toolkit;

/**
 * classes storing global defined constants
 *
 */

public class GlobalConstants {
	//an invisible cursor built from an empty image
    public static final Cursor CURSOR_INVISIBLE = Toolkit.getDefaultToolkit().createCustomCursor(Toolkit.getDefaultToolkit().createImage(""), new Point(), "cursor.invisible");

    //converting constants
    public static final int CONVERTING_OPTION_AUTO                  = 0;
    /**
     * Option 0 is the automatic choice, and the numbered options count up from 1 to 4 after it.
     */
    public static final int CONVERTING_OPTION_1                     = 1;
    public static final int CONVERTING_OPTION_2                     = 2;
    public static final int CONVERTING_OPTION_3                     = 3;    
    public static final int CONVERTING_OPTION_4                     = 4;
    
    //direction constants, type bit-wise-coded
    public static final int DIR_NORTH   = 1;
    /**
     * Each direction is a distinct power of two, so several can be combined with bitwise OR and
     * tested with AND; for example DIR_NORTH | DIR_EAST is 3.
     */
    public static final int DIR_EAST    = 2;
    public static final int DIR_SOUTH   = 4;
    public static final int DIR_WEST    = 8;
    
    //side constants, type bit-wise coded
    public static final int SIDE_ABOVE = 1;
    /**
     * Same bit scheme as the directions; SIDE_DOWN | SIDE_LEFT gives 12.
     */
    public static final int SIDE_RIGHT = 2;
    public static final int SIDE_DOWN   = 4;
    public static final int SIDE_LEFT   = 8;
        
    //levels of debug messages
    public static final String DEBUG_LEVEL_0 = "debug0";
    public static final String DEBUG_LEVEL_1 = "debug1";
    public static final String DEBUG_LEVEL_2 = "debug2";
    public static final String DEBUG_LEVEL_3 = "debug3";
    
    /**
     * The bounds point to the same strings as level 0 and level 3.
     */
    public static final String DEBUG_MIN_LEVEL = DEBUG_LEVEL_0;
    public static final String DEBUG_MAX_LEVEL = DEBUG_LEVEL_3;
}
