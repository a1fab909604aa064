/*
 * Reads packed resource bundles into a shared table keyed by entry name, and decodes sprite
 * entries into frame images plus size, offset and extent rectangles. load reads a header of body
 * sizes, kinds and names, then reads each body in header order. Sprite kinds go through
 * readSprite; other kinds are kept as byte arrays, and getSprite and getData look entries up
 * afterwards. Every read goes through readByte, readShort, readInt or readFully, which feed
 * advanceProgress, so a load asked for progress moves the view's percentage as bodies are read.
 */
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Image;

public final class ResourceLoader
{
	/**
	 * Bits of a sprite's flags bytes: in the header byte only FLAG_EXTENTS is tested, for a shared
	 * clip rectangle; in each frame's byte the offset bits announce x and y shorts, and
	 * FLAG_EXTENTS announces the frame's own extents.
	 */
	public static final int FLAG_EXTENTS = 0x04;
	public static final int FLAG_OFFSET_Y = 0x02;
	public static final int FLAG_OFFSET_X = 0x01;
	
	public Hashtable resources;
	public Hashtable cache;
	public String loadedPath;
	
	public int formatVersion = 3;
	
	public static final String SIGNATURE_SPRITE = "jfhs";
	public static final String SIGNATURE_DATA = "jfo";

	public int progressTotal, progressDone;
	
	public String[] bufferes;
	public Vector pendingList = null;
	public Vector pendingSet = null;
	
	
	//-------------------------------------------------------------------------
	
	public static final int KIND_ZERO = 0x00;
	public static final int KIND_SPRITE = 0x04;
	public static final int KIND_ONE = 0x01;
	public static final int KIND_TWO = 0x02;
	public static final int KIND_FOUR_ALT = 0x04;
	
	// slots of a loaded sprite array
	public static final int SPRITE_FRAMES = 0;
	/**
	 * Slot 0 holds the Image[] frames, slot 1 the whole sprite's {0, 0, width, height}, slot 2
	 * per-frame offset rects {x, y, image width, image height} and slot 3 per-frame extent rects;
	 * slots 2 and 3 stay null when no frame needs them.
	 */
	public static final int SPRITE_SIZE = 1;
	public static final int SPRITE_OFFSETS = 2;
	public static final int SPRITE_EXTENTS = 3;
	
	//-------------------------------------------------------------------------
	
	private ResourceLoader()
	{
	}
	
	//-------------------------------------------------------------------------
	
	public static ResourceLoader instance = null;
	
	//-------------------------------------------------------------------------
	
	public static ResourceLoader getInstance()
	{
		if (instance == null)
		{
			instance = new ResourceLoader();
		}
		
		return instance;
	}
	
	//-------------------------------------------------------------------------
	
	public static void release()
	{
		if (instance != null)
		{
			instance = null;
		}
	}
	
	//-------------------------------------------------------------------------
	/**
	 * Adds 256 if num is negative.
	 * 
	 * @param num	any byte number
	 * @return		number in range 00-FF
	 */
	public static final int toUnsigned(byte num)
	{
		if (num < 0)
		{
			return num + 256;
		}
		return num;
	}
	
	//-------------------------------------------------------------------------
	
	public final int readInt(InputStream in) throws IOException
	{
		advanceProgress(4);
		// Four bytes big-endian, first byte highest: 00 00 01 2C gives 300.
		return ((in.read() & 0xFF) << 24) | ((in.read() & 0xFF) << 16) | ((in.read() & 0xFF) << 8) | (in.read() & 0xFF);
	}
	
	//-------------------------------------------------------------------------
	
	public final int readShort(InputStream in) throws IOException
	{
		advanceProgress(2);
		return ((in.read() & 0xFF) << 8) | (in.read() & 0xFF);
	}
	
	//-------------------------------------------------------------------------
	
	public final int readByte(InputStream in) throws IOException
	{
		advanceProgress(1);
		return in.read();
	}
	
	//-------------------------------------------------------------------------
	
	public final int readFully(InputStream in, byte[] buf) throws IOException
	{
		// Fills buf in reads of at most 1024 bytes, counting each toward progress; at end of
		// stream it returns the count got so far, which load checks against the header size.
		int offset = 0;
		
		do
		{
			int size = (buf.length - offset);
			
			if (size > 1024)
			{
				size = 1024;
			}
			int read = in.read(buf, offset, size);
			
			if (read < 1)
			{
				return offset;
			}
			offset += read;
			advanceProgress(read);
		} while (offset < buf.length);
		
		return offset;
	}
	
	public static final int readShortBE(byte[] b, int ptr)
	{
		return (toUnsigned(b[ptr++]) << 8) |
			toUnsigned(b[ptr]);
	}
	
