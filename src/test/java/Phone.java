import org.microemu.MIDletBridge;

/**
 * Test helper for classes run by InPhone: presses keys through the emulator's display, as the
 * phone's keypad does, and waits for the MIDlet to reach a state.
 */
public class Phone {

	/**
	 * A state the test waits for; holds() is polled until it is true or the time is up.
	 */
	public static abstract class Condition {
		public abstract boolean holds();
	}

	/**
	 * Polls every 20 ms; fails with what was awaited after seconds.
	 */
	public static void waitFor(String what, int seconds, Condition condition) {
		long end = System.currentTimeMillis() + seconds * 1000L;
		while (!condition.holds()) {
			if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
			sleep(20);
		}
	}

	public static void press(int key) {
		MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(key);
		sleep(80);
		MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(key);
		sleep(80);
	}

	public static void sleep(int ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) { }
	}

	/**
	 * Takes the MIDlet through the loading bar and the intro to the main menu.
	 */
	public static void toMenu() {
		waitFor("the title scene", 60, new Condition() {
			public boolean holds() { return SkiSpringen.splash != null && SkiSpringen.splash.introReady; }
		});
		press(SkiSpringen.fireKeys[1]);
		waitFor("the main menu", 20, new Condition() {
			public boolean holds() { return SkiSpringen.game.started; }
		});
	}
}
