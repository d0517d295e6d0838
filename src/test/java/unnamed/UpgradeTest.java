/*
 * Tests the upgrade menu reached from the map of places, using TownTest.openMap to log in and open
 * the map. upgradeTheHat takes the menu through its list request and one upgrade request and
 * returns the upgrade card. Each test then answers that upgrade with success or refusal and checks
 * the card's texts and keys. item builds one item record, varying only level, quality and rate.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;
import java.util.Vector;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The upgrade menu, opened from the map of places, against a server peer on loopback. */
public class UpgradeTest {
    private Server server;

    @Before
    public void start() throws Exception {
        this.server = Server.startPhone();
    }

    @After
    public void stop() throws Exception {
        this.server.stopPhone();
    }

    static byte[] item(int level, int quality, int rate) throws Exception {
        // The level comes back as the card's levelText and the rate as its rateText with a percent
        // sign, for example 35 as "35%".
        return Server.payload(301, 5001, 1, 0, "Mũ phép", level, 0, 0, quality, rate, 100, 0, 0, 0, 0, "");
    }

    /** The map's last entry, then the first upgrade entry (hats, kind 3) with one hat; its card opened and upgraded. */
    private UpgradeCard upgradeTheHat() throws Exception {
        TownTest.openMap(this.server);
        // Two downs pass the two towns that openMap lists.
        Phone.press(Phone.DOWN, Phone.DOWN, Phone.FIRE);
        assertTrue(Phone.screen() instanceof UpgradeMenuScreen);
        UpgradeMenuScreen menu = (UpgradeMenuScreen) Phone.screen();
        Phone.press(Phone.FIRE);
        DataInputStream list = this.server.next(65).payload;
        assertEquals(1, list.readInt());
        assertEquals("hats", 3, list.readInt());
        // The list reply is a count of 1 followed by a single level 2 hat.
        this.server.send(31, TownTest.join(Server.payload(1), item(2, 30, 40)));
        Phone.waitFor(() -> !menu.loading);
        // Two fires open the hat's card and ask for the upgrade: request 64 sends the instance id
        // and then a false flag.
        Phone.press(Phone.FIRE, Phone.FIRE);
        DataInputStream upgrade = this.server.next(64).payload;
        assertEquals("the hat's instance", 5001, upgrade.readInt());
        assertFalse("without the rate bonus", upgrade.readBoolean());
        return menu.inventory.upgradeCard;
    }

    @Test
    public void theMapOpensTheUpgradeMenuWhoseCardShowsTheUpgradedItemThenGoesBackToTheMap() throws Exception {
        UpgradeCard card = upgradeTheHat();
        // Reply 108 brings the level 3 hat with rate 35, and reply 14 follows with the avatar
        // image; the card waits for both.
        this.server.send(108, TownTest.join(Server.payload(401), item(3, 45, 35)));
        this.server.send(14, TownTest.join(Server.payload(401, 100, 100), TownTest.avatar()));
        Phone.waitFor(() -> card.ready && card.active && "3".equals(card.levelText));
        // The title joins the name and "Lv" with the new level.
        assertEquals("Mũ phép Lv3", card.title);
        assertEquals("35%", card.rateText);
        // Three right softs back out of the card, the item list and the menu.
        Phone.press(Phone.RIGHT_SOFT, Phone.RIGHT_SOFT, Phone.RIGHT_SOFT);
        assertTrue(Phone.screen() instanceof MapScreen);
        assertEquals("the places shown again", "Làng lá", ((Vector) Phone.get(Phone.screen(), "lines")).elementAt(0));
    }

    @Test
    public void aRefusedUpgradeShowsTheServersReasonAndGivesTheCardItsKeysBack() throws Exception {
        UpgradeCard card = upgradeTheHat();
        // Message 13 code 59 refuses the upgrade with a text that the dialog shows.
        this.server.send(13, Server.payload(59, "Không đủ tiền"));
        Phone.waitFor(() -> Phone.dialog() != null);
        assertEquals("Không đủ tiền", Phone.dialog());
        assertTrue(card.active);
        Phone.press(Phone.RIGHT_SOFT);
        assertNull(Phone.dialog());
        // Closing the dialog leaves the card at its old level 2.
        assertEquals("2", card.levelText);
    }
}
