package er.view.properties;

import er.model.AttributeEdgeModel;
import er.model.AttributeModel;
import er.model.ComponentModel;
import er.model.DescribableNodeModel;
import er.model.EntityModel;
import er.model.GeneralizationEdgeModel;
import er.model.GeneralizationSpotModel;
import er.model.NameReservedException;
import er.model.RelationshipEdgeModel;
import er.model.RelationshipModel;
import er.model.SpecializationEdgeModel;
import er.util.InputDialog;
import er.util.Locale;
import er.util.PropertyUtilities;
import er.util.ViewUpdater;
import er.view.MainFrame;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.lang.ref.WeakReference;
import java.util.WeakHashMap;
import java.util.function.Consumer;
import java.util.function.Supplier;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;

/**
 * Superclass of the properties panes of the diagram components. A pane shows the kind of
 * its component as heading and refreshes its values whenever the component's model changes.
 */
public abstract class ComponentProperties extends JPanel implements ViewUpdater.ModelListener {

    /**
     * One properties pane per component model; a pane is kept by its model (as its listener),
     * so both are dropped together.
     */
    private static WeakHashMap<ComponentModel, WeakReference<ComponentProperties>> panes =
            new WeakHashMap<ComponentModel, WeakReference<ComponentProperties>>();

    /**
     * The model whose properties are displayed.
     */
    protected ComponentModel model;

    /**
     * Area containing the entries of the pane.
     */
    protected JPanel propertyArea;

    /**
     * Name text field added by {@link #addName(DescribableNodeModel)}, or <code>null</code>.
     */
    private JTextField name;

    /**
     * Caret listener for taking care of name entries.
     */
    private CaretListener nameListener;

    /**
     * Description area added by {@link #addDescription(DescribableNodeModel)}, or <code>null</code>.
     */
    private JTextArea description;

    /**
     * Creates a properties pane for the given model.
     * @param model the model whose properties are displayed
     */
    public ComponentProperties(ComponentModel model) {
        this.model = model;
        // init() runs from this constructor, before subclass field initializers, so subclasses
        // must build their entries inside init(). The pane becomes a model listener only after it
        // is fully built.
        init();
        model.addModelListener(this);
    }

    /**
     * Returns the properties pane of the given component model, with current values.
     * @param model the component model
     * @return the properties pane for the model
     */
    public static ComponentProperties getComponentProperties(ComponentModel model) {
        // The weak reference may already be cleared, so get() can return null. Then a new pane is
        // created.
        ComponentProperties pane = panes.containsKey(model) ? panes.get(model).get() : null;
        if (pane != null) {
            // A reused pane shows current values.
            pane.refresh();
        } else {
            if (model instanceof EntityModel) {
                pane = new EntityProperties((EntityModel) model);
            } else if (model instanceof RelationshipModel) {
                pane = new RelationshipProperties((RelationshipModel) model);
            } else if (model instanceof AttributeModel) {
                pane = new AttributeProperties((AttributeModel) model);
            } else if (model instanceof GeneralizationSpotModel) {
                pane = new GeneralizationSpotProperties((GeneralizationSpotModel) model);
            } else if (model instanceof RelationshipEdgeModel) {
                pane = new RelationshipEdgeProperties((RelationshipEdgeModel) model);
            } else if (model instanceof GeneralizationEdgeModel) {
                pane = new GeneralizationEdgeProperties((GeneralizationEdgeModel) model);
            } else if (model instanceof SpecializationEdgeModel) {
                pane = new SpecializationEdgeProperties((SpecializationEdgeModel) model);
            } else {
                // Any model not matched above is cast to AttributeEdgeModel. Other kinds fail with
                // ClassCastException.
                pane = new AttributeEdgeProperties((AttributeEdgeModel) model);
            }
            // A weak reference, so this map alone never keeps a pane alive.
            panes.put(model, new WeakReference<ComponentProperties>(pane));
        }
        return pane;
    }

    /**
     * Inits the pane: layout, property area and heading.
     */
    protected void init() {
        setLayout(new BorderLayout());
        // The configured color is hexadecimal RGB, for example "FFFFFF" for white. A value that is
        // not hexadecimal throws NumberFormatException.
        setBackground(new Color(Integer.parseInt(PropertyUtilities.getConfig("color.background"), 16)));
        propertyArea = PropertiesMethods.createPropertyArea();
        add(propertyArea, BorderLayout.NORTH);
        // Heading
        final JLabel heading = new JLabel(getComponentName(), JLabel.CENTER);
        Locale.addLocaleListener(heading, new Locale.LocaleListener() {
            @Override
            public void localeChanged(Locale.LocaleChangeEvent e) {
                // The heading text comes from getComponentName(), so it follows the locale.
                heading.setText(getComponentName());
            }
        });
        propertyArea.add(PropertiesMethods.getEntryContainer(heading, new BorderLayout(), BorderLayout.CENTER, true));
    }

