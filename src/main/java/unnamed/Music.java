package unnamed;

import com.siemens.mp.game.Melody;
import com.wildec.amigo.GameMidlet;

// the menu music, played on the phone's melody player while sounds are on
public class Music
{
	private Melody melody = new Melody ();

	public void play ()
	{
		if (GameMidlet.canvas.optionFlags [0]) {
			melody.play ();
		}
	}

	public void stop ()
	{
		melody.stop ();
	}
}
