package er.model;

/**
 * This Exception is thrown, if a wrong type is set for a ClassModel.
 */
public class WrongTypeException extends Exception {

    private int type;

    private Class clazz;

    /**
     * Creates a new WrongTypeException.
     * 
     * @param type The type.
     * @param clazz The class for which the type is not valid.
     * 
     * @post the new WrongTypeException has the type type and the class clazz.
     */
    public WrongTypeException( int type, Class clazz ) {
        this.type = type;
        this.clazz = clazz;
    }

    @Override
    public String toString() {
        // Adds the rejected type number and the class's canonical name to the standard exception
        // text, separated by a tab.
        return super.toString() + "\twrong type " + this.type + " for class " + this.clazz.getCanonicalName();
    }

}
