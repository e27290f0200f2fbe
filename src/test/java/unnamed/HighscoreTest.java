/*
 * Ends games by setting Game.score and calling showTitle(true) as the game does, then types a
 * nickname with digit keys and follows each way of saving the score. The tables are read through
 * the canvas's private HighscoreStore, and Phone.restart shows what the record stores keep. The
 * sending test runs the highscore server on port 18080 only for its own duration.
 */
package unnamed;

import com.siemens.mp.billing.Payment;
import com.sun.net.httpserver.HttpServer;

import highscore.HighscoreServer;

import org.junit.Test;

import static org.junit.Assert.*;

// nickname entry after a game, and saving or sending its score
public class HighscoreTest
{
	// ends a game with the score, as the game does
	static void endGame (AmigoCanvas canvas, int score)
	{
		Game.score = score;
		canvas.showTitle (true);
		Phone.waitForScreen (canvas, 6);
	}

	// saves the nickname and picks a row of the score saving menu
	static void save (AmigoCanvas canvas, String row)
	{
		// The right soft key accepts the nickname and opens the saving menu, screen 7.
		canvas.keyPressed (Phone.RIGHT_SOFT);
		Phone.waitForScreen (canvas, 7);
		Phone.choose (canvas, row);
	}

	static void keys (AmigoCanvas canvas, String keys)
	{
		for (int i = 0; i < keys.length (); i++) {
			// Each character is passed as its own key code, so '2' presses the key 2.
			canvas.keyPressed (keys.charAt (i));
		}
	}

	static String table (AmigoCanvas canvas)
	{
		return ((HighscoreStore) Phone.get (canvas, "highscores")).getTableText ();
	}

	@Test
	public void nicknameEntryCyclesLettersAndCaseClearsAndCancels ()
	{
		AmigoCanvas canvas = Phone.start ();
		endGame (canvas, 120);
		keys (canvas, "222#34##55");
		// The assertion fixes how repeated digits and '#' combine into letters and their case.
		assertEquals ("cDgK", Phone.get (canvas, "nickname"));
		// The left soft key deletes the last letter.
		canvas.keyPressed (Phone.LEFT_SOFT);
		assertEquals ("cDg", Phone.get (canvas, "nickname"));
		keys (canvas, "78787878789");
		// Eleven more keys add only nine letters, leaving twelve in all.
		assertEquals ("cDgPTPTPTPTP", Phone.get (canvas, "nickname"));
		for (int i = 0; i < 12; i++) {
			canvas.keyPressed (Phone.LEFT_SOFT);
		}
		assertEquals ("", Phone.get (canvas, "nickname"));
		assertEquals (6, Phone.screen (canvas));
		// Twelve presses emptied the nickname while staying on screen 6; one more press on the
		// empty nickname leaves for the menu.
		canvas.keyPressed (Phone.LEFT_SOFT);
		Phone.waitForScreen (canvas, 1);
	}

	@Test
	public void aScoreIsSavedLocallyOrNotAndKept ()
	{
		AmigoCanvas canvas = Phone.start ();
		endGame (canvas, 120);
		keys (canvas, "2");
		// Key 2 pressed once gives "a"; saving locally then shows the highscores.
		save (canvas, "Save locally");
		Phone.waitForScreen (canvas, 4);
		assertEquals ("Highscores\n\nLocal\n1. a 120\n\nGlobal", table (canvas));

		endGame (canvas, 150);
		// Do not save returns to the menu and leaves the table as it was.
		save (canvas, "Do not save");
		Phone.waitForScreen (canvas, 1);
		assertEquals ("Highscores\n\nLocal\n1. a 120\n\nGlobal", table (canvas));

		// The table comes back from the record store after a restart.
		assertEquals ("Highscores\n\nLocal\n1. a 120\n\nGlobal", table (Phone.restart ()));
	}

	@Test
	public void sendingNeedsACreditAndTheServerCanProposeAnotherName () throws Exception
	{
		HttpServer server = HighscoreServer.start (18080);
		try {
			AmigoCanvas canvas = Phone.start ();
			endGame (canvas, 70);
			keys (canvas, "2");
			save (canvas, "Send to server");
			Phone.waitForScreen (canvas, 4);
			// Unpaid, sending is refused with purchaseErrors [0], yet the score is still kept
			// locally.
			Phone.waitForAlert (AmigoCanvas.purchaseErrors [0]);
			assertEquals ("Highscores\n\nLocal\n1. a 70\n\nGlobal", table (canvas));

			Payment.setPaying (true);
			endGame (canvas, 90);
			save (canvas, "Send to server");
			Phone.waitForScreen (canvas, 4);
			assertEquals ("Highscores\n\nLocal\n1. a 90\n2. a 70\n\nGlobal\n1. a 90", table (canvas));
			// A paid send leaves 9 credits pending and the next one 8, a count that a restart
			// keeps.
			assertEquals (9, Phone.get (canvas, "pendingCredits"));

			endGame (canvas, 80);
			save (canvas, "Send to server");
			// The server already holds "a", so it answers "a1"; screen 10 shows that name and the
			// right soft key takes it.
			Phone.waitForScreen (canvas, 10);
			assertEquals ("a1", Phone.get (canvas, "nickname"));
			canvas.keyPressed (Phone.RIGHT_SOFT);
			Phone.waitForScreen (canvas, 4);
			String tables = "Highscores\n\nLocal\n1. a 90\n2. a1 80\n3. a 70\n\nGlobal\n1. a 90\n2. a1 80";
			assertEquals (tables, table (canvas));

			AmigoCanvas restarted = Phone.restart ();
			assertEquals (tables, table (restarted));
			assertEquals (8, Phone.get (restarted, "pendingCredits"));
		} finally {
			server.stop (0);
		}
	}
}
