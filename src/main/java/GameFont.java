/**
 * Metrics of the game's text, which GameScreen draws.
 */
public class GameFont {

	/**
	 * The score box is 12 lines tall, and on a second attempt it holds 14 rows 10 px apart, which
	 * takes lines of 12 px.
	 */
	public static final int lineHeight = 12;
}
