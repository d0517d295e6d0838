package unnamed;

/**
 * The own player's avatar: the outfit it wears and its full hit points in a battle.
 */
public final class Player {
    public Equipment equipment = new Equipment();
    public int maxHp;
}
