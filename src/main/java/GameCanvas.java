/*
 * Runs a side-scrolling runner one frame per paint call, moving the shared world held in the
 * GameCanvas2 object and then drawing it: player, ground stones, two walls, a helicopter that
 * drops either a police figure or a coin, and effect particles, sparks and bullets. Positions are
 * fractions of the screen, multiplied by screenWidth and screenHeight only when drawing.
 * handlePointer turns touches into pause, jump and game-over menu choices. endGame switches to
 * screen 13 and saves a higher score, and resetGame parks both walls before handing over to the
 * game's own reset. collides serves both world contacts and button hit tests.
 */
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * Apart from the two walls and a few counters and flags, every world object is read and written
 * through game.
 */
public final class GameCanvas extends Canvas {
	/**
	 * Set once in the constructor; every method works through it.
	 */
	GameCanvas2 game;

	/**
	 * Set by spawnBullets and cleared in paint. While it is true no new bullets spawn, and the
	 * existing ones move.
	 */
	private boolean bulletsFlying;

	/**
	 * Chosen again on each helicopter wrap. It decides whether the helicopter releases the police
	 * or the coin, and whether the helicopter is drawn.
	 */
	private boolean carriesPolice;

	/**
	 * Centre of the first wall in screen fractions. -100 parks it far off-screen.
	 */
	private float wall1X;

	/**
	 * The starting y of 10 is far below the visible 0..1 range until a stone places the wall.
	 */
	private float wall1Y = 10f;

	private float wall2X;

	private float wall2Y = 10f;

	/**
	 * Adds up -dy/3 over a jump. Stones and clouds are shifted only while it is above zero.
	 */
	float shakeOffset = 0;

	// Stones recycled since the last gap was inserted.
	private int stoneCounter = 0;

	/**
	 * Increments once per paint and picks the character frame, the helicopter frame and the banner
	 * blink. It also paces the slowed scoring.
	 */
	private int frameCounter = 1;

	/**
	 * A wall follows the stone at this index only while the index is below stones.length; any
	 * larger value leaves the wall where it is.
	 */
	private int wall1StoneIndex = 20;

	/**
	 * Same rule as wall1StoneIndex.
	 */
	private int wall2StoneIndex = 20;

	/**
	 * Runs from 0 to 2000 and then wraps to 0. The water drop is drawn for the first 500 values of
	 * each cycle.
	 */
	private int tickCounter;

	/**
	 * Stone the coin last landed on, so the coin can follow that stone's height during jumps.
	 */
	private int lastHitIndex;

	/**
	 * Set when a jump starts. The next landing puts every stone back on the ground row and clears
	 * it.
	 */
	boolean pendingReset = false;

	/**
	 * Set when the coin is collected. While it is set, score rises only every fourth frame, and it
	 * clears once scrollSpeed climbs back above 0.05.
	 */
	boolean hitFlag = false;

	/**
	 * Only stores the shared state and clears the menu highlight. The walls keep their field
	 * defaults until resetGame or a stone places them.
	 */
	GameCanvas(GameCanvas2 canvas) throws java.io.IOException {
		game = canvas;
		game.menuSelection = 0;
	}

	/**
	 * Can run more than once in a frame, and paint keeps going after it, so the rest of that frame
	 * still updates and draws.
	 */
	private void endGame() {
		try {
			game.music.stop();
		} catch (Exception exc) {
		}
		// Highlight 1 preselects the first game-over button on screen 13.
		game.menuSelection = 1;
		GameCanvas2.screenState = 13;
		// The nested tests save only on a strictly higher score. An equal score is not written.
		if (game.getHighScore() <= game.score) {
			if (game.score > game.getHighScore())
				game.saveScore(game.score + "");
		}
	}


