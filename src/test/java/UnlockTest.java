/*
 * Checks the unlock page of the menu and its PasswordBox. Commands of the box are given through
 * Display.callSerially, and the test waits on the display's current screen after each. A wrong
 * password must leave energy at zero and show the alert; the request code must be made once and
 * survive a reopened save.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;

import org.junit.BeforeClass;
import org.junit.Test;

public class UnlockTest {
	@BeforeClass
	public static void start() throws Exception {
		Emulator.start();
	}

	/**
	 * From page 2, two presses of key -2 and the menu key reach page 7777.
	 */
	private static CargoGameScreen unlockPage() {
		final CargoGameScreen menu = Emulator.menu(2);
		Emulator.key(-2);
		Emulator.key(-2);
		Emulator.key(-5);
		assertEquals(7777, menu.state);
		return menu;
	}

	/** A command of the password box, given on the phone's event thread. */
	private static void press(final PasswordBox box, String name) throws Exception {
		final Command command = (Command) Emulator.field(box, name);
		// commandAction runs on the phone's event thread, not the test thread.
		UraniumIncMIDlet.display.callSerially(() -> box.commandAction(command, box));
	}

	@Test
	public void aWrongPasswordLeavesTheGameLockedAndShowsTheAlert() throws Exception {
		final SaveManager save = UraniumIncMIDlet.saveManager;
		// Twenty-five zeros as the stored password, so the typed strings below cannot match it.
		save.password = "0000000000000000000000000";
		final CargoGameScreen menu = unlockPage();
		Emulator.key(-5);
		final PasswordBox box = UraniumIncMIDlet.instance.passwordBox;
		Emulator.until(() -> UraniumIncMIDlet.display.getCurrent() == box);
		// An empty, a short and a nine-digit string: each must be turned down.
		for (String typed : new String[] { "", "0123", "000000000" }) {
			box.setString(typed);
			press(box, "okCommand");
			Emulator.until(() -> UraniumIncMIDlet.display.getCurrent() instanceof Alert);
			assertEquals(0, save.energyAmount);
			assertEquals("Wrong Password", ((Alert) UraniumIncMIDlet.display.getCurrent()).getTitle());
			// The alert is closed by putting the box back on the display.
			UraniumIncMIDlet.display.setCurrent(box);
			Emulator.until(() -> UraniumIncMIDlet.display.getCurrent() == box);
		}
		press(box, "backCommand");
		Emulator.until(() -> UraniumIncMIDlet.display.getCurrent() == UraniumIncMIDlet.gameCanvas);
		assertEquals(7777, menu.state);
		// Taking the canvas off the display again stops its timer painting.
		Emulator.park();
	}

	@Test
	public void theRequestCodeIsMadeOnceAndKeptInTheSave() throws Exception {
		final SaveManager save = UraniumIncMIDlet.saveManager;
		// The single digit "0" is saved as the password, to see if the unlock page replaces it.
		save.password = "0";
		save.buildSaveCode();
		unlockPage();
		final String code = save.password;
		// The unlock page replaced it with 25 digits.
		assertTrue(code.matches("[0-9]{25}"));
		Emulator.key(35);
		unlockPage();
		assertEquals(code, save.password);
		// A new SaveManager reading the save from the store gets the same code.
		final SaveManager afterRestart = new SaveManager(UraniumIncMIDlet.instance);
		afterRestart.parseSaveCode(Emulator.reopenSave());
		assertEquals(code, afterRestart.password);
	}
}
