/*
 * Reads UTF string entries from /data/translate into a table at construction, for lookup by
 * translate. Each entry is split at its first colon, and the value skips the colon and one more
 * character. Entries without a colon are dropped. End of stream stops reading; any other error is
 * printed and keeps the entries read so far.
 */
import java.io.DataInputStream;
import java.io.EOFException;
import java.util.Hashtable;

public class Translator {
	
	private DataInputStream input;
	
	private Hashtable table = new Hashtable();
	
	public Translator()
	{
		try
		{
			input = new DataInputStream(getClass().getResourceAsStream("/data/translate"));
			String line = "";
			try
			{
				while( (line=input.readUTF()) != null)
				{
					if(line!=null)
					{	
							int delimiterPos = line.indexOf(':');
							if(delimiterPos > -1)
							{
								String key = line.substring(0,delimiterPos);
								String value = line.substring(delimiterPos+2, line.length());
								table.put(key, value);
							}
							
					} 
				}
			} catch(EOFException eofEx){}
			input.close();
			input = null;
			System.gc();
		} catch(Exception e) {System.out.println(e);}
	}
	
	public String translate(String key)
	{
		// Hashtable.get gives null for an unknown key.
		return (String)table.get(key);
	}

}
