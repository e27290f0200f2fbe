package com.wildec.amigo;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.AmigoCanvas;
import unnamed.Game;

// the MIDlet: shows the intro and the menu, and holds the game screen
public class GameMidlet extends MIDlet
{
	// the display of this MIDlet
	public static Display display;

	// the game screen
	public static Game game;

	// the menu, info and nickname screens
	public static AmigoCanvas canvas;

	// true once the screens are created
	private boolean started = false;

	protected void startApp ()
	{
		if (started) return;
		started = true;
		display = Display.getDisplay (this);
		// the canvas shows the intro at once
		canvas = new AmigoCanvas (this);
		display.setCurrent (canvas);
		game = new Game ();
		// the main menu follows the intro
		canvas.menuPending = true;
	}

	protected void pauseApp ()
	{
	}

	protected void destroyApp (boolean unconditional)
	{
	}

	public void quit ()
	{
		destroyApp (true);
		notifyDestroyed ();
	}
}
