/*
 * Keeps the music and sound on/off flags, reading them from the speedster_opt record store when
 * the shared instance is created and writing both back in each setter. getInstance creates that
 * instance on first use and returns the same one afterwards.
 */
package dk.fenrodor.midlets.speedster;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

class SettingsStore {
	static SettingsStore instance;

	private boolean sound;
	private boolean music;

	public SettingsStore() {
		loadSettings();
	}

	protected boolean getSound() {
		return sound;
	}

	protected boolean getMusic() {
		return music;
	}

	protected void setSound(boolean value) {
		sound = value;
		saveSettings();
	}

	protected void setMusic(boolean value) {
		music = value;
		saveSettings();
	}

	protected static SettingsStore getInstance() {
		if (instance == null) {
			instance = new SettingsStore();
		}

		return instance;
	}

	private void loadSettings() {
		RecordStore store = null;
		RecordEnumeration enumeration;
		byte raw[];

		try {
			store = RecordStore.openRecordStore("speedster_opt", true);
			enumeration = store.enumerateRecords(null, null, true);

			// Only the first record is read: byte 0 is music and byte 1 is sound, any nonzero byte
			// meaning on. With no record both default to on; if opening or reading fails, the
			// error is printed and any flag not yet read stays false.
			if (enumeration.hasNextElement()) {
				raw = store.getRecord(enumeration.nextRecordId());
				music = raw[0] != 0;
				sound = raw[1] != 0;
			} else {
				sound = true;
				music = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (store != null) {
					store.closeRecordStore();
				}
			} catch (Exception e) {
			}

		}
	}

	private void saveSettings() {
		byte data[] = new byte[2];
		data[0] = music ? (byte) 1 : (byte) 0;
		data[1] = sound ? (byte) 1 : (byte) 0;
		RecordStore store = null;
		RecordEnumeration enumeration;

		try {
			store = RecordStore.openRecordStore("speedster_opt", true);
			enumeration = store.enumerateRecords(null, null, true);

			// Overwrites the first record when one exists, so repeated saves reuse that record
			// instead of adding more.
			if (enumeration.hasNextElement()) {
				store.setRecord(enumeration.nextRecordId(), data, 0, data.length);
			} else {
				store.addRecord(data, 0, data.length);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (store != null) {
					store.closeRecordStore();
				}
			} catch (Exception e) {
			}
		}
	}
}
