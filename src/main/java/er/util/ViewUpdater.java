/*
 * Lets a model tell its views about changes. The model passes an int key and optional details to
 * notifyListener, which wraps them in a ModelChangeEvent whose source is the model. The event then
 * goes to every registered listener on the calling thread, in the order they were added. The
 * listener list is shared state guarded by this instance's lock. Delivery walks a copy of the
 * list, so a listener that adds or removes listeners during its callback changes only later
 * notifications.
 */
package er.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import javax.swing.event.ChangeEvent;

/**
 * This helper class allows the view to listen to the model.
 * Listeners register on this instance to get notifications about changes.
 * 
 * The kind of change is passed as an int key to the "notify listener..."
 * methods.
 * Additional data could be added during the "notify listener..." functions.
 * These additional data must have a meaning to the listener. They are not interpreted
 * by the {@link ViewUpdater} and will just be returned.
 */
public class ViewUpdater {
  /**
   * Source placed in every event this updater creates; both constructors reject null.
   */
  private ChangableModel model;
  /**
   * Kept in registration order, and addListener never adds a duplicate.
   */
  private Collection<ModelListener> listener;

  public static interface ChangableModel {
    public boolean addModelListener(ModelListener listener);
    public boolean removeModelListener(ModelListener listener);
  }

  public static class ModelChangeEvent extends ChangeEvent {
    private int key;
    private ArrayList<Object> details;

    /**
     * Copies the array elements into the event's own list, so later changes to the caller's array
     * do not alter the event; a null array fails on details.length.
     */
    public ModelChangeEvent(ChangableModel source, int key, Object[] details) {
      super(source);
      this.key = key;
      this.details = new ArrayList<Object>();
      for (int i = 0; i < details.length; i++) {
        this.details.add(details[i]);
      }
    }

    public ModelChangeEvent(ChangableModel source, int key, Collection<? extends Object> details) {
      super(source);
      this.key = key;
      // Copies the collection, so the event keeps the details as they were at creation.
      this.details = new ArrayList<Object>(details);
    }

    public ModelChangeEvent(ChangableModel source, int key) {
      this(source, key, new Object[0]);
    }

    @Override
    public ChangableModel getSource() {
      return (ChangableModel) source;
    }

    
    public int getKey() {
      return key;
    }

    /**
     * Builds a new array on each call, so callers cannot change the event's stored details through
     * it.
     */
    public Object[] getDetails() {
      return details.toArray();
    }
    
    @Override
    public String toString() {
      StringBuffer buffer = new StringBuffer();
      buffer.append(super.toString());
      // EventObject.toString ends with "]", which is removed so key and details appear inside the
      // same brackets, e.g. "...[source=M, key=3, details=[a, b]]".
      buffer.delete(buffer.length()-1, buffer.length()); // remove last "]"
      buffer.append(", key="+key);
      buffer.append(", details=[");
      
      for (Object obj : details) {
        buffer.append(obj+", ");
      }

      if (details.size() > 0) {
        buffer.delete(buffer.length()-2, buffer.length()); // remove last ", "
      }
      buffer.append("]]");
      return buffer.toString();
    }
  }

  public static interface ModelListener {
    void modelChanged(ModelChangeEvent mce);
  }

  public ViewUpdater(ChangableModel model) {
    Util.throwExceptionOnNull(model, "model");
    this.model = model;
    this.listener = new ArrayList<ModelListener>();
  }

  /**
   * Starts with the same listeners as copy, in a list of its own, so later registrations on either
   * updater do not affect the other.
   */
  public ViewUpdater(ChangableModel model, ViewUpdater copy) {
    Util.throwExceptionOnNull(model, "model");
    Util.throwExceptionOnNull(copy, "copy");
    this.model = model;
    this.listener = new ArrayList<ModelListener>(copy.listener);
  }

  /**
   * Reports true for an already registered listener without adding it again, so each listener
   * receives an event only once.
   */
  public synchronized boolean addListener(ModelListener listener) {
    if (this.listener.contains(listener)) {
      return true;
    }
    return this.listener.add(listener);
  }

  public synchronized boolean removeListener(ModelListener listener) {
    return this.listener.remove(listener);
  }

  public synchronized void clearListener() {
    listener.clear();
  }

  public synchronized boolean containsListener(ModelListener listener) {
    return this.listener.contains(listener);
  }

  public synchronized void notifyListener(int key) {
    notifyListener(new ModelChangeEvent(this.model, key));
  }

  public synchronized void notifyListener(int key, Object[] details) {
    notifyListener(new ModelChangeEvent(this.model, key, details));
  }

  public synchronized void notifyListener(int key, Collection<? extends Object> details) {
    notifyListener(new ModelChangeEvent(this.model, key, details));
  }

  public synchronized void notifyListener(ModelChangeEvent mce) {
    // Iterates a snapshot so a listener that changes the registration during modelChanged cannot
    // break the loop with a ConcurrentModificationException.
    ArrayList<ModelListener> listener =
            new ArrayList<ModelListener>(this.listener);
    Iterator<ModelListener> iter = listener.iterator();
    while (iter.hasNext()) {
      iter.next().modelChanged(mce);
    }
  }
}
