package unnamed;

/**
 * The effect of a move or a skill on one fighter: the stat changes of a Config, which
 * BattleHud.showEffect shows and applies. Same wire order as Config.
 */
public class MoveInfo extends Config {
}
