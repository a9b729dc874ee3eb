/*
 * Puts every snow particle on the bottom row at a side edge with full wind and runs one update for
 * each of the two snow types. It checks that the particles wrap back onto the screen, and that
 * update clamps the wind into 0..5 and keeps it there.
 */
import static org.junit.Assert.assertTrue;

import java.util.Random;

import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * Snow: particles that leave the screen come back on the other side, and the wind stays within
 * 0..5.
 */
@RunWith(InPhone.class)
public class SnowTest {

	@Test
	public void updateWrapsParticlesOnScreenAndKeepsTheWindWithin0To5() {
		Phone.waitForTitle();
		int width = SkiSpringen.screenWidth;
		int height = SkiSpringen.screenHeight;
		Snow snow = new Snow(new Random(7));
		for (int type = 0; type < 2; type++) {
			snow.type = type;
			snow.windStrength = 5;
			for (int i = 0; i < snow.snow_x.length; i++) {
				// Even particles blow left from x 0 and odd ones blow right from width - 1, so
				// both side edges get crossed.
				snow.windDirection = i % 2 == 0 ? -1 : 1;
				snow.snow_x[i] = i % 2 == 0 ? 0 : width - 1;
				snow.snow_y[i] = height - 1;
			}
			snow.update(1);
			for (int i = 0; i < snow.snow_x.length; i++) {
				assertTrue(snow.snow_x[i] >= 0 && snow.snow_x[i] < width);
				// A particle falling off the bottom row must come back within the top six rows.
				assertTrue(snow.snow_y[i] >= 0 && snow.snow_y[i] < 6);
			}
		}

		// The values 9 and -3 lie outside 0..5, so update must clamp them to 5 and 0.
		snow.windStrength = 9;
		snow.update(5);
		assertTrue(snow.windStrength == 5);
		snow.windStrength = -3;
		snow.update(10);
		assertTrue(snow.windStrength == 0);
		for (int frame = 0; frame < 2000; frame++) {
			snow.update(frame);
			assertTrue(snow.windStrength >= 0 && snow.windStrength <= 5);
		}
	}
}
