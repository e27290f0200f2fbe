package unnamed;

import com.siemens.mp.billing.Payment;
import com.wildec.amigo.GameMidlet;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Displayable;

import org.microemu.MIDletBridge;
import org.microemu.RecordStoreManager;
import org.microemu.app.Common;
import org.microemu.app.Headless;

import static org.junit.Assert.assertTrue;

// Runs the MIDlet in MicroEmulator's headless emulator and drives its screens as a player would.
public class Phone
{
	static final String [] ARGS = { "-d", "org/microemu/device/default/siemens.xml", "--rms", "memory",
		"--appclassloader", "system", "com.wildec.amigo.GameMidlet", "--propertiesjad", "amigo.jad" };

	static final int LEFT_SOFT = -1, RIGHT_SOFT = -4, BACK = -12;

	// starts the MIDlet on a new phone with empty record stores
	static AmigoCanvas start ()
	{
		Payment.setPaying (false);
		stopGame ();
		Headless.main (ARGS);
		return started ();
	}

	// ends the MIDlet and starts it again on the same record stores
	static AmigoCanvas restart ()
	{
		stopGame ();
		GameMidlet.canvas.midlet.quit ();
		RecordStoreManager stores = MIDletBridge.getRecordStoreManager ();
		Common emulator = (Common) get (new Headless (), "emulator");
		emulator.initParams (new java.util.ArrayList (java.util.Arrays.asList (ARGS)), null, org.microemu.device.j2se.J2SEDevice.class);
		emulator.setRecordStoreManager (stores);
		emulator.initMIDlet (true);
		return started ();
	}

	private static AmigoCanvas started ()
	{
		final AmigoCanvas [] canvas = new AmigoCanvas [1];
		waitFor ("the canvas", () -> (canvas [0] = GameMidlet.canvas) != null && canvas [0] == GameMidlet.display.getCurrent ());
		canvas [0].keyPressed (RIGHT_SOFT);
		waitFor ("the main menu", () -> screen (canvas [0]) == 1 && GameMidlet.display.getCurrent () == canvas [0]);
		return canvas [0];
	}

	// The MIDlets share this VM: the last game is paused so that it stops playing, and as in a
	// new VM no game is paused.
	private static void stopGame ()
	{
		if (GameMidlet.game != null) GameMidlet.game.keyPressed (RIGHT_SOFT);
		Game.state = 0;
	}

	// steers Amigo under each coin, or away from it, until the condition holds
	static void play (Game game, boolean catchCoins, String what, BooleanSupplier until)
	{
		waitFor (what, () -> {
			int coin = (Integer) get (game, "coinColumn"), amigo = (Integer) get (game, "amigoColumn");
			int target = catchCoins ? coin : (coin + 4) % 8;
			if (amigo < target) game.keyPressed ('6');
			if (amigo > target) game.keyPressed ('4');
			return until.getAsBoolean ();
		});
	}

	// the screen shown once it has slid in, else -1
	static int screen (AmigoCanvas canvas)
	{
		return (Integer) get (canvas, "nextScreen") == -1 && (Integer) get (canvas, "slideOffset") == 0 ? (Integer) get (canvas, "screenState") : -1;
	}

	// the label of the selected menu row
	static String selected (AmigoCanvas canvas)
	{
		int [] ids = ((int [][]) get (canvas, "menuItemIds")) [(Integer) get (canvas, "activeMenu")];
		return ((String []) get (canvas, "menuLabels")) [ids [(Integer) get (canvas, "selectedRow")]];
	}

	// moves down to the row with the label and selects it
	static void choose (AmigoCanvas canvas, String label)
	{
		for (int i = 0; i < 16 && !selected (canvas).equals (label); i++) {
			int row = (Integer) get (canvas, "selectedRow");
			canvas.keyPressed ('8');
			waitFor ("the next row", () -> (Integer) get (canvas, "selectedRow") != row);
		}
		assertTrue (label, selected (canvas).equals (label));
		canvas.keyPressed ('5');
	}

	static void waitForScreen (AmigoCanvas canvas, int screen)
	{
		waitFor ("screen " + screen, () -> screen (canvas) == screen);
	}

	static void waitForAlert (String text)
	{
		waitFor ("the alert " + text, () -> current () instanceof Alert && text.equals (((Alert) current ()).getString ()));
	}

	static Displayable current ()
	{
		return GameMidlet.display.getCurrent ();
	}

	static void waitFor (String what, BooleanSupplier condition)
	{
		long end = System.currentTimeMillis () + 60000;
		while (!condition.getAsBoolean ()) {
			assertTrue ("waited for " + what, System.currentTimeMillis () < end);
			try {
				Thread.sleep (20);
			} catch (InterruptedException e) {
			}
		}
	}

	static Object get (Object owner, String name)
	{
		try {
			Field field = owner.getClass ().getDeclaredField (name);
			field.setAccessible (true);
			return field.get (owner);
		} catch (Exception e) {
			throw new AssertionError (e);
		}
	}
}
