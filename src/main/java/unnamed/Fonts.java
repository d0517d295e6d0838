package unnamed;

/**
 * The fonts by the role the screens give them; each is one of the two fonts of FontUtil.
 */
public final class Fonts {
    public static final BitmapFont text = FontUtil.Fonts;
    public static final BitmapFont normal = FontUtil.Fonts;
    public static final BitmapFont regular = FontUtil.Fonts;
    public static final BitmapFont small = FontUtil.Fonts;
    public static final BitmapFont label = FontUtil.Fonts;
    public static final BitmapFont primary = FontUtil.Fonts;
    public static final BitmapFont secondary = FontUtil.TextRenderer;
    public static final BitmapFont title = FontUtil.TextRenderer;
    public static final BitmapFont highlight = FontUtil.TextRenderer;
    public static final BitmapFont popupFont = FontUtil.TextRenderer;
    public static final BitmapFont defaultFont = FontUtil.Fonts;
}
