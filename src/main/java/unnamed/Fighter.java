package unnamed;

/**
 * The player's side of a town duel: the HP it starts with.
 */
public class Fighter {
    public int hp;
}
