import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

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

		Phone.press(SkiSpringen.fireKeys[0]);
		Phone.waitFor("the main menu", 20, new Phone.Condition() {
			public boolean holds() { return SkiSpringen.game.started; }
		});
		assertTrue(SkiSpringen.splash == null);
	}
}
