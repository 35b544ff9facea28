import java.util.Timer;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * The one full-screen canvas. A timer repaints it ten times a second; it
 * paints the running ScreenTransition, else the current layer, and hands
 * every key to the current layer.
 */
public final class GameCanvas extends Canvas
{
	static Layer layer;

	private static final ScreenTransition transition = new ScreenTransition();

	/**
	 * @param first the layer to show
	 * @param current the layer shown until now, hidden for the first one
	 */
	public GameCanvas(Layer first, Layer current)
	{
		setFullScreenMode(true);
		layer = current;
		changeScreen(first, false, true, true);
		new Timer().schedule(new RepaintTask(this), 0, 100);
	}

	/**
	 * Makes the next layer the current one.
	 * 
	 * @param next the layer to change to
	 * @param keepCurrent true to leave the current layer shown
	 * @param showNext false when the next layer is already shown (loaded)
	 * @param animate true to run a ScreenTransition on the next layer
	 */
	public static void changeScreen(Layer next, boolean keepCurrent, boolean showNext, boolean animate)
	{
		if (layer != null && !keepCurrent)
			layer.hide();

		if (showNext)
			next.show();

		layer = next;

		if (animate)
			transition.start(next);
	}

	protected final void paint(Graphics g)
	{
		if (transition.hasSource())
			transition.paint(g);
		else
			layer.render(g);
	}

	protected final void keyPressed(int keyCode)
	{
		layer.onUpdate(keyCode);
	}
}
