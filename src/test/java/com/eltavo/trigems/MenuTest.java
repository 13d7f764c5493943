/*
 * Robolectric tests for the launcher menu: localized labels, the continue and new-game flow, the
 * top-scores list, the instructions panel, the sound toggle and back-key order. The static write,
 * read and back helpers are shared with GameTest through static imports, so both suites prepare
 * app-private files the same way. Each test starts from launch(), which first checks that Menu is
 * the app's launcher activity. The @Before hook lets every MediaPlayer the menu creates prepare
 * and play.
 */
package com.eltavo.trigems;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.google.ads.AdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.FileOutputStream;
import java.util.Scanner;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land")
public class MenuTest {
	/**
	 * A 40-character save, 36 board cells plus 4 for pair and storage, that the menu treats as a
	 * game that can be continued.
	 */
	static final String LIVE_SAVE = "1e2e3e4e5e6e7e8e1e2e3e4e5e6e7e8e1e2e3456";

	@Before
	public void giveHostTheMusic() {
		// Robolectric's media player fails to prepare a source that has no media info. This hook
		// gives every source a 1000 ms duration and no preparation delay.
		ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> new ShadowMediaPlayer.MediaInfo(1000, 0));
	}

	static void write(String file, String text) throws Exception {
		// Mode 0 is private mode, which replaces any earlier file contents.
		FileOutputStream out = RuntimeEnvironment.getApplication().openFileOutput(file, 0);
		out.write(text.getBytes("UTF-8"));
		out.close();
	}

	static String read(String file) throws Exception {
		Scanner in = new Scanner(RuntimeEnvironment.getApplication().openFileInput(file), "UTF-8");
		// An empty file gives "" rather than an exception.
		String text = in.hasNextLine() ? in.nextLine() : "";
		in.close();
		return text;
	}

	private static Menu launch() {
		// Resolves the MAIN and LAUNCHER intent for this package, so the test fails if another
		// activity is the launcher. Menu is then built with that same intent.
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(launcher, 0);
		assertEquals(Menu.class.getName(), info.activityInfo.name);
		return Robolectric.buildActivity(Menu.class, launcher).setup().get();
	}

	private static Button button(Menu menu, int id) {
		return (Button) menu.findViewById(id);
	}

	private static MediaPlayer music(Menu menu) {
		// Reads the menu's private music field by reflection.
		return ReflectionHelpers.getField(menu, "music");
	}

	private static Intent nextStarted(Menu menu) {
		// Pops the next started intent, or gives null when nothing was started. The assertion at
		// the new-game check depends on that null.
		return shadowOf(menu).getNextStartedActivity();
	}

	@Test
	public void startsAsLauncherInEnglishWithMusicAndRequestedBanner() throws Exception {
		Menu menu = launch();
		assertEquals("New game", button(menu, R.id.button1).getText().toString());
		assertEquals("TOP Scores", button(menu, R.id.button3).getText().toString());
		assertEquals("Instructions", button(menu, R.id.button6).getText().toString());
		assertEquals("Turn sound OFF", button(menu, R.id.button7).getText().toString());
		// With no save file, the continue button stays invisible.
		assertEquals(View.INVISIBLE, button(menu, R.id.button2).getVisibility());
		assertTrue(music(menu).isPlaying());
		// A fresh launch records sound as on by writing "e".
		assertEquals("e", read("settings.dat"));
		// The banner gets a color background only once an ad request is loaded.
		assertTrue(menu.findViewById(R.id.adView).getBackground() instanceof ColorDrawable);
	}

	@Test
	@Config(qualifiers = "es-land")
	public void spanishLanguageGivesSpanishLabels() {
		Menu menu = launch();
		assertEquals("Partida nueva", button(menu, R.id.button1).getText().toString());
		assertEquals("Apagar sonido", button(menu, R.id.button7).getText().toString());

		Intent intent = new Intent(menu, Scores.class).putExtra("score", 5);
		Scores scores = Robolectric.buildActivity(Scores.class, intent).setup().get();
		assertEquals("Inserte nombre:", ((TextView) scores.findViewById(R.id.textView3)).getText().toString());
	}

	@Test
	public void continueShowsOnlyWhileALiveSaveExists() throws Exception {
		write("savegame.dat", LIVE_SAVE);
		assertEquals(View.VISIBLE, button(launch(), R.id.button2).getVisibility());
		// A save of "nnnn" hides continue again.
		write("savegame.dat", "nnnn");
		assertEquals(View.INVISIBLE, button(launch(), R.id.button2).getVisibility());
	}

	@Test
	public void newGameAsksBeforeReplacingALiveSave() throws Exception {
		Menu menu = launch();
		// With no live save, new game starts the game screen without asking.
		button(menu, R.id.button1).performClick();
		assertEquals(TriGemsActivity.class.getName(), nextStarted(menu).getComponent().getClassName());

		write("savegame.dat", LIVE_SAVE);
		View panel = menu.findViewById(R.id.relativeLayout1);
		button(menu, R.id.button1).performClick();
		// With a live save, new game opens the confirmation panel and starts nothing. button4
		// closes the panel and leaves the save untouched.
		assertEquals(View.VISIBLE, panel.getVisibility());
		assertNull(nextStarted(menu));
		button(menu, R.id.button4).performClick();
		assertEquals(View.INVISIBLE, panel.getVisibility());
		assertEquals(LIVE_SAVE, read("savegame.dat"));

		menu.getApplicationInfo().targetSdkVersion = 24;
		button(menu, R.id.button1).performClick();
		// Confirming with button5 overwrites both files with 'n' text, starts the game and makes
		// checkGame report no live save.
		button(menu, R.id.button5).performClick();
		assertEquals(View.INVISIBLE, panel.getVisibility());
		assertTrue(read("savegame.dat").matches("n{76}"));
		assertEquals("nnnnnnnnn", read("score.dat"));
		assertEquals(TriGemsActivity.class.getName(), nextStarted(menu).getComponent().getClassName());
		assertFalse(menu.checkGame());
	}

	@Test
	public void continueOpensTheSavedGame() throws Exception {
		write("savegame.dat", LIVE_SAVE);
		write("score.dat", "120eeeeee");
		Menu menu = launch();
		button(menu, R.id.button2).performClick();
		// The game is built from the intent that Menu started, so it loads the files written
		// above.
		TriGemsActivity game = Robolectric.buildActivity(TriGemsActivity.class, nextStarted(menu)).setup().get();
		assertEquals(120, game.g.getScore());
		game.g.saveGame();
		assertEquals(LIVE_SAVE, read("savegame.dat"));
	}

	@Test
	public void topScoresListsRowsHighestFirstAndToggles() {
		Menu menu = launch();
		ListView list = (ListView) menu.findViewById(R.id.listView1);
		// With an empty table, the list shows one placeholder line.
		button(menu, R.id.button3).performClick();
		assertEquals(View.VISIBLE, list.getVisibility());
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("No scores available, play a game :D", list.getAdapter().getItem(0));
		button(menu, R.id.button3).performClick();
		assertEquals(View.INVISIBLE, list.getVisibility());

		// Rows go in through a separate helper, which is closed so the menu reads them through its
		// own connection.
		SQLManager sql = new SQLManager(menu);
		sql.insert("ana", "120");
		sql.insert("bo", "3000");
		sql.insert("cy", "45");
		sql.close();
		// The instructions are opened first so the next step can check that showing scores hides
		// them.
		button(menu, R.id.button6).performClick();
		button(menu, R.id.button3).performClick();
		assertEquals(View.INVISIBLE, menu.findViewById(R.id.ScrollView01).getVisibility());
		assertEquals(3, list.getAdapter().getCount());
		// The list is sorted by numeric value: 3000, 120, 45. A plain text sort, highest first,
		// would instead give "45", "3000", "120".
		assertEquals("bo-3000", list.getAdapter().getItem(0));
		assertEquals("ana-120", list.getAdapter().getItem(1));
		assertEquals("cy-45", list.getAdapter().getItem(2));
	}

	@Test
	public void instructionsToggleAndHideTheScoreList() {
		Menu menu = launch();
		View instructions = menu.findViewById(R.id.ScrollView01);
		button(menu, R.id.button3).performClick();
		button(menu, R.id.button6).performClick();
		assertEquals(View.VISIBLE, instructions.getVisibility());
		assertEquals(View.INVISIBLE, menu.findViewById(R.id.listView1).getVisibility());
		// Opening instructions hides the score list that was open.
		assertTrue(((TextView) menu.findViewById(R.id.tutorial)).getText().toString().startsWith("Welcome to TriGems."));
		button(menu, R.id.button6).performClick();
		assertEquals(View.INVISIBLE, instructions.getVisibility());
	}

	@Test
	public void soundToggleIsSavedAndReadByTheNextScreens() throws Exception {
		Menu menu = launch();
		Button sound = button(menu, R.id.button7);
		menu.getApplicationInfo().targetSdkVersion = 24;
		// Sound off: the label flips, music stops and settings.dat becomes "d".
		sound.performClick();
		assertEquals("Turn sound ON", sound.getText().toString());
		assertFalse(music(menu).isPlaying());
		assertEquals("d", read("settings.dat"));

		// A new launch reads "d", shows the ON label and keeps music stopped. The game screen's
		// loadVolume also reports false.
		Menu next = launch();
		assertEquals("Turn sound ON", button(next, R.id.button7).getText().toString());
		assertFalse(music(next).isPlaying());
		assertFalse(Robolectric.buildActivity(TriGemsActivity.class).setup().get().g.loadVolume());

		// A second click turns sound back on and writes "e".
		sound.performClick();
		assertEquals("Turn sound OFF", sound.getText().toString());
		assertTrue(music(menu).isPlaying());
		assertEquals("e", read("settings.dat"));
	}

	/** Presses and releases back, as Android hands the key to the activity. */
	static void back(Activity activity) {
		// Sends a down and an up event, because some handlers act only on the key release.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	@Test
	public void backClosesScoresThenInstructionsThenLeaves() {
		Menu menu = launch();
		// Opens and closes the instructions, then shows scores. Back closes each open panel in
		// turn before the third press finishes the menu.
		button(menu, R.id.button6).performClick();
		button(menu, R.id.button6).performClick();
		button(menu, R.id.button3).performClick();
		back(menu);
		assertEquals(View.INVISIBLE, menu.findViewById(R.id.listView1).getVisibility());
		assertFalse(menu.isFinishing());
		button(menu, R.id.button6).performClick();
		back(menu);
		assertEquals(View.INVISIBLE, menu.findViewById(R.id.ScrollView01).getVisibility());
		assertFalse(menu.isFinishing());
		back(menu);
		assertTrue(menu.isFinishing());
	}
}
