/*
 * Pins the byte layout that core.Serializer gives each wire class. roundTrip writes an object,
 * reads it back by its class, and requires the rewrite to match byte for byte, so any field read
 * with a different order or width than it was written with fails there. The test then reads the
 * raw bytes with DataInputStream to check which field comes first. Nested objects, arrays of
 * objects and a field filled in on read are checked through the read-back copies.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

import org.junit.Test;

import core.Serializer;

public class WireFormatTest {

    private static DataInputStream in(byte[] bytes) {
        return new DataInputStream(new ByteArrayInputStream(bytes));
    }

    /** Writes the object, checks it reads back to the same bytes, and returns the bytes. */
    private static byte[] roundTrip(Streamable object) throws IOException {
        // Reading back by object.getClass() makes each class be read with its own field layout.
        byte[] bytes = Serializer.toBytes(object);
        Streamable back = Serializer.readObject(in(bytes), object.getClass());
        // The class name is the failure message, so a mismatch names the class it came from.
        assertArrayEquals(object.getClass().getName(), bytes, Serializer.toBytes(back));
        return bytes;
    }

    private static RewardInfo item(int level, int kind, String label) {
        RewardInfo item = new RewardInfo();
        item.level = level;
        item.kind = kind;
        item.label = label;
        return item;
    }

    @Test
    public void eachWireClassKeepsItsValuesInItsOwnOrder() throws IOException {
        Config config = new Config();
        // pow is set before hp, but hp is written first; speed is not checked.
        config.pow = 1;
        config.hp = 2;
        config.speed = 6;
        DataInputStream wire = in(roundTrip(config));
        assertEquals("hp first", 2, wire.readInt());
        assertEquals(1, wire.readInt());

        Stats stats = new Stats();
        stats.attackPower = 7;
        stats.critRate = 11;
        stats.dodgeRate = 12;
        wire = in(roundTrip(stats));
        // critRate is the twelfth int, after eleven four-byte fields.
        wire.skipBytes(11 * 4);
        assertEquals("critRate after the points", 11, wire.readInt());
        assertEquals(12, wire.readInt());

        UnitInfo unit = new UnitInfo();
        unit.typeId = 3;
        unit.title = "Lính";
        unit.count = 9;
        unit.enabled = true;
        wire = in(roundTrip(unit));
        assertEquals(3, wire.readInt());
        // After typeId come four ints that are skipped, then the title, count and enabled, and a
        // final string that reads back empty here.
        wire.skipBytes(4 * 4);
        assertEquals("Lính", wire.readUTF());
        assertEquals(9, wire.readInt());
        assertEquals(true, wire.readBoolean());
        assertEquals("", wire.readUTF());

        UnitPosition position = new UnitPosition();
        position.x = 1;
        position.y = 2;
        position.z = 3;
        wire = in(roundTrip(position));
        // The first int is skipped; x comes next, then z before y.
        wire.readInt();
        assertEquals(1, wire.readInt());
        assertEquals("z before y", 3, wire.readInt());
        assertEquals(2, wire.readInt());
        // toString prints x, y and z in field order, joined by underscores inside braces.
        assertEquals("{1_2_3}", Serializer.readObject(in(Serializer.toBytes(position)), UnitPosition.class).toString());

        wire = in(roundTrip(item(4, 5, "mũ")));
        assertEquals("kind before level", 5, wire.readInt());
        assertEquals(4, wire.readInt());

        UnitList list = new UnitList();
        list.units = new UnitPosition[] {position, new UnitPosition()};
        // The second element is a default UnitPosition, and the array length survives the round
        // trip.
        UnitList listBack = (UnitList) Serializer.readObject(in(roundTrip(list)), UnitList.class);
        assertEquals(2, listBack.units.length);
        assertEquals(3, listBack.units[0].z);

        GameState state = new GameState();
        state.gridX = 8;
        state.turn = 2;
        state.headItem = item(1, 10, "a");
        state.bodyItem = item(2, 20, "b");
        state.tailItem = item(3, 30, "c");
        // The three nested RewardInfo objects must each come back whole, with their label, kind
        // and level.
        GameState stateBack = (GameState) Serializer.readObject(in(roundTrip(state)), GameState.class);
        assertEquals(8, stateBack.gridX);
        assertEquals(2, stateBack.turn);
        assertEquals("a", stateBack.headItem.label);
        assertEquals(20, stateBack.bodyItem.kind);
        assertEquals(3, stateBack.tailItem.level);

        UserProfile user = new UserProfile();
        user.userKey = 42;
        user.nickname = "minh";
        user.gold = 500;
        // The ticket is a nested ChatMessage whose id and name are read back.
        user.ticket = new ChatMessage(42, "minh", "x");
        UserProfile userBack = (UserProfile) Serializer.readObject(in(roundTrip(user)), UserProfile.class);
        assertEquals("minh", userBack.nickname);
        assertEquals(500, userBack.gold);
        assertEquals(42, userBack.ticket.id);
        assertEquals("minh", userBack.ticket.name);

        UserRecord record = new UserRecord();
        // Only the user is set; its ticket is not, yet the read-back copy has a ticket whose id
        // equals the user key, and roundTrip still matches the bytes.
        record.user = new UserProfile();
        record.user.userKey = 7;
        record.user.nickname = "lan";
        UserRecord recordBack = (UserRecord) Serializer.readObject(in(roundTrip(record)), UserRecord.class);
        assertEquals("lan", recordBack.user.nickname);
        assertEquals("ticket built from the user", 7, recordBack.user.ticket.id);
    }
}
