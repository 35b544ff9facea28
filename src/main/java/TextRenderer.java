/*
 * Draws strings from bitmap font strips. For each glyph it clips to the glyph's cell and draws the
 * whole strip shifted so that glyph lands at the pen position. loadImages fills the shared images
 * and spacing values, which both draw methods need. Each method first measures the string to
 * centre it, then moves a pen across it, and at the end resets the clip. drawUpperText reads sizes
 * and strip positions from upperWidths and upperOffsets. drawLowerText uses fixed 6-pixel cells
 * for digits, capitals and punctuation, and the lower tables for small letters.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
Draws text using bitmap font images. loadImages() must be called before
using the text rendering.
*/
public final class TextRenderer implements FontResources
{ 

	/**
	 * Until this runs, spaceWidth, charHeight and letterGap are 0 and the images are null. A
	 * failed load is caught and ignored, so any image not yet assigned stays null.
	 */
	public static void loadImages()
	{
		spaceWidth = 6;
		charHeight = 7;

		letterGap = 1;

		try
		{
			menuBlueImage = ImageLoader.loadImage("/text/menublue.png");
			menuWhiteImage = ImageLoader.loadImage("/text/menuwhite.png");
			
			// The result of this call is discarded, so no field holds this image.
			ImageLoader.loadImage("/text/helpblue.png");
			helpWhiteImage = ImageLoader.loadImage("/text/helpwhite.png");
			
			ImageLoader.loadImage("/text/helpblue.png");
						
		}
		catch (Exception tie)
		{
		}

	}

	/**
	 * Draws a string of text in uppercase.
	 * 
	 * @param g Graphics to draw into
	 * @param text a <code>String</code> to draw
	 * @param x x coordinate of midpoint of destination
	 * @param y y coordinate of top of destination
	 */
	public static void drawUpperText(Graphics g, String text, int x, int y, int anchor, int type, Image img)
	{
		// Determine the width of the rendered text to determine horizontal starting position
		int stringWidth = 0;

		// Upper-casing means only capitals, digits, '%', ".+-?!" and spaces need glyphs here;
		// every other character takes the space width.
		text = text.toUpperCase();

		for (int i = 0; i < text.length(); i++)
		{
			char c = text.charAt(i);

			// Digits map to table indexes 26–35: '0' (48) minus 22 is 26.
			if (c > '/' && c < ':')
				stringWidth += upperWidths[c - 22];
			else if (c == '%')
				stringWidth += upperWidths[36];
			else if (".+-?!".indexOf(c) != -1)
				stringWidth += upperWidths[38 + ".+-?!".indexOf(c)];
			else if ((c < 'A' || c > 'Z'))
				stringWidth += spaceWidth;
			else
			{
				// 'A' (65) gives index 0 and 'Z' gives 25.
				int imageIndex = (text.charAt(i)) - 65;
				stringWidth += upperWidths[imageIndex];
			}
		}

		// Add intermediate character padding of one pixel in between each letter
		stringWidth += ((text.length() - 1) * letterGap);

		// Centres on x. For "AB", the width is 6+6 plus one 1-px gap, which is 13, so with x 160
		// the pen starts at 160-6=154.
		int currentHorzPos = x - (stringWidth / 2);

		for (int i = 0; i < text.length(); i++)
		{
			char c = text.charAt(i);

			if ((c >= 'A' && c <= 'Z'))
			{

				int imageIndex;

				// Draw uppercase alphabet characters
				imageIndex = (text.charAt(i)) - 65;
				
				// The clip exposes only this glyph's cell. Shifting the strip left by the glyph's
				// offset puts the glyph at the pen.
				g.setClip(currentHorzPos, y, upperWidths[imageIndex], charHeight);
				g.drawImage(img, currentHorzPos - upperOffsets[imageIndex], y, Graphics.TOP | Graphics.LEFT);
				currentHorzPos += upperWidths[imageIndex] + letterGap;
			}
			else if(c > '/' && c < ':')
			{
				
				int imageIndex;

				// Draw digits
				imageIndex = (text.charAt(i)) - 22;
				
				g.setClip(currentHorzPos, y, upperWidths[imageIndex], charHeight);
				// Digits sit 8 px lower in the strip, so the strip is raised by 8 to bring that
				// row into the clipped cell.
				g.drawImage(img, currentHorzPos - upperOffsets[imageIndex], y - 8, Graphics.TOP | Graphics.LEFT);
				currentHorzPos += upperWidths[imageIndex] + letterGap;				
				
			}
			else if(c == '%')
			{
				g.setClip(currentHorzPos, y, upperWidths[36], charHeight);
				g.drawImage(img, currentHorzPos - upperOffsets[36], y, Graphics.TOP | Graphics.LEFT);
				currentHorzPos += upperWidths[36] + letterGap;
				
			}
			else if(c == '.')
			{
				g.setClip(currentHorzPos, y, upperWidths[38], charHeight);
				g.drawImage(img, currentHorzPos - upperOffsets[38], y, Graphics.TOP | Graphics.LEFT);
				currentHorzPos += upperWidths[38] + letterGap;
				
			}
			else if(c == '+')
			{
				g.setClip(currentHorzPos, y, upperWidths[39], charHeight);
				g.drawImage(img, currentHorzPos - upperOffsets[39], y, Graphics.TOP | Graphics.LEFT);
				currentHorzPos += upperWidths[39] + letterGap;
				
			}
			else if(c == '-')
			{
				g.setClip(currentHorzPos, y, upperWidths[40], charHeight);
				g.drawImage(img, currentHorzPos - upperOffsets[40], y, Graphics.TOP | Graphics.LEFT);
				currentHorzPos += upperWidths[40] + letterGap;
				
			}
			else if(c == '?')
			{
				g.setClip(currentHorzPos, y, upperWidths[41], charHeight);
				g.drawImage(img, currentHorzPos - upperOffsets[41], y, Graphics.TOP | Graphics.LEFT);
				currentHorzPos += upperWidths[41] + letterGap;
				
			}
			else if(c == '!')
			{
				g.setClip(currentHorzPos, y, upperWidths[42], charHeight);
				g.drawImage(img, currentHorzPos - upperOffsets[42], y, Graphics.TOP | Graphics.LEFT);
				currentHorzPos += upperWidths[42] + letterGap;
				
			}
			
			else
			{
				// Draw a space
				currentHorzPos += spaceWidth + letterGap;
			}

		}
		// Resets the clip to the full 320x240 screen so later drawing is not confined to the last
		// glyph cell.
		g.setClip(0, 0, 320, 240);

	}

