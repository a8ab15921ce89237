package dk.fenrodor.midlets.speedster;

import javax.microedition.rms.RecordComparator;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

/**
 * Implements a high-score table which persists the top scores for a game in RMS for the player to view.
 * 
 */
public class ScoreTable implements RecordComparator {

	/** Names for the top scores. */
	private StringBuffer[] names;

	/** Scores. */
	private int[] scores;

	/** Name of the record store. */
	private String storeName;

	/**
	 * Creates a new highscore table and loads it from RMS.
	 * 
	 * @param storeName Name of the record store for storing the score table
	 */
	public ScoreTable(String storeName) {
		// The table always holds three entries, and names are exactly 3 characters.
		names = new StringBuffer[3];
		scores = new int[3];
		this.storeName = storeName;

		// Initialize and read scores
		try {
			int i = names.length;
			while (--i >= 0) {
				names[i] = new StringBuffer(3);
				names[i].append("...");
			}
			loadScores();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Returns an array with the names of the top scores.
	 * 
	 * @return top score names
	 */
	public StringBuffer[] getNames() {
		// Returns the live arrays, so callers see later changes.
		return names;
	}

	/**
	 * Returns an array with the top scores.
	 * 
	 * @return top scores
	 */
	public int[] getScores() {
		return scores;
	}

	/**
	 * Adds a new highscore entry to the table.
	 * 
	 * @param name New score name (not null)
	 * @param score New score (positive integer)
	 */
	public void addScore(char[] name, int score) {
		// Look for place in the top scores - scores must be sorted when stored in file
		for (int i = 0; i < 3; i++) {
			// Strict >: a tie ranks below the existing entry. A score of 0 never enters a cleared
			// table.
			if (score > scores[i]) {
				// Shift scores to rank
				int j = names.length;
				// Shifts entries down from the bottom, dropping the last one.
				while (--j > i) {
					names[j].delete(0, 3);
					names[j].append(names[j - 1]);
					scores[j] = scores[j - 1];
				}
				names[i].delete(0, 3);
				names[i].append(name);
				scores[i] = score;
				break;
			}
		}
		// Saves even when the score did not place.
		saveScores();
	}

	/**
	 * Clears the scores and resets them to default.
	 */
	private void clearScores() {
		int i = names.length;
		while (--i >= 0) {
			names[i].delete(0, 3);
			names[i].append("...");
			scores[i] = 0;
		}
	}

	/**
	 * Save scores to RMS. <br>
	 * Deletes the record store and saves all entries again.
	 */
	private void saveScores() {
		RecordStore recordStore = null;
		try {
			// Rewrites all three records so the store holds exactly 3; loadScores treats any other
			// count as empty. If the delete throws, nothing is written, so this relies on the
			// store that loadScores creates.
			RecordStore.deleteRecordStore(storeName);
			recordStore = RecordStore.openRecordStore(storeName, true);
			byte[] data;
			for (int i = 0; i < 3; i++) {
				data = new byte[7];
				// Only the low 8 bits of each character are stored.
				data[0] = (byte) names[i].charAt(0);
				data[1] = (byte) names[i].charAt(1);
				data[2] = (byte) names[i].charAt(2);
				// Big-endian: 70000 = 0x00011170 is stored as 00 01 11 70.
				data[3] = (byte) ((scores[i] >>> 24) & 0xFF);
				data[4] = (byte) ((scores[i] >>> 16) & 0xFF);
				data[5] = (byte) ((scores[i] >>> 8) & 0xFF);
				data[6] = (byte) ((scores[i] >>> 0) & 0xFF);
				recordStore.addRecord(data, 0, data.length);
			}
			recordStore.closeRecordStore();
			System.gc();
		} catch (Exception e) {
			e.printStackTrace();
			// A store left open could not be deleted by the next save.
			if (recordStore != null) {
				try {
					recordStore.closeRecordStore();
				} catch (Exception ce) {
				}
			}
		}
	}

	/**
	 * Loads scores from RMS.
	 */
	private void loadScores() {
		try {
			final RecordStore recordStore = RecordStore.openRecordStore(storeName, true);
			if (recordStore.getNumRecords() != 3) {
				// Start with new clean table
				clearScores();
			}
			else {
				// Read all top scores from file - make sure scores are sorted
				int id = 0;
				// Ordered by compare, highest score first, so id 0 is the top entry.
				RecordEnumeration enu = recordStore.enumerateRecords(null, this, true);
				while (enu.hasNextElement()) {
					byte[] record = enu.nextRecord();
					names[id].setCharAt(0, (char) record[0]);
					names[id].setCharAt(1, (char) record[1]);
					names[id].setCharAt(2, (char) record[2]);
					scores[id] = ((record[3] & 0xFF) << 24) + ((record[4] & 0xFF) << 16) + ((record[5] & 0xFF) << 8)
							+ ((record[6] & 0xFF) << 0);
					id += 1;
				}
			}
			recordStore.closeRecordStore();
			System.gc();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public int compare(byte[] data1, byte[] data2) {
		// Decode scores
		int score1 = ((data1[3] & 0xFF) << 24) + ((data1[4] & 0xFF) << 16) + ((data1[5] & 0xFF) << 8)
				+ ((data1[6] & 0xFF) << 0);
		int score2 = ((data2[3] & 0xFF) << 24) + ((data2[4] & 0xFF) << 16) + ((data2[5] & 0xFF) << 8)
				+ ((data2[6] & 0xFF) << 0);
		if (score1 == score2) return RecordComparator.EQUIVALENT;
		// A smaller score FOLLOWS, which gives descending order.
		if (score1 < score2) return RecordComparator.FOLLOWS;
		return RecordComparator.PRECEDES;
	}

}
