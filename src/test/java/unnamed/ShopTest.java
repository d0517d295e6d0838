/*
 * Exercises the city's item features (shop, gifts, bag, wardrobe and the top-up door), with the
 * test acting as the server over loopback. start logs in and waits for the city, so every test
 * begins there; stop shuts the phone down afterwards. Each feature follows the same exchange: the
 * client asks for a list by request id, the test answers with canned payloads from items,
 * wornOutfit or inline Server.payload calls, then presses keys and checks the ids and fields of
 * what the client sends back. walk brings the hero onto a door before that door's requests can be
 * read.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The shop, the bag, the wardrobe and top-up, from the city, against a server peer on loopback. */
public class ShopTest {
    /**
     * The loopback peer; it is already logged in and on the city when each test starts.
     */
    private Server server;

    @Before
    public void start() throws Exception {
        this.server = Server.startPhone();
        // Server.logIn runs the handshake and answers the login, so the only thing left here is to
        // wait for the city.
        this.server.logIn();
        Phone.waitFor(() -> Phone.screen() instanceof CityScreen);
    }

    @After
    public void stop() throws Exception {
        this.server.stopPhone();
    }

    /** Two items: wings 301 (owned copy 9301) and a shirt 302 (9302). */
    private static byte[] items() throws Exception {
        // The leading 2 is the item count, followed by one record per item in the same field
        // order. Each record starts with the item id and the owned copy id; buying and gifting
        // later send the item id (302, 301), while wearing and selling send the copy id (9301,
        // 9302).
        return Server.payload(2, 301, 9301, 1, 0, "Cánh", 1, 500, 0, 1, 30, 12, 0, 30, 0, 0, "",
                302, 9302, 1, 0, "Áo", 1, 200, 0, 1, 30, 10, 0, 0, 0, 0, "");
    }

    /** The worn outfit: shirt 302 and pants 304, nothing else. */
    private static byte[] wornOutfit() throws Exception {
        // Of this outfit, only the shirt record 302/9302 and the pants record 304/9304 are checked
        // by the tests; the other values are passed on as they are.
        return Server.payload(false, false, false, false, false, true, 3, 4, 302, 9302, 39, 34, 0, true, 5, 6, 304, 9304, 39, 34, 0);
    }

    /** Steps the hero in the street, a step a frame so that no door is walked over, until it has arrived. */
    private static void walk(int key, BooleanSupplier arrived) {
        // Stops as soon as arrived holds or after 60 taps, whichever comes first; with 60 ms
        // between taps the walk gives up after about 3.6 s and leaves the caller's next wait or
        // request to fail.
        for (int i = 0; i < 60 && !arrived.getAsBoolean(); i++) {
            Phone.tap(key);
            Phone.sleep(60);
        }
    }

    /** Walks up onto the shop's door and answers the shop's item list. */
    private void enterShop() throws Exception {
        // Walking up from the starting spot reaches the shop's door, and entering it sends 37 and
        // then 39 before the list reply 31.
        walk(Phone.UP, () -> Phone.screen() instanceof MainScreen);
        Server.Request list = this.server.next(37);
        assertEquals("the shop's mode", 1, list.payload.readInt());
        assertEquals("the category", 0, list.payload.readInt());
        this.server.next(39);
        this.server.send(31, items());
        // Waiting for loading to clear ensures that the list is on screen before any key is
        // pressed.
        Phone.waitFor(() -> !Phone.screen().loading);
    }

    @Test
    public void theShopListsItsItemsAndBuysTheOneTriedOn() throws Exception {
        enterShop();
        this.server.send(38, wornOutfit());
        // primaryDefaultPants is set once reply 38 with the worn outfit has been handled.
        Phone.waitFor(() -> GameSession.primaryDefaultPants != null);
        assertEquals("a shirt tried on over a set comes with the worn pants", 304, GameSession.primaryDefaultPants.itemId);
        // Fire, right and fire pick the second item, the shirt, and ask to buy it.
        Phone.press(Phone.FIRE, Phone.RIGHT, Phone.FIRE);
        assertEquals("Bạn có đồng ý mua Áo ?", Phone.dialog());
        Phone.press(Phone.LEFT_SOFT);
        // The buy request 60 carries the item id 302; the reply 16 brings back a record with a new
        // copy id, 9303.
        assertEquals(302, this.server.next(60).payload.readInt());
        this.server.send(16, Server.payload(302, 9303, 1, 0, "Áo", 1, 200, 0, 1, 30, 10, 0, 0, 0, 0, ""));
        Phone.waitFor(() -> "Mua Áo thành công".equals(Phone.dialog()));
    }

