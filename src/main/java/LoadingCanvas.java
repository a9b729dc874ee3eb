/*
 * Shows a progress bar, then a centred logo, then a title scene with snow and a flashing prompt
 * that waits for a key. paint shows the bar while loadedSteps is below totalSteps and switches to
 * the intro once the two are equal and the logo loaded. runIntro is a blocking loop on
 * SkiSpringen's worker thread that advances snow and requests repaints until keyPressed clears
 * running. unload then frees the images and the title music player and reloads the jingle.
 */
import com.nokia.mid.ui.FullCanvas;

import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

public class LoadingCanvas extends FullCanvas {
	public boolean initialized = false;
	public boolean running;

	public Random random = new Random();

	public int frame;

	public Image logo;
    public Image backdropImage;

	public int totalSteps = 0;
	public int loadedSteps = 0;
	public int barWidth = 130;
	public int stepWidth = 0;

	/**
	 * paint sets this once the logo phase is over, and only then can a key end the intro, so the
	 * logo cannot be skipped.
	 */
	public boolean introReady = false;

	/**
	 * Counts file names in every group of SpriteLoader.sprites except group 0. At least one name is
	 * needed, because the count is a divisor.
	 */
	public LoadingCanvas() {
		// Group 0 is skipped, and each file name in groups 1 onward counts as one bar step.
		for (int i = 1; i < SpriteLoader.sprites.length; i++)
			for (int j = 0; j < SpriteLoader.sprites[i].length; j++)
				totalSteps++;

        // Integer division rounds the step down, and the bar is then shrunk to a whole number of
        // steps so a full bar fills its frame exactly. For example, 130 over 7 steps gives 18 px
        // steps and a 126 px bar.
        stepWidth = barWidth / totalSteps;
        barWidth = stepWidth * totalSteps;

		// A missing image leaves its field null, and a null logo keeps paint out of the intro
		// branch.
		try {
			logo = Image.createImage("/res/ms_logo_Ser40.png");
            backdropImage = Image.createImage("/res/100.png");
		} catch (Exception e) { }

		initialized = true;
	}

    /**
     * Folds a negative random int to its magnitude.
     */
    private int nextRandom() {
		int n = random.nextInt();
		if (n < 0) n = -n;
		return n;
	}

	public void paint(Graphics g) {
		if (((totalSteps - loadedSteps) == 0) && logo != null) {
			g.setColor(255, 255, 255);
		    g.fillRect(0, 0, SkiSpringen.screenWidth, SkiSpringen.screenHeight);

			// Frames 0 to 50 show the logo on white; from frame 51 the title scene is drawn.
			if (frame <= 50) {
				g.setColor(255, 255, 255);
				g.fillRect(0, 0, SkiSpringen.screenWidth, SkiSpringen.screenHeight);

				g.drawImage(logo, SkiSpringen.screenWidth / 2 - logo.getWidth() / 2, SkiSpringen.screenHeight / 2 - logo.getHeight() / 2, 0);
			} else {
				if (!introReady) introReady = true;

				// The sky is filled from the jump screen's first far colour down to 20 px below
				// mid-screen. The backdrop is tiled twice side by side with its bottom edge on
				// that same line.
				g.setColor(SkiSpringen.jumpScreen.farColor[0][0], SkiSpringen.jumpScreen.farColor[0][1], SkiSpringen.jumpScreen.farColor[0][2]);
				g.fillRect(0, 0, SkiSpringen.screenWidth, SkiSpringen.screenHeight / 2 + 20);

				g.drawImage(backdropImage, 0, SkiSpringen.screenHeight / 2 - backdropImage.getHeight() + 20, 0);
                g.drawImage(backdropImage, backdropImage.getWidth(), SkiSpringen.screenHeight / 2 - backdropImage.getHeight() + 20, 0);

				g.drawImage(SkiSpringen.jumpScreen.stadiumImage, SkiSpringen.screenWidth - SkiSpringen.jumpScreen.stadiumImage.getWidth(), SkiSpringen.screenHeight / 2 - SkiSpringen.jumpScreen.stadiumImage.getHeight() / 2 + 20, 0);
				g.drawImage(SkiSpringen.game.groundImage, SkiSpringen.screenWidth / 2 - SkiSpringen.game.groundImage.getWidth() / 2, SkiSpringen.screenHeight - SkiSpringen.game.groundImage.getHeight(), 0);
				SkiSpringen.jumpScreen.snow.render(g);

				// Since frame grows by one per paint, the prompt is shown for 5 frames and hidden
				// for 5.
				if (frame % 10 < 5) // flash
					SkiSpringen.game.drawText(g, Strings.get("AnyKey"), SkiSpringen.screenWidth / 2 - SkiSpringen.game.textWidth(Strings.get("AnyKey")) / 2, SkiSpringen.screenHeight - 8);
			}

			frame++;
		} else if (totalSteps != loadedSteps) {
            g.setColor(0, 0, 0);
		    g.drawRect(SkiSpringen.screenWidth / 2 - (barWidth / 2) - 1,
			SkiSpringen.screenHeight / 2 - 6, barWidth + 1, 11);
            g.setColor(56, 73, 128);
		    g.fillRect(SkiSpringen.screenWidth / 2 - (barWidth / 2),
			SkiSpringen.screenHeight / 2 - 5, (totalSteps - (totalSteps - loadedSteps)) * stepWidth, 10);
            g.setColor(0, 0, 0);
            g.drawString(Strings.get("Loading"), SkiSpringen.screenWidth / 2 - (g.getFont().stringWidth(Strings.get("Loading")) / 2), SkiSpringen.screenHeight / 2 - 6 + 14, 0);
		}

	}

	public void runIntro() {
		frame = 0;
		running = true;
		// frame moves in paint, which may run twice between two passes and step over 50.
		boolean musicStarted = false;
		while (running) {
			try {
				// musicStarted makes the title music begin just once, on the first pass at or past
				// frame 50.
				if (frame >= 50 && !musicStarted) {
                    SkiSpringen.sound.playMusic(0);
                    musicStarted = true;
				}

				if (frame >= 50) {
					// Snow is set to the weather type and advanced only during the title phase.
					SkiSpringen.jumpScreen.snow.type = SkiSpringen.jumpScreen.snow.weatherSnow;
					SkiSpringen.jumpScreen.snow.update(frame);
				}
				// Each pass sleeps 65 ms and then asks for a repaint, which is what moves frame
				// forward.
				Thread.sleep(65);
			} catch (Exception e) {}
			SkiSpringen.canvas.repaint();
		}
	}

	public void keyPressed(int keyCode) {
		if (introReady) {
            running = false;
        }
	}

	public void unload() {
		logo = null;
        backdropImage = null;
		random = null;
        try {
            if (SkiSpringen.sound.musicPlayers[0] != null) {
                SkiSpringen.sound.musicPlayers[0].stop();
                // Spins until the player leaves STARTED before it is deallocated and closed.
                while (SkiSpringen.sound.musicPlayers[0].getState() == Player.STARTED) { }
                SkiSpringen.sound.musicPlayers[0].deallocate();
                SkiSpringen.sound.musicPlayers[0].close();
                SkiSpringen.sound.musicPlayers[0] = null;
            }
        } catch (Exception e) { }
        // Music slot 3 is rebuilt after the title player is freed.
        SkiSpringen.sound.loadJingle();
		
        System.gc();
		initialized = false;
	}
}
