import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * Issue 4: Start and Tutorial run the jump screen, with pause, standings, results, progress and
 * records. Each test starts from the main menu and leaves the MIDlet there.
 */
@RunWith(InPhone.class)
public class PlayTest {

	@Test
	public void aHumanJumpDrivenByKeysReachesAScore() {
		Phone.toMenu();
		Phone.pick(0);
		Phone.humanJump();
		final JumpCanvas jump = SkiSpringen.jumpScreen;
		Phone.waitFor("the score", 10, new Phone.Condition() {
			public boolean holds() { return jump.scoreCached; }
		});
		assertTrue(jump.jumpLength > 0);
		assertTrue(jump.scoreValue > 0);
		// the score box shows both parts of the score
		assertEquals(jump.distancePoints + jump.judgePoints, jump.scoreValue);
		quit();
	}

	@Test
	public void pauseContinuesTheJumpOrQuitsToTheMenu() {
		Phone.toMenu();
		Phone.pick(0);
		Phone.waitForHumanTurn();
		final JumpCanvas jump = SkiSpringen.jumpScreen;
		Phone.press(Phone.FIRE);
		Phone.press(Phone.FIRE);
		pause();
		assertTrue(jump.paused);
		final int position = jump.scrollPos;
		Phone.sleep(300);
		assertEquals(position, jump.scrollPos);

		Phone.press(Phone.FIRE);
		assertTrue(SkiSpringen.game.finished);
		Phone.waitFor("the jump to go on", 10, new Phone.Condition() {
			public boolean holds() { return jump.scrollPos > position; }
		});
		quit();
		assertTrue(jump.ended);
	}

	/**
	 * With the option to skip the computers on, only the human jumps: two attempts, then the
	 * results. The second attempt beats the empty hill record, which is saved.
	 */
	@Test
	public void aTournamentWithTheComputersSkippedReachesTheResultsAndKeepsTheRecord() {
		Phone.toMenu();
		Phone.pick(2);
		Phone.pick(1);
		Phone.pick(2);
		Phone.pick(0);
		final JumpCanvas jump = SkiSpringen.jumpScreen;
		Phone.humanJump();
		Phone.press(Phone.FIRE);
		Phone.waitForHumanTurn();
		assertArrayEquals(new int[] {2, 1, 1, 1}, jump.attemptCounts);

		Phone.humanJump();
		Phone.waitFor("the score", 10, new Phone.Condition() {
			public boolean holds() { return jump.scoreCached; }
		});
		assertTrue(jump.rampRecord);
		int total = jump.totalScores[0] + jump.scoreValue;
		Phone.press(Phone.FIRE);
		waitForState(-20);
		assertEquals(4, SkiSpringen.game.names.length);
		assertEquals(total, SkiSpringen.game.scores[0]);
		Phone.press(Phone.FIRE);
		Phone.waitForMenu();

		PrefStoreTest.reload();
		assertEquals("Player", SkiSpringen.records.getName(0));
		assertEquals(total, SkiSpringen.records.getScore(0));
		assertTrue(SkiSpringen.records.isMarked(0));
		Phone.pick(2);
		Phone.pick(1);
		Phone.pick(2);
	}

	@Test
	public void theTutorialShowsItsTextsAndReturnsToTheMenu() {
		Phone.toMenu();
		Phone.pick(1);
		final JumpCanvas jump = SkiSpringen.jumpScreen;
		Phone.waitForHumanTurn();
		assertTrue(jump.tutorialActive);
		Phone.down(Phone.DOWN);
		Phone.sleep(500);
		Phone.up(Phone.DOWN);
		assertTrue(jump.textScroll < 0);

		Phone.press(Phone.FIRE);
		long end = System.currentTimeMillis() + 120000;
		while (!SkiSpringen.game.started && System.currentTimeMillis() < end) {
			// fire closes each note, and after the last one leaves the tutorial
			if (jump.paused || jump.finished && jump.tutorialShown[4]) Phone.press(Phone.FIRE);
			Phone.sleep(100);
		}
		Phone.waitForMenu();
		assertArrayEquals(new boolean[] {true, true, true, true, true}, jump.tutorialShown);

		// left early with the soft key
		Phone.pick(1);
		Phone.waitForHumanTurn();
		Phone.press(Phone.PAUSE);
		Phone.waitForMenu();
	}

	/**
	 * The end of a hill is made by hand: the fourth player's second jump finished, with the
	 * totals given.
	 */
	@Test
	public void aTopThreeFinishUnlocksTheNextHillWhichFollowsTheStandings() {
		Phone.toMenu();
		PrefStore.putInt("LockPoint", 0);
		Phone.pick(0);
		Phone.waitForHumanTurn();
		endHill(new int[] {900, 100, 200, 300});
		waitForState(-20);
		assertEquals(1, PrefStore.getInt("LockPoint"));
		Phone.press(Phone.FIRE);
		Phone.waitForMenu();

		Phone.pick(0);
		Phone.waitForHumanTurn();
		final JumpCanvas jump = SkiSpringen.jumpScreen;
		assertEquals(0, jump.hillIndex);
		endHill(new int[] {900, 100, 200, 300});
		waitForState(-19);
		assertEquals(1, jump.hillIndex);
		String[] lines = SkiSpringen.game.lines();
		assertEquals("1. Player 90.0", lines[0]);
		assertEquals("Hill 2: " + jump.snow.getWeatherName(), lines[4]);
		Phone.press(Phone.FIRE);
		Phone.waitForHumanTurn();
		assertArrayEquals(new int[] {1, 0, 0, 0}, jump.attemptCounts);
		assertEquals(1, jump.currentPlayer);
		quit();
		PrefStore.putInt("LockPoint", 0);
		PrefStore.save();
	}

	public static void endHill(int[] totals) {
		JumpCanvas jump = SkiSpringen.jumpScreen;
		jump.totalScores = totals;
		jump.attemptCounts = new int[] {2, 2, 2, 2};
		jump.currentPlayer = 4;
		jump.autoPlay = true;
		jump.notStarted = false;
		jump.finished = true;
		Phone.press(Phone.FIRE);
	}

	public static void waitForState(final int state) {
		Phone.waitFor("menu state " + state, 30, new Phone.Condition() {
			public boolean holds() { return SkiSpringen.game.state == state && !SkiSpringen.game.finished; }
		});
	}

	public static void pause() {
		Phone.press(Phone.PAUSE);
		waitForState(-10);
	}

	public static void quit() {
		pause();
		Phone.press(Phone.DOWN);
		Phone.press(Phone.FIRE);
		Phone.waitForMenu();
	}
}
