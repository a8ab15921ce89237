/*
 * Keeps a three-entry high score list, ordered from highest to lowest, and mirrors it into an RMS
 * record store whose name is given at construction. The constructor fills each slot with "..." and
 * a zero score, then loads the store. addScore inserts into the arrays and then rewrites the whole
 * store. Each record is seven bytes: three name characters and a big-endian score.
 */
package dk.fenrodor.midlets.jetski;

import javax.microedition.rms.RecordComparator;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

public class HighScoreTable
	implements RecordComparator
{
	// ---------------------------------------------------------
	// variables
	//
	private StringBuffer[] names = new StringBuffer[3];
	private int[] scores = new int[3];

	private String storeName;
	
	// ----------------------------------------------------------
	// methods
	//
	public HighScoreTable(String storeName)
	{
		this.storeName = storeName;
		try
		{
			int i = 3;
			while (--i >= 0)
			{
				// Each name holds exactly three characters, because saveScores reads charAt 0 to 2
				// and loadScores overwrites them with setCharAt.
				names[i] = new StringBuffer(3);
				names[i].append("...");
			}

			loadScores();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}


	public StringBuffer[] getNames()
	{
		return names;
	}


	public int[] getScores()
	{
		return scores;
	}


	public void addScore(char[] newName, int newScore)
	{
		for (int i = 0; i < 3; i++)
		{
			// A tie does not beat an existing entry, so with 500, 300, 100 a new 300 takes the
			// third slot and the 100 is dropped.
			if (newScore > scores[i])
			{
				int j = 3;
				// Copies from the bottom up so each entry is moved before the one above overwrites
				// it.
				while (--j > i)
				{
					names[j].delete(0, 3);
					names[j].append(names[j-1]);
					scores[j] = scores[j-1];
				}
				names[i].delete(0, 3);
				names[i].append(newName);
				scores[i] = newScore;
				break;
			}
		}
		
		// The store is rewritten even when the score did not place.
		saveScores();
	}


	private void resetScores()
	{
		int i = 3;
		while (--i >= 0)
		{
			names[i].delete(0, 3);
			names[i].append("...");
			scores[i] = 0;
		}
	}


	private void saveScores()
	{
		RecordStore rs = null;
		try
		{
			// delete the current record store
			RecordStore.deleteRecordStore(storeName);

			// create a new record store
			rs = RecordStore.openRecordStore(storeName, true);

			// The store was just recreated, so it ends up with exactly the three records that
			// loadScores expects.
			for (int i = 0; i < 3; i++)
			{
				byte[] recData = new byte[7];
				recData[0] = (byte) names[i].charAt(0);
				recData[1] = (byte) names[i].charAt(1);
				recData[2] = (byte) names[i].charAt(2);
				// Big-endian split, so 1000 becomes the bytes 0, 0, 3, 232.
				recData[3] = (byte) ((scores[i] >>> 24) & 0xFF);
				recData[4] = (byte) ((scores[i] >>> 16) & 0xFF);
				recData[5] = (byte) ((scores[i] >>>  8) & 0xFF);
				recData[6] = (byte) ((scores[i] >>>  0) & 0xFF);
				rs.addRecord(recData, 0, recData.length);
			}
			rs.closeRecordStore();
			System.gc();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			// A store left open could not be deleted by the next save.
			if (rs != null)
			{
				try
				{
					rs.closeRecordStore();
				}
				catch (Exception ce) {}
			}
		}
	}


	private void loadScores()
	{
		try
		{
			RecordStore rs = RecordStore.openRecordStore(storeName, true);
			// Any other count, such as a newly created empty store, falls back to the defaults.
			if (rs.getNumRecords() != 3)
				resetScores();
			else
			{
				int n = 0;
				// load the records sorted by score
				RecordEnumeration re = rs.enumerateRecords(null, this, true);
				while (re.hasNextElement())
				{
					byte[] recData = re.nextRecord();
					names[n].setCharAt(0, (char) recData[0]);
					names[n].setCharAt(1, (char) recData[1]);
					names[n].setCharAt(2, (char) recData[2]);
					// Masking with 0xFF stops sign extension, so 232 does not read as -24.
					scores[n] =
						((recData[3]&0xFF) << 24)
						+ ((recData[4]&0xFF) << 16)
						+ ((recData[5]&0xFF) << 8)
						+ ((recData[6]&0xFF) << 0);
					n++;
				}
			}

			rs.closeRecordStore();
			System.gc();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}


	/**
	* Compares two high score records by score, higher scores first. Each
	* record holds a three character name followed by a 32 bit score.
	*/
	public int compare(byte[] rec1, byte[] rec2)
	{
		int score1 =
			((rec1[3]&0xFF) << 24)
			+ ((rec1[4]&0xFF) << 16)
			+ ((rec1[5]&0xFF) << 8)
			+ ((rec1[6]&0xFF) << 0);
		int score2 =
			((rec2[3]&0xFF) << 24)
			+ ((rec2[4]&0xFF) << 16)
			+ ((rec2[5]&0xFF) << 8)
			+ ((rec2[6]&0xFF) << 0);

		if (score1 == score2)
			return RecordComparator.EQUIVALENT;
		else if (score1 < score2)
			return RecordComparator.FOLLOWS;
		else
			return RecordComparator.PRECEDES;
	}
}
