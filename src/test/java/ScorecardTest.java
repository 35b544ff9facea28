import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import java.lang.reflect.Method;

import org.junit.BeforeClass;
import org.junit.Test;

public class ScorecardTest {
	@BeforeClass
	public static void start() throws Exception {
		Emulator.start();
	}

	@Test
	public void theScorecardFromTheMenuListsTheServersScoresBestFirst() throws Exception {
		// These two rank above any score the other tests send, so they lead the list.
		Emulator.scoreServer("savehighscore1.asp?name=Peru&score=99000");
		Emulator.scoreServer("savehighscore1.asp?name=Hong%20Kong&score=99500");
		final CargoGameScreen menu = Emulator.menu(2);
		// From page 2 this key and then the menu key open the scorecard as the current layer.
		Emulator.key(56);
		Emulator.key(-5);
		final GameScoreScreen card = (GameScoreScreen) GameCanvas.layer;
		// The fetch runs on the worker, so the test waits for it to fill the entries.
		Emulator.until(() -> entries(card).length >= 2);
		assertEquals("Hong Kong-99500", entries(card)[0]);
		assertEquals("Peru-99000", entries(card)[1]);
		Emulator.frames(20);
		final Thread worker = (Thread) Emulator.field(card, "worker");
		// Leaving goes back to the menu at page 2, and the worker must end within two seconds.
		Emulator.key(35);
		assertSame(menu, GameCanvas.layer);
		assertEquals(2, menu.state);
		worker.join(2000);
		assertFalse(worker.isAlive());
		// the next visit fetches the list again
		Emulator.scoreServer("savehighscore1.asp?name=Chile&score=99900");
		// The same menu key opens the same card again, which must fetch anew and show the new best
		// entry.
		Emulator.key(-5);
		assertSame(card, GameCanvas.layer);
		Emulator.until(() -> entries(card)[0].equals("Chile-99900"));
		Emulator.key(35);
	}

	@Test
	public void backBeforeAnyFetchLeavesTheScorecard() {
		final CargoGameScreen menu = Emulator.menu(2);
		// A fresh card, shown without any frame painted, so leaving must work before any fetch.
		GameCanvas.changeScreen(new GameScoreScreen(menu), false, true, true);
		Emulator.key(35);
		assertSame(menu, GameCanvas.layer);
	}

	private static String[] entries(GameScoreScreen card) {
		try {
			final String[] entries = (String[]) Emulator.field(card, "entries");
			// Before a fetch entries is null; an empty array lets the polling compare lengths.
			return entries == null ? new String[0] : entries;
		} catch (Exception ex) {
			throw new IllegalStateException(ex);
		}
	}

	@Test
	public void theCountCapsTheEntriesAndAReplyWithoutItIsDropped() throws Exception {
		final GameScoreScreen card = new GameScoreScreen(UraniumIncMIDlet.menuScreen);
		// Three entries with a count of 2: only the first two are kept, best first as sent.
		parse(card, "a-3~~b-2~~c-1~~{2");
		assertEquals(2, Emulator.field(card, "count"));
		assertEquals(2, entries(card).length);
		assertEquals("a-3", entries(card)[0]);
		// A count of 5 over one entry: the count becomes 1, the number actually read.
		parse(card, "a-3~~{5");
		assertEquals(1, Emulator.field(card, "count"));
		assertArrayEquals(new String[] { "a-3" }, entries(card));
		// A reply with no "{" count is dropped, leaving the entries and count of the last reply.
		parse(card, "d-4~~e-5~~");
		assertEquals(1, Emulator.field(card, "count"));
		assertArrayEquals(new String[] { "a-3" }, entries(card));
	}

	private static void parse(GameScoreScreen card, String response) throws Exception {
		final java.lang.reflect.Field field = GameScoreScreen.class.getDeclaredField("response");
		field.setAccessible(true);
		field.set(card, response);
		final Method parse = GameScoreScreen.class.getDeclaredMethod("parseEntries");
		parse.setAccessible(true);
		parse.invoke(card);
	}
}
