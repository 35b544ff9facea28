import javax.microedition.lcdui.Graphics;

/**
 * The loading screen: loads (shows) nextScreen on its own thread, and hands
 * the canvas to it when that is done. A game sent here after a won level has
 * the level it reached saved.
 */
public final class GameState extends BackgroundTask
{
	Layer nextScreen;

	public final void onShow()
	{
		final GameScreen game = UraniumIncMIDlet.gameScreen;

		if (game.levelSavePending)
		{
			UraniumIncMIDlet.saveManager.playerLevel = game.level;
			UraniumIncMIDlet.saveManager.buildSaveCode();
			game.levelSavePending = false;
		}

		execute(nextScreen);
	}

	public final void render(Graphics g)
	{
		g.setColor(0);
		g.fillRect(0, 0, 320, 240);
		UraniumIncMIDlet.fontRenderer.setFont(2);
		UraniumIncMIDlet.fontRenderer.drawString(g, "Loading...", 160, 120, 3);

		if (!isRunning())
			GameCanvas.changeScreen(nextScreen, false, false, true);
	}

	public final void onUpdate(int key)
	{
	}

	public final void onHide()
	{
	}
}
