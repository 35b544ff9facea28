import java.util.TimerTask;

/**
 * A TimerTask that repaints the canvas each time it runs.
 */
public final class RepaintTask extends TimerTask 
{
    public RepaintTask(GameCanvas canvas)
    {
        this.canvas = canvas;
    }
    
    /**
     * Each run only requests a repaint; the canvas paints later.
     */
    public final void run()
    {
        canvas.repaint();
    }
    
    private GameCanvas canvas;
}