	public static final int readIntBE(byte[] b, int ptr)
	{
		return (toUnsigned(b[ptr++]) << 24) |
			(toUnsigned(b[ptr++]) <<      16) |
			(toUnsigned(b[ptr++]) <<       8) |
			toUnsigned(b[ptr]);
	}

	public static final int countSetBits(int value)
	{
		int result = 0;
		// The unsigned shift brings in zeros, so a negative value ends after 32 steps; 0x05 gives
		// 2.
		while (value != 0)
		{
			if ((value & 1) != 0)
			{
				++result;
			}
			value = value >>> 1; // unsigned
		}
		return result;
	}
	
	//-------------------------------------------------------------------------
	
	private Object[] readSprite(InputStream in, int filesize) throws IOException
	{
		// Reads, in order: a frame-count byte, width and height shorts, a header flags byte with
		// an optional clip of four shorts, then per frame a flags byte, optional x and y offset
		// shorts, four optional extents shorts, an int length and that many encoded image bytes
		// for Image.createImage.
		int flags, frameCount, x, y, width, height;
		
		Image[] frames;
		int[] size, clip;
		int[][] offsets = null;
		int[][] extents = null;
		Object[] result = { null, null, null, null };
		
		frameCount = readByte(in);
		frames = new Image[frameCount];
		result[SPRITE_FRAMES] = frames;
		
		x = 0; y = 0;
		width = readShort(in);
		height = readShort(in);
		
		size = new int[] { x, y, width, height };
		result[SPRITE_SIZE] = size;
		
		clip = null;
		flags = readByte(in);
		
		// FLAG_EXTENTS in the header flags means a shared clip rect follows; once set, every frame
		// gets an extents entry.
		if ((flags & FLAG_EXTENTS) != 0)
		{
			x = readShort(in);
			y = readShort(in);
			width = readShort(in);
			height = readShort(in);
			clip = new int[] { x, y, width, height };
		}
		
		for (int i = 0, wanted; i < frames.length; i++)
		{
			flags = readByte(in);
			
			// FLAG_OFFSET_X and FLAG_OFFSET_Y say an x or a y offset short follows; an offset of (0, 0)
			// stores nothing.
			if ((flags & (FLAG_OFFSET_X | FLAG_OFFSET_Y)) != 0)
			{
				if (offsets == null)
				{
					offsets = new int[frames.length][];
					for (int j = 0; j < offsets.length; j++)
					{
						offsets[i] = null;
					}
					result[SPRITE_OFFSETS] = offsets;
				}
				
				x = 0; y = 0;
				if ((flags & FLAG_OFFSET_X) != 0)
				{
					x = readShort(in);
				}
				if ((flags & FLAG_OFFSET_Y) != 0)
				{
					y = readShort(in);
				}
				
				wanted = x | y;
				
				if (wanted != 0)
				{
					offsets[i] = new int[] { x, y, 0, 0 };
				}
			}
			
			// The extents array appears at the first frame when a header clip exists, otherwise at
			// the first frame with its own extents; frames before that keep null, and
			// Sprite.getFrameBounds falls back to their offset rect.
			if ((extents == null) && ((clip != null) || ((flags & FLAG_EXTENTS) != 0)))
			{
				extents = new int[frames.length][];
				for (int j = 0; j < extents.length; j++)
				{
					extents[i] = null;
				}
				result[SPRITE_EXTENTS] = extents;
			}
			
			if ((flags & FLAG_EXTENTS) != 0)
			{
				x = readShort(in);
				y = readShort(in);
				width = readShort(in);
				height = readShort(in);
				extents[i] = new int[] { x, y, width, height };
			}
			else if (extents != null)
			{
				// Frames without their own extents share the one header clip array, so a change to
				// it reaches all of them; with no header clip this stores null.
				extents[i] = clip;
			}
			
			byte[] data = new byte[readInt(in)];
			
			readFully(in, data);
			frames[i] = Image.createImage(data, 0, data.length);
			
			data = null;
			wanted = 0;
			
			// An offset rect is kept when the frame has a nonzero offset or its image size differs
			// from the sprite's: a 16x20 image in a 32x32 sprite gets {0, 0, 16, 20}, and x offset
			// 3 on a 32x32 image gives {3, 0, 32, 32}.
			if (((offsets != null) && (offsets[i] != null))
				|| (frames[i].getWidth() != size[2]) || (frames[i].getHeight() != size[3]))
			{
				wanted |= 1;
			}
			if (wanted != 0)
			{
				if ((offsets == null) && (wanted != 0))
				{
					offsets = new int[frames.length][];
					for (int j = 0; j < offsets.length; j++)
					{
						offsets[i] = null;
					}
					result[SPRITE_OFFSETS] = offsets;
				}
				if (offsets[i] == null)
				{
					offsets[i] = new int[] { 0, 0, frames[i].getWidth(), frames[i].getHeight() };
				}
				else
				{
					offsets[i][2] = frames[i].getWidth();
					offsets[i][3] = frames[i].getHeight();
				}
			}
		}
		return result;
	}
	
