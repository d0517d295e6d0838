package unnamed;

/**
 * The outcome of a rock-paper-scissors match in the city: the winner's user id, or -1 while there
 * is none.
 */
public class BattleResult {
    public int winner = -1;
}
