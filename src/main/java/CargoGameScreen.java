/*
 * Runs the main menu layer: onShow loads the menu image and starts background MIDI when sound is
 * on, and onHide stops the music and drops the image. render draws the title and then the page
 * chosen by state, and onUpdate turns key codes into moves of the highlighted item or into
 * actions. The list comes from items(), which is rebuilt on every render and key, so the items can
 * change between calls. select acts on the chosen item's text, and Play and Global scores hand the
 * canvas to another layer through GameCanvas.changeScreen.
 */
import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

/**
 * The main menu, from which every job starts. state is the page shown: 2 the
 * main page, 4 the main page while a game is left running (Play resumes it),
 * 7777 the unlock page, 98 the game unlocked.
 */
public final class CargoGameScreen extends Layer
{
	Player player;

	int state = 2;

	/**
	 * Set elsewhere, then read and cleared by the next render, which puts the highlight back on
	 * the first item.
	 */
	boolean selectionResetPending;

	Image menuImage;

	private int selection;

	private GameScoreScreen scoreScreen;

	final void loadImages()
	{
		menuImage = ImageLoader.loadImage("/menu.png");
	}

	final void releaseImages()
	{
		menuImage = null;
	}

	public final void onShow()
	{
		loadImages();
		playMusic();
	}

	public final void onHide()
	{
		stopMusic();
		releaseImages();
	}

	private void playMusic()
	{
		if (UraniumIncMIDlet.gameScreen.soundOn)
		{
			try
			{
				// A failure to create or start the player is only printed, so the menu still works
				// without music.
				player = Manager.createPlayer(getClass().getResourceAsStream("/sound/bg.mid"), "audio/midi");
				player.realize();
				player.start();
			}
			catch (IOException ex)
			{
				ex.printStackTrace();
			}
			catch (MediaException ex)
			{
				ex.printStackTrace();
			}
		}
	}

	private void stopMusic()
	{
		// The null check lets stopMusic run when no music was started, and clearing player marks
		// that nothing is playing.
		if (player != null)
		{
			player.close();
			player = null;
		}
	}

	private String[] items()
	{
		final String sound = UraniumIncMIDlet.gameScreen.soundOn ? "Sound: on" : "Sound: off";
		// The Unlock item shows only while energyAmount is 0, which moves the later items: Exit is
		// index 4 with five items, index 3 otherwise.
		if (UraniumIncMIDlet.saveManager.energyAmount == 0)
			return new String[] { "Play", "Global scores", "Unlock", sound, "Exit" };
		return new String[] { "Play", "Global scores", sound, "Exit" };
	}

	public final void render(Graphics g)
	{
		// The reset is done here, so it takes effect on the next repaint rather than at the moment
		// the flag is set.
		if (selectionResetPending)
		{
			selection = 0;
			selectionResetPending = false;
		}
		final BitmapFont font = UraniumIncMIDlet.fontRenderer;
		// The full 320 by 240 clip is restored because the font's drawString narrows the clip for
		// each glyph.
		g.setClip(0, 0, 320, 240);
		g.drawImage(menuImage, 0, 0, Graphics.TOP | Graphics.LEFT);
		font.setFont(2);
		font.drawString(g, "URANIUM INC", 160, 40, Graphics.TOP | Graphics.HCENTER);

		if (state == 7777)
		{
			font.drawString(g, "Send this code to get", 160, 80, Graphics.TOP | Graphics.HCENTER);
			font.drawString(g, "your unlock password:", 160, 96, Graphics.TOP | Graphics.HCENTER);
			font.setFont(0);
			font.drawString(g, UraniumIncMIDlet.saveManager.password, 160, 124, Graphics.TOP | Graphics.HCENTER);
			font.setFont(2);
			font.drawString(g, "Password(5)", 5, 225, Graphics.TOP | Graphics.LEFT);
			font.drawString(g, "Back(#)", 315, 235, Graphics.BOTTOM | Graphics.RIGHT);
		}
		else if (state == 98)
		{
			font.drawString(g, "The game is unlocked.", 160, 110, Graphics.TOP | Graphics.HCENTER);
			font.drawString(g, "OK(5)", 5, 225, Graphics.TOP | Graphics.LEFT);
		}
		else
		{
			final String[] items = items();
			for (int i = 0; i < items.length; i++)
			{
				// Font 0 marks the highlighted item and font 2 the others.
				font.setFont(i == selection ? 0 : 2);
				font.drawString(g, items[i], 160, 90 + i * 24, Graphics.TOP | Graphics.HCENTER);
			}
		}
	}

	public final void onUpdate(int key)
	{
		// The negative key codes are accepted alongside the number keys shown in the on-screen
		// hints, such as "Password(5)" and "Back(#)".
		final boolean fire = key == -5 || key == Canvas.KEY_NUM5;
		final boolean back = key == -7 || key == Canvas.KEY_POUND;

		if (state == 7777)
		{
			if (fire)
			{
				UraniumIncMIDlet.instance.passwordBox.refreshPassword();
				UraniumIncMIDlet.display.setCurrent(UraniumIncMIDlet.instance.passwordBox);
			}
			else if (back)
				state = 2;
		}
		else if (state == 98)
		{
			if (fire || back)
				state = 2;
		}
		else
		{
			final String[] items = items();
			// Adding items.length keeps the value non-negative before the modulo, so with five
			// items, 0 goes up to (0+5-1)%5 = 4, the last item.
			if (key == -1 || key == Canvas.KEY_NUM2)
				selection = (selection + items.length - 1) % items.length;
			else if (key == -2 || key == Canvas.KEY_NUM8)
				selection = (selection + 1) % items.length;
			else if (fire)
				select(items[selection]);
		}
	}

	private void select(String item)
	{
		final GameScreen game = UraniumIncMIDlet.gameScreen;

		if (item.equals("Play"))
		{
			// a game left with the menu key goes on where it was
			if (state != 4)
			{
				game.level = 1;
				game.score = 0;
				game.resetLevel();
			}
			// nextScreen must be set before the change, because the loading screen loads whatever
			// it holds.
			UraniumIncMIDlet.loadingScreen.nextScreen = game;
			GameCanvas.changeScreen(UraniumIncMIDlet.loadingScreen, false, true, true);
		}
		else if (item.equals("Global scores"))
		{
			// The score screen is made once and reused, with its state set back to 1 on every
			// visit.
			if (scoreScreen == null)
				scoreScreen = new GameScoreScreen(this);
			scoreScreen.state = 1;
			GameCanvas.changeScreen(scoreScreen, false, true, true);
		}
		else if (item.equals("Unlock"))
		{
			final SaveManager save = UraniumIncMIDlet.saveManager;
			// the request code is made once and kept in the save
			if (save.password.length() < 25)
			{
				final Random random = new Random();
				final StringBuffer code = new StringBuffer();
				// Each append adds one digit from 0 to 9, so the loop stops at exactly 25
				// characters.
				while (code.length() < 25)
					code.append(random.nextInt(10));
				save.password = code.toString();
				save.buildSaveCode();
			}
			state = 7777;
		}
		else if (item.equals("Exit"))
		{
			UraniumIncMIDlet.instance.destroyApp(true);
			UraniumIncMIDlet.instance.notifyDestroyed();
		}
		else
		{
			// Only the sound item is left here; its text switches between "Sound: on" and "Sound:
			// off", so it is not matched by equals.
			game.soundOn = !game.soundOn;
			if (game.soundOn)
				playMusic();
			else
				stopMusic();
		}
	}
}
