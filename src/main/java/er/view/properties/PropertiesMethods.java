package er.view.properties;

import er.util.Locale;
import er.util.PropertyUtilities;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.LayoutManager;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.MouseListener;
import java.awt.font.TextAttribute;
import java.util.HashMap;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.CaretListener;

/**
 * Contains static methods which are used by several properties panes.
 * @see ComponentProperties
 */
public class PropertiesMethods {

    /**
     * Creates a new result panel.
     * @return the result panel
     */
    public static JPanel createPropertyArea() {
        // Settings for GridBagLayout
        GridBagConstraints c = new GridBagConstraints();
        // One constraints object is shared by every row. GridBagLayout keeps its own copy on each
        // add, so raising gridy afterwards only affects the next component.
        c.gridx = 0;
        c.gridy = 0;
        // Each entry spans the whole width, one entry per row.
        c.gridwidth = GridBagConstraints.REMAINDER;
        c.fill = GridBagConstraints.BOTH;
        c.weightx = 1.0;
        c.weighty = 1.0;
        // The result panel
        JPanel propertyArea = new JPanel(new GridBagLayout()) {
            // Each add(Component) places the component in the next free row. Other add overloads
            // are not overridden and bypass the row counter.
            @Override
            public Component add(Component component) {
                super.add(component, c);
                c.gridy++;
                return component;
            }

            @Override
            public void add(Component component, Object obj) {
                this.add(component);
            }
        };
        // Color of background
        propertyArea.setBackground(new Color(Integer.parseInt(
                PropertyUtilities.getConfig("color.background"), 16)));
        return propertyArea;
    }

    /**
     * Gets the name entry panel for diagram component properties panes.
     * @param initialName name of the diagram component
     * @param nameListener caret listener for taking care of name entries
     * @return array containing the name entry panel at index 0 and the name text field at index 1
     */
    public static Object[] createName(String initialName, CaretListener nameListener) {
        // Text field which contains name
        final JTextField name = new JTextField(initialName, 1);
        // The look-and-feel border is captured before it is replaced, so it can be restored while
        // the field has focus.
        final Border defaultBorder = name.getBorder();
        name.setName("label.name");
        name.setHorizontalAlignment(JTextField.CENTER);
        name.setBorder(new EmptyBorder(3, 0, 3, 0));
        name.setBackground(new Color(Integer.parseInt(
                PropertyUtilities.getConfig("color.background"), 16)));
        name.addFocusListener(new FocusAdapter() {
            @Override
            public void focusGained(FocusEvent e) {
                name.setBorder(defaultBorder);
            }

            @Override
            public void focusLost(FocusEvent e) {
                name.setBorder(new EmptyBorder(3, 0, 3, 0));
            }
        });
        // Add listener
        name.addCaretListener(nameListener);
        // Wrap the text field in an entry container
        JPanel namePanel = getEntryContainer(name, new BorderLayout(), BorderLayout.CENTER);
        // Callers cast index 0 to JPanel and index 1 to JTextField.
        return new Object[]{namePanel, name};
    }

    /**
     * Shows a name changed elsewhere in the name text field, without passing it back to the name listener.
     * @param name the name text field made by {@link #createName(String, CaretListener)}
     * @param nameListener caret listener for taking care of name entries
     * @param text the name to show
     */
    public static void refreshName(JTextField name, CaretListener nameListener, String text) {
        // Leaving equal text alone keeps the user's caret and avoids a needless round trip.
        if (!name.getText().equals(text)) {
            // Detached so that setText does not feed the name back to the model.
            name.removeCaretListener(nameListener);
            name.setText(text);
            name.addCaretListener(nameListener);
        }
    }

    /**
     * Gets a button with a certain text which is displayed in the properties and an
     * internal name which is used as the title of its entry.
     * @param text the text of the button
     * @param name the internal name
     * @param actionListener action listener for the button
     * @return the button
     */
    public static JPanel createButton(final String text, final String name, ActionListener actionListener) {
        // The "button"
        final JButton button = new JButton(PropertyUtilities.getMessage(text));
        button.setName(name);
        // Listener for translate on the fly
        Locale.addLocaleListener(button, new Locale.LocaleListener() {
            @Override
            public void localeChanged(Locale.LocaleChangeEvent e) {
                button.setText(PropertyUtilities.getMessage(text));
                button.setToolTipText(
                        PropertyUtilities.getMessage("message.click"));
            }
        });
        // With no border and no content area filled, the button looks like plain text.
        button.setBorder(null);
        button.setToolTipText(PropertyUtilities.getMessage("message.click"));
        button.setContentAreaFilled(false);
        button.addActionListener(actionListener);
        return PropertiesMethods.getEntryContainer(button, new BorderLayout(), BorderLayout.CENTER);
    }

