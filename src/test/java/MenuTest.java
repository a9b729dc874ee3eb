/*
 * Drives the main menu by emulated key presses through Phone and checks GameScreen's cursor and
 * state, the sound option's storage in PrefStore, and the records screen's rows built from
 * MenuData.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * Issue 3: the main menu, the options and the records screen.
 */
@RunWith(InPhone.class)
public class MenuTest {

	@Test
	public void upAndDownMoveRoundTheEntriesAndFirePicks() {
		Phone.toMenu();
		GameScreen menu = SkiSpringen.game;
		// The main menu has five entries, so up from 0 wraps to (0 + 5 - 1) % 5 = 4.
		Phone.press(Phone.UP);
		assertEquals(4, menu.cursor);
		Phone.press(Phone.DOWN);
		assertEquals(0, menu.cursor);

		Phone.pick(2);
		assertEquals(1, menu.state);
		Phone.pick(2);
		assertEquals(0, menu.state);
		assertEquals(2, menu.cursor);
		// After Back the cursor sits on Options (2), so Phone.pick moves down to Records (3); any
		// key there returns with the cursor on Records.
		Phone.pick(3);
		assertEquals(2, menu.state);
		Phone.press(Phone.UP);
		assertEquals(0, menu.state);
		assertEquals(3, menu.cursor);
	}

	@Test
	public void soundSwitchedOffStaysOffAfterAReloadAndSilencesTheMusic() {
		Phone.toMenu();
		// Toggling the sound saves at once, so the reload reads 1 (off) from RMS; the second
		// toggle sets 0 (on) again for later tests.
		Phone.pick(2);
		Phone.pick(0);
		Phone.pick(2);
		PrefStoreTest.reload();
		assertEquals(1, PrefStore.getInt("sound"));
		assertFalse(SkiSpringen.sound.playMusic(SkiSpringen.sound.musicLocation));
		assertEquals("Sound: off", lineOfOptions(0));

		Phone.pick(2);
		Phone.pick(0);
		Phone.pick(2);
		assertEquals(0, PrefStore.getInt("sound"));
	}

	@Test
	public void theRecordsScreenListsWhatMenuDataHolds() {
		Phone.toMenu();
		SkiSpringen.records.recordEntry("Olli", 1253, 2);
		SkiSpringen.records.markHill(2);
		Phone.pick(3);
		String[] lines = SkiSpringen.game.lines();
		assertEquals(9, lines.length);
		assertEquals("Hill 3: Olli 125.3", lines[2]);
		// Slot 8 is empty: a null name shows as "-", and formatScore turns 0 into ".0", then
		// "0.0".
		assertEquals("Overall: - 0.0", lines[8]);
		Phone.press(Phone.FIRE);
		Phone.waitForMenu();
	}

	public static String lineOfOptions(int row) {
		// Back leaves the cursor on Options, so this helper can be called again right away.
		Phone.pick(2);
		String line = SkiSpringen.game.lines()[row];
		Phone.pick(2);
		return line;
	}
}
