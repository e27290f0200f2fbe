// Stand-in for the Siemens phone's melody player (com.siemens.mp.game.Melody), which no registry
// serves: it makes no sound and only keeps whether a melody is playing.
package com.siemens.mp.game;

public class Melody
{
	// true while a melody plays; the phone has one player
	public static boolean playing = false;

	public void play() {
		playing = true;
	}

	public void stop() {
		playing = false;
	}
}
