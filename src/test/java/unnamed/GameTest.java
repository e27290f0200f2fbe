/*
 * Plays the game screen in Phone's emulator, steering Amigo by key presses until a condition on
 * the game's private fields holds, then checks level, lives and score where the game hands over to
 * the menu. Scores follow the game's rule of (level + 1) * 10 per caught coin, so a finished first
 * level is worth 100. Every test starts a new phone, so purchases are refused until the test calls
 * Payment.setPaying.
 */
package unnamed;

import com.siemens.mp.billing.Payment;
import com.siemens.mp.game.Melody;
import com.siemens.mp.game.Vibrator;
import com.wildec.amigo.GameMidlet;

import org.junit.Test;

import static org.junit.Assert.*;

// the game screen, started, paused and ended through the menu
public class GameTest
{
	static int field (String name)
	{
		// Reads a private int field of the running game by reflection; a field of another type
		// fails the cast.
		return (Integer) Phone.get (GameMidlet.game, name);
	}

	// finishes the current level, catching every coin
	static void finishLevel ()
	{
		// The level is read before playing so that the condition can notice when the next level
		// starts.
		int level = field ("level");
		// Playing stops once the level index changes or the game stops running, which covers the
		// next level, a refused purchase and the last level.
		Phone.play (GameMidlet.game, true, "the end of level " + (level + 1),
			() -> field ("level") != level || !(Boolean) Phone.get (GameMidlet.game, "running"));
	}

	static void waitForGame ()
	{
		Phone.waitFor ("the game on screen", () -> Phone.current () == GameMidlet.game);
	}

	static AmigoCanvas startGame ()
	{
		AmigoCanvas canvas = Phone.start ();
		// On a new phone Start opens level one at once, without level selection.
		Phone.choose (canvas, "Start");
		waitForGame ();
		return canvas;
	}

	@Test
	public void startBeginsLevelOneAndStopsTheMusic ()
	{
		startGame ();
		assertFalse (Melody.playing);
		assertEquals (0, Game.state);
		assertEquals (0, field ("level"));
		// A new game begins with four lives.
		assertEquals (4, field ("lives"));
		assertEquals (0, Game.score);
	}

	@Test
	public void steeringCatchingAndLosingLeadToTheNextBoughtLevel ()
	{
		startGame ();
		Game game = GameMidlet.game;
		int column = field ("amigoColumn");
		// Per these assertions, -62 moves Amigo one column right, while '4' and -61 each move it
		// one column left.
		game.keyPressed (-62);
		assertEquals (column + 1, field ("amigoColumn"));
		game.keyPressed ('4');
		game.keyPressed (-61);
		assertEquals (column - 1, field ("amigoColumn"));

		int vibrations = Vibrator.triggered;
		// Steering away lets the coin land beside Amigo: one life goes, and with vibration on in a
		// new phone the vibrator fires once.
		Phone.play (game, false, "a lost life", () -> field ("lives") == 3);
		assertEquals (vibrations + 1, Vibrator.triggered);
		// The first coin on level one is worth (0 + 1) * 10 = 10.
		Phone.play (game, true, "a caught coin", () -> Game.score == 10);

		Payment.setPaying (true);
		// Ten coins make 100; with paying on, the next level is bought and level two starts with
		// the lives that are left.
		finishLevel ();
		assertEquals (1, field ("level"));
		assertEquals (3, field ("lives"));
		assertEquals (100, Game.score);
		Phone.waitForAlert (AmigoCanvas.purchaseThanks [1]);
		waitForGame ();
		// A level-two coin adds (1 + 1) * 10, so 100 becomes 120.
		Phone.play (game, true, "a coin of level 2", () -> Game.score == 120);
	}

	@Test
	public void anUnboughtLevelEndsTheGameAndContinueReplaysIt ()
	{
		AmigoCanvas canvas = startGame ();
		// Unpaid, the purchase of level two is refused and the game ends at score 100.
		finishLevel ();
		Phone.waitForAlert (AmigoCanvas.purchaseErrors [1]);
		assertEquals (0, AmigoCanvas.purchasedLevels);
		// Screen 6 takes the nickname for the score.
		Phone.waitForScreen (canvas, 6);
		assertEquals (100, Game.score);

		// cancel the nickname: the menu offers Continue
		canvas.keyPressed (Phone.LEFT_SOFT);
		Phone.waitForScreen (canvas, 1);
		assertEquals ("Continue", Phone.selected (canvas));
		canvas.keyPressed ('5');
		waitForGame ();
		// Continue replays level one from its saved start, where the score was still 0.
		assertEquals (0, field ("level"));
		assertEquals (0, Game.score);
	}

