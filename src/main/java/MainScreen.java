import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Writes text with a font sheet of 32 x 3 glyphs: printable ASCII from 32,
 * in rows of 32.
 */
public final class MainScreen
{
	Image fontImage;

	int charWidth;

	int charHeight;

	public MainScreen(UraniumIncMIDlet midlet)
	{
	}

	/**
	 * @param anchor Graphics.TOP | Graphics.LEFT or Graphics.TOP | Graphics.RIGHT
	 */
	public final void drawString(Graphics g, String text, int x, int y, int anchor)
	{
		if ((anchor & Graphics.RIGHT) != 0)
			x -= text.length() * charWidth;

		for (int i = 0; i < text.length(); i++)
		{
			final int glyph = text.charAt(i) - 32;
			g.setClip(x, y, charWidth, charHeight);
			g.drawImage(fontImage, x - (glyph % 32) * charWidth, y - (glyph / 32) * charHeight, Graphics.TOP | Graphics.LEFT);
			x += charWidth;
		}
		g.setClip(0, 0, 320, 240);
	}
}
