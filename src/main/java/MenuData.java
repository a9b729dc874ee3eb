/**
 * The records. Slots 0..7 hold the best two-jump total of each hill and slot 8 the overall record
 * of hill 7. Each slot keeps a name, a score in tenths and a mark in PrefStore, saved at once, so
 * they last.
 */
public class MenuData {

	/**
	 * A score qualifies when it beats the stored one; an empty slot holds 0.
	 */
	public boolean qualifies(int score, int slot) {
		return score > getScore(slot);
	}

	public void recordEntry(String name, int score, int slot) {
		PrefStore.putString("RecordName" + slot, name);
		PrefStore.putInt("RecordScore" + slot, score);
		PrefStore.save();
	}

	/**
	 * The records screen shows a marked slot with a medal.
	 */
	public void markHill(int slot) {
		PrefStore.putInt("RecordMark" + slot, 1);
		PrefStore.save();
	}

	public String getName(int slot) {
		return PrefStore.getString("RecordName" + slot);
	}

	public int getScore(int slot) {
		return PrefStore.getInt("RecordScore" + slot);
	}

	public boolean isMarked(int slot) {
		return PrefStore.getInt("RecordMark" + slot) == 1;
	}
}
