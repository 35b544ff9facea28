/*
 * Checks the save code kept in the "Enranpture" record store. It is read back through
 * Emulator.reopenSave, which clears the cached state so loadSaveData reads the store as a new
 * start does.
 */
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.Test;

public class SaveManagerTest {
	@BeforeClass
	public static void start() throws Exception {
		Emulator.start();
	}

	@Test
	public void aFirstStartCreatesTheEmptySave() throws Exception {
		// With no store, the read must create it holding the all-zero code.
		RecordStore.deleteRecordStore("Enranpture");
		assertEquals("0@0/0*0%0&0#0", Emulator.reopenSave());
		final RecordStore store = RecordStore.openRecordStore("Enranpture", false);
		// Record 1 holds the code in writeUTF form.
		assertEquals("0@0/0*0%0&0#0", new DataInputStream(new ByteArrayInputStream(store.getRecord(1))).readUTF());
		store.closeRecordStore();
	}

	@Test
	public void aSaveCodeKeepsEveryFieldThroughTheStore() throws Exception {
		// Fields sit between @, /, *, %, & and #: level 3 first, gold 560 after %, energy 1 after
		// &.
		final String code = "3@7/12*34%560&1#8901234567890123456789012";
		final SaveManager save = new SaveManager(UraniumIncMIDlet.instance);
		save.parseSaveCode(code);
		assertEquals(3, save.playerLevel);
		assertEquals(560, save.goldAmount);
		assertEquals(1, save.energyAmount);
		save.buildSaveCode();
		assertEquals(code, save.saveCode);
		assertEquals(code, Emulator.reopenSave());
	}
}