	/**
	 * Draws mixed-case text centred horizontally on the screen.
	 * 
	 * @param g Graphics to draw into
	 * @param text a <code>String</code> to draw
	 */
	public static void drawLowerText(Graphics g, String text, int x, int y, int type, Image img)
	{
		// Measures with small-letter widths, 3 for a space and 5 for any other character. Drawing
		// then advances by the amounts in the loop below.
		int stringWidth = 0;

		for (int i = 0; i < text.length(); i++)
		{
			char c = text.charAt(i);
			if ((c < 'a' || c > 'z'))
			{
				if(c == ' ')
					stringWidth += 3;
				else
					stringWidth += 5;
			}
			else
			{
				int finalCharacterOffset = ((text.charAt(i)) - 97);
				stringWidth += lowerWidths[finalCharacterOffset];
			}
		}
		stringWidth += ((text.length() - 1) * letterGap);

		// Centres on screen column 160. For "ab", the width is 5+5+1=11, so the pen starts at
		// 160-5=155.
		int left = 160 - (stringWidth / 2);
		int currentHorzPos = left;

		for (int i = 0; i < text.length(); i++)
		{
			char c = text.charAt(i);
		
			// Digits use fixed 6-px cells on the second strip row: '3' draws the strip shifted
			// left by 18 and raised by 8.
			if(c < ':' && c > '/') // Numbers
			{
				g.setClip(currentHorzPos, y, 5, 8);
				g.drawImage(img, currentHorzPos - ((c - 48) * 6), y - 8, 0);
				currentHorzPos += 6;
				
			}
			else if(c > '@' && c < '[')//Uppercase
			{
				// Capitals use fixed 6-px cells on the top row: 'C' shifts the strip left by 12.
				g.setClip(currentHorzPos, y, 5, 8);
				g.drawImage(img, currentHorzPos - ((c - 65)* 6), y, 0);
				currentHorzPos += 6;
			}
			else if(c > '`' && c < '{')// LOWERCASE
			{
				
				int finalCharacterOffset = ((text.charAt(i)) - 97);
				
				// Small letters use lowerWidths for the clip and the advance, and lowerOffsets for
				// the strip position on the row 24 px down.
				g.setClip(currentHorzPos, y, lowerWidths[finalCharacterOffset], 8);
				g.drawImage(img, currentHorzPos - lowerOffsets[finalCharacterOffset], y - 24, Graphics.TOP | Graphics.LEFT);
				currentHorzPos += lowerWidths[finalCharacterOffset] + letterGap;				
				
				
			}
			else
			{			
				switch(c)
				{
				
				// Characters without a glyph only move the pen 3 px.
				default:
					currentHorzPos += 3;
					break;
					
				// Punctuation comes from the row 16 px down, each at its own fixed strip position.
				case ',':
					g.setClip(currentHorzPos, y, 5, 8);
					g.drawImage(img, currentHorzPos - 6, y - 16, 0);
					currentHorzPos += 6;
					break;
					
				case '.':
					g.setClip(currentHorzPos, y, 5, 8);
					g.drawImage(img, currentHorzPos, y - 16, 0);
					currentHorzPos += 2;
					break;
					
				case '/':
					g.setClip(currentHorzPos, y, 5, 8);
					g.drawImage(img, currentHorzPos - 78, y - 16, 0);
					currentHorzPos += 6;
					break;
					
				case ':':
					g.setClip(currentHorzPos, y, 5, 8);
					g.drawImage(img, currentHorzPos - 66, y - 16, 0);
					currentHorzPos += 6;
					break;
					
				case ';':
					g.setClip(currentHorzPos, y, 5, 8);
					g.drawImage(img, currentHorzPos - 72, y - 16, 0);
					currentHorzPos += 6;
					break;
					
				case '<':
					g.setClip(currentHorzPos, y, 5, 8);
					g.drawImage(img, currentHorzPos - 108, y - 16, 0);
					currentHorzPos += 6;
					break;
					
				case '=':
					g.setClip(currentHorzPos, y, 5, 8);
					g.drawImage(img, currentHorzPos - 114, y - 16, 0);
					currentHorzPos += 6;
					break;
					
				case '>':
					g.setClip(currentHorzPos, y, 5, 8);
					g.drawImage(img, currentHorzPos - 120, y - 16, 0);
					currentHorzPos += 6;
					break;
					
				case '?':
					g.setClip(currentHorzPos, y, 5, 8);
					g.drawImage(img, currentHorzPos - 12, y - 16, 0);
					currentHorzPos += 6;
					break;
					
				case '@':
					g.setClip(currentHorzPos, y, 5, 8);
					g.drawImage(img, currentHorzPos - 24, y - 16, 0);
					currentHorzPos += 6;
					break;
					
				case '_':
					g.setClip(currentHorzPos, y, 5, 8);
					g.drawImage(img, currentHorzPos - 42, y - 16, 0);
					currentHorzPos += 6;
					break;					
				
				case '-':
					g.setClip(currentHorzPos, y, 5, 8);
					g.drawImage(img, currentHorzPos - 42, y - 16, 0);
					currentHorzPos += 6;
					break;					
	
				case '#':
					g.setClip(currentHorzPos, y, 5, 8);
					g.drawImage(img, currentHorzPos - 96, y - 16, 0);
					currentHorzPos += 6;
					break;	
					
				case '$':
					g.setClip(currentHorzPos, y, 5, 8);
					g.drawImage(img, currentHorzPos - 132, y - 16, 0);
					currentHorzPos += 6;
					break;
					
				case '%':
					g.setClip(currentHorzPos, y, 5, 8);
					g.drawImage(img, currentHorzPos - 84, y - 16, 0);
					currentHorzPos += 6;
					break;
					
				case '&':
					g.setClip(currentHorzPos, y, 5, 8);
					g.drawImage(img, currentHorzPos - 138, y - 16, 0);
					currentHorzPos += 6;
					break;
					
				case '(':
					g.setClip(currentHorzPos, y, 5, 8);
					g.drawImage(img, currentHorzPos - 53, y - 16, 0);
					currentHorzPos += 6;
					break;										
					
				case ')':
					g.setClip(currentHorzPos, y, 5, 8);
					g.drawImage(img, currentHorzPos - 58, y - 16, 0);
					currentHorzPos += 6;
					break;		
					
				case '*':
					g.setClip(currentHorzPos, y, 5, 8);
					g.drawImage(img, currentHorzPos - 90, y - 16, 0);
					currentHorzPos += 6;
					break;
					
				case '+':
					g.setClip(currentHorzPos, y, 5, 8);
					g.drawImage(img, currentHorzPos - 102, y - 16, 0);
					currentHorzPos += 6;
					break;
					
				// Unlike the other punctuation, '~' is taken from the row 24 px down.
				case '~':
					g.setClip(currentHorzPos, y, 5, 8);
					g.drawImage(img, currentHorzPos - 112, y - 24, 0);
					currentHorzPos += 6;
					break;
					
				case '|':
					g.setClip(currentHorzPos, y, 5, 8);
					g.drawImage(img, currentHorzPos - 144, y - 16, 0);
					currentHorzPos += 6;
					break;					
					
					
				case '\'':
					g.setClip(currentHorzPos, y, 5, 8);
					g.drawImage(img, currentHorzPos - 36, y - 16, 0);
					currentHorzPos += 2;
					break;		

					
				case '!':
						g.setClip(currentHorzPos, y, 5, 8);
					g.drawImage(img, currentHorzPos - 18, y - 16, 0);
					currentHorzPos += 6;
					break;					
					
				// The braces share strip column 149 with an 8x4 clip. '}' uses the area 19 px down
				// and '{' the area 14 px down.
				case '}':
					g.setClip(currentHorzPos, y, 8, 4);
					g.drawImage(img, currentHorzPos - 149, y - 19, 0);
					currentHorzPos += 6;
					break;	
					
				case '{':
					g.setClip(currentHorzPos, y, 8, 4);
					g.drawImage(img, currentHorzPos - 149, y - 14, 0);
					currentHorzPos += 6;
					break;										
					
				}						
			}						
		}

		// Resets the clip to the full screen, as drawUpperText does.
		g.setClip(0, 0, 320, 240);
	}

