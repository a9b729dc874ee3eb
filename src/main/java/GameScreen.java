import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The menu, which also draws the game's text. start() runs the main menu until a tournament or
 * the tutorial is picked. The menu's own thread watches nextState, which the jump screen sets to
 * -10 (pause), -19 (next hill) or -20 (results) to hand paint and keys over to a box drawn on top
 * of it.
 */
public class GameScreen implements Runnable {

	/**
	 * Set by GameCanvas on every paint, so text can be measured outside paint too.
	 */
	public Font font;
	public boolean started = false;
	public boolean finished = true;
	/**
	 * JumpCanvas sets nextState and clears dialogPending with each request; the menu takes a
	 * request for a box it is not showing yet.
	 */
	public int nextState = 0;
	public boolean dialogPending = false;
	public boolean stopRequested = false;
	public boolean backgroundReady = false;

	public Image background;
	public Image backImage;
	public Image groundImage;
	public Image barImage;
	public Image medalImage;
	public Image[] thumbImages = new Image[8];
	public Image[] buttonImages = new Image[2];
	public Image[] arrowImages = new Image[2];

	/**
	 * Standings handed over by the jump screen, indexed by player like playerNames.
	 */
	public String[] names;
	public int[] scores;
	public String[] playerNames;
	/**
	 * Per player: true for a computer.
	 */
	public boolean[] computerPlayers;
	public boolean[] hillUnlocked = new boolean[8];

	/**
	 * 0 main menu, 1 options, 2 records, or -10, -19 and -20 while that box is shown.
	 */
	public int state = 0;
	public int cursor = 0;
	// the main menu entry that ended start(): 0 Start, 1 Tutorial
	public int choice = 0;

	/**
	 * Runs while the loading bar shows: sets 5 and 6 are part of its count. getBackgroundImage
	 * replaces the current sprite set, so it comes last. The menu keeps what it needs and loads
	 * nothing later.
	 */
	public GameScreen() {
		SpriteLoader.loadSpriteSet(5);
		for (int i = 0; i < thumbImages.length; i++) {
			thumbImages[i] = SpriteLoader.getSprite("0" + (i + 1) + ".kspr").frames[0];
		}
		SpriteLoader.loadSpriteSet(6);
		buttonImages[0] = SpriteLoader.getSprite("up.kspr").frames[0];
		buttonImages[1] = SpriteLoader.getSprite("down.kspr").frames[0];
		arrowImages[0] = SpriteLoader.getSprite("left.kspr").frames[0];
		arrowImages[1] = SpriteLoader.getSprite("right.kspr").frames[0];
		barImage = SpriteLoader.getSprite("N60_MainBar.kspr").frames[0];
		medalImage = SpriteLoader.getSprite("N60_MedGold.kspr").frames[0];
		backImage = SpriteLoader.getBackgroundImage(1, false);
		groundImage = SpriteLoader.getBackgroundImage(1, true);

		new Thread(this).start();
	}

	/**
	 * Shows the main menu and blocks until Start or Tutorial is picked, then sets the game up for
	 * JumpCanvas.play(). Player 1 is the human, Start adds three computers, and hills 0..LockPoint
	 * are played in turn.
	 */
	public void start() {
		state = 0;
		cursor = 0;
		nextState = 0;
		started = true;
		finished = false;
		while (started) {
			try {
				Thread.sleep(65);
			} catch (Exception e) { }
		}

		int players = 1;
		if (choice == 0) players = 4;
		playerNames = new String[players];
		computerPlayers = new boolean[players];
		for (int i = 0; i < players; i++) {
			playerNames[i] = Strings.get("Name" + (i + 1));
			computerPlayers[i] = i > 0;
		}
		for (int i = 0; i < hillUnlocked.length; i++) {
			hillUnlocked[i] = i <= PrefStore.getInt("LockPoint");
		}
		SkiSpringen.jumpScreen.hillIndex = 0;
		SkiSpringen.jumpScreen.startRound(true, true);
		SkiSpringen.jumpScreen.tutorialActive = choice == 1;
		finished = true;
	}

	/**
	 * Opens the box the jump screen asks for, with its jingle, and repaints while the menu shows.
	 */
	public void run() {
		while (true) {
			if (nextState < 0 && nextState != state) {
				state = nextState;
				cursor = 0;
				if (state == -19) {
					SkiSpringen.sound.playMusic(SkiSpringen.sound.musicLocation);
				}
				if (state == -20 && humanInTop3()) {
					SkiSpringen.sound.playMusic(SkiSpringen.sound.musicTop3);
				} else if (state == -20) {
					SkiSpringen.sound.playMusic(SkiSpringen.sound.musicNotTop3);
				}
				finished = false;
			}
			if (!finished) {
				SkiSpringen.canvas.repaint();
			}
			try {
				Thread.sleep(65);
			} catch (Exception e) { }
		}
	}

