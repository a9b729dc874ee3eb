import com.nokia.mid.ui.DirectGraphics;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Sprite {

    public int x;        // x-pos
    public int y;        // y-pos
    public int anchor = 0;

    public boolean visible = true;
    public int width;
    public int height;

    public Sprite() {
    }

    /**
     * Copies size and frame count and shares the same pixels and frames array references. Position
     * and visibility start at their defaults.
     */
    public Sprite(Sprite sprite) {
        this.pixels = sprite.pixels;
        this.frames = sprite.frames;
        this.frameCount = sprite.frameCount;
        this.width = sprite.width;
        this.height = sprite.height;
    }

    public void setPosition(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public void draw(DirectGraphics directGraphics, Graphics graphics) {
        if (!visible) {
            return;
        }
        // Anchor 0 is treated as top-left, so x and y are the image's top-left corner.
        graphics.drawImage(this.frames[0], this.x, this.y, 0);
    }

    public short[] pixels;
    public int frameCount;
    public Image[] frames;
}
