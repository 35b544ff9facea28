import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

/**
 * fontWriter and whiteFontImage, used in drawResult, are not declared in this class, so they come
 * from Layer or FontResources.
 */
public final class GameScreen extends Layer implements FontResources {

	/**
	 * Read only in buildMapImage: when false no players are created there and the background music
	 * is not started, so startPlayer receives whatever the player fields already hold, possibly
	 * null.
	 */
	public boolean soundOn;
	private boolean piece1Done;
	private boolean piece2Done;
	private boolean piece3Done;
	private boolean piece5Done;
	private boolean piece6Done;
	/**
	 * Graphics of the 320x320 minimap source image; the drawPieceSet methods compare against it to
	 * draw in world coordinates without the scroll offset.
	 */
	private Graphics offscreenGraphics;
	/**
	 * Reused for each MIDI resource in buildMapImage; after it runs only the last opened stream is
	 * still referenced here.
	 */
	private InputStream midiStream;
	Player bgMusicPlayer;
	Player correctPlayer;
	Player angryPlayer;
	private int screenWidth;
	private int screenHeight;
	/**
	 * Correct deliveries still needed; resetLevel sets it, updateMovers lowers it on each hit, and
	 * render shows the level-up image once it reaches 0.
	 */
	private int remainingTargets;
	/**
	 * Set by drawResult; while true the timer stops, cursor and piece counters are hidden, the
	 * camera is not recentred, and star and pound act on the result panel instead of the game.
	 */
	private boolean inResult;
	/**
	 * Up to 25 box sprites. A null slot is a delivered box; a non-null inactive one waits for
	 * render to release it, one every 100 frames.
	 */
	private Sprite[] movers;
	private boolean exitRequested;
	/**
	 * Maps piece number to accepted box id, both as decimal strings; filled by registerPiece,
	 * cleared by resetLevel, and walked by drawPieceCounters.
	 */
	private Hashtable colorCodes;
	/**
	 * Camera offset added to every world-space draw; a negative scrollY moves the board up the
	 * screen.
	 */
	int scrollX;
	int scrollY;
	/**
	 * Camera destination chosen by recenterCamera; render eases scrollX and scrollY toward it.
	 */
	private int targetScrollX;
	private int targetScrollY;
	/**
	 * Per-frame easing step; resetLevel sets 0, so the camera does not ease anywhere until
	 * recenterCamera sets 8.
	 */
	private int scrollStepX;
	private int scrollStepY;
	/**
	 * Becomes true when the opening scroll reaches scrollY -80; before that only the pause keys
	 * work and the timer and box release stay stopped.
	 */
	private boolean introDone;
	/**
	 * 75x80 translucent thumbnail of the whole board, drawn at the top right while showMinimap is
	 * set.
	 */
	private Image mapImage;
	private Image[] arrowImages;
	private Image[] selectArrowImages;
	Image[] boxImages;
	private Image[] transImages;
	private Image lightBlue;
	private Image lightGreen;
	private Image lightRed;
	private Image lightOrange;
	private Image lightYellow;
	private Image lightPurple;
	private Image lightBlack;
	private Image plane1Image;
	private Image plane1ImageAlt;
	private Image dirImage;
	private Image selectDirImage;
	private Image gameBgImage;
	private Image cursorImage;
	private Image shadow2Image;
	private Image shadow1Image;
	private Image[] levelDigits;
	private Image levelBgImage;
	private Image[] nosDigits;
	private Image colorBgImage;
	private Image levelUpImage;
	private Image loseImage;
	private Image winImage;
	private Image scoreBgImage;
	private Image txtLevelImage;
	private Image txtScoreImage;
	private Image txtTimeImage;
	/**
	 * Forced on during the intro; recenterCamera turns it on again and render turns it off after
	 * 30 counted frames.
	 */
	private boolean showMinimap;
	/**
	 * Frames the minimap has been shown since the last recenter; counts only after introDone.
	 */
	private int minimapFrame;
	/**
	 * When true, the end of every render call hands control to the loading screen with this screen
	 * as its next screen.
	 */
	boolean levelSavePending;
	int level;
	int score;
	/**
	 * Piece number of the target most recently hit, read from boardPieces at the box's cell.
	 */
	private int lastPieceType;
	/**
	 * Set to the piece's own number (1 here, 2 for piece2Active and so on) when a box hits that
	 * piece's target; the draw and fly-away code tests for exactly that value.
	 */
	private int piece1Active;
	private int piece2Active;
	private int piece3Active;
	private int piece4Active;
	private int piece5Active;
	private int piece6Active;
	private int piece2X;
	private int piece2Y;
	private int piece3X;
	private int piece3Y;
	private int piece3Start;
	private int piece4Start;
	/**
	 * Vertical offset of each piece's plane image: it equals the Y offset while the piece moves
	 * with its shadow, then falls faster than Y so the plane separates from the shadow.
	 */
	private int piece2Lift;
	private int piece3Lift;
	private int piece5Lift;
	private int piece6Lift;
	private int piece1Lift;
	/**
	 * Offsets from each piece's fixed base position; all return to 0 in resetLevel.
	 */
	private int piece1X;
	private int piece1Y;
	private int piece5X;
	private int piece5Y;
	private int piece6X;
	private int piece6Y;
	boolean paused;
	private int cursorColumn;
	private int cursorRow;
	/**
	 * Counts unpaused frames and wraps from 20000 to 0; 20000 is a multiple of 2, 8, 10 and 100,
	 * the divisors that pace tile animation, box steps, the timer and box release.
	 */
	int frameCounter;
	/**
	 * 1 on level 1, 2 on levels 2 to 4; drawPieceSet3 draws the piece 6 sprite only when it is 2.
	 */
	private int pieceKinds;
	/**
	 * For each switch cell, the direction code reachable through each of four slots (slot 0 gives
	 * 9, 1 gives 10, 2 gives 11, 3 gives 12), or 0 where no track leads that way; 15 rows cap a
	 * level at 15 switches.
	 */
	private int[][] cellLinks;
	/**
	 * Row and column of each switch cell, in the order placeCell was called.
	 */
	private int[][] cellCoords;
	/**
	 * Tile grid [row][column]: codes 1-8 are conveyor frames whose pairs 1/2, 3/4, 5/6, 7/8 move a
	 * box column-1, row+1, column+1, row-1; 9-12 are switch directions in that same order; 20 is a
	 * dead end; 21-26 are targets accepting that box id.
	 */
	int[][] board;
	/**
	 * Box occupancy grid shaped like board: each cell holds a box id or 0, and a box steps only
	 * into a 0 cell.
	 */
	int[][] movingPieces;
	/**
	 * Piece number fed by the target at each target cell, set by registerPiece.
	 */
	private int[][] boardPieces;
	private int piece5Counter;
	private int piece6Counter;
	private int piece2Counter;
	private int piece3Counter;
	private int piece4Counter;
	private int piece1Counter;
	/**
	 * Number of switch cells placed so far, which is also the next free slot in cellCoords and
	 * cellLinks.
	 */
	private int cellCount;
	/**
	 * Grid position of the selected switch; placeCell sets it to the first cell and the arrow-key
	 * handlers move it between cells.
	 */
	private int cursorRow2;
	private int cursorCol2;
	/**
	 * -1 for ordinary cells; for a switch, the index 0-3 into its cellLinks row for the current
	 * direction. cellIndex counts the non-negative entries to find a switch's slot.
	 */
	private int[][] cellFree;
	/**
	 * Boxes spawned but not yet released; spawnMover raises it and render lowers it on each
	 * release.
	 */
	private int waitingBoxes;
	/**
	 * Frames of the level-number card; render shows the card while this is below 50.
	 */
	private int introFrame;
	/**
	 * Frames of the level-up, win or lose image, up to 50; 999 marks the clear bonus as already
	 * taken.
	 */
	private int resultFrame;
	/**
	 * Ticks down by 1 every 10 unpaused frames after the intro, so level 1's 120 lasts 1200
	 * frames.
	 */
	private int timeLeft;
	/**
	 * Correct deliveries per box id for the result panel: hitsColor1 counts id 21, up to
	 * hitsColor6 for id 26.
	 */
	private int hitsColor1;
	private int hitsColor2;
	private int hitsColor3;
	private int hitsColor4;
	private int hitsColor5;
	private int hitsColor6;
	/**
	 * Wrong and correct deliveries for this level.
	 */
	private int misses;
	private int hits;
	/**
	 * Set to timeLeft when the level is cleared; shown on the result panel and added to score when
	 * it is confirmed.
	 */
	private int levelBonus;
	/**
	 * Deliveries still needed per piece target; at 0 the target cell becomes a dead end (20) and
	 * its counter shows the black light.
	 */
	private int piece2Remaining;
	private int piece3Remaining;
	private int piece4Remaining;
	private int piece8Remaining;
	private int piece5Remaining;
	private int piece6Remaining;
	private int piece1Remaining;

	/**
	 * Sets defaults only; board, cell and sprite arrays stay null until resetLevel and images
	 * until onShow.
	 */
	public GameScreen() {
		this.piece1Done = false;
		this.piece2Done = false;
		this.piece3Done = false;
		this.piece5Done = false;
		this.piece6Done = false;
		this.screenWidth = 320;
		this.screenHeight = 320;
		this.colorCodes = new Hashtable();
		this.scrollX = 0;
		this.scrollY = 0;
		this.levelSavePending = false;
		this.level = 1;
		this.score = 0;
		// Column 26 is where every layout's entry track starts.
		this.cursorColumn = 26;
	}

	/**
	 * Paints the 20-pixel status bar at y 220 with level, time and score, each built digit by
	 * digit from nosDigits with anchor 20 (TOP|LEFT).
	 */
	private void drawHud(final Graphics graphics) {
		graphics.setClip(0, 220, 320, 20);
		graphics.setColor(0);
		graphics.fillRect(0, 220, 320, 20);
		// Restores a full-view clip after filling only the bar, so labels and digits are not cut.
		graphics.setClip(0, 0, 320, 240);
		graphics.drawImage(this.txtLevelImage, 4, 226, 20);
		// Two digits only for levels 10-19; any other level draws nosDigits[level] directly, so it
		// has to be 0-9 there. Level 12 draws 1 at x 34 and 2 at x 42.
		if (this.level / 10 == 1) {
			graphics.drawImage(this.nosDigits[this.level / 10], 34, 225, 20);
			graphics.drawImage(this.nosDigits[this.level - this.level / 10 * 10], 42, 225, 20);
		} else {
			graphics.drawImage(this.nosDigits[this.level], 34, 225, 20);
		}
		graphics.drawImage(this.txtTimeImage, 82, 226, 20);
		// Up to three digits with leading zeros dropped: timeLeft 105 gives 105/100 = 1,
		// (105-100)/10 = 0 and 105-100 = 5, drawn at x 109, 117 and 125.
		if (this.timeLeft / 100 > 0) {
			graphics.drawImage(this.nosDigits[this.timeLeft / 100], 109, 225, 20);
			graphics.drawImage(this.nosDigits[(this.timeLeft - this.timeLeft / 100 * 100) / 10], 117, 225, 20);
			graphics.drawImage(this.nosDigits[this.timeLeft - this.timeLeft / 10 * 10], 125, 225, 20);
		} else if (this.timeLeft / 10 > 0) {
			graphics.drawImage(this.nosDigits[this.timeLeft / 10], 109, 225, 20);
			graphics.drawImage(this.nosDigits[this.timeLeft - this.timeLeft / 10 * 10], 117, 225, 20);
		} else {
			graphics.drawImage(this.nosDigits[this.timeLeft], 109, 225, 20);
		}
		graphics.drawImage(this.txtScoreImage, 172, 226, 20);
		// Up to four digits; a four-digit score starts at x 198, shorter ones at x 207. nosDigits
		// holds ten images, so this needs a score below 10000.
		if (this.score / 1000 > 0) {
			graphics.drawImage(this.nosDigits[this.score / 1000], 198, 225, 20);
			graphics.drawImage(this.nosDigits[(this.score - this.score / 1000 * 1000) / 100], 206, 225, 20);
			// Tens digit of a four-digit score: 1234 minus 1200 leaves 34, and 34/10 = 3.
			graphics.drawImage(this.nosDigits[(this.score - this.score / 100 * 100) / 10], 214, 225, 20);
			graphics.drawImage(this.nosDigits[this.score - this.score / 10 * 10], 222, 225, 20);
		} else if (this.score / 100 > 0) {
			graphics.drawImage(this.nosDigits[this.score / 100], 207, 225, 20);
			graphics.drawImage(this.nosDigits[(this.score - this.score / 100 * 100) / 10], 215, 225, 20);
			graphics.drawImage(this.nosDigits[this.score - this.score / 10 * 10], 223, 225, 20);
		} else if (this.score / 10 > 0) {
			graphics.drawImage(this.nosDigits[this.score / 10], 207, 225, 20);
			graphics.drawImage(this.nosDigits[this.score - this.score / 10 * 10], 215, 225, 20);
		} else {
			graphics.drawImage(this.nosDigits[this.score], 207, 225, 20);
		}
	}