	@Test
	public void pauseAndContinueReplayTheSavedLevelAlsoAfterARestart ()
	{
		AmigoCanvas canvas = startGame ();
		Payment.setPaying (true);
		Phone.play (GameMidlet.game, false, "a lost life", () -> field ("lives") == 3);
		finishLevel ();
		waitForGame ();
		// Level two was saved at its start with 3 lives and 100 points; this second lost life only
		// changes the running game.
		Phone.play (GameMidlet.game, false, "another lost life", () -> field ("lives") == 2);

		GameMidlet.game.keyPressed (Phone.BACK);
		// The back key sets the pause state 8 and opens the menu with Continue selected.
		assertEquals (8, Game.state);
		Phone.waitFor ("the menu", () -> Phone.current () == canvas && Phone.screen (canvas) == 1);
		assertEquals ("Continue", Phone.selected (canvas));
		// The right soft key selects Continue, which restarts level two with the saved 3 lives,
		// not the 2 that were left.
		canvas.keyPressed (Phone.RIGHT_SOFT);
		waitForGame ();
		assertEquals (1, field ("level"));
		assertEquals (3, field ("lives"));
		assertEquals (100, Game.score);

		// After a restart the progress is read back from the record store, so Continue gives the
		// same values.
		AmigoCanvas restarted = Phone.restart ();
		Phone.choose (restarted, "Continue");
		waitForGame ();
		assertEquals (1, field ("level"));
		assertEquals (3, field ("lives"));
		assertEquals (100, Game.score);
	}

	// the score is saved in two bytes, and each must read back unsigned
	@Test
	public void aSavedScoreComesBackWholeAfterARestart ()
	{
		Phone.start ();
		// 1000 is 3 * 256 + 232; a low byte of 232 read as signed would come back as -24 and give
		// 744.
		AmigoCanvas.saveProgress (4, 2, 1000);
		AmigoCanvas canvas = Phone.restart ();
		Phone.choose (canvas, "Continue");
		waitForGame ();
		assertEquals (4, field ("level"));
		assertEquals (1000, Game.score);
	}

	@Test
	public void startOffersTheReachedLevels ()
	{
		AmigoCanvas canvas = startGame ();
		Payment.setPaying (true);
		finishLevel ();
		// The right soft key pauses the game and shows the main menu.
		GameMidlet.game.keyPressed (Phone.RIGHT_SOFT);
		Phone.waitForScreen (canvas, 1);
		Phone.choose (canvas, "Start");
		// With level two reached, Start opens level selection on screen 5 instead of starting at
		// once, and Back returns to the menu.
		Phone.waitForScreen (canvas, 5);
		Phone.choose (canvas, "Back");
		Phone.waitForScreen (canvas, 1);
		Phone.choose (canvas, "Start");
		Phone.waitForScreen (canvas, 5);
		Phone.choose (canvas, "Level 2");
		waitForGame ();
		assertEquals (1, field ("level"));
		// A chosen level starts afresh with four lives and no score.
		assertEquals (4, field ("lives"));
		assertEquals (0, Game.score);
	}

	@Test
	public void theLastLostLifeEndsTheGame ()
	{
		AmigoCanvas canvas = startGame ();
		Phone.play (GameMidlet.game, false, "no lives", () -> field ("lives") == 0);
		// With score 0 the game reaches the highscores with no key pressed, so no nickname is
		// asked.
		Phone.waitFor ("the highscores", () -> Phone.current () == canvas && Phone.screen (canvas) == 4);
		canvas.keyPressed (Phone.LEFT_SOFT);
		Phone.waitForScreen (canvas, 1);
		// The menu after a lost game is menu 0, the one a new phone shows, because no lives are
		// saved for Continue.
		assertEquals (0, Phone.get (canvas, "activeMenu"));

		Phone.choose (canvas, "Start");
		waitForGame ();
		Phone.play (GameMidlet.game, true, "a caught coin", () -> Game.score == 10);
		Phone.play (GameMidlet.game, false, "no lives", () -> field ("lives") == 0);
		// With 10 points the same end stops at the nickname screen instead.
		Phone.waitForScreen (canvas, 6);
		canvas.keyPressed (Phone.LEFT_SOFT);
		Phone.waitForScreen (canvas, 1);
		assertEquals (0, Phone.get (canvas, "activeMenu"));
	}
}
