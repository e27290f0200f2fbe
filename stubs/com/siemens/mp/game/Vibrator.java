// Stand-in for the Siemens phone's vibrator (com.siemens.mp.game.Vibrator), which no registry
// serves: it does not shake anything and only counts how often it was triggered.
package com.siemens.mp.game;

public class Vibrator
{
	// the number of vibrations triggered
	public static int triggered = 0;

	public static void triggerVibrator(int duration) {
		triggered++;
	}
}
