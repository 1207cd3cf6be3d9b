// Stand-in for com.zfqjava.swing.JStatusBar of zfqjava (not in any registry): a status bar with an icon and a text.
package com.zfqjava.swing;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class JStatusBar extends JPanel {

	private final JLabel label = new JLabel(" ");

	public JStatusBar(int style) {
		super(new BorderLayout());
		add(label, BorderLayout.CENTER);
	}

	public void setText(String text) {
		label.setText(text);
	}

	public void setIcon(Icon icon) {
		label.setIcon(icon);
	}

	public void setBorderPainted(boolean painted) {
		setBorder(painted ? BorderFactory.createLoweredBevelBorder() : null);
	}
}
