package unnamed;

/**
 * The shop the city's list opens ("Cửa hàng"). It shows its title; the right soft key goes back.
 */
public class ShopScreen extends TextScreen {

    public ShopScreen() {
        super("Cửa hàng");
    }
}
