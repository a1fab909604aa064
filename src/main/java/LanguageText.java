/*
 * Loads one language table of key=value pairs from a UTF-16 little-endian text resource into two
 * parallel vectors, and looks keys up by a linear search. Each line ends at a CR LF pair, and a
 * backslash followed by n becomes a newline. The value must be wrapped in one character at each
 * end, such as quotes, which are stripped.
 */
import java.io.DataInputStream;
import java.util.Vector;

public class LanguageText
{
	/**
	 * Parallel vectors: the value for keys at index i is values at index i.
	 */
	public static Vector keys = new Vector();
	public static Vector values = new Vector();
	public final static String[] LANGUAGE_FILES = new String[]{"langENG.txt"};
	public static int languageIndex;

	public static int getLanguageIndex()
	{
		return languageIndex;
	}
	
	public static void loadLanguage(int languageKey)
	{
		try
		{
			languageIndex=languageKey;
			DataInputStream stream = ResourceStore.openResource(LANGUAGE_FILES[languageKey]);
			int signature=stream.readUnsignedShort();
			int c=0;
			// Read big-endian, 0xFFFE is the UTF-16 little-endian byte order mark.
			if(signature !=0xFFFE)
			{
				System.out.println("Not a valid UNICODE file.");
			}
			else
			{				
				while (c == 0)
				{
					boolean flag = true;
					String line = "";
					Character oc= null;
					while (flag)
					{
						try
						{
							// Little-endian UTF-16 character
							int i = stream.readUnsignedByte() + (stream.readUnsignedByte() << 8);
							Character ch = new Character((char)i);
							if (oc == null) oc = ch;
							if (ch.charValue() != '\n' && ch.charValue() != '\r')
							{
								if (ch.charValue() == 'n' && line.length() > 0 && line.charAt(line.length() - 1) == '\\')
								{
									line = line.substring(0, line.length() - 1);
									line += "\n";
								}
								else
								{
									line += ch;
								}
							}
							// A line ends only at CR immediately followed by LF; a lone CR or LF
							// is dropped from the text but does not end the line.
							if (ch.charValue() == '\n' && oc.charValue() == '\r')
							{
								flag = false;
							}
							oc = ch;
						}catch (Exception ex)
						{
							// A read failure, usually end of stream, ends the whole file, but the
							// text read so far is still stored below.
							flag=false;
							c=1;
						}
					}
					if (line != null)
					{
						line = line.trim();
						if (!line.equals(""))
						{
							String key = "";
							String value = "";
							key = line.substring(0, line.indexOf("=")).trim();
							value = line.substring(line.indexOf("=") + 1, line.length()).trim();
							// Drops the first and last characters of the value, its surrounding
							// quotes.
							value = value.substring(1, value.length() - 1);
							keys.addElement(key);
							values.addElement(value);
						}
						line=null;
					}
				}
			}
			ResourceStore.closeStream(stream);
		}catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}
	
	public static String lookup(String key)
	{
		int ks=keys.size();
		if(key!=null)
		{
			for(int i=0;i<ks;i++)
			{
				String v=(String)keys.elementAt(i);
				if(v.equals(key))
				{
					return (String)values.elementAt(i);
				}
			}
		}
		// A missing or null key returns the key itself, so untranslated text shows its key.
		return key;
	}
	
	public static void clear()
	{
		keys.removeAllElements();
		values.removeAllElements();
	}
}
