package unnamed;

/**
 * What the player wears, by slot: 0 face, 1 hair, 2 shirt, 3 pants, 4 wings, 5 hand, 6 set. Pants
 * and set keep a twin (slot3Alt, slot6Alt) for the second frame of the avatar. Face and hair are
 * always there; the other slots are null while nothing is worn in them.
 */
public final class Equipment {
    public ItemRef slot0 = new ItemRef();
    public ItemRef slot1 = new ItemRef();
    public ItemRef slot2;
    public ItemRef slot3;
    public ItemRef slot3Alt;
    public ItemRef slot4;
    public ItemRef slot5;
    public ItemRef slot6;
    public ItemRef slot6Alt;
}
