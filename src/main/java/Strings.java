import java.io.DataInputStream;
import java.io.EOFException;
import java.util.Hashtable;

public class Strings
{
	private DataInputStream in;
	private Hashtable table;
	
	// Instantiate a new instance of the Strings class
	public Strings()
	{
		table = new Hashtable();
		try
		{
			//Get a reference to the data file that contains the string pairs
			in = new DataInputStream(Game.midlet.getClass().getResourceAsStream("/data/translate"));	 	
			String str = "";
			
			//While there are lines to read, parse the string pair as determined
			//by the colon and the space following it.  Store the substrings in
			//a hashtable with the string up to the colon acting as a key.
			try
			{
				// Each entry is one UTF string "key: value". The value starts two characters after
				// the first colon, and entries without a colon are skipped. The loop ends on
				// EOFException.
				while((str = in.readUTF()) != null)		
				{
					if(str != null)
					{	
						int indexOfSplit = str.indexOf(':');
						if(indexOfSplit > -1)
						{		
							String key = str.substring(0,indexOfSplit);
							// An entry that ends at the colon makes substring throw, which stops
							// loading with the entries stored so far.
							String value = str.substring(indexOfSplit+2, str.length());
							table.put(key, value);
						}
					}
				}
			}catch (EOFException eofe){}		
			
			//Cleanup
			in.close();
			in = null;
			System.gc();
		}
		catch(Exception e)
		{}
	}
	
	//Given a key, translate it into a value(the translation) and return this to the caller
	public String translate(String key)
	{
		// Returns null for keys that were not loaded.
		return (String)table.get(key);
	}
}
