/*
 * Shows a project's diagram with scrollbars and keeps its scroll position in diagram coordinates.
 * Two hidden model bars hold the range of the view's top-left corner in diagram space, where the
 * minimum may be negative, and their values set the diagram offset. Two visible view bars show the
 * same range shifted to start at zero. A view-bar change is copied to its model bar, and the
 * actualize*ViewBar methods copy model state back while the model bar is flagged as adjusting, so
 * the copy does not echo. actualize only widens the range as the diagram grows, while trim
 * recomputes it from the diagram and view sizes; both finish by resyncing the view bars.
 */
package er.view;

import er.Project;
import er.util.PropertyUtilities;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.awt.geom.Point2D;

import javax.swing.JPanel;
import javax.swing.JScrollBar;

/**
 * Active View on the {@code {@link Diagram}}.
 */
public class DiagramView extends JPanel {

    /**
     * Multiplier on mouse-wheel units: a 3-unit wheel step moves 12 vertically, or 24 horizontally
     * with Ctrl held.
     */
    private static final int SCROLL_FACTOR = 4;

    private Project project;
    /**
     * Hidden bar whose minimum, maximum and value are diagram x coordinates; its value is the
     * diagram's x offset, the left edge of the visible window.
     */
    private JScrollBar horizontalModelBar;
    private JScrollBar verticalModelBar;
    /**
     * Displayed bar over the same range as horizontalModelBar, shifted so its minimum is 0 and
     * widened by the view width so the thumb can cover it.
     */
    private JScrollBar horizontalViewBar;
    private JScrollBar verticalViewBar;

