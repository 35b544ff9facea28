import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.media.Player;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Level 1: boxes enter at the top of column 26, red first, then green and
 * blue, 100 frames apart. The cursor starts on the switch at row 9, column
 * 20; to its right is the one at row 9, column 26, below that one the one at
 * row 13. Both switches of row 9 to the left send a box to the red loading
 * point.
 */
public class GameTest {
	@BeforeClass
	public static void start() throws Exception {
		Emulator.start();
	}

	private static GameScreen startLevel1WithRow9ToTheLeft() throws Exception {
		final GameScreen game = Emulator.startGame();
		Emulator.framesUntil(() -> game.frameCounter >= 90);
		Emulator.key(-5);
		Emulator.key(-4);
		Emulator.key(53);
		return game;
	}

	@Test
	public void aBoxAtItsOwnColourScoresAndAWrongOneCosts() throws Exception {
		final GameScreen game = startLevel1WithRow9ToTheLeft();
		Emulator.framesUntil(() -> game.score != 0);
		assertEquals(50, game.score);
		Emulator.framesUntil(() -> game.score != 50);
		assertEquals(30, game.score);
	}

	@Test
	public void aWonLevelGoesThroughTheLoaderToTheNextLevelAndIsSaved() throws Exception {
		final GameScreen game = startLevel1WithRow9ToTheLeft();
		// the red box has passed row 9, column 26: green goes down column 26
		Emulator.framesUntil(() -> game.frameCounter >= 230);
		Emulator.key(-5);
		// green has passed row 13: blue goes right to its point
		Emulator.framesUntil(() -> game.frameCounter >= 340);
		Emulator.key(-2);
		Emulator.key(-5);
		Emulator.framesUntil(() -> game.score == 150);
		Emulator.frames(55);
		// the bonus is the time left
		final int timeLeft = (Integer) Emulator.field(game, "timeLeft");
		Emulator.key(42);
		assertEquals(150 + timeLeft, game.score);
		assertTrue(game.levelSavePending);
		Emulator.frames(1);
		assertSame(UraniumIncMIDlet.loadingScreen, GameCanvas.layer);
		Emulator.framesUntil(() -> GameCanvas.layer == game);
		assertEquals(2, game.level);
		assertFalse(game.levelSavePending);
		assertEquals(2, UraniumIncMIDlet.saveManager.playerLevel);
		assertTrue(Emulator.reopenSave().startsWith("2@"));
	}

	@Test
	public void everyLevelHasAsManyTargetsAsBoxes() throws Exception {
		final GameScreen game = UraniumIncMIDlet.gameScreen;
		for (game.level = 1; game.level <= 4; game.level++) {
			game.resetLevel();
			int boxes = 0;
			for (Object box : (Object[]) Emulator.field(game, "movers"))
				boxes += box == null ? 0 : 1;
			assertEquals(boxes, Emulator.field(game, "remainingTargets"));
		}
	}

	@Test
	public void aNewLevelClosesTheLastLevelsPlayers() throws Exception {
		final GameScreen game = UraniumIncMIDlet.gameScreen;
		game.soundOn = true;
		try {
			Emulator.startGame();
			final Player[] last = { game.bgMusicPlayer, game.correctPlayer, game.angryPlayer };
			game.level = 2;
			game.resetLevel();
			for (Player player : last)
				assertEquals(Player.CLOSED, player.getState());
		} finally {
			game.soundOn = false;
		}
	}

	@Test
	public void upperCaseTextDrawsItsMarks() {
		TextRenderer.drawUpperText(Emulator.screen, "Go. 1+1-2?!", 160, 10, 20, 0, TextRenderer.menuWhiteImage);
	}

	@Test
	public void aFinishedGameSendsItsScoreThroughTheCountryScreen() throws Exception {
		final GameScreen game = Emulator.startGame();
		// 120 seconds, counted after the intro, then 50 frames of the lost game
		Emulator.framesUntil(() -> game.frameCounter >= 1340);
		game.score = 120;
		Emulator.key(-6);
		assertSame(UraniumIncMIDlet.menuScreen, GameCanvas.layer);
		final CountryScreen countries = UraniumIncMIDlet.instance.countryScreen;
		Emulator.until(() -> UraniumIncMIDlet.display.getCurrent() == countries);
		for (int letter = 0; letter < 7; letter++)
			countries.keyPressed(-4);
		final Thread repaints = (Thread) Emulator.field(countries, "thread");
		countries.keyPressed(-5);
		Emulator.until(() -> UraniumIncMIDlet.display.getCurrent() == UraniumIncMIDlet.gameCanvas);
		repaints.join(2000);
		assertFalse(repaints.isAlive());
		Emulator.park();
		Emulator.until(() -> {
			try {
				return Emulator.scoreServer("globalhighscore1.asp?top=10").contains("Hong Kong-120~~");
			} catch (Exception ex) {
				return false;
			}
		});
	}
}
