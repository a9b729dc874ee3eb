import org.microemu.MIDletBridge;

/**
 * Test helper for classes run by InPhone: presses keys through the emulator's display, as the
 * phone's keypad does, and waits for the MIDlet to reach a state.
 */
public class Phone {

	public static final int FIRE = SkiSpringen.fireKeys[1];
	public static final int UP = SkiSpringen.upKeys[0];
	public static final int DOWN = SkiSpringen.downKeys[1];
	public static final int PAUSE = SkiSpringen.rightSoftKeys[0];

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
		down(key);
		up(key);
	}

	public static void down(int key) {
		MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(key);
		sleep(80);
	}

	public static void up(int key) {
		MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(key);
		sleep(80);
	}

	public static void sleep(int ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) { }
	}

	/**
	 * Waits until the MIDlet has loaded everything and shows its title scene, so a test may use
	 * SpriteLoader and PrefStore without racing the loading.
	 */
	public static void waitForTitle() {
		waitFor("the title scene", 60, new Condition() {
			public boolean holds() { return SkiSpringen.splash != null && SkiSpringen.splash.introReady; }
		});
	}

	/**
	 * Takes the MIDlet through the loading bar and the intro to the main menu, unless it is past
	 * them.
	 */
	public static void toMenu() {
		if (SkiSpringen.splash != null || SkiSpringen.jumpScreen == null) {
			waitForTitle();
			press(FIRE);
		}
		waitForMenu();
	}

	public static void waitForMenu() {
		waitFor("the main menu", 20, new Condition() {
			public boolean holds() { return SkiSpringen.game.started && SkiSpringen.game.state == 0; }
		});
	}

	/**
	 * Moves the menu's cursor down to entry and picks it with fire.
	 */
	public static void pick(int entry) {
		while (SkiSpringen.game.cursor != entry) {
			press(DOWN);
		}
		press(FIRE);
	}

	/**
	 * Waits until the jump screen has the keys and the human may start: the ready prompt.
	 */
	public static void waitForHumanTurn() {
		waitFor("the human's turn", 60, new Condition() {
			public boolean holds() {
				JumpCanvas jump = SkiSpringen.jumpScreen;
				return jump.active && !jump.ended && SkiSpringen.game.finished && jump.notStarted && !jump.paused;
			}
		});
	}

	/**
	 * A jump as a player makes it: fire to start and again to end the countdown, fire held from
	 * the start of the landing meter and let go as it nears the 104 mark, fire to stop the power
	 * meter once it has run down a way, and fire after the landing to skip to the score box.
	 */
	public static void humanJump() {
		final JumpCanvas jump = SkiSpringen.jumpScreen;
		waitForHumanTurn();
		press(FIRE);
		press(FIRE);
		waitFor("the landing meter", 60, new Condition() {
			public boolean holds() { return jump.scrollPos >= jump.hillLength[jump.hillIndex] * 2 - 106; }
		});
		down(FIRE);
		waitFor("the meter near its mark", 30, new Condition() {
			public boolean holds() { return jump.speedMeterFill + jump.speedMeterOffset >= 100; }
		});
		up(FIRE);
		waitFor("the power meter", 30, new Condition() {
			public boolean holds() { return jump.takeoff || jump.inRun && (jump.maxSpeed - jump.currentSpeed) / jump.speedStep >= 40; }
		});
		press(FIRE);
		waitFor("the landing", 30, new Condition() {
			public boolean holds() { return jump.takeoff && jump.frameCounter - jump.startFrame > 30; }
		});
		press(FIRE);
		waitFor("the score box", 30, new Condition() {
			public boolean holds() { return jump.finished; }
		});
	}
}
