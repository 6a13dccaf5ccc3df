package unnamed;

import javax.microedition.lcdui.Font;

/**
 * Fixed device values; the font is created once, when the class loads.
 */
public class DeviceProfile {
    /** The default text font, handed to GameSettings.setTextFont. */
    public static final Font DEFAULT = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
}
