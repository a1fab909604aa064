/*
 * Keeps an in-memory table of lowercase string keys to byte arrays and saves it to a record store,
 * where each entry takes two consecutive records, the key first and then the value. Ints are
 * stored as four big-endian bytes plus a checksum byte. load and save report progress on a 0 to
 * 256 scale through GameCanvas.showProgress. The class also opens packaged resources under /res/.
 */
import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.rms.RecordStore;

public class ResourceStore
{
	public static String RECORD_STORE_NAME = "Kiloo.LimboKing";
	public static Vector keys = new Vector();
	public static Vector values = new Vector();
	public static int revision;
	public static int unusedCounter;
	
	public static DataInputStream openResource(String path)
	{
		try
		{
			InputStream stream = "".getClass().getResourceAsStream("/res/" + path);
			return new DataInputStream(stream);
		}
		catch (Exception ex)
		{
			GameView.showError("Res.openResource error: " + ex.toString());
		}
		return null;
	}
	
	public static boolean closeStream(DataInputStream stream)
	{
		try
		{
			stream.close();
			stream = null;
			return true;
		}
		catch (Exception ex) { }
		return false;
	}
	
	/**
	 * Reads until the buffer is full or the stream ends; returns true only when every byte was
	 * filled.
	 */
	public static boolean readFully(DataInputStream stream, byte[] buffer)
	{
		int pos = 0;
		try
		{
			int b = 0;
			do
			{
				b = stream.read(buffer, pos, buffer.length - pos);
				pos += b;
			} while (b != -1 && pos < buffer.length);
			return pos == buffer.length;
		}
		catch (Exception ex)
		{
			GameView.showError("Res.readResource error: " + ex.toString());
		}
		return false;
	}


	public static int progress;
	/**
	 * Checked first because openRecordStore with true would create an empty store.
	 */
	private static boolean storeExists()
	{
		String[] names = RecordStore.listRecordStores();
		if (names == null) return false;
		for (int i = 0; i < names.length; i++)
		{
			if (RECORD_STORE_NAME.equals(names[i])) return true;
		}
		return false;
	}

	// Each entry occupies two records: the key, then its value
	public static boolean load()
	{
		if (!storeExists()) return false;
		try
		{
			RecordStore rs = RecordStore.openRecordStore(RECORD_STORE_NAME, true);
			int numRecords = rs.getNumRecords();
			// Records are paired, so an odd trailing record is ignored.
			int numEntries = numRecords / 2;
			for (int i = 0; i < numEntries; i++)
			{
				// Progress on a 256 scale; with 4 entries it is 64 after the first.
				progress = 256 * (i + 1) / numEntries;
				GameCanvas.showProgress();
				// Record IDs start at 1, so entry i has its key at 2i+1 and its value at 2i+2.
				String key = new String(rs.getRecord(i * 2 + 0 + 1));
				byte[] value = rs.getRecord(i * 2 + 1 + 1);
				ResourceStore.putBytes(key, value);
			}
			rs.closeRecordStore();
		}
		catch (Exception ex)
		{
			return false;
		}
		// Counts each completed load or save.
		revision++;
		progress = 0;
		return true;
	}


