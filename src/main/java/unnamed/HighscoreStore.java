package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.rms.RecordStore;

// the local and the global highscore table, and the sending of a score to the highscore server
public class HighscoreStore
{
	// the entries kept in each table
	private final int tableSize = 10;

	// [0] - local table, [1] - global table
	private final String [] storeNames = { "amigolocal", "amigoglobal" };
	private final String [] tableTitles = { "Local", "Global" };
	private String [][] names = new String [2][tableSize];
	private int [][] scores = new int [2][tableSize];
	private int [] entries = new int [2];

	// the canvas, whose midlet holds the server's URL
	private AmigoCanvas canvas;

	public HighscoreStore (AmigoCanvas canvas)
	{
		this.canvas = canvas;
		load (0);
		load (1);
	}

	// the text of the highscores screen
	public String getTableText ()
	{
		String text = "Highscores";
		for (int table = 0; table < 2; table++) {
			text += "\n\n" + tableTitles [table];
			for (int i = 0; i < entries [table]; i++) {
				text += "\n" + (i + 1) + ". " + names [table][i] + " " + scores [table][i];
			}
		}
		return text;
	}

	public void addLocalEntry (String name, int score)
	{
		add (0, name, score);
	}

	public void addGlobalEntry (String name, int score)
	{
		add (1, name, score);
	}

	public void storeLocal ()
	{
		store (0);
	}

	public void storeGlobal ()
	{
		store (1);
	}

	// Sends the nickname and the score. Returns the nickname the server took, or null without
	// an answer.
	public String submit (String nickname)
	{
		HttpConnection connection = null;
		try {
			// nicknames hold letters, digits, '.' and spaces; only the spaces need encoding
			String name = "";
			for (int i = 0; i < nickname.length (); i++) {
				name += nickname.charAt (i) == ' ' ? "%20" : nickname.substring (i, i + 1);
			}
			connection = (HttpConnection) Connector.open (canvas.midlet.getAppProperty ("Highscore-URL")
				+ "?name=" + name + "&score=" + Game.score);
			if (connection.getResponseCode () != HttpConnection.HTTP_OK) return null;
			InputStream in = connection.openInputStream ();
			StringBuffer answer = new StringBuffer ();
			for (int c = in.read (); c != -1; c = in.read ()) {
				answer.append ((char) c);
			}
			in.close ();
			return answer.toString ().trim ();
		} catch (Exception e) {
			return null;
		} finally {
			try {
				connection.close ();
			} catch (Exception e) {
			}
		}
	}

	// puts the entry in its place, below the equal scores
	private void add (int table, String name, int score)
	{
		int i = entries [table];
		if (i == tableSize) {
			if (score <= scores [table][tableSize - 1]) return;
			i--;
		} else {
			entries [table]++;
		}
		for (; i > 0 && scores [table][i - 1] < score; i--) {
			names [table][i] = names [table][i - 1];
			scores [table][i] = scores [table][i - 1];
		}
		names [table][i] = name;
		scores [table][i] = score;
	}

	private void load (int table)
	{
		try {
			RecordStore store = RecordStore.openRecordStore (storeNames [table], true);
			if (store.getNumRecords () > 0) {
				DataInputStream in = new DataInputStream (new ByteArrayInputStream (
					store.enumerateRecords (null, null, false).nextRecord ()));
				entries [table] = in.readInt ();
				for (int i = 0; i < entries [table]; i++) {
					names [table][i] = in.readUTF ();
					scores [table][i] = in.readInt ();
				}
			}
			store.closeRecordStore ();
		} catch (Exception e) {
		}
	}

	// Deleting first leaves one record, as AmigoCanvas.saveData does.
	private void store (int table)
	{
		try {
			RecordStore.deleteRecordStore (storeNames [table]);
		} catch (Exception e) {
		}
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream ();
			DataOutputStream out = new DataOutputStream (bytes);
			out.writeInt (entries [table]);
			for (int i = 0; i < entries [table]; i++) {
				out.writeUTF (names [table][i]);
				out.writeInt (scores [table][i]);
			}
			byte [] data = bytes.toByteArray ();
			RecordStore store = RecordStore.openRecordStore (storeNames [table], true);
			store.addRecord (data, 0, data.length);
			store.closeRecordStore ();
		} catch (Exception e) {
		}
	}
}