	/**
	 * The boxes over the jump screen draw it first; the other screens draw the background.
	 */
	public void render(Graphics g) {
		if (state < 0) {
			SkiSpringen.jumpScreen.paint(g);
		} else {
			if (!backgroundReady) buildBackground();
			g.drawImage(background, 0, 0, 0);
		}
		g.translate(-g.getTranslateX(), -g.getTranslateY());
		g.setClip(0, 0, SkiSpringen.screenWidth, SkiSpringen.screenHeight);

		String[] lines = lines();
		int rowHeight = font.getHeight() + 2;
		int top = SkiSpringen.screenHeight / 2 - (lines.length + 1) * rowHeight / 2;
		g.setColor(26, 43, 98);
		g.fillRect(8, top - 4, SkiSpringen.screenWidth - 16, (lines.length + 1) * rowHeight + 8);
		g.setColor(0, 0, 0);
		g.drawRect(8, top - 4, SkiSpringen.screenWidth - 16, (lines.length + 1) * rowHeight + 8);

		String title = Strings.get("Title" + state);
		drawText(g, title, SkiSpringen.screenWidth / 2 - textWidth(title) / 2, top);
		for (int i = 0; i < lines.length; i++) {
			int y = top + (i + 1) * rowHeight;
			// Only the main menu, the options and the pause box have a cursor.
			if (i == cursor && (state == 0 || state == 1 || state == -10)) {
				g.drawImage(barImage, SkiSpringen.screenWidth / 2 - barImage.getWidth() / 2, y, 0);
			}
			if (state == 2 && SkiSpringen.records.isMarked(i)) {
				g.drawImage(medalImage, 12, y, 0);
			}
			drawText(g, lines[i], SkiSpringen.screenWidth / 2 - textWidth(lines[i]) / 2, y);
		}
		if (state == -19) {
			Image thumb = thumbImages[SkiSpringen.jumpScreen.hillIndex];
			g.drawImage(thumb, SkiSpringen.screenWidth / 2 - thumb.getWidth() / 2, top - 6 - thumb.getHeight(), 0);
		}
	}

	/**
	 * The rows of the current screen. Standings are listed best first, and the next hill box adds
	 * the hill and its weather.
	 */
	public String[] lines() {
		if (state == 0) {
			return new String[] {Strings.get("Start"), Strings.get("Tutorial"), Strings.get("Options"),
					Strings.get("Records"), Strings.get("Exit")};
		}
		if (state == 1) {
			return new String[] {Strings.get("Sound") + ": " + Strings.get(PrefStore.getInt("sound") == 0 ? "On" : "Off"),
					Strings.get("SkipAI") + ": " + Strings.get(PrefStore.getInt("skip") != 0 ? "On" : "Off"), Strings.get("Back")};
		}
		if (state == -10) {
			return new String[] {Strings.get("Continue"), Strings.get("MainMenu")};
		}
		String[] lines;
		if (state == 2) {
			lines = new String[9];
			for (int i = 0; i < lines.length; i++) {
				String name = SkiSpringen.records.getName(i);
				if (name == null) name = "-";
				lines[i] = Strings.get("Hill" + i) + ": " + name + " " + formatScore(SkiSpringen.records.getScore(i));
			}
			return lines;
		}
		if (state == -19) {
			lines = new String[scores.length + 1];
			lines[scores.length] = Strings.get("Hill" + SkiSpringen.jumpScreen.hillIndex) + ": "
					+ SkiSpringen.jumpScreen.snow.getWeatherName();
		} else {
			lines = new String[scores.length];
		}
		for (int i = 0; i < scores.length; i++) {
			int place = rank(i);
			lines[place] = (place + 1) + ". " + names[i] + " " + formatScore(scores[i]);
		}
		return lines;
	}

