/*
 * Exercises PrefStore's RMS-backed keys and values after the MIDlet has loaded: ints stored with a
 * check byte, case-insensitive keys that replace their value, and a save followed by reload() that
 * must read the store back and save again.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * PrefStore, which keeps the preferences and records in RMS.
 */
@RunWith(InPhone.class)
public class PrefStoreTest {

	@Test
	public void intsCarryACheckByteAndAFailedCheckReadsZero() {
		Phone.waitForTitle();
		// Keys ignore case: the value written under "Test.Int" is read under "test.int".
		PrefStore.putInt("Test.Int", 0x12345678);
		assertEquals(0x12345678, PrefStore.getInt("test.int"));
		PrefStore.putInt("test.negative", -2);
		assertEquals(-2, PrefStore.getInt("test.negative"));
		PrefStore.putInt("test.zero", 0);
		// An int is stored as four bytes followed by a check byte, which is 126 for 0.
		assertArrayEquals(new byte[] {0, 0, 0, 0, 126}, PrefStore.getRecord("test.zero"));

		// A record whose check byte does not match its bytes reads as 0, the same as a key that is
		// missing.
		PrefStore.putBytes("test.broken", new byte[] {0, 0, 0, 7, 126});
		assertEquals(0, PrefStore.getInt("test.broken"));
		assertEquals(0, PrefStore.getInt("test.missing"));
	}

	@Test
	public void stringsAreReplacedUnderTheSameKey() {
		Phone.waitForTitle();
		int size = PrefStore.keys.size();
		PrefStore.putString("test.name", "Olli");
		// Both keys differ only in case, so the second put replaces the value and adds just one
		// key.
		PrefStore.putString("TEST.NAME", "Lars");
		assertEquals("Lars", PrefStore.getString("test.name"));
		assertEquals(size + 1, PrefStore.keys.size());
		assertNull(PrefStore.getString("test.nothing"));
	}

	/**
	 * The store holds the defaults, among them the empty SaveGameName, which RMS gives back as
	 * null: a store read back must still save what changes after.
	 */
	@Test
	public void aSavedStoreReadsBackAndSavesAgain() {
		Phone.waitForTitle();
		PrefStore.putString("test.jumper", "Hannes");
		PrefStore.putInt("test.points", 1253);
		PrefStore.save();
		reload();
		assertEquals("Hannes", PrefStore.getString("test.jumper"));
		assertEquals(1253, PrefStore.getInt("test.points"));
		assertEquals("", PrefStore.getString("SaveGameName"));

		PrefStore.putInt("test.points", 1300);
		PrefStore.save();
		reload();
		assertEquals(1300, PrefStore.getInt("test.points"));
	}

	public static void reload() {
		// Emptying the in-memory lists makes load() rebuild them from RMS alone; it returns true
		// when the read succeeds.
		PrefStore.keys.removeAllElements();
		PrefStore.values.removeAllElements();
		assertTrue(PrefStore.load());
	}
}
