package unnamed;

import com.siemens.mp.game.Vibrator;
import com.wildec.amigo.GameMidlet;

import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// the game screen: Mr. Smith drops money, Amigo catches it
public class Game extends Canvas implements Runnable
{
	// 0 while a level is played, 8 while the game is paused
	public static int state = 0;

	// the money earned in this game
	public static int score = 0;

	// the level index reached in this game
	public static int reachedLevel = 0;

	// the font of the soft key labels: 4x5 glyphs in one row
	public static Image fontImage;

	// the menu music
	public static Music music = new Music ();


	// the number of levels
	private final int levelCount = 15;

	// the coins caught to finish a level
	private final int coinsPerLevel = 10;

	// the columns a coin can fall in
	private final int columns = 8;

	private final int columnWidth = getWidth () / columns;

	private final int coinSize = 12;

	// where coins start, just below Mr. Smith
	private final int skyTop = 26;

	// the top of Amigo, where a coin is caught or lost
	private final int groundY = getHeight () - 20;


	// the current level index
	private int level = 0;

	// the tries left
	private int lives = 0;

	// the coins caught on this level
	private int caught = 0;

	private int amigoColumn = 0;

	private int coinColumn = 0;

	// the top of the falling coin
	private int coinY = 0;

	// true while a level is played
	private boolean running = false;

	private Random random = new Random ();


	public Game ()
	{
		try {
			fontImage = Image.createImage ("/img/font.png");
		} catch (Exception e) {
		}
		new Thread (this).start ();
	}

	public void startLevel (int level, int lives, int score)
	{
		this.level = level;
		this.lives = lives;
		Game.score = score;
		reachedLevel = level;
		state = 0;
		caught = 0;
		amigoColumn = columns / 2;
		dropCoin ();
		// Continue and level selection come back to the start of this level
		AmigoCanvas.saveProgress (level, lives, score);
		running = true;
	}

	// Mr. Smith drops the next coin from a random column
	private void dropCoin ()
	{
		coinColumn = (random.nextInt () >>> 1) % columns;
		coinY = skyTop;
	}

	public void run ()
	{
		while (true)
		try {
			Thread.sleep (50);
			// the game waits while an alert or the menu covers it
			if (running && isShown ()) {
				// coins fall faster on later levels
				coinY += 4 + level / 2;
				if (coinY + coinSize >= groundY) {
					if (coinColumn == amigoColumn) {
						coinCaught ();
					} else {
						coinMissed ();
					}
				}
				repaint ();
			}
		} catch (Exception e) {
		}
	}

	private void coinCaught ()
	{
		score += (level + 1) * 10;
		caught++;
		if (caught < coinsPerLevel) {
			dropCoin ();
			return;
		}
		// the level is finished
		running = false;
		if (level + 1 == levelCount) {
			endGame ();
		} else if (level + 1 >= AmigoCanvas.levelLimits [AmigoCanvas.purchasedLevels]
			&& !GameMidlet.canvas.purchase (this, GameMidlet.canvas, AmigoCanvas.purchasedLevels + 1)) {
			// the error alert returns to the canvas
			GameMidlet.canvas.showTitle (false);
		} else {
			startLevel (level + 1, lives, score);
		}
	}

	private void coinMissed ()
	{
		if (GameMidlet.canvas.optionFlags [1]) {
			Vibrator.triggerVibrator (300);
		}
		lives--;
		if (lives > 0) {
			dropCoin ();
			return;
		}
		running = false;
		endGame ();
	}

	// no lives are saved, so the menu drops Continue
	private void endGame ()
	{
		AmigoCanvas.saveProgress (level, 0, score);
		GameMidlet.canvas.showTitle (true);
	}

	protected void keyPressed (int keyCode)
	{
		// the right soft key or the back key pauses
		if (keyCode == -4 || keyCode == -12) {
			running = false;
			state = 8;
			GameMidlet.canvas.showMainMenu (true);
			return;
		}
		int gameAction = -1;
		try {
			gameAction = getGameAction (keyCode);
		} catch (Exception e) {
		}
		if ((keyCode == '4' || gameAction == LEFT) && amigoColumn > 0) amigoColumn--;
		if ((keyCode == '6' || gameAction == RIGHT) && amigoColumn < columns - 1) amigoColumn++;
		repaint ();
	}

	protected void paint (Graphics g)
	{
		// the sky
		g.setColor (0x80c0ff);
		g.fillRect (0, 0, getWidth (), getHeight ());
		// Mr. Smith above the column of the coin
		g.setColor (0x404040);
		g.fillRect (coinColumn * columnWidth + 2, 14, columnWidth - 4, skyTop - 14);
		// the coin
		g.setColor (0xffbe31);
		g.fillArc (coinColumn * columnWidth + (columnWidth - coinSize) / 2, coinY, coinSize, coinSize, 0, 360);
		// Amigo
		g.setColor (0x8b4513);
		g.fillRect (amigoColumn * columnWidth + 2, groundY, columnWidth - 4, getHeight () - groundY);
		// level, score and lives
		g.setColor (0x000000);
		g.setFont (Font.getFont (Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
		g.drawString ("Level " + (level + 1) + "  Score " + score + "  Lives " + lives, 2, 1,
			Graphics.TOP | Graphics.LEFT);
	}
}
