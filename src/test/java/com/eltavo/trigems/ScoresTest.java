/*
 * Robolectric tests for the Scores screen, which is opened with an int "score" extra. They check
 * that the submit button stores a row and finishes only when a name was typed, and that back
 * closes the screen. rows() reads the table through a fresh SQLManager and closes it each time, so
 * every check sees committed rows.
 */
package com.eltavo.trigems;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land")
public class ScoresTest {
	private static Scores open(int score) {
		// Scores reads the value it shows from the int extra "score".
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), Scores.class).putExtra("score", score);
		return Robolectric.buildActivity(Scores.class, intent).setup().get();
	}

	private static List<String[]> rows() {
		SQLManager sql = new SQLManager(RuntimeEnvironment.getApplication());
		List<String[]> rows = sql.selectAll();
		sql.close();
		return rows;
	}

	@Test
	public void aNamedScoreIsSavedAndAnEmptyNameIsNot() {
		Scores scores = open(120);
		assertEquals("120", ((TextView) scores.findViewById(R.id.textView2)).getText().toString());
		assertEquals("Score", ((TextView) scores.findViewById(R.id.textView1)).getText().toString());
		// Pressing submit with an empty name neither finishes the screen nor writes a row.
		scores.findViewById(R.id.button1).performClick();
		assertFalse(scores.isFinishing());
		assertTrue(rows().isEmpty());

		((EditText) scores.findViewById(R.id.editText1)).setText("Ann");
		scores.findViewById(R.id.button1).performClick();
		assertTrue(scores.isFinishing());
		assertEquals(1, rows().size());
		// The int score is stored as the string "120", next to the typed name.
		assertArrayEquals(new String[] { "Ann", "120" }, rows().get(0));
	}

	@Test
	public void backClosesTheScoresScreen() {
		Scores scores = open(5);
		// The back key goes straight to onKeyDown, which finishes the activity.
		scores.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(scores.isFinishing());
	}
}
