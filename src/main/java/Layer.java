/*
 * Base for screen layers: subclasses render and react to keys, while show and hide call the
 * subclass hook and then set the visibility flag. snapshot renders the layer off screen.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public abstract class Layer
{
	public final boolean isVisible()
	{
		return visible;
	}
	
	public abstract void render(Graphics g);
	
	public abstract void onUpdate(int key);
	
	public abstract void onShow();
	
	public abstract void onHide();
	
	public final void show()
	{
		// The hook runs before visible changes, so onShow still sees the old state; hide does the
		// same with onHide.
		onShow();
		visible = true;
	}
	
	public final void hide()
	{
		onHide();
		visible = false;
	}
	
	public final Image snapshot()
	{
		// A fresh 320x240 mutable image, so render draws into it instead of the screen.
		final Image image = Image.createImage(320, 240);
		render(image.getGraphics());
		return image;
	}
	
	private boolean visible; 
	private boolean ready = false;


}
