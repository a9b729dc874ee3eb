/*
 * Sets up a weather overlay. The constructor picks rain, snow or sunny at random, along with a
 * wind direction, a wind strength and twenty particle positions. update(count) moves the particles
 * each tick and wraps them around the screen, and render draws them: flake images for snow,
 * slanted lines for rain and nothing for sunny. The flake images sit in a static array that every
 * instance shares, filled once from SpriteLoader's snow set.
 */
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Snow {

    /**
     * Rolled once into the range -19 to 9: nextInt() % 15 gives -14 to 14, and 5 is then
     * subtracted.
     */
    public int windSpeed = 0;

    /**
     * A direction constant times windStrength gives each tick's horizontal step in pixels, e.g.
     * towardLeft with strength 3 moves particles 3 pixels left.
     */
    public final int towardLeft = -1;
    public final int towardRight = 1;
    public int windDirection = 0;
    public int windStrength = 0;
    public int poseDrift = 0;
    public final int weatherSnow = 0;
    public final int weatherRain = 1;
    public final int weatherSunny = 2;
    /**
     * snow_x, snow_y and flakeIndex are parallel arrays with one slot per particle. For snow, the
     * first half moves at full speed and the second half at half speed.
     */
    public int[] snow_y = new int[20];
    public int[] snow_x = new int[20];
    public int[] flakeIndex = new int[20];
    public static Image flakes[] = new Image[4];
    public int type = weatherRain;
    public Random random;

    public String getWeatherName() {
        String name = "";
        if (type == weatherRain) {
            name = Strings.get("Rain");
        }
        if (type == weatherSnow) {
            name = Strings.get("Snow");
        }

        if (type == weatherSunny) {
            name = Strings.get("Sunny");
        }

        return name;
    }

    public Snow(Random random) {
        // If loading threw, flakes[0] stays null and the next construction tries again.
        // loadSpriteSet replaces SpriteLoader's current set, so getSprite below finds the snow
        // names.
        if (flakes[0] == null) {
            SpriteLoader.loadSpriteSet(4);
            try {
                for (int i = 0; i < flakes.length; i++) {
                    flakes[i] = SpriteLoader.getSprite("snow0" + i + ".kspr").frames[0];
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        for (int i = 0; i < snow_x.length; i++) {
            // The remainder keeps the sign of nextInt(), so start coordinates can be negative;
            // update moves negative values back onto the screen.
            snow_x[i] = random.nextInt() % SkiSpringen.screenWidth;
            snow_y[i] = random.nextInt() % SkiSpringen.screenHeight;
            flakeIndex[i] = Math.abs(random.nextInt()) % flakes.length;
        }
        // The remainder lies in -4 to 4 and is made non-negative, giving 0 to 4.
        windStrength = random.nextInt() % 5;
        if (windStrength < 0) {
            windStrength = windStrength * -1;
        }
        int dir = random.nextInt() % 3;
        if (dir < 0) {
            dir = dir * -1;
        }
        if (dir == 0) {
            windDirection = 0;
        }
        if (dir == 1) {
            windDirection = towardLeft;
        }
        if (dir == 2) {
            windDirection = towardRight;
        }

        // Hills past index 2 replace the roll with left or right, so they never get calm wind.
        if (SkiSpringen.jumpScreen != null && SkiSpringen.jumpScreen.hillIndex > 2) {

            int dir2 = Math.abs(random.nextInt() % 2);
            if (dir2 == 0) {
                windDirection = towardLeft;
            }
            if (dir2 == 1) {
                windDirection = towardRight;
            }
        }


        // Only the sign matters: a negative value drifts right, zero or positive drifts left.
        int drift = random.nextInt();
        if (drift < 0) {
            poseDrift = towardRight;
        }

        if (drift >= 0) {
            poseDrift = towardLeft;
        }

        int weather = random.nextInt() % 3;
        if (weather < 0) {
            weather = weather * -1;
        }
        if (weather == 0) {
            type = weatherRain;
        }
        if (weather == 1) {
            type = weatherSnow;
        }
        if (weather == 2) {
            type = weatherSunny;
        }

        this.windSpeed = random.nextInt() % 15;
        this.windSpeed -= 5;

        this.random = random;
    }

    public void render(Graphics g) {
        // Subtracting the current vertical translation brings it to zero, so particles are drawn
        // in screen coordinates whatever the scroll. The translation stays reset after return.
        g.translate(0, -g.getTranslateY());
        switch (type) {
            case weatherSnow:
                g.setColor(255, 255, 255);
                for (int i = 0; i < snow_x.length; i++) {
                    if (i < snow_x.length / 2) {
                        g.drawImage(flakes[flakeIndex[i]], snow_x[i], snow_y[i], 0);
                    } else {
                        g.drawImage(flakes[flakeIndex[i]], snow_x[i], snow_y[i], 0);
                    }
                }
                break;
            case weatherRain:
                g.setColor(255, 255, 255);
                for (int i = 0; i < snow_x.length; i++) {
                    g.drawLine(snow_x[i], snow_y[i], snow_x[i] + (windDirection * windStrength), snow_y[i] + 6);
                }
                break;
        }

    }

    public void update(int count) {
        switch (type) {
            case weatherSnow:
                // Near flakes fall 4 pixels per tick and move sideways by the wind step plus a
                // cosine sway divided by 60.
                for (int i = 0; i < snow_x.length / 2; i++) {
                    // cosineTable is indexed with count % 128, so it needs at least 128 entries.
                    snow_x[i] += (windDirection * windStrength) + JumpCanvas.cosineTable[count % 128] / 60;
                    snow_y[i] += 4;
                    // Adding the width once and then taking the remainder keeps x in 0 to width -
                    // 1 whenever the step is above -width, e.g. width 128 and x = -3 gives 125.
                    if (snow_x[i] < 0) {
                        snow_x[i] += SkiSpringen.screenWidth;
                    }
                    if (snow_y[i] < 0) {
                        snow_y[i] += SkiSpringen.screenHeight;
                    }
                    snow_x[i] = snow_x[i] % SkiSpringen.screenWidth;
                    snow_y[i] = snow_y[i] % SkiSpringen.screenHeight;
                }
                for (int i = snow_x.length / 2; i < snow_x.length; i++) {
                    // Far flakes get half the horizontal step, truncated toward zero, and fall
                    // only 2 pixels.
                    snow_x[i] += ((windDirection * windStrength) + JumpCanvas.cosineTable[count % 128] / 60) / 2;
                    snow_y[i] += 2;
                    if (snow_x[i] < 0) {
                        snow_x[i] += SkiSpringen.screenWidth;
                    }
                    if (snow_y[i] < 0) {
                        snow_y[i] += SkiSpringen.screenHeight;
                    }
                    snow_x[i] = snow_x[i] % SkiSpringen.screenWidth;
                    snow_y[i] = snow_y[i] % SkiSpringen.screenHeight;
                }

                break;
            case weatherRain:
                for (int i = 0; i < snow_x.length; i++) {
                    snow_x[i] += windDirection * windStrength;
                    snow_y[i] += 6;
                    // Here the remainder comes first and a negative result is raised by one width,
                    // which gives the same 0 to width - 1 range.
                    snow_x[i] = snow_x[i] % SkiSpringen.screenWidth;
                    snow_y[i] = snow_y[i] % SkiSpringen.screenHeight;
                    if (snow_x[i] < 0) {
                        snow_x[i] += SkiSpringen.screenWidth;
                    }
                    if (snow_y[i] < 0) {
                        snow_y[i] += SkiSpringen.screenHeight;
                    }
                }
                break;
        }
        // On every fifth tick, a draw above 3 out of 0 to 4 changes the strength by one, about one
        // time in five. An even draw raises it and an odd draw lowers it.
        if (count % 5 == 0) {
            if (Math.abs(random.nextInt()) % 5 > 3) {
                if (random.nextInt() % 2 == 0) {
                    windStrength++;
                } else {
                    windStrength--;
                }
            }
            if (windStrength < 0) {
                windStrength = 0;
            }
            if (windStrength > 5) {
                windStrength = 5;
            }
        }
    }
}
