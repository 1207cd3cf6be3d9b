package er.view.properties;

import er.model.DiagramModel;
import er.util.Locale;
import er.util.PropertyUtilities;
import er.util.ViewUpdater;
import er.view.DrawingField;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.lang.ref.WeakReference;
import java.util.WeakHashMap;
import java.util.function.Consumer;
import java.util.function.Supplier;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;

/**
 * Properties pane for a diagram: its name, its description and buttons which show or hide
 * the selected attributes, or all attributes if nothing is selected.
 */
public class DiagramProperties extends JPanel implements ViewUpdater.ModelListener {

    /**
     * One properties pane per diagram model; a pane is kept by its model (as its listener),
     * so both are dropped together.
     */
    private static WeakHashMap<DiagramModel, WeakReference<DiagramProperties>> panes =
            new WeakHashMap<DiagramModel, WeakReference<DiagramProperties>>();

    /**
     * The diagram model whose properties are displayed.
     */
    private DiagramModel model;

    /**
     * Text field for entering the name.
     */
    private JTextField name;

    /**
     * Caret listener for taking care of name entries.
     */
    private CaretListener nameListener;

    /**
     * Wrapping text area containing the description.
     */
    private JTextArea description;

    /**
     * Creates a properties pane for the given diagram.
     * @param model diagram model for which to display properties
     */
    private DiagramProperties(final DiagramModel model) {
        // Private: panes are obtained through getDiagramProperties(), which keeps one per model.
        super(new BorderLayout());
        this.model = model;
        // The configured color is hexadecimal RGB, for example "FFFFFF" for white.
        setBackground(new Color(Integer.parseInt(PropertyUtilities.getConfig("color.background"), 16)));
        JPanel propertyArea = PropertiesMethods.createPropertyArea();
        add(propertyArea, BorderLayout.NORTH);
        // Heading
        JLabel heading = new JLabel(PropertyUtilities.getMessage("name.diagram"), JLabel.CENTER);
        // Registered so the heading follows locale changes.
        Locale.registerLabelText(heading, "name.diagram");
        propertyArea.add(PropertiesMethods.getEntryContainer(heading, new BorderLayout(), BorderLayout.CENTER, true));
        // Name
        nameListener = new CaretListener() {
            @Override
            public void caretUpdate(CaretEvent e) {
                // Every caret update writes the whole field text as the diagram name.
                model.setName(name.getText());
            }
        };
        Object[] array = PropertiesMethods.createName(model.getName(), nameListener);
        name = (JTextField) array[1];
        propertyArea.add((JPanel) array[0]);
        // Show and hide attributes
        JPanel attributes = new JPanel(new GridLayout(2, 1));
        // The panel name is the key of the entry's title.
        attributes.setName("label.attributes");
        attributes.add(createAttributesButton("property.showAttributes", true));
        attributes.add(createAttributesButton("property.hideAttributes", false));
        propertyArea.add(PropertiesMethods.getEntryContainer(attributes, new BorderLayout(), BorderLayout.CENTER));
        // Description
        description = ComponentProperties.createDescription(this, new Supplier<String>() {
            @Override
            public String get() {
                return model.getDescription();
            }
        }, new Consumer<String>() {
            @Override
            public void accept(String text) {
                model.setDescription(text);
            }
        });
        // Registered last, so no change event reaches a pane that is not yet built.
        model.addModelListener(this);
    }

    /**
     * Returns the properties pane of the given diagram model, with current values.
     * @param model the diagram model
     * @return the properties pane for the model
     */
    public static DiagramProperties getDiagramProperties(DiagramModel model) {
        // The weak reference may already be cleared, in which case a new pane is created.
        DiagramProperties pane = panes.containsKey(model) ? panes.get(model).get() : null;
        if (pane == null) {
            pane = new DiagramProperties(model);
            panes.put(model, new WeakReference<DiagramProperties>(pane));
        }
        // Runs for reused and new panes alike, so the returned pane always shows current values.
        pane.refreshValues();
        return pane;
    }

    /**
     * Creates a button which shows or hides attributes.
     * @param text key of the button text
     * @param show <code>true</code> for showing, <code>false</code> for hiding attributes
     * @return the button
     */
    private JButton createAttributesButton(String text, final boolean show) {
        JButton button = new JButton(PropertyUtilities.getMessage(text));
        Locale.registerButtonText(button, text);
        button.setBorder(null);
        button.setContentAreaFilled(false);
        button.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Acts on the diagram of the current project, not on this pane's model.
                DrawingField.getInstance().getCurrentProject().getDiagram().setShowAttributes(show);
            }
        });
        return button;
    }

    /**
     * Sets the values shown to those of the model.
     */
    private void refreshValues() {
        PropertiesMethods.refreshName(name, nameListener, model.getName());
        description.setText(model.getDescription());
    }

    /**
     * @see ViewUpdater.ModelListener#modelChanged(ViewUpdater.ModelChangeEvent)
     */
    @Override
    public void modelChanged(ViewUpdater.ModelChangeEvent mce) {
        refreshValues();
    }
}
