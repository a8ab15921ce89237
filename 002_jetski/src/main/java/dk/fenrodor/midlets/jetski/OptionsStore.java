package dk.fenrodor.midlets.jetski;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

/** The options set in this game. */
class OptionsStore {

	/**
	 * Shared through getInstance; each construction reads the record store again.
	 */
	static OptionsStore instance;

	/** Current flag for sound. */
	private boolean soundOn;

	/** Current flag for vibration. */
	private boolean vibrationOn;

	public OptionsStore() {
		load();
	}

	/** Is sound enabled? */
	protected boolean isSoundOn() { return soundOn; }

	/** Is vibration enabled? */
	protected boolean isVibrationOn() { return vibrationOn; }

	/** Change the current sound setting. */
	protected void setSoundOn(boolean on) {
		soundOn = on;
		save();
	}

	/** Change the current vibration setting. */
	protected void setVibrationOn(boolean on) {
		vibrationOn = on;
		save();
	}

	/** Returns singleton instance if this class. */
	protected static OptionsStore getInstance() {
		if (instance == null) {
			instance = new OptionsStore();
		}

		return instance;
	}

	/*
	 * private methods
	 */

	/** Load settings from the persistent record store. */
	private void load() {
		RecordStore db = null;

		try {
			db = RecordStore.openRecordStore("jetski_opt", true);
			// Only the first record is used: byte 0 holds vibration and byte 1 holds sound.
			final RecordEnumeration e = db.enumerateRecords(null, null, true);

			if (e.hasNextElement()) {
				final byte[] buffer = db.getRecord(e.nextRecordId());

				vibrationOn = buffer[0] != 0;
				soundOn = buffer[1] != 0;

			} else {
				/* Use default settings */
				soundOn = true;
				vibrationOn = true;
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// The store is always closed; errors on closing are ignored.
			try {
				if (db != null) {
					db.closeRecordStore();
				}

			} catch (Exception e) {}
		}
	}

	/** Save settings to the persistent record store. */
	private void save() {
		// Same byte layout that load reads.
		final byte[] buffer = new byte[2];
		buffer[0] = (byte) (vibrationOn ? 1 : 0);
		buffer[1] = (byte) (soundOn ? 1 : 0);

		RecordStore db = null;

		try {
			db = RecordStore.openRecordStore("jetski_opt", true);
			final RecordEnumeration e = db.enumerateRecords(null, null, true);

			// Overwrites the first record or adds one, so the store keeps a single record.
			if (e.hasNextElement()) {
				db.setRecord(e.nextRecordId(), buffer, 0, 2);
			} else {
				db.addRecord(buffer, 0, 2);
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (db != null) {
					db.closeRecordStore();
				}

			} catch (Exception e) {}
		}
	}
}
