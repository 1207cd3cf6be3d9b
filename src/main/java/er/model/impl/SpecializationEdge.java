/*
 * Models an edge from a general entity or generalization spot (end 0) down to a specialized entity
 * (end 1). setAnchor controls which node kinds may sit at each end, and it undocks the old node
 * when an end becomes a free point. The converting option, type and totality come from a
 * generalization spot on the edge when there is one, and otherwise from the edge's own state or
 * fixed defaults. notifyListener turns change keys into specialization-edge events, and check
 * reports the edge as incomplete when either entity is missing.
 */
package er.model.impl;

import er.model.Anchor;
import er.model.DiagramModel;
import er.model.GeneralizationSpotModel;
import er.model.NodeModel;
import er.model.SpecializationEdgeModel;
import er.model.changeevents.ComponentChangeEvents;
import er.model.changeevents.EdgeChangeEvents;
import er.model.changeevents.ModelChangeEvent;
import er.model.changeevents.SpecializationEdgeChangeEvents;
import er.model.errors.SpecializationEdgeError;
import er.util.Util;

import java.awt.Color;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;

/**
 * Represents a edge between a generalization spot or general entity on the
 * superordinated level and an entity on the subordinated level.
 */
public class SpecializationEdge extends Edge
implements SpecializationEdgeModel, Serializable {

  /**
   * The current option in the procedure of converting this specialization.
   */
  private int convertingOption = CONVERTING_OPTION_AUTO;

  /**
   * Creates an empty instance of this class.
   */
  public SpecializationEdge() {
    // empty
  }

  /**
   * A allocating copy constructor.
   * @param copy
   */
  public SpecializationEdge(final SpecializationEdge copy) {
    // The converting option lives only in this subclass, so it is copied here after the superclass
    // copy.
    super(copy);
    convertingOption = copy.convertingOption;
  }

  /* (non-Javadoc)
   * @see er.model.impl.Edge#copy()
   */
  @Override
  public SpecializationEdge copy() {
    return new SpecializationEdge(this);
  }

  /**
   * End 0 accepts a node anchor only for an Entity or GeneralizationSpot, and end 1 only for an
   * Entity. Either end accepts a point anchor. A rejected anchor returns false and leaves the
   * anchors unchanged. Any end other than 0 or 1 throws.
   */
  @Override
  public boolean setAnchor(final Anchor anchor, final int edgeEnd) {
    Util.throwExceptionOnNull(anchor, "anchor");

    switch(edgeEnd) {
    case 0:
      if(anchor instanceof Anchor.NodeAnchor) {
        NodeModel n = ((Anchor.NodeAnchor) anchor).getNode();

        if(! (n instanceof Entity) && ! (n instanceof GeneralizationSpot)) {
          return false;
        }
      } else {
        if(!(anchor instanceof  Anchor.PointAnchor)) {
          return false;
        }
        // Turning end 0 into a free point first undocks the node that held it, so that node no
        // longer keeps this edge.
        if(anchors[0] instanceof Anchor.NodeAnchor) {
          NodeModel n = ((Anchor.NodeAnchor) anchors[0]).getNode();

          n.undock(this);
        }
      }
      break;
    case 1:
      if(anchor instanceof Anchor.NodeAnchor) {
        NodeModel n = ((Anchor.NodeAnchor) anchor).getNode();

        if(! (n instanceof Entity)) {
          return false;
        }
      } else {
        if(!(anchor instanceof  Anchor.PointAnchor)) {
          return false;
        }
        // Does the same undocking for the sub end before it becomes a point.
        if(anchors[1] instanceof Anchor.NodeAnchor) {
          NodeModel n = ((Anchor.NodeAnchor) anchors[1]).getNode();

          n.undock(this);
        }

      }
      break;
    default:
      throw new ArrayIndexOutOfBoundsException(
        "wrong edge end: " + edgeEnd);
    }

    // Reached only for accepted anchors, which are then stored by Edge.
    super.setAnchor(anchor, edgeEnd);

    return true;
  }

  /**
   * A spot at end 0 overrides the edge's own field, so every edge under one spot reports the
   * spot's option.
   */
  @Override
  public int getConvertingOption() {
    NodeModel n = getNode(0);

    if(n instanceof GeneralizationSpot) {
      return ((GeneralizationSpot) n).getConvertingOption();
    } else {
      return convertingOption;
    }
  }

  @Override
  public void setConvertingOption(final int convertingOption) {
    // The valid range is CONVERTING_OPTION_AUTO through CONVERTING_OPTION_4 inclusive. An
    // out-of-range value only prints a stack trace and keeps the field.
    if(convertingOption < CONVERTING_OPTION_AUTO || CONVERTING_OPTION_4 < convertingOption) {
      new Exception("wrong converting option: " + convertingOption
              ).printStackTrace();
    } else if(this.convertingOption != convertingOption && !(getNode(0) instanceof GeneralizationSpot)) {
      int old = this.convertingOption;

      this.convertingOption = convertingOption;
      notifyListener(SpecializationEdgeChangeEvents.SetConvertingOptionEvent.CHANGEKEY,
              new Object[] {this.convertingOption, old});
    }
    NodeModel n = getNode(0);

    // With a spot at end 0, the option is stored on the spot instead.
    if(n instanceof GeneralizationSpot) {
      ((GeneralizationSpot) n).setConvertingOption(convertingOption);
    }
  }

  @Override
  public GeneralizationSpot getGeneralizationSpot() {
    // Checks end 0 first, then end 1, and returns null if neither end holds a spot.
    NodeModel n = getNode(0);

    if(n instanceof GeneralizationSpot) {
      return (GeneralizationSpot) n;
    }
    n = getNode(1);
    if(n instanceof GeneralizationSpot) {
      return (GeneralizationSpot) n;
    }
    return null;
  }

  @Override
  public Entity getSuperEntity() {
    NodeModel n = getNode(0);

    // An entity at end 0 is the super entity itself. A spot yields its own super entity. Any other
    // docked node type is logged and gives null, as does an undocked end.
    if(n instanceof Entity) {
      return (Entity) n;
    } else if(n instanceof GeneralizationSpot) {
      return ((GeneralizationSpot) n).getSuperEntity();
    } else if(n != null) {
      new Exception("illegal docked component: " + n).printStackTrace();
    }
    return null;
  }

  @Override
  public Collection<Entity> getSubEntities() {
    // Always a new list holding zero or one entity.
    Collection<Entity> coll = new ArrayList<Entity>();
    Entity entity = getSubEntity();

    if(entity != null) {
      coll.add(entity);
    }
    return coll;
  }

  @Override
  public Entity getSubEntity() {
    NodeModel n = getNode(1);

    if(n instanceof Entity) {
      return (Entity) n;
    } else if(n != null) {
      new Exception("illegal docked component: " + n).printStackTrace();
    }
    return null;
  }

  @Override
  public int getType() {
    GeneralizationSpot spot = getGeneralizationSpot();
    // Without a spot the edge counts as overlapped, so a direct entity-to-entity edge returns
    // TYPE_OVERLAPPED.
    return spot != null ? spot.getType() : TYPE_OVERLAPPED;
  }

  @Override
  public boolean isTotal() {
    GeneralizationSpot spot = getGeneralizationSpot();
    // Without a spot the edge is never total.
    return spot != null && spot.isTotal();
  }

  @Override
  public boolean isPartOfGeneralization() {
    NodeModel n1 = getNode(0);
    NodeModel n2 = getNode(1);

    if(! (n1 instanceof GeneralizationSpot) &&
             ! (n2 instanceof GeneralizationSpot)) {
      return false;
    } else {
      return true;
    }
  }

  /**
   * Swaps both ends of this edge. If docking at the swapped ends fails, or
   * the super end is a generalization spot, the original anchors are kept.
   */
  @Override
  public void switchDirection() {
    // Keeps the original anchors so they can be put back if the swap fails.
    Anchor anchor0 = anchors[0];
    Anchor anchor1 = anchors[1];
    boolean ok = true;

    if(anchor0 instanceof Anchor.NodeAnchor && anchor1 instanceof Anchor.NodeAnchor) {
      // Undocks the old super node, docks it again at end 1, then docks the old sub node at end 0.
      // Each failing step re-docks the old super node at end 0.
      if(((Anchor.NodeAnchor) anchor0).getNode().undock(this)) {
        if(((Anchor.NodeAnchor) anchor0).getNode().dock(this, 1)) {
          if(((Anchor.NodeAnchor) anchor1).getNode().dock(this, 0)) {
            super.setAnchor(anchor1, 0);
            super.setAnchor(anchor0, 1);
          } else {
            ok = false;
            ((Anchor.NodeAnchor) anchor0).getNode().undock(this);
            ((Anchor.NodeAnchor) anchor0).getNode().dock(this, 0);
          }
        } else {
          ok = false;
          ((Anchor.NodeAnchor) anchor0).getNode().dock(this, 0);
        }
      } else {
        ok = false;
      }
    } else if(anchor0 instanceof Anchor.NodeAnchor && ((Anchor.NodeAnchor) anchor0).getNode()
      instanceof GeneralizationSpotModel) {
      ok = false;
    } else {
      // With point anchors involved, the anchors are swapped without any docking. super.setAnchor
      // skips this class's type checks.
      super.setAnchor(anchor1, 0);
      super.setAnchor(anchor0, 1);
    }
    if(! ok) {
      // Writes the saved anchors straight into the array and raises no events.
      anchors[0] = anchor0;
      anchors[1] = anchor1;
    }
  }

  @Override
  protected void notifyListener(final int changeKey, final Object[] details) {
    ModelChangeEvent mce = null;

    // Each known key maps positions in details to typed event arguments. For a set-anchor event
    // the third element is the edge end.
    if(changeKey == EdgeChangeEvents.SetAnchorEvent.CHANGEKEY) {
      mce = SpecializationEdgeChangeEvents.getInstance().createSetAnchorEvent(
        this, (Anchor) details[0], (Anchor) details[1],
        (Integer) details[2]);
    } else if(changeKey == ComponentChangeEvents.SetBackgroundEvent.CHANGEKEY) {
      mce = SpecializationEdgeChangeEvents.getInstance().createSetBackgroundEvent(
        this, (Color) details[0], (Color) details[1]);
    } else if(changeKey == ComponentChangeEvents.SetDiagramEvent.CHANGEKEY) {
      mce = SpecializationEdgeChangeEvents.getInstance().createSetDiagramEvent(
        this, (DiagramModel) details[0],
        (DiagramModel) details[1]);
    } else if(changeKey == ComponentChangeEvents.SetForegroundEvent.CHANGEKEY) {
      mce = SpecializationEdgeChangeEvents.getInstance().createSetForegroundEvent(
        this, (Color) details[0], (Color) details[1]);
    } else if(changeKey == ComponentChangeEvents.SetValidEvent.CHANGEKEY) {
      mce = SpecializationEdgeChangeEvents.getInstance().createSetValidEvent(
        this, (Boolean) details[0], (Boolean) details[1]);
    } else if(changeKey == SpecializationEdgeChangeEvents.SetConvertingOptionEvent.CHANGEKEY) {
      mce = SpecializationEdgeChangeEvents.getInstance().createSetConvertingOptionEvent(
        this, (Integer) details[0], (Integer) details[1]);
    } else {
      // An unrecognised key is only logged, and mce stays null when it is passed on below.
      System.err.println("Event " + changeKey + " in " + this +
      " hasn't been handled.");
    }
    updater.notifyListener(mce);
  }

  @Override
  public Collection<SpecializationEdgeError> check() {
    ArrayList<SpecializationEdgeError> errors
      = new ArrayList<SpecializationEdgeError>();

    // Missing either entity, for example an edge with only end 0 docked, adds one
    // IncompleteSpecialization error. The result is also kept in lastErrors.
    if(getSuperEntity() == null || getSubEntity() == null) {
      errors.add(new SpecializationEdgeError.IncompleteSpecialization(this));
    }
    lastErrors = errors;
    return errors;
  }
}