	/**
	 * Each call is one tick: speed, player, walls, particles, helicopter, police, coin, stones,
	 * clouds and the follow steps, then all drawing, then scoring. Stones are recycled and tested
	 * in the first stone loop and only scrolled in the second, so the contact tests there use this
	 * frame's positions.
	 */
	protected final void paint(Graphics g) {
		int aa,
		ia;
		float sparkDx, sparkDy;
		frameCounter++;
		// Speed grows by 0.0001 per frame up to 0.08. From 0.05, reaching the cap takes 300
		// frames.
		game.scrollSpeed += 0.0001f;
		// Collecting the coin halves the speed, for example 0.08 to 0.04. Slow scoring then lasts
		// until the speed regains 0.05, which takes 100 frames.
		if (game.scrollSpeed > 0.05f) {
			if (hitFlag) {
				hitFlag = false;
			}
		}
		if (game.scrollSpeed > 0.08f) {
			game.scrollSpeed = 0.08f;
		}
		wall1X -= game.scrollSpeed;
		wall2X -= game.scrollSpeed;
		// A y above 1 means the player has dropped past the bottom edge.
		if (game.player.y > 1f) {
			try {
				game.music.stop();
			} catch (Exception exc) {
			}
			endGame();
		}
		// Near the top edge the player is pinned at 0.11 instead of moving. dy is the vertical
		// speed and accel is added to it every frame as gravity.
		if (game.player.y > 0.1f) {
			game.player.y += game.player.dy;
		} else
			game.player.y = 0.11f;
		game.player.dy += game.accel;
		// Touching a wall does not end the run: the wall bursts into particles and is removed.
		if (collides(
			wall1X,
			wall1Y,
			(float) game.brickImages[4].getWidth() / (float) game.screenWidth,
			(float) game.brickImages[4].getHeight()
					/ (float) game.screenHeight,
			game.player.x,
			game.player.y,
			((float) game.characterFrames[0].getHeight() / game.screenHeight) / 2f)) {
			// The burst starts half a brick above the wall and stacks the particles 0.01 apart
			// downward.
			float yy =
				-((float) game.brickImages[4].getHeight() / game.screenHeight) / 2f;
			for (aa = 0;
				aa < game.particles.length;
				aa++) {
				yy += 0.01f;
				game.particles[aa].x = wall1X;
				game.particles[aa].y = wall1Y + yy;
				// Particles fly right by up to 0.1 per frame. The sign of a random int picks up or
				// down, with 0 counting as down, and state 0..3 picks a brick image.
				game.particles[aa].dx = game.random.nextFloat() / 10f;
				ia = game.random.nextInt();
				if (ia > 0) {
					game.particles[aa].dy = game.random.nextFloat() / 10;
				} else {
					game.particles[aa].dy = -game.random.nextFloat() / 10;
				}
				game.particles[aa].state =
					Math.abs(game.random.nextInt()) % 4;
			}
			// The wall is parked off-screen, and index stones.length detaches it from its stone.
			// Resetting spawnInterval restarts the 50-frame particle window.
			wall1X = -100f;
			wall1StoneIndex = game.stones.length;
			game.spawnInterval = 0;
		}
		if (collides(
			wall2X,
			wall2Y,
			(float) game.brickImages[4].getWidth() / (float) game.screenWidth,
			(float) game.brickImages[4].getHeight()
					/ (float) game.screenHeight,
			game.player.x,
			game.player.y,
			((float) game.characterFrames[0].getHeight() / game.screenHeight) / 2f)) {
			// Same burst and removal as for wall 1.
			float yy =
				-((float) game.brickImages[4].getHeight() / game.screenHeight) / 2f;
			for (aa = 0;
				aa < game.particles.length;
				aa++) {
				yy += 0.01f;
				game.particles[aa].x = wall2X;
				game.particles[aa].y = wall2Y + yy;
				game.particles[aa].dx = game.random.nextFloat() / 10f;
				ia = game.random.nextInt();
				if (ia > 0) {
					game.particles[aa].dy = game.random.nextFloat() / 10;
				} else {
					game.particles[aa].dy = -game.random.nextFloat() / 10;
				}
				game.particles[aa].state =
					Math.abs(game.random.nextInt()) % 4;
			}
			wall2X = -100f;
			wall2StoneIndex = game.stones.length;
			game.spawnInterval = 0;
		}
		// Counts frames since the last wall hit. Particles move and draw only while it is below
		// 50.
		game.spawnInterval++;
		for (aa = 0;
			aa < game.particles.length && game.spawnInterval < 50;
			aa++) {
			// Each particle drifts left with the scroll plus its own velocity and cycles its brick
			// image.
			game.particles[aa].x -= game.scrollSpeed;
			game.particles[aa].x += game.particles[aa].dx;
			game.particles[aa].y += game.particles[aa].dy;
			game.particles[aa].state++;
			game.particles[aa].state %= 4;
		}
		game.helicopter.x += game.helicopter.dx;
		System.out.println("i am on the isPolise-------------" + game.police.y);
		// The helicopter wraps from x > 4 to x = -4, and each wrap picks carriesPolice at random.
		// A negative nextInt gives % 2 of -1, so carriesPolice is true about half the time.
		if (game.helicopter.x > 4f && (game.police.x > 0f || game.police.y > 1f)) {
			carriesPolice = ((game.random.nextInt()) % 2 == 0);
			System.out.println("i am on the isPolise-------------");
			// Resetting counter lets the past-0.8 release fire again on the new pass.
			game.helicopter.x = -4f;
			game.helicopter.counter = 0;
		}
		// Without carriesPolice, the coin is relaunched every frame. With it, the police is
		// relaunched while the helicopter is outside -0.1..1.1, or once past 0.8 while counter is
		// still 0.
		if (game.helicopter.x <= -.1 || game.helicopter.x >= 1.1
			|| !carriesPolice
			|| game.helicopter.x > .8f && game.helicopter.counter == 0) {
			// The police starts at the helicopter with dy 0.01 and counter -1, so it falls free.
			// The coin starts at y 0 with dy -0.1, and because coin motion subtracts dy, it moves
			// down 0.1 per frame.
			if (carriesPolice)
				game.police.launch(
					game.helicopter.x,
					game.helicopter.y,
					0f,
					0.01f,
					0,
					-1);
			else
				game.coin.launch(game.helicopter.x, 0f, 0f, -.1f, 0,
					0);
			// Every relaunch is counted, so the past-0.8 test, which needs counter 0, fails after
			// any relaunch since the last wrap.
			game.helicopter.counter++;
		}
		// A counter (the stone index) of -1 means the police is free. Otherwise it stays pinned to
		// that stone's height.
		if (game.police.counter != -1)
			game.police.y =
				game.stones[game.police.counter].y
						+ ((float) game.policeFrames[0].getHeight() / game.screenHeight)
						/ 2f;
		game.police.y += game.police.dy;
		// The police's downward speed grows by 0.03 per frame.
		game.police.dy += 0.03f;
		// Motion subtracts dx, so after landing, a dx equal to scrollSpeed moves the police left
		// with its stone.
		game.police.x -= game.police.dx;
		// Touching the police ends the run.
		if (collides(
			game.police.x,
			game.police.y,
			((float) game.policeFrames[0].getWidth() / game.screenWidth) / 2f,
			((float) game.policeFrames[0].getHeight() / game.screenHeight) / 2f,
			game.player.x,
			game.player.y,
			((float) game.characterFrames[0].getHeight() / game.screenHeight) / 2f)) {
			endGame();
		}
		// For each stone this loop handles police and coin landings, then recycles the stone if it
		// has scrolled past x -0.8.
		for (aa = 0; aa < game.stones.length; aa++) {
			if (collides(
				game.stones[aa].x,
				game.stones[aa].y
						+ ((game.stoneImages[game.stones[aa].index].getHeight() / game.screenHeight)
								/ 4f),
				((game.stoneImages[game.stones[aa].index].getWidth() / game.screenWidth) / 2f),
				((game.stoneImages[game.stones[aa].index].getHeight() / game.screenHeight) / 4f),
				game.police.x,
				game.police.y,
				((float) game.policeFrames[0].getWidth() / game.screenWidth) / 2f)) {
				// Police state is 0 before its first landing and 1 on the first landing, then 2.
				// The police is attached to stone aa and moves at the scroll speed.
				if (game.police.state == 0)
					game.police.state = 1;
				else {
					game.police.state = 2;
				}
				// The police stands with its centre half its height above the stone's y, and
				// counter aa ties it to that stone.
				game.police.launch(
					game.police.x,
					game.stones[aa].y
							- ((float) game.policeFrames[0].getHeight() / game.screenHeight) / 2f,
					game.scrollSpeed,
					0f,
					game.police.state,
					aa);
			}
			if (collides(
				game.stones[aa].x,
				game.stones[aa].y + ((float)(game.stoneImages[game.stones[aa].index].getHeight()
						/ game.screenHeight) / 4f),
				game.stoneImages[game.stones[aa].index].getWidth()
						/ (float) game.screenWidth / 2f,
				((float) game.stoneImages[game.stones[aa].index].getHeight() / game.screenHeight) / 4f,
				game.coin.x,
				game.coin.y,
				((float) game.crateImage.getHeight() / game.screenHeight) / 2f)) {
				// The coin lands only from state 0, so each drop lands once. It is set 0.001 above
				// the stone's top and sends out a burst of sparks.
				if (game.coin.state == 0) {
					lastHitIndex = aa;
					game.coin.launch(
						game.coin.x,
						game.stones[aa].y
								- ((float) game.crateImage.getHeight() / game.screenHeight)
								/ 2f - 0.001f,
						game.scrollSpeed,
						0f,
						1,
						0);
					for (int i = 0; i < game.sparks.length; i++) {
						// An even random int gives -0.1 and an odd one, positive or negative,
						// gives 0.1. Each axis therefore has a random sign and a size of up to
						// 0.1.
						sparkDx =
							game.random.nextFloat()
									* ((game.random.nextInt() % 2 == 0) ? -0.1f : 0.1f);
						sparkDy = game.random.nextFloat();
						sparkDy *=	((game.random.nextInt() % 2 == 0) ? -0.1f : 0.1f);
						game.sparks[i].launch(
							game.coin.x,
							game.coin.y,
							sparkDx,
							sparkDy, Math.abs(game.random.nextInt() % 5),
							0);
					}
				}
			}
			// Only stones whose centre is past x -0.8 are recycled.
			if (game.stones[aa].x >= -0.8f) continue;
			game.stones[aa].index = Math.abs(game.random.nextInt() % game.stoneImages.length);
			stoneCounter++;
			if (aa > 0) {
				// The stone is placed right after its array neighbour, with index 0 wrapping to
				// the last stone, so their edges meet. For example, widths of 0.2 and 0.3 put the
				// centres 0.25 apart.
				game.stones[aa].x = game.stones[aa - 1].x
					+ ((game.stoneImages[game.stones[aa - 1].index].getWidth() / game.screenWidth)
					+ (game.stoneImages[game.stones[aa].index].getWidth() / game.screenWidth))
					/ 2f;
			} else {
				game.stones[aa].x = game.stones[game.stones.length - 1].x
					+ ((game.stoneImages[game.stones[game.stones.length - 1].index].getWidth() / game.screenWidth)
					+ (game.stoneImages[game.stones[aa].index].getWidth() / game.screenWidth))
					/ 2f;
			}
			// Puts the stone's centre half its height above 1, so its bottom rests on the screen's
			// bottom edge.
			game.stones[aa].y = 1f + (-((float)(game.stoneImages[game.stones[aa].index].getHeight() / game.screenHeight) / 2f));
			if (stoneCounter > 3) {
				// every fourth recycled stone opens a gap
				if (game.frameTick != 0) {
					Random rand = new Random();
					float c = rand.nextFloat();
					game.stones[aa].x +=
						c % 0.29999998f + 0.4f;
				} else {
					game.stones[aa].x += 0.2f;
					game.frameTick++;
				}
				stoneCounter = 0;
				// Bullets spawn at this stone's left edge divided by 100, and only when none are
				// flying.
				if (!bulletsFlying)
					spawnBullets(
						((game.stones[aa].x - ((float)game.stoneImages[0].getWidth() / game.screenWidth) / 2f)
								/ 100f),
						(game.stones[aa].y),
						aa);
			} else {
				// Stones between gaps replace the random image with that of the array's last stone
				// and copy the height of the stone before them.
				game.stones[aa].index = game.stones[game.stones.length - 1].index;
				game.stones[aa].y = (aa > 0) ? game.stones[aa - 1].y : game.stones[game.stones.length - 1].y;
			}
			// Walls appear only on stones whose image index is above 8. Wall 1 sits at the left
			// edge of the stone that opens a gap, and wall 2 at the right edge of the third stone
			// after it.
			if (stoneCounter == 0 && game.stones[aa].index > 8) {
				wall1X = game.stones[aa].x
						- ((float) game.stoneImages[0].getWidth() / game.screenWidth)
						/ 2f
						+ ((float) game.brickImages[4].getWidth() / game.screenWidth)
						/ 2f;
				wall1Y = game.stones[aa].y
						- ((float) game.brickImages[4].getHeight() / game.screenHeight)
						/ 2f;
				wall1StoneIndex = aa;
			}
			if (stoneCounter == 3 && game.stones[aa].index > 8) {
				wall2X = game.stones[aa].x
						+ ((float) game.stoneImages[0].getWidth() / game.screenWidth
								* 0.5f)
						- ((float) game.brickImages[4].getWidth() / game.screenWidth)
						/ 2f;
				wall2Y = game.stones[aa].y
						- ((float) game.brickImages[4].getHeight() / game.screenHeight)
						/ 2f;
				wall2StoneIndex = aa;
			}
		}
		// After this loop, player.stoneIndex holds the index of a stone that overlaps the player
		// horizontally, or -1 over a gap.
		game.player.stoneIndex = -1;
		for (aa = 0; aa < game.stones.length; aa++) {
			// Scrolling happens here, after recycling and landings, so each stone moves once per
			// frame.
			game.stones[aa].x -= game.scrollSpeed;
			// The box runs from the stone's y down one stone height. The player counts as touching
			// when within half the character height of it.
			if (collides(// detect collision with top of stones
					game.stones[aa].x,
					game.stones[aa].y
							+ ((game.stoneImages[game.stones[aa].index].getHeight() / game.screenHeight)
									/ 2f),
					game.stoneImages[game.stones[aa].index].getWidth()
							/ (float) game.screenWidth / 2f,
					((float) game.stoneImages[game.stones[aa].index].getHeight() / game.screenHeight) / 2f,
					game.player.x,
					game.player.y,
					((float) game.characterFrames[0].getHeight() / game.screenHeight) / 2f)) {
				// If the player's top edge is below the stone's y, the player has run into the
				// stone's side rather than onto it.
				if (game.player.y
						- ((float) game.characterFrames[0].getHeight() / game.screenHeight) / 2f > game.stones[aa].y) {
					System.out.println("In Gapppppppp");
					endGame();
				}
				// The player stands with its centre half its height plus 0.001 above the stone's
				// y, with no vertical speed.
				game.player.reset(
					game.player.x,
					game.stones[aa].y
							- ((float) game.characterFrames[0].getHeight() / game.screenHeight) / 2f - 0.001f,
					0f);
				game.player.jumping = false;
				// This undoes the jump shift from every stone, once, on the first landing after a
				// jump.
				for (int i = 0; i < game.stones.length; i++) {
					if (pendingReset) {
						game.stones[i].y =
							1f
									+ (-((float) game.stoneImages[game.stones[i].index].getHeight() / game.screenHeight) / 2f);
					}
				}
				pendingReset = false;
			}
			// Strict horizontal overlap of stone and character widths. When several stones
			// overlap, the last one in the array wins.
			if (! (game.stones[aa].x
					- ((float) game.stoneImages[game.stones[aa].index].getWidth() / game.screenWidth)
					/ 2f >= game.player.x + ((float) game.characterFrames[0].getWidth() / game.screenWidth)
					/ 2f)
					&&! (game.stones[aa].x
							+ ((float) game.stoneImages[game.stones[aa].index].getWidth() / game.screenWidth)
							/ 2f <= game.player.x
							- ((float) game.characterFrames[0].getWidth() / game.screenWidth)
							/ 2f)) {
				game.player.stoneIndex = aa;
			}
		}
		// Over a gap without a jump, dy is forced to 0.1, so the player starts falling 0.1 per
		// frame plus gravity.
		if (game.player.stoneIndex == -1 && !game.player.jumping) {
			game.player.dy = 0.1f;
		}
		// A cloud more than two sky widths off the left edge moves behind its array neighbour,
		// with y 0 and a new image index of 0 to 2.
		for (aa = 0; aa < game.clouds.length; aa++) {
			if (game.clouds[aa].x < -game.skyImages[0].getWidth()
					/ game.screenWidth * 2f) {
				if (aa > 0)
					game.clouds[aa].x = game.clouds[aa - 1].x + game.skyImages[0].getWidth()	/ game.screenWidth;
				else
					game.clouds[aa].x =game.clouds[game.clouds.length - 1].x + game.skyImages[0].getWidth() / game.screenWidth;
				game.clouds[aa].set(
					game.clouds[aa].x,
					0f,
					Math.abs(game.random.nextInt() % 3));
			}
			// Clouds scroll at a quarter of ground speed.
			game.clouds[aa].x -= game.scrollSpeed / 4f;
		}
		// During a jump the ground and clouds move by -dy/3 and the back clouds by -dy/12, for as
		// long as shakeOffset stays positive.
		if (game.player.jumping) {
			shakeOffset -= game.player.dy / 3f;
			for (int i = 0; i < game.stones.length && shakeOffset > 0; i++) {
				game.stones[i].y -= game.player.dy / 3f;
			}
			for (int i = 0; i < game.clouds.length && shakeOffset > 0; i++) {
				game.clouds[i].y -= game.player.dy / 3f;
				game.backClouds[i].y -= game.player.dy / 12f;
			}
		}
		// Coin motion subtracts dx and dy. After collection it rises 0.3 for one frame, then state
		// 2 sets dy to -0.1 and it falls 0.1 per frame.
		game.coin.x -= game.coin.dx;
		game.coin.y -= game.coin.dy;
		if (game.coin.state == 2)
			game.coin.dy = -0.1f;
		// A landed coin keeps to its stone's height while stones shift during a jump.
		if (game.player.jumping && game.coin.state == 1) {
			game.coin.y =
				game.stones[lastHitIndex].y
						- ((float) game.crateImage.getHeight() / game.screenHeight)
						/ 2f;
		}
		// Sparks move for the first 20 frames of coin.counter. They are drawn until 30, so they
		// hang still for 10 frames before vanishing.
		for (int i = 0;
			i < game.sparks.length && game.coin.counter < 20;
			i++) {
			game.sparks[i].state++;
			game.sparks[i].x += game.sparks[i].dx;
			game.sparks[i].y += game.sparks[i].dy;
		}
		game.coin.counter++;
		// Only a landed coin in state 1 can be collected. This halves the speed, for example 0.06
		// to 0.03, and slows scoring through hitFlag.
		if (collides(
			game.coin.x,
			game.coin.y,
			((float) game.crateImage.getWidth() / game.screenWidth) / 2f,
			((float) game.crateImage.getHeight() / game.screenHeight) / 2f,
			game.player.x,
			game.player.y,
			((float) game.characterFrames[0].getHeight() / game.screenHeight) / 2f)
				&& game.coin.state == 1) {
			game.coin.launch(
				game.coin.x,
				game.coin.y,
				0f,
				0.3f,
				2,
				50);
			game.scrollSpeed /= 2f;
			hitFlag = true;
		}
		// Walls stay attached to their stones as the stones scroll.
		if (wall1StoneIndex < game.stones.length) {
			wall1X = game.stones[wall1StoneIndex].x
					- ((float) game.stoneImages[0].getWidth() / game.screenWidth) / 2f;
			wall1Y = game.stones[wall1StoneIndex].y
					- ((float) game.brickImages[4].getHeight() / game.screenHeight)
					/ 2f;
		}
		if (wall2StoneIndex < game.stones.length) {
			// Wall 2 follows the stone's right edge plus 0.6 brick widths.
			wall2X = game.stones[wall2StoneIndex].x
					+ ((float) game.stoneImages[0].getWidth() / game.screenWidth) / 2f
					+ ((float) game.brickImages[4].getWidth() / game.screenWidth) * .6f;
			wall2Y = game.stones[wall2StoneIndex].y
					- ((float) game.brickImages[4].getHeight() / game.screenHeight)
					/ 2f;
		}
		System.out.println("i am on boolen value  " + bulletsFlying + "     " + carriesPolice + "    ");
		// The loop bound comes from backClouds but draws the clouds entries' images at y 0.
		for (int i = 0; i < game.backClouds.length; i++) {
			g.drawImage(
				game.skyImages[game.clouds[i].index],
				(int) (game.clouds[i].x * game.screenWidth),
				0,
				Graphics.TOP | Graphics.LEFT);
		}
		for (int i = 0; i < game.stones.length; i++) {
			g.drawImage(
				game.stoneImages[game.stones[i].index],
				(int) (game.stones[i].x * game.screenWidth),
				(int) (game.stones[i].y * game.screenHeight),
				Graphics.VCENTER | Graphics.HCENTER);
		}
		if (bulletsFlying) {
			// bulletsFlying ends only on a frame when no bullet is below y = 1.1. Bullets move only
			// while x is 0 or less.
			int finishCount = 1;
			// Bullets are not drawn here; this loop only moves them and decides when the flight
			// ends.
			for (aa = 0; aa < game.bullets.length; aa++) {
				if (game.bullets[aa].y > 1.1) finishCount = 0;
				game.bullets[aa].x -= game.scrollSpeed;
				if (game.bullets[aa].x > 1.56f || game.bullets[aa].x >0) continue;
				game.bullets[aa].state++;
				game.bullets[aa].x += game.bullets[aa].dx;
				game.bullets[aa].y += game.bullets[aa].dy;
			}
			if (finishCount != 0)
				bulletsFlying = false;
		}
		// The character animation advances one frame per paint.
		g.drawImage(
			game.characterFrames[frameCounter % game.characterFrames.length],
			(int) (game.player.x * game.screenWidth),
			(int) (game.player.y * game.screenHeight),
			Graphics.VCENTER | Graphics.HCENTER);
		// Walls are drawn at their centres, so a parked wall at -100 falls outside the screen.
		g.drawImage(
			game.brickImages[4],
			(int) (wall1X * game.screenWidth),
			(int) (wall1Y * game.screenHeight),
			Graphics.VCENTER | Graphics.HCENTER);
		g.drawImage(
			game.brickImages[4],
			(int) (wall2X * game.screenWidth),
			(int) (wall2Y * game.screenHeight),
			Graphics.VCENTER | Graphics.HCENTER);

		// Particles show for 50 frames after a wall hit, skipping any outside x -0.1..1.1.
		for (aa = 0;
			aa < game.particles.length && game.spawnInterval < 50;
			aa++) {
			if (game.particles[aa].x <= -.1f || game.particles[aa].x >= 1.1f)
				continue;
			g.drawImage(
				game.brickImages[game.particles[aa].state],
				(int) (game.particles[aa].x * game.screenWidth),
				(int) (game.particles[aa].y * game.screenHeight),
				Graphics.VCENTER | Graphics.HCENTER);
		}
		// The police state doubles as the frame index. State 1 is shown for exactly one frame and
		// then becomes 2.
		g.drawImage(
			game.policeFrames[game.police.state],
			(int) (game.police.x * game.screenWidth),
			(int) (game.police.y * game.screenHeight),
			Graphics.VCENTER | Graphics.HCENTER);
		if (game.police.state == 1)
			game.police.state = 2;
		g.drawImage(
			game.crateImage,
			(int) (game.coin.x * game.screenWidth),
			(int) (game.coin.y * game.screenHeight),
			Graphics.VCENTER | Graphics.HCENTER);
		// Gem frames cycle through state % 5.
		for (aa = 0; aa < game.sparks.length && game.coin.counter < 30; aa++) {
			g.drawImage(
				game.gemImages[(game.sparks[aa].state) % 5],
				(int) (game.sparks[aa].x * game.screenWidth),
				(int) (game.sparks[aa].y * game.screenHeight),
				Graphics.VCENTER | Graphics.HCENTER);
		}
		// The helicopter is drawn only while it carries the police.
		if (carriesPolice)
			g.drawImage(
				game.helicopterFrames[frameCounter % 2],
				(int) (game.helicopter.x * game.screenWidth),
				(int) (game.helicopter.y * game.screenHeight),
				Graphics.VCENTER | Graphics.HCENTER);
		tickCounter++;
		if (tickCounter > 2000)
			tickCounter = 0;
		if (tickCounter < 500) {
			g.drawImage(
				game.waterDropImage,
				(int) (game.random.nextFloat() / 10f * game.screenWidth),
				(int) (game.random.nextFloat() / 10f * game.screenHeight),
				Graphics.TOP | Graphics.LEFT);
		}
		// gameTimer counts only up to 30 here, so the test for 50 fires once game sets it to 50.
		// That shows the banner for 30 frames and bursts sparks from the top-left corner.
		if ((tickCounter != 500 || game.score > game.getHighScore()) && game.gameTimer == 50) {
			game.gameTimer = 0;
			game.coin.counter = 0;
			for (int i = 0; i < game.sparks.length; i++) {
				sparkDx = game.random.nextFloat() * ((game.random.nextInt() % 2 == 0) ? -0.1f : 0.1f);
				sparkDy = game.random.nextFloat();
				sparkDy *= ((game.random.nextInt() % 2 == 0) ? -0.1f : 0.1f);
				game.sparks[i].launch(
					0f, 0f,
					sparkDx,
					sparkDy, 
					Math.abs(game.random.nextInt()%5), 0);
			}
		}
		if (game.gameTimer < 30) {
			g.drawImage(
					game.newScoreImages[frameCounter % 2],
					(int) (game.screenWidth / 2f),
					(int) (game.screenHeight / 2f),
					Graphics.VCENTER | Graphics.HCENTER);
			game.gameTimer ++;
		}
		// Image 1 highlights the pause button while handlePointer reports the pointer over it, and
		// image 0 is drawn otherwise.
		if (game.menuSelection == 2)
			g.drawImage(
				game.pauseImages[1],
				(int) (game.screenWidth - game.pauseImages[game.menuSelection % 2].getWidth()) + 10,
				(int) (game.screenHeight - game.pauseImages[game.menuSelection % 2].getHeight()) + 10,
				Graphics.VCENTER | Graphics.HCENTER);
		else
			g.drawImage(
				game.pauseImages[0],
				(int) (game.screenWidth - game.pauseImages[game.menuSelection % 2].getWidth()) + 10,
				(int) (game.screenHeight - game.pauseImages[game.menuSelection % 2].getHeight()) + 10,
				Graphics.VCENTER | Graphics.HCENTER);
		// Score rises one per frame, or one per four frames while hitFlag is set; for example, 100
		// slowed frames give 25 points.
		if (hitFlag) {
			if (frameCounter % 4 == 0)
				game.score++;
		} else {
			hitFlag = false;
			game.score++;
		}
		game.drawNumber(g, game.score, 0, 0);

	}

