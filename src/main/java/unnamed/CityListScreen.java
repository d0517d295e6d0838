package unnamed;

/**
 * The screen behind the city's mailbox ("Hộp thư"); the city sets mode to "city". It shows its
 * title; the right soft key goes back.
 */
public class CityListScreen extends TextScreen {
    public String mode;

    public CityListScreen() {
        super("Hộp thư");
    }
}
