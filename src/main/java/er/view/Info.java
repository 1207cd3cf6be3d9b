/*
 * Holds one eagerly created empty frame, shared through getInstance.
 */
package er.view;

import javax.swing.JFrame;

public class Info extends JFrame {

	private static Info instance = new Info();

	private Info() {
		super();
	}

	public static Info getInstance() {
		return instance;
	}

}