	/**
	 * Overlays the selection image on the selected switch and, for its direction code, the
	 * matching selectArrowImages frame: 11 uses index 0, 12 index 1, 9 index 2 and 10 index 3, the
	 * same mapping render uses for arrowImages.
	 */
	private void drawCursor(final Graphics graphics) {
		// Isometric projection: x = -218 + 10·(row+column), y = 250 + 6·(row-column), plus scroll,
		// with anchor 3 centring the image; cell (9,20) lands at (72,184) before scroll.
		graphics.drawImage(this.selectDirImage, -218 + this.scrollX + 10 * this.cellCoords[this.cellIndex(this.cursorRow2, this.cursorCol2)][0] + 10 * this.cellCoords[this.cellIndex(this.cursorRow2, this.cursorCol2)][1], 250 + this.scrollY + 6 * this.cellCoords[this.cellIndex(this.cursorRow2, this.cursorCol2)][0] - 6 * this.cellCoords[this.cellIndex(this.cursorRow2, this.cursorCol2)][1], 3);
		// With cells placed in row-major order, cellCoords at this index holds cursorRow2 and
		// cursorCol2 themselves.
		final int cellIndex = this.cellIndex(this.cursorRow2, this.cursorCol2);
		if (this.board[this.cellCoords[cellIndex][0]][this.cellCoords[cellIndex][1]] == 12) {
			graphics.drawImage(this.selectArrowImages[1], -218 + this.scrollX + 10 * this.cellCoords[cellIndex][0] + 10 * this.cellCoords[cellIndex][1], 250 + this.scrollY + 6 * this.cellCoords[cellIndex][0] - 6 * this.cellCoords[cellIndex][1], 3);
		} else if (this.board[this.cellCoords[cellIndex][0]][this.cellCoords[cellIndex][1]] == 10) {
			graphics.drawImage(this.selectArrowImages[3], -218 + this.scrollX + 10 * this.cellCoords[cellIndex][0] + 10 * this.cellCoords[cellIndex][1], 250 + this.scrollY + 6 * this.cellCoords[cellIndex][0] - 6 * this.cellCoords[cellIndex][1], 3);
		} else if (this.board[this.cellCoords[cellIndex][0]][this.cellCoords[cellIndex][1]] == 9) {
			graphics.drawImage(this.selectArrowImages[2], -218 + this.scrollX + 10 * this.cellCoords[cellIndex][0] + 10 * this.cellCoords[cellIndex][1], 250 + this.scrollY + 6 * this.cellCoords[cellIndex][0] - 6 * this.cellCoords[cellIndex][1], 3);
		} else if (this.board[this.cellCoords[cellIndex][0]][this.cellCoords[cellIndex][1]] == 11) {
			graphics.drawImage(this.selectArrowImages[0], -218 + this.scrollX + 10 * this.cellCoords[cellIndex][0] + 10 * this.cellCoords[cellIndex][1], 250 + this.scrollY + 6 * this.cellCoords[cellIndex][0] - 6 * this.cellCoords[cellIndex][1], 3);
		}
	}

	/**
	 * Creates the three MIDI players when soundOn is set and starts the background music, then
	 * renders the whole board without scroll into a 320x320 image and returns a 75x80 scaled copy
	 * at alpha 150. onShow calls it on level 1 and resetLevel on later levels.
	 */
	private Image buildMapImage() {
		if (this.soundOn) {
			this.midiStream = this.getClass().getResourceAsStream("/sound/bg.mid");
			if (this.midiStream != null) {
				try {
					// The previous player is closed before being replaced, since this runs again
					// on every later level reset.
					if (this.bgMusicPlayer != null) {
						this.bgMusicPlayer.close();
					}
					// Failures in creating or preparing a player are only printed; the board image
					// is still built.
					this.bgMusicPlayer = Manager.createPlayer(this.midiStream, "audio/midi");
					this.bgMusicPlayer.prefetch();
					this.bgMusicPlayer.realize();
				} catch (IOException ex) {
					ex.printStackTrace();
				} catch (MediaException ex) {
					ex.printStackTrace();
				}
			}
		}
		if (this.soundOn) {
			this.midiStream = this.getClass().getResourceAsStream("/sound/correct.mid");
			if (this.midiStream != null) {
				try {
					if (this.correctPlayer != null) {
						this.correctPlayer.close();
					}
					this.correctPlayer = Manager.createPlayer(this.midiStream, "audio/midi");
					this.correctPlayer.prefetch();
					this.correctPlayer.realize();
				} catch (IOException ex) {
					ex.printStackTrace();
				} catch (MediaException ex) {
					ex.printStackTrace();
				}
			}
		}
		if (this.soundOn) {
			this.midiStream = this.getClass().getResourceAsStream("/sound/angry0.mid");
			if (this.midiStream != null) {
				try {
					if (this.angryPlayer != null) {
						this.angryPlayer.close();
					}
					this.angryPlayer = Manager.createPlayer(this.midiStream, "audio/midi");
					this.angryPlayer.prefetch();
					this.angryPlayer.realize();
				} catch (IOException ex) {
					ex.printStackTrace();
				} catch (MediaException ex) {
					ex.printStackTrace();
				}
			}
		}
		// Music starts before the board image is drawn; startPlayer ignores a null player.
		if (this.soundOn) {
			startPlayer(this.bgMusicPlayer);
		}
		System.out.println("mapimage is created");
		// World-sized image, taller than the 240-pixel view, so the minimap also covers the part
		// the camera must scroll to.
		final Image mutable = Image.createImage(this.screenWidth, this.screenHeight);
		this.offscreenGraphics = mutable.getGraphics();
		// Anchor 3 centres the background at (160,160), the same place render puts it when scroll
		// is 0.
		this.offscreenGraphics.drawImage(this.gameBgImage, this.screenWidth / 2, this.screenHeight / 2, 3);
		// Rows ascend and columns descend so cells lower on screen are drawn later and overlap the
		// ones above; column 0 is never drawn.
		for (int i = 0; i < this.board.length; ++i) {
			for (int j = this.board[0].length - 1; j > 0; --j) {
				if (this.board[i][j] >= 1 && this.board[i][j] <= 8) {
					this.offscreenGraphics.drawImage(this.transImages[this.board[i][j] - 1], -218 + i * 10 + j * 10, 250 + i * 6 - j * 6, 3);
				}
			}
		}
		// Switch cells get the base tile and then an arrow for their direction code, with the same
		// code-to-image mapping as render.
		for (int k = 0; k < this.board.length; ++k) {
			for (int l = this.board[0].length - 1; l > 0; --l) {
				if (this.board[k][l] == 12) {
					this.offscreenGraphics.drawImage(this.dirImage, -218 + k * 10 + l * 10, 250 + k * 6 - l * 6, 3);
					this.offscreenGraphics.drawImage(this.arrowImages[1], -218 + k * 10 + l * 10, 250 + k * 6 - l * 6, 3);
				} else if (this.board[k][l] == 10) {
					this.offscreenGraphics.drawImage(this.dirImage, -218 + k * 10 + l * 10, 250 + k * 6 - l * 6, 3);
					this.offscreenGraphics.drawImage(this.arrowImages[3], -218 + k * 10 + l * 10, 250 + k * 6 - l * 6, 3);
				} else if (this.board[k][l] == 9) {
					this.offscreenGraphics.drawImage(this.dirImage, -218 + k * 10 + l * 10, 250 + k * 6 - l * 6, 3);
					this.offscreenGraphics.drawImage(this.arrowImages[2], -218 + k * 10 + l * 10, 250 + k * 6 - l * 6, 3);
				} else if (this.board[k][l] == 11) {
					this.offscreenGraphics.drawImage(this.dirImage, -218 + k * 10 + l * 10, 250 + k * 6 - l * 6, 3);
					this.offscreenGraphics.drawImage(this.arrowImages[0], -218 + k * 10 + l * 10, 250 + k * 6 - l * 6, 3);
				}
			}
		}
		// These methods recognise offscreenGraphics and drop the scroll, so the pieces land at
		// their world positions.
		this.drawPieceSet1(this.offscreenGraphics);
		this.drawPieceSet3(this.offscreenGraphics);
		this.drawPieceSet2(this.offscreenGraphics);
		// scale the full map down to a 75x80 minimap
		final int thumbRows = 80;
		final int thumbCols = 75;
		final int width = mutable.getWidth();
		final int height = mutable.getHeight();
		// Nearest-neighbour sampling: thumbnail pixel (j2,i2) copies source pixel (j2·width/75,
		// i2·height/80); the last one, (74,79), reads (315,316) of the 320x320 source.
		final int[] array = new int[thumbRows * thumbCols];
		final int[] pixels = ImagePixels.getPixels(mutable);
		for (int i2 = 0; i2 < thumbRows; ++i2) {
			for (int j2 = 0; j2 < thumbCols; ++j2) {
				// Integer arithmetic runs left to right, so the source row i2*height/80 is
				// truncated before it is multiplied by width.
				array[j2 + i2 * thumbCols] = pixels[j2 * width / thumbCols + i2 * height / thumbRows * width];
			}
		}
		// processAlpha true keeps each sampled pixel's alpha in the thumbnail.
		final Image thumbnail = Image.createRGBImage(array, thumbCols, thumbRows, true);
		// make the minimap translucent
		final int alpha = 150;
		final int[] pixels2 = ImagePixels.getPixels(thumbnail);
		// Each pixel keeps its RGB bits and gets alpha 150 of 255, about 59% opaque, so the board
		// behind the minimap shows through.
		for (int l2 = 0; l2 < pixels2.length; ++l2) {
			pixels2[l2] &= 0xFFFFFF;
			pixels2[l2] |= alpha << 24;
		}
		return Image.createRGBImage(pixels2, thumbnail.getWidth(), thumbnail.getHeight(), true);
	}

	/**
	 * Registers a switch cell: records its coordinates at slot cellCount, marks it in cellFree
	 * with index 0, and fills its cellLinks row from neighbouring tiles that carry boxes away from
	 * it; the first cell placed becomes the initial cursor. Callers have to place cells in
	 * row-major order (row, then column), because cellIndex finds a cell's slot by counting
	 * cellFree marks in that order.
	 */
	private void placeCell(final int row, final int column) {
		this.cellCoords[this.cellCount][0] = row;
		this.cellCoords[this.cellCount][1] = column;
		this.cellFree[row][column] = 0;
		if (this.cellCount == 0) {
			this.cursorRow2 = row;
			this.cursorCol2 = column;
		}
		// Each test checks that the neighbour's tile moves boxes away from this cell; every match
		// also overwrites board, so the cell holds the last matching code until resetLevel rotates
		// it. Level 1 cell (9,26) gets links 9 and 10, since (9,25) holds 2 and (10,26) holds 3.
		if (column > 0 && (this.board[row][column - 1] == 1 || this.board[row][column - 1] == 2)) {
			this.cellLinks[this.cellCount][0] = 9;
			this.board[row][column] = 9;
		}
		if (row < this.board.length - 1 && (this.board[row + 1][column] == 3 || this.board[row + 1][column] == 4)) {
			this.cellLinks[this.cellCount][1] = 10;
			this.board[row][column] = 10;
		}
		// The right-hand test only applies while the column is below board width minus 2, that is
		// 38.
		if (column < this.board[0].length - 2 && (this.board[row][column + 1] == 5 || this.board[row][column + 1] == 6)) {
			this.cellLinks[this.cellCount][2] = 11;
			this.board[row][column] = 11;
		}
		if (row > 0 && (this.board[row - 1][column] == 7 || this.board[row - 1][column] == 8)) {
			this.cellLinks[this.cellCount][3] = 12;
			this.board[row][column] = 12;
		}
		++this.cellCount;
	}

	/**
	 * Places a target: board gets the box id it accepts (21-26), boardPieces the piece number
	 * whose counter and sprite react to hits, and colorCodes links the two for the counter
	 * display.
	 */
	private void registerPiece(final int row, final int column, final int boxId, final int piece) {
		this.board[row][column] = boxId;
		this.boardPieces[row][column] = piece;
		// Both are stored as decimal strings, so piece 2 with box 23 becomes "2" mapped to "23",
		// which colorForKey and imageForKey compare by string.
		this.colorCodes.put(new StringBuffer().append(piece).toString(), new StringBuffer().append(boxId).toString());
	}

