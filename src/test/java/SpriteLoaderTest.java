import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import javax.microedition.lcdui.Image;

import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * SpriteLoader's PNG writer and its choice of backgrounds.
 */
@RunWith(InPhone.class)
public class SpriteLoaderTest {

	@Test
	public void builtPngDecodesAtItsSizeWithIndexZeroTransparent() {
		Phone.waitForTitle();
		byte[] pixels = {0, 1, 2, 2, 1, 0};
		byte[] palette = new byte[60];
		palette[3] = 10; palette[4] = 20; palette[5] = 30;
		palette[6] = (byte) 200; palette[7] = 0; palette[8] = 100;

		Image image = SpriteLoader.buildPngImage(3, 2, pixels, palette, true, 3, 2);
		int[] argb = pixels(image);
		assertEquals(3, image.getWidth());
		assertEquals(2, image.getHeight());
		assertEquals(0, argb[0] >>> 24);
		assertEquals(0xFF0A141E, argb[1]);
		assertEquals(0xFFC80064, argb[2]);
		assertEquals(0xFF0A141E, argb[4]);

		// twice the size: every source pixel covers two by two
		Image scaled = SpriteLoader.buildPngImage(6, 4, pixels, palette, true, 3, 2);
		argb = pixels(scaled);
		assertEquals(6, scaled.getWidth());
		assertEquals(0xFF0A141E, argb[3]);
		assertEquals(0xFFC80064, argb[3 * 6 + 1]);
		assertEquals(0, argb[3 * 6 + 5] >>> 24);
	}

	/**
	 * In back.dat the backdrops X00 are 128 wide, each in its hill's colour, and the grounds X01
	 * 176 wide, green a shade darker per hill.
	 */
	@Test
	public void backgroundsAreTheEntriesTheCommentsGive() {
		Phone.waitForTitle();
		assertEquals(0xFF50786E, pixels(SpriteLoader.getBackgroundImage(3, false))[0]);
		assertEquals(0xFF466496, pixels(SpriteLoader.getBackgroundImage(12, false))[0]);
		assertEquals(0xFF5A915A, pixels(SpriteLoader.getBackgroundImage(1, true))[0]);
		assertEquals(0xFF5A8C5A, pixels(SpriteLoader.getBackgroundImage(2, true))[0]);
		// any level above 2 marks 100.kspr and gets 101.kspr
		assertEquals(0xFF5A915A, pixels(SpriteLoader.getBackgroundImage(5, true))[0]);
		assertEquals(176, SpriteLoader.getBackgroundImage(5, true).getWidth());
	}

	/**
	 * A name asked for twice gets a copy that draws the same frames, and reloading the player
	 * after another set leaves that set's sprites alone.
	 */
	@Test
	public void spritesHandedOutKeepTheirFrames() {
		Phone.waitForTitle();
		SpriteLoader.loadAllSprites();
		SpriteLoader.loadSpriteSet(3);
		Sprite stone = SpriteLoader.getSprite("stone00.kspr");
		Image stoneFrame = stone.frames[0];
		Sprite copy = SpriteLoader.getSprite("stone00.kspr");
		copy.draw(null, Image.createImage(10, 10).getGraphics());
		assertSame(stoneFrame, copy.frames[0]);

		SpriteLoader.loadAllSprites();
		Sprite jump = SpriteLoader.getSprite("jump0000.kspr");
		assertEquals(23, jump.frames[0].getWidth());
		assertSame(stoneFrame, stone.frames[0]);
	}

	public static int[] pixels(Image image) {
		int[] argb = new int[image.getWidth() * image.getHeight()];
		image.getRGB(argb, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());
		return argb;
	}
}