    @Test
    public void aGiftGoesToThePersonPickedInTheStreet() throws Exception {
        // sendFrom makes character 2002 appear in the street through message 45. The key presses
        // below pick that character and its gift entry, which opens the shop.
        this.server.sendFrom(2002, "lan", "", 45, new byte[0]);
        Phone.waitFor(() -> ((CityScreen) Phone.screen()).world.findCharacter(2002) != null);
        Phone.press(Phone.FIRE, Phone.FIRE, Phone.RIGHT, Phone.RIGHT, Phone.FIRE);
        Phone.waitFor(() -> Phone.screen() instanceof MainScreen);
        // Opened as a gift, the shop sends only 37 here, so no 39 is read before the list reply.
        this.server.next(37);
        this.server.send(31, items());
        Phone.waitFor(() -> !Phone.screen().loading);
        Phone.press(Phone.LEFT_SOFT, Phone.FIRE);
        assertEquals("Bạn có muốn gửi tặng Cánh cho lan", Phone.dialog());
        Phone.press(Phone.LEFT_SOFT);
        Server.Request gift = this.server.next(88);
        assertEquals(301, gift.payload.readInt());
        // The gift request holds the item id, an int 1 and then the recipient's name; an empty 92
        // reply leads to the success dialog.
        assertEquals(1, gift.payload.readInt());
        assertEquals("lan", gift.payload.readUTF());
        this.server.send(92, new byte[0]);
        Phone.waitFor(() -> "Tặng quà thành công".equals(Phone.dialog()));
    }

    @Test
    public void theGiftBoxPicksAFriendFromTheFriendList() throws Exception {
        enterShop();
        // Two left soft presses open the gift box's friend picker, which asks for the friend list
        // with 53; reply 34 holds one friend record.
        Phone.press(Phone.LEFT_SOFT, Phone.LEFT_SOFT);
        this.server.next(53);
        this.server.send(34, Server.payload(1, 2002, "lan", "", true));
        Phone.waitFor(() -> !Phone.screen().loading);
        Phone.press(Phone.FIRE, Phone.FIRE);
        assertEquals("Bạn có muốn gửi tặng Cánh cho lan", Phone.dialog());
        Phone.press(Phone.LEFT_SOFT);
        // secondUser joins the friend's id, name and empty third string with colons.
        assertEquals("the friend picked rides along", "2002:lan:", this.server.next(88).secondUser);
    }

    @Test
    public void theGiftBoxsFriendPickerWithNoFriendsStaysOpenOnSelect() throws Exception {
        enterShop();
        Phone.press(Phone.LEFT_SOFT, Phone.LEFT_SOFT);
        this.server.next(53);
        // A friend list with a count of 0.
        this.server.send(34, Server.payload(0));
        Phone.waitFor(() -> !Phone.screen().loading);
        // The key is handled while the GameApp instance's lock is held, so it cannot interleave
        // with code that synchronizes on that object.
        synchronized (core.GameApp.instance) {
            Phone.screen().handleKey(-16); // select, as the canvas hands it on; the emulator would swallow a throw
        }
        // The shop's selectingFriend flag, read by reflection, shows that the picker is still
        // open.
        assertTrue((Boolean) Phone.get(Phone.get(Phone.screen(), "shop"), "selectingFriend"));
    }

    @Test
    public void theBagWearsAnItemAndSellsItAtThePriceTheServerNames() throws Exception {
        // Right soft opens the bag, whose list request 37 uses mode 2 instead of the shop's 1.
        Phone.press(Phone.RIGHT_SOFT);
        Server.Request list = this.server.next(37);
        assertEquals("the bag's mode", 2, list.payload.readInt());
        this.server.next(39);
        this.server.send(31, items());
        // The bag is waited on through its items field, not the screen's loading flag.
        Phone.waitFor(() -> Phone.get(((CityScreen) Phone.screen()).inventory, "items") != null);
        Phone.press(Phone.FIRE, Phone.FIRE);
        // Two fires wear the first item: request 62 carries its copy id. Left soft then asks for
        // the sell price with 61.
        assertEquals("worn", 9301, this.server.next(62).payload.readInt());
        Phone.press(Phone.LEFT_SOFT);
        assertEquals("the price asked", 9301, this.server.next(61).payload.readInt());
        // The two ints of reply 59 appear in the confirm dialog as the gold and the second
        // currency of the price.
        this.server.send(59, Server.payload(100, 5));
        Phone.waitFor(() -> Phone.dialog() != null);
        assertEquals("Bạn có đồng ý bán Cánh Lv 1 với giá 100G 5NN ?", Phone.dialog());
        Phone.press(Phone.LEFT_SOFT);
        assertEquals("sold", 9301, this.server.next(95).payload.readInt());
        this.server.send(58, new byte[0]);
        Phone.waitFor(() -> "Bán vật phẩm thành công".equals(Phone.dialog()));
        // After a sale, the bag refreshes itself with another mode 2 request.
        assertEquals("the bag asks for its items again", 2, this.server.next(37).payload.readInt());
    }