	/**
	 * Up and down move the cursor and fire picks. On the records screen any key returns. Keys that
	 * come while the game is set up are dropped.
	 */
	public void handleKey(int key) {
		if (!started && state >= 0) return;
		if (state == 2) {
			state = 0;
			cursor = 3;
			return;
		}
		int count = lines().length;
		if (SkiSpringen.contains(key, SkiSpringen.upKeys)) {
			cursor = (cursor + count - 1) % count;
		} else if (SkiSpringen.contains(key, SkiSpringen.downKeys)) {
			cursor = (cursor + 1) % count;
		} else if (SkiSpringen.contains(key, SkiSpringen.fireKeys)) {
			SkiSpringen.sound.playSfx(SkiSpringen.sound.sfxMenuConfirm);
			pick();
		}
	}

	/**
	 * Options are saved as soon as they change. In the boxes over the jump screen, Continue and
	 * the next hill resume the jump, while Main menu and the results stop the game.
	 */
	public void pick() {
		if (state == 0) {
			if (cursor < 2) {
				choice = cursor;
				started = false;
			} else if (cursor == 4) {
				SkiSpringen.instance.destroyApp(true);
			} else {
				state = cursor - 1;
				cursor = 0;
			}
		} else if (state == 1) {
			if (cursor == 0) PrefStore.putInt("sound", 1 - PrefStore.getInt("sound"));
			if (cursor == 1) PrefStore.putInt("skip", 1 - PrefStore.getInt("skip"));
			if (cursor == 2) {
				state = 0;
				cursor = 2;
			} else {
				PrefStore.save();
			}
		} else {
			boolean resume = state == -19 || state == -10 && cursor == 0;
			nextState = 0;
			state = 0;
			cursor = 0;
			if (resume) {
				SkiSpringen.jumpScreen.paused = false;
				finished = true;
			} else {
				stopRequested = true;
			}
		}
	}

	/**
	 * The title scene without the stadium: sky, hill backdrop and ground.
	 */
	public void buildBackground() {
		background = Image.createImage(SkiSpringen.screenWidth, SkiSpringen.screenHeight);
		Graphics g = background.getGraphics();
		int[] sky = SkiSpringen.jumpScreen.farColor[0];
		g.setColor(sky[0], sky[1], sky[2]);
		g.fillRect(0, 0, SkiSpringen.screenWidth, SkiSpringen.screenHeight / 2 + 20);
		for (int x = 0; x < SkiSpringen.screenWidth; x += backImage.getWidth()) {
			g.drawImage(backImage, x, SkiSpringen.screenHeight / 2 + 20 - backImage.getHeight(), 0);
		}
		g.drawImage(groundImage, SkiSpringen.screenWidth / 2 - groundImage.getWidth() / 2,
				SkiSpringen.screenHeight - groundImage.getHeight(), 0);
		backgroundReady = true;
	}

	/**
	 * White with a dark shadow, so it reads on snow and sky alike. y is the top of the text; a line
	 * that would run past the foot of the screen is raised to fit.
	 */
	public void drawText(Graphics g, String s, int x, int y) {
		y = Math.min(y, SkiSpringen.screenHeight - font.getHeight());
		g.setFont(font);
		g.setColor(0, 0, 0);
		g.drawString(s, x + 1, y + 1, Graphics.TOP | Graphics.LEFT);
		g.setColor(255, 255, 255);
		g.drawString(s, x, y, Graphics.TOP | Graphics.LEFT);
	}

	public int textWidth(String s) {
		return font.stringWidth(s);
	}

	/**
	 * Scores are kept in tenths: 940 gives "94.0" and 5 gives "0.5".
	 */
	public String formatScore(int score) {
		String s = "" + score;
		s = s.substring(0, s.length() - 1) + "." + s.substring(s.length() - 1);
		if (s.charAt(0) == '.') s = "0" + s;
		return s;
	}

	/**
	 * The place of player i in scores, 0 for the best. Of equal scores the earlier player ranks
	 * first.
	 */
	public int rank(int i) {
		int place = 0;
		for (int j = 0; j < scores.length; j++) {
			if (scores[j] > scores[i] || scores[j] == scores[i] && j < i) place++;
		}
		return place;
	}

	public boolean humanInTop3() {
		for (int i = 0; i < scores.length; i++) {
			if (!computerPlayers[i] && rank(i) < 3) return true;
		}
		return false;
	}

	/**
	 * Called with the final standings: a human in the top three opens the next hill for the next
	 * tournament.
	 */
	public void saveProgress() {
		int lockPoint = PrefStore.getInt("LockPoint");
		if (humanInTop3() && lockPoint < hillUnlocked.length - 1) {
			PrefStore.putInt("LockPoint", lockPoint + 1);
			PrefStore.save();
		}
	}
}