	/**
	 * The last decimal digit of the clock decides the spawn: even digits spawn nothing, and odd
	 * digits launch every bullet with the same values. For example, digit 3 gives dx -3 times
	 * jumpSpeed and state 0, and i records the stone.
	 */
	private void spawnBullets(float x, float y, int i) {
		float dx;
		long time = System.currentTimeMillis();
		long mod = time % 10;
		if (mod % 2 == 0)
			return;
		bulletsFlying = true;
		for (int k = 0; k < game.bullets.length; k++) {
			dx = (float) (-(time % 10) * (game.jumpSpeed));
			// Any dx above scrollSpeed is replaced by 2% of scrollSpeed.
			if (dx > game.scrollSpeed)
				dx = game.scrollSpeed * .02f;
			game.bullets[k].launch(x, y, dx, -0.03f, (int) (mod % 3), i);
		}

	}

	// Overlap test of a box centred at (x1, y1) with half-extents (width, height)
	// against the point (x2, y2) padded by h2.
	static boolean collides(
		float x1,
		float y1,
		float width,
		float height,
		float x2,
		float y2,
		float h2) {
		// The axes are tested separately, and a distance exactly at the limit counts as overlap.
		// For example, a box at 0.5 with half-width 0.1 and a point at 0.64 padded by 0.05 gives
		// 0.14 ≤ 0.15, so they overlap.
		if (Math.abs(x2 - x1) > (width + h2)) {
			return false;
		} else if (Math.abs(y2 - y1) > (height + h2)) {
			return false;
		}
		return true;
	}