    @Test
    public void theWardrobeTriesOnAndWearsItemsOnItsSlot() throws Exception {
        // The third entry of the left soft menu opens the wardrobe, which loads both the item list
        // and the worn outfit.
        Phone.press(Phone.LEFT_SOFT, Phone.DOWN, Phone.DOWN, Phone.FIRE);
        Phone.waitFor(() -> Phone.screen() instanceof AvatarScreen);
        this.server.next(37);
        this.server.next(39);
        this.server.send(31, items());
        this.server.send(38, wornOutfit());
        Phone.waitFor(() -> !Phone.screen().loading && GameSession.primaryDefaultShirt != null);
        Phone.press(Phone.FIRE, Phone.RIGHT);
        // Trying the shirt on only changes the player's equipment on the phone; wearing it with
        // fire sends request 62 with copy 9302.
        assertEquals("the face slot shows the item tried on", 302, GameSession.player.equipment.slot0.itemId);
        Phone.press(Phone.FIRE);
        assertEquals(9302, this.server.next(62).payload.readInt());
        this.server.send(17, new byte[0]);
        // After the 17 reply, the wardrobe asks for its list again.
        this.server.next(37);
    }

    /** Walks onto the cat door and answers its list: an SMS, a card, then the gem and gold entries. */
    private void enterTopUp() throws Exception {
        World world = ((CityScreen) Phone.screen()).world;
        // The top-up door lies up from x 196, so the hero first walks right to that column and
        // then up.
        walk(Phone.RIGHT, () -> world.hero.x >= 196);
        walk(Phone.UP, () -> Phone.screen() instanceof ShopMenuScreen);
        // ShopMenuScreen asks for its entries with 71; the 29 reply lists two of them, an SMS
        // entry and a card entry.
        this.server.next(71);
        this.server.send(29, Server.payload(2, 1, "SMS 10000", "NAP minh", "8100", "", 2, "Thẻ Viettel", "", "", "viettel"));
        Phone.waitFor(() -> !Phone.screen().loading);
    }

    @Test
    public void theCatDoorListsTopUpsAndPassesTheCardOnForTheServerToRefuse() throws Exception {
        enterTopUp();
        // Down and fire pick the card entry. The form takes the PIN first and then the serial, but
        // request 21 sends the card kind, the serial and then the PIN.
        Phone.press(Phone.DOWN, Phone.FIRE);
        Phone.type("1234");
        Phone.press(Phone.FIRE);
        Phone.type("5678");
        Phone.press(Phone.FIRE);
        Server.Request card = this.server.next(21);
        assertEquals("viettel", card.payload.readUTF());
        assertEquals("the seri", "5678", card.payload.readUTF());
        assertEquals("the PIN", "1234", card.payload.readUTF());
        this.server.send(13, Server.payload(51, "Thẻ không hợp lệ"));
        Phone.waitFor(() -> "Thẻ không hợp lệ".equals(Phone.dialog()));
        // A refusal through message 13 code 51 shows the server's text and also clears the loading
        // flag.
        assertFalse(Phone.screen().loading);
    }

    @Test
    public void thePriceListShowsEachLineOfTheServersText() throws Exception {
        enterTopUp();
        // Left soft asks for the price list with 82; the single string of reply 57 is split at
        // each newline into the screen's lines.
        Phone.press(Phone.LEFT_SOFT);
        this.server.next(82);
        this.server.send(57, Server.payload("10000đ = 100 Ngọc\n20000đ = 220 Ngọc\n50000đ = 600 Ngọc"));
        Phone.waitFor(() -> (Boolean) Phone.get(Phone.screen(), "linesLoaded"));
        assertEquals(Arrays.asList("10000đ = 100 Ngọc", "20000đ = 220 Ngọc", "50000đ = 600 Ngọc"), Phone.get(Phone.screen(), "lines"));
    }

    @Test
    public void theRecipientOfAGoldTransferIsCorrectedWithDelete() throws Exception {
        enterTopUp();
        // Three downs pick the fourth entry, the transfer. The amount is typed first, then the
        // recipient with one character too many.
        Phone.press(Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.FIRE);
        Phone.type("500");
        Phone.press(Phone.FIRE);
        Phone.type("lanx");
        // Here left soft deletes the last typed character, so the request carries the corrected
        // name and then the amount.
        Phone.press(Phone.LEFT_SOFT, Phone.FIRE);
        Server.Request transfer = this.server.next(23);
        assertEquals("lan", transfer.payload.readUTF());
        assertEquals(500, transfer.payload.readInt());
    }
}