	public static void save()
	{
		RecordStore rs = null;
		try
		{
			rs = RecordStore.openRecordStore(RECORD_STORE_NAME, true);
			int numRecords = rs.getNumRecords();
			int numEntries = numRecords / 2;
			int step = 0;
			// numEntries becomes the number of pairs to write: existing pairs overwritten plus new
			// ones appended.
			if (keys.size() - numRecords / 2 > 0) numEntries += keys.size() - numRecords / 2;
			// Overwrites existing pairs in place, in table order; surplus stored pairs beyond
			// keys.size() are left untouched.
			for (int i = 0; i < numRecords / 2 && i < keys.size(); i++)
			{
				progress = 256 * (step + 1) / numEntries;
				GameCanvas.showProgress();
				
				byte key[] = ((String)keys.elementAt(i)).getBytes();
				byte value[] = (byte[])values.elementAt(i);
				
				rs.setRecord(i * 2 + 0 + 1, key, 0, key.length);
				rs.setRecord(i * 2 + 1 + 1, value, 0, value.length);
				step++;
			}
			// Appends the remaining entries, key then value, to keep the two-record pairing.
			for (int i = 0; i < keys.size() - numRecords / 2; i++)
			{
				progress = 256 * (step + 1) / numEntries;
				GameCanvas.showProgress();
				
				byte key[] = ((String)keys.elementAt(i + numRecords / 2)).getBytes();
				byte value[] = (byte[])values.elementAt(i + numRecords / 2);
				
				rs.addRecord(key, 0, key.length);
				rs.addRecord(value, 0, value.length);
				step++;
			}
			rs.closeRecordStore();
			rs = null;
		}
		catch (Exception ex)
		{
			try { if (rs != null) rs.closeRecordStore(); } catch (Exception e) { }
		}
		revision++;
		progress = 0;
	}

	public static byte[] getRecord(String key)
	{
		// Lowercased as in putBytes, so lookups ignore case.
		key = key.toLowerCase();
		for (int i = 0; i < keys.size(); i++)
		{
			if (((String)keys.elementAt(i)).equals(key)) return (byte[])values.elementAt(i);
		}
		return null;
	}


	public static String getString(String key)
	{
		byte[] data = getRecord(key);
		if (data != null) return new String(data);
		return null;
	}


	// Reads a big-endian int followed by a checksum byte; returns 0 if the checksum fails
	public static int getInt(String key)
	{
		byte[] data = getRecord(key);
		if (data != null)
		{
			int b1 = 0;
			if (data[0] < 0)
			{
			b1 = data[0] + 256;
			}
			else
			{
			b1 = data[0];
			}
			int b2 = 0;
			if (data[1] < 0)
			{
			b2 = data[1] + 256;
			}
			else
			{
			b2 = data[1];
			}
			int b3 = 0;
			if (data[2] < 0)
			{
			b3 = data[2] + 256;
			}
			else
			{
			b3 = data[2];
			}
			int b4 = 0;
			if (data[3] < 0)
			{
			b4 = data[3] + 256;
			}
			else
			{
			b4 = data[3];
			}
			int chSum = (15 - (b1 & 0xF)) + (64 - (b2 & 0xF)) + (32 - (b3 & 0xF)) + (15 - (b4 & 0xF));
			int chSumNum = 0;
			if (data[4] < 0)
			{
			chSumNum = data[4] + 256;
			}
			else
			{
			chSumNum = data[4];
			}
			if (chSum != chSumNum)
			{
			return 0;
			}
			return (b1 << 24) + (b2 << 16) + (b3 << 8) + (b4 << 0);
		}
		return 0;
	}

	public static void putString(String key, String value)
	{
		putBytes(key, value.getBytes());
	}

	public static void putInt(String key, int value)
	{
		int b1 = (value >> 24) & 0xFF;
		int b2 = (value >> 16) & 0xFF;
		int b3 = (value >> 8) & 0xFF;
		int b4 = (value >> 0) & 0xFF;
		// The sum always lies between 66 and 126, so it fits in one byte.
		int checkSum = ((15 - (b1 & 0xF)) + (64 - (b2 & 0xF))
		+ (32 - (b3 & 0xF)) + (15 - (b4 & 0xF))) & 0xFF;
		
		byte[] data = new byte[]{(byte)b1, (byte)b2, (byte)b3, (byte)b4, (byte)checkSum};
		putBytes(key, data);
	}

	/**
	 * Replaces an existing key's value in place and otherwise appends, so table order stays stable
	 * and save can overwrite stored records by position.
	 */
	public static void putBytes(String key, byte[] value)
	{
		key = key.toLowerCase();
		for (int i = 0; i < keys.size(); i++)
		{
			String top = (String)keys.elementAt(i);
			if (top.equals(key))
			{
				values.setElementAt(value, i);
				return;
			}
		}
		keys.addElement(key);
		values.addElement(value);
	}
}