	/**
	 * For every registered piece draws either a black light (no deliveries left) or a swatch with
	 * the remaining count and a light in its target's colour, at fixed screen spots shifted by
	 * scroll, then the cursor marker above the selected cell.
	 */
	private void drawPieceCounters(final Graphics graphics) {
		// Walks registered piece numbers only; a piece with no registerPiece call draws nothing
		// here.
		final Enumeration elements = this.colorCodes.keys();
		while (elements.hasMoreElements()) {
			final String key = (String) elements.nextElement();
			if (key.equals("1")) {
				// Piece 1's light sits at (68,174) on level 1 and at (1,210) on other levels;
				// lights use anchor 36 (BOTTOM|LEFT), so their bottom edge rests on that point.
				if (this.piece1Remaining <= 0) {
					if (this.level == 1) {
						graphics.drawImage(this.lightBlack, 68 + this.scrollX, 174 + this.scrollY, 36);
					} else {
						graphics.drawImage(this.lightBlack, 1 + this.scrollX, 210 + this.scrollY, 36);
					}
				} else {
					// The swatch background is anchored TOP|LEFT at the base point less (5,10);
					// the 7x7 colour square and the count text sit 2 px inside it.
					graphics.drawImage(this.colorBgImage, 46 + this.scrollX - 5, 153 + this.scrollY - 10, 20);
					graphics.setColor(this.colorForKey("1"));
					graphics.fillRect(48 + this.scrollX - 5, 155 + this.scrollY - 10, 7, 7);
					UraniumIncMIDlet.fontRenderer.setFont(1);
					UraniumIncMIDlet.fontRenderer.drawString(graphics, new StringBuffer().append(this.piece1Remaining).toString(), 50 + this.scrollX - 5, 155 + this.scrollY - 10, 20);
					if (this.level == 1) {
						graphics.drawImage(this.imageForKey("1"), 68 + this.scrollX, 174 + this.scrollY, 36);
					} else {
						graphics.drawImage(this.imageForKey("1"), 1 + this.scrollX, 210 + this.scrollY, 36);
					}
				}
			} else if (key.equals("2")) {
				if (this.piece2Remaining <= 0) {
					if (this.level == 1) {
						graphics.drawImage(this.lightBlack, 202 + this.scrollX, 170 + this.scrollY, 36);
					} else {
						graphics.drawImage(this.lightBlack, 202 + this.scrollX, 170 + this.scrollY, 36);
					}
				} else {
					graphics.drawImage(this.colorBgImage, 235 + this.scrollX - 5, 160 + this.scrollY - 10, 20);
					graphics.setColor(this.colorForKey("2"));
					graphics.fillRect(237 + this.scrollX - 5, 162 + this.scrollY - 10, 7, 7);
					UraniumIncMIDlet.fontRenderer.setFont(1);
					UraniumIncMIDlet.fontRenderer.drawString(graphics, new StringBuffer().append(this.piece2Remaining).toString(), 239 + this.scrollX - 5, 162 + this.scrollY - 10, 20);
					if (this.level == 1) {
						graphics.drawImage(this.imageForKey("2"), 202 + this.scrollX, 170 + this.scrollY, 36);
					} else {
						graphics.drawImage(this.imageForKey("2"), 202 + this.scrollX, 170 + this.scrollY, 36);
					}
				}
			} else if (key.equals("3")) {
				if (this.piece3Remaining <= 0) {
					graphics.drawImage(this.lightBlack, 245 + this.scrollX, 155 + this.scrollY, 36);
				} else {
					graphics.drawImage(this.colorBgImage, 258 + this.scrollX - 5, 142 + this.scrollY - 10, 20);
					graphics.setColor(this.colorForKey("3"));
					graphics.fillRect(260 + this.scrollX - 5, 144 + this.scrollY - 10, 7, 7);
					UraniumIncMIDlet.fontRenderer.setFont(1);
					UraniumIncMIDlet.fontRenderer.drawString(graphics, new StringBuffer().append(this.piece3Remaining).toString(), 262 + this.scrollX - 5, 144 + this.scrollY - 10, 20);
					graphics.drawImage(this.imageForKey("3"), 245 + this.scrollX, 155 + this.scrollY, 36);
				}
			} else if (key.equals("4")) {
				// Pieces 4 and 8 anchor both images TOP|LEFT and apply no -5/-10 shift.
				if (this.piece4Remaining <= 0) {
					graphics.drawImage(this.lightBlack, 215 + this.scrollX, 80 + this.scrollY, 20);
				} else {
					graphics.drawImage(this.colorBgImage, 228 + this.scrollX, 108 + this.scrollY, 20);
					graphics.setColor(this.colorForKey("4"));
					graphics.fillRect(230 + this.scrollX, 110 + this.scrollY, 7, 7);
					UraniumIncMIDlet.fontRenderer.setFont(1);
					UraniumIncMIDlet.fontRenderer.drawString(graphics, new StringBuffer().append(this.piece4Remaining).toString(), 232 + this.scrollX, 110 + this.scrollY, 20);
					graphics.drawImage(this.imageForKey("4"), 215 + this.scrollX, 80 + this.scrollY, 20);
				}
			} else if (key.equals("8")) {
				if (this.piece8Remaining <= 0) {
					graphics.drawImage(this.lightBlack, 210 + this.scrollX, 178 + this.scrollY, 20);
				} else {
					graphics.drawImage(this.colorBgImage, 205 + this.scrollX, 208 + this.scrollY, 20);
					graphics.setColor(this.colorForKey("8"));
					graphics.fillRect(207 + this.scrollX, 210 + this.scrollY, 7, 7);
					UraniumIncMIDlet.fontRenderer.setFont(1);
					UraniumIncMIDlet.fontRenderer.drawString(graphics, new StringBuffer().append(this.piece8Remaining).toString(), 209 + this.scrollX, 210 + this.scrollY, 20);
					graphics.drawImage(this.imageForKey("8"), 210 + this.scrollX, 178 + this.scrollY, 20);
				}
			} else if (key.equals("5")) {
				if (this.piece5Remaining <= 0) {
					graphics.drawImage(this.lightBlack, 115 + this.scrollX, 262 + this.scrollY, 36);
				} else {
					graphics.drawImage(this.colorBgImage, 87 + this.scrollX - 5, 286 + this.scrollY - 10, 20);
					graphics.setColor(this.colorForKey("5"));
					graphics.fillRect(89 + this.scrollX - 5, 288 + this.scrollY - 10, 7, 7);
					UraniumIncMIDlet.fontRenderer.setFont(1);
					UraniumIncMIDlet.fontRenderer.drawString(graphics, new StringBuffer().append(this.piece5Remaining).toString(), 91 + this.scrollX - 5, 288 + this.scrollY - 10, 20);
					graphics.drawImage(this.imageForKey("5"), 115 + this.scrollX, 262 + this.scrollY, 36);
				}
			} else if (key.equals("6")) {
				if (this.piece6Remaining <= 0) {
					graphics.drawImage(this.lightBlack, 178 + this.scrollX, 256 + this.scrollY, 36);
				} else {
					graphics.drawImage(this.colorBgImage, 132 + this.scrollX - 5, 269 + this.scrollY - 10, 20);
					graphics.setColor(this.colorForKey("6"));
					graphics.fillRect(134 + this.scrollX - 5, 271 + this.scrollY - 10, 7, 7);
					UraniumIncMIDlet.fontRenderer.setFont(1);
					UraniumIncMIDlet.fontRenderer.drawString(graphics, new StringBuffer().append(this.piece6Remaining).toString(), 136 + this.scrollX - 5, 271 + this.scrollY - 10, 20);
					graphics.drawImage(this.imageForKey("6"), 178 + this.scrollX, 256 + this.scrollY, 36);
				}
			}
		}
		// Marker drawn 14 px above the selected cell's projected centre.
		graphics.drawImage(this.cursorImage, -218 + this.scrollX + 10 * this.cellCoords[this.cellIndex(this.cursorRow2, this.cursorCol2)][0] + 10 * this.cellCoords[this.cellIndex(this.cursorRow2, this.cursorCol2)][1], 250 + this.scrollY + 6 * this.cellCoords[this.cellIndex(this.cursorRow2, this.cursorCol2)][0] - 6 * this.cellCoords[this.cellIndex(this.cursorRow2, this.cursorCol2)][1] - 14, 3);
	}

	/**
	 * Returns the RGB fill for the box id registered under a piece number, the same id imageForKey
	 * maps to a light image; ids outside 21-26 give 0. The key has to be in colorCodes, since a
	 * missing key yields null and calling equals on null throws.
	 */
	private int colorForKey(final String key) {
		final String boxId = (String) this.colorCodes.get(key);
		int color;
		if (boxId.equals("21")) {
			color = 16711680;
		} else if (boxId.equals("22")) {
			color = 6749952;
		} else if (boxId.equals("23")) {
			color = 26367;
		} else if (boxId.equals("26")) {
			color = 16742144;
		} else if (boxId.equals("24")) {
			color = 16773376;
		} else if (boxId.equals("25")) {
			color = 12391423;
		} else {
			color = 0;
		}
		// Keeps only the low 24 RGB bits; every literal above already fits, so it changes nothing
		// for them.
		return color & 0xFFFFFF;
	}

	/**
	 * Same lookup as colorForKey but returns the light image loaded from the matching /light/
	 * file; ids outside 21-26 return null.
	 */
	private Image imageForKey(final String key) {
		final String boxId = (String) this.colorCodes.get(key);
		Image image = null;
		if (boxId.equals("21")) {
			image = this.lightRed;
		} else if (boxId.equals("22")) {
			image = this.lightGreen;
		} else if (boxId.equals("23")) {
			image = this.lightBlue;
		} else if (boxId.equals("26")) {
			image = this.lightOrange;
		} else if (boxId.equals("24")) {
			image = this.lightYellow;
		} else if (boxId.equals("25")) {
			image = this.lightPurple;
		}
		return image;
	}

	/**
	 * Code 20 passes the updateMovers threshold but equals none of the box ids spawned here, so
	 * any box reaching it counts as a miss and is respawned.
	 */
	private void markEmpty(final int row, final int column) {
		this.board[row][column] = 20;
	}

