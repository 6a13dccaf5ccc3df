package unnamed;

import javax.microedition.lcdui.Font;

/**
 * Holds the small plain system font, made once when the class loads.
 */
public class Color {
    /** The default text font, handed to FontManager.setTextFont. */
    public static final Font DEFAULT = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
}
