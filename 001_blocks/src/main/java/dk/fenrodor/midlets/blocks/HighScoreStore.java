/*
 * Keeps the top three 3-character names and scores in memory and persists them in an RMS record
 * store. The constructor fills placeholder names and then calls loadRecords, which falls back to
 * resetEntries unless the store holds exactly three records. Otherwise it reads them in the order
 * set by compare, highest score first. insertScore shifts lower entries down, writes the new one
 * and calls saveRecords, which recreates the store with three 7-byte records: three name bytes
 * followed by the score as four big-endian bytes.
 */
package dk.fenrodor.midlets.blocks;

import javax.microedition.rms.RecordComparator;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

public class HighScoreStore implements RecordComparator {
  private StringBuffer[] names;
  private int[] scores;

  private String storeName;

  public HighScoreStore(String name) {
    names = new StringBuffer[3];
    scores = new int[3];

    storeName = name;

    try {
      int i = 3;
      for (; --i >= 0;) {
        names[i] = new StringBuffer(3);
        names[i].append("...");
      }

      loadRecords();
    } catch (Exception e) {
      e.printStackTrace();
    }

  }

  public StringBuffer[] getNames() {
    return names;
  }

  public int[] getScores() {
    return scores;
  }

  /**
   * The new entry takes the first slot whose score it strictly beats, so ties keep the older entry
   * above it. For example, scores {300, 200, 100} with 250 give slot 1: 200 moves to slot 2 and
   * 100 is dropped. If no slot is beaten, nothing changes, but the store is still rewritten.
   */
  public void insertScore(char[] chars, int score) {
    int i = 0;
    for (; i < 3; i++) {
      if (score <= scores[i]) {
        continue;
      }

      int j = 3;

      for (; --j > i;) {
        names[j].delete(0, 3);
        names[j].append(names[j - 1]);
        scores[j] = scores[j - 1];
      }

      names[i].delete(0, 3);
      names[i].append(chars);
      scores[i] = score;

      break;
    }
    saveRecords();
  }

  private void resetEntries() {
    int i = 3;
    for (; --i >= 0;) {
      names[i].delete(0, 3);
      names[i].append("...");

      scores[i] = 0;
    }
  }

  private void saveRecords() {
    RecordStore rs = null;
    try {
      // Deleting and recreating the store leaves it holding only the three records written below.
      RecordStore.deleteRecordStore(storeName);
      rs = RecordStore.openRecordStore(storeName, true);

      byte[] buf;
      for (int i = 0; i < 3; i++) {
        buf = new byte[7];

        // Each char is narrowed to a single byte, keeping only its low 8 bits.
        buf[0] = (byte) names[i].charAt(0);
        buf[1] = (byte) names[i].charAt(1);
        buf[2] = (byte) names[i].charAt(2);

        buf[3] = (byte) ((scores[i] >>> 24) & 0xFF);
        buf[4] = (byte) ((scores[i] >>> 16) & 0xFF);
        buf[5] = (byte) ((scores[i] >>> 8) & 0xFF);
        buf[6] = (byte) ((scores[i] >>> 0) & 0xFF);

        rs.addRecord(buf, 0, buf.length);
      }

      rs.closeRecordStore();

      System.gc();
    } catch (Exception e) {
      e.printStackTrace();
      // A store left open could not be deleted by the next save.
      if (rs != null) {
        try { rs.closeRecordStore(); } catch (Exception ce) {}
      }
    }
  }

  private void loadRecords() {
    try {

      RecordStore rs = RecordStore.openRecordStore(storeName, true);

      if (rs.getNumRecords() != 3) {
        resetEntries();
      } else {
        RecordEnumeration re;
        byte[] buf;
        int i = 0;

        // Passing this as the comparator sorts the records by compare, so index 0 receives the
        // highest score.
        re = rs.enumerateRecords(null, this, true);

        while (re.hasNextElement()) {
          buf = re.nextRecord();

          names[i].setCharAt(0, (char) buf[0]);
          names[i].setCharAt(1, (char) buf[1]);
          names[i].setCharAt(2, (char) buf[2]);

          scores[i] = ((buf[3] & 0xFF) << 24) + ((buf[4] & 0xFF) << 16) + ((buf[5] & 0xFF) << 8) + ((buf[6] & 0xFF) << 0);

          i++;
        }
      }

      rs.closeRecordStore();

      System.gc();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Decodes both big-endian scores and returns PRECEDES when rec1 scores higher, which gives a
   * descending order.
   */
  public int compare(byte[] rec1, byte[] rec2) {
    int sc1 = ((rec1[3] & 0xFF) << 24) + ((rec1[4] & 0xFF) << 16) + ((rec1[5] & 0xFF) << 8) + ((rec1[6] & 0xFF) << 0);
    int sc2 = ((rec2[3] & 0xFF) << 24) + ((rec2[4] & 0xFF) << 16) + ((rec2[5] & 0xFF) << 8) + ((rec2[6] & 0xFF) << 0);

    if (sc1 == sc2) {
      return EQUIVALENT;
    }

    if (sc1 < sc2) {
      return FOLLOWS;
    }

    return PRECEDES;
  }

}