	/**
	 * Per-frame update and draw. Unpaused, it advances frameCounter, shows the level card for 50
	 * frames, then while time remains runs the intro scroll, timer, tile animation, box release
	 * and movement, piece fly-aways and counters; afterwards it draws pieces and HUD and handles
	 * the level-up, win or lose panels, exit, minimap and camera easing. Paused, it redraws the
	 * frozen scene under a pause banner. Game state advances only here, so game speed follows the
	 * caller's frame rate.
	 */
	public final void render(final Graphics graphics) {
		graphics.setColor(0);
		// Clears the whole area first; each branch then clears again inside a 10-pixel side
		// margin.
		graphics.setClip(0, 0, this.screenWidth, this.screenHeight + 30);
		graphics.fillRect(0, 0, this.screenWidth, this.screenHeight + 30);
		if (!this.paused) {
			graphics.setColor(0);
			graphics.setClip(10, 0, this.screenWidth - 20, this.screenHeight + 30);
			graphics.fillRect(10, 0, this.screenWidth - 20, this.screenHeight + 30);
			if (this.frameCounter < 20000) {
				++this.frameCounter;
			} else {
				this.frameCounter = 0;
			}
			graphics.drawImage(this.gameBgImage, this.screenWidth / 2 + this.scrollX, this.screenHeight / 2 + this.scrollY, 3);
			// introFrame advances only here, so the level card lasts 50 unpaused frames.
			if (this.introFrame < 50) {
				++this.introFrame;
				this.drawLevelIntro(graphics);
			} else {
				if (this.timeLeft > 0) {
					// scrollY starts at 0, which is not below -80, so the ternary sets -80 on the
					// first pass and introDone turns true in the same frame as long as scrollX is
					// 0.
					if (!this.introDone) {
						if (this.scrollX == 0) {
							this.scrollY = ((this.scrollY < -80) ? (this.scrollY + 4) : -80);
						}
						if (this.scrollX == 0 && this.scrollY == -80) {
							this.introDone = true;
						}
					}
					// One time unit per 10 frames, frozen while the result panel is up or before
					// introDone.
					if (this.frameCounter % 10 == 0 && !this.inResult && this.introDone) {
						--this.timeLeft;
					}
					// Every other frame each conveyor tile swaps to its paired frame (1 and 2, 3
					// and 4, 5 and 6, 7 and 8); both codes of a pair move boxes the same way, so
					// only the look changes.
					if (this.frameCounter % 2 == 0) {
						for (int i = 0; i < this.board.length; ++i) {
							for (int j = this.board[0].length - 1; j > 0; --j) {
								if (this.board[i][j] >= 1 && this.board[i][j] <= 8) {
									if (this.board[i][j] == 1) {
										this.board[i][j] = 2;
									} else if (this.board[i][j] == 2) {
										this.board[i][j] = 1;
									} else if (this.board[i][j] == 3) {
										this.board[i][j] = 4;
									} else if (this.board[i][j] == 4) {
										this.board[i][j] = 3;
									} else if (this.board[i][j] == 5) {
										this.board[i][j] = 6;
									} else if (this.board[i][j] == 6) {
										this.board[i][j] = 5;
									} else if (this.board[i][j] == 7) {
										this.board[i][j] = 8;
									} else if (this.board[i][j] == 8) {
										this.board[i][j] = 7;
									}
								}
							}
						}
					}
					// Tiles are drawn in the same painter's order as buildMapImage, plus scroll,
					// and switches on top of them.
					for (int k = 0; k < this.board.length; ++k) {
						for (int l = this.board[0].length - 1; l > 0; --l) {
							if (this.board[k][l] >= 1 && this.board[k][l] <= 8) {
								graphics.drawImage(this.transImages[this.board[k][l] - 1], -218 + this.scrollX + k * 10 + l * 10, 250 + this.scrollY + k * 6 - l * 6, 3);
							}
						}
					}
					for (int m = 0; m < this.board.length; ++m) {
						for (int n = this.board[0].length - 1; n > 0; --n) {
							if (this.board[m][n] == 12) {
								graphics.drawImage(this.dirImage, -218 + this.scrollX + m * 10 + n * 10, 250 + this.scrollY + m * 6 - n * 6, 3);
								graphics.drawImage(this.arrowImages[1], -218 + this.scrollX + m * 10 + n * 10, 250 + this.scrollY + m * 6 - n * 6, 3);
							} else if (this.board[m][n] == 10) {
								graphics.drawImage(this.dirImage, -218 + this.scrollX + m * 10 + n * 10, 250 + this.scrollY + m * 6 - n * 6, 3);
								graphics.drawImage(this.arrowImages[3], -218 + this.scrollX + m * 10 + n * 10, 250 + this.scrollY + m * 6 - n * 6, 3);
							} else if (this.board[m][n] == 9) {
								graphics.drawImage(this.dirImage, -218 + this.scrollX + m * 10 + n * 10, 250 + this.scrollY + m * 6 - n * 6, 3);
								graphics.drawImage(this.arrowImages[2], -218 + this.scrollX + m * 10 + n * 10, 250 + this.scrollY + m * 6 - n * 6, 3);
							} else if (this.board[m][n] == 11) {
								graphics.drawImage(this.dirImage, -218 + this.scrollX + m * 10 + n * 10, 250 + this.scrollY + m * 6 - n * 6, 3);
								graphics.drawImage(this.arrowImages[0], -218 + this.scrollX + m * 10 + n * 10, 250 + this.scrollY + m * 6 - n * 6, 3);
							}
						}
					}
					// Every 100 frames the first waiting box in slot order is marked active and
					// visible, so updateMovers puts it on the entry cell; one box at most per
					// tick.
					if (this.frameCounter % 100 == 0 && this.introDone) {
						for (int n2 = 0; n2 < this.movers.length; ++n2) {
							if (this.movers[n2] != null && !this.movers[n2].active) {
								this.movers[n2].visible = true;
								this.movers[n2].active = true;
								--this.waitingBoxes;
								break;
							}
						}
					}
					if (!this.inResult) {
						this.drawCursor(graphics);
					}
					// Boxes move, draw and score here, after tiles and cursor, so they appear on
					// top of both.
					this.updateMovers(graphics);
					// Fly-away for piece 1 once its 5-draw blink is over and its deliveries reach
					// 0: it drifts 4 px left and 1 px down per frame until X reaches -100, then
					// flies right until X reaches 400, with lift falling 2 per frame so the plane
					// rises 1 px per frame away from its shadow.
					if (this.piece1Active == 1 && this.piece1Counter >= 5 && this.piece1Remaining == 0) {
						if (this.piece1X > -100 && !this.piece1Done) {
							this.piece1X -= 4;
							this.piece1Y += 1;
							this.piece1Lift = this.piece1Y;
						} else {
							this.piece1Done = true;
						}
						if (this.piece1Done && this.piece1X < 400) {
							this.piece1X += 4;
							this.piece1Y -= 1;
							this.piece1Lift -= 2;
						}
					}
					// Pieces 5 and 6 move 2 down and 1 right per frame until base y plus Y reaches
					// 320 (piece 5: Y goes 0 to 34 in 17 frames), then 2 left and 2 up with lift
					// falling 3 per frame until base x plus X reaches -100.
					if (this.piece5Active == 5 && this.piece5Counter >= 5 && this.piece5Remaining == 0) {
						if (this.piece5Y + 286 < 320 && !this.piece5Done) {
							this.piece5Y += 2;
							this.piece5X += 1;
							this.piece5Lift = this.piece5Y;
						} else {
							this.piece5Done = true;
						}
						if (this.piece5Done && this.piece5X + 87 > -100) {
							this.piece5X -= 2;
							this.piece5Y -= 2;
							this.piece5Lift -= 3;
						}
					}
					if (this.piece6Active == 6 && this.piece6Counter >= 5 && this.piece6Remaining == 0) {
						if (this.piece6Y + 269 < 320 && !this.piece6Done) {
							this.piece6Y += 2;
							this.piece6X += 1;
							this.piece6Lift = this.piece6Y;
						} else {
							this.piece6Done = true;
						}
						if (this.piece6Done && this.piece6X + 132 > -100) {
							this.piece6X -= 2;
							this.piece6Y -= 2;
							this.piece6Lift -= 3;
						}
					}
					// Pieces 2 and 3 move 4 right and 4 down per frame until base x plus X reaches
					// 320 (piece 2: X goes 0 to 88 in 22 frames), then 4 left and 2 up with lift
					// falling 3 per frame until base x plus X reaches -100.
					if (this.piece2Active == 2 && this.piece2Counter >= 5 && this.piece2Remaining == 0) {
						if (this.piece2X + 235 < 320 && !this.piece2Done) {
							this.piece2X += 4;
							this.piece2Y += 4;
							this.piece2Lift = this.piece2Y;
						} else {
							this.piece2Done = true;
						}
						if (this.piece2Done && this.piece2X + 235 > -100) {
							this.piece2X -= 4;
							this.piece2Y -= 2;
							this.piece2Lift -= 3;
						}
					}
					if (this.piece3Active == 3 && this.piece3Counter >= 5 && this.piece3Remaining == 0) {
						if (this.piece3X + 258 < 320 && !this.piece3Done) {
							this.piece3X += 4;
							this.piece3Y += 4;
							this.piece3Lift = this.piece3Y;
						} else {
							this.piece3Done = true;
						}
						if (this.piece3Done && this.piece3X + 258 > -100) {
							this.piece3X -= 4;
							this.piece3Y -= 2;
							this.piece3Lift -= 3;
						}
					}
					if (!this.inResult) {
						this.drawPieceCounters(graphics);
					}
				}
				// Pieces, HUD and panels are drawn even after time runs out, when the block above
				// is skipped.
				this.drawPieceSet1(graphics);
				this.drawPieceSet3(graphics);
				this.drawPieceSet2(graphics);
				this.drawHud(graphics);
				// Clear path: 50 frames of the level-up image, then the result panel. The timer
				// still runs during those frames because inResult is not yet set, costing about 5
				// units; at frame 50 the bonus is taken once, and resultFrame 999 stops it from
				// being taken again.
				if (this.remainingTargets <= 0) {
					if (this.resultFrame < 50) {
						++this.resultFrame;
						graphics.drawImage(this.levelUpImage, 160, 120, 3);
					} else {
						if (this.resultFrame == 50) {
							// Every listed level sets the bonus to the remaining time; other
							// levels keep the 0 set by resetLevel.
							switch (this.level) {
								case 1:
								case 2: {
									this.levelBonus = this.timeLeft;
									break;
								}
								case 3: {
									this.levelBonus = this.timeLeft;
									break;
								}
								case 4: {
									this.levelBonus = this.timeLeft;
									break;
								}
								case 5: {
									this.levelBonus = this.timeLeft;
									break;
								}
								case 6: {
									this.levelBonus = this.timeLeft;
									break;
								}
								case 7: {
									this.levelBonus = this.timeLeft;
									break;
								}
								case 8: {
									this.levelBonus = this.timeLeft;
									break;
								}
								case 9: {
									this.levelBonus = this.timeLeft;
									break;
								}
								case 10: {
									this.levelBonus = this.timeLeft;
									break;
								}
							}
						}
						this.drawResult(graphics);
						this.resultFrame = 999;
					}
				}
				// Win and lose share resultFrame with the clear path: 50 frames of their image,
				// then the result panel on every later frame.
				if (this.level > 4) {
					if (this.resultFrame < 50) {
						++this.resultFrame;
						graphics.drawImage(this.winImage, 160, 120, 3);
						System.out.println("game win");
					} else {
						this.drawResult(graphics);
					}
				} else if (this.timeLeft <= 0) {
					if (this.resultFrame < 50) {
						++this.resultFrame;
						graphics.drawImage(this.loseImage, 160, 120, 3);
						System.out.println("game lose");
					} else {
						this.drawResult(graphics);
					}
				}
				// The switch to the menu (state 4) happens here, at the end of a frame, and the
				// flag is cleared so it fires once.
				if (this.exitRequested) {
					UraniumIncMIDlet.menuScreen.state = 4;
					GameCanvas.changeScreen(UraniumIncMIDlet.menuScreen, false, true, true);
					this.exitRequested = false;
				}
				// During the intro the minimap is forced on and its frame count does not advance,
				// so the 30-frame timer starts only after introDone.
				if (!this.introDone) {
					this.showMinimap = true;
				}
				if (this.showMinimap && !this.inResult) {
					// Anchor 24 (TOP|RIGHT) puts the 75-pixel-wide thumbnail at x 235 to 310,
					// inside the black frame drawn from x 234.
					graphics.drawImage(this.mapImage, 310, 0, 24);
					graphics.setColor(0);
					graphics.drawRect(234, 0, 75, 80);
					if (this.minimapFrame < 30) {
						if (this.introDone) {
							++this.minimapFrame;
						}
					} else {
						this.showMinimap = false;
					}
					graphics.setColor(16711680);
					// Red viewport frame: the camera offset divided by 4 by arithmetic shift, the
					// vertical scale of the 320 to 80 thumbnail; scrollY -80 moves it 20 px down,
					// and 74x59 is close to the 320x240 view at that scale.
					graphics.drawRect(234 - (this.scrollX >> 2), -(this.scrollY >> 2), 74, 59);
				}
				// Camera easing: on even frames the step drops by 4 while above 4, so the 8 from
				// recenterCamera becomes 4, and the position snaps to the target once within one
				// step. scrollY -48 heading for -50 steps to -52, and since -50 > -56 it snaps to
				// -50.
				if (this.targetScrollX < this.scrollX) {
					if (this.frameCounter % 2 == 0) {
						this.scrollStepX = ((this.scrollStepX > 4) ? (this.scrollStepX - 4) : this.scrollStepX);
					}
					this.scrollX -= this.scrollStepX;
					if (this.targetScrollX > this.scrollX - this.scrollStepX) {
						this.scrollX = this.targetScrollX;
					}
				}
				if (this.targetScrollX > this.scrollX) {
					if (this.frameCounter % 2 == 0) {
						this.scrollStepX = ((this.scrollStepX > 4) ? (this.scrollStepX - 4) : this.scrollStepX);
					}
					this.scrollX += this.scrollStepX;
					if (this.targetScrollX < this.scrollX + this.scrollStepX) {
						this.scrollX = this.targetScrollX;
					}
				}
				if (this.targetScrollY < this.scrollY) {
					if (this.frameCounter % 2 == 0) {
						this.scrollStepY = ((this.scrollStepY > 4) ? (this.scrollStepY - 4) : this.scrollStepY);
					}
					this.scrollY -= this.scrollStepY;
					if (this.targetScrollY > this.scrollY - this.scrollStepY) {
						this.scrollY = this.targetScrollY;
					}
				}
				if (this.targetScrollY > this.scrollY) {
					if (this.frameCounter % 2 == 0) {
						this.scrollStepY = ((this.scrollStepY > 4) ? (this.scrollStepY - 4) : this.scrollStepY);
					}
					this.scrollY += this.scrollStepY;
					if (this.targetScrollY < this.scrollY + this.scrollStepY) {
						this.scrollY = this.targetScrollY;
					}
				}
			}
		} else {
			// Paused: frameCounter, timer, tile animation and box release stand still and the
			// scene is redrawn as it is; updateMovers only draws, since its stepping and scoring
			// both test paused.
			graphics.setColor(0);
			graphics.setClip(10, 0, this.screenWidth - 20, this.screenHeight + 30);
			graphics.fillRect(10, 0, this.screenWidth - 20, this.screenHeight + 30);
			graphics.drawImage(this.gameBgImage, this.screenWidth / 2 + this.scrollX, this.screenHeight / 2 + this.scrollY, 3);
			if (this.introFrame >= 50) {
				for (int n3 = 0; n3 < this.board.length; ++n3) {
					for (int n4 = this.board[0].length - 1; n4 > 0; --n4) {
						if (this.board[n3][n4] >= 1 && this.board[n3][n4] <= 8) {
							graphics.drawImage(this.transImages[this.board[n3][n4] - 1], -218 + this.scrollX + n3 * 10 + n4 * 10, 250 + this.scrollY + n3 * 6 - n4 * 6, 3);
						}
					}
				}
				for (int n5 = 0; n5 < this.board.length; ++n5) {
					for (int n6 = this.board[0].length - 1; n6 > 0; --n6) {
						if (this.board[n5][n6] == 12) {
							graphics.drawImage(this.dirImage, -218 + this.scrollX + n5 * 10 + n6 * 10, 250 + this.scrollY + n5 * 6 - n6 * 6, 3);
							graphics.drawImage(this.arrowImages[1], -218 + this.scrollX + n5 * 10 + n6 * 10, 250 + this.scrollY + n5 * 6 - n6 * 6, 3);
						} else if (this.board[n5][n6] == 10) {
							graphics.drawImage(this.dirImage, -218 + this.scrollX + n5 * 10 + n6 * 10, 250 + this.scrollY + n5 * 6 - n6 * 6, 3);
							graphics.drawImage(this.arrowImages[3], -218 + this.scrollX + n5 * 10 + n6 * 10, 250 + this.scrollY + n5 * 6 - n6 * 6, 3);
						} else if (this.board[n5][n6] == 9) {
							graphics.drawImage(this.dirImage, -218 + this.scrollX + n5 * 10 + n6 * 10, 250 + this.scrollY + n5 * 6 - n6 * 6, 3);
							graphics.drawImage(this.arrowImages[2], -218 + this.scrollX + n5 * 10 + n6 * 10, 250 + this.scrollY + n5 * 6 - n6 * 6, 3);
						} else if (this.board[n5][n6] == 11) {
							graphics.drawImage(this.dirImage, -218 + this.scrollX + n5 * 10 + n6 * 10, 250 + this.scrollY + n5 * 6 - n6 * 6, 3);
							graphics.drawImage(this.arrowImages[0], -218 + this.scrollX + n5 * 10 + n6 * 10, 250 + this.scrollY + n5 * 6 - n6 * 6, 3);
						}
					}
				}
				if (!this.inResult) {
					this.drawCursor(graphics);
				}
				this.updateMovers(graphics);
				if (!this.inResult) {
					this.drawPieceCounters(graphics);
				}
				this.drawPieceSet1(graphics);
				this.drawPieceSet3(graphics);
				this.drawPieceSet2(graphics);
				this.drawHud(graphics);
			} else {
				this.drawLevelIntro(graphics);
			}
			// The minimap stays if it was showing, with its frame count held, so it carries on
			// after unpausing.
			if (this.showMinimap && this.introFrame >= 50) {
				graphics.drawImage(this.mapImage, 310, 0, 24);
				graphics.setColor(0);
				graphics.drawRect(234, 0, 75, 80);
			}
			graphics.setColor(0);
			// Black band behind the pause text, which anchor 3 centres at (160,120).
			graphics.fillRect(0, 110, 320, 20);
			UraniumIncMIDlet.fontRenderer.setFont(2);
			UraniumIncMIDlet.fontRenderer.drawString(graphics, "=pause=", 160, 120, 3);
		}
		// Checked at the end of every frame in both branches.
		if (this.levelSavePending) {
			UraniumIncMIDlet.loadingScreen.nextScreen = this;
			GameCanvas.changeScreen(UraniumIncMIDlet.loadingScreen, false, true, true);
		}
	}

	/**
	 * Draws pieces 3 and 2 as a shadow plus plane image. After each hit a piece blinks: during its
	 * first five draws it appears only on even frames and each appearance bumps its counter, so
	 * the blink spans 10 frames; after that, or while inactive, it is drawn on every call.
	 */
	private void drawPieceSet2(final Graphics graphics) {
		int scrollX;
		int scrollY;
		// Being handed the minimap's Graphics means world coordinates with no scroll.
		if (graphics.equals(this.offscreenGraphics)) {
			scrollX = 0;
			scrollY = 0;
		} else {
			scrollX = this.scrollX;
			scrollY = this.scrollY;
		}
		// The condition holds for every level from 2 up, so piece 3 is never drawn on level 1.
		if ((this.level >= 2 && this.level <= 5) || this.level >= 6) {
			if (this.piece3Active == 3) {
				if (this.piece3Counter < 5) {
					if (this.frameCounter % 2 == 0) {
						// The shadow's base is 10 px below the plane's; only the lift offset moves
						// them apart during the fly-away.
						graphics.drawImage(this.shadow2Image, 280 + this.piece3X + scrollX, 156 + this.piece3Y + scrollY, 20);
						graphics.drawImage(this.plane1Image, 280 + this.piece3X + scrollX, 146 + this.piece3Lift + scrollY, 20);
						++this.piece3Counter;
					}
				} else {
					graphics.drawImage(this.shadow2Image, 280 + this.piece3X + scrollX, 156 + this.piece3Y + scrollY, 20);
					graphics.drawImage(this.plane1Image, 280 + this.piece3X + scrollX, 146 + this.piece3Lift + scrollY, 20);
				}
			} else {
				graphics.drawImage(this.shadow2Image, 280 + this.piece3X + scrollX, 156 + this.piece3Y + scrollY, 20);
				graphics.drawImage(this.plane1Image, 280 + this.piece3X + scrollX, 146 + this.piece3Lift + scrollY, 20);
			}
		}
		if (this.piece2Active == 2) {
			if (this.piece2Counter >= 5) {
				graphics.drawImage(this.shadow2Image, 235 + this.piece2X + scrollX, 170 + this.piece2Y + scrollY, 20);
				graphics.drawImage(this.plane1Image, 235 + this.piece2X + scrollX, 160 + this.piece2Lift + scrollY, 20);
			} else if (this.frameCounter % 2 == 0) {
				graphics.drawImage(this.shadow2Image, 235 + this.piece2X + scrollX, 170 + this.piece2Y + scrollY, 20);
				graphics.drawImage(this.plane1Image, 235 + this.piece2X + scrollX, 160 + this.piece2Lift + scrollY, 20);
				++this.piece2Counter;
			}
		} else {
			graphics.drawImage(this.shadow2Image, 235 + this.piece2X + scrollX, 170 + this.piece2Y + scrollY, 20);
			graphics.drawImage(this.plane1Image, 235 + this.piece2X + scrollX, 160 + this.piece2Lift + scrollY, 20);
		}
	}

