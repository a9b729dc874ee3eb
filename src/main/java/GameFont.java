/**
 * Metrics of the game's text, which GameScreen draws.
 */
public class GameFont {

	// Rows of text are 10 px apart, as in the score box.
	public static final int lineHeight = 10;
}