	//-------------------------------------------------------------------------
	
	public void clear()
	{
		resources = null;
		loadedPath = null;
		System.gc();
	}
	
	public void load(String path, boolean progress) throws IOException
	{
		if (path.equals(loadedPath))
		{
			return;
		}
		
		// The old table is dropped before the stream is opened, so a failed load never leaves the
		// previous entries in place.
		clear();

		int resourceCount;
		
		InputStream in = path.getClass().getResourceAsStream(path);

		if (in == null)
		{
			throw new IOException(path + " not found");
		}

		// read in header size and resource count
		
		int headerSize = (readByte(in) << 24) + (readByte(in) << 16) + (readByte(in) << 8) + readByte(in); 
		resourceCount = (readByte(in) << 8) + readByte(in);
		
		byte[] data = new byte[headerSize];
		
		if (readFully(in, data) != headerSize)
		{
			throw new IOException();
		}
		
		int p = 0;
		
		if (progress)
		{
			// The total is the sum of body sizes in the header, so the percentage tracks only the
			// bodies read after it.
			beginProgress(sumEntrySizes(data));
		}
		else
		{
			endProgress();
		}
		
		// allocate resources
		
		resources = new Hashtable(resourceCount);
		
		for (int i = 0, filesize, kind, namesize; i < resourceCount; i++)
		{
			// Each header entry is a 4-byte big-endian body size, a kind byte, a name-length byte
			// and that many ISO8859_1 name bytes; bodies follow the header in the same order.
			filesize = (toUnsigned(data[p++]) << 24)
				+ (toUnsigned(data[p++]) << 16)
				+ (toUnsigned(data[p++]) << 8)
				+ toUnsigned(data[p++]);

			kind = data[p++];
			
			namesize = toUnsigned(data[p++]);
			String name = new String(data, p, namesize, "ISO8859_1");
			p += namesize;
			
			switch (kind) {
				case KIND_SPRITE :
					resources.put(name, readSprite(in, filesize));
					break;
				default	:
					byte[] fdata = new byte[filesize];
					readFully(in, fdata);
					resources.put(name, fdata);
			}
		}
		
		in.close();

		endProgress();
	}
	
    private static int sumEntrySizes(final byte[] data)
    {
        // Walks the same entry layout as load, skipping kind and name and totalling body sizes;
        // entries of 1200 and 800 bytes give 2000.
        int size = 0;
        for (int p = 0; p < data.length; )
        {
            final int filesize = (toUnsigned(data[p++]) << 24)
                + (toUnsigned(data[p++]) << 16)
                + (toUnsigned(data[p++]) << 8)
                + toUnsigned(data[p++]);
            p++;//kind;
            final int namesize = toUnsigned(data[p++]);
            p += namesize;
            size += filesize;
        }
        return size;
    }

	//-------------------------------------------------------------------------

	public Object[] loadSprite(String path) throws IOException
	{
		// Parses a file holding only the sprite layout, with no bundle header, and returns it
		// without adding it to resources.
		InputStream in = path.getClass().getResourceAsStream(path);

		if (in == null)
		{
			throw new IOException(path + " not found");
		}
		try
		{
			return readSprite(in, 0);
		}
		finally
		{
			in.close();
		}
	}
	
	//-------------------------------------------------------------------------
	
	public Object[] getSprite(String name)
	{
		// Looks up the lower-cased name, so a sprite is found only under a lower-case entry name;
		// getData uses the name as given.
		Object[] data = (Object[])resources.get(name.toLowerCase());
		
		if (data == null)
		{
			throw new RuntimeException("sprite \"" + name + "\" not loaded");
		}
		return data;
	}
	
	//-------------------------------------------------------------------------
	
	public byte[] getData(String name)
	{
		byte[] data = (byte[])resources.get(name);
		
		if (data == null)
		{
			throw new RuntimeException("data \"" + name + "\" not loaded");
		}
		return data;
	}
	
	//-------------------------------------------------------------------------
	
	private void beginProgress(final int total)
	{
		progressTotal = total;
		progressDone = 0;
		GameView.getInstance().setProgress(0, true);
	}
	
	private void endProgress()
	{
		progressTotal = -1;
	}
	
	private void advanceProgress(final int delta)
	{
		if (progressTotal > 0)
		{
			progressDone += delta;
			// 500 of 2000 bytes gives 25; the view is set only when that whole percentage changes,
			// not on every read.
			final int percent = progressDone * 100 / progressTotal;
			final GameView view = GameView.getInstance();
			if (percent != view.getProgress())
			{
				view.setProgress(percent, true);
			}
		}
	}
}