	/**
	 * Same blink-then-steady drawing for piece 1 with the alternate plane and shadow images,
	 * anchored TOP|RIGHT (24) at base x 46.
	 */
	private void drawPieceSet1(final Graphics graphics) {
		int scrollX;
		int scrollY;
		if (graphics.equals(this.offscreenGraphics)) {
			scrollX = 0;
			scrollY = 0;
		} else {
			scrollX = this.scrollX;
			scrollY = this.scrollY;
		}
		if (this.piece1Active == 1) {
			if (this.piece1Counter >= 5) {
				graphics.drawImage(this.shadow1Image, 46 + this.piece1X + scrollX, 163 + this.piece1Y + scrollY, 24);
				graphics.drawImage(this.plane1ImageAlt, 46 + this.piece1X + scrollX, 153 + this.piece1Lift + scrollY, 24);
			} else if (this.frameCounter % 2 == 0) {
				graphics.drawImage(this.shadow1Image, 46 + this.piece1X + scrollX, 163 + this.piece1Y + scrollY, 24);
				graphics.drawImage(this.plane1ImageAlt, 46 + this.piece1X + scrollX, 153 + this.piece1Lift + scrollY, 24);
				++this.piece1Counter;
			}
		} else {
			graphics.drawImage(this.shadow1Image, 46 + this.piece1X + scrollX, 163 + this.piece1Y + scrollY, 24);
			graphics.drawImage(this.plane1ImageAlt, 46 + this.piece1X + scrollX, 153 + this.piece1Lift + scrollY, 24);
		}
	}

	/**
	 * Same pattern for piece 5 at base (87, 296 for the shadow, 286 for the plane) and, only when
	 * pieceKinds is 2, piece 6 at base (132, 279 and 269).
	 */
	private void drawPieceSet3(final Graphics graphics) {
		int scrollX;
		int scrollY;
		if (graphics.equals(this.offscreenGraphics)) {
			scrollX = 0;
			scrollY = 0;
		} else {
			scrollX = this.scrollX;
			scrollY = this.scrollY;
		}
		if (this.piece5Active == 5) {
			if (this.piece5Counter < 5) {
				if (this.frameCounter % 2 == 0) {
					graphics.drawImage(this.shadow2Image, 87 + this.piece5X + scrollX, 296 + this.piece5Y + scrollY, 20);
					graphics.drawImage(this.plane1Image, 87 + this.piece5X + scrollX, 286 + this.piece5Lift + scrollY, 20);
					++this.piece5Counter;
				}
			} else {
				graphics.drawImage(this.shadow2Image, 87 + this.piece5X + scrollX, 296 + this.piece5Y + scrollY, 20);
				graphics.drawImage(this.plane1Image, 87 + this.piece5X + scrollX, 286 + this.piece5Lift + scrollY, 20);
			}
		} else {
			graphics.drawImage(this.shadow2Image, 87 + this.piece5X + scrollX, 296 + this.piece5Y + scrollY, 20);
			graphics.drawImage(this.plane1Image, 87 + this.piece5X + scrollX, 286 + this.piece5Lift + scrollY, 20);
		}
		if (this.pieceKinds == 2) {
			if (this.piece6Active == 6) {
				if (this.piece6Counter >= 5) {
					graphics.drawImage(this.shadow2Image, 132 + this.piece6X + scrollX, 279 + this.piece6Y + scrollY, 20);
					graphics.drawImage(this.plane1Image, 132 + this.piece6X + scrollX, 269 + this.piece6Lift + scrollY, 20);
				} else if (this.frameCounter % 2 == 0) {
					graphics.drawImage(this.shadow2Image, 132 + this.piece6X + scrollX, 279 + this.piece6Y + scrollY, 20);
					graphics.drawImage(this.plane1Image, 132 + this.piece6X + scrollX, 269 + this.piece6Lift + scrollY, 20);
					++this.piece6Counter;
				}
			} else {
				graphics.drawImage(this.shadow2Image, 132 + this.piece6X + scrollX, 279 + this.piece6Y + scrollY, 20);
				graphics.drawImage(this.plane1Image, 132 + this.piece6X + scrollX, 269 + this.piece6Lift + scrollY, 20);
			}
		}
	}

	// position of the given cell among all cells, counted row by row
	private int cellIndex(final int row, final int column) {
		// Counts cells with cellFree not -1 in row-major order up to and including (row,column);
		// that count minus one is the cellCoords/cellLinks slot only because placeCell runs in the
		// same order. Level 1's (13,26) is the third cell, index 2. A position that is not a
		// switch returns the last cell's index, and a board with no cells returns -1.
		int index = -1;
		boolean found = false;
		// The bounds 29 and 40 repeat the grid size that resetLevel allocates.
		for (int i = 0; i < 29; ++i) {
			if (!found) {
				for (int j = 0; j < 40; ++j) {
					if (this.cellFree[i][j] >= 0) {
						++index;
						if (i == row && j == column) {
							found = true;
							break;
						}
					}
				}
			}
		}
		return index;
	}

	/**
	 * Aims the camera at the selected cell, shows the minimap for another 30 frames and starts the
	 * easing; does nothing while the result panel is up.
	 */
	private void recenterCamera() {
		if (!this.inResult) {
			final int x = -218 + 10 * this.cellCoords[this.cellIndex(this.cursorRow2, this.cursorCol2)][0] + 10 * this.cellCoords[this.cellIndex(this.cursorRow2, this.cursorCol2)][1];
			if (x >= 160) {
				if (x - 160 < 0) {
					this.targetScrollX = -(x - 160);
				} else {
					this.targetScrollX = 0;
				}
			} else {
				this.targetScrollX = 0;
			}
			// The projected y less 120 (half the view height) becomes the target, clamped to
			// 0..-80: level 1 cell (13,26) gives y 172 and target -52, cell (18,20) gives y 238,
			// and 118 is clamped to -80.
			final int y = 250 + 6 * this.cellCoords[this.cellIndex(this.cursorRow2, this.cursorCol2)][0] - 6 * this.cellCoords[this.cellIndex(this.cursorRow2, this.cursorCol2)][1];
			if (y >= 120) {
				if (y - 120 < 80) {
					this.targetScrollY = -(y - 120);
				} else {
					this.targetScrollY = -80;
				}
			} else {
				this.targetScrollY = 0;
			}
			this.showMinimap = true;
			this.minimapFrame = 0;
			// Step 8 starts the easing in render, which lowers it to 4 on the next even frame.
			this.scrollStepX = 8;
			this.scrollStepY = 8;
		}
	}

	/**
	 * Arrow keys (digits 2, 4, 6, 8 or the matching negative codes) move the selection to another
	 * switch and recenter the camera; 5 or -5 turns the selected switch; star or -6 confirms the
	 * result panel or toggles exit; pound or -7 toggles pause, or toggles exit while the result
	 * panel is up. Everything set here takes effect in the next render call.
	 */
	public final void onUpdate(final int keyCode) {
		int key = 0;
		// while paused or before the intro scroll ends only the pause keys work
		if (!this.paused && this.introDone || keyCode == -7 || keyCode == Canvas.KEY_POUND) {
			key = keyCode;
		}
		// Keys filtered out above arrive as 0, match no case and are ignored.
		switch (key) {
			// Digits 0, 1 and 3 are accepted and do nothing.
			case Canvas.KEY_NUM0:
			case Canvas.KEY_NUM1:
			case Canvas.KEY_NUM3: {
				return;
			}
			case Canvas.KEY_NUM2:
			case -1: {
				if (this.cursorRow > 0) {
					--this.cursorRow;
				}
				boolean notFound = true;
				// First tries the same column in rows above; row 0 is never checked.
				for (int row = this.cursorRow2; row > 0; --row) {
					if (this.cursorRow2 != row && this.cellFree[row][this.cursorCol2] >= 0) {
						notFound = false;
						this.cursorRow2 = row;
						break;
					}
				}
				if (notFound) {
					// no cell in this column: jump to the nearest cell of the next row that has one
					int bestDistance = 999;
					int found = 0;
					int candidate = 0;
					int dir = 0;
					// Level 1 example: from (13,30) column 30 has no cell above, so rows 12 to 10
					// hold no cells and row 9 offers column 26 at distance 4 before column 20 at
					// 10; the column becomes 30 - 4 = 26. The strict comparison keeps the leftmost
					// column on ties.
					for (int row = this.cursorRow2 - 1; row > 0 && found == 0; --row) {
						for (int col = 0; col < 40; ++col) {
							if (this.cellFree[row][col] >= 0 && Math.abs(this.cursorCol2 - col) < bestDistance) {
								bestDistance = Math.abs(this.cursorCol2 - col);
								this.cursorRow2 = row;
								if (this.cursorCol2 - col > 0) {
									dir = 0;
								} else {
									dir = 1;
								}
								candidate = 1;
							}
							// The new column is applied only when the row's scan reaches column
							// 39, so every distance is measured from the original column.
							if (candidate != 0 && col == 39) {
								if (dir != 0) {
									this.cursorCol2 += bestDistance;
								} else {
									this.cursorCol2 -= bestDistance;
								}
								found = 1;
								break;
							}
						}
					}
				}
				this.recenterCamera();
				return;
			}
			case Canvas.KEY_NUM6:
			case -4: {
				if (this.cursorColumn < this.board[0].length) {
					++this.cursorColumn;
				}
				boolean notFound = true;
				// Same search to the right in the current row; if none, later columns are scanned
				// for the nearest row, settled when the scan reaches row 28.
				for (int col = this.cursorCol2; col < 40; ++col) {
					if (this.cursorCol2 != col && this.cellFree[this.cursorRow2][col] >= 0) {
						notFound = false;
						this.cursorCol2 = col;
						break;
					}
				}
				if (notFound) {
					// no cell in this row: jump to the nearest cell of the next column that has one
					int bestDistance = 999;
					int found = 0;
					int candidate = 0;
					int dir = 0;
					// From level 1 cell (9,26) nothing lies further right in row 9, columns 27 to
					// 29 hold no cells, and column 30 has (13,30) at distance 4, so the cursor
					// moves there.
					for (int col = this.cursorCol2 + 1; col < 40 && found == 0; ++col) {
						for (int row = 0; row < 29; ++row) {
							if (this.cellFree[row][col] >= 0 && Math.abs(this.cursorRow2 - row) < bestDistance) {
								bestDistance = Math.abs(this.cursorRow2 - row);
								this.cursorCol2 = col;
								if (this.cursorRow2 - row > 0) {
									dir = 0;
								} else {
									dir = 1;
								}
								candidate = 1;
							}
							if (candidate != 0 && row == 28) {
								if (dir != 0) {
									this.cursorRow2 += bestDistance;
								} else {
									this.cursorRow2 -= bestDistance;
								}
								found = 1;
								break;
							}
						}
					}
				}
				this.recenterCamera();
				return;
			}
			case Canvas.KEY_NUM8:
			case -2: {
				if (this.cursorRow < this.board.length) {
					++this.cursorRow;
				}
				boolean notFound = true;
				// Same column, rows below up to 28: from level 1 cell (9,20) the search finds
				// (18,20).
				for (int row = this.cursorRow2; row < 29; ++row) {
					if (this.cursorRow2 != row && this.cellFree[row][this.cursorCol2] >= 0) {
						notFound = false;
						this.cursorRow2 = row;
						break;
					}
				}
				if (notFound) {
					// Fallback scans rows below for the nearest column, settled when the scan
					// reaches column 39.
					int bestDistance = 999;
					int found = 0;
					int candidate = 0;
					int dir = 0;
					for (int row = this.cursorRow2 + 1; row < 29 && found == 0; ++row) {
						for (int col = 0; col < 40; ++col) {
							if (this.cellFree[row][col] >= 0 && Math.abs(this.cursorCol2 - col) < bestDistance) {
								bestDistance = Math.abs(this.cursorCol2 - col);
								this.cursorRow2 = row;
								if (this.cursorCol2 - col > 0) {
									dir = 0;
								} else {
									dir = 1;
								}
								candidate = 1;
							}
							if (candidate != 0 && col == 39) {
								if (dir != 0) {
									this.cursorCol2 += bestDistance;
								} else {
									this.cursorCol2 -= bestDistance;
								}
								found = 1;
								break;
							}
						}
					}
				}
				this.recenterCamera();
				return;
			}
			case Canvas.KEY_NUM4:
			case -3: {
				if (this.cursorColumn > 0) {
					--this.cursorColumn;
				}
				boolean notFound = true;
				// The loop stops at column 1, so column 0 is never a target.
				for (int col = this.cursorCol2; col > 0; --col) {
					if (this.cursorCol2 != col && this.cellFree[this.cursorRow2][col] >= 0) {
						notFound = false;
						this.cursorCol2 = col;
						break;
					}
				}
				if (notFound) {
					int bestDistance = 999;
					int found = 0;
					int candidate = 0;
					int dir = 0;
					// From level 1 cell (13,26) nothing lies left in row 13, so columns 25 down to
					// 21 hold no cells and column 20 offers row 9 at distance 4 before row 18 at
					// 5; the row becomes 13 - 4 = 9.
					for (int col = this.cursorCol2 - 1; col > 0 && found == 0; --col) {
						for (int row = 0; row < 29; ++row) {
							if (this.cellFree[row][col] >= 0 && Math.abs(this.cursorRow2 - row) < bestDistance) {
								bestDistance = Math.abs(this.cursorRow2 - row);
								this.cursorCol2 = col;
								if (this.cursorRow2 - row > 0) {
									dir = 0;
								} else {
									dir = 1;
								}
								candidate = 1;
							}
							if (candidate != 0 && row == 28) {
								if (dir != 0) {
									this.cursorRow2 += bestDistance;
								} else {
									this.cursorRow2 -= bestDistance;
								}
								found = 1;
								break;
							}
						}
					}
				}
				this.recenterCamera();
				return;
			}
			case Canvas.KEY_NUM5:
			case -5: {
				// turn the selected switch to its next possible direction
				this.cellFree[this.cursorRow2][this.cursorCol2] = ((this.cellFree[this.cursorRow2][this.cursorCol2] < 3) ? (this.cellFree[this.cursorRow2][this.cursorCol2] + 1) : 0);
				// Slots holding 0 are skipped, so a switch only takes directions that have track;
				// the loop ends only if the cell has at least one non-zero link. Links [9, 10, 0,
				// 0] at index 1 step through 2 and 3 to 0, giving code 9.
				while (this.cellLinks[this.cellIndex(this.cursorRow2, this.cursorCol2)][this.cellFree[this.cursorRow2][this.cursorCol2]] == 0) {
					this.cellFree[this.cursorRow2][this.cursorCol2] = ((this.cellFree[this.cursorRow2][this.cursorCol2] < 3) ? (this.cellFree[this.cursorRow2][this.cursorCol2] + 1) : 0);
				}
				// The switch's board code becomes the chosen direction, which both drawing and box
				// movement read.
				this.board[this.cellCoords[this.cellIndex(this.cursorRow2, this.cursorCol2)][0]][this.cellCoords[this.cellIndex(this.cursorRow2, this.cursorCol2)][1]] = this.cellLinks[this.cellIndex(this.cursorRow2, this.cursorCol2)][this.cellFree[this.cursorRow2][this.cursorCol2]];
				break;
			}
			case Canvas.KEY_STAR:
			case -6: {
				// Confirming the result panel: the bonus is added to score now. Level 4 or an
				// expired timer ends the run through finishLevel; otherwise the next level is laid
				// out and levelSavePending makes render switch to the loading screen.
				if (this.inResult) {
					this.score += this.levelBonus;
					if (this.level == 4) {
						this.finishLevel();
					} else if (this.timeLeft == 0) {
						this.finishLevel();
					} else {
						this.levelSavePending = true;
						++this.level;
						this.resetLevel();
						System.out.println(new StringBuffer().append("time=").append(this.timeLeft).toString());
					}
					this.inResult = false;
					return;
				}
				// Outside the result panel this toggles exitRequested, and render leaves for the
				// menu on its next frame.
				this.exitRequested = !this.exitRequested;
				return;
			}
			case -7:
			case Canvas.KEY_POUND: {
				// While the result panel is up, pound or -7 asks for the menu instead of pausing.
				if (this.inResult) {
					this.exitRequested = !this.exitRequested;
					return;
				}
				this.paused = !this.paused;
				return;
			}
			default: {
				break;
			}
		}
	}

