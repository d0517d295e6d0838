package unnamed;

/**
 * The screen behind the city's stadium door ("Sân vận động"). It shows its title; the right soft
 * key goes back.
 */
public class BackpackScreen extends TextScreen {

    public BackpackScreen() {
        super("Sân vận động");
    }
}
