import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;

import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * The scoring rules of the jump screen, on the MIDlet's JumpCanvas while it waits on the title.
 */
@RunWith(InPhone.class)
public class JumpRulesTest {

	@Test
	public void scoreDropsTheHighestAndLowestJudgeAndPaysDistanceFromHillFlat() throws Exception {
		Phone.waitForTitle();
		JumpCanvas jump = SkiSpringen.jumpScreen;
		jump.hillIndex = 0;
		jump.jumpLength = 140;
		jump.judgeScores = new int[] {200, 185, 170, 190, 160};
		assertEquals(1253, score(jump));
		assertEquals(708, jump.distancePoints);
		assertEquals(545, jump.judgePoints);
		// the first judge is the highest, though below 200
		jump.judgeScores = new int[] {195, 185, 190, 180, 175};
		assertEquals(708 + 185 + 190 + 180, score(jump));

		// short of hillFlat the distance points floor at 0; judges are clamped to 30..200 and
		// rounded down to a multiple of 5
		jump.jumpLength = 100;
		jump.judgeScores = new int[] {10, 250, 33, 200, 199};
		assertEquals(30 + 200 + 195, score(jump));
		assertEquals(0, jump.distancePoints);
		assertEquals(30, jump.judgeScores[0]);
		assertEquals(200, jump.judgeScores[1]);

		// on hill 7 the distance points start at 100 m
		jump.hillIndex = 7;
		jump.jumpLength = 110;
		jump.judgeScores = new int[] {200, 200, 200, 200, 200};
		assertEquals(600 + 180 + 600, score(jump));
	}

	/**
	 * Releasing fire ends the landing meter: the farther fill and offset are from the 104 mark,
	 * the larger the bonus, and short of it the judges lose points.
	 */
	@Test
	public void theLandingMeterSetsTheBonusAndTheJudgesDamage() {
		Phone.waitForTitle();
		JumpCanvas jump = SkiSpringen.jumpScreen;
		release(jump, 40, 0);
		assertEquals(80000, jump.landingBonus);
		assertJudges(jump, 170, 185);

		release(jump, 120, 8);
		assertEquals(30000, jump.landingBonus);
		assertJudges(jump, 190, 195);

		// over the mark with a large offset the judges gain
		release(jump, 100, 60);
		assertEquals(70000, jump.landingBonus);
		assertJudges(jump, 210, 220);

		// too early in the run the release does nothing
		jump.scrollPos = 0;
		jump.landingPending = true;
		jump.keyReleased(SkiSpringen.fireKeys[1]);
		assertTrue(jump.landingPending);
	}

	public static int score(JumpCanvas jump) throws Exception {
		jump.currentPlayer = 1;
		jump.totalScores = new int[1];
		jump.attemptCounts = new int[] {1};
		jump.scoreCached = false;
		jump.distancePoints = -1;
		jump.judgePoints = -1;
		Method computeScore = JumpCanvas.class.getDeclaredMethod("computeScore", new Class[0]);
		computeScore.setAccessible(true);
		return ((Integer) computeScore.invoke(jump, new Object[0])).intValue();
	}

	public static void release(JumpCanvas jump, int fill, int offset) {
		jump.hillIndex = 0;
		jump.scrollPos = jump.hillLength[0] * 2 - 50;
		jump.finished = false;
		jump.autoPlay = false;
		jump.tutorialActive = false;
		jump.landingPending = true;
		jump.jumpReady = false;
		jump.speedMeterFill = fill;
		jump.speedMeterOffset = offset;
		jump.judgeScores = new int[] {200, 200, 200, 200, 200};
		jump.keyReleased(SkiSpringen.fireKeys[1]);
	}

	/**
	 * Each judge loses the full damage or half of it at random.
	 */
	public static void assertJudges(JumpCanvas jump, int full, int half) {
		for (int i = 0; i < jump.judgeScores.length; i++) {
			assertTrue(jump.judgeScores[i] == full || jump.judgeScores[i] == half);
		}
	}
}