	/**
	 * Draws the score panel over the frozen scene and sets inResult, which stops the timer and
	 * changes what star and pound do; lists per-id delivery counts, the bonus, the score and score
	 * plus bonus.
	 */
	private void drawResult(final Graphics graphics) {
		this.inResult = true;
		graphics.setColor(0);
		graphics.fillRect(0, 220, this.screenWidth, 20);
		graphics.drawImage(this.scoreBgImage, this.screenWidth / 2, 120, 3);
		fontWriter.fontImage = whiteFontImage;
		// Glyph cells are the font image split into 32 columns and 3 rows; a 256x36 image would
		// give 8x12 cells.
		fontWriter.charHeight = whiteFontImage.getHeight() / 3;
		fontWriter.charWidth = whiteFontImage.getWidth() / 32;
		fontWriter.drawString(graphics, "OK(*)", 0, 225, Graphics.TOP | Graphics.LEFT);
		fontWriter.drawString(graphics, "Menu(#)", 320, 225, Graphics.TOP | Graphics.RIGHT);
		UraniumIncMIDlet.fontRenderer.setFont(2);
		// Rows show ids 23, 22, 25, 21, 24 and 26 from top to bottom, each text centred at x 182
		// by anchor 3.
		UraniumIncMIDlet.fontRenderer.drawString(graphics, new StringBuffer().append("X ").append(this.hitsColor3).toString(), 182, 36, 3);
		UraniumIncMIDlet.fontRenderer.drawString(graphics, new StringBuffer().append("X ").append(this.hitsColor2).toString(), 182, 61, 3);
		UraniumIncMIDlet.fontRenderer.drawString(graphics, new StringBuffer().append("X ").append(this.hitsColor5).toString(), 182, 86, 3);
		UraniumIncMIDlet.fontRenderer.drawString(graphics, new StringBuffer().append("X ").append(this.hitsColor1).toString(), 182, 111, 3);
		UraniumIncMIDlet.fontRenderer.drawString(graphics, new StringBuffer().append("X ").append(this.hitsColor4).toString(), 182, 131, 3);
		UraniumIncMIDlet.fontRenderer.drawString(graphics, new StringBuffer().append("X ").append(this.hitsColor6).toString(), 182, 151, 3);
		UraniumIncMIDlet.fontRenderer.drawString(graphics, new StringBuffer().append(this.levelBonus).toString(), 177, 170, 3);
		// hit rate in percent; the result is not drawn
		final int total = FixedPoint.toFixed(this.misses + this.hits);
		final int hitsFixed = FixedPoint.toFixed(this.hits);
		int ratio;
		if (total != 0) {
			ratio = FixedPoint.divide(hitsFixed, total);
		} else {
			ratio = 0;
		}
		FixedPoint.toDecimalString(FixedPoint.multiply(ratio, FixedPoint.toFixed(100)));
		UraniumIncMIDlet.fontRenderer.drawString(graphics, new StringBuffer().append(this.score).toString(), 177, 193, 3);
		// The sum is only displayed here; it is stored in score when star confirms.
		UraniumIncMIDlet.fontRenderer.drawString(graphics, new StringBuffer().append(this.score + this.levelBonus).toString(), 177, 218, 3);
	}

	/**
	 * Ends the run: a non-zero score is passed through GameDataStore's static score field and
	 * saved by a new GameDataStore, then the menu is shown in state 2; a score of 0 is not saved.
	 */
	private void finishLevel() {
		if (this.score != 0) {
			UraniumIncMIDlet.instance.dataStore = new GameDataStore();
			GameDataStore.score = this.score;
			UraniumIncMIDlet.instance.dataStore.save();
			System.out.println(new StringBuffer().append("UraniumIncMIDlet.gameScreen.score=").append(UraniumIncMIDlet.gameScreen.score).toString());
		}
		UraniumIncMIDlet.menuScreen.state = 2;
		GameCanvas.changeScreen(UraniumIncMIDlet.menuScreen, false, true, true);
	}

