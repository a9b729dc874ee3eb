/*
 * Routes each paint and key event of the one full-screen canvas to whichever screen is live in the
 * static fields of SkiSpringen. The splash comes first, then either the game screen or the jump
 * screen. Paint also hands the current Graphics font to the game each frame.
 */
import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Graphics;

public class GameCanvas extends FullCanvas {

	/**
	 * This has to run before LoadingCanvas is built, because the splash lays out its bar and logo
	 * from these static sizes.
	 */
	public GameCanvas() {
		SkiSpringen.screenWidth = getWidth();
		SkiSpringen.screenHeight = getHeight();
	}

	/**
	 * Any exception is caught and that frame is skipped. The splash is drawn while game is still
	 * null during startup.
	 */
	public void paint(Graphics g) {
        try {
		if (SkiSpringen.game != null) SkiSpringen.game.font = g.getFont();
		if (SkiSpringen.splash != null) {
			SkiSpringen.splash.paint(g);
			return;
		}

		if (SkiSpringen.game != null) {
			// The game screen takes priority while it has started or is unfinished. The jump
			// screen is considered only once the game is finished and not started.
			if(SkiSpringen.game.started || (!SkiSpringen.game.finished && SkiSpringen.jumpScreen != null))
				SkiSpringen.game.render(g);
			else if(SkiSpringen.game.started || !SkiSpringen.game.finished)
				SkiSpringen.game.render(g);
			else if (SkiSpringen.jumpScreen != null) {
				// A paused jump is still drawn after it has ended. An active, ended, unpaused jump
				// falls back to the game render.
				if (SkiSpringen.jumpScreen.active && (!SkiSpringen.jumpScreen.ended || SkiSpringen.jumpScreen.paused))
					SkiSpringen.jumpScreen.paint(g);
				else if (SkiSpringen.jumpScreen.active && SkiSpringen.jumpScreen.ended)
					SkiSpringen.game.render(g);
			}
		} else if (SkiSpringen.jumpScreen != null){
			if (SkiSpringen.jumpScreen.active && (!SkiSpringen.jumpScreen.ended || SkiSpringen.jumpScreen.paused))
				SkiSpringen.jumpScreen.paint(g);
			else if (SkiSpringen.jumpScreen.active && SkiSpringen.jumpScreen.ended)
				SkiSpringen.game.render(g);
		}
        } catch (Exception e) {
            System.out.println("NOTHING TO DRAW");
        }
	}

	public void keyPressed(int keyCode) {
        int keyHit = 0;
        if (SkiSpringen.splash != null) {
            SkiSpringen.splash.keyPressed(keyCode);
            return;
        }

        // Keys reach the game only when both screens exist and the game is running or unfinished.
        // keyHit then keeps the jump screen from receiving the same key.
        if (SkiSpringen.game != null && SkiSpringen.jumpScreen != null && (SkiSpringen.game.started || !SkiSpringen.game.finished)) {
            keyHit = 1;
			SkiSpringen.game.handleKey(keyCode);
        }

        if (SkiSpringen.jumpScreen != null && keyHit == 0) {
            if (SkiSpringen.jumpScreen.active && (!SkiSpringen.jumpScreen.ended || SkiSpringen.jumpScreen.paused))
                SkiSpringen.jumpScreen.keyPressed(keyCode);
        }
	}

	/**
	 * Repeats and releases skip the splash and game and go only to an active jump screen.
	 */
	public void keyRepeated(int keyCode) {
		if (SkiSpringen.jumpScreen != null)
			if (SkiSpringen.jumpScreen.active)
				SkiSpringen.jumpScreen.keyRepeated(keyCode);
	}

	public void keyReleased(int keyCode) {
		if (SkiSpringen.jumpScreen != null)
			if (SkiSpringen.jumpScreen.active)
				SkiSpringen.jumpScreen.keyReleased(keyCode);
	}
}
