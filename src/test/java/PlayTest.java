import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * Issue 4: Start and Tutorial run the jump screen.
 */
@RunWith(InPhone.class)
public class PlayTest {

	@Test
	public void aHumanJumpDrivenByKeysReachesAScore() {
		Phone.toMenu();
		Phone.pick(0);
		long t = System.currentTimeMillis();
		Phone.humanJump();
		JumpCanvas jump = SkiSpringen.jumpScreen;
		System.out.println("JUMP took " + (System.currentTimeMillis() - t) + " length " + jump.jumpLength + " judges " + jump.judgeScores[0] + " score " + jump.scoreValue + " bonus " + jump.landingBonus + " target " + jump.powerTarget + " fill " + jump.speedMeterFill + " off " + jump.speedMeterOffset);
		assertTrue(jump.jumpLength > 0);
	}
}
