import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * Issue 2: the MIDlet starts in MicroEmulator, fills the loading bar, shows the logo and the title
 * scene with its music, and a key leads to the menu.
 */
@RunWith(InPhone.class)
public class IntroTest {

	@Test
	public void startsThroughTheIntroToTheMenu() {
		Phone.waitFor("the loading bar to fill", 60, new Phone.Condition() {
			public boolean holds() { return SkiSpringen.splash != null && SkiSpringen.splash.loadedSteps == SkiSpringen.splash.totalSteps; }
		});
		Phone.waitFor("the title scene", 30, new Phone.Condition() {
			public boolean holds() { return SkiSpringen.splash.introReady && SkiSpringen.splash.frame > 60; }
		});
		assertEquals(Player.STARTED, SkiSpringen.sound.musicPlayers[0].getState());
		// the defaults were written on this first start
		assertTrue(PrefStore.storeExists());
		assertEquals(-1, PrefStore.getInt("SaveGame"));

		// the loading bar is drawn before the MIDlet has built its menu
		GameScreen game = SkiSpringen.game;
		LoadingCanvas splash = SkiSpringen.splash;
		Image screen = Image.createImage(SkiSpringen.screenWidth, SkiSpringen.screenHeight);
		SkiSpringen.game = null;
		SkiSpringen.splash = new LoadingCanvas();
		SkiSpringen.canvas.paint(screen.getGraphics());
		SkiSpringen.game = game;
		SkiSpringen.splash = splash;
		int[] barTop = new int[1];
		screen.getRGB(barTop, 0, 1, SkiSpringen.screenWidth / 2, SkiSpringen.screenHeight / 2 - 6, 1, 1);
		assertEquals(0xFF000000, barTop[0]);

		Phone.press(SkiSpringen.fireKeys[0]);
		Phone.waitFor("the main menu", 20, new Phone.Condition() {
			public boolean holds() { return SkiSpringen.game.started; }
		});
		assertTrue(SkiSpringen.splash == null);
	}
}
