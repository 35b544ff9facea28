/*
 * Drives the menu through the emulator's canvas with key presses and frames. It checks that play
 * starts a new game through the loader, that one menu entry switches the game's sound and the
 * menu's player together, and that play after leaving a game resumes it.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.junit.BeforeClass;
import org.junit.Test;

public class MenuTest {
	@BeforeClass
	public static void start() throws Exception {
		Emulator.start();
	}

	@Test
	public void playStartsANewGameThroughTheLoader() throws Exception {
		final GameScreen game = UraniumIncMIDlet.gameScreen;
		// Non-starting values, so the reset to level 1 and score 0 shows.
		game.level = 3;
		game.score = 990;
		Emulator.menu(2);
		Emulator.key(-5);
		// The loader is current straight after the key, before any frame is painted.
		assertSame(UraniumIncMIDlet.loadingScreen, GameCanvas.layer);
		Emulator.framesUntil(() -> GameCanvas.layer == game);
		assertEquals(1, game.level);
		assertEquals(0, game.score);
	}

	@Test
	public void soundSwitchesTheGamesSoundAndTheMenuMusic() {
		final GameScreen game = UraniumIncMIDlet.gameScreen;
		game.soundOn = false;
		final CargoGameScreen menu = Emulator.menu(2);
		// From page 2 these keys reach the sound entry and select it.
		Emulator.key(-2);
		Emulator.key(56);
		Emulator.key(-2);
		Emulator.key(-5);
		assertEquals(true, game.soundOn);
		assertNotNull(menu.player);
		Emulator.key(53);
		assertEquals(false, game.soundOn);
		assertNull(menu.player);
	}

	@Test
	public void playAfterLeavingAGameResumesIt() throws Exception {
		final GameScreen game = Emulator.startGame();
		game.score = 70;
		final CargoGameScreen menu = UraniumIncMIDlet.menuScreen;
		// The key is pressed once per frame, at most 200 times, until the game hands the canvas
		// back.
		for (int i = 0; i < 200 && GameCanvas.layer == game; i++) {
			Emulator.key(42);
			Emulator.frames(1);
		}
		assertSame(menu, GameCanvas.layer);
		// The game leaves the menu at page 4, where the menu key resumes it with its score of 70.
		assertEquals(4, menu.state);
		Emulator.menu(4);
		Emulator.key(-5);
		Emulator.framesUntil(() -> GameCanvas.layer == game);
		assertEquals(70, game.score);
	}
}
