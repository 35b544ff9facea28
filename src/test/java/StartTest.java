/*
 * Checks the start-up state the emulator captured and GameCanvas.changeScreen. A screen change
 * must hide the menu, show the new layer and paint a transition before the layer renders itself
 * into the screen.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Graphics;

import org.junit.BeforeClass;
import org.junit.Test;

public class StartTest {
	@BeforeClass
	public static void start() throws Exception {
		Emulator.start();
	}

	@Test
	public void theMidletShowsTheCanvasAtTheMenuAndHandsItTheKeys() {
		assertSame(UraniumIncMIDlet.gameCanvas, Emulator.shownAtStart);
		assertSame(UraniumIncMIDlet.menuScreen, Emulator.layerAtStart);
		// Key 35 takes the menu from page 7777 back to page 2.
		final CargoGameScreen menu = Emulator.menu(7777);
		Emulator.key(35);
		assertEquals(2, menu.state);
	}

	@Test
	public void aScreenChangeHidesTheOldLayerShowsTheNewAndRunsATransition() {
		final CargoGameScreen menu = Emulator.menu(2);
		final Graphics[] drawnInto = new Graphics[1];
		// The layer records the Graphics it is rendered into, so the test can see when the
		// transition stops painting.
		final Layer next = new Layer() {
			public void render(Graphics g) {
				drawnInto[0] = g;
			}

			public void onUpdate(int key) {
			}

			public void onShow() {
			}

			public void onHide() {
			}
		};
		GameCanvas.changeScreen(next, false, true, true);
		assertFalse(menu.isVisible());
		assertTrue(next.isVisible());
		int transitionFrames = 0;
		// Frames are counted until the layer itself draws into the screen, capped at 50; the
		// transition takes 17.
		for (Emulator.frames(1); drawnInto[0] != Emulator.screen && transitionFrames < 50; Emulator.frames(1))
			transitionFrames++;
		assertEquals(17, transitionFrames);
		// The menu is made current again for the tests that follow.
		Emulator.menu(2);
	}
}
