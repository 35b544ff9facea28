import static org.junit.Assert.assertTrue;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Starts the MIDlet once in this JVM, headless in MicroEmulator, with the score
 * server stand-in behind the JVM's HTTP proxy settings. The tests then take
 * the canvas off the display, so that its timer paints nothing, and drive its
 * frames and keys themselves.
 */
final class Emulator {
	static Displayable shownAtStart;
	static Layer layerAtStart;
	static Graphics screen;

	static synchronized void start() throws Exception {
		if (screen != null)
			return;
		final int port = startScoreServer();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(port));
		org.microemu.app.Headless.main(new String[] { "--usesystemclassloader", "--rms", "memory", "UraniumIncMIDlet" });
		for (int i = 0; i < 200 && UraniumIncMIDlet.display.getCurrent() == null; i++)
			Thread.sleep(50);
		shownAtStart = UraniumIncMIDlet.display.getCurrent();
		layerAtStart = GameCanvas.layer;
		screen = Image.createImage(320, 240).getGraphics();
		park();
	}

	private static int startScoreServer() throws Exception {
		final ServerSocket free = new ServerSocket(0);
		final int port = free.getLocalPort();
		free.close();
		final Process server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/ScoreServer.java",
				String.valueOf(port)).inheritIO().start();
		Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
		for (int i = 0; i < 300; i++) {
			try {
				new Socket("127.0.0.1", port).close();
				return port;
			} catch (Exception notYet) {
				Thread.sleep(100);
			}
		}
		throw new IllegalStateException("the score server stand-in did not start");
	}

	/** Puts another screen on the display: the canvas's timer then paints no frames. */
	static void park() throws InterruptedException {
		final Form form = new Form("tests");
		UraniumIncMIDlet.display.setCurrent(form);
		until(() -> UraniumIncMIDlet.display.getCurrent() == form);
		Thread.sleep(200);
	}

	static void until(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++)
			Thread.sleep(50);
		assertTrue(done.getAsBoolean());
	}

	static void frames(int count) {
		for (int i = 0; i < count; i++)
			UraniumIncMIDlet.gameCanvas.paint(screen);
	}

	/** Paints frames, as the canvas's timer does, until done. */
	static void framesUntil(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 3000 && !done.getAsBoolean(); i++) {
			frames(1);
			if (GameCanvas.layer == UraniumIncMIDlet.loadingScreen)
				Thread.sleep(5);
		}
		assertTrue(done.getAsBoolean());
	}

	static void key(int code) {
		UraniumIncMIDlet.gameCanvas.keyPressed(code);
	}

	/** The menu at the given page, its first item selected. */
	static CargoGameScreen menu(int state) {
		final CargoGameScreen menu = UraniumIncMIDlet.menuScreen;
		if (GameCanvas.layer != menu)
			GameCanvas.changeScreen(menu, false, true, true);
		menu.state = state;
		menu.selectionResetPending = true;
		frames(1);
		return menu;
	}

	/** Play from the menu's main page, through the loader, to the game. */
	static GameScreen startGame() throws InterruptedException {
		menu(2);
		key(-5);
		framesUntil(() -> GameCanvas.layer == UraniumIncMIDlet.gameScreen);
		return UraniumIncMIDlet.gameScreen;
	}

	/** Reads the save as a new start does, from the record store. */
	static String reopenSave() throws Exception {
		for (String name : new String[] { "recordStoreReady", "savedData" }) {
			final Field field = SaveManager.class.getDeclaredField(name);
			field.setAccessible(true);
			field.set(null, name.equals("savedData") ? null : Boolean.FALSE);
		}
		return SaveManager.loadSaveData();
	}

	static Object field(Object owner, String name) throws Exception {
		final Field field = owner.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.get(owner);
	}

	/** A request to the score server, through the proxy settings as the game's. */
	static String scoreServer(String path) throws Exception {
		final InputStream in = new URL("http://www.scores.example/backend/" + path).openStream();
		final StringBuffer body = new StringBuffer();
		for (int c = in.read(); c != -1; c = in.read())
			body.append((char) c);
		in.close();
		return body.toString();
	}
}