    /**
     * Sets up a wrapped, non-focusable, non-editable text area whose internal name can be
     * determined and which reacts on mouse events by means of the given listener.
     * @param description the JTextArea which provides a text
     * @param name the internal name
     * @param listener mouse listener for the text area
     * @return a container containing the text area
     */
    public static JPanel createAreaButton(final JTextArea description,
            final String name, MouseListener listener) {
        // The "button"
        description.setName(name);
        // Word wrapping only takes effect if line wrap is also turned on, which this method leaves
        // to the caller.
        description.setWrapStyleWord(true);
        // With no focus and no editing, clicks only reach the given mouse listener.
        description.setFocusable(false);
        description.setEditable(false);
        // Listener which translates on the fly
        Locale.addLocaleListener(description, new Locale.LocaleListener() {
            @Override
            public void localeChanged(Locale.LocaleChangeEvent e) {
                // Only the tooltip is translated here; the text itself belongs to the caller.
                description.setToolTipText(PropertyUtilities.getMessage("message.click"));
            }
        });
        // Create border
        description.setBorder(new EmptyBorder(7, 5, 7, 5));
        // Tooltip
        description.setToolTipText(PropertyUtilities.getMessage("message.click"));
        // Listen to the mouse for mouse button functionality
        description.addMouseListener(listener);
        // Wrap the text area in an entry container
        return getEntryContainer(description, new BorderLayout(), BorderLayout.CENTER);
    }

    /**
     * Returns a small title border which can be set for a panel.
     * @param name the title of the border
     * @return a small title border with corresponding title
     */
    public static TitledBorder createBorder(String name) {
        // Create border
        TitledBorder border = new TitledBorder(new EmptyBorder(0, 0, 0, 0),
                name, TitledBorder.LEFT, TitledBorder.BELOW_TOP);
        border.setTitleColor(new Color(Integer.parseInt(
                PropertyUtilities.getConfig("color.foreground"), 16)));
        // Determine font, make is extra light and a bit smaller
        Font font = UIManager.getDefaults().getFont("TitledBorder.font");
        HashMap<TextAttribute, Object> map = new HashMap<TextAttribute, Object>();
        map.put(TextAttribute.WEIGHT, TextAttribute.WEIGHT_EXTRA_LIGHT);
        map.put(TextAttribute.SIZE, font.getSize() - 2f);
        font = font.deriveFont(map);
        border.setTitleFont(font);
        return border;
    }

    /**
     * Returns a component within a container which does not expand vertically.
     * @param entry the input component
     * @param layout layout manager for the component
     * @param constraints constraints for the component
     * @return a container containing the component
     */
    public static JPanel getEntryContainer(JComponent entry, LayoutManager layout, Object constraints) {
        // Every entry made this way gets a title heading and a separator.
        return getEntryContainer(entry, layout, constraints, false);
    }

    /**
     * Returns a component within a container which does not expand vertically.
     * @param entry the input component
     * @param layout layout manager for the component
     * @param constraints constraints for the component
     * @param first <code>true</code> if and only if the component should be displayed as first
     *              entry in the properties area
     * @return a container containing the component
     */
    public static JPanel getEntryContainer(JComponent entry, LayoutManager layout,
            Object constraints, boolean first) {
        // An entry in the info area consists of the component and some border
        // By means of this method the vertical height of the container is adapted
        // to the height of the component
        final JPanel entryContainer = new JPanel(new BorderLayout());
        // Panel containing entry with layout
        final JPanel entryPanel = new JPanel(layout);
        // Color
        entryContainer.setBackground(new Color(
                Integer.parseInt(PropertyUtilities.getConfig("color.background"), 16)));
        entryPanel.setBackground(entryContainer.getBackground());
        entry.setBackground(entryContainer.getBackground());
        // Height
        int height = Integer.parseInt(PropertyUtilities.getConfig("size.height.property"));
        // entry which has a certain heading
        if (!first) {
            // The entry's name must already be a message key before this call.
            final TitledBorder border = createBorder(PropertyUtilities.getMessage(entry.getName()));
            // Translate on the fly
            Locale.addLocaleListener(entryPanel, new Locale.LocaleListener() {
                @Override
                public void localeChanged(Locale.LocaleChangeEvent e) {
                    border.setTitle(PropertyUtilities.getMessage(entry.getName()));
                }
            });
            entryPanel.setBorder(border);
            // Separator
            entryContainer.add(new JSeparator(JSeparator.HORIZONTAL), BorderLayout.NORTH);
        } else {
            // The first entry has no title or separator and is 15 px shorter, e.g. a configured 60
            // becomes 45.
            height -= 15;
        }
        entryPanel.add(entry, constraints);
        entryContainer.add(entryPanel, BorderLayout.CENTER);
        // The preferred width is 0, so the width comes from the surrounding layout while the
        // height stays fixed.
        entryPanel.setPreferredSize(new Dimension(0, height));
        return entryContainer;
    }
    
}
