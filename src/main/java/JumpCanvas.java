/*
 * Runs a ski-jump tournament on a full-screen Nokia canvas. Each pass of gameLoop advances the
 * countdown, then updatePhysics projects and scrolls the track, then updateGame chooses sprites,
 * poses and the computer player's inputs, and then snow is updated before a repaint calls paint.
 * buildTrack lays the track out as parallel arrays with two entries per cross-section; physics
 * pulls them toward the camera and paint draws them from far to near. Judges start at 200 and lose
 * points through applyJudgeDamage during a jump, and computeScore turns them and jumpLength into a
 * cached score in tenths. paint relies on the players, sprites and hill images that startRound
 * loads, and keyPressed or the skip-all path in gameLoop moves play on to the next player or hill.
 */
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;

import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class JumpCanvas extends FullCanvas {

	public boolean spareFlag = false;
	/**
	 * When false, paint leaves out both rows of trees; stones and markers are drawn either way.
	 */
	public boolean showShadows = true;
	/**
	 * drawDepth - 6 = 90 entries (45 pairs) ahead of scrollPos are drawn each frame.
	 */
	public final int drawDepth = 96;
	/**
	 * Shared by randomBool, the particle jitter, the slide frame, the random start frame, the snow
	 * flake and balloon positions, and the Snow built when the hill changes.
	 */
	public Random random;
	/**
	 * Supplies windStrength, windDirection, windSpeed and poseDrift to physics, the HUD, the
	 * balloons and the computer player; it is replaced by a new Snow on each new game and each
	 * hill change.
	 */
	public Snow snow;
	/**
	 * Tutorial box as x, y, width and height; wrapText wraps to width - 10, and startRound
	 * replaces the box with a centred 100 by 80 one.
	 */
	public int[] dialogRect = {0, 0, 104, 84};
	/**
	 * Output of wrapText, one buffer per line; each wrapText call rebuilds all 100, and
	 * drawTutorial walks all of them.
	 */
	public StringBuffer[] wrappedLines = new StringBuffer[100];
	/**
	 * Scratch list for wrapText holding the words, with a separate "\n" entry for each line break.
	 */
	public String[] words = new String[1000];
	/**
	 * Vertical offset of the tutorial text in pixels, zero or below; gameLoop moves it by 2 per
	 * frame while up or down is held.
	 */
	public int textScroll = 0;
	public boolean tutorialActive = false;
	public boolean[] tutorialShown = {false, false, false, false, false};
	/**
	 * Index of the last line wrapText filled; it bounds how far the tutorial text can scroll down.
	 */
	public int lineCount = 0;
	/**
	 * Extra amount taken off the z of upcoming track points each frame, on top of slopeAccel; it
	 * is the landing timing error times 5000, and updateGame reads zero as not yet judged.
	 */
	public int landingBonus = 0;
	/**
	 * Landing meter level. It rises by 2 per track step inside the meter window while
	 * landingPending holds and is capped at 152, where updateGame forces the landing;
	 * drawSpeedMeter turns red past 104.
	 */
	public int speedMeterFill = 0;
	/**
	 * Rises together with speedMeterFill until the first fire press clears jumpReady, so it
	 * freezes at the fill reached at that press.
	 */
	public int speedMeterOffset = 0;
	/**
	 * True until the first fire press inside the jump window, or the computer's equivalent;
	 * speedMeterOffset grows while it holds.
	 */
	public boolean jumpReady = true;
	/**
	 * True until the landing is judged by a fire release, the computer player or a full meter;
	 * while it holds, the fill keeps growing and drawJudgeText stays hidden.
	 */
	public boolean landingPending = true;
	/**
	 * Frame the jump animation began at; zero means it has not begun.
	 */
	public int jumpFrameStart = 0;
	/**
	 * Speed readout for the flight HUD, computed once from gravity in paint and cleared to zero by
	 * startRound.
	 */
	public int speedValue = 0;
	/**
	 * Trail points for the snow spray. Index 0 is the newest, and drawParticles shifts older
	 * points down one slot each frame; particleX2 and particleY2 hold the second trail on the
	 * other side.
	 */
	public int[] particleX = new int[7];
	public int[] particleY = new int[7];
	public int[] particleX2 = new int[7];
	public int[] particleY2 = new int[7];
	/**
	 * Scores are kept in tenths: drawScoreBox prints 600 as 60.0. pointsPerMetre is paid per metre
	 * beyond hillFlat, and distanceBase is the base for a jump that ends exactly at hillFlat.
	 */
	public int pointsPerMetre = 18;
	public int distanceBase = 600;
	/**
	 * Five judge marks in tenths, starting at 200. applyJudgeDamage lowers them during the jump,
	 * and computeScore clamps them to 30..200 and rounds them down to a multiple of 5.
	 */
	public int[] judgeScores = {200, 200, 200, 200, 200};
	/**
	 * Distance in metres. updatePhysics adds one per track step once scrollPos passes hillLength*2
	 * - 4, and stops once takeoff is set.
	 */
	public int jumpLength = 0;
	public int unusedCount = 0;
	/**
	 * Sideways shift of the skier after landing, growing by 4 per frame; once it reaches 176,
	 * finished is set.
	 */
	public int slideOffset = 0;
	/**
	 * Set by updatePhysics on the first step after takeoff onto a point with no lift; this starts
	 * the break frames, the slide-off and the stadium.
	 */
	public boolean landed = false;
	public int landingFrame = 0;
	/**
	 * Ends the attempt: applyJudgeDamage stops, the skier is no longer drawn, and the next fire
	 * press moves on.
	 */
	public boolean finished = false;
	/**
	 * Attempts started by each player, 1 or 2. Player 1 starts on 1, and when play comes round to
	 * a player whose count is already 2, the hill is over.
	 */
	public int[] attemptCounts = {1, 0, 0, 0};
	public String[] playerNames = new String[0];
	public int[] totalScores = new int[0];
	/**
	 * Per player, the sum of this hill's finished jumps, reset on a new game; during the second
	 * attempt the score box shows it as jump 1.
	 */
	public int[] jumpScores = new int[10];
	/**
	 * Per player, true for a computer-controlled jumper; index 1 being true is also one of the
	 * record conditions.
	 */
	public boolean[] computerPlayers = {false};
	/**
	 * Frame at which takeoff was first set; the sounds, fall frames, power meter and skip hint are
	 * timed from it.
	 */
	public int startFrame = 0;
	/**
	 * Frame the crouch animation began after inRun was set; zero means not yet.
	 */
	public int idleFrame = 0;
	/**
	 * Index into skiPoseSprites, 0..8, with 4 as the neutral pose; in flight, each step away from
	 * 4 costs speed and judge points.
	 */
	public int poseIndex = 4;
	/**
	 * Set once the current point's height above minZ, past hillLength*2 + 20, drops below
	 * maxSpeed; from then on the power meter runs until takeoff.
	 */
	public boolean inRun = false;
	/**
	 * Floor for track point z, 16 * screenHeight << 10 because the shift binds after the
	 * subtraction; on a 128-pixel screen this is 2,097,152. updatePhysics clamps to it, and
	 * takeoff fires when the current point reaches it.
	 */
	public int minZ = 144 * SkiSpringen.screenHeight - (SkiSpringen.screenHeight << 7) << 10;
	/**
	 * Scale of the power meter, 704000 / screenHeight, which is 5500 on a 128-pixel screen;
	 * currentSpeed follows the track only while below it.
	 */
	public int maxSpeed = 704000 / SkiSpringen.screenHeight;
	public int currentSpeed = 4000;
	/**
	 * maxSpeed / 76, so (maxSpeed - currentSpeed) / speedStep spans 0..76, the height of the power
	 * bar; it is 72 on a 128-pixel screen.
	 */
	public int speedStep = maxSpeed / 76;
	/**
	 * Set by updatePhysics when the current point's z, less slopeAccel, reaches minZ past
	 * hillLength*2 + 20. It stops jumpLength and slopeAccel from growing and starts the landing
	 * frames.
	 */
	public boolean takeoff = false;
	public boolean crouchDone = false;
	/**
	 * Set by the power input during inRun. It freezes powerLevel and selects the steady landing
	 * frames instead of the fall sequence.
	 */
	public boolean powerStopped = false;
	/**
	 * Judge damage applied at takeoff. When power was stopped it is (176 - powerLevel) / 3, from
	 * 33 with the bar emptied to 58 with it still full; it stays 58 if power was never stopped.
	 */
	public int powerTarget = 58;
	/**
	 * Set on the first takeoff frame of a fall, together with a one-time 50-point judge penalty;
	 * while it is false, updateGame plays the takeoff sounds at frames 1 and 45.
	 */
	public boolean goSignaled = false;
	public int powerLevel = 0;
	/**
	 * Seconds left before the run, counting 10 down to 0 and then -1 once running; physics adds no
	 * forward motion while it is 0 or above.
	 */
	public int countdown = 10;
	public final int poseStand = 0;
	public final int poseCrouch = 1;
	public final int poseTakeoff = 2;
	public final int poseFlight = 3;
	public final int poseLanding = 4;
	public final int poseCrash = 5;
	public final int poseGlide = 6;
	public final int poseEnd = 7;
	/**
	 * Index 0..7 into every per-hill table; it moves to the next unlocked hill once every player
	 * has made two attempts.
	 */
	public int hillIndex = 0;
	/**
	 * Per-hill frame period, copied into autoFrameRates and then autoFrameRate to pace the computer
	 * player's inputs. It is one less when there is no drift.
	 */
	public final int[] hillFrameRates = {26, 25, 24, 23, 22, 21, 19, 18};
	public int screenNumber = 2;
	public int currentPlayer = 1;
	/**
	 * Keeps gameLoop running; leaving the tutorial clears it, which ends play().
	 */
	public boolean attemptRunning;
	/**
	 * active is set once play() has run, and ended once its game is over; GameCanvas routes paint
	 * and keys by them.
	 */
	public boolean active = false;
	public boolean ended = false;
	/**
	 * Stops the updates in gameLoop; frameCounter still advances in the tutorial or when the menu
	 * state is -20.
	 */
	public boolean paused;
	public long startTime;
	/**
	 * Armed while the canvas is shown. Once the hidden-canvas pause fires it is disarmed, so the
	 * pause key is sent once per hide.
	 */
	public boolean pausedByHide;
	/**
	 * Frame number that drives the countdown, animations, blinking and the computer's timing; each
	 * round starts it at a random value from 0 to 54.
	 */
	public int frameCounter = 0;
	/**
	 * Hills the menu marks as open; when a hill ends, the next true entry after hillIndex is
	 * played.
	 */
	public boolean[] hillUnlocked = new boolean[8];
	/**
	 * Set by startRound when the players come from the menu; only then are finished jumps scored,
	 * saved and used to advance to the next hill.
	 */
	public boolean playersFromMenu = false;
	public int retryCounter = 0;
	/**
	 * True while the ready prompt waits for fire; a computer player starts with it false.
	 */
	public boolean notStarted = true;
	// vertical shift of the horizon line
	public int horizonOffset = 30;
	/**
	 * x, y, width and height of the result box: 12 text lines tall less 2, placed so that its
	 * bottom edge sits 8 pixels above the screen bottom.
	 */
	public int[] scoreBoxRect = {10, SkiSpringen.screenHeight - (12 * GameFont.lineHeight + 6), 90,
			12 * GameFont.lineHeight + 8 - 10};
	public int[] snowX = new int[20];
	public int[] snowY = new int[20];
	/**
	 * Milliseconds slept per frame; updateCountdown also uses it to turn frames into seconds.
	 */
	public int frameDelay = 60;
	/**
	 * Frame the countdown is measured from; it is reset when the ready prompt is confirmed.
	 */
	public long timerBase;
	/**
	 * Sum of player 1's finished jump scores over the whole game; on hill 7 it is checked against
	 * record slot 8.
	 */
	public int overallDistance = 0;
	public int[] distanceAccum = new int[4];
	public int[] scoreAccum = new int[4];
	public int spareValue = 50;
	/**
	 * Set by computeScore and cleared by startRound, so each attempt is scored once and later
	 * calls return scoreValue.
	 */
	public boolean scoreCached = false;
	public int scoreValue = 0;
	/**
	 * Number of hillBackImage copies needed to cover the screen width, rounded up in startRound.
	 */
	public int backgroundTiles = 1;
	public boolean skipPressed = false;
	/**
	 * Set when this jump qualifies for the hill's record table; the win pose and a blinking notice
	 * follow.
	 */
	public boolean rampRecord = false;
	/**
	 * Seven landing ratings loaded from strings C1..C7. drawJudgeText uses index 6 for a speedPos
	 * of exactly 104 and lower indexes for lower ranges.
	 */
	public String[] landingTexts = new String[7];
	/**
	 * Per-hill RGB colours indexed by hillIndex: matColor fills the outrun and the area below the
	 * track, slopeColor the in-run surface, farColor the sky above the backdrop, and nearColor the
	 * ground below the horizon.
	 */
	public int[][] matColor = {{235, 235, 235}, {194, 188, 224}, {235, 235, 235}, {255, 255, 255}, {250, 249, 203},
			{255, 255, 255}, {255, 255, 255}, {245, 245, 255}};
	public int[][] slopeColor = {{255, 255, 255}, {199, 193, 229}, {235, 235, 235}, {255, 255, 255}, {250, 249, 218},
			{255, 255, 255}, {255, 255, 255}, {245, 245, 255}};
	public int[][] farColor = {{61, 116, 216}, {227, 147, 156}, {104, 151, 160}, {93, 189, 254}, {150, 146, 201},
			{207, 180, 229}, {86, 126, 191}, {55, 88, 215}};
	public int[][] nearColor = {{255, 255, 255}, {172, 166, 202}, {255, 255, 255}, {255, 255, 255}, {255, 255, 255},
			{255, 255, 255}, {255, 255, 255}, {255, 255, 255}};
	/**
	 * True while a computer player jumps, and in the tutorial once it starts; human steering and
	 * key releases are ignored while it holds.
	 */
	public boolean autoPlay = false;
	/**
	 * The current player's period from autoFrameRates, used as a modulus for the computer's
	 * timing.
	 */
	public int autoFrameRate = 0;
	/**
	 * Skips every remaining computer jump: gameLoop scores each one at takeoff and stops sleeping,
	 * and paint shows only a placeholder.
	 */
	public boolean skipAllFlag = false;
	/**
	 * Skips the current computer jump in the same way; updateGame clears it once lateralSpeed has
	 * slid to -400 after landing.
	 */
	public boolean skipFlag = false;
	/**
	 * One frame period per player slot, filled from hillFrameRates on each new game.
	 */
	public int[] autoFrameRates = new int[10];
	/**
	 * Even index of the nearest drawn track entry; updatePhysics adds 2 each time that entry
	 * passes the camera.
	 */
	public int scrollPos = 0;
	/**
	 * Track cross-sections stored in pairs, with the left edge at even and the right edge at odd
	 * indexes. pointX is lateral, pointZ vertical and pointY depth, and the last two are scaled by
	 * 1024. screenX and screenY hold the projections, and pointLift is a pixel offset added to
	 * screen y.
	 */
	public int[] pointX = new int[0];
	public int[] pointZ = new int[0];
	public int[] pointY = new int[0];
	public int[] screenX = new int[0];
	public int[] screenY = new int[0];
	public int[] pointLift = new int[0];
	/**
	 * Held direction keys, set in keyPressed and cleared in keyReleased or on any pause.
	 */
	public boolean leftHeld = false;
	public boolean rightHeld = false;
	public boolean upHeld = false;
	public boolean downHeld = false;
	/**
	 * Per-frame pull on the z of track points 96 entries ahead; it grows with hillAccel near the
	 * jump and with bad poses or strong drift.
	 */
	public int slopeAccel = 0;
	/**
	 * Forward speed, added to each projected point's pointY every frame once the countdown is
	 * over. It grows on the in-run, loses 60 per frame for a bad pose and loses 665 per step after
	 * landing.
	 */
	public int gravity = 2048;
	/**
	 * Sideways drift on the in-run, which input keeps within ±10. After landing it is driven down
	 * to -400 and serves as the stadium slide and the track shift.
	 */
	public int lateralSpeed = 0;
	/**
	 * Per-hill tables indexed by hillIndex. hillAccel is the slopeAccel gain per frame near the
	 * jump, hillLength the in-run length in track pairs and hillFlat the metres that earn exactly
	 * distanceBase; hillRunScale and hillScale shape the lift curves in buildTrack.
	 */
	public int[] hillAccel = {3970, 4070, 3870, 3870, 3870, 3970, 3970, 4670};
	public int[] hillSpeedCap = {8, 9, 10, 11, 12, 12, 12, 12};
	public int[] hillLength = {91, 115, 91, 102, 85, 91, 123, 75};
	public int[] hillFlat = {134, 134, 130, 131, 130, 131, 137, 100};
	public int[] hillRunScale = {186368, 235520, 186368, 208896, 174080, 186368, 251904, 153600};
	public int[] hillScale = {274432, 274432, 266240, 268288, 266240, 268288, 280576, 204800};
	/**
	 * Start pose; loadSprites fills this and the sprite fields below, and releaseSprites clears
	 * them.
	 */
	public Sprite gripSprite;
	public Sprite[] jumpSprites = new Sprite[6];
	public Sprite[] landSprites = new Sprite[4];
	public Sprite[] fallSprites = new Sprite[8];
	public Sprite[] slideSprites = new Sprite[3];
	public Sprite[] skiPoseSprites = new Sprite[9];
	public Sprite[] breakSprites = new Sprite[7];
	/**
	 * Five stone sizes, drawn with index 0 for the nearest points and 4 for the farthest.
	 */
	public Image[] stoneImages = new Image[5];
	public Image[] spareImages = new Image[7];
	public Image[] windLeftImages = new Image[4];
	public Image[] windRightImages = new Image[4];
	/**
	 * Nine tree sizes, drawn with index 0 for the nearest points and 8 for the farthest.
	 */
	public Image[] treeImages = new Image[9];
	public Image hillBackImage;
	public Image[] hillSideImages = new Image[2];
	public Image digitsImage;
	public Image smallBalloon;
	public Image bigBalloon;
	public Image stadiumImage;
	public Image windIcon;
	public Image powerIcon;
	public Image landIcon;
	public Image positionIcon;
	public Image skiIcon;
	public Image cpuImage;
	public Image meterImage;
	public Image skiGreen;
	public Image skiRed1;
	public Image skiRed0;
	public Image redImage;
	public Image greenImage;
	public Sprite winSprite;
	public Sprite[] warmSprites = new Sprite[2];
	public Sprite looseSprite;
	public Sprite[] larmSprites = new Sprite[2];
	public Sprite currentSprite;
	public Image barImage;
	public Image[] buttonImages;
	public Image[] arrowImages;
	/**
	 * Balloon positions. x is in 1/1024 pixel, so balloonSpeed 235 moves the small balloon about
	 * 0.23 pixel per frame for each unit of windDirection.
	 */
	public int[] balloonX = new int[2];
	public int[] balloonY = new int[2];
	public int balloonSpeed = 235;

	/**
	 * Sine values scaled to ±256, with 256 at index 128. buildTrack reads the falling half from
	 * index 128 for the in-run lift and later parts for the landing profile.
	 */
	public static final short[] sineTable = { 0, 3, 6, 9, 12, 15, 18, 22, 25, 28,
			31, 34, 37, 40, 43, 47, 50, 53, 56, 59, 62, 65, 68, 71, 74, 77, 80,
			83, 86, 89, 92, 95, 98, 101, 104, 107, 109, 112, 115, 118, 121,
			123, 126, 129, 132, 134, 137, 140, 142, 145, 147, 150, 153, 155,
			158, 160, 163, 165, 167, 170, 172, 174, 177, 179, 181, 183, 186,
			188, 190, 192, 194, 196, 198, 200, 202, 204, 206, 208, 210, 211,
			213, 215, 217, 218, 220, 222, 223, 225, 226, 228, 229, 230, 232,
			233, 234, 236, 237, 238, 239, 240, 241, 243, 244, 244, 245, 246,
			247, 248, 249, 250, 250, 251, 252, 252, 253, 253, 254, 254, 255,
			255, 255, 256, 256, 256, 256, 256, 256, 256, 256, 256, 256, 256,
			256, 256, 256, 256, 255, 255, 255, 254, 254, 253, 253, 252, 252,
			251, 250, 250, 249, 248, 247, 246, 245, 244, 244, 243, 241, 240,
			239, 238, 237, 236, 234, 233, 232, 230, 229, 228, 226, 225, 223,
			222, 220, 218, 217, 215, 213, 211, 210, 208, 206, 204, 202, 200,
			198, 196, 194, 192, 190, 188, 186, 183, 181, 179, 177, 174, 172,
			170, 167, 165, 163, 160, 158, 155, 153, 150, 147, 145, 142, 140,
			137, 134, 132, 129, 126, 123, 121, 118, 115, 112, 109, 107, 104,
			101, 98, 95, 92, 89, 86, 83, 80, 77, 74, 71, 68, 65, 62, 59, 56, 53,
			50, 47, 43, 40, 37, 34, 31, 28, 25, 22, 18, 15, 12, 9, 6, 3, 0, -3,
			-6, -9, -12, -15, -18, -22, -25, -28, -31, -34, -37, -40, -43, -47,
			-50, -53, -56, -59, -62, -65, -68, -71, -74, -77, -80, -83, -86,
			-89, -92, -95, -98, -101, -104, -107, -109, -112, -115, -118, -121,
			-123, -126, -129, -132, -134, -137, -140, -142, -145, -147, -150,
			-153, -155, -158, -160, -163, -165, -167, -170, -172, -174, -177,
			-179, -181, -183, -186, -188, -190, -192, -194, -196, -198, -200,
			-202, -204, -206, -208, -210, -211, -213, -215, -217, -218, -220,
			-222, -223, -225, -226, -228, -229, -230, -232, -233, -234, -236,
			-237, -238, -239, -240, -241, -243, -244, -245, -245, -246, -247,
			-248, -249, -250, -250, -251, -252, -252, -253, -253, -254, -254,
			-255, -255, -255, -256, -256, -256, -256, -256, -256, -256, -256,
			-256, -256, -256, -256, -256, -256, -256, -255, -255, -255, -254,
			-254, -253, -253, -252, -252, -251, -250, -250, -249, -248, -247,
			-246, -245, -244, -244, -243, -241, -240, -239, -238, -237, -236,
			-234, -233, -232, -230, -229, -228, -226, -225, -223, -222, -220,
			-218, -217, -215, -213, -211, -210, -208, -206, -204, -202, -200,
			-198, -196, -194, -192, -190, -188, -186, -183, -181, -179, -177,
			-174, -172, -170, -167, -165, -163, -160, -158, -155, -153, -150,
			-147, -145, -142, -140, -137, -134, -132, -129, -126, -123, -121,
			-118, -115, -112, -109, -107, -104, -101, -98, -95, -92, -89, -86,
			-83, -80, -77, -74, -71, -68, -65, -62, -59, -56, -53, -50, -47,
			-43, -40, -37, -34, -31, -28, -25, -22, -18, -15, -12, -9, -6, -3 };

	/**
	 * paint reads only indexes 0..127 of this table, whose values rise from 0 to 256 and fall back
	 * to 6, as a 0..64 shade for the outrun.
	 */
	public static final short[] cosineTable = { 0, 6, 12, 18, 25, 31, 37, 43, 50,
			56, 62, 68, 74, 80, 86, 92, 98, 104, 109, 115, 121, 126, 132, 137,
			142, 147, 153, 158, 163, 167, 172, 177, 181, 186, 190, 194, 198,
			202, 206, 210, 213, 217, 220, 223, 226, 229, 232, 234, 237, 239,
			241, 244, 245, 247, 249, 250, 252, 253, 254, 255, 255, 256, 256,
			256, 256, 256, 256, 256, 255, 255, 254, 253, 252, 250, 249, 247,
			245, 244, 241, 239, 237, 234, 232, 229, 226, 223, 220, 217, 213,
			210, 206, 202, 198, 194, 190, 186, 181, 177, 172, 167, 163, 158,
			153, 147, 142, 137, 132, 126, 121, 115, 109, 104, 98, 92, 86, 80,
			74, 68, 62, 56, 50, 43, 37, 31, 25, 18, 12, 6, 0, -6, -12, -18, -25,
			-31, -37, -43, -50, -56, -62, -68, -74, -80, -86, -92, -98, -104,
			-109, -115, -121, -126, -132, -137, -142, -147, -153, -158, -163,
			-167, -172, -177, -181, -186, -190, -194, -198, -202, -206, -210,
			-213, -217, -220, -223, -226, -229, -232, -234, -237, -239, -241,
			-244, -245, -247, -249, -250, -252, -253, -254, -255, -255, -256,
			-256, -256, -256, -256, -256, -256, -255, -255, -254, -253, -252,
			-250, -249, -247, -245, -244, -241, -239, -237, -234, -232, -229,
			-226, -223, -220, -217, -213, -210, -206, -202, -198, -194, -190,
			-186, -181, -177, -172, -167, -163, -158, -153, -147, -142, -137,
			-132, -126, -121, -115, -109, -104, -98, -92, -86, -80, -74, -68,
			-62, -56, -50, -43, -37, -31, -25, -18, -12, -6 };

	public int pointSpacing = 0;
	/**
	 * Depth span used to size trees and stones: pointY >> 10 from 512 - 384 = 128 up to 512 maps
	 * from the farthest image to the nearest.
	 */
	public int perspectiveDepth = 384;
	public String landingText = "";
	/**
	 * screenY[8] captured while the grip sprite shows; the start bar is drawn offset by how far
	 * that point has moved since.
	 */
	public int fallbackY = 0;
	/**
	 * Frame at which the landing was first judged; -1 until then.
	 */
	public int recordStartFrame = -1;
	public boolean recordOverall = false;
	public int distancePoints = -1;
	public int judgePoints = -1;
	public int[] treeOffsets = new int[10];

	/**
	 * Pauses and hands over to menu state -10 when the canvas goes out of view. Held keys are
	 * dropped so that steering does not carry over when play resumes.
	 */
	public void hideNotify() {
		if (!tutorialActive && !paused) {
			paused = true;
			SkiSpringen.game.nextState = -10;
			SkiSpringen.game.dialogPending = false;
			leftHeld = false;
			rightHeld = false;
			upHeld = false;
			downHeld = false;
		}
	}

	/**
	 * Scores the current jump once per attempt as distance points plus three judges, in tenths.
	 * The result and the record flags stay until startRound clears scoreCached.
	 */
	private int computeScore() {
		if (scoreCached) {
			return scoreValue;
		}

		// Example on hill 0: a jumpLength of 140 gives (140 - 134) * 18 = 108, so rawDist is 708,
		// shown as 70.8. A jump of 100 gives 600 - 612 and is clamped to 0.
		int distScore = (jumpLength - hillFlat[hillIndex]) * pointsPerMetre;
		int rawDist = distanceBase + distScore;
		if (rawDist < 0) {
			rawDist = 0;
		}

		// the lowest and the highest judge are dropped
		int lowestIndex = 0, highestIndex = 0;
		int lowestVal = 200, highestVal = 0;
		for (int i = 0; i < judgeScores.length; i++) {
			// Clamps to 30..200 and then rounds down to a multiple of 5, so 187 becomes 185.
			if (judgeScores[i] < 30) judgeScores[i] = 30;
			if (judgeScores[i] > 200) judgeScores[i] = 200;
			if (judgeScores[i] != 200) {
				judgeScores[i] -= judgeScores[i] % 5;
			}
			// Strict comparisons keep the first minimum and the first maximum. When all five
			// judges are 200, both indexes stay 0, so only judge 0 is dropped, and the
			// countedJudges cap still limits the sum to three judges: 600.
			if (judgeScores[i] < lowestVal) {
				lowestIndex = i;
				lowestVal = judgeScores[i];
			}
			if (judgeScores[i] > highestVal) {
				highestIndex = i;
				highestVal = judgeScores[i];
			}
		}
		int judgesTotal = 0, countedJudges = 0;
		for (int i = 0; i < judgeScores.length; i++) {
			if (i != highestIndex && i != lowestIndex && countedJudges < 3) {
				judgesTotal += judgeScores[i];
				countedJudges++;
			}
		}

		// Both are set only on the first call after startRound resets them to -1. distancePoints
		// keeps the distance points and judgePoints the judges total, both for the score box.
		if (distancePoints == -1) {
			distancePoints = rawDist;
		}

		if (judgePoints == -1) {
			judgePoints = judgesTotal;
		}
		int finalScore = rawDist + judgesTotal;
		if (finalScore < 0) finalScore = 0;

		scoreValue = finalScore;
		scoreCached = true;

		// These flags use the same conditions as saveRecord: not autoPlay, second attempt,
		// computerPlayers[1] true. Hill 7 also checks slot 8 with overallDistance added.
		if (SkiSpringen.records.qualifies(totalScores[currentPlayer - 1] + finalScore, hillIndex)
				&& !autoPlay && attemptCounts[currentPlayer - 1] == 2 && computerPlayers.length > 1 && computerPlayers[1]) {
			rampRecord = true;
			if (hillIndex == 7 && SkiSpringen.records.qualifies(overallDistance + finalScore, hillIndex + 1)) {
				recordOverall = true;
			}
		}
		return finalScore;
	}

	private boolean randomBool() {
		// True about half the time; since Math.abs leaves Integer.MIN_VALUE negative but even, the
		// remainder is always 0 or 1.
		return Math.abs(random.nextInt()) % 2 > 0;
	}

	/**
	 * Array sizes come from index, but runScale and segmentLength read hillIndex, so callers pass
	 * hillIndex. Hill 0 gets 91*2 + 134*2 + 700 = 1150 entries. The slack of 700 covers
	 * updatePhysics reading 96 entries past its window and the 192-entry rewrite in the outrun
	 * skip.
	 */
	public void buildTrack(int index) {
		currentSprite = gripSprite;

		// z is depth and y height before scaling. The in-run starts at depth 511 and height 140,
		// giving pointZ = (140 - 128) * screenHeight << 10, which is below minZ, so updatePhysics
		// raises it to minZ once projected.
		int z = 511;
		int y = 140;
		int runPairs = hillLength[index];

		pointX = new int[runPairs * 2 + hillFlat[index] * 2 + 700];
		pointZ = new int[runPairs * 2 + hillFlat[index] * 2 + 700];
		pointY = new int[runPairs * 2 + hillFlat[index] * 2 + 700];
		screenX = new int[runPairs * 2 + hillFlat[index] * 2 + 700];
		screenY = new int[runPairs * 2 + hillFlat[index] * 2 + 700];
		pointLift = new int[runPairs * 2 + hillFlat[index] * 2 + 700];

		// Equals hillLength * 16, since hillRunScale is hillLength * 2048.
		int runScale = hillRunScale[hillIndex] / 128;

		// in-run
		for (int i = 0; i < runPairs * 2; i += 2) {
			// hi runs from 0 to about 126 over the in-run; for hill 0's last pair it is (180 <<
			// 10) / 1456 = 126. So sineTable[hi + 128] falls from 256 toward 0, and the lift from
			// 128 toward 0.
			int hi = (i << 10) / runScale;
			// Lateral edges are multiples of screenWidth centred on zero: 115W - 128W = -13W and
			// 141W - 128W = 13W.
			pointX[i] = 115 * SkiSpringen.screenWidth - (SkiSpringen.screenWidth << 7);
			pointX[i + 1] = 141 * SkiSpringen.screenWidth - (SkiSpringen.screenWidth << 7);
			pointZ[i] = (y * SkiSpringen.screenHeight - (SkiSpringen.screenHeight << 7)) << 10;
			pointZ[i + 1] = (y * SkiSpringen.screenHeight - (SkiSpringen.screenHeight << 7)) << 10;
			pointY[i] = z << 10;
			pointY[i + 1] = z << 10;
			pointLift[i] = sineTable[hi + 128] / 2;
			pointLift[i + 1] = sineTable[hi + 128] / 2;

			// Depth drops by 8 per pair for the first 48 pairs, from 511 to 127, and then stays
			// there for the rest of the track.
			if (i < 96) z -= 8;
		}
		int slope = 128;
		// The landing hill and outrun sit at height 200, giving pointZ = 72 * screenHeight << 10,
		// which is above minZ, so slopeAccel pulls these points toward it.
		y = 200;
		// For hill 0 this is (274432 - (44 << 10)) / 128 = 1792, so hi reaches 64 after 112
		// entries and 256 after 448; entries past that keep a lift of 0.
		int segmentLength = (hillScale[hillIndex] - ((hillFlat[hillIndex] / 3) << 10)) / 128;

		// landing hill and outrun
		for (int i = runPairs * 2; i < pointX.length; i += 2) {
			int hi = ((i - runPairs * 2) << 10) / segmentLength;

			// The first 100 entries past the in-run get edges at ±140 * screenWidth, and later
			// ones at ±68 * screenWidth.
			if (i - runPairs * 2 <= 40) {
				pointX[i] = -12 * SkiSpringen.screenWidth - (SkiSpringen.screenWidth << 7);
				pointX[i + 1] = 268 * SkiSpringen.screenWidth - (SkiSpringen.screenWidth << 7);
			} else if (i - runPairs * 2 <= 60) {
				pointX[i] = -12 * SkiSpringen.screenWidth - (SkiSpringen.screenWidth << 7);
				pointX[i + 1] = 268 * SkiSpringen.screenWidth - (SkiSpringen.screenWidth << 7);
			} else if (i - runPairs * 2 <= 80) {
				pointX[i] = -12 * SkiSpringen.screenWidth - (SkiSpringen.screenWidth << 7);
				pointX[i + 1] = 268 * SkiSpringen.screenWidth - (SkiSpringen.screenWidth << 7);
			} else if (i - runPairs * 2 <= 100) {
				pointX[i] = -12 * SkiSpringen.screenWidth - (SkiSpringen.screenWidth << 7);
				pointX[i + 1] = 268 * SkiSpringen.screenWidth - (SkiSpringen.screenWidth << 7);
			} else {
				pointX[i] = 60 * SkiSpringen.screenWidth - (SkiSpringen.screenWidth << 7);
				pointX[i + 1] = 196 * SkiSpringen.screenWidth - (SkiSpringen.screenWidth << 7);
			}
			pointZ[i] = (y * SkiSpringen.screenHeight - (SkiSpringen.screenHeight << 7)) << 10;
			pointZ[i + 1] = (y * SkiSpringen.screenHeight - (SkiSpringen.screenHeight << 7)) << 10;
			pointY[i] = z << 10;
			pointY[i + 1] = z << 10;

			// Four quarter-sine pieces, each raised by slope (128). For hi 0..63 the lift rises
			// from about 0 toward 128, for 64..127 from 128 to 256, for 128..191 it falls back
			// toward 128, and for 192..255 it falls toward 0. The += acts as assignment because
			// the arrays are newly allocated.
			if (hi < 64) {
				pointLift[i] = slope + sineTable[hi * 2 + 128 + 254] / 2;
				pointLift[i + 1] = slope + sineTable[hi * 2 + 128 + 254] / 2;
			}
			if (hi < 128 && hi >= 64) {
				pointLift[i] += slope + sineTable[hi * 2 - 128] / 2;
				pointLift[i + 1] += slope + sineTable[hi * 2 - 128] / 2;
			}
			if (hi >= 128 && hi < 192) {
				// This piece applies only while the previous entry has lift; otherwise the pair is
				// set flat at 0.
				if (pointLift[i - 1] > 0) {
					pointLift[i] = slope + sineTable[hi * 2 - 128] / 2;
					pointLift[i + 1] = slope + sineTable[hi * 2 - 128] / 2;
				} else {
					pointLift[i] = 0;
					pointLift[i + 1] = 0;
				}
			}
			if (hi >= 192 && hi < 256) {
				pointLift[i] = slope + sineTable[hi * 2 - 128] / 2;
				pointLift[i + 1] = slope + sineTable[hi * 2 - 128] / 2;
			}
		}
		int lift = pointLift[0];
		// Hill 0: 182 / 22 = 8 entries. lift starts at pointLift[0] = 128 and halves each step,
		// giving 216, 88, 24, -8, -24, -32, -36, -38.
		treeOffsets = new int[hillLength[hillIndex] * 2 / 22];
		for (int i = 0; i < treeOffsets.length; i++) {
			treeOffsets[i] = lift * 2 - 40;
			lift /= 2;
		}
	}

	/**
	 * Loads what lasts the whole game: the rating texts, an initial track for hillIndex, trees,
	 * HUD icons, images and stones. The per-player sprites and the hill images come later from
	 * startRound.
	 */
	public JumpCanvas() {
		for (int i = 0; i < landingTexts.length; i++) {
			landingTexts[i] = Strings.get("C" + (i + 1));
		}
		random = new Random();

		for (int i = 0; i < snowX.length; i++) {
			// Snow flakes start spread across the width and one screen below it, in [screenHeight,
			// 2 * screenHeight).
			snowX[i] = Math.abs(random.nextInt()) % SkiSpringen.screenWidth;
			snowY[i] = Math.abs(random.nextInt()) % SkiSpringen.screenHeight + SkiSpringen.screenHeight;
		}

		scrollPos = 0;
		slopeAccel = 0;
		buildTrack(hillIndex);
		// Trees come from sprite set 2, icons from set 1 and stones from set 3, and each set is
		// loaded before its getSprite calls.
		SpriteLoader.loadSpriteSet(2);

		for (int i = 0; i < treeImages.length; i++) {
			// Each tree loads inside its own try, so a missing tree leaves only its slot null.
			try {
				treeImages[i] = SpriteLoader.getSprite("tree0" + i + ".kspr").frames[0];
			} catch (Exception ex) {
			}
		}
		// One try covers all the loads below, so the first failure skips every load after it.
		try {
			SpriteLoader.loadSpriteSet(1);
			for (int i = 0; i < windLeftImages.length; i++) {
				windLeftImages[i] = SpriteLoader.getSprite("iconleftwind0" + i + ".kspr").frames[0];
			}
			for (int i = 0; i < windRightImages.length; i++) {
				windRightImages[i] = SpriteLoader.getSprite("iconrightwind0" + i + ".kspr").frames[0];
			}
			smallBalloon = Image.createImage("/res/smallballoon.png");
			bigBalloon = Image.createImage("/res/bigballoon.png");
			stadiumImage = Image.createImage("/res/stadium.png");
			digitsImage = Image.createImage("/res/numbers2.png");
			barImage = Image.createImage("/res/bar.png");
			cpuImage = Image.createImage("/res/cpu.png");
			meterImage = Image.createImage("/res/m.png");
			// The button and arrow images are taken from the menu canvas rather than loaded here.
			buttonImages = SkiSpringen.game.buttonImages;
			arrowImages = SkiSpringen.game.arrowImages;

			// HUD icons
			windIcon = SpriteLoader.getSprite("iconwind.kspr").frames[0];
			powerIcon = SpriteLoader.getSprite("iconpower.kspr").frames[0];
			landIcon = SpriteLoader.getSprite("iconland.kspr").frames[0];
			positionIcon = SpriteLoader.getSprite("iconposition.kspr").frames[0];
			skiIcon = SpriteLoader.getSprite("iconski.kspr").frames[0];
			skiRed1 = SpriteLoader.getSprite("iconskired01.kspr").frames[0];
			skiRed0 = SpriteLoader.getSprite("iconskired00.kspr").frames[0];
			skiGreen = SpriteLoader.getSprite("iconskigreen.kspr").frames[0];
			redImage = SpriteLoader.getSprite("red.kspr").frames[0];
			greenImage = SpriteLoader.getSprite("green.kspr").frames[0];

			SpriteLoader.loadSpriteSet(3);
			for (int i = 0; i < stoneImages.length; i++) {
				stoneImages[i] = SpriteLoader.getSprite("stone0" + i + ".kspr").frames[0];
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		snow = new Snow(new Random());

		for (int i = 0; i < balloonX.length; i++) {
			// Balloon x is stored times 1024; y falls within the top fifth of the screen.
			balloonX[i] = Math.abs(random.nextInt()) % SkiSpringen.screenWidth;
			balloonX[i] <<= 10;
			balloonY[i] = Math.abs(random.nextInt()) % SkiSpringen.screenHeight / 5;
		}
		System.out.println("GAME created");
	}

	/**
	 * Reloads the skier sprites with SpriteLoader's palette set to currentPlayer and points
	 * currentSprite at the grip pose.
	 */
	private void loadSprites() {
		SpriteLoader.setPaletteIndex(currentPlayer);
		SpriteLoader.loadAllSprites();
		for (int i = 0; i < jumpSprites.length; i++) {
			if (i < 10)
				jumpSprites[i] = SpriteLoader.getSprite("jump000" + i + ".kspr");
			if (i >= 10)
				jumpSprites[i] = SpriteLoader.getSprite("jump00" + i + ".kspr");
		}
		for (int i = 0; i < landSprites.length; i++) {
			landSprites[i] = SpriteLoader.getSprite("land00" + (i + 11) + ".kspr");
		}
		for (int i = 0; i < warmSprites.length; i++) {
			warmSprites[i] = SpriteLoader.getSprite("warm0" + (i + 1) + ".kspr");
		}
		for (int i = 0; i < larmSprites.length; i++) {
			larmSprites[i] = SpriteLoader.getSprite("larm0" + (i + 1) + ".kspr");
		}
		for (int i = 0; i < fallSprites.length; i++) {
			if (i < 10)
				fallSprites[i] = SpriteLoader.getSprite("fall000" + i + ".kspr");
			if (i >= 10)
				fallSprites[i] = SpriteLoader.getSprite("fall00" + i + ".kspr");
		}
		for (int i = 0; i < skiPoseSprites.length; i++) {
			if (i < 10)
				skiPoseSprites[i] = SpriteLoader.getSprite("skiposition000" + i + ".kspr");
			if (i >= 10)
				skiPoseSprites[i] = SpriteLoader.getSprite("skiposition00" + i + ".kspr");
		}
		for (int i = 0; i < slideSprites.length; i++) {
			if (i < 10)
				slideSprites[i] = SpriteLoader.getSprite("slide000" + i + ".kspr");
			if (i >= 10)
				slideSprites[i] = SpriteLoader.getSprite("slide00" + i + ".kspr");
		}

		System.gc();
		for (int i = 0; i < breakSprites.length; i++) {
			breakSprites[i] = SpriteLoader.getSprite("break00" + (i + 20) + ".kspr");
		}
		gripSprite = SpriteLoader.getSprite("grip0000.kspr");
		winSprite = SpriteLoader.getSprite("win0000.kspr");
		looseSprite = SpriteLoader.getSprite("loose0000.kspr");
		currentSprite = gripSprite;

		System.out.println("DONE LOADING");
		System.gc();
	}

	/**
	 * Sets countdown to 10 minus the seconds elapsed since timerBase, taking frames times
	 * frameDelay as milliseconds: 50 frames at 60 ms is 3000 ms, giving 7. A tick plays on each
	 * change unless a computer jump is being skipped, and reaching -1 switches to the slide pose.
	 */
	public void updateCountdown() {
		int previous = countdown;
		countdown = 10 - (int) ((frameCounter - timerBase) * frameDelay / 1000L);
		if (previous != countdown && (!autoPlay || !skipAllFlag && !skipFlag)) {
			SkiSpringen.sound.playSfx(4);
		}
		if (countdown == -1)
			currentSprite = slideSprites[1];
	}

	/**
	 * Draws one frame from back to front: sky, backdrop, balloons, ground, the track from far to
	 * near with its markers, trees and stones, then the stadium and result, the skier, spray, snow
	 * and HUD. While a computer jump is skipped it draws a static backdrop with a busy banner, and
	 * it returns there unless the tutorial is active.
	 */
	public void paint(Graphics g) {
		DirectGraphics directGraphics = DirectUtils.getDirectGraphics(g);
		if (skipAllFlag && autoPlay || skipFlag && autoPlay) {
			for (int x = 0; x < backgroundTiles; x++) {
				g.drawImage(hillBackImage, x * hillBackImage.getWidth(),
						(getHeight() >> 1) - hillBackImage.getHeight() + horizonOffset, 0);
			}
			g.setColor(farColor[hillIndex][0], farColor[hillIndex][1], farColor[hillIndex][2]);
			g.fillRect(0, 0, SkiSpringen.screenWidth,
					(SkiSpringen.screenHeight >> 1) - hillBackImage.getHeight() + horizonOffset);

			g.setColor(nearColor[hillIndex][0], nearColor[hillIndex][1], nearColor[hillIndex][2]);
			g.fillRect(0, (SkiSpringen.screenHeight >> 1) + horizonOffset, SkiSpringen.screenWidth,
					(SkiSpringen.screenHeight << 1) + hillSideImages[0].getHeight());
			g.drawImage(hillSideImages[0], 0, (getHeight() >> 1) + horizonOffset, 0);
			g.drawImage(hillSideImages[1], SkiSpringen.screenWidth - hillSideImages[1].getWidth(),
					(getHeight() >> 1) + horizonOffset, 0);

			for (int x = 0; x < SkiSpringen.screenWidth / treeImages[treeImages.length - 1].getWidth() + 1; x++) {
				g.drawImage(treeImages[treeImages.length - 1], x * treeImages[treeImages.length - 1].getWidth(),
						SkiSpringen.screenWidth / 2 + horizonOffset, 0);
			}
			for (int x = 0; x < SkiSpringen.screenWidth / treeImages[(treeImages.length - 1) / 2].getWidth() + 1; x++) {
				g.drawImage(treeImages[(treeImages.length - 1) / 2], x * treeImages[(treeImages.length - 1) / 2].getWidth(),
						SkiSpringen.screenWidth / 2 + horizonOffset, 0);
			}
			for (int x = 0; x < SkiSpringen.screenWidth / treeImages[0].getWidth() + 1; x++) {
				g.drawImage(treeImages[0], x * treeImages[0].getWidth(),
						SkiSpringen.screenWidth / 2 + SkiSpringen.screenWidth / 8 + horizonOffset, 0);
			}

			g.setColor(0, 0, 0);
			g.fillRect(0, (SkiSpringen.screenHeight >> 1) - 5, SkiSpringen.screenWidth, 10);
			SkiSpringen.game.drawText(g, Strings.get("CalculatingAI") + ": " + currentPlayer,
					SkiSpringen.screenWidth / 2 - SkiSpringen.game.textWidth(Strings.get("CalculatingAI") + ": " + currentPlayer) / 2,
					SkiSpringen.screenHeight / 2 - 4);
			if (!tutorialActive) return;

			skipPressed = false;
		}

		g.setClip(0, 0, SkiSpringen.screenWidth, SkiSpringen.screenHeight);
		// Shifts the drawing up by the current point's lift; items placed relative to the skier
		// add pointLift[scrollPos] back so that they keep a fixed screen height.
		g.translate(0, -pointLift[scrollPos]);

		// DRAW BACKGROUND
		for (int x = 0; x < backgroundTiles; x++) {
			g.drawImage(hillBackImage, x * hillBackImage.getWidth(),
					(getHeight() >> 1) - hillBackImage.getHeight() + horizonOffset, 0);
		}

		g.setColor(farColor[hillIndex][0], farColor[hillIndex][1], farColor[hillIndex][2]);
		g.fillRect(0, 0, SkiSpringen.screenWidth,
				(SkiSpringen.screenHeight >> 1) - hillBackImage.getHeight() + horizonOffset);

		g.drawImage(smallBalloon, balloonX[0] >> 10, balloonY[0], 0);
		g.drawImage(bigBalloon, balloonX[1] >> 10, balloonY[1], 0);

		g.setColor(nearColor[hillIndex][0], nearColor[hillIndex][1], nearColor[hillIndex][2]);
		g.fillRect(0, (SkiSpringen.screenHeight >> 1) + horizonOffset, SkiSpringen.screenWidth,
				(SkiSpringen.screenHeight << 1) + hillSideImages[0].getHeight());
		g.drawImage(hillSideImages[0], 0, (getHeight() >> 1) + horizonOffset, 0);
		g.drawImage(hillSideImages[1], SkiSpringen.screenWidth - hillSideImages[1].getWidth(),
				(getHeight() >> 1) + horizonOffset, 0);

		// Fills below the track: near the jump the fill starts at the in-run's end, otherwise at
		// the entry 72 ahead.
		if (scrollPos > (hillLength[hillIndex] << 1) - 96) {
			// DRAW JUMP AREA BACKDROP
			g.setColor(matColor[hillIndex][0], matColor[hillIndex][1], matColor[hillIndex][2]);
			g.fillRect(0, screenY[hillLength[hillIndex] << 1], SkiSpringen.screenWidth, SkiSpringen.screenHeight);
		} else if (scrollPos < (hillLength[hillIndex] << 1) - 90) {
			// DRAW JUMP AREA
			g.setColor(matColor[hillIndex][0], matColor[hillIndex][1], matColor[hillIndex][2]);
			g.fillRect(0, screenY[scrollPos + 72], SkiSpringen.screenWidth, SkiSpringen.screenHeight);
		}
		int outrunShade = 0;
		int cameraOffset = 0;
		int treeShift = 0;

		// Walks 45 pairs from the farthest to the nearest, so nearer strips cover farther ones;
		// each strip spans from its own screen y to that of the entry before it.
		for (int i = scrollPos + (drawDepth - 6); i > scrollPos; i -= 2) {

			if (i > hillLength[hillIndex] << 1)
				outrunShade = cosineTable[(i - (hillLength[hillIndex] << 1)) % 128] >> 2;
			// b grows with distance: a point at depth 512 gives 315 - 256 = 59, and one at depth
			// 127 gives 252. It darkens the slope colour by up to 25 and tints the markers.
			int b = 315 - (pointY[i] >> 10 >> 1);
			if (b < 0) b = 0;
			if (b > 255) b = 255;
			// DRAW HILL SURFACE
			if (i < hillLength[hillIndex] << 1) {
				g.setColor(slopeColor[hillIndex][0] - b / 10, slopeColor[hillIndex][1] - b / 10, slopeColor[hillIndex][2] - b / 10);
				g.fillRect(screenX[i], screenY[i], screenX[i + 1] - screenX[i], screenY[i - 2] - screenY[i]);
			} else if (i < scrollPos + (drawDepth - 6)) {
				g.setColor(matColor[hillIndex][0] - outrunShade, matColor[hillIndex][1] - outrunShade, matColor[hillIndex][2] - outrunShade);
				if (screenY[i] > pointLift[scrollPos] && screenY[i] < pointLift[scrollPos] + SkiSpringen.screenHeight) {
					g.fillRect(0, screenY[i], SkiSpringen.screenWidth, screenY[i - 2] - screenY[i]);
					if (i == scrollPos + 2)
						g.fillRect(0, screenY[i], SkiSpringen.screenWidth, 50);
				}
			}
			// Red strips, half the strip's height, mark the in-run entries 100 and 2 before its
			// end.
			if (i == (hillLength[hillIndex] << 1) - 100 || i == (hillLength[hillIndex] << 1) - 2
					|| i == (hillFlat[hillIndex] << 1) + (hillLength[hillIndex] << 1)
					&& i != (hillFlat[hillIndex] << 1) + (hillLength[hillIndex] << 1)) {
				g.setColor(255, b, b);
				g.fillRect(screenX[i], screenY[i], screenX[i + 1] - screenX[i], screenY[i - 2] - screenY[i] >> 1);
			}

			if (i == (hillFlat[hillIndex] << 1) + (hillLength[hillIndex] << 1)) {
				g.setColor(255, b, b);
				g.fillRect(screenX[i], screenY[i], screenX[i + 1] - screenX[i], (pointY[i] >> 10) / 40);
			}
			if (i == (hillFlat[hillIndex] << 1) + (hillLength[hillIndex] << 1) - 10) {
				g.setColor(b, b, 255);
				g.fillRect(screenX[i], screenY[i], screenX[i + 1] - screenX[i], (pointY[i] >> 10) / 100);
			}
			if (i == (hillFlat[hillIndex] << 1) + (hillLength[hillIndex] << 1) - 20) {
				g.setColor(b, b, 255);
				g.fillRect(screenX[i], screenY[i], screenX[i + 1] - screenX[i], (pointY[i] >> 10) / 100);
			}
			if (i == (hillFlat[hillIndex] << 1) + (hillLength[hillIndex] << 1) - 30) {
				g.setColor(b, b, 255);
				g.fillRect(screenX[i], screenY[i], screenX[i + 1] - screenX[i], (pointY[i] >> 10) / 100);
			}

			if (showShadows) {
				// Outrun trees every 11 entries past the first 100. The size index runs from 8 at
				// depth 128 to 0 at depth 512, and the right-hand tree is skipped where the point
				// has no lift.
				if (i % 11 == 0 && i > (hillLength[hillIndex] << 1) + 100) {
					int tree = 8 - ((pointY[i] >> 10) - (512 - perspectiveDepth)) * 8 / perspectiveDepth;
					if (i < hillLength[hillIndex] << 1)
						cameraOffset = SkiSpringen.screenHeight - (i - scrollPos);
					if (screenX[i] - treeImages[tree].getWidth() > -treeImages[tree].getWidth())
						g.drawImage(treeImages[tree], -treeShift + screenX[i] - treeImages[tree].getWidth(),
								cameraOffset + screenY[i] - treeImages[tree].getHeight(), 0);
					if (pointLift[i] != 0 && screenX[i + 1] < SkiSpringen.screenWidth)
						g.drawImage(treeImages[tree], treeShift + screenX[i + 1],
								cameraOffset + screenY[i] - treeImages[tree].getHeight(), 0);
				}
				// In-run trees every 22 entries. The size mixes depth with progress down the
				// in-run and is clamped to 0..8; the height comes from treeOffsets plus a term
				// that grows from 1 to 23 as the tree nears the skier.
				if (i % 22 == 0 && i < hillLength[hillIndex] << 1) {
					int tree = -4 + (8 - ((pointY[i] >> 10) - (512 - perspectiveDepth)) * 8 / perspectiveDepth)
							+ (8 - scrollPos / (hillLength[hillIndex] / 5));
					tree += 4;
					if (tree < 0) tree = 0;
					if (tree > 8) tree = 8;

					if (i < hillLength[hillIndex] << 1) {
						cameraOffset = (96 - (i - scrollPos)) >> 2;
					}
					int x1 = screenX[i];
					int x2 = screenX[i + 1];
					int tick = i / 22;
					// Near the in-run end, i / 22 can pass the end of treeOffsets; it is then
					// pulled back to the second-last entry.
					if (tick > treeOffsets.length - 1) tick = treeOffsets.length - 2;
					g.drawImage(treeImages[tree], x1 - treeImages[tree].getWidth() - 40,
							cameraOffset + pointLift[scrollPos] + treeOffsets[tick] + (SkiSpringen.screenHeight >> 1), 0);
					g.drawImage(treeImages[tree], x2 + 40,
							cameraOffset + pointLift[scrollPos] + treeOffsets[tick] + (SkiSpringen.screenHeight >> 1), 0);
				}
			}
			// Stones every 10 entries, size index 4 for far points and 0 for near ones; the
			// right-hand stone appears only where the point has lift.
			if (i % 10 == 0) {
				int stone = 4 - ((pointY[i] >> 10) - (512 - perspectiveDepth)) * 4 / perspectiveDepth;
				g.drawImage(stoneImages[stone], screenX[i], screenY[i] - stoneImages[stone].getHeight(), 0);
				if (pointLift[i] != 0)
					g.drawImage(stoneImages[stone], screenX[i + 1] - stoneImages[stone].getWidth(),
							screenY[i] - stoneImages[stone].getHeight(), 0);
			}
		}

		// stadium slides in after the landing
		if (lateralSpeed > -(SkiSpringen.screenWidth - (SkiSpringen.screenWidth - stadiumImage.getWidth()) << 1) && landed) {
			// The bound works out to lateralSpeed > -2 * stadium width, so x = screenWidth +
			// lateralSpeed / 2 moves from the right edge to screenWidth - stadium width, where the
			// else branch then draws it fixed.
			g.drawImage(stadiumImage, SkiSpringen.screenWidth + (lateralSpeed >> 1),
					SkiSpringen.screenHeight / 2 - stadiumImage.getHeight() / 2, 0);
			int tickTock = 0;
			// tickTock switches the arm frame every 7 frames.
			if (frameCounter % 14 > 7) {
				tickTock = 1;
			}
			// A score of 50.0 or less with no record shows the losing pose; otherwise the winning
			// pose is shown.
			if (computeScore() <= 500 && !rampRecord && !recordOverall) {
				looseSprite.setPosition((SkiSpringen.screenWidth << 1) + (lateralSpeed >> 1) - SkiSpringen.screenWidth / 3
						- (SkiSpringen.screenWidth - stadiumImage.getWidth()),
						SkiSpringen.screenHeight + pointLift[scrollPos] - looseSprite.height - 20);
				looseSprite.draw(directGraphics, g);
				larmSprites[tickTock].setPosition(8 + (SkiSpringen.screenWidth << 1) + (lateralSpeed >> 1) - SkiSpringen.screenWidth / 3
						- (SkiSpringen.screenWidth - stadiumImage.getWidth()),
						8 + SkiSpringen.screenHeight + pointLift[scrollPos] - looseSprite.height - 20);
				larmSprites[tickTock].draw(directGraphics, g);
			} else {
				winSprite.setPosition((SkiSpringen.screenWidth << 1) + (lateralSpeed >> 1) - SkiSpringen.screenWidth / 3
						- (SkiSpringen.screenWidth - stadiumImage.getWidth()),
						SkiSpringen.screenHeight + pointLift[scrollPos] - winSprite.height - 20);
				winSprite.draw(directGraphics, g);
				warmSprites[tickTock].setPosition(17 + (SkiSpringen.screenWidth << 1) + (lateralSpeed >> 1) - SkiSpringen.screenWidth / 3
						- (SkiSpringen.screenWidth - stadiumImage.getWidth()),
						5 + SkiSpringen.screenHeight + pointLift[scrollPos] - winSprite.height - 20);
				warmSprites[tickTock].draw(directGraphics, g);
			}
		} else if (landed || finished) {
			int tickTock = 0;
			if (frameCounter % 14 > 7) {
				tickTock = 1;
			}
			g.drawImage(stadiumImage, SkiSpringen.screenWidth - stadiumImage.getWidth(),
					SkiSpringen.screenHeight / 2 - stadiumImage.getHeight() / 2, 0);

			if (computeScore() <= 500 && !rampRecord && !recordOverall) {
				looseSprite.setPosition(SkiSpringen.screenWidth - SkiSpringen.screenWidth / 3,
						SkiSpringen.screenHeight + pointLift[scrollPos] - looseSprite.height - 20);
				looseSprite.draw(directGraphics, g);
				larmSprites[tickTock].setPosition(8 + SkiSpringen.screenWidth - SkiSpringen.screenWidth / 3,
						8 + SkiSpringen.screenHeight + pointLift[scrollPos] - looseSprite.height - 20);
				larmSprites[tickTock].draw(directGraphics, g);
			} else {
				winSprite.setPosition(SkiSpringen.screenWidth - SkiSpringen.screenWidth / 3,
						SkiSpringen.screenHeight + pointLift[scrollPos] - winSprite.height - 20);
				winSprite.draw(directGraphics, g);
				warmSprites[tickTock].setPosition(17 + SkiSpringen.screenWidth - SkiSpringen.screenWidth / 3,
						5 + SkiSpringen.screenHeight + pointLift[scrollPos] - winSprite.height - 20);
				warmSprites[tickTock].draw(directGraphics, g);
			}
			drawScoreBox(g);
		}
		if (!finished) {
			// DRAW PLAYER
			int nudge = 0;
			// While takeoff is set and before landing, the skier jitters down by one pixel at
			// random.
			if (takeoff && !landed && randomBool()) {
				nudge = 1;
			}
			currentSprite.setPosition((SkiSpringen.screenWidth >> 1) - (currentSprite.width >> 1) + slideOffset,
					SkiSpringen.screenHeight + pointLift[scrollPos] - currentSprite.height - 20 + nudge);
			currentSprite.draw(directGraphics, g);
		}
		// DRAW PARTICLES
		drawParticles(g);

		// The start bar stays under the skier while the grip pose shows, then moves with track
		// entry 8 once the sprite changes, and is gone after 8 entries.
		if (scrollPos < 8) {
			if (currentSprite.equals(gripSprite)) fallbackY = screenY[8];
			g.drawImage(barImage, (SkiSpringen.screenWidth >> 1) - (barImage.getWidth() >> 1),
					SkiSpringen.screenHeight + pointLift[scrollPos] - barImage.getHeight() - 20 + (screenY[8] - fallbackY), 0);
		}

		snow.render(g);

		if (countdown >= 0 && !notStarted) {
			drawWindHud(g);
		}
		// The landing meter shows from 140 entries before the in-run end to 64 after it; the
		// position indicator shows only on the in-run.
		if (scrollPos >= (hillLength[hillIndex] << 1) - 140 && scrollPos <= (hillLength[hillIndex] << 1) + 64) {
			drawSpeedMeter(g);
		}
		if (scrollPos < hillLength[hillIndex] << 1) {
			drawPositionIndicator(g);
		}
		if (scrollPos > hillLength[hillIndex] << 1) {
			// speedValue is computed once per attempt from gravity at this point: gravity 12000
			// gives (90000 + 1000) / 100 = 910.
			if (this.speedValue == 0) this.speedValue = (90000 + (gravity - 11000)) / 100;

			if (!inRun && !takeoff)
				drawSkiIcon(g);

			// Live distance in centred 21-pixel digit cells followed by the metre image; the speed
			// line shows for the first hillFlat entries past the in-run end.
			if (!landed && !finished) {
				String strDistance = "" + jumpLength;
				drawDigits(g, strDistance, (SkiSpringen.screenWidth >> 1) - (strDistance.length() * 21 >> 1), 10);
				g.drawImage(meterImage, (SkiSpringen.screenWidth >> 1) - (strDistance.length() * 21 >> 1)
						+ strDistance.length() * 21 + 1, 28 - meterImage.getHeight(), 0);
				if (scrollPos < (hillLength[hillIndex] << 1) + hillFlat[hillIndex]) {
					SkiSpringen.game.drawText(g, Strings.get("Speed") + ": " + SkiSpringen.game.formatScore(speedValue),
							(SkiSpringen.screenWidth >> 1) - (SkiSpringen.game.textWidth(Strings.get("Speed") + ": "
									+ SkiSpringen.game.formatScore(speedValue)) >> 1), 29);
				}
			}
		}

		// The power meter shows during the power phase and for 30 frames after takeoff.
		if (inRun && !takeoff || takeoff && frameCounter - startFrame < 30) {
			drawPowerMeter(g);
		}
		drawJudgeText(g);
		// The skip hint blinks once takeoff is more than 30 frames old, or during a computer jump;
		// skip-all is offered only for computer jumps.
		if (!tutorialActive && (takeoff && frameCounter - startFrame > 30 && !finished || autoPlay && !skipAllFlag && !skipFlag)
				&& frameCounter % 10 < 5) {
			SkiSpringen.game.drawText(g, Strings.get("Skip"),
					SkiSpringen.screenWidth / 2 - SkiSpringen.game.textWidth(Strings.get("Skip")) / 2, SkiSpringen.screenHeight - 8);
			if (!skipAllFlag && autoPlay && !finished)
				SkiSpringen.game.drawText(g, Strings.get("SkipAll"), 2, SkiSpringen.screenHeight - 8);
		}
		if (notStarted) {
			drawReadyOverlay(g);
		}

		SkiSpringen.game.drawText(g, playerNames[currentPlayer - 1],
				(SkiSpringen.screenWidth >> 1) - (SkiSpringen.game.textWidth(playerNames[currentPlayer - 1]) >> 1), 2);
		if (tutorialActive && (paused || notStarted)) {
			drawTutorial(g);
		}
		if (autoPlay && frameCounter % 10 < 5 && !tutorialActive) {
			g.drawImage(cpuImage, SkiSpringen.screenWidth - cpuImage.getWidth() - 2,
					SkiSpringen.screenHeight - cpuImage.getHeight() - 1, 0);
		}
		if (tutorialActive && frameCounter % 10 < 5) {
			SkiSpringen.game.drawText(g, Strings.get("Exit"),
					SkiSpringen.screenWidth - SkiSpringen.game.textWidth(Strings.get("Exit")) - 2, SkiSpringen.screenHeight - 8);
		}
	}

	/**
	 * Draws a bar 76 - powerLevel tall below the land icon. powerLevel follows currentSpeed until
	 * power is stopped and then holds; with currentSpeed 2000, maxSpeed 5500 and speedStep 72 it
	 * is 48, leaving a bar of 28.
	 */
	private void drawPowerMeter(Graphics g) {
		if (!powerStopped) {
			powerLevel = (maxSpeed - currentSpeed) / speedStep;
		}
		g.drawImage(landIcon, SkiSpringen.screenWidth - 2 - landIcon.getWidth(), skiIcon.getHeight() + 2 + 2, 0);
		g.setColor(0, 255, 0);
		g.fillRect(SkiSpringen.screenWidth - 2 - landIcon.getWidth() + 3, skiIcon.getHeight() + 2 + 2 + 3 + powerLevel,
				powerIcon.getWidth() - 6, 76 - powerLevel);
	}

	/**
	 * After landing, draws one trail drifting back and up with random jitter. From takeoff on it
	 * also shifts two trails that start on either side of the skier and fall 2 pixels per step.
	 * The newest point is set after the shift, so it is drawn on the next frame.
	 */
	private void drawParticles(Graphics g) {
		if (finished) return;
		g.setColor(255, 255, 255);
		if (landed) {
			int roll = Math.abs(random.nextInt()) % 5;

			g.drawLine(particleX[0], particleY[0], particleX[0] + 1, particleY[0] + 1);

			for (int i = particleX.length - 1; i > 0; i--) {
				particleX[i] = particleX[i - 1] - 5;
				particleY[i] = particleY[i - 1] - 2;

				g.drawLine(particleX[i], particleY[i], particleX[i] + 1, particleY[i] + 1);
				g.drawLine(particleX[i] + currentSprite.width / 3, particleY[i] - 2 * roll,
						particleX[i] + 1 + currentSprite.width / 3, particleY[i] + 1 - 2 * roll);
			}

			particleX[0] = SkiSpringen.screenWidth / 2 - currentSprite.width / 2 + slideOffset - roll;
			particleY[0] = SkiSpringen.screenHeight / 2 + pointLift[scrollPos] + 70 - roll * 4;
		}
		if (takeoff || landed) {
			g.drawLine(particleX[0], particleY[0], particleX[0] + 1, particleY[0] + 1);
			for (int i = particleX.length - 1; i > 0; i--) {
				int roll = Math.abs(random.nextInt()) % 12;
				particleX[i] = particleX[i - 1] - roll;
				particleY[i] = particleY[i - 1] + 2;

				particleX2[i] = particleX2[i - 1] + roll;
				particleY2[i] = particleY2[i - 1] + 2;
				if (!landed) {
					g.drawLine(particleX[i], particleY[i], particleX[i] + 1, particleY[i] + 1);
					g.drawLine(particleX2[i], particleY2[i], particleX2[i] + 1, particleY2[i] + 1);
					g.drawLine(particleX[i] + roll, particleY[i] + roll, particleX[i] + 1 + roll, particleY[i] + 1 + roll);
					g.drawLine(particleX2[i] + roll, particleY2[i] + roll, particleX2[i] + 1 + roll, particleY2[i] + 1 + roll);
				}
				if (landed) g.drawLine(particleX[i], particleY[i], particleX[i] + 1, particleY[i] + 1);
			}

			particleX[0] = SkiSpringen.screenWidth / 2 - currentSprite.width / 2 + slideOffset;
			particleY[0] = SkiSpringen.screenHeight / 2 + pointLift[scrollPos] + 70;

			particleX2[0] = SkiSpringen.screenWidth / 2 + currentSprite.width / 2 + slideOffset;
			particleY2[0] = SkiSpringen.screenHeight / 2 + pointLift[scrollPos] + 70;
		}
	}

	/**
	 * Draws each character by clipping a 21 by 18 cell and shifting digitsImage up 18 pixels per
	 * digit value, so the digits are read stacked from 0 at the top. The clip is then reset to the
	 * full screen.
	 */
	private void drawDigits(Graphics g, String text, int x, int y) {
		for (int i = 0; i < text.length(); i++) {
			g.setClip(x + 21 * i, y, 21, 18);
			g.drawImage(digitsImage, x + 21 * i, y - 18 * (text.charAt(i) - '0'), 0);
		}
		g.setClip(0, 0, SkiSpringen.screenWidth, SkiSpringen.screenHeight);
	}

	public synchronized void keyReleased(int keyCode) {
		// Up and down releases are handled even in the tutorial, because autoPlay there makes the
		// method return early below.
		if (tutorialActive) {
			if (SkiSpringen.contains(keyCode, SkiSpringen.upKeys)) {
				upHeld = false;
			}
			if (SkiSpringen.contains(keyCode, SkiSpringen.downKeys)) {
				downHeld = false;
			}
		}

		if (autoPlay) return;
		if (SkiSpringen.contains(keyCode, SkiSpringen.leftKeys)) {
			leftHeld = false;
		}
		if (SkiSpringen.contains(keyCode, SkiSpringen.rightKeys)) {
			rightHeld = false;
		}
		if (SkiSpringen.contains(keyCode, SkiSpringen.upKeys)) {
			upHeld = false;
		}
		if (SkiSpringen.contains(keyCode, SkiSpringen.downKeys)) {
			downHeld = false;
		}
		// Releasing fire after the first press, within the window, judges the landing. The error
		// is 26 - fill/4 - offset/4 below a fill of 104, and (fill - 104 + offset) / 4 from 104
		// on. Fill 80 with offset 20 gives 1: landingBonus 5000 and no damage, because damage is
		// error / 5 * 10 in integer division. Fill 120 with offset 20 gives 9: 45000 and damage
		// 10.
		if (SkiSpringen.contains(keyCode, SkiSpringen.fireKeys) && landingPending && !jumpReady
				&& scrollPos > hillLength[hillIndex] * 2 - 4 - 100) {
			landingPending = false;
			if (recordStartFrame == -1) recordStartFrame = frameCounter;
			if (speedMeterFill < 104) {
				landingBonus = Math.abs(26 - speedMeterFill / 4 - speedMeterOffset / 4) * 5000;
			} else {
				landingBonus = Math.abs((speedMeterFill - 104 + speedMeterOffset) / 4) * 5000;
			}
			if (speedMeterFill < 104) {
				applyJudgeDamage((26 - speedMeterFill / 4 - speedMeterOffset / 4) / 5 * 10, true);
			} else {
				applyJudgeDamage((speedMeterFill - 104 + speedMeterOffset) / 4 / 5 * 10, true);
			}
		}
	}

	public synchronized void keyRepeated(int keyCode) {
		// Repeats are ignored; held keys are tracked through press and release.
		if (autoPlay) return;
	}

	/**
	 * Handles key presses: tutorial controls, pausing, skips during computer jumps, held
	 * directions, and a fire key whose effect depends on the phase, checked in this order: start
	 * prompt, finished, jump window, countdown, power, then skip to the outrun.
	 */
	public synchronized void keyPressed(int keyCode) {
		if (tutorialActive) {
			if (SkiSpringen.contains(keyCode, SkiSpringen.upKeys)) {
				upHeld = true;
			}
			if (SkiSpringen.contains(keyCode, SkiSpringen.downKeys)) {
				downHeld = true;
			}
			// In the tutorial, fire while paused only resumes play; the right soft key leaves to
			// menu state 21 and ends the loop.
			if (SkiSpringen.contains(keyCode, SkiSpringen.fireKeys) && paused) {
				paused = false;
				return;
			}
			if (SkiSpringen.contains(keyCode, SkiSpringen.rightSoftKeys)) {
				SkiSpringen.game.nextState = 21;
				SkiSpringen.game.dialogPending = false;
				leftHeld = false;
				rightHeld = false;
				upHeld = false;
				downHeld = false;
				autoPlay = false;
				attemptRunning = false;
			}
		}

		// Outside the tutorial the right soft key pauses and hands over to menu state -10, like
		// hideNotify.
		if (SkiSpringen.contains(keyCode, SkiSpringen.rightSoftKeys) && !tutorialActive) {
			paused = true;
			SkiSpringen.game.nextState = -10;
			SkiSpringen.game.dialogPending = false;
			leftHeld = false;
			rightHeld = false;
			upHeld = false;
			downHeld = false;
		}

		// While the computer jumps, fire skips this jump and the left soft key skips all of them.
		// Other keys do nothing until finished.
		if (autoPlay && !tutorialActive) {
			if (SkiSpringen.contains(keyCode, SkiSpringen.fireKeys) && !finished) {
				skipFlag = true;
				return;
			}
			if (SkiSpringen.contains(keyCode, SkiSpringen.leftSoftKeys) && !finished) {
				skipAllFlag = true;
				return;
			}
			if (!finished) return;
		}
		if (SkiSpringen.contains(keyCode, SkiSpringen.leftKeys)) {
			leftHeld = true;
		}
		if (SkiSpringen.contains(keyCode, SkiSpringen.rightKeys)) {
			rightHeld = true;
		}
		if (SkiSpringen.contains(keyCode, SkiSpringen.upKeys)) {
			upHeld = true;
		}
		if (SkiSpringen.contains(keyCode, SkiSpringen.downKeys)) {
			downHeld = true;
		}
		if (SkiSpringen.contains(keyCode, SkiSpringen.fireKeys)) {
			// The first fire press starts the clock; in the tutorial the computer then makes the
			// jump.
			if (notStarted) {
				notStarted = false;
				startTime = System.currentTimeMillis();
				timerBase = frameCounter;
				if (tutorialActive)
					autoPlay = true;
				return;
			}
			if (finished) {
				if (tutorialActive) {
					attemptRunning = false;
					SkiSpringen.game.nextState = 21;
					return;
				}
				// Without playersFromMenu the score is neither added nor saved. The next player's
				// attempt count decides whether to start or pause.
				if (!playersFromMenu) {
					currentPlayer++;
					if (currentPlayer > playerNames.length) {
						currentPlayer = 1;
					}
					if (attemptCounts[currentPlayer - 1] < 2) {
						attemptCounts[currentPlayer - 1]++;
						startRound(false, false);
					} else {
						paused = true;
					}
				} else {
					// saveRecord runs before the score is added, because it compares totalScores
					// plus this jump; computeScore returns the cached value on each call.
					saveRecord();
					totalScores[currentPlayer - 1] += computeScore();
					jumpScores[currentPlayer - 1] += computeScore();
					if (currentPlayer == 1) overallDistance += computeScore();
					currentPlayer++;
					if (currentPlayer > playerNames.length) {
						currentPlayer = 1;
					}
					// The next player has used both attempts, so the hill is over. The first
					// unlocked hill after hillIndex becomes current, and startRound(true) rebuilds
					// it before the standings go to menu state -19; with no hill left, the final
					// standings go to state -20 and progress is saved. With two players the turns
					// run P1, P2, P1, P2, and the fifth finish lands on player 1 at count 2.
					if (attemptCounts[currentPlayer - 1] >= 2) {
						boolean nextHillFound = false;
						for (int i = hillIndex + 1; i < hillUnlocked.length; i++) {
							if (hillUnlocked[i]) {
								hillIndex = i;
								nextHillFound = true;
								break;
							}
						}
						if (nextHillFound) {
							startRound(true, false);
							// The new Snow is created after startRound, which has already set
							// autoFrameRates from the previous snow's windDirection.
							snow = new Snow(random);
							for (int i = 0; i < attemptCounts.length; i++) {
								attemptCounts[i] = 0;
							}
							attemptCounts[0] = 1;
							paused = true;
							// The standings are copied, so later changes to totalScores do not
							// alter what the menu holds.
							int[] scores = new int[totalScores.length];
							String[] names = new String[playerNames.length];
							for (int i = 0; i < scores.length; i++) {
								scores[i] = totalScores[i];
								names[i] = playerNames[i];
							}
							SkiSpringen.game.names = names;
							SkiSpringen.game.scores = scores;
							SkiSpringen.game.nextState = -19;
							SkiSpringen.game.dialogPending = false;
							return;
						}
						int[] scores = new int[totalScores.length];
						String[] names = new String[playerNames.length];
						for (int i = 0; i < scores.length; i++) {
							scores[i] = totalScores[i];
							names[i] = playerNames[i];
						}
						SkiSpringen.game.names = names;
						SkiSpringen.game.scores = scores;
						SkiSpringen.game.playerNames = playerNames;
						SkiSpringen.game.computerPlayers = computerPlayers;
						SkiSpringen.game.nextState = -20;
						SkiSpringen.game.saveProgress();
						SkiSpringen.game.dialogPending = false;
						paused = true;
						return;
					}
					// Otherwise the next player starts their next attempt on the same hill.
					attemptCounts[currentPlayer - 1]++;
					startRound(false, false);
				}
			} else if (scrollPos > hillLength[hillIndex] * 2 - 112 && scrollPos < hillLength[hillIndex] * 2 - 4
					&& jumpReady && landingPending) {
				jumpReady = false;
			} else if (countdown >= 0) {
				countdown = -1;
				currentSprite = slideSprites[1];
			} else if (inRun && !takeoff && !powerStopped) {
				powerStopped = true;
				powerTarget = (176 - (maxSpeed - currentSpeed) / speedStep) / 3;
			} else if (takeoff && frameCounter - startFrame > 30 && !tutorialActive) {
				// skip to the outrun
				finished = true;

				// Jumps well past the landing (on hill 0, 182 + 536 + 10 = 728) and lays out 96
				// pairs there like the start of the in-run. Gravity 0 stops forward motion,
				// lateralSpeed -400 matches the value the slide-off ends at, and one physics pass
				// projects the result.
				scrollPos = hillLength[hillIndex] * 2 + hillFlat[hillIndex] * 4 + 10;
				int z = 511;
				int y = 140;
				for (int i = scrollPos; i < scrollPos + 192; i += 2) {
					pointZ[i] = (y * SkiSpringen.screenHeight - (SkiSpringen.screenHeight << 7)) << 10;
					pointZ[i + 1] = (y * SkiSpringen.screenHeight - (SkiSpringen.screenHeight << 7)) << 10;
					pointY[i] = z << 10;
					pointY[i + 1] = z << 10;
					z -= 8;
				}

				gravity = 0;
				lateralSpeed = -400;
				updatePhysics();
				return;
			}
		}
	}

	/**
	 * Records this jump, added to the player's hill total, under the same conditions computeScore
	 * checks; on hill 7 the overall total also goes to slot 8.
	 */
	private void saveRecord() {
		if (SkiSpringen.records.qualifies(totalScores[currentPlayer - 1] + computeScore(), hillIndex)
				&& !autoPlay && attemptCounts[currentPlayer - 1] == 2 && computerPlayers.length > 1 && computerPlayers[1]) {
			SkiSpringen.records.recordEntry(playerNames[currentPlayer - 1],
					totalScores[currentPlayer - 1] + computeScore(), hillIndex);
			SkiSpringen.records.markHill(hillIndex);
			rampRecord = true;

			if (hillIndex == 7 && SkiSpringen.records.qualifies(overallDistance + computeScore(), hillIndex + 1)) {
				SkiSpringen.records.recordEntry(playerNames[currentPlayer - 1], overallDistance + computeScore(), hillIndex + 1);
				SkiSpringen.records.markHill(hillIndex + 1);
				recordOverall = true;
			}
		}
	}

	/**
	 * Per-frame game logic that runs after physics: takeoff sounds, the computer player's inputs,
	 * the landing meter cap, the sprite for each phase, flight poses and their cost, and the
	 * slide-off after landing.
	 */
	public void updateGame() {
		// The sounds at frames 1 and 45 after takeoff play only while goSignaled is false; a fall
		// sets it on its first frame, so they play only for a stopped-power landing.
		if (takeoff && !goSignaled && frameCounter - startFrame == 45 && (!autoPlay || !skipAllFlag && !skipFlag)) {
			SkiSpringen.sound.playSfx(0);
		}
		if (takeoff && !goSignaled && frameCounter - startFrame == 1 && (!autoPlay || !skipAllFlag && !skipFlag)) {
			SkiSpringen.sound.playSfx(3);
		}

		if (autoPlay) {
			// autoFrameRate must be non-zero here; startRound sets it from autoFrameRates. The
			// computer ends the countdown when gust is below 2, or, with no drift, on a frame that
			// is a multiple of autoFrameRate.
			if (countdown >= 0 && (snow.windStrength < 2 || snow.windDirection == 0 && frameCounter % autoFrameRate == 0)) {
				countdown = -1;
				currentSprite = slideSprites[1];
			}
			// Computer landing timing. It presses once the offset is under 20 on an even frame,
			// soon after the meter starts. It then releases with a 50% chance per try once the
			// fill passes 98 on even frames, or when the fill is within autoFrameRate / 2 of 104.
			// Its misses cost 15 per 5 error points, where a human's cost 10.
			if (scrollPos >= (hillLength[hillIndex] << 1) - 106 && speedMeterFill < 152 && speedMeterFill != 0) {
				if (jumpReady) {
					if (Math.abs(speedMeterOffset) < 20 && frameCounter % 2 == 0) {
						jumpReady = false;
					}
				} else if (108 - speedMeterFill < 10 && frameCounter % 2 == 0) {
					if (randomBool()) {
						landingPending = false;
						if (recordStartFrame == -1) recordStartFrame = frameCounter;
						if (speedMeterFill < 104) {
							landingBonus = Math.abs(26 - speedMeterFill / 4 - speedMeterOffset / 4) * 5000;
						} else {
							landingBonus = Math.abs((speedMeterFill - 104 + speedMeterOffset) / 4) * 5000;
						}
						if (speedMeterFill < 104) {
							applyJudgeDamage((26 - speedMeterFill / 4 - speedMeterOffset / 4) / 5 * 15, true);
						} else {
							applyJudgeDamage((speedMeterFill - 104 + speedMeterOffset) / 4 / 5 * 15, true);
						}
					}
				} else if (Math.abs(speedMeterFill - 104) < autoFrameRate >> 1 && randomBool()) {
					landingPending = false;
					if (recordStartFrame == -1) recordStartFrame = frameCounter;
					if (speedMeterFill < 104) {
						landingBonus = Math.abs(26 - speedMeterFill / 4 - speedMeterOffset / 4) * 5000;
					} else {
						landingBonus = Math.abs((speedMeterFill - 104 + speedMeterOffset) / 4) * 5000;
					}
					if (speedMeterFill < 104) {
						applyJudgeDamage((26 - speedMeterFill / 4 - speedMeterOffset / 4) / 5 * 15, true);
					} else {
						applyJudgeDamage((speedMeterFill - 104 + speedMeterOffset) / 4 / 5 * 15, true);
					}
				}
			}
			if (inRun && !takeoff) {
				// The computer locks power once currentSpeed falls below half of maxSpeed, on
				// frames that are multiples of currentSpeed / speedStep / 6; with speedStep 72 and
				// currentSpeed 2700 that is every 6th frame.
				int auto = currentSpeed / speedStep / 6;
				if (auto < 1) {
					auto = 1;
				}
				if (frameCounter % auto == 0 && currentSpeed < maxSpeed >> 1) {
					powerStopped = true;
					powerTarget = (176 - (maxSpeed - currentSpeed) / speedStep) / 3;
				}
			}
		}

		// A full meter forces the landing at a fill of 152. With an offset of 20 the error is (152
		// - 104 + 20) / 4 = 17, giving a landingBonus of 85000 and 30 judge damage.
		if (speedMeterFill >= 152) {
			speedMeterFill = 152;
			landingPending = false;
			if (recordStartFrame == -1) recordStartFrame = frameCounter;
			jumpReady = false;
			if (landingBonus == 0) {
				if (speedMeterFill < 104) {
					landingBonus = Math.abs(26 - speedMeterFill / 4 - speedMeterOffset / 4) * 5000;
				} else {
					landingBonus = Math.abs((speedMeterFill - 104 + speedMeterOffset) / 4) * 5000;
				}
				if (speedMeterFill < 104) {
					applyJudgeDamage((26 - speedMeterFill / 4 - speedMeterOffset / 4) / 5 * 10, true);
				} else {
					applyJudgeDamage((speedMeterFill - 104 + speedMeterOffset) / 4 / 5 * 10, true);
				}
			}
		}
		// Picks a random slide frame each frame along the middle of the in-run.
		if (scrollPos < hillLength[hillIndex] * 2 - 10 && scrollPos > 64) {
			// slide frame while on the in-run
			currentSprite = slideSprites[Math.abs(random.nextInt() % 3)];
		}

		// Around the end of the in-run, the jump frames play once from jumpFrameStart, then pose 7
		// holds.
		if (scrollPos >= hillLength[hillIndex] * 2 - 10 && scrollPos <= hillLength[hillIndex] * 2 + 15
				&& !takeoff && !inRun) {
			poseIndex = poseEnd;
			if (scrollPos < hillLength[hillIndex] * 2 + 15) {
				if (jumpFrameStart == 0) {
					jumpFrameStart = frameCounter;
					currentSprite = jumpSprites[0];
				} else if (frameCounter - jumpFrameStart < jumpSprites.length) {
					currentSprite = jumpSprites[frameCounter - jumpFrameStart];
				} else {
					currentSprite = skiPoseSprites[poseEnd];
					poseIndex = poseEnd;
				}
			}
		}
		// The computer straightens the pose by one step toward 4 on the first four frames of each
		// autoFrameRate period.
		if (autoPlay) {
			int auto = autoFrameRate;
			if (auto < 1) {
				auto = 1;
			}
			if (frameCounter % auto < 4 && poseIndex != 4) {
				if (poseIndex > 4) {
					poseIndex--;
				}
				if (poseIndex < 4) {
					poseIndex++;
				}
			}
		}
		// Flight pose control runs every other frame from 20 entries past the in-run end. A pose k
		// steps from 4 adds 8000k to slopeAccel, takes 60 off gravity and costs k judge points
		// each time; pose 6 costs 16000, 60 and 2, or 1 when the damage is halved.
		if (scrollPos > hillLength[hillIndex] * 2 + 20 && !takeoff && !inRun && frameCounter % 2 == 0) {
			if (!tutorialActive) {
				if (upHeld && poseIndex < skiPoseSprites.length - 1) {
					poseIndex++;
					currentSprite = skiPoseSprites[poseIndex];
				} else if (downHeld && poseIndex > 0) {
					poseIndex--;
					currentSprite = skiPoseSprites[poseIndex];
				}
			}

			if (poseIndex > 4) {
				int offset = poseIndex - 4;
				slopeAccel += offset * 8000;
				gravity -= 60;
				applyJudgeDamage(Math.abs(offset), true);
			}
			if (poseIndex < 4) {
				int offset = 4 - poseIndex;
				slopeAccel += offset * 8000;
				gravity -= 60;
				applyJudgeDamage(Math.abs(offset), true);
			}
		}
		// Crouch: land frames 0, 1 and 2 play once, one per frame, and the last one then stays.
		if (inRun && !takeoff) {
			if (idleFrame == 0) {
				idleFrame = frameCounter;
				currentSprite = landSprites[0];
			} else {
				int waiting = (frameCounter - idleFrame) % (landSprites.length - 1);
				if (waiting < landSprites.length && !crouchDone) {
					currentSprite = landSprites[waiting];
					if (waiting == landSprites.length - 2) {
						crouchDone = true;
					}
				}
			}
		}

		// Without stopped power the takeoff is a fall: the fall frames play at half speed, 16
		// frames for 8 sprites, with a one-time 50 damage and no variance. With stopped power the
		// final land frame holds.
		if (takeoff) {
			if (!powerStopped && !landed) {
				if (frameCounter - startFrame >> 1 < fallSprites.length) {
					currentSprite = fallSprites[frameCounter - startFrame >> 1];
					if (!goSignaled) {
						applyJudgeDamage(50, false);
						goSignaled = true;
						if (!autoPlay || !skipAllFlag && !skipFlag) {
							SkiSpringen.sound.playSfx(1);
							SpriteLoader.noop(200);
						}
					}
				} else {
					currentSprite = landSprites[landSprites.length - 1];
				}
			} else if (powerStopped && !landed) {
				currentSprite = landSprites[landSprites.length - 1];
			}
		}

		// After landing, the break frames play one per frame from landingFrame. slideOffset goes
		// 2, 6, ... up to 178 over 45 frames, and finished is set on the next one. lateralSpeed
		// falls by 4 per frame to -400, where the single-jump skip ends.
		if (landed) {
			if (landingFrame != 0 && frameCounter - landingFrame < breakSprites.length) {
				currentSprite = breakSprites[frameCounter - landingFrame];
			}
			if (slideOffset == 0) {
				slideOffset = 2;
			} else if (slideOffset < 176) {
				slideOffset += 4;
			} else {
				finished = true;
			}
			if (lateralSpeed > -400) {
				lateralSpeed -= 4;
			} else {
				skipFlag = false;
			}
		}
	}

	/**
	 * Moves the world toward the camera. It projects the 48 pairs from scrollPos, pulls points 96
	 * entries ahead toward minZ, adds gravity to depth after the countdown, and steps scrollPos
	 * when the nearest point passes depth 512, updating the meters, jumpLength and landing on each
	 * step. It then checks takeoff and power, grows slopeAccel near the jump, and applies wind,
	 * steering and pose drift.
	 */
	public void updatePhysics() {
		updateBalloons();
		pointSpacing = hillRunScale[hillIndex] >> 7;
		for (int i = scrollPos; i < scrollPos + 96 && i < pointX.length; i += 2) {
			// perspective projection of the track points
			int py = 512 - (pointY[i] >> 10);
			if (py == 0) {
				py = 1;
			}
			int projection = 65536 / py;
			// lateralSpeed << 6 shifts the whole track sideways; after landing it carries the
			// slide toward -400.
			screenX[i] = ((pointX[i] + (lateralSpeed << 6)) * projection >> 16) + (SkiSpringen.screenWidth >> 1);
			screenX[i + 1] = ((pointX[i + 1] + (lateralSpeed << 6)) * projection >> 16) + (SkiSpringen.screenWidth >> 1);

			// Points 96 entries ahead are pushed toward minZ by slopeAccel plus landingBonus.
			if (pointZ[i + 96] > minZ) {
				pointZ[i + 96] -= slopeAccel + landingBonus;
				pointZ[i + 1 + 96] -= slopeAccel + landingBonus;
			}
			// Points below minZ, which include the in-run as built, are raised to it.
			if (pointZ[i] < minZ) {
				pointZ[i] = minZ;
				pointZ[i + 1] = minZ;
			}

			int slopeNext = ((pointZ[i] >> 10) * projection >> 16) + (SkiSpringen.screenHeight >> 1);
			// Both edges use the left point's height and lift.
			screenY[i] = slopeNext + pointLift[i];
			screenY[i + 1] = slopeNext + pointLift[i];

			// ADD GRAVITY UNLESS COUNTDOWN
			if (countdown < 0) {
				pointY[i] += gravity;
				pointY[i + 1] += gravity;
			}

			// point passed the camera: step to the next one
			if (i == scrollPos && pointY[i] >> 10 >= 512) {
				scrollPos += 2;
				// The meter window runs from 106 entries before the in-run end to 64 after it.
				if (scrollPos >= (hillLength[hillIndex] << 1) - 106 && scrollPos <= (hillLength[hillIndex] << 1) + 64) {
					// FILL METER
					if (landingPending) {
						speedMeterFill += 2;
					}
					if (jumpReady) {
						speedMeterOffset += 2;
					}
				}
				// On the in-run, each step adds 200 - scrollPos - 4|lateralSpeed| + windSpeed / 4
				// to gravity. At scrollPos 50 with no drift or wind that is +150; past scrollPos
				// 200 the term turns negative.
				if (scrollPos < hillLength[hillIndex] << 1) {
					gravity += 200 - scrollPos - (Math.abs(lateralSpeed) << 2) + (snow.windSpeed >> 2);
				} else if (takeoff && pointLift[scrollPos] == 0) {
					if (gravity > 0) {
						gravity -= 665;
					}
					if (gravity < 0) {
						gravity = 0;
					}
					landed = true;
					if (landingFrame == 0) {
						landingFrame = frameCounter;
					}
				}
				if (scrollPos > (hillLength[hillIndex] << 1) - 4 && !takeoff) {
					jumpLength++;
				}
			}
		}
		// lower is the current point's height above minZ after slopeAccel. At or below minZ,
		// takeoff is set and powerTarget is applied as judge damage. Above it, currentSpeed tracks
		// (lower - minZ) >> 10 while that stays below maxSpeed.
		int lower = pointZ[scrollPos] - slopeAccel;
		if (scrollPos > (hillLength[hillIndex] << 1) + 20 && !takeoff) {
			if (lower <= minZ) {
				if (startFrame == 0) startFrame = frameCounter;
				takeoff = true;
				applyJudgeDamage(powerTarget, true);
			}
			if (lower - minZ >> 10 < maxSpeed) {
				if (!inRun) {
					inRun = true;
				}
				currentSpeed = lower - minZ >> 10;
			}
		}
		// From 96 entries before the in-run end until takeoff, slopeAccel grows by the hill's
		// hillAccel every frame.
		if (scrollPos > (hillLength[hillIndex] << 1) - 96 && !takeoff) {
			slopeAccel += hillAccel[hillIndex];
		}

		if (countdown < 0) {
			// Wind and steering act only up to 102 entries before the in-run end. Every 10 frames,
			// while |lateralSpeed| is under 10, wind pushes by -(direction * strength), halved
			// above strength 3: direction 1 with strength 5 gives -5 >> 1 = -3 and 5 >> 1 = 2
			// judge damage.
			if (scrollPos < (hillLength[hillIndex] << 1) - 102) {
				if (frameCounter % 10 == 0 && lateralSpeed < 10 && lateralSpeed > -10) {
					if (snow.windStrength > 3) {
						lateralSpeed += -(snow.windDirection * snow.windStrength) >> 1;
						applyJudgeDamage(snow.windDirection * snow.windStrength >> 1, true);
					} else {
						lateralSpeed += -(snow.windDirection * snow.windStrength);
						applyJudgeDamage(snow.windDirection * snow.windStrength, true);
					}
				}

				// The computer steers one step back toward 0 on the first 4 frames of each
				// autoFrameRate / 2 period.
				int auto = autoFrameRate >> 1;
				if (auto < 1) {
					auto = 1;
				}
				if (autoPlay && lateralSpeed != 0 && frameCounter % auto < 4) {
					if (lateralSpeed > 0)
						lateralSpeed--;
					else lateralSpeed++;
				}

				if (!tutorialActive) {
					if (leftHeld && lateralSpeed < 10) {
						lateralSpeed++;
					}
					if (rightHeld && lateralSpeed > -10) {
						lateralSpeed--;
					}
				}
				// Drift beyond 7 costs 4000 slopeAccel per frame; at 7 the position marker also
				// turns red.
				if (Math.abs(lateralSpeed) > 7) {
					slopeAccel += 4000;
				}
			}

			// Past hillLength*2 and before takeoff, the pose drifts one step every 10 frames in
			// snow.poseDrift, while it stays within 1..7.
			if (!takeoff && !inRun && scrollPos > hillLength[hillIndex] << 1 && frameCounter % 10 == 0
					&& poseIndex > 0 && poseIndex < skiPoseSprites.length - 1) {
				if (snow.poseDrift == snow.towardLeft) {
					poseIndex--;
				} else {
					poseIndex++;
				}
				currentSprite = skiPoseSprites[poseIndex];
			}
		}
	}

	/**
	 * Has no effect once finished. With variance, each judge loses damage or damage / 2 at random,
	 * so the judges differ. A negative damage raises them.
	 */
	private void applyJudgeDamage(int damage, boolean variance) {
		if (finished) return;
		for (int i = 0; i < judgeScores.length; i++) {
			if (!randomBool() && variance) {
				judgeScores[i] -= damage / 2;
			} else {
				judgeScores[i] -= damage;
			}
		}
	}

	/**
	 * Moves the small balloon by balloonSpeed * windDirection and the big one by twice that per
	 * frame, in 1/1024 pixel, and wraps each to the far edge once it has fully left the side it
	 * drifts toward.
	 */
	private void updateBalloons() {
		for (int i = 0; i < balloonX.length; i++) {
			if (i == 0) {
				balloonX[i] += balloonSpeed * snow.windDirection;
				if (balloonX[i] >> 10 > SkiSpringen.screenWidth && snow.windDirection > 0)
					balloonX[i] = -(smallBalloon.getWidth() << 10);
				if (balloonX[i] >> 10 < -1 - smallBalloon.getWidth() && snow.windDirection < 0)
					balloonX[i] = SkiSpringen.screenWidth << 10;
			}
			if (i == 1) {
				balloonX[i] += balloonSpeed * snow.windDirection << 1;
				if (balloonX[i] >> 10 > SkiSpringen.screenWidth && snow.windDirection > 0)
					balloonX[i] = -(bigBalloon.getWidth() << 10);
				if (balloonX[i] >> 10 < -1 - bigBalloon.getWidth() && snow.windDirection < 0)
					balloonX[i] = SkiSpringen.screenWidth << 10;
			}
		}
	}

	/**
	 * Runs frames until attemptRunning is cleared or the menu asks to stop. Each frame checks
	 * visibility and the tutorial triggers, updates the countdown, physics, game and snow, handles
	 * skip-all scoring, sleeps frameDelay and repaints.
	 */
	public void gameLoop() {
		overallDistance = 0;
		SkiSpringen.game.stopRequested = false;
		attemptRunning = true;
		paused = false;
		startTime = System.currentTimeMillis();
		timerBase = frameCounter;
		pausedByHide = true;
		while (attemptRunning) {
			if (SkiSpringen.game.stopRequested)
				return;
			if (!paused) {
				// pause when the canvas gets hidden
				if (!SkiSpringen.canvas.isShown() && pausedByHide && !paused) {
					// A hidden canvas sends one right soft key press, which pauses, but not before
					// frame 10. It is rearmed once the canvas shows again.
					if (frameCounter > 10) {
						keyPressed(SkiSpringen.rightSoftKeys[0]);
						pausedByHide = false;
					}
				} else if (SkiSpringen.canvas.isShown() && !pausedByHide) {
					pausedByHide = true;
				}

				// Each tutorial message shows once, at its trigger: 30 entries in, 110 entries
				// before the in-run end, at the in-run end, when the power phase starts, and when
				// the jump is finished. Each one pauses until fire.
				if (tutorialActive) {
					if (scrollPos == 30 && !tutorialShown[0]) {
						dialogRect[0] = (SkiSpringen.screenWidth >> 1) - (dialogRect[2] >> 1);
						dialogRect[1] = (SkiSpringen.screenHeight >> 1) - (dialogRect[3] >> 1);
						wrapText(Strings.get("Tutorial2"));
						textScroll = 0;
						tutorialShown[0] = true;
						paused = true;
					}
					if (scrollPos == (hillLength[hillIndex] << 1) - 110 && !tutorialShown[1]) {
						wrapText(Strings.get("Tutorial3"));
						textScroll = 0;
						tutorialShown[1] = true;
						paused = true;
					}
					if (scrollPos >= hillLength[hillIndex] * 2 && !tutorialShown[2]) {
						wrapText(Strings.get("Tutorial4"));
						textScroll = 0;
						tutorialShown[2] = true;
						paused = true;
					}
					if (inRun && !tutorialShown[3]) {
						wrapText(Strings.get("Tutorial5"));
						textScroll = 0;
						tutorialShown[3] = true;
						paused = true;
					}
					if (finished && !tutorialShown[4]) {
						wrapText(Strings.get("Tutorial6"));
						textScroll = 0;
						tutorialShown[4] = true;
						paused = true;
					}
				}
				if (countdown >= 0 && !notStarted) {
					updateCountdown();
				}
				updatePhysics();
				updateGame();
				snow.update(frameCounter);

				// With skip-all, a computer jump is scored as soon as takeoff is set, and play
				// moves on as for a finished jump in keyPressed, without saveRecord or the
				// playersFromMenu check.
				if (takeoff && autoPlay && skipAllFlag) {
					totalScores[currentPlayer - 1] += computeScore();
					jumpScores[currentPlayer - 1] += computeScore();
					if (currentPlayer == 1) overallDistance += computeScore();
					currentPlayer++;
					if (currentPlayer > playerNames.length) {
						currentPlayer = 1;
					}
					if (attemptCounts[currentPlayer - 1] >= 2) {
						boolean nextHillFound = false;
						for (int i = hillIndex + 1; i < hillUnlocked.length; i++) {
							if (hillUnlocked[i]) {
								hillIndex = i;
								nextHillFound = true;
								break;
							}
						}
						if (nextHillFound) {
							startRound(true, false);
							snow = new Snow(random);
							for (int i = 0; i < attemptCounts.length; i++) {
								attemptCounts[i] = 0;
							}
							attemptCounts[0] = 1;
							paused = true;
							int[] scores = new int[totalScores.length];
							String[] names = new String[playerNames.length];
							for (int i = 0; i < scores.length; i++) {
								scores[i] = totalScores[i];
								names[i] = playerNames[i];
							}
							SkiSpringen.game.names = names;
							SkiSpringen.game.scores = scores;
							SkiSpringen.game.nextState = -19;
							SkiSpringen.game.dialogPending = false;
						} else {
							int[] scores = new int[totalScores.length];
							String[] names = new String[playerNames.length];
							for (int i = 0; i < scores.length; i++) {
								scores[i] = totalScores[i];
								names[i] = playerNames[i];
							}
							SkiSpringen.game.names = names;
							SkiSpringen.game.scores = scores;
							SkiSpringen.game.playerNames = playerNames;
							SkiSpringen.game.computerPlayers = computerPlayers;
							SkiSpringen.game.saveProgress();
							SkiSpringen.game.nextState = -20;
							SkiSpringen.game.dialogPending = false;
							paused = true;
						}
					} else {
						attemptCounts[currentPlayer - 1]++;
						startRound(false, false);
					}
				}
			}

			// No sleep while a computer jump is skipped, so skipped jumps run as fast as the
			// device allows.
			try {
				if ((!skipAllFlag || !autoPlay) && (!skipFlag || !autoPlay)) {
					Thread.sleep(frameDelay);
				}
			} catch (Exception ex) {
			}
			// Tutorial text scrolls 2 pixels per frame, up to 0 and down until the last line
			// reaches the box bottom with 25 pixels to spare.
			if (tutorialActive) {
				if (upHeld && textScroll < 0) {
					textScroll += 2;
				}
				if (downHeld && Math.abs(textScroll) < lineCount * GameFont.lineHeight - dialogRect[3] + 25) {
					textScroll -= 2;
				}
			}
			// frameCounter stops while paused, except in the tutorial and once the menu state is
			// -20, so the countdown and the blinking resume where they left off.
			if (tutorialActive || !paused || SkiSpringen.game.nextState == -20)
				frameCounter++;

			// while skipping, repaint only now and then
			if ((skipAllFlag && autoPlay || skipFlag && autoPlay) && !paused) {
				if (frameCounter % 40 == 0) {
					SkiSpringen.canvas.repaint();
				}
				continue;
			}
			SkiSpringen.canvas.repaint();
		}
	}

	/**
	 * Plays the tournament or tutorial that the menu set up, until it ends or the menu stops it.
	 */
	public void play() {
		active = true;
		ended = false;
		gameLoop();
		ended = true;
		releaseSprites();
	}

	/**
	 * Drops the pixel data and references of the sprites loadSprites fills; a null winSprite means
	 * they were never loaded or are already released, so the call does nothing.
	 */
	private void releaseSprites() {
		if (winSprite == null) {
			return;
		}
		for (int i = 0; i < skiPoseSprites.length; i++) {
			skiPoseSprites[i].pixels = null;
			skiPoseSprites[i] = null;
		}
		for (int i = 0; i < landSprites.length; i++) {
			landSprites[i].pixels = null;
			landSprites[i] = null;
		}
		for (int i = 0; i < fallSprites.length; i++) {
			fallSprites[i].pixels = null;
			fallSprites[i] = null;
		}
		for (int i = 0; i < jumpSprites.length; i++) {
			jumpSprites[i].pixels = null;
			jumpSprites[i] = null;
		}
		for (int i = 0; i < breakSprites.length; i++) {
			breakSprites[i].pixels = null;
			breakSprites[i] = null;
		}
		for (int i = 0; i < slideSprites.length; i++) {
			slideSprites[i].pixels = null;
			slideSprites[i] = null;
		}
		gripSprite.pixels = null;
		gripSprite = null;
		winSprite.pixels = null;
		winSprite = null;
		looseSprite.pixels = null;
		looseSprite = null;

		for (int i = 0; i < larmSprites.length; i++) {
			larmSprites[i].pixels = null;
			larmSprites[i] = null;
		}
		for (int i = 0; i < warmSprites.length; i++) {
			warmSprites[i].pixels = null;
			warmSprites[i] = null;
		}
		System.gc();
	}

	/**
	 * Draws two stacked bars in the slot beside the power icon, both at half scale: the fill above
	 * the frozen offset, green up to 104 and red beyond, and the offset in red beneath it. A fill
	 * of 152 is 76 pixels tall.
	 */
	public void drawSpeedMeter(Graphics g) {
		g.drawImage(powerIcon, 2, 2 + positionIcon.getHeight() + 2, 0);

		if (speedMeterFill <= 104) {
			g.setColor(0, 255, 0);
		} else {
			g.setColor(255, 0, 0);
		}

		g.fillRect(6, 81 - speedMeterFill / 2 + positionIcon.getHeight() + 2,
				powerIcon.getWidth() - 8, speedMeterFill / 2 - speedMeterOffset / 2);

		g.setColor(255, 0, 0);
		g.fillRect(6, 80 - speedMeterOffset / 2 + positionIcon.getHeight() + 2,
				powerIcon.getWidth() - 8, speedMeterOffset / 2);
	}

	/**
	 * Shows a landing rating for the first 60 entries past the in-run end once the landing is
	 * judged. speedPos is the fill minus the offset, or 50 once the fill has passed 104: 96 gives
	 * landingTexts[3], 104 gives [6], and anything under 20 gives [0].
	 */
	private void drawJudgeText(Graphics g) {
		if (landingPending || scrollPos <= (hillLength[hillIndex] << 1) + 2 || scrollPos >= (hillLength[hillIndex] << 1) + 60) {
			return;
		}
		int speedPos = 0;
		if (speedMeterFill <= 104) {
			speedPos = speedMeterFill - speedMeterOffset;
		}
		if (speedMeterFill > 104) {
			speedPos = 50;
		}
		if (speedPos == 104 && speedMeterFill <= 104) {
			landingText = landingTexts[6];
		} else if (speedPos >= 102 && speedPos < 104) {
			landingText = landingTexts[5];
		} else if (speedPos >= 99 && speedPos < 102) {
			landingText = landingTexts[4];
		} else if (speedPos >= 94 && speedPos < 99) {
			landingText = landingTexts[3];
		} else if (speedPos >= 70 && speedPos < 94) {
			landingText = landingTexts[2];
		} else if (speedPos >= 20 && speedPos < 70) {
			landingText = landingTexts[1];
		} else {
			landingText = landingTexts[0];
		}
		SkiSpringen.game.drawText(g, landingText, (SkiSpringen.screenWidth >> 1) - (SkiSpringen.game.textWidth(landingText) >> 1),
				SkiSpringen.screenHeight - 4 * GameFont.lineHeight);
	}

	/**
	 * Ready prompt: a band (left out in the tutorial), the blinking attempt label built from the
	 * attempt count, the player to get ready when there are several, and a blinking Ok.
	 */
	private void drawReadyOverlay(Graphics g) {
		g.setColor(26, 43, 98);
		if (!tutorialActive)
			g.fillRect(0, SkiSpringen.screenHeight / 2 - 4 - 24 - 5, SkiSpringen.screenWidth,
					SkiSpringen.screenHeight / 2 - 4 + 8 + 5 - (SkiSpringen.screenHeight / 2 - 4 - 24 - 5));
		if (frameCounter % 10 < 5) {
			SkiSpringen.game.drawText(g,
					Strings.get("Attempt" + attemptCounts[currentPlayer - 1]) + " " + Strings.get("Attempt"),
					SkiSpringen.screenWidth / 2 - SkiSpringen.game.textWidth(Strings.get("Attempt" + attemptCounts[currentPlayer - 1])
							+ " " + Strings.get("Attempt")) / 2, SkiSpringen.screenHeight / 2 - 4 - 24);
		}
		if (playerNames.length > 1)
			SkiSpringen.game.drawText(g, Strings.get("GetReady") + ": " + playerNames[currentPlayer - 1],
					SkiSpringen.screenWidth / 2 - SkiSpringen.game.textWidth(Strings.get("GetReady") + ": "
							+ playerNames[currentPlayer - 1]) / 2, SkiSpringen.screenHeight / 2 - 4);
		else
			SkiSpringen.game.drawText(g, Strings.get("GetReady"),
					SkiSpringen.screenWidth / 2 - SkiSpringen.game.textWidth(Strings.get("GetReady")) / 2, SkiSpringen.screenHeight / 2 - 4);

		if (frameCounter % 10 < 5)
			SkiSpringen.game.drawText(g, Strings.get("Ok"),
					SkiSpringen.screenWidth / 2 - SkiSpringen.game.textWidth(Strings.get("Ok")) / 2, SkiSpringen.screenHeight - 8);
	}

	/**
	 * Splits story on spaces and line breaks, then fills wrappedLines greedily, moving a word to
	 * the next line when the line plus the word and a space would reach dialogRect[2] - 10 pixels.
	 * A "\n" entry starts a new line, and repeated spaces give empty words that still add a space.
	 */
	private void wrapText(String story) {
		int pointer = 0;
		int line = 0;
		String word = "";

		for (int i = 0; i < wrappedLines.length; i++) {
			wrappedLines[i] = new StringBuffer("");
		}

		// split into words, keeping line breaks as separate entries
		for (int i = 0; i < story.length(); i++) {
			if (story.charAt(i) != ' ' && story.charAt(i) != '\n') {
				word = word + story.charAt(i);
			} else {
				words[pointer] = word;
				word = "";
				pointer++;
				if (story.charAt(i) == '\n') {
					words[pointer] = "\n";
					pointer++;
				}
			}
		}
		words[pointer] = word;

		for (int i = 0; i <= pointer; i++) {
			if (words[i].equals("\n")) {
				line++;
			} else if (SkiSpringen.game.textWidth(wrappedLines[line].toString() + words[i] + " ") < dialogRect[2] - 10) {
				wrappedLines[line].append(words[i] + " ");
			} else {
				line++;
				wrappedLines[line].append(words[i] + " ");
			}
		}
		lineCount = line;
	}

	/**
	 * Draws the tutorial box, the lines that fit inside it after textScroll and two bobbing
	 * buttons. Until the last message, it also draws a blinking arrow at the HUD element explained
	 * by the newest message shown.
	 */
	private void drawTutorial(Graphics g) {
		g.setColor(26, 43, 98);
		g.fillRect(dialogRect[0], dialogRect[1], dialogRect[2], dialogRect[3]);
		g.setColor(0, 0, 0);
		g.drawRect(dialogRect[0], dialogRect[1], dialogRect[2], dialogRect[3]);

		for (int i = 0; i < wrappedLines.length; i++) {
			int py = dialogRect[1] + i * GameFont.lineHeight + textScroll;
			// Only lines that start inside the box and end above its bottom edge are drawn.
			if (py < dialogRect[1] + dialogRect[3] - GameFont.lineHeight && py >= dialogRect[1]) {
				SkiSpringen.game.drawText(g, wrappedLines[i].toString(), 5 + dialogRect[0], py + 5);
			}
		}

		if (frameCounter % 10 < 5) {
			g.drawImage(buttonImages[0], dialogRect[0] + dialogRect[2] - buttonImages[0].getWidth() * 2,
					dialogRect[1] + dialogRect[3] - buttonImages[0].getHeight() + 1, 0);
			g.drawImage(buttonImages[1], dialogRect[0] + dialogRect[2] - buttonImages[0].getWidth(),
					dialogRect[1] + dialogRect[3] - buttonImages[0].getHeight() - 1, 0);
		} else {
			g.drawImage(buttonImages[0], dialogRect[0] + dialogRect[2] - buttonImages[0].getWidth() * 2,
					dialogRect[1] + dialogRect[3] - buttonImages[0].getHeight(), 0);
			g.drawImage(buttonImages[1], dialogRect[0] + dialogRect[2] - buttonImages[0].getWidth(),
					dialogRect[1] + dialogRect[3] - buttonImages[0].getHeight(), 0);
		}
		g.setClip(0, 0, SkiSpringen.screenWidth, SkiSpringen.screenHeight);

		if (!tutorialShown[4]) {
			if (tutorialShown[3]) {
				// Highlight power meter
				if (frameCounter % 10 < 5) {
					g.drawImage(arrowImages[1], SkiSpringen.screenWidth - 2 - powerIcon.getWidth() - 2 - arrowImages[1].getWidth(),
							2 + (positionIcon.getHeight() + powerIcon.getHeight() / 2 + 2 - arrowImages[1].getHeight() / 2), 0);
				} else {
					g.drawImage(arrowImages[1], -2 + SkiSpringen.screenWidth - 2 - powerIcon.getWidth() - 2 - arrowImages[1].getWidth(),
							2 + (positionIcon.getHeight() + powerIcon.getHeight() / 2 + 2 - arrowImages[1].getHeight() / 2), 0);
				}
			} else if (tutorialShown[2]) {
				// Highlight ski
				if (frameCounter % 10 < 5) {
					g.drawImage(arrowImages[1], SkiSpringen.screenWidth - 2 - positionIcon.getWidth() - 2 - arrowImages[1].getWidth(),
							2 + (positionIcon.getHeight() / 2 + 2 - arrowImages[1].getHeight() / 2), 0);
				} else {
					g.drawImage(arrowImages[1], -2 + SkiSpringen.screenWidth - 2 - positionIcon.getWidth() - 2 - arrowImages[1].getWidth(),
							2 + (positionIcon.getHeight() / 2 + 2 - arrowImages[1].getHeight() / 2), 0);
				}
			} else if (tutorialShown[1]) {
				// Highlight speed
				if (frameCounter % 10 < 5) {
					g.drawImage(arrowImages[0], 2 + powerIcon.getWidth() + 2,
							2 + (positionIcon.getHeight() + 2 + 28 - arrowImages[0].getHeight() / 2), 0);
				} else {
					g.drawImage(arrowImages[0], 4 + powerIcon.getWidth() + 2,
							2 + (positionIcon.getHeight() + 2 + 28 - arrowImages[0].getHeight() / 2), 0);
				}
			} else if (tutorialShown[0]) {
				// Highlight Ramp Position
				if (frameCounter % 10 < 5) {
					g.drawImage(arrowImages[0], 2 + positionIcon.getWidth() + 2,
							2 + (positionIcon.getHeight() / 2 - arrowImages[0].getHeight() / 2), 0);
				} else {
					g.drawImage(arrowImages[0], 2 + positionIcon.getWidth() + 2 + 2,
							2 + (positionIcon.getHeight() / 2 - arrowImages[0].getHeight() / 2), 0);
				}
			}
		}

		if (frameCounter % 10 < 5)
			SkiSpringen.game.drawText(g, Strings.get("Ok"),
					SkiSpringen.screenWidth / 2 - SkiSpringen.game.textWidth(Strings.get("Ok")) / 2, SkiSpringen.screenHeight - 8);
	}

	/**
	 * Shows the wind icon with an arrow frame chosen by direction and by strength capped at 3,
	 * using windRightImages[0] when there is no direction; it also shows the countdown digits, and
	 * the Go text at 0.
	 */
	public void drawWindHud(Graphics g) {
		g.drawImage(windIcon, SkiSpringen.screenWidth - 2 - windIcon.getWidth(), 2, 0);

		if (snow.windDirection == snow.towardRight) {
			if (snow.windStrength > 3) {
				g.drawImage(windLeftImages[3], 2 + SkiSpringen.screenWidth - windIcon.getWidth(), 5, 0);
			} else {
				g.drawImage(windLeftImages[snow.windStrength], 2 + SkiSpringen.screenWidth - windIcon.getWidth(), 5, 0);
			}
		} else if (snow.windDirection == snow.towardLeft) {
			if (snow.windStrength > 3) {
				g.drawImage(windRightImages[3], 2 + SkiSpringen.screenWidth - windIcon.getWidth(), 5, 0);
			} else {
				g.drawImage(windRightImages[snow.windStrength], 2 + SkiSpringen.screenWidth - windIcon.getWidth(), 5, 0);
			}
		} else {
			g.drawImage(windRightImages[0], 2 + SkiSpringen.screenWidth - windIcon.getWidth(), 5, 0);
		}

		if (countdown > 0) {
			drawDigits(g, "" + countdown,
					SkiSpringen.screenWidth / 2 - ("" + countdown).length() * 21 / 2,
					SkiSpringen.screenHeight / 2 - 9);
		}
		if (countdown == 0) {
			SkiSpringen.game.drawText(g, Strings.get("Go"),
					SkiSpringen.screenWidth / 2 - SkiSpringen.game.textWidth(Strings.get("Go")) / 2,
					SkiSpringen.screenHeight / 2 - 4);
		}
	}

	/**
	 * Moves the position marker -lateralSpeed pixels from the icon's centre, green below 7 and red
	 * from 7 on. The drift arrows beside the skier blink with a period of 14 - |lateralSpeed|; at
	 * 4 the period is 10, shown for 5 frames of each 10.
	 */
	private void drawPositionIndicator(Graphics g) {
		g.drawImage(positionIcon, 2, 2, 0);
		if (scrollPos < hillLength[hillIndex] * 2) {
			if (Math.abs(lateralSpeed) < 7) {
				g.drawImage(greenImage, 2 + positionIcon.getWidth() / 2 - greenImage.getWidth() / 2 - lateralSpeed,
						positionIcon.getHeight() / 2, 0);
			} else {
				g.drawImage(redImage, 2 + positionIcon.getWidth() / 2 - greenImage.getWidth() / 2 - lateralSpeed,
						positionIcon.getHeight() / 2, 0);
			}
		}
		if (scrollPos < (hillLength[hillIndex] << 1) - 102) {
			if (lateralSpeed > 0 && frameCounter % (14 - Math.abs(lateralSpeed)) >= (14 - Math.abs(lateralSpeed)) / 2) {
				g.drawImage(arrowImages[1], (SkiSpringen.screenWidth >> 1) + (currentSprite.width >> 1) + 4 + 5,
						(SkiSpringen.screenHeight >> 1) + currentSprite.width, 0);
			}
			if (lateralSpeed < 0 && frameCounter % (14 - Math.abs(lateralSpeed)) >= (14 - Math.abs(lateralSpeed)) / 2) {
				g.drawImage(arrowImages[0], (SkiSpringen.screenWidth >> 1) - (currentSprite.width >> 1) - buttonImages[0].getWidth() - 5,
						(SkiSpringen.screenHeight >> 1) + currentSprite.width, 0);
			}
		}
	}

	/**
	 * Shows the green ski for poses 3 to 5, one red frame above 5 and the other below 3.
	 */
	private void drawSkiIcon(Graphics g) {
		g.drawImage(skiIcon, SkiSpringen.screenWidth - 2 - skiIcon.getWidth(), 2, 0);
		if (poseIndex == 4 || poseIndex == 3 || poseIndex == 5) {
			g.drawImage(skiGreen, SkiSpringen.screenWidth - 2 - skiIcon.getWidth() + 3, 5, 0);
		}
		if (poseIndex > 5) {
			g.drawImage(skiRed0, SkiSpringen.screenWidth - 2 - skiIcon.getWidth() + 3, 5, 0);
		}
		if (poseIndex < 3) {
			g.drawImage(skiRed1, SkiSpringen.screenWidth - 2 - skiIcon.getWidth() + 3, 5, 0);
		}
	}

	/**
	 * Result box: five judges, the judges total, the length and distance points, then either the
	 * total for a first attempt or both jumps and their sum. Values are tenths with a point
	 * inserted before the last digit, so 708 reads 70.8 and 5 reads 0.5.
	 */
	private void drawScoreBox(Graphics g) {
		g.setColor(26, 43, 98);
		g.fillRect(scoreBoxRect[0], scoreBoxRect[1], scoreBoxRect[2], scoreBoxRect[3]);
		g.setColor(0, 0, 0);
		g.drawRect(scoreBoxRect[0], scoreBoxRect[1], scoreBoxRect[2], scoreBoxRect[3]);

		// Called first, so that on its first run the judges are clamped and rounded and
		// judgePoints and distancePoints are filled in before printing.
		computeScore();

		// judge scores
		g.setColor(46, 83, 138);
		g.fillRect(scoreBoxRect[0] + 1, scoreBoxRect[1] + 1, scoreBoxRect[2] - 1, 3 + 10 * (judgeScores.length + 1) - 1);

		for (int i = 0; i < judgeScores.length; i++) {
			String strDist = "" + judgeScores[i];
			strDist = strDist.substring(0, strDist.length() - 1) + "." + strDist.substring(strDist.length() - 1);

			SkiSpringen.game.drawText(g, Strings.get("Judge") + " " + (i + 1) + ": ", scoreBoxRect[0] + 3, scoreBoxRect[1] + 3 + 10 * i);
			SkiSpringen.game.drawText(g, strDist, scoreBoxRect[0] + scoreBoxRect[2] - 3 - SkiSpringen.game.textWidth(strDist),
					scoreBoxRect[1] + 3 + 10 * i);
		}

		g.setColor(180, 180, 180);
		g.drawLine(scoreBoxRect[0] + 1, scoreBoxRect[1] + 10 * judgeScores.length + 1,
				scoreBoxRect[0] + scoreBoxRect[2] - 1, scoreBoxRect[1] + 10 * judgeScores.length + 1);
		g.drawLine(scoreBoxRect[0] + 1, scoreBoxRect[1] + 10 * (judgeScores.length + 1) + 1,
				scoreBoxRect[0] + scoreBoxRect[2] - 1, scoreBoxRect[1] + 10 * (judgeScores.length + 1) + 1);

		// judgePoints holds the judges total from computeScore.
		String strDist = "" + judgePoints;
		strDist = strDist.substring(0, strDist.length() - 1) + "." + strDist.substring(strDist.length() - 1);
		if (strDist.charAt(0) == '.')
			strDist = "0" + strDist;

		SkiSpringen.game.drawText(g, Strings.get("Score") + " ", scoreBoxRect[0] + 3, scoreBoxRect[1] + 3 + 10 * judgeScores.length);
		SkiSpringen.game.drawText(g, strDist, scoreBoxRect[0] + scoreBoxRect[2] - 3 - SkiSpringen.game.textWidth(strDist),
				scoreBoxRect[1] + 3 + 10 * judgeScores.length);

		g.setColor(46, 83, 138);
		g.fillRect(scoreBoxRect[0] + 1, scoreBoxRect[1] + 10 * (judgeScores.length + 2), scoreBoxRect[2] - 1, 22);
		SkiSpringen.game.drawText(g, Strings.get("Length") + ": ", scoreBoxRect[0] + 3,
				scoreBoxRect[1] + 3 + 10 * (judgeScores.length + 2));
		SkiSpringen.game.drawText(g, jumpLength + "m",
				scoreBoxRect[0] + scoreBoxRect[2] - 3 - SkiSpringen.game.textWidth(jumpLength + "m"),
				scoreBoxRect[1] + 3 + 10 * (judgeScores.length + 2));

		g.setColor(180, 180, 180);
		g.drawLine(scoreBoxRect[0] + 1, scoreBoxRect[1] + 10 * (judgeScores.length + 3) + 1,
				scoreBoxRect[0] + scoreBoxRect[2] - 1, scoreBoxRect[1] + 10 * (judgeScores.length + 3) + 1);
		g.drawLine(scoreBoxRect[0] + 1, scoreBoxRect[1] + 10 * (judgeScores.length + 4) + 1,
				scoreBoxRect[0] + scoreBoxRect[2] - 1, scoreBoxRect[1] + 10 * (judgeScores.length + 4) + 1);

		// distancePoints holds the distance points from computeScore.
		strDist = "" + distancePoints;
		strDist = strDist.substring(0, strDist.length() - 1) + "." + strDist.substring(strDist.length() - 1);
		if (strDist.charAt(0) == '.') {
			strDist = "0" + strDist;
		}

		SkiSpringen.game.drawText(g, Strings.get("Score") + " ", scoreBoxRect[0] + 3,
				scoreBoxRect[1] + 3 + 10 * (judgeScores.length + 3));
		SkiSpringen.game.drawText(g, strDist, scoreBoxRect[0] + scoreBoxRect[2] - 3 - SkiSpringen.game.textWidth(strDist),
				scoreBoxRect[1] + 3 + 10 * (judgeScores.length + 3));

		// On the second attempt, jumpScores already holds the first jump, which was added when it
		// finished.
		if (attemptCounts[currentPlayer - 1] == 1) {
			g.setColor(66, 123, 178);
			g.fillRect(scoreBoxRect[0] + 1, scoreBoxRect[1] + 10 * (judgeScores.length + 5), scoreBoxRect[2] - 1, 12);
			g.setColor(255, 255, 255);
			g.drawLine(scoreBoxRect[0] + 1, scoreBoxRect[1] + 10 * (judgeScores.length + 5),
					scoreBoxRect[0] + scoreBoxRect[2] - 1, scoreBoxRect[1] + 10 * (judgeScores.length + 5));
			g.drawLine(scoreBoxRect[0] + 1, scoreBoxRect[1] + 10 * (judgeScores.length + 6) + 1,
					scoreBoxRect[0] + scoreBoxRect[2] - 1, scoreBoxRect[1] + 10 * (judgeScores.length + 6) + 1);

			strDist = "" + computeScore();
			strDist = strDist.substring(0, strDist.length() - 1) + "." + strDist.substring(strDist.length() - 1);
			if (strDist.charAt(0) == '.') {
				strDist = "0" + strDist;
			}

			SkiSpringen.game.drawText(g, Strings.get("Total"), scoreBoxRect[0] + 3, scoreBoxRect[1] + 3 + 10 * (judgeScores.length + 5));
			SkiSpringen.game.drawText(g, strDist, scoreBoxRect[0] + scoreBoxRect[2] - 3 - SkiSpringen.game.textWidth(strDist),
					scoreBoxRect[1] + 3 + 10 * (judgeScores.length + 5));
		} else {
			g.setColor(46, 83, 138);
			g.fillRect(scoreBoxRect[0] + 1, scoreBoxRect[1] + 10 * (judgeScores.length + 5), scoreBoxRect[2] - 1, 22);

			strDist = "" + jumpScores[currentPlayer - 1];
			strDist = strDist.substring(0, strDist.length() - 1) + "." + strDist.substring(strDist.length() - 1);
			if (strDist.charAt(0) == '.')
				strDist = "0" + strDist;

			SkiSpringen.game.drawText(g, Strings.get("Jump") + " 1: ", scoreBoxRect[0] + 3,
					scoreBoxRect[1] + 3 + 10 * (judgeScores.length + 5));
			SkiSpringen.game.drawText(g, strDist, scoreBoxRect[0] + scoreBoxRect[2] - 3 - SkiSpringen.game.textWidth(strDist),
					scoreBoxRect[1] + 3 + 10 * (judgeScores.length + 5));

			strDist = "" + computeScore();
			strDist = strDist.substring(0, strDist.length() - 1) + "." + strDist.substring(strDist.length() - 1);
			if (strDist.charAt(0) == '.')
				strDist = "0" + strDist;

			SkiSpringen.game.drawText(g, Strings.get("Jump") + " 2: ", scoreBoxRect[0] + 3,
					scoreBoxRect[1] + 3 + 10 * (judgeScores.length + 6));
			SkiSpringen.game.drawText(g, strDist, scoreBoxRect[0] + scoreBoxRect[2] - 3 - SkiSpringen.game.textWidth(strDist),
					scoreBoxRect[1] + 3 + 10 * (judgeScores.length + 6));

			g.setColor(66, 123, 178);
			g.fillRect(scoreBoxRect[0] + 1, scoreBoxRect[1] + 10 * (judgeScores.length + 8), scoreBoxRect[2] - 1, 12);
			g.setColor(255, 255, 255);
			g.drawLine(scoreBoxRect[0] + 1, scoreBoxRect[1] + 10 * (judgeScores.length + 8),
					scoreBoxRect[0] + scoreBoxRect[2] - 1, scoreBoxRect[1] + 10 * (judgeScores.length + 8));
			g.drawLine(scoreBoxRect[0] + 1, scoreBoxRect[1] + 10 * (judgeScores.length + 9) + 1,
					scoreBoxRect[0] + scoreBoxRect[2] - 1, scoreBoxRect[1] + 10 * (judgeScores.length + 9) + 1);

			strDist = "" + (computeScore() + jumpScores[currentPlayer - 1]);
			strDist = strDist.substring(0, strDist.length() - 1) + "." + strDist.substring(strDist.length() - 1);
			if (strDist.charAt(0) == '.')
				strDist = "0" + strDist;

			SkiSpringen.game.drawText(g, Strings.get("Total"), scoreBoxRect[0] + 3, scoreBoxRect[1] + 3 + 10 * (judgeScores.length + 8));
			SkiSpringen.game.drawText(g, strDist, scoreBoxRect[0] + scoreBoxRect[2] - 3 - SkiSpringen.game.textWidth(strDist),
					scoreBoxRect[1] + 3 + 10 * (judgeScores.length + 8));
		}

		// The record notices blink on frames where frameCounter % 10 is 6 to 9.
		if (rampRecord && frameCounter % 10 > 5) {
			SkiSpringen.game.drawText(g, Strings.get("RampRecord"),
					(SkiSpringen.screenWidth >> 1) - (SkiSpringen.game.textWidth(Strings.get("RampRecord")) >> 1),
					(SkiSpringen.screenHeight >> 2) - 4);
		}
		if (recordOverall && frameCounter % 10 > 5) {
			SkiSpringen.game.drawText(g, Strings.get("OverAllRecord"),
					(SkiSpringen.screenWidth >> 1) - (SkiSpringen.game.textWidth(Strings.get("OverAllRecord")) >> 1),
					(SkiSpringen.screenHeight >> 2) - 4 - GameFont.lineHeight);
		}
	}

	/**
	 * Resets one attempt. newGame also resets the hill images, CPU timings, attempt counts,
	 * jumpScores, snow and balloons. fromMenu takes the players and flags from the menu.
	 */
	public void startRound(boolean newGame, boolean fromMenu) {
		takeoff = false;
		// Resetting distancePoints and judgePoints to -1 lets the next computeScore fill them in
		// again.
		distancePoints = -1;
		judgePoints = -1;
		SkiSpringen.game.backgroundReady = false;
		// A non-zero "skip" preference makes skip-all the default, and a start from the menu turns it
		// off again.
		if (PrefStore.getInt("skip") != 0)
			skipAllFlag = true;

		if (fromMenu) {
			wrapText(Strings.get("Tutorial1"));
			hillUnlocked = SkiSpringen.game.hillUnlocked;
			playerNames = SkiSpringen.game.playerNames;
			totalScores = new int[playerNames.length];
			computerPlayers = SkiSpringen.game.computerPlayers;
			attemptCounts = new int[playerNames.length];
			playersFromMenu = true;
			skipAllFlag = false;
			currentPlayer = 1;
		}

		// computerPlayers true for this player means autoPlay and no ready prompt.
		if (!computerPlayers[currentPlayer - 1]) {
			autoPlay = false;
			notStarted = true;
		} else {
			autoPlay = true;
			notStarted = false;
		}

		// jumpScores has 10 slots, one per possible player.
		if (newGame) jumpScores = new int[10];
		// Sprites are reloaded in the player's palette, except when skip-all is on for a computer
		// player, whose frames paint only the placeholder.
		if (!skipAllFlag || !autoPlay) loadSprites();
		scrollPos = 0;
		slopeAccel = 0;
		buildTrack(hillIndex);
		currentSprite = gripSprite;
		// Each player slot gets the hill's frame period; hill 2 with windDirection 0 gives 24 - 1
		// = 23.
		if (newGame) {
			for (int i = 0; i < autoFrameRates.length; i++) {
				autoFrameRates[i] = hillFrameRates[hillIndex];
				if (snow.windDirection == 0) autoFrameRates[i]--;
			}
			try {
				hillBackImage = null;
				hillSideImages[0] = null;
				hillSideImages[1] = null;
				System.gc();
				hillBackImage = Image.createImage("/res/" + (hillIndex + 1) + "00.png");
				// Hills 0 and 1 load their own side images; from hill 2 on, the names used are the
				// same as hill 0's.
				if (hillIndex < 2) {
					hillSideImages[0] = Image.createImage("/res/" + (hillIndex + 1) + "01l.png");
					hillSideImages[1] = Image.createImage("/res/" + (hillIndex + 1) + "01r.png");
				} else {
					hillSideImages[0] = Image.createImage("/res/101l.png");
					hillSideImages[1] = Image.createImage("/res/101r.png");
				}
				Thread.sleep(1000L);
			} catch (Exception ex) {
				System.out.println("error loading");
				ex.printStackTrace();
			}
		}

		// Tiles round up: a 176-pixel screen with a 64-pixel image gives 2, plus 1 for the
		// remainder, so 3.
		backgroundTiles = SkiSpringen.screenWidth / hillBackImage.getWidth();
		if (SkiSpringen.screenWidth % hillBackImage.getWidth() > 0)
			backgroundTiles++;
		// autoFrameRates has 10 slots, so at most 10 players.
		autoFrameRate = autoFrameRates[currentPlayer - 1];
		dialogRect = new int[]{0, 0, 100, 80};
		dialogRect[0] = (SkiSpringen.screenWidth >> 1) - (dialogRect[2] >> 1);
		dialogRect[1] = (SkiSpringen.screenHeight >> 1) - (dialogRect[3] >> 1);

		textScroll = 0;
		// tutorialActive is cleared here, so a tutorial has to set it after startRound returns.
		tutorialActive = false;
		tutorialShown = new boolean[]{false, false, false, false, false};

		landingBonus = 0;
		speedMeterFill = 0;
		speedMeterOffset = 0;
		landingPending = true;
		jumpReady = true;
		jumpFrameStart = 0;
		speedValue = 0;
		distanceBase = 600;
		this.judgeScores = new int[]{200, 200, 200, 200, 200};
		jumpLength = 0;
		unusedCount = 0;
		slideOffset = 0;
		landed = false;
		finished = false;
		landingFrame = 0;
		if (newGame) {
			attemptCounts = new int[playerNames.length];
			attemptCounts[0] = 1;
		}
		startFrame = 0;
		idleFrame = 0;
		poseIndex = 4;
		inRun = false;
		takeoff = false;
		crouchDone = false;
		powerStopped = false;
		powerTarget = 58;
		goSignaled = false;
		powerLevel = 0;
		countdown = 10;
		// A random start frame from 0 to 54 gives the computer's modulo timing and the blinking a
		// different phase on each attempt.
		frameCounter = Math.abs(random.nextInt()) % 55;
		scrollPos = 0;

		leftHeld = false;
		rightHeld = false;
		upHeld = false;
		downHeld = false;

		slopeAccel = 0;
		gravity = 2048;
		lateralSpeed = 0;

		startTime = System.currentTimeMillis();
		timerBase = frameCounter;
		scoreCached = false;
		scoreValue = 0;
		rampRecord = false;
		recordOverall = false;
		recordStartFrame = -1;
		skipPressed = false;
		// A new game also gets a new Snow and new balloon positions, chosen as in the constructor.
		if (newGame) {
			snow = new Snow(new Random());

			for (int i = 0; i < balloonX.length; i++) {
				balloonX[i] = Math.abs(random.nextInt()) % SkiSpringen.screenWidth;
				balloonX[i] <<= 10;
				balloonY[i] = Math.abs(random.nextInt()) % SkiSpringen.screenHeight / 5;
			}
		}
		System.gc();
	}
}
