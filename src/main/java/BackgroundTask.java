/**
 * Runs a Layer's show() on a worker thread: execute flags it running and starts a thread unless
 * one is alive, and run clears the flag afterwards.
 */
public abstract class BackgroundTask extends Layer implements Runnable {
    private Thread thread;
    private Layer task;
    private volatile boolean running;

    public void run() {
        this.task.show();
        this.running = false;
    }

    public final void execute(Layer layer) {
        this.running = true;
        this.task = layer;
        // A live thread is reused: its run reads the newly stored layer.
        if(this.thread == null || !this.thread.isAlive()) {
            (this.thread = new Thread(this)).start();
        }

    }

    public final boolean isRunning() {
        return this.running;
    }
}
