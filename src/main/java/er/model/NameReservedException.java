package er.model;

/**
 * This Exception is thrown, if a name is set, which is already used.
 */
public class NameReservedException extends Exception {

    private String name;

    /**
     * Creates a new NameReservedException.
     * 
     * @param name The name.
     * 
     * @post the new NamereservedException has the name name.
     */
    public NameReservedException( String name ) {
        this.name = name;
    }

    @Override
    public String toString() {
        // The name is reported only through toString. A null name appears as "null".
        return super.toString() + "\tName " + this.name + " is already used!";
    }

}
