// Stand-in for the Siemens phone's display light (com.siemens.mp.game.Light), which no registry
// serves: it only keeps whether the light is on.
package com.siemens.mp.game;

public class Light
{
	// true while the light is on
	public static boolean on = false;

	public static void setLightOn() {
		on = true;
	}

	public static void setLightOff() {
		on = false;
	}
}
