/*
 * Starts a new phone for each test and walks the main menu with arrow, digit and soft keys,
 * checking each screen it opens by its number once it has slid in. Options, purchases and
 * highscores are checked again after Phone.restart, which keeps the record stores, so these tests
 * also cover what the canvas saves. Music, light and vibration are observed through the static
 * flags and counters of the phone's melody, light and vibrator classes.
 */
package unnamed;

import com.siemens.mp.billing.Payment;
import com.siemens.mp.game.Light;
import com.siemens.mp.game.Melody;
import com.siemens.mp.game.Vibrator;
import com.wildec.amigo.GameMidlet;

import org.junit.Test;
import org.microemu.MIDletBridge;

import static org.junit.Assert.*;

// the main menu and the screens it opens
public class MenuTest
{
	@Test
	public void startShowsTheIntroThenTheMainMenuWithMusic ()
	{
		AmigoCanvas canvas = Phone.start ();
		assertEquals (0, Phone.get (canvas, "activeMenu"));
		assertEquals ("Start", Phone.selected (canvas));
		// The menu music plays on a new phone, since sounds start switched on.
		assertTrue (Melody.playing);
		// The soft key font was loaded when the game screen was made.
		assertNotNull (Game.fontImage);
	}

	@Test
	public void arrowsAndDigitsMoveTheSelection ()
	{
		AmigoCanvas canvas = Phone.start ();
		// -60 moves the selection down one row, and '8' does too.
		canvas.keyPressed (-60);
		Phone.waitFor ("Options", () -> Phone.selected (canvas).equals ("Options"));
		canvas.keyPressed ('8');
		Phone.waitFor ("Buy Levels", () -> Phone.selected (canvas).equals ("Buy Levels"));
		// '2' and -59 move it up; Options lies just below Start.
		canvas.keyPressed ('2');
		Phone.waitFor ("Options again", () -> Phone.selected (canvas).equals ("Options"));
		canvas.keyPressed (-59);
		Phone.waitFor ("Start", () -> Phone.selected (canvas).equals ("Start"));
		canvas.keyPressed ('8');
		Phone.waitFor ("Options at last", () -> Phone.selected (canvas).equals ("Options"));
		// -26 selects the row, as '5' does, and opens Options on screen 2.
		canvas.keyPressed (-26);
		Phone.waitForScreen (canvas, 2);
	}

	@Test
	public void optionsSwitchSoundVibrationAndLightAndAreKept ()
	{
		AmigoCanvas canvas = Phone.start ();
		Phone.choose (canvas, "Options");
		Phone.waitForScreen (canvas, 2);
		// Each option row shows its current state, so choosing "Sounds On" switches sounds off and
		// stops the music.
		Phone.choose (canvas, "Sounds On");
		assertFalse (Melody.playing);
		Phone.choose (canvas, "Vibration On");
		Phone.choose (canvas, "Illumination On");
		// Choosing "Illumination On" switches the light off.
		assertFalse (Light.on);
		canvas.keyPressed (Phone.LEFT_SOFT);
		Phone.waitForScreen (canvas, 1);
		assertFalse (Melody.playing);

		canvas = Phone.restart ();
		// All three flags, sounds, vibration and illumination, come back off after a restart, and
		// neither the music nor the light is started.
		assertArrayEquals (new boolean [] { false, false, false }, canvas.optionFlags);
		assertFalse (Light.on);
		assertFalse (Melody.playing);
		// no vibration on a lost life now
		int vibrations = Vibrator.triggered;
		Phone.choose (canvas, "Start");
		// With vibration off, a lost life no longer triggers the vibrator.
		Phone.play (GameMidlet.game, false, "a lost life", () -> (Integer) Phone.get (GameMidlet.game, "lives") == 3);
		assertEquals (vibrations, Vibrator.triggered);
		// The right soft key pauses the game and returns to the menu.
		GameMidlet.game.keyPressed (Phone.RIGHT_SOFT);
		Phone.waitForScreen (canvas, 1);

		Phone.choose (canvas, "Options");
		Phone.waitForScreen (canvas, 2);
		Phone.choose (canvas, "Sounds Off");
		// Switching sounds back on plays the music at once.
		assertTrue (Melody.playing);
	}

