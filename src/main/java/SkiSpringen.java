/*
 * MIDlet entry point that holds the shared state every screen reaches through static fields:
 * screen size, canvas, splash, game, jump screen and sound. The constructor loads strings and
 * preferences, then builds the sound manager, canvas, splash and game in that order and starts a
 * worker thread. That thread loads audio, builds the jump screen once and runs the splash intro a
 * single time. It then loops forever through game.start and jumpScreen.play.
 */
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.midlet.MIDlet;

public class SkiSpringen extends MIDlet implements Runnable, CommandListener {

    public static SkiSpringen instance = null;

    public Random random = new Random();

    public static int screenWidth;
    public static int screenHeight;
    public Thread thread;

    public static MenuData records = new MenuData();

    public SpriteLoader track;

    public static LoadingCanvas splash;
    public static GameScreen game;
    public static JumpCanvas jumpScreen;
    public static SoundManager sound;
    public Form form;

    public boolean exitRequested = false;

    public static Font getBoldFont() { return Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM); }
    public static Font getSmallFont() { return Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL); }

    public static boolean sessionActive = false;
    public static boolean needsRedraw = false;

    public static GameCanvas canvas;

    public Command exitCommand;

    /**
     * Each action accepts a keypad digit and a negative device key code, and contains tests a code
     * against one of these lists.
     */
    public static int[] leftKeys = new int[] { Canvas.KEY_NUM4, -3, };
    public static int[] rightKeys = new int[] { Canvas.KEY_NUM6, -4, };
    public static int[] upKeys = new int[] { Canvas.KEY_NUM2, -1, };
    public static int[] downKeys = new int[] { Canvas.KEY_NUM8, -2, };
    public static int[] fireKeys = new int[] { Canvas.KEY_NUM5, -5, };
    public static int[] leftSoftKeys = new int[] { -6 };
    public static int[] rightSoftKeys = new int[] { -7 };

    /**
     * Linear scan; an empty array gives false.
     */
    public static boolean contains(int key, int[] arr) {
        for (int i = 0; i < arr.length; i++)
            if (arr[i] == key) return true;
        return false;
    }

    public void destroyApp(boolean arg0) {
        Display.getDisplay(this).setCurrent(null);
        notifyDestroyed();
    }

    public void pauseApp() {
        notifyPaused();
    }

    public SkiSpringen() {
        Strings.load();

        // Defaults are written and saved only when no store exists or reading it fails. A "sound"
        // value of 1 makes SoundManager skip all playback, and "SaveGame" starts at -1 unlike the
        // other integers.
        if (!PrefStore.load()) {
            PrefStore.putInt("sound", 0);
            PrefStore.putInt("vibra", 0);

            PrefStore.putInt("skip",  0);

            PrefStore.putInt("multi", 0);
            PrefStore.putInt("LockPoint", 0);
            PrefStore.putInt("SaveGame", -1);
            PrefStore.putString("SaveGameName", "");
            PrefStore.putInt("SaveGameScore", 0);
            PrefStore.save();
        }

        sound = new SoundManager();

        // The canvas is built before the splash because its constructor stores the screen size
        // that the splash uses.
        canvas = new GameCanvas();

        instance = this;
        splash = new LoadingCanvas();
        canvas.repaint();
        // The splash already exists by now, so any repaint before this point draws the splash.
        game = new GameScreen();

        thread = new Thread(this);
        thread.start();
    }

    public void startApp() {
        Display.getDisplay(this).setCurrent(canvas);
    }

    public void run() {
        sound.loadSfx();
        sound.loadMusic();

        System.gc();

        while (true) {

            // Palettes and the jump screen are created only on the first pass, and later passes
            // reuse them.
            if (jumpScreen == null) {
                SpriteLoader.loadPalettes();
                jumpScreen = new JumpCanvas();
                System.out.println("mem used: " + (Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory()));
            }
            System.gc();
            // The intro runs once. After unload, splash is null and the canvas stops routing to
            // it.
            if (splash != null) {
                System.out.println("mem used 1: " + (Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory()));
                splash.runIntro();
                splash.unload();
                splash = null;
            }
            System.gc();
            System.out.println("mem used 2: " + (Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory()));
            // Each pass runs game.start and then jumpScreen.play on this thread, with garbage
            // collection between the steps.
            game.start();
            System.gc();
            System.out.println("mem used 3: " + (Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory()));
            needsRedraw = false;
            System.gc();
            // The canvas is made the current display again before every jump.
            Display.getDisplay(this).setCurrent(canvas);
            jumpScreen.play();
            System.gc();
        }
    }

    /**
     * Any command only sets exitRequested.
     */
    public void commandAction(Command c, Displayable d) {
        exitRequested = true;
    }

}
