import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A bitmap font read from a .fnt file: one byte for the glyph width (at most
 * 8), one for its height, then for each printable ASCII character (32 to 126)
 * one byte per row, its high bit the leftmost pixel. One font is made per
 * colour pair: the glyphs in the first colour, outlined in the second.
 */
public final class BitmapFont
{
	private final Image[] fonts;

	private final int charWidth;

	private final int charHeight;

	private Image font;

	private BitmapFont(Image[] fonts, int charWidth, int charHeight)
	{
		this.fonts = fonts;
		this.charWidth = charWidth;
		this.charHeight = charHeight;
		font = fonts[0];
	}

	static BitmapFont load(String path, int[][] colors) throws IOException
	{
		final DataInputStream in = new DataInputStream(BitmapFont.class.getResourceAsStream(path));
		final int width = in.readUnsignedByte();
		final int height = in.readUnsignedByte();
		final byte[] rows = new byte[95 * height];
		in.readFully(rows);
		in.close();

		// each glyph gets a cell with a one pixel border for its outline
		final int cellWidth = width + 2;
		final int cellHeight = height + 2;
		final int imageWidth = 95 * cellWidth;
		final boolean[] set = new boolean[imageWidth * cellHeight];
		for (int c = 0; c < 95; c++)
			for (int y = 0; y < height; y++)
				for (int x = 0; x < width; x++)
					set[c * cellWidth + x + 1 + (y + 1) * imageWidth] = (rows[c * height + y] << x & 0x80) != 0;

		final Image[] fonts = new Image[colors.length];
		for (int i = 0; i < colors.length; i++)
		{
			final int[] argb = new int[set.length];
			for (int p = 0; p < set.length; p++)
			{
				if (set[p])
					argb[p] = 0xFF000000 | colors[i][0];
				else if (touches(set, p, imageWidth))
					argb[p] = 0xFF000000 | colors[i][1];
			}
			fonts[i] = Image.createRGBImage(argb, imageWidth, cellHeight, true);
		}
		return new BitmapFont(fonts, width, height);
	}

	// whether a glyph pixel lies next to pixel p
	private static boolean touches(boolean[] set, int p, int imageWidth)
	{
		final int x = p % imageWidth;
		for (int dy = -imageWidth; dy <= imageWidth; dy += imageWidth)
			for (int dx = -1; dx <= 1; dx++)
				if (x + dx >= 0 && x + dx < imageWidth && p + dy + dx >= 0 && p + dy + dx < set.length && set[p + dy + dx])
					return true;
		return false;
	}

	/**
	 * Picks the font of the given colour pair.
	 */
	final void setFont(int index)
	{
		font = fonts[index];
	}

	/**
	 * @param anchor a horizontal (LEFT, HCENTER, RIGHT) and a vertical
	 *            (TOP, VCENTER, BOTTOM) Graphics anchor
	 */
	final void drawString(Graphics g, String text, int x, int y, int anchor)
	{
		final int textWidth = text.length() * charWidth;
		if ((anchor & Graphics.HCENTER) != 0)
			x -= textWidth / 2;
		else if ((anchor & Graphics.RIGHT) != 0)
			x -= textWidth;
		if ((anchor & Graphics.VCENTER) != 0)
			y -= charHeight / 2;
		else if ((anchor & Graphics.BOTTOM) != 0)
			y -= charHeight;

		final int clipX = g.getClipX(), clipY = g.getClipY();
		final int clipWidth = g.getClipWidth(), clipHeight = g.getClipHeight();
		for (int i = 0; i < text.length(); i++)
		{
			final int c = text.charAt(i) - 32;
			if (c > 0 && c < 95)
			{
				g.clipRect(x - 1, y - 1, charWidth + 2, charHeight + 2);
				g.drawImage(font, x - 1 - c * (charWidth + 2), y - 1, Graphics.TOP | Graphics.LEFT);
				g.setClip(clipX, clipY, clipWidth, clipHeight);
			}
			x += charWidth;
		}
	}
}
