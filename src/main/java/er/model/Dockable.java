package er.model;

/**
 * The interface for models which can interact with EdgeModels.
 * 
 * @invar All models which implement this interface can interact with edgeModels.
 */
public interface Dockable {

    /**
     * Checks, if this model is compatible to this edgeModel, if the edgeModel will be docked on this model.
     * 
     * @param edgeModel The EdgeModel which should be docked to this model
     * @param index The index of the side on which it will be docked. Only the first element of edge is changed.
     * 
     * @return true if edgeModel could be added, false if not.
     * 
     * @throws NullPointerException is <code>edgeModel == null</code>.
     * 
     * @post returns whether this model is allowed to be docked at side <code>index</code> by edgeModel or not.
     */
    boolean isDockCompatible( EdgeModel edgeModel, int index ) throws NullPointerException;

    /**
     * Dock a edge to this model, if it is compatible (and this should be checked).
     * 
     * @param edgeModel The edgeModel which should be docked.
     * @param index The side of this Model.
     * 
     * @return true, if edgeModel was docked to this model, false if not.
     * 
     * @throws NullPointerException is <code>edgeModel == null</code>.
     * 
     * @post If <code>isDockCompatible(edgeModel, index)</code>, then docks the <code>edgeModel</code> to this model at
     *       <code>index</code>, else nothing happen. This method doesn't change the models anchor value, this should be
     *       changed after calling by edgeModel and this method.
     */
    boolean dock( EdgeModel edgeModel, int index ) throws NullPointerException;

    /**
     * Undocks a EdgeModel from this model.
     * 
     * @param edge The edge which should be undocked.
     * 
     * @return true, if edge could be undocked, else false.
     * 
     * @throws NullPointerException is <code>edgeModel == null</code>.
     * 
     * @post If the edgeModel was docked to this model previously, it is undocked now. Else nothing happen. This method
     *       doesn't change the models anchor value, this should be changed after calling by edgeModel and this method.
     */
    boolean undock( EdgeModel edge ) throws NullPointerException;

}