    /**
     * Adds the name entry of a node to the property area; the name is refreshed with the other values.
     * @param node the node whose name is displayed
     */
    protected void addName(final DescribableNodeModel node) {
        nameListener = new CaretListener() {
            @Override
            public void caretUpdate(CaretEvent e) {
                try {
                    // Every caret update writes the whole field text as the name. A reserved name
                    // is refused with error feedback, while the field keeps the typed text.
                    node.setName(name.getText());
                } catch (NameReservedException ex) {
                    UIManager.getLookAndFeel().provideErrorFeedback(name);
                }
            }
        };
        Object[] array = PropertiesMethods.createName(node.getName(), nameListener);
        // createName() returns the entry container at index 0 and the text field at index 1.
        name = (JTextField) array[1];
        propertyArea.add((JPanel) array[0]);
    }

    /**
     * Adds the description entry of a node to the pane; the description is refreshed with the other values.
     * @param node the node whose description is displayed
     */
    protected void addDescription(final DescribableNodeModel node) {
        // The area is added to the center of this pane, not to the property area.
        description = createDescription(this, new Supplier<String>() {
            @Override
            public String get() {
                return node.getDescription();
            }
        }, new Consumer<String>() {
            @Override
            public void accept(String text) {
                node.setDescription(text);
            }
        });
    }

    /**
     * Adds an entry which does not fill the width to the property area.
     * @param entry the entry, its name is the key of its title
     */
    protected void addEntry(JComponent entry) {
        // Constraints for the entry, filling vertically
        GridBagConstraints c = new GridBagConstraints();
        c.fill = GridBagConstraints.VERTICAL;
        // gridx 1 together with weightx 0 keeps the entry at its preferred width instead of
        // stretching it across the row.
        c.gridx = 1;
        c.weightx = 0.0;
        c.weighty = 1.0;
        propertyArea.add(PropertiesMethods.getEntryContainer(entry, new GridBagLayout(), c));
    }

    /**
     * Creates a transparent check box whose text is translated on the fly.
     * @param text key of the text
     * @return the check box
     */
    static JCheckBox createCheckBox(final String text) {
        final JCheckBox box = new JCheckBox(PropertyUtilities.getMessage(text));
        Locale.registerButtonText(box, text);
        box.setOpaque(false);
        return box;
    }

    /**
     * Creates the description entry (a text area edited in an input dialog on click) and adds it
     * to the center of the given pane.
     * @param pane the pane
     * @param getter reads the description from the model
     * @param setter writes the description into the model
     * @return the text area showing the description
     */
    static JTextArea createDescription(JPanel pane, final Supplier<String> getter, final Consumer<String> setter) {
        // Text area which shows a hint when its text is empty
        final JTextArea description = new JTextArea() {
            @Override
            public void setText(String text) {
                // Empty text is shown as an input hint. The text must not be null because of the
                // equals() call.
                super.setText(text.equals("") ? PropertyUtilities.getMessage("label.putIn") : text);
            }
        };
        description.setText(getter.get());
        description.setFont(new JLabel().getFont());
        description.setLineWrap(true);
        Locale.addLocaleListener(description, new Locale.LocaleListener() {
            @Override
            public void localeChanged(Locale.LocaleChangeEvent e) {
                description.setText(getter.get());
            }
        });
        // Opens a dialog for entering the description on click
        MouseAdapter listener = new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                String text = getter.get();
                String input = InputDialog.getInput(MainFrame.getInstance(),
                        PropertyUtilities.getMessage("label.description"), text);
                // The setter is called only on a change. The area is then filled from the getter,
                // so it shows what the model stored.
                if (!text.equals(input)) {
                    setter.accept(input);
                    description.setText(getter.get());
                }
            }
        };
        pane.add(PropertiesMethods.createAreaButton(description, "label.description", listener), BorderLayout.CENTER);
        return description;
    }

    /**
     * Returns the model whose properties are displayed.
     * @return the model whose properties are displayed
     */
    public ComponentModel getModel() {
        return model;
    }

    /**
     * Returns the name of the kind of component, shown as heading.
     * @return the name of the kind of component
     */
    protected abstract String getComponentName();

    /**
     * Sets the values shown to those of the model.
     */
    protected abstract void refreshValues();

    /**
     * @see ViewUpdater.ModelListener#modelChanged(ViewUpdater.ModelChangeEvent)
     */
    @Override
    public void modelChanged(ViewUpdater.ModelChangeEvent mce) {
        refresh();
    }

    /**
     * Sets name, description and the other values shown to those of the model.
     */
    private void refresh() {
        // Name and description are null for panes that never added them. Only then is the model
        // cast to DescribableNodeModel.
        if (name != null) {
            PropertiesMethods.refreshName(name, nameListener, ((DescribableNodeModel) model).getName());
        }
        if (description != null) {
            description.setText(((DescribableNodeModel) model).getDescription());
        }
        refreshValues();
    }
}
