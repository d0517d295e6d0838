package unnamed;

/**
 * The game's two fonts: Fonts, from the main glyph sheet, and TextRenderer, from the NPC sheet.
 */
public final class FontUtil {
    public static final BitmapFont Fonts = new BitmapFont("/font.png", GameSession.FONT_SPACING, 8, GameSession.CHAR_SPACING);
    public static final BitmapFont TextRenderer = new BitmapFont("/npc_font.png", GameSession.FONT_SPACING, 8, GameSession.CHAR_SPACING);
}