    /**
     * Standard constructor.
     * @param project the project strored in this component.
     */
    public DiagramView(Project project) {
        super(new GridBagLayout());

        this.project = project;

        // The configured background is parsed as a hexadecimal RGB string; a value that is not
        // valid hex throws NumberFormatException here.
        setBackground(new Color(Integer.parseInt(PropertyUtilities
                .getConfig("color.background"),16)));

        GridBagConstraints c = new GridBagConstraints();

        // Diagram
        c.gridx = 0;
        c.gridy = 0;
        c.fill = GridBagConstraints.BOTH;
        c.weightx = 1.0;
        c.weighty = 1.0;
        // The diagram takes cell (0,0) and all spare space; the bars added later sit below it and
        // to its right.
        add(project.getDiagram(), c);

        // HorizontalModelBar
        horizontalModelBar = new JScrollBar(
                JScrollBar.HORIZONTAL, 0,0,0,0);
        // The model bars are never added to the layout, so they only carry scroll state and are
        // never shown.
        horizontalModelBar.setVisible(false);
        horizontalViewBar = new JScrollBar(
                JScrollBar.HORIZONTAL, 0,0,0,0);

        // VerticalModelBar
        verticalModelBar = new JScrollBar(
                JScrollBar.VERTICAL, 0,0,0,0);
        verticalModelBar.setVisible(false);
        verticalViewBar = new JScrollBar(
                JScrollBar.VERTICAL, 0,0,0,0);

        project.getActionControl().addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                System.out.println(e);
                // Any project action recomputes the scroll range so newly drawn elements become
                // reachable.
                actualize();
            }
        });

        addComponentListener(new ComponentAdapter() {
            @Override
            public void componentResized(ComponentEvent e) {
                // A resize changes the view size, which both ends of the scroll range depend on,
                // so the range is rebuilt.
                trim();
            }
        });

        horizontalModelBar.addAdjustmentListener(new AdjustmentListener() {

            @Override
            public void adjustmentValueChanged(AdjustmentEvent e) {
                Point old = project.getDiagram().getOffset();
                // Only x changes; the Navigator is repainted so its picture of the visible area
                // follows the scroll.
                project.getDiagram().setOffset(
                        new Point(e.getValue(), old.y));
                Navigator.getInstance().repaint();
            }
        });

        horizontalViewBar.addAdjustmentListener(new AdjustmentListener() {


            @Override
            public void adjustmentValueChanged(AdjustmentEvent e) {
                // Skipped while actualizeHorizontalViewBar copies model state into this bar, since
                // that would write the same value back. Otherwise the view value is shifted back
                // into diagram space, e.g. minimum -100 and view value 40 give model value -60.
                if (!horizontalModelBar.getValueIsAdjusting()) {
                    horizontalModelBar.setValue(horizontalModelBar.getMinimum() +
                            e.getValue());
                }
            }
        });

        verticalModelBar.addAdjustmentListener(new AdjustmentListener() {
            @Override
            public void adjustmentValueChanged(AdjustmentEvent e) {
                Point old = project.getDiagram().getOffset();
                // Only y changes, mirroring the horizontal model-bar listener.
                project.getDiagram().setOffset(
                        new Point(old.x, e.getValue()));
                Navigator.getInstance().repaint();
            }
        });

        verticalViewBar.addAdjustmentListener(new AdjustmentListener() {
            @Override
            public void adjustmentValueChanged(AdjustmentEvent e) {
                // Same feedback guard and shift by the minimum as the horizontal view bar.
                if (!verticalModelBar.getValueIsAdjusting()) {
                    verticalModelBar.setValue(verticalModelBar.getMinimum() +
                            e.getValue());
                }
            }
        });

        //horizontal viewbar
        c.fill = GridBagConstraints.HORIZONTAL;
        c.gridx = 0;
        c.gridy = 1;
        // RELATIVE width and REMAINDER height put this bar in the bottom row and leave the last
        // column for the vertical bar.
        c.gridwidth = GridBagConstraints.RELATIVE; //next-to-last
        c.gridheight = GridBagConstraints.REMAINDER; //end column
        c.weightx = 1.0d;
        c.weighty = 0.0d;
        add(horizontalViewBar,c);

        //vertical viewbar
        c.fill = GridBagConstraints.VERTICAL;
        c.gridx = 1;
        c.gridy = 0;
        // REMAINDER width and RELATIVE height give this bar the last column beside the diagram,
        // above the horizontal bar's row.
        c.gridwidth = GridBagConstraints.REMAINDER; //end row
        c.gridheight = GridBagConstraints.RELATIVE; //next-to-last
        c.weightx = 0.0d;
        c.weighty = 1.0d;
        add(verticalViewBar,c);

        // Sets the initial ranges only after both bar pairs exist and their listeners are
        // attached, so the initial values already reach the diagram offset.
        trim();

        addMouseWheelListener(new MouseWheelListener() {
            @Override
            public void mouseWheelMoved(MouseWheelEvent e) {
                // Ctrl turns the wheel into horizontal scrolling at twice the vertical speed;
                // JScrollBar.setValue keeps the result inside the bar's range.
                if (e.isControlDown()) {
                    horizontalModelBar.setValue(horizontalModelBar.getValue() +
                            e.getUnitsToScroll() * SCROLL_FACTOR * 2);
                } else {
                    verticalModelBar.setValue(verticalModelBar.getValue() +
                            e.getUnitsToScroll() * SCROLL_FACTOR);
                }
            }
        });
    }

    private void actualizeHorizontalViewBar() {
        // Marks the model bar as adjusting so the view-bar listener ignores the setValue calls
        // below.
        horizontalModelBar.setValueIsAdjusting(true);

        Rectangle viewBounds = getViewBounds();
        Rectangle drawingBounds = getDrawingBounds();

        // When the drawing is no wider than the view there is nothing to scroll, so the bar is
        // hidden and its settings are left as they were.
        if (drawingBounds.getWidth() <= viewBounds.getWidth()) {
            horizontalViewBar.setVisible(false);
            return;
        } else {
            if (!horizontalViewBar.isVisible()) {
                horizontalViewBar.setVisible(true);
            }

            // diff shifts model values so they start at 0. Example: model minimum -100, maximum
            // 400 and view width 300 give diff 100 and a view maximum of 800 with extent 300, so
            // view values run 0..500 and model value 0 shows as 100.
            int diff = -horizontalModelBar.getMinimum();

            horizontalViewBar.setMinimum(0);
            horizontalViewBar.setMaximum(
                    horizontalModelBar.getMaximum() + diff +
                    viewBounds.width
            );
            horizontalViewBar.setVisibleAmount(viewBounds.width);
            horizontalViewBar.setBlockIncrement(
                    horizontalModelBar.getBlockIncrement());
            horizontalViewBar.setUnitIncrement(
                    horizontalModelBar.getUnitIncrement());
            horizontalViewBar.setValue(horizontalModelBar.getValue() +
                    diff);
        }

        horizontalModelBar.setValueIsAdjusting(false);
    }

    /**
     * Vertical counterpart of actualizeHorizontalViewBar, using heights and the vertical bars.
     */
    private void actualizeVerticalViewBar() {
        verticalModelBar.setValueIsAdjusting(true);

        Rectangle viewBounds = getViewBounds();
        Rectangle drawingBounds = getDrawingBounds();

        if (drawingBounds.getHeight() <= viewBounds.getHeight()) {
            verticalViewBar.setVisible(false);
            return;
        } else {
            if (!verticalViewBar.isVisible()) {
                verticalViewBar.setVisible(true);
            }

            int diff = -verticalModelBar.getMinimum();

            verticalViewBar.setMinimum(0);
            verticalViewBar.setMaximum(
                    verticalModelBar.getMaximum() + diff +
                    viewBounds.height
            );
            verticalViewBar.setVisibleAmount(viewBounds.height);
            verticalViewBar.setBlockIncrement(
                    verticalModelBar.getBlockIncrement());
            verticalViewBar.setUnitIncrement(
                    verticalModelBar.getUnitIncrement());
            verticalViewBar.setValue(verticalModelBar.getValue() +
                    diff);
        }

        verticalModelBar.setValueIsAdjusting(false);
    }

    /**
     * Center the newPoint.
     * @param centerPoint new center
     */
    public void center(Point2D centerPoint) {
        // Points outside the area any scroll position can show are ignored.
        if (getDrawingBounds().contains(centerPoint)) {
            Rectangle viewBounds = getViewBounds();
            // Top-left corner that puts the point in the middle of the view: point (500,300) with
            // a 400x200 view gives (300,200), which is then clamped to each model bar's range.
            Point2D newPoint = new Point2D.Double(
                    centerPoint.getX() - (double) viewBounds.width/2,
                    centerPoint.getY() - (double) viewBounds.height/2);
            // location guard
            newPoint.setLocation(
                    Math.max(horizontalModelBar.getMinimum(),
                        Math.min(newPoint.getX(),
                            horizontalModelBar.getMaximum())),
                    Math.max(verticalModelBar.getMinimum(),
                        Math.min(newPoint.getY(),
                            verticalModelBar.getMaximum()))
                );

            // The view bars are set instead of the model bars so their listeners shift the value
            // back by the minimum and move the diagram offset.
            horizontalViewBar.setValue(
                    (int) Math.round(newPoint.getX())
                    - horizontalModelBar.getMinimum());
            verticalViewBar.setValue(
                    (int) Math.round(newPoint.getY())
                    - verticalModelBar.getMinimum());

            Navigator.getInstance().repaint();
        }
    }

    /**
     * Actualize the size of the diagram area.
     */
    public void actualize() {
        Rectangle diagramBounds = project.getDiagram().getRenderer()
                .getBounds();
        Rectangle viewBounds = getViewBounds();
        // Current scroll range; the new range is built from it and only grows.
        Rectangle oldBar = getScrollBounds();
        Rectangle newBar = oldBar.getBounds();

        // Example: old x range 0..100, diagram x 0..900 and view width 400 give a union of width
        // 900, reduced to 500, and re-adding the old range keeps 0..500.
        newBar.add(diagramBounds);
        // subtract the view size from the scroll range
        newBar.width = Math.max(0, newBar.width - viewBounds.width);
        newBar.height = Math.max(0, newBar.height - viewBounds.height);
        // Adding the old range back means actualize never shrinks the range; only trim narrows it.
        newBar.add(oldBar);

        // Each bound is written only when it extends outward, so bounds that stay the same are not
        // touched.
        if (newBar.getMinX() < oldBar.getMinX()) {
            horizontalModelBar.setMinimum((int) newBar.getMinX());
            if (newBar.getMaxX() > oldBar.getMaxX()) {
                horizontalModelBar.setMaximum((int) newBar.getMaxX());
            }
        } else if (newBar.getMaxX() > oldBar.getMaxX()) {
            horizontalModelBar.setMaximum((int) newBar.getMaxX());
        }
        if (newBar.getMinY() < oldBar.getMinY()) {
            verticalModelBar.setMinimum((int) newBar.getMinY());
            if (newBar.getMaxY() > oldBar.getMaxY()) {
                verticalModelBar.setMaximum((int) newBar.getMaxY());
            }
        } else if (newBar.getMaxY() > oldBar.getMaxY()) {
            verticalModelBar.setMaximum((int) newBar.getMaxY());
        }

        // Block steps are a tenth of the range and unit steps one scale unit, e.g. a range of 500
        // gives a block increment of 50.
        int scaleSize = project.getDiagram().getModel().getScaleSize();
        horizontalModelBar.setBlockIncrement(
                (horizontalModelBar.getMaximum() -
                horizontalModelBar.getMinimum()) / 10);
        horizontalModelBar.setUnitIncrement(scaleSize);
        verticalModelBar.setBlockIncrement(
                (verticalModelBar.getMaximum() -
                verticalModelBar.getMinimum()) / 10);
        verticalModelBar.setUnitIncrement(scaleSize);

        // The view bars are rebuilt last so they reflect the final model ranges.
        actualizeHorizontalViewBar();
        actualizeVerticalViewBar();
    }

    /**
     * Resets the size of the diagram view.
     */
    public void trim() {
        // Unlike actualize, rebuilds each model range from the current diagram and view bounds, so
        // it can shrink. The previous range is kept to decide where the value moves.
        int scaleSize = project.getDiagram().getModel().getScaleSize();
        Rectangle diagramBounds = project.getDiagram().getRenderer()
                .getBounds();
        Rectangle diagramViewBounds = getViewBounds();
        Rectangle oldBar = getScrollBounds();

        // HorizontalViewBar
        // Minimum
        if (diagramBounds.width < diagramViewBounds.width
            && diagramViewBounds.x < diagramBounds.x
        ) {
            // When the diagram is narrower than the view and starts right of the view's left edge,
            // the minimum stays at the view's x and moves right only by how far the diagram
            // overhangs the view's right edge. Example: diagram x 50..150 and view x 0..300 give
            // minimum 0.
            horizontalModelBar.setMinimum(
                    diagramViewBounds.x + Math.max(0,
                        ((diagramBounds.width + diagramBounds.x)
                        - (diagramViewBounds.width + diagramViewBounds.x))));
        } else {
            // Otherwise scrolling starts at the diagram's left edge.
            horizontalModelBar.setMinimum(diagramBounds.x);
        }
        // Maximum
        if (diagramBounds.width <= diagramViewBounds.width) {
            // A diagram that fits gives a zero-length range, so there is no horizontal scrolling.
            horizontalModelBar.setMaximum(horizontalModelBar.getMinimum());
        } else {
            // Largest left edge that still shows the diagram's right edge: diagram x 0..900 with
            // view width 400 gives maximum 500.
            horizontalModelBar.setMaximum(diagramBounds.width
                    + diagramBounds.x - diagramViewBounds.width);
        }
        // Value
        // must it be changed ?
        if ((oldBar.getMinX() > horizontalModelBar.getMinimum()) &&
                !(horizontalModelBar.getMaximum() > oldBar.getMaxX())) {
            // If the range grew only to the left, the view jumps to the new left end; if it grew
            // only to the right, to the new right end; otherwise the old value is only clamped
            // into the new range.
            horizontalModelBar.setValue(horizontalModelBar.getMinimum());
        } else if (!(oldBar.getMinX() > horizontalModelBar.getMinimum()) &&
                horizontalModelBar.getMaximum() > oldBar.getMaxX()) {
            horizontalModelBar.setValue(horizontalModelBar.getMaximum());
        } else {
            // guard only
            horizontalModelBar.setValue(
                    Math.min(
                        Math.max(horizontalModelBar.getValue(),
                            horizontalModelBar.getMinimum()),
                        horizontalModelBar.getMaximum())
                    );
        }

        // Increment
        horizontalModelBar.setBlockIncrement(
                (horizontalModelBar.getMaximum() -
                horizontalModelBar.getMinimum()) / 10);
        // Increments follow the same rule as in actualize: a tenth of the range per block and one
        // scale unit per unit step.
        horizontalModelBar.setUnitIncrement(scaleSize);

        // VerticalViewBar
        // Minimum
        if (diagramBounds.height < diagramViewBounds.height
            && diagramViewBounds.y < diagramBounds.y
        ) {
            // Vertical counterpart of the horizontal minimum rule, using y and heights.
            verticalModelBar.setMinimum(
                    diagramViewBounds.y + Math.max(0,
                        ((diagramBounds.height + diagramBounds.y)
                        - (diagramViewBounds.height + diagramViewBounds.y))));
        } else {
            verticalModelBar.setMinimum(diagramBounds.y);
        }
        // Maximum
        if (diagramBounds.height <= diagramViewBounds.height) {
            // A diagram that fits vertically gives a zero-length range.
            verticalModelBar.setMaximum(verticalModelBar.getMinimum());
        } else {
            // Largest top edge that still shows the diagram's bottom edge.
            verticalModelBar.setMaximum(diagramBounds.height +
                    diagramBounds.y - diagramViewBounds.height);
        }
        // Value
        // must it be changed ?
        if ((oldBar.getMinY() > verticalModelBar.getMinimum()) &&
                !(verticalModelBar.getMaximum() > oldBar.getMaxY())) {
            // Same jump-or-clamp rule as the horizontal value, applied to y.
            verticalModelBar.setValue(verticalModelBar.getMinimum());
        } else if (!(oldBar.getMinY() > verticalModelBar.getMinimum()) &&
                verticalModelBar.getMaximum() > oldBar.getMaxY()) {
            verticalModelBar.setValue(verticalModelBar.getMaximum());
        } else {
            // guard only
            verticalModelBar.setValue(
                    Math.min(
                        Math.max(verticalModelBar.getValue(),
                            verticalModelBar.getMinimum()),
                        verticalModelBar.getMaximum())
                    );
        }

        // Increment
        verticalModelBar.setBlockIncrement(
                (verticalModelBar.getMaximum() -
                verticalModelBar.getMinimum()) / 10);
        verticalModelBar.setUnitIncrement(scaleSize);

        // Resync the visible bars with the rebuilt model ranges.
        actualizeHorizontalViewBar();
        actualizeVerticalViewBar();
    }

    /**
     * get the visible bounding rectangle of the diagram.
     * @return the rectangle of the diagram that is visible in the view port
     */
    public Rectangle getViewBounds() {
        // Takes the diagram component's size and moves it to the current scroll position, giving
        // the visible window in diagram coordinates.
        Rectangle viewBounds = project.getDiagram().getBounds();
        viewBounds.setLocation(horizontalModelBar.getValue(),
                verticalModelBar.getValue());
        return viewBounds;
    }

    /**
     * returns the visible bounds of the DiagramView with scrollbar.
     * @return the totale drawing bounds in the layout
     */
    public Rectangle getScrollBounds() {
        // Range of possible top-left positions, from the model minima with width and height of
        // maximum minus minimum; it excludes the view size.
        return new Rectangle(
                horizontalModelBar.getMinimum(),
                verticalModelBar.getMinimum(),
                horizontalModelBar.getMaximum() -
                horizontalModelBar.getMinimum(),
                verticalModelBar.getMaximum() -
                verticalModelBar.getMinimum()
                );
    }

    /**
     * returns the visible bounds of the Diagram with scrollbar.
     * @return the totale drawing bounds in the layout
     */
    public Rectangle getDrawingBounds() {
        // Scroll range enlarged by the view size, so it covers everything any scroll position can
        // show. Example: x range -100..400 with view width 300 gives drawing x -100..700.
        Rectangle viewBounds = project.getDiagram().getBounds();
        Rectangle drawingBounds = getScrollBounds();
        drawingBounds.width += viewBounds.width;
        drawingBounds.height += viewBounds.height;
        return drawingBounds;
    }

    /**
     * Useful function to adjust the drawn rectangles.
     * @param position the new position in the drawingbounds
     */
    public void setPosition(Point position) {
        // Clamps the caller's Point in place, so the caller sees the adjusted position.
        position.x =
            Math.max(horizontalModelBar.getMinimum(),
                    Math.min(position.x,
                        horizontalModelBar.getMaximum()));
        position.y =
            Math.max(verticalModelBar.getMinimum(),
                    Math.min(position.y,
                        verticalModelBar.getMaximum()));
        // Setting the model bars directly moves the diagram offset through their listeners; the
        // view bars are then copied from them.
        horizontalModelBar.setValue(position.x);
        verticalModelBar.setValue(position.y);

        actualizeHorizontalViewBar();
        actualizeVerticalViewBar();
    }

    /**
     * @return the {@code Project} of this {@code DiagramView}.
     */
    public Project getProject() {
        return project;
    }

    /**
     * Returns the hidden model bar, whose values are diagram coordinates, not the displayed bar.
     */
    public JScrollBar getHorizontalBar() {
        return horizontalModelBar;
    }

    public JScrollBar getVerticalBar() {
        return verticalModelBar;
    }
}