    /**
     * Set only by loadImages: the pen advance for unmapped characters, the glyph cell height, and
     * the gap added after each glyph.
     */
    private static int spaceWidth;
    private static int charHeight;
    private static int letterGap;

	public static Image helpWhiteImage;
	public static Image menuWhiteImage;
	public static Image menuBlueImage;

    /**
     * drawUpperText uses index 0–25 for letters, 26–35 for digits, 36 for '%' and 38–42 for
     * ".+-?!" in that order.
     */
    private static int upperWidths[] =
	 {
		6, 6, 6, 6, 
		6, 6, 6, 6, 
		5, 3, 5, 5, 
		7, 5, 6, 6, 
		6, 6, 6, 5, 
		6, 6, 7, 7, 
		7, 7, 5, 1,
		5,5,5,5,
		5,5,5,5,
		5,5,1,5,
		5,5,5 /*43*/ };

    /**
     * The x position of each glyph in the font strip, indexed like upperWidths.
     */
    private static int upperOffsets[] =
	 {
		 0, 6, 12, 18, 
		24, 30, 36, 42, 
		48, 53, 56, 61, 
		66, 73, 78, 84, 
		90, 96, 102, 108, 
		113, 119, 125, 132, 
		139, 146, 0, 5,
		 6, 11, 16, 21, 
		26, 31, 36, 41, 
		84, 78, 0, 102,
		42, 12, 18 /*43*/};

  
	/**
	 * Widths of a–z, indexed by the character minus 'a'.
	 */
	private static int lowerWidths[] = { 
		5, 5, 5, 5, 5, 
		4, 5, 4, 1, 3,
		4, 2, 5, 4, 5, 
		5, 5, 5, 5, 4,
		4, 5, 5, 4, 4,
		4/*26*/
	};	
	
	/**
	 * Each entry is the previous offset plus the previous width. For example, f sits at 25 = 5×5
	 * because a–e are each 5 px wide.
	 */
	private static int[] lowerOffsets =
	{
		0, 5, 10, 15, 20, 
		25, 29, 34, 38, 39,
		42, 46, 48, 53, 57, 
		62, 67, 72, 77, 82,
		86, 90, 95, 100, 104,
		108/*26*/
	};
	
    
   
}