	/**
	 * Builds the current level from scratch: fresh grids, the level's track, switch cells, targets
	 * and box queue, then the minimap for levels above 1, initial switch directions, the time
	 * limit, and zeroed piece, camera and delivery state. score and level are kept; onUpdate
	 * raises level before calling this.
	 */
	public final void resetLevel() {
		this.colorCodes.clear();
		final GameScreen gameScreen = this;
		gameScreen.waitingBoxes = 0;
		gameScreen.cellCount = 0;
		// 25 box slots; the largest layout here spawns 11.
		gameScreen.movers = new Sprite[25];
		gameScreen.board = new int[29][40];
		// 15 switch slots; level 4, the largest layout, places 11.
		gameScreen.cellLinks = new int[15][4];
		gameScreen.cellCoords = new int[15][2];
		gameScreen.movingPieces = new int[29][40];
		gameScreen.boardPieces = new int[29][40];
		gameScreen.cellFree = new int[29][40];
		// -1 marks every cell as ordinary; placeCell sets 0 on each switch.
		for (int i = 0; i < gameScreen.cellFree.length; ++i) {
			for (int j = 0; j < gameScreen.cellFree[i].length; ++j) {
				gameScreen.cellFree[i][j] = -1;
			}
		}
		switch (gameScreen.level) {
			case 2: {
				gameScreen.piece1Remaining = 1;
				gameScreen.piece6Remaining = 1;
				gameScreen.piece5Remaining = 1;
				gameScreen.piece8Remaining = 1;
				gameScreen.piece4Remaining = 1;
				gameScreen.piece3Remaining = 1;
				gameScreen.piece2Remaining = 1;
				gameScreen.pieceKinds = 2;
				// n % 2 + base alternates a direction's two frames along a run (row 0 gets 3, row
				// 1 gets 4), and render swaps each pair every other frame, so neighbouring tiles
				// always show opposite frames. Every layout begins with a downward run from row 0
				// at column 26, where boxes enter.
				for (int k = 0; k < 7; ++k) {
					gameScreen.board[k][26] = k % 2 + 3;
				}
				for (int l = 27; l < 38; ++l) {
					gameScreen.board[6][l] = l % 2 + 5;
				}
				for (int n = 6; n < 9; ++n) {
					gameScreen.board[n][37] = n % 2 + 3;
				}
				for (int n2 = 26; n2 < 38; ++n2) {
					gameScreen.board[8][n2] = n2 % 2 + 1;
				}
				for (int n3 = 7; n3 < 27; ++n3) {
					gameScreen.board[n3][26] = n3 % 2 + 3;
				}
				for (int n4 = 24; n4 < 27; ++n4) {
					gameScreen.board[25][n4] = n4 % 2 + 1;
				}
				for (int n5 = 9; n5 < 15; ++n5) {
					gameScreen.board[n5][30] = n5 % 2 + 3;
				}
				for (int n6 = 9; n6 < 15; ++n6) {
					gameScreen.board[n6][32] = n6 % 2 + 3;
				}
				for (int n7 = 13; n7 < 26; ++n7) {
					gameScreen.board[n7][24] = n7 % 2 + 7;
				}
				gameScreen.board[13][25] = 1;
				for (int n8 = 12; n8 < 24; ++n8) {
					gameScreen.board[13][n8] = n8 % 2 + 1;
				}
				for (int n9 = 18; n9 < 24; ++n9) {
					gameScreen.board[18][n9] = n9 % 2 + 1;
				}
				for (int n10 = 21; n10 < 24; ++n10) {
					gameScreen.board[21][n10] = n10 % 2 + 1;
				}
				for (int n11 = 10; n11 < 14; ++n11) {
					gameScreen.board[n11][12] = n11 % 2 + 7;
				}
				for (int n12 = 12; n12 < 25; ++n12) {
					gameScreen.board[10][n12] = n12 % 2 + 5;
				}
				for (int n13 = 7; n13 < 13; ++n13) {
					gameScreen.board[n13][24] = n13 % 2 + 7;
				}
				gameScreen.board[9][14] = 7;
				gameScreen.board[6][25] = 5;
				gameScreen.board[6][24] = 5;
				// Switch cells are placed in row-major order, which cellIndex depends on.
				gameScreen.placeCell(6, 26);
				gameScreen.placeCell(8, 26);
				gameScreen.placeCell(8, 30);
				gameScreen.placeCell(8, 32);
				gameScreen.placeCell(10, 14);
				gameScreen.placeCell(13, 24);
				gameScreen.placeCell(13, 26);
				gameScreen.placeCell(18, 24);
				gameScreen.placeCell(21, 24);
				// Arguments are row, column, accepted box id and piece number: (15,30) accepts id
				// 22 and feeds piece 2.
				gameScreen.registerPiece(15, 30, 22, 2);
				gameScreen.registerPiece(15, 32, 21, 3);
				gameScreen.registerPiece(21, 20, 24, 6);
				gameScreen.registerPiece(18, 17, 23, 5);
				gameScreen.registerPiece(8, 14, 25, 1);
				// One box per required delivery, with ids matching the targets; render releases
				// them in slot order.
				gameScreen.spawnMover(0, 21);
				gameScreen.spawnMover(1, 22);
				gameScreen.spawnMover(2, 24);
				gameScreen.spawnMover(3, 23);
				gameScreen.spawnMover(4, 25);
				gameScreen.remainingTargets = 5;
				break;
			}
			// Same track, switches and targets as level 2 but more deliveries: 9 boxes whose ids
			// match the counts, such as two id-22 boxes for piece 2's target.
			case 3: {
				gameScreen.pieceKinds = 2;
				for (int n14 = 0; n14 < 7; ++n14) {
					gameScreen.board[n14][26] = n14 % 2 + 3;
				}
				for (int n15 = 27; n15 < 38; ++n15) {
					gameScreen.board[6][n15] = n15 % 2 + 5;
				}
				for (int n16 = 6; n16 < 9; ++n16) {
					gameScreen.board[n16][37] = n16 % 2 + 3;
				}
				for (int n17 = 26; n17 < 38; ++n17) {
					gameScreen.board[8][n17] = n17 % 2 + 1;
				}
				for (int n18 = 7; n18 < 27; ++n18) {
					gameScreen.board[n18][26] = n18 % 2 + 3;
				}
				for (int n19 = 24; n19 < 27; ++n19) {
					gameScreen.board[25][n19] = n19 % 2 + 1;
				}
				for (int n20 = 9; n20 < 15; ++n20) {
					gameScreen.board[n20][30] = n20 % 2 + 3;
				}
				for (int n21 = 9; n21 < 15; ++n21) {
					gameScreen.board[n21][32] = n21 % 2 + 3;
				}
				for (int n22 = 13; n22 < 26; ++n22) {
					gameScreen.board[n22][24] = n22 % 2 + 7;
				}
				gameScreen.board[13][25] = 1;
				for (int n23 = 12; n23 < 24; ++n23) {
					gameScreen.board[13][n23] = n23 % 2 + 1;
				}
				for (int n24 = 18; n24 < 24; ++n24) {
					gameScreen.board[18][n24] = n24 % 2 + 1;
				}
				for (int n25 = 21; n25 < 24; ++n25) {
					gameScreen.board[21][n25] = n25 % 2 + 1;
				}
				for (int n26 = 10; n26 < 14; ++n26) {
					gameScreen.board[n26][12] = n26 % 2 + 7;
				}
				for (int n27 = 12; n27 < 25; ++n27) {
					gameScreen.board[10][n27] = n27 % 2 + 5;
				}
				for (int n28 = 7; n28 < 13; ++n28) {
					gameScreen.board[n28][24] = n28 % 2 + 7;
				}
				gameScreen.board[9][14] = 7;
				gameScreen.board[6][25] = 5;
				gameScreen.board[6][24] = 5;
				gameScreen.placeCell(6, 26);
				gameScreen.placeCell(8, 26);
				gameScreen.placeCell(8, 30);
				gameScreen.placeCell(8, 32);
				gameScreen.placeCell(10, 14);
				gameScreen.placeCell(13, 24);
				gameScreen.placeCell(13, 26);
				gameScreen.placeCell(18, 24);
				gameScreen.placeCell(21, 24);
				gameScreen.registerPiece(15, 30, 22, 2);
				gameScreen.registerPiece(15, 32, 21, 3);
				gameScreen.registerPiece(21, 20, 24, 6);
				gameScreen.registerPiece(18, 17, 23, 5);
				gameScreen.registerPiece(8, 14, 25, 1);
				gameScreen.piece2Remaining = 2;
				gameScreen.piece3Remaining = 2;
				gameScreen.piece5Remaining = 1;
				gameScreen.piece6Remaining = 2;
				gameScreen.piece1Remaining = 2;
				gameScreen.spawnMover(0, 21);
				gameScreen.spawnMover(1, 24);
				gameScreen.spawnMover(2, 22);
				gameScreen.spawnMover(3, 25);
				gameScreen.spawnMover(4, 24);
				gameScreen.spawnMover(5, 23);
				gameScreen.spawnMover(6, 21);
				gameScreen.spawnMover(7, 25);
				gameScreen.spawnMover(8, 22);
				gameScreen.remainingTargets = 9;
				break;
			}
			// Adds runs at column 35, column 19 and row 3 with two more switches; targets get
			// different ids than on level 3, and (15,35) is a dead end.
			case 4: {
				gameScreen.pieceKinds = 2;
				for (int n29 = 0; n29 < 7; ++n29) {
					gameScreen.board[n29][26] = n29 % 2 + 3;
				}
				for (int n30 = 27; n30 < 38; ++n30) {
					gameScreen.board[6][n30] = n30 % 2 + 5;
				}
				for (int n31 = 6; n31 < 9; ++n31) {
					gameScreen.board[n31][37] = n31 % 2 + 3;
				}
				for (int n32 = 26; n32 < 38; ++n32) {
					gameScreen.board[8][n32] = n32 % 2 + 1;
				}
				for (int n33 = 7; n33 < 27; ++n33) {
					gameScreen.board[n33][26] = n33 % 2 + 3;
				}
				for (int n34 = 24; n34 < 27; ++n34) {
					gameScreen.board[25][n34] = n34 % 2 + 1;
				}
				for (int n35 = 9; n35 < 15; ++n35) {
					gameScreen.board[n35][30] = n35 % 2 + 3;
				}
				for (int n36 = 9; n36 < 15; ++n36) {
					gameScreen.board[n36][32] = n36 % 2 + 3;
				}
				for (int n37 = 13; n37 < 26; ++n37) {
					gameScreen.board[n37][24] = n37 % 2 + 7;
				}
				gameScreen.board[13][25] = 1;
				for (int n38 = 12; n38 < 24; ++n38) {
					gameScreen.board[13][n38] = n38 % 2 + 1;
				}
				for (int n39 = 18; n39 < 24; ++n39) {
					gameScreen.board[18][n39] = n39 % 2 + 1;
				}
				for (int n40 = 21; n40 < 24; ++n40) {
					gameScreen.board[21][n40] = n40 % 2 + 1;
				}
				for (int n41 = 10; n41 < 14; ++n41) {
					gameScreen.board[n41][12] = n41 % 2 + 7;
				}
				for (int n42 = 12; n42 < 25; ++n42) {
					gameScreen.board[10][n42] = n42 % 2 + 5;
				}
				for (int n43 = 7; n43 < 13; ++n43) {
					gameScreen.board[n43][24] = n43 % 2 + 7;
				}
				for (int n44 = 9; n44 < 15; ++n44) {
					gameScreen.board[n44][35] = n44 % 2 + 3;
				}
				for (int n45 = 4; n45 < 10; ++n45) {
					gameScreen.board[n45][19] = n45 % 2 + 7;
				}
				for (int n46 = 19; n46 < 26; ++n46) {
					gameScreen.board[3][n46] = n46 % 2 + 5;
				}
				gameScreen.board[9][14] = 7;
				gameScreen.board[6][25] = 5;
				gameScreen.board[6][24] = 5;
				gameScreen.placeCell(6, 26);
				gameScreen.placeCell(8, 26);
				gameScreen.placeCell(8, 30);
				gameScreen.placeCell(8, 32);
				gameScreen.placeCell(8, 35);
				gameScreen.placeCell(10, 14);
				gameScreen.placeCell(10, 19);
				gameScreen.placeCell(13, 24);
				gameScreen.placeCell(13, 26);
				gameScreen.placeCell(18, 24);
				gameScreen.placeCell(21, 24);
				gameScreen.registerPiece(15, 30, 22, 2);
				gameScreen.registerPiece(15, 32, 21, 3);
				gameScreen.registerPiece(21, 20, 23, 6);
				gameScreen.registerPiece(18, 17, 25, 5);
				gameScreen.registerPiece(8, 14, 24, 1);
				gameScreen.markEmpty(15, 35);
				gameScreen.piece2Remaining = 3;
				gameScreen.piece3Remaining = 3;
				gameScreen.piece5Remaining = 1;
				gameScreen.piece6Remaining = 2;
				gameScreen.piece1Remaining = 2;
				gameScreen.spawnMover(0, 21);
				gameScreen.spawnMover(1, 23);
				gameScreen.spawnMover(2, 22);
				gameScreen.spawnMover(3, 25);
				gameScreen.spawnMover(4, 22);
				gameScreen.spawnMover(5, 21);
				gameScreen.spawnMover(6, 24);
				gameScreen.spawnMover(7, 22);
				gameScreen.spawnMover(8, 21);
				gameScreen.spawnMover(9, 23);
				gameScreen.spawnMover(10, 24);
				// Sum of the counts: 3 + 3 + 1 + 2 + 2 = 11, one per spawned box.
				gameScreen.remainingTargets = gameScreen.piece2Remaining + gameScreen.piece3Remaining + gameScreen.piece5Remaining + gameScreen.piece6Remaining + gameScreen.piece1Remaining;
				break;
			}
			// Smallest layout: 5 switches, 3 targets with one delivery each, and a dead end at
			// (13,34) where the rightward row-13 run ends.
			case 1: {
				gameScreen.piece1Remaining = 1;
				gameScreen.piece6Remaining = 1;
				gameScreen.piece5Remaining = 1;
				gameScreen.piece8Remaining = 1;
				gameScreen.piece4Remaining = 1;
				gameScreen.piece3Remaining = 1;
				gameScreen.piece2Remaining = 1;
				gameScreen.pieceKinds = 1;
				for (int n47 = 0; n47 < 18; ++n47) {
					gameScreen.board[n47][26] = n47 % 2 + 3;
				}
				for (int n48 = 26; n48 < 34; ++n48) {
					gameScreen.board[13][n48] = n48 % 2 + 5;
				}
				for (int n49 = 14; n49 < 27; ++n49) {
					gameScreen.board[9][n49] = n49 % 2 + 1;
				}
				for (int n50 = 18; n50 < 27; ++n50) {
					gameScreen.board[18][n50] = n50 % 2 + 1;
				}
				for (int n51 = 10; n51 < 18; ++n51) {
					gameScreen.board[n51][20] = n51 % 2 + 3;
				}
				gameScreen.board[14][30] = 3;
				gameScreen.placeCell(9, 20);
				gameScreen.placeCell(9, 26);
				gameScreen.placeCell(13, 26);
				gameScreen.placeCell(13, 30);
				gameScreen.placeCell(18, 20);
				gameScreen.registerPiece(9, 13, 21, 1);
				gameScreen.registerPiece(18, 17, 22, 5);
				gameScreen.registerPiece(15, 30, 23, 2);
				gameScreen.markEmpty(13, 34);
				gameScreen.spawnMover(0, 21);
				gameScreen.spawnMover(1, 22);
				gameScreen.spawnMover(2, 23);
				gameScreen.remainingTargets = 3;
				break;
			}
		}
		// Level 1's minimap is built in onShow instead, and the null check skips building before
		// images are loaded. This runs before the loop below, so the minimap shows switches with
		// the codes placeCell wrote.
		if (gameScreen.gameBgImage != null && gameScreen.level > 1) {
			gameScreen.mapImage = gameScreen.buildMapImage();
		}
		// Initial switch directions: stepping from index 0 like key 5 does picks the first
		// non-zero link among slots 1, 2, 3, 0, and board takes that code; level 1 cell (9,26)
		// with links [9, 10, 0, 0] starts at slot 1, code 10.
		for (int n52 = 0; n52 < this.cellFree.length; ++n52) {
			for (int n53 = 0; n53 < this.cellFree[n52].length; ++n53) {
				if (this.cellFree[n52][n53] == 0) {
					this.cellFree[n52][n53] = ((this.cellFree[n52][n53] < 3) ? (this.cellFree[n52][n53] + 1) : 0);
					while (this.cellLinks[this.cellIndex(n52, n53)][this.cellFree[n52][n53]] == 0) {
						this.cellFree[n52][n53] = ((this.cellFree[n52][n53] < 3) ? (this.cellFree[n52][n53] + 1) : 0);
					}
					this.board[this.cellCoords[this.cellIndex(n52, n53)][0]][this.cellCoords[this.cellIndex(n52, n53)][1]] = this.cellLinks[this.cellIndex(n52, n53)][this.cellFree[n52][n53]];
				}
			}
		}
		// Both panel counters restart, so the level card shows again.
		this.resultFrame = 0;
		this.introFrame = 0;
		// Time limits rise from 120 on levels 1-2 to 800 on level 10; at 10 frames per unit, 120
		// lasts 1200 frames.
		switch (this.level) {
			case 1:
			case 2: {
				this.timeLeft = 120;
				break;
			}
			case 3: {
				this.timeLeft = 180;
				break;
			}
			case 4: {
				this.timeLeft = 200;
				break;
			}
			case 5: {
				this.timeLeft = 210;
				break;
			}
			case 6: {
				this.timeLeft = 300;
				break;
			}
			case 7: {
				this.timeLeft = 400;
				break;
			}
			case 8: {
				this.timeLeft = 500;
				break;
			}
			case 9: {
				this.timeLeft = 650;
				break;
			}
			case 10: {
				this.timeLeft = 800;
				break;
			}
		}
		this.lastPieceType = 0;
		this.piece1Active = 0;
		this.piece2Active = 0;
		this.piece3Active = 0;
		this.piece4Active = 0;
		this.piece5Active = 0;
		this.piece6Active = 0;
		this.piece2X = 250;
		this.piece3X = 250;
		this.piece3Start = 250;
		this.piece2Y = 0;
		this.piece3Y = 0;
		this.piece4Start = 0;
		this.piece2Lift = 0;
		this.piece3Lift = 0;
		this.piece6Lift = 0;
		this.piece5Lift = 0;
		this.piece1Lift = 0;
		switch (this.level) {
			case 1: {
				this.piece2X = 0;
				break;
			}
			case 2: {
				this.piece2X = 0;
				this.piece3X = 0;
				break;
			}
			case 3: {
				this.piece2X = 0;
				this.piece3X = 0;
				this.piece3Start = 0;
				break;
			}
			case 4: {
				this.piece2X = 0;
				this.piece3X = 0;
				this.piece3Start = 0;
				break;
			}
			case 5: {
				this.piece2X = 0;
				this.piece3X = 0;
				this.piece3Start = 0;
				break;
			}
			case 6: {
				this.piece2X = 0;
				this.piece3X = 0;
				break;
			}
			case 7: {
				this.piece2X = 0;
				this.piece3X = 0;
				this.piece3Start = 0;
				break;
			}
			case 8: {
				this.piece2X = 0;
				this.piece3X = 0;
				this.piece3Start = 0;
				break;
			}
			case 9: {
				this.piece2X = 0;
				this.piece3X = 0;
				this.piece3Start = 0;
				break;
			}
			case 10: {
				this.piece2X = 0;
				this.piece3X = 0;
				this.piece3Start = 0;
				break;
			}
		}
		this.piece2Done = false;
		this.piece5Done = false;
		this.piece6Done = false;
		this.piece3Done = false;
		this.piece1Done = false;
		this.piece1X = 0;
		this.piece1Y = 0;
		this.piece5X = 0;
		this.piece5Y = 0;
		this.piece6X = 0;
		this.piece6Y = 0;
		// Unpauses and resets frame count, camera and intro state, so render replays the intro
		// scroll with scroll steps of 0.
		this.paused = false;
		this.cursorColumn = 26;
		this.cursorRow = 0;
		this.frameCounter = 0;
		this.piece5Counter = 0;
		this.piece6Counter = 0;
		this.piece2Counter = 0;
		this.piece3Counter = 0;
		this.piece4Counter = 0;
		this.piece1Counter = 0;
		this.hitsColor1 = 0;
		this.hitsColor2 = 0;
		this.hitsColor3 = 0;
		this.hitsColor4 = 0;
		this.hitsColor5 = 0;
		this.hitsColor6 = 0;
		this.misses = 0;
		this.hits = 0;
		this.levelBonus = 0;
		this.scrollX = 0;
		this.scrollY = 0;
		this.targetScrollX = 0;
		this.targetScrollY = 0;
		this.scrollStepX = 0;
		this.scrollStepY = 0;
		this.introDone = false;
	}