	@Test
	public void buyLevelsIsRefusedUnpaidAndGoneAfterTheFourthPurchase ()
	{
		AmigoCanvas canvas = Phone.start ();
		Phone.choose (canvas, "Buy Levels");
		// Unpaid, Buy Levels shows purchaseErrors [1] and buys nothing.
		Phone.waitForAlert (AmigoCanvas.purchaseErrors [1]);
		assertEquals (0, AmigoCanvas.purchasedLevels);

		Payment.setPaying (true);
		for (int bought = 1; bought <= 4; bought++) {
			// Each purchase has to finish and the menu return before Buy Levels is chosen again.
			Phone.waitFor ("the menu again", () -> !(Boolean) Phone.get (canvas, "purchaseRequested") && Phone.screen (canvas) == 1);
			Phone.choose (canvas, "Buy Levels");
			final int count = bought;
			Phone.waitFor ("purchase " + bought, () -> AmigoCanvas.purchasedLevels == count);
			// Each purchase shows the thanks for its own count.
			Phone.waitForAlert (AmigoCanvas.purchaseThanks [bought]);
		}
		Phone.waitFor ("the menu without Buy Levels", () -> !(Boolean) Phone.get (canvas, "purchaseRequested") && Phone.screen (canvas) == 1);
		// After four purchases the menu is menu 2, which has no Buy Levels row; a restart keeps
		// both the count and that menu.
		assertEquals (2, Phone.get (canvas, "activeMenu"));

		AmigoCanvas restarted = Phone.restart ();
		assertEquals (4, AmigoCanvas.purchasedLevels);
		assertEquals (2, Phone.get (restarted, "activeMenu"));
	}

	@Test
	public void highscoresShowTheTablesAndAnyKeyGoesBack ()
	{
		AmigoCanvas canvas = Phone.start ();
		Phone.choose (canvas, "Highscores");
		Phone.waitForScreen (canvas, 4);
		// The first wrapped line is the title of the tables' text.
		assertEquals ("Highscores", ((java.util.Vector) Phone.get (canvas, "wrappedLines")).elementAt (0));
		canvas.keyPressed (Phone.LEFT_SOFT);
		Phone.waitForScreen (canvas, 1);
	}

	@Test
	public void instructionsScrollAndAboutGoesBack ()
	{
		AmigoCanvas canvas = Phone.start ();
		Phone.choose (canvas, "Instructions");
		Phone.waitForScreen (canvas, 3);
		canvas.keyPressed ('8');
		// '8' scrolls the instructions to a negative offset, and -59 scrolls back to the top at 0.
		assertTrue ((Integer) Phone.get (canvas, "listScroll") < 0);
		canvas.keyPressed (-59);
		assertEquals (0, Phone.get (canvas, "listScroll"));
		canvas.keyPressed (Phone.BACK);
		Phone.waitForScreen (canvas, 1);
		Phone.choose (canvas, "About");
		Phone.waitForScreen (canvas, 8);
		// Any key on About, here '5', returns to the menu.
		canvas.keyPressed ('5');
		Phone.waitForScreen (canvas, 1);
	}

	@Test
	public void quitAsksOnTheBackKeyAndEnds ()
	{
		AmigoCanvas canvas = Phone.start ();
		// The back key on the menu opens the quit question, screen 11, and the right soft key
		// cancels it.
		canvas.keyPressed (Phone.BACK);
		Phone.waitForScreen (canvas, 11);
		canvas.keyPressed (Phone.RIGHT_SOFT);
		Phone.waitForScreen (canvas, 1);
		canvas.keyPressed (Phone.BACK);
		Phone.waitForScreen (canvas, 11);
		// The left soft key confirms, and the emulator no longer runs this MIDlet.
		canvas.keyPressed (Phone.LEFT_SOFT);
		assertNotSame (canvas.midlet, MIDletBridge.getCurrentMIDlet ());

		AmigoCanvas again = Phone.start ();
		// The Quit row ends the MIDlet without asking first.
		Phone.choose (again, "Quit");
		assertNotSame (again.midlet, MIDletBridge.getCurrentMIDlet ());
	}
}