	/**
	 * The highlight is rebuilt from the current pointer position on each call. Flag 2 activates
	 * the highlighted button, flag 0 requests a jump, and the method always returns true.
	 */
	final boolean handlePointer(int flag, int rawX, int rawY) {
		game.menuSelection = 0;
		switch (GameCanvas2.screenState) {
			case 1 :
				game.menuSelection = 0;
				// On the game screen the pause button is tested in raw pixels with a 5-pixel pad,
				// around where paint draws it.
				if (collides(
					game.screenWidth
							- game.pauseImages[0].getWidth() + 10f,
					game.screenHeight
							- game.pauseImages[0].getHeight() + 10f,
					game.pauseImages[0].getWidth() / 2,
					game.pauseImages[0].getHeight() / 2,
					rawX,
					rawY,
					5f)) {
					game.menuSelection = 2;
				}
				if (flag == 2) {
					if (game.menuSelection == 2) {
						GameCanvas2.screenState = 12;
						game.menuSelection = 0;
					}
				}
				// A jump needs the player not already jumping and standing over a stone, as found
				// by the last paint.
				if (flag == 0) {
					if (game.menuSelection != 1
							&& !game.player.jumping
							&& game.player.stoneIndex >= 0) {
						// All stones snap back to the ground row before the jump.
						for (int i = 0; i < game.stones.length; i++) {
							game.stones[i].y =
								1f
										+ (-((float) game.stoneImages[game.stones[i].index].getHeight() / game.screenHeight) / 2f);
						}
						// This loop moves every stone one extra scroll step.
						for (int i = 0; i < game.stones.length; i++) {
							game.stones[i].x -= game.scrollSpeed;
							if (collides(
								// detect collision with top of stones
								game.stones[i].x,
								game.stones[i].y,
								game.stoneImages[game.stones[i].index].getWidth()
										/ (float) game.screenWidth
										/ 2f,
								((float) game.stoneImages[game.stones[i].index].getHeight()
										/ game.screenHeight) / 2f,
								game.player.x,
								game.player.y,
								((float) game.characterFrames[0].getHeight() / game.screenHeight)
										/ 2f)) {
								game.player.reset(
									game.player.x,
									game.player.y,
									0f);
								game.player.dy = 0f;
								game.player.jumping = false;
							}
						}
						// This overrides the jumping = false set by the contact test above.
						// pendingReset makes the next landing put the stones back on the ground
						// row.
						game.player.jumping = true;
						game.player.dy = game.jumpSpeed;
						game.player.y -= 0.05f;
						// shakeOffset restarts at 0 so paint's shift measures this jump alone.
						shakeOffset = 0;
						pendingReset = true;
					}
					game.menuSelection = 0;
				}
				break;
			// The game-over buttons are tested in screen fractions with a 0.05 pad.
			case 13 :
				if (collides(
					0.8f,
					.83f,
					game.backImages[0].getWidth() / 2 / game.screenWidth,
					game.backImages[0].getHeight() / 2 / game.screenHeight,
					(float) rawX / getWidth(),
					(float) rawY / getHeight(),
					0.05f)) {
					game.menuSelection = 1;
				}
				if (collides(
					.74f,
					-.84f,
					game.runImages[0].getWidth() / 2 / game.screenWidth,
					game.runImages[0].getHeight() / 2 / game.screenHeight,
					(float) rawX / getWidth(), 
					(float) rawY / getHeight(),
					0.05f)) {
					game.menuSelection = 2;
				}
				// Selection 1 moves to screen 2. Selection 2 returns to play and resets the run,
				// and the switch ends after that case.
				if (flag == 2) {
					switch (game.menuSelection) {
						case 1 :
							GameCanvas2.screenState = 2;
							break;
						case 2 :
							GameCanvas2.screenState = 1;
							this.resetGame();
					}
					game.menuSelection = 0;
				}
				break;
		}
		return true;
	}

	final void resetGame() {
		// Both walls are parked off-screen so that none carries over into the new run.
		wall2X = wall1X = -100;
		// An index of stones.length also stops paint's follow step from pulling the walls back.
		wall1StoneIndex = wall2StoneIndex = game.stones.length;
		GameCanvas2.screenState = 1;
		game.resetGame();
	}
}
