/*
 * Robolectric tests that drive the game activity through its save file, touches, key presses and a
 * frame loop run on the test thread. open writes savegame.dat and score.dat before building the
 * activity, so the new game loads them. state calls saveGame and reads the file back, so most
 * assertions compare save strings built by save. place converts board cells to screen points with
 * at() and sends a down, move, up drag. Frames stands in for the drawing surface and stops
 * CanvasThread after a set number of posted frames.
 */
package com.eltavo.trigems;

import static com.eltavo.trigems.MenuTest.back;
import static com.eltavo.trigems.MenuTest.read;
import static com.eltavo.trigems.MenuTest.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.media.SoundPool;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.View;

import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

/**
 * The landscape qualifier builds every activity here with landscape resources.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land")
public class GameTest {
	/** A save: the 36 board cells (cell x,y at 6*x+y), the pair, then the storage. */
	private static String save(String pairAndStorage, String... gems) {
		// Starts from a 6 by 6 board of 36 'e' cells, which is the cell text a board with no
		// placed gems has in these tests.
		char[] board = "eeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeee".toCharArray();
		for (String gem : gems) {
			// Each gem string is x digit, y digit, gem character. For example "135" writes '5' at
			// 6*1+3 = 9. Only single-digit coordinates can be given.
			board[6 * (gem.charAt(0) - '0') + gem.charAt(1) - '0'] = gem.charAt(2);
		}
		// The tail is appended unchanged, so "12ee" gives a 40-character save.
		return new String(board) + pairAndStorage;
	}

	/**
	 * The files must exist before setup(), because the activity reads them while it is created.
	 */
	private static ActivityController<TriGemsActivity> open(String save, String score) throws Exception {
		write("savegame.dat", save);
		write("score.dat", score);
		return Robolectric.buildActivity(TriGemsActivity.class).setup();
	}

	private static Game game(String save, String score) throws Exception {
		return open(save, score).get().g;
	}

	private static String state(Game g) throws Exception {
		// read returns only the first line of the file, which holds the whole save.
		g.saveGame();
		return read("savegame.dat");
	}

	private static float at(Game g, int cell) {
		// Returns the centre of a cell along either axis. For example, with border 10 and gem size
		// 40, cell 1 gives 10 + 40 + 20 = 70.
		return g.getBorder() + g.getGemSize() * cell + g.getGemSize() / 2f;
	}

	private static void touch(Game g, int action, float x, float y) {
		// A zero down time, event time and meta state are enough for onTouchEvent. The event is
		// recycled once it has been handled.
		MotionEvent event = MotionEvent.obtain(0, 0, action, x, y, 0);
		g.onTouchEvent(event);
		event.recycle();
	}

	private static void place(Game g, int x1, int y1, int x2, int y2) {
		touch(g, MotionEvent.ACTION_DOWN, at(g, x1), at(g, y1));
		touch(g, MotionEvent.ACTION_MOVE, at(g, x2), at(g, y2));
		touch(g, MotionEvent.ACTION_UP, at(g, x2), at(g, y2));
	}

	/**
	 * Each updateGame call is one step. These tests expect a join to clear on the 25th step.
	 */
	private static void updates(Game g, int count) {
		for (int i = 0; i < count; i++) {
			g.updateGame();
		}
	}

	@Test
	public void aDraggedPairLandsAndATapPlacesNothing() throws Exception {
		// With pair "12" dropped on cells (0,0) and (1,0), save index 0 becomes '1' and index 6
		// becomes '2'.
		Game g = game(save("12ee", "543"), "0eeeeeeee");
		place(g, 0, 0, 1, 0);
		String after = state(g);
		assertEquals('1', after.charAt(0));
		assertEquals('2', after.charAt(6));
		// After the drop, the pair slots hold two different gems.
		assertNotEquals(after.charAt(36), after.charAt(37));

		// A tap with no move between down and up, and then a second drag, both leave the save
		// exactly as it was.
		touch(g, MotionEvent.ACTION_DOWN, at(g, 3), at(g, 3));
		touch(g, MotionEvent.ACTION_UP, at(g, 3), at(g, 3));
		place(g, 4, 4, 5, 4);
		assertEquals(after, state(g));
	}

	@Test
	public void joinedGemsFadeOutAndScoreWithTheJoinSound() throws Exception {
		write("settings.dat", "e");
		Game g = game(save("35ee", "003", "013", "135", "235", "145"), "0eeeeeeee");
		// Reads the private SoundPool inside the Sounds singleton. clearPlayed drops sounds
		// recorded during setup, so only this drop is checked.
		SoundPool pool = ReflectionHelpers.getField(Sounds.getInstance(null), "sounds");
		shadowOf(pool).clearPlayed();
		// Pair "35" lands with '3' at (0,2), beside the '3's at (0,0) and (0,1), and '5' at (1,2),
		// beside the '5's at (1,3), (2,3) and (1,4). The test expects 50 + 250 points for these
		// two joins.
		place(g, 0, 2, 1, 2);
		assertEquals(50 + 250, g.getScore());
		assertTrue(shadowOf(pool).wasResourcePlayed(R.raw.join));
		// After 24 steps the joined '3's are still on row 0. The 25th step empties the whole board
		// and keeps only the pair and storage tail.
		updates(g, 24);
		assertEquals("333", state(g).substring(0, 3));
		updates(g, 1);
		assertEquals(save(state(g).substring(36)), state(g));
	}

	@Test
	public void aJokerTakesTheLevelOfTheLargestGroup() throws Exception {
		// Pair "07" puts '0' at (0,2), next to two '4's, and '7' at (1,2). The '0' is saved back
		// as '4'. After 25 steps the three '4' cells are empty, while '7' at (1,2) and '6' at
		// (2,0) remain.
		Game g = game(save("07ee", "004", "014", "206"), "0eeeeeeee");
		place(g, 0, 2, 1, 2);
		assertEquals('4', state(g).charAt(2));
		assertEquals(50, g.getScore());
		updates(g, 25);
		assertEquals(save(state(g).substring(36), "127", "206"), state(g));
	}

	@Test
	public void storageKeepsThePairThenSwapsIt() throws Exception {
		Game g = game(save("12ee"), "0eeeeeeee");
		// A touch one pixel inside the storage box's top-left corner counts as a tap on storage.
		Point storage = Images.getInstance(g, 0, 0).getPosStorage();
		touch(g, MotionEvent.ACTION_DOWN, storage.x + 1, storage.y + 1);
		String kept = state(g);
		// The first tap moves the current pair "12" into storage, at save indexes 38 and 39, and
		// deals a new pair with two different gems.
		assertEquals("12", kept.substring(38));
		assertNotEquals(kept.charAt(36), kept.charAt(37));
		touch(g, MotionEvent.ACTION_DOWN, storage.x + 1, storage.y + 1);
		// The second tap swaps them: the pair becomes "12" again and storage takes the pair that
		// was dealt.
		assertEquals("12" + kept.substring(36, 38), state(g).substring(36));
	}

	/** Hands out one Bitmap-backed canvas per frame and stops the thread after the given frames. */
	private static final class Frames implements SurfaceHolder {
		/**
		 * Every frame draws into this one bitmap, so pixels can be read after the loop ends.
		 */
		final Bitmap bitmap;
		final Canvas canvas;
		CanvasThread thread;
		/**
		 * The number of frames still to post in the current run.
		 */
		int left;

		Frames(int width, int height) {
			bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			canvas = new Canvas(bitmap);
		}

		void run(Game g, int frames) {
			thread = new CanvasThread(this, g);
			left = frames;
			thread.setRunning(true);
			// Calls run() instead of start(), so the loop runs on the test thread and returns once
			// unlockCanvasAndPost turns running off.
			thread.run();
		}

		public Canvas lockCanvas(Rect dirty) { return canvas; }
		public Canvas lockCanvas() { return canvas; }
		/**
		 * Each posted frame decrements left. For example, run(g, 30) stops after the 30th post.
		 */
		public void unlockCanvasAndPost(Canvas c) { thread.setRunning(--left > 0); }
		public void addCallback(Callback callback) {}
		public void removeCallback(Callback callback) {}
		public boolean isCreating() { return false; }
		public void setType(int type) {}
		public void setFixedSize(int width, int height) {}
		public void setSizeFromLayout() {}
		public void setFormat(int format) {}
		public void setKeepScreenOn(boolean screenOn) {}
		public Surface getSurface() { return null; }
		public Rect getSurfaceFrame() { return null; }
	}

	@Test
	public void theFrameLoopDrawsAndAdvancesTheBoardOrDrawsPauseAndExit() throws Exception {
		Game g = game(save("35ee", "003", "013"), "0eeeeeeee");
		Images img = Images.getInstance(g, 0, 0);
		DisplayMetrics screen = g.getResources().getDisplayMetrics();
		Frames frames = new Frames(screen.widthPixels, screen.heightPixels);
		// A vertical drop puts '3' at (0,2), completing a line of three '3's, and '5' at (0,3).
		place(g, 0, 2, 0, 3);

		g.setPaused(true);
		// While paused, 30 frames leave the join in place. The pixel one row below the top, just
		// right of the sign's x, is the grey the loop paints.
		frames.run(g, 30);
		assertEquals("333", state(g).substring(0, 3));
		assertEquals(Color.rgb(64, 64, 64), frames.bitmap.getPixel(img.getPosSign().x + 1, 1));

		g.setPaused(false);
		g.setExit(true);
		// While the exit question is shown, frames still do not advance the board. The yes button
		// area is painted green.
		frames.run(g, 30);
		assertEquals("333", state(g).substring(0, 3));
		assertEquals(Color.rgb(100, 200, 100), frames.bitmap.getPixel(img.getPosYes().x + 1, img.getPosYes().y + 1));

		g.setExit(false);
		// One frame paints the background at x = border*7. The next 24 frames make 25 in all,
		// which clears the '3's and leaves the '5' at index 3.
		frames.run(g, 1);
		assertEquals(Color.rgb(16, 32, 64), frames.bitmap.getPixel(g.getBorder() * 7, 1));
		frames.run(g, 24);
		assertEquals("eee5", state(g).substring(0, 4));
	}

	@Test
	public void menuPausesAndBackAsksBeforeSavingAndLeaving() throws Exception {
		TriGemsActivity activity = open(save("12ee"), "0eeeeeeee").get();
		Game g = activity.g;
		Images img = Images.getInstance(g, 0, 0);
		KeyEvent menu = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU);
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// The key is passed straight to onKeyDown. A later touch-up anywhere, here at (1,1), ends
		// the pause.
		activity.onKeyDown(KeyEvent.KEYCODE_MENU, menu);
		assertTrue(g.isPaused());
		touch(g, MotionEvent.ACTION_UP, 1, 1);
		assertFalse(g.isPaused());

		activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertTrue(g.isExit());
		// Answering no to the exit question clears it and keeps the game going.
		touch(g, MotionEvent.ACTION_UP, img.getPosNo().x + 1, img.getPosNo().y + 1);
		assertFalse(g.isExit());
		place(g, 0, 0, 1, 0);
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		// Answering yes finishes the activity and saves. The first 7 board cells then hold only
		// '1' at index 0 and '2' at index 6.
		touch(g, MotionEvent.ACTION_UP, img.getPosYes().x + 1, img.getPosYes().y + 1);
		assertTrue(activity.isFinishing());
		assertEquals("12", read("savegame.dat").substring(0, 7).replace("e", ""));

		// Built without writing any files first. Two full back presses, sent through
		// dispatchKeyEvent, finish it without a touch on yes.
		TriGemsActivity again = Robolectric.buildActivity(TriGemsActivity.class).setup().get();
		back(again);
		back(again);
		assertTrue(again.isFinishing());
	}

	@Test
	public void leavingSavesAndReturningRestoresUnlessTheSaveIsDeleted() throws Exception {
		ActivityController<TriGemsActivity> controller = open(save("34e6", "555"), "250eeeeee");
		controller.get().getApplicationInfo().targetSdkVersion = 24;
		place(controller.get().g, 0, 0, 0, 1);
		// Pausing the activity writes both files. The drop scored nothing, so score.dat keeps the
		// 250 it was opened with.
		controller.pause();
		String saved = read("savegame.dat");
		assertEquals("34", saved.substring(0, 2));
		assertEquals("250eeeeee", read("score.dat"));

		// A new activity built from those files restores both the score and the exact save string.
		Game restored = Robolectric.buildActivity(TriGemsActivity.class).setup().get().g;
		assertEquals(250, restored.getScore());
		assertEquals(saved, state(restored));

		// A 76-character save and 9-character score made only of 'n'. The test expects the game
		// not to keep that board, and loadGame then reports true.
		Game fresh = game("nnnnnnnnnnnnnnnnnnnnnnnnnnnnnnnnnnnnnnnnnnnnnnnnnnnnnnnnnnnnnnnnnnnnnnnnnnnn", "nnnnnnnnn");
		assertFalse(state(fresh).startsWith("nn"));
		assertTrue(fresh.loadGame());
	}

	@Test
	public void aFullBoardEndsTheGameWithTheScoresScreen() throws Exception {
		// Alternating rows of 1s and 2s fill all 36 cells with no two equal neighbours. One update
		// then opens Scores with the score from score.dat, and the saved board contains 'e' cells
		// afterwards.
		TriGemsActivity activity = open("121212212121121212212121121212212121" + "12ee", "70eeeeeee").get();
		activity.g.updateGame();
		Intent scores = shadowOf(activity).getNextStartedActivity();
		assertEquals(Scores.class.getName(), scores.getComponent().getClassName());
		assertEquals(70, scores.getExtras().getInt("score"));
		assertTrue(state(activity.g).contains("e"));
	}

	@Test
	public void theGameScreenRequestsAndShowsTheBannerUntilDestroyed() throws Exception {
		// The thread snapshot taken before setup lets the loop below find the one new thread whose
		// class is nested in TriGemsActivity.
		Set<Thread> before = Thread.getAllStackTraces().keySet();
		ActivityController<TriGemsActivity> controller = Robolectric.buildActivity(TriGemsActivity.class).setup();
		TriGemsActivity activity = controller.get();
		View banner = activity.findViewById(R.id.adView);
		assertTrue(banner.getBackground() instanceof ColorDrawable);
		// Polls for up to 500 rounds of 10 ms, idling the main looper each time, so posted work
		// can make the banner visible.
		for (int i = 0; i < 500 && banner.getVisibility() != View.VISIBLE; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(View.VISIBLE, banner.getVisibility());

		Thread trigger = null;
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (!before.contains(thread) && thread.getClass().getEnclosingClass() == TriGemsActivity.class) {
				trigger = thread;
			}
		}
		// Destroying the activity must let that thread end within one second.
		controller.pause().stop().destroy();
		trigger.join(1000);
		assertFalse(trigger.isAlive());
	}
}
