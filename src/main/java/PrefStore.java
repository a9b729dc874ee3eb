/*
 * Keeps settings as lowercase string keys with byte-array values in two parallel Vectors, mirrored
 * into one RMS record store. Each pair takes two consecutive records, key then value, so pair i
 * uses record ids 2i+1 and 2i+2. load fills the Vectors through putBytes, and save writes them
 * back, overwriting pairs already stored and appending the rest. Integers are stored as four
 * big-endian bytes plus a check byte that getInt verifies.
 */
import java.util.Vector;

import javax.microedition.rms.RecordStore;

public class PrefStore {

	public static String storeName = "RMS.76503";

	// holds key/value pairs that are read from the stored record store
	public static Vector keys = new Vector();
	/**
	 * Index i holds the value for key i, and putBytes changes both Vectors together.
	 */
	public static Vector values = new Vector();

	public static void setStoreName(String newStoreName) {
		storeName = newStoreName;
	}

	public static boolean storeExists() {
		String recordStores[] = RecordStore.listRecordStores();
		// listRecordStores returns null when the MIDlet owns no stores.
		if (recordStores == null) return false;
		for (int i = 0 ; i < recordStores.length ; i++)
			if (storeName.equals(recordStores[i])) return true;
		return false;
	}

	public static boolean load() {
		if (!storeExists()) return false;

		try {
			RecordStore rs = RecordStore.openRecordStore(storeName, true);
			int recordCount = rs.getNumRecords();

			// reconstruct keys/values from the stored recordId pairs
			for (int i = 0 ; i < (recordCount >> 1) ; i++) {
				String key = new String(rs.getRecord((i << 1) + 0 + 1));
				byte[] value = rs.getRecord((i << 1) + 1 + 1);
				// RMS gives null for an empty record, such as putString's "", and save needs an array.
				if (value == null) value = new byte[0];
				putBytes(key, value);
			}

			rs.closeRecordStore();
		} catch (Exception e) {
			return false;
		}
		return true;
	}

	public static void save() {
		try {
			RecordStore rs = RecordStore.openRecordStore(storeName, true);
			int recordCount = rs.getNumRecords();

			// overwrite the key/value pairs that are already stored
			for (int i = 0 ; i < (recordCount / 2) ; i++) {
				byte[] key = ((String) keys.elementAt(i)).getBytes();
				byte[] value = (byte[]) values.elementAt(i);

				rs.setRecord((i << 1) + 0 + 1, key, 0, key.length);
				rs.setRecord((i << 1) + 1 + 1, value, 0, value.length);
			}

			// append the pairs that are not stored yet
			for (int i = 0 ; i < keys.size() - (recordCount / 2) ; i++) {
				byte[] key = ((String) keys.elementAt(i + (recordCount / 2))).getBytes();
				byte[] value = (byte[]) values.elementAt(i + (recordCount / 2));

				rs.addRecord(key, 0, key.length);
				rs.addRecord(value, 0, value.length);
			}

			rs.closeRecordStore();
		} catch (Exception e) {
			System.out.println(e);
		}
	}

	public static byte[] getRecord(String key) {
		// Keys are compared in lowercase, so "Sound" and "sound" name the same entry.
		String loweredKey = key.toLowerCase();
		for (int i = 0 ; i < keys.size() ; i++)
			if (((String) keys.elementAt(i)).equals(loweredKey))
				return (byte[]) values.elementAt(i);
		return null; // returns null if the specified key does not exist
	}

	public static String getString(String key) {
		byte[] value = getRecord(key);
		if (value != null)
			return new String(value);
		else
			return null; // returns null if the specified key does not exist
	}

	public static int getInt(String key) {
		byte[] value = getRecord(key);
		if (value != null) {
			// Each byte is widened to the range 0 to 255 before it is checked or shifted.
			int k1 = (value[0] < 0 ? value[0] + 256 : value[0]);
			int k2 = (value[1] < 0 ? value[1] + 256 : value[1]);
			int k3 = (value[2] < 0 ? value[2] + 256 : value[2]);
			int k4 = (value[3] < 0 ? value[3] + 256 : value[3]);
			// The check adds, for each byte, a fixed constant minus its low nibble. For the value
			// 1, bytes 0,0,0,1 give 15+64+32+14 = 125.
			int expectedCrc = 
				(15 - (k1 & 0x0f)) +
				(64 - (k2 & 0x0f)) +
				(32 - (k3 & 0x0f)) +
				(15 - (k4 & 0x0f));
			int k5 = (value[4] < 0 ? value[4] + 256 : value[4]);

			// A failed check returns 0, the same result as a missing key.
			if (expectedCrc != k5) {
				System.out.println("CRC-fail in variable '" + key + "'");
				return 0;
			} else
				return (k1 << 24) + (k2 << 16) + (k3 << 8) + (k4 << 0);
		} else {
			return 0; // returns zero (0) if the specified key does not exist
		}
	}

	public static void putString(String key, String value) {
		putBytes(key, value.getBytes());
	}

	public static void putInt(String key, int value) {
		int k1 = ((value >> 24) & 0xff);
		int k2 = ((value >> 16) & 0xff);
		int k3 = ((value >> 8) & 0xff);
		int k4 = ((value >> 0) & 0xff);
		// The sum is at most 126, so it fits a signed byte unchanged and getInt reads back the
		// same number.
		byte crc = (byte)(
				(15 - (k1 & 0x0f)) +
				(64 - (k2 & 0x0f)) +
				(32 - (k3 & 0x0f)) +
				(15 - (k4 & 0x0f)));
		byte[] bytes = new byte[] {
			(byte)k1, (byte)k2, (byte)k3, (byte)k4, crc
		};
		putBytes(key, bytes);
	}

	public static void putBytes(String key, byte[] value) {
		String loweredKey = key.toLowerCase();
		// An existing key has its value replaced in place. A new key is appended at the end, which
		// keeps the record positions that save relies on.
		for (int i = 0 ; i < keys.size() ; i++) {
			if (((String) keys.elementAt(i)).equals(loweredKey)) {
				values.setElementAt(value, i);
				return;
			}
		}

		keys.addElement(loweredKey);
		values.addElement(value);
	}
}
