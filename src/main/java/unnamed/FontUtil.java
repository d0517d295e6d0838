package unnamed;

/**
 * The game's two fonts: mainFont, from the main glyph sheet, and npcFont, from the NPC sheet.
 */
public final class FontUtil {
    public static final BitmapFont mainFont = new BitmapFont("/font.png", GameSession.FONT_SPACING, 8, GameSession.CHAR_SPACING);
    public static final BitmapFont npcFont = new BitmapFont("/npc_font.png", GameSession.FONT_SPACING, 8, GameSession.CHAR_SPACING);
}