	/**
	 * Starts a player if there is one; null (sound off or never created) is ignored and a
	 * MediaException is only printed.
	 */
	private static void startPlayer(final Player player) {
		try {
			if (player == null) {
				return;
			}
			player.start();
		} catch (MediaException ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Puts a new inactive box with the given id in slot index and counts it as waiting; also used
	 * to send a missed box back to the queue in its own slot.
	 */
	private void spawnMover(final int index, final int id) {
		this.movers[index] = new Sprite(this, id);
		this.movers[index].active = false;
		++this.waitingBoxes;
	}

	/**
	 * Level card: background centred at (160,120) with the level number below it, two digits only
	 * for levels 10-19.
	 */
	private void drawLevelIntro(final Graphics graphics) {
		graphics.drawImage(this.levelBgImage, 160, 120, 3);
		if (this.level / 10 == 1) {
			graphics.drawImage(this.levelDigits[this.level / 10], 135, 130, 3);
			graphics.drawImage(this.levelDigits[this.level - this.level / 10 * 10], 180, 130, 3);
		} else {
			graphics.drawImage(this.levelDigits[this.level], 160, 130, 3);
		}
	}

	/**
	 * For each box: when active it is put on the entry cell on its first pass, then every 8
	 * unpaused frames it steps one cell in the direction of the board code under it if that cell
	 * is free in movingPieces, and all boxes are drawn. Any box standing on a board code of 20 or
	 * more then scores a hit (matching id) or a miss.
	 */
	private void updateMovers(final Graphics graphics) {
		for (int i = 0; i < this.movers.length; ++i) {
			if (this.movers[i] != null) {
				final Sprite sprite = this.movers[i];
				if (sprite.active) {
					if (sprite.visible) {
						// Entry cell is row 0, column 26; the sprite's x and y are offsets from it
						// (row = x, column = 26 + y).
						sprite.owner.movingPieces[0][26] = sprite.id;
						sprite.visible = false;
					}
					if (sprite.owner.frameCounter % 8 == 0 && !sprite.owner.paused) {
						// The code under the box picks the step: 1, 2, 9 go column-1; 7, 8, 12
						// row-1; 5, 6, 11 column+1; 3, 4, 10 row+1. Any other code leaves the box
						// where it is.
						final int n = sprite.owner.board[0 + sprite.x][26 + sprite.y];
						sprite.row = sprite.x;
						sprite.column = 26 + sprite.y;
						switch (n) {
							case 1:
							case 2:
							case 9: {
								// A box waits while the next cell is occupied, so boxes queue
								// along the track instead of overlapping.
								if (sprite.owner.movingPieces[sprite.row][sprite.column - 1] == 0) {
									sprite.owner.movingPieces[sprite.x][26 + sprite.y] = 0;
									--sprite.y;
									sprite.owner.movingPieces[sprite.x][26 + sprite.y] = sprite.id;
								}
								break;
							}
							case 7:
							case 8:
							case 12: {
								if (sprite.owner.movingPieces[sprite.row - 1][sprite.column] == 0) {
									sprite.owner.movingPieces[sprite.x][26 + sprite.y] = 0;
									--sprite.x;
									sprite.owner.movingPieces[sprite.x][26 + sprite.y] = sprite.id;
								}
								break;
							}
							case 5:
							case 6:
							case 11: {
								if (sprite.owner.movingPieces[sprite.row][sprite.column + 1] == 0) {
									sprite.owner.movingPieces[sprite.x][26 + sprite.y] = 0;
									++sprite.y;
									sprite.owner.movingPieces[sprite.x][26 + sprite.y] = sprite.id;
								}
								break;
							}
							case 3:
							case 4:
							case 10: {
								if (sprite.owner.movingPieces[sprite.row + 1][sprite.column] == 0) {
									sprite.owner.movingPieces[sprite.x][26 + sprite.y] = 0;
									++sprite.x;
									sprite.owner.movingPieces[sprite.x][26 + sprite.y] = sprite.id;
								}
								break;
							}
						}
					}
					// Draws every box in movingPieces in the tiles' painter's order, 5 px higher
					// than a tile at the same cell; boxImages index is id - 21.
					for (int j = 0; j < sprite.owner.movingPieces.length; ++j) {
						for (int k = sprite.owner.movingPieces[0].length - 1; k > 0; --k) {
							if (sprite.owner.movingPieces[j][k] >= 21 && sprite.owner.movingPieces[j][k] <= 30) {
								graphics.drawImage(sprite.owner.boxImages[sprite.owner.movingPieces[j][k] - 21], -218 + sprite.owner.scrollX + j * 10 + k * 10, 245 + sprite.owner.scrollY + j * 6 - k * 6, 3);
							}
						}
					}
				}
				// Scoring check for codes 20-26, dead ends and targets; skipped while paused.
				if (this.board[this.movers[i].row][this.movers[i].column] >= 20 && !this.paused) {
					if (this.board[this.movers[i].row][this.movers[i].column] == this.movers[i].id) {
						startPlayer(this.correctPlayer);
						// Hit: +50 points and one more for the id's counter on the result panel.
						this.score += 50;
						++this.hits;
						switch (this.movers[i].id) {
							case 21: {
								++this.hitsColor1;
								break;
							}
							case 23: {
								++this.hitsColor3;
								break;
							}
							case 26: {
								++this.hitsColor6;
								break;
							}
							case 22: {
								++this.hitsColor2;
								break;
							}
							case 24: {
								++this.hitsColor4;
								break;
							}
							case 25: {
								++this.hitsColor5;
								break;
							}
						}
						// Removes the box from the grid and lets the target's piece react: its
						// count drops but not below 0, its active flag is set and its blink
						// restarted, and at 0 the target cell becomes 20 so later boxes there
						// count as misses.
						this.movingPieces[this.movers[i].row][this.movers[i].column] = 0;
						this.lastPieceType = this.boardPieces[this.movers[i].row][this.movers[i].column];
						switch (this.lastPieceType) {
							case 1: {
								if (this.piece1Remaining > 0) {
									--this.piece1Remaining;
								}
								this.piece1Active = this.lastPieceType;
								this.piece1Counter = 0;
								if (this.piece1Remaining == 0) {
									this.board[this.movers[i].row][this.movers[i].column] = 20;
								}
								break;
							}
							case 2: {
								if (this.piece2Remaining > 0) {
									--this.piece2Remaining;
								}
								this.piece2Active = this.lastPieceType;
								this.piece2Counter = 0;
								if (this.piece2Remaining == 0) {
									this.board[this.movers[i].row][this.movers[i].column] = 20;
								}
								break;
							}
							case 3: {
								if (this.piece3Remaining > 0) {
									--this.piece3Remaining;
								}
								this.piece3Active = this.lastPieceType;
								this.piece3Counter = 0;
								if (this.piece3Remaining == 0) {
									this.board[this.movers[i].row][this.movers[i].column] = 20;
								}
								break;
							}
							case 4: {
								if (this.piece4Remaining > 0) {
									--this.piece4Remaining;
								}
								this.piece4Active = this.lastPieceType;
								this.piece4Counter = 0;
								if (this.piece4Remaining == 0) {
									this.board[this.movers[i].row][this.movers[i].column] = 20;
								}
								break;
							}
							// Piece 8 has only a count, no active flag or blink.
							case 8: {
								if (this.piece8Remaining > 0) {
									--this.piece8Remaining;
								}
								if (this.piece8Remaining == 0) {
									this.board[this.movers[i].row][this.movers[i].column] = 20;
								}
								break;
							}
							case 5: {
								if (this.piece5Remaining > 0) {
									--this.piece5Remaining;
								}
								this.piece5Active = this.lastPieceType;
								this.piece5Counter = 0;
								if (this.piece5Remaining == 0) {
									this.board[this.movers[i].row][this.movers[i].column] = 20;
								}
								break;
							}
							case 6: {
								if (this.piece6Remaining > 0) {
									--this.piece6Remaining;
								}
								this.piece6Active = this.lastPieceType;
								this.piece6Counter = 0;
								if (this.piece6Remaining == 0) {
									this.board[this.movers[i].row][this.movers[i].column] = 20;
								}
								break;
							}
						}
						// The slot becomes null, so this box is never released or checked again.
						--this.remainingTargets;
						this.movers[i].active = false;
						this.movers[i] = null;
					} else {
						// Miss: -20 with score floored at 0 (15 becomes 0), and a fresh inactive
						// box with the same id takes the same slot, to be released again later.
						startPlayer(this.angryPlayer);
						if (this.score >= 20) {
							this.score -= 20;
						} else {
							this.score = 0;
						}
						++this.misses;
						this.movingPieces[this.movers[i].row][this.movers[i].column] = 0;
						this.movers[i].active = false;
						// spawnMover raises waitingBoxes again for the returned box.
						this.spawnMover(i, this.movers[i].id);
					}
				}
			}
		}
	}

	/**
	 * Loads every image render and buildMapImage draw; on level 1 the minimap, and with it the
	 * sound players, is built here.
	 */
	public final void onShow() {
		final GameScreen gameScreen = this;
		gameScreen.cursorImage = ImageLoader.loadImage("/arr.png");
		gameScreen.arrowImages = new Image[4];
		gameScreen.selectArrowImages = new Image[4];
		gameScreen.boxImages = new Image[6];
		gameScreen.transImages = new Image[8];
		for (int i = 0; i < gameScreen.arrowImages.length; ++i) {
			gameScreen.arrowImages[i] = ImageLoader.loadImage(new StringBuffer().append("/arrow").append(i + 1).append(".png").toString());
			gameScreen.selectArrowImages[i] = ImageLoader.loadImage(new StringBuffer().append("/select/arrow").append(i + 1).append(".png").toString());
		}
		// boxImages index equals box id minus 21, so 21 is red, 22 green, 23 blue, 24 yellow, 25
		// purple and 26 orange.
		for (int j = 0; j < gameScreen.boxImages.length; ++j) {
			switch (j) {
				case 0: {
					gameScreen.boxImages[j] = ImageLoader.loadImage("/box_red.png");
					break;
				}
				case 1: {
					gameScreen.boxImages[j] = ImageLoader.loadImage("/box_green.png");
					break;
				}
				case 2: {
					gameScreen.boxImages[j] = ImageLoader.loadImage("/box_blue.png");
					break;
				}
				case 3: {
					gameScreen.boxImages[j] = ImageLoader.loadImage("/box_yellow.png");
					break;
				}
				case 4: {
					gameScreen.boxImages[j] = ImageLoader.loadImage("/box_purple.png");
					break;
				}
				case 5: {
					gameScreen.boxImages[j] = ImageLoader.loadImage("/box_orange.png");
					break;
				}
			}
		}
		gameScreen.lightYellow = ImageLoader.loadImage("/light/yellow.png");
		gameScreen.lightGreen = ImageLoader.loadImage("/light/green.png");
		gameScreen.lightRed = ImageLoader.loadImage("/light/red.png");
		gameScreen.lightBlue = ImageLoader.loadImage("/light/blue.png");
		gameScreen.lightPurple = ImageLoader.loadImage("/light/purple.png");
		gameScreen.lightOrange = ImageLoader.loadImage("/light/orange.png");
		gameScreen.lightBlack = ImageLoader.loadImage("/light/black.png");
		// transImages index equals tile code minus 1: codes 1-2 load transL1/2, 3-4 transD1/2, 5-6
		// transR1/2 and 7-8 transU1/2.
		for (int k = 0; k < gameScreen.transImages.length; ++k) {
			if (k >= 6) {
				if (k == 6) {
					gameScreen.transImages[k] = ImageLoader.loadImage("/transU1.png");
				} else {
					gameScreen.transImages[k] = ImageLoader.loadImage("/transU2.png");
				}
			} else if (k >= 4) {
				if (k == 4) {
					gameScreen.transImages[k] = ImageLoader.loadImage("/transR1.png");
				} else {
					gameScreen.transImages[k] = ImageLoader.loadImage("/transR2.png");
				}
			} else if (k >= 2) {
				gameScreen.transImages[k] = ImageLoader.loadImage(new StringBuffer().append("/transD").append(k - 2 + 1).append(".png").toString());
			} else if (k >= 0) {
				gameScreen.transImages[k] = ImageLoader.loadImage(new StringBuffer().append("/transL").append(k + 1).append(".png").toString());
			}
		}
		gameScreen.plane1Image = ImageLoader.loadImage("/plane.png");
		gameScreen.plane1ImageAlt = ImageLoader.loadImage("/plane2.png");
		gameScreen.shadow2Image = ImageLoader.loadImage("/sh2.png");
		gameScreen.shadow1Image = ImageLoader.loadImage("/sh1.png");
		gameScreen.dirImage = ImageLoader.loadImage("/dir.png");
		gameScreen.selectDirImage = ImageLoader.loadImage("/select/dir.png");
		gameScreen.gameBgImage = ImageLoader.loadImage("/gamebg.png");
		gameScreen.levelDigits = new Image[10];
		gameScreen.levelBgImage = ImageLoader.loadImage("/level/bg.png");
		gameScreen.nosDigits = new Image[10];
		// Both digit sets hold ten images, indexed by digit 0-9.
		for (int l = 0; l < gameScreen.levelDigits.length; ++l) {
			gameScreen.levelDigits[l] = ImageLoader.loadImage(new StringBuffer().append("/level/").append(l).append(".png").toString());
			gameScreen.nosDigits[l] = ImageLoader.loadImage(new StringBuffer().append("/nos/").append(l).append(".png").toString());
		}
		gameScreen.colorBgImage = ImageLoader.loadImage("/colorbg.png");
		gameScreen.levelUpImage = ImageLoader.loadImage("/level-up.png");
		gameScreen.loseImage = ImageLoader.loadImage("/go_lose.png");
		gameScreen.winImage = ImageLoader.loadImage("/go_win.png");
		gameScreen.scoreBgImage = ImageLoader.loadImage("/sbg.png");
		gameScreen.txtLevelImage = ImageLoader.loadImage("/txt_level.png");
		gameScreen.txtScoreImage = ImageLoader.loadImage("/txt_score.png");
		gameScreen.txtTimeImage = ImageLoader.loadImage("/txt_time.png");
		if (gameScreen.level == 1) {
			gameScreen.mapImage = gameScreen.buildMapImage();
		}
	}

	/**
	 * Drops image references and requests garbage collection, so onShow has to run again before
	 * render; board state, players and mapImage are kept.
	 */
	public final void onHide() {
		final GameScreen gameScreen = this;
		gameScreen.arrowImages = null;
		gameScreen.selectArrowImages = null;
		gameScreen.boxImages = null;
		gameScreen.transImages = null;
		gameScreen.plane1Image = null;
		gameScreen.dirImage = null;
		gameScreen.selectDirImage = null;
		gameScreen.gameBgImage = null;
		gameScreen.plane1Image = null;
		gameScreen.plane1Image = null;
		gameScreen.shadow2Image = null;
		gameScreen.shadow1Image = null;
		gameScreen.levelDigits = null;
		gameScreen.levelBgImage = null;
		gameScreen.nosDigits = null;
		gameScreen.lightYellow = null;
		gameScreen.lightGreen = null;
		gameScreen.lightRed = null;
		gameScreen.lightBlue = null;
		gameScreen.lightPurple = null;
		gameScreen.lightOrange = null;
		gameScreen.colorBgImage = null;
		gameScreen.levelUpImage = null;
		gameScreen.loseImage = null;
		gameScreen.winImage = null;
		gameScreen.scoreBgImage = null;
		gameScreen.txtLevelImage = null;
		gameScreen.txtScoreImage = null;
		gameScreen.txtTimeImage = null;
		System.gc();
	}
}
