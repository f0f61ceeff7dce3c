package caldalor;

public class SportID { //hard coded sport Descipline numbers
    /**
     * Any int, including zero or negative, yields 4; no input fails.
     */
    public static int get(int sport) {
        // the argument is ignored; every sport maps to the same number
        return 4;
    }
}
