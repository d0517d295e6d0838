package unnamed;

/**
 * The fonts by the role the screens give them; each is one of the two fonts of FontUtil.
 */
public final class Fonts {
    public static final BitmapFont text = FontUtil.mainFont;
    public static final BitmapFont normal = FontUtil.mainFont;
    public static final BitmapFont regular = FontUtil.mainFont;
    public static final BitmapFont small = FontUtil.mainFont;
    public static final BitmapFont label = FontUtil.mainFont;
    public static final BitmapFont primary = FontUtil.mainFont;
    public static final BitmapFont secondary = FontUtil.npcFont;
    public static final BitmapFont title = FontUtil.npcFont;
    public static final BitmapFont highlight = FontUtil.npcFont;
    public static final BitmapFont popupFont = FontUtil.npcFont;
    public static final BitmapFont defaultFont = FontUtil.mainFont;
}
