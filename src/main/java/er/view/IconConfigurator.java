/*
 * Provides one eagerly created, empty frame, reached through getInstance.
 */
package er.view;

import javax.swing.JFrame;

public class IconConfigurator extends JFrame {

	private static IconConfigurator instance = new IconConfigurator();

	private IconConfigurator() {
		super();
	}

	public static IconConfigurator getInstance() {
		return instance;
	}

}
