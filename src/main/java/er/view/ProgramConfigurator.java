/*
 * Holds a single shared, otherwise unconfigured frame, created at class load and reached through
 * getInstance.
 */
package er.view;

import javax.swing.JFrame;

public class ProgramConfigurator extends JFrame {

  private static ProgramConfigurator instance = new ProgramConfigurator();
  
  private ProgramConfigurator () {    
  }
  
  public static ProgramConfigurator getInstance () {
    return instance;    
  }
    
}
