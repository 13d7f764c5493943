/*
 * Runs the start menu. Its buttons start a new game, continue a saved one, show a sorted
 * high-score list, show instructions and toggle music. A saved game is detected through
 * savegame.dat; deleteGame overwrites that file with 'n' characters so that checkGame then reports
 * no game. The sound setting is stored as one character in settings.dat. The volume flag, loaded
 * first in onCreate, gates every music start. The MediaPlayer created at the end of onCreate is
 * paused, resumed and released by the lifecycle callbacks. The score list and the instructions
 * share one screen area, so showing one hides the other.
 */
package com.eltavo.trigems;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.ads.AdRequest;
import com.google.ads.AdView;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class Menu extends Activity {
	private Button btn1;
	private Button btn2;
	private Button btn3;
	private Button yesButton;
	private Button noButton;
	private Button btn6;
	private Button btn7;

	private ListView lv;

	private Animation aIn;
	private Animation aOut;

	private RelativeLayout rl;
	private TextView confirmText;

	private ScrollView sv1;
	private TextView tutorialText;

	private AdView adView;

	/**
	 * True when music is enabled. It mirrors settings.dat and is updated together with it by the
	 * sound button.
	 */
	private boolean volume;
	/**
	 * Null until loadSound runs at the end of onCreate. Every pause, start and release below
	 * relies on it being set.
	 */
	private MediaPlayer music;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.menu);
		this.setVolumeControlStream(AudioManager.STREAM_MUSIC);

		// Loaded before any UI text is set, because the sound button label and the first playMusic
		// call both depend on it.
		volume = loadVolume();

		AdRequest adRequest = new AdRequest();
		this.adView = (AdView) this.findViewById(R.id.adView);
		adView.loadAd(adRequest);

		aIn = AnimationUtils.loadAnimation(this, R.anim.translatein);
		aIn.reset();
		aOut = AnimationUtils.loadAnimation(this, R.anim.translateout);
		aOut.reset();

		lv = (ListView) findViewById(R.id.listView1);
		rl = (RelativeLayout) findViewById(R.id.relativeLayout1);
		sv1 = (ScrollView) findViewById(R.id.ScrollView01);
		tutorialText = (TextView) findViewById(R.id.tutorial);
		confirmText = (TextView) findViewById(R.id.textView1);

		btn1 = (Button) findViewById(R.id.button1);
		btn1.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// If a save exists, the confirm layout opens instead of starting right away, so
				// the old game is not lost without asking. With no save, the game starts directly.
				if (checkGame()) {
					rl.setVisibility(RelativeLayout.VISIBLE);
				} else {
					Intent intent = new Intent(v.getContext(), TriGemsActivity.class);
					v.getContext().startActivity(intent);
				}
			}
		});

		btn2 = (Button) findViewById(R.id.button2);
		btn2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(v.getContext(), TriGemsActivity.class);
				v.getContext().startActivity(intent);
			}
		});

		btn3 = (Button) findViewById(R.id.button3);
		btn3.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Acts as a toggle. If the list is hidden it is rebuilt from the database on every
				// opening, so new scores appear. If it is shown, it slides out.
				if (lv.getVisibility() != ListView.VISIBLE) {
					SQLManager sql = new SQLManager(v.getContext());
					List<String[]> lsql = sql.selectAll();
					// Sorts rows by their second column, parsed as an integer, highest first. Rows
					// ["a","50"] and ["b","120"] become "b-120" then "a-50". Equal scores compare
					// as 0 and keep their relative order. A non-numeric value makes
					// Integer.valueOf throw NumberFormatException.
					Collections.sort(lsql, new Comparator<String[]>() {

						@Override
						public int compare(String[] data1, String[] data2) {
							int order = 0;
							if (Integer.valueOf(data1[1]) > Integer.valueOf(data2[1]))
								order = -1;
							else if(Integer.valueOf(data1[1]) < Integer.valueOf(data2[1])){
								order =  1;
							}
							return order;
						}
					});
					ArrayList<String> temp = new ArrayList<String>();
					for (String row[] : lsql) {
						temp.add(row[0] + "-" + row[1]);
						Log.d("Test", row[0] + "-" + row[1]);
					}
					// An empty table still shows one line, a hint in the locale's language,
					// instead of a blank list.
					if (temp.isEmpty()) {
						if (java.util.Locale.getDefault().getLanguage().equals("es")) {
							temp.add("No hay records disponibles, juega una partida :D");
						} else {
							temp.add("No scores available, play a game :D");
						}
					}
					ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(v.getContext(), android.R.layout.simple_list_item_1, temp);
					lv.setAdapter(arrayAdapter);
					// The rows are already copied into the adapter's strings, so the database can
					// be closed before the list is shown.
					sql.close();
					lv.setVisibility(ListView.VISIBLE);
					lv.startAnimation(aIn);
					// Hides the instructions so the two panels never show at once.
					if (sv1.getVisibility() == ScrollView.VISIBLE) {
						sv1.startAnimation(aOut);
						sv1.setVisibility(ScrollView.INVISIBLE);
					}
				} else {
					lv.startAnimation(aOut);
					lv.setVisibility(ListView.INVISIBLE);
				}
			}
		});

		yesButton = (Button) findViewById(R.id.button5);
		// Confirm path. It wipes the old save and score first, then starts the game, then hides
		// the dialog. The cast in the handler relies on the button's context being this Menu
		// activity.
		yesButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				((Menu) v.getContext()).deleteGame();
				Intent intent = new Intent(v.getContext(), TriGemsActivity.class);
				v.getContext().startActivity(intent);
				rl.setVisibility(RelativeLayout.INVISIBLE);
			}
		});

		noButton = (Button) findViewById(R.id.button4);
		noButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				rl.setVisibility(RelativeLayout.INVISIBLE);
			}
		});

		btn6 = (Button) findViewById(R.id.button6);
		btn6.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Same toggle as the score button, but for the instructions, and it hides the
				// score list when opening.
				if (sv1.getVisibility() == ScrollView.VISIBLE) {
					sv1.startAnimation(aOut);
					sv1.setVisibility(ScrollView.INVISIBLE);
				} else {
					sv1.setVisibility(ScrollView.VISIBLE);
					sv1.startAnimation(aIn);
					if (lv.getVisibility() == ListView.VISIBLE) {
						lv.startAnimation(aOut);
						lv.setVisibility(ListView.INVISIBLE);
					}
				}
			}
		});

		btn7 = (Button) findViewById(R.id.button7);
		btn7.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Each branch relabels the button with the opposite action, persists the new
				// setting, updates the flag and then pauses or starts the looping music.
				if (volume) {
					if (java.util.Locale.getDefault().getLanguage().equals("es")) {
						btn7.setText("Encender sonido");
					} else {
						btn7.setText("Turn sound ON");
					}
					saveVolume(false);
					volume = false;
					music.pause();
				} else {
					if (java.util.Locale.getDefault().getLanguage().equals("es")) {
						btn7.setText("Apagar sonido");
					} else {
						btn7.setText("Turn sound OFF");
					}
					saveVolume(true);
					volume = true;
					music.start();
				}

			}
		});

		// Continue is offered only when checkGame finds a save that has not been wiped.
		if (!checkGame()) {
			btn2.setVisibility(Button.INVISIBLE);
		} else {
			btn2.setVisibility(Button.VISIBLE);
		}

		if (volume) {
			if (java.util.Locale.getDefault().getLanguage().equals("es")) {
				btn7.setText("Apagar sonido");
			} else {
				btn7.setText("Turn sound OFF");
			}
		} else {
			if (java.util.Locale.getDefault().getLanguage().equals("es")) {
				btn7.setText("Encender sonido");
			} else {
				btn7.setText("Turn sound ON");
			}
		}

		// Texts are chosen by the default locale's language: Spanish for "es" and English for
		// every other language.
		if (java.util.Locale.getDefault().getLanguage().equals("es")) {
			btn1.setText("Partida nueva");
			btn2.setText("Continuar Partida");
			btn3.setText("TOP puntuaciones");
			btn6.setText("Instrucciones");

			yesButton.setBackgroundResource(R.drawable.yeses);
			noButton.setBackgroundResource(R.drawable.noes);

			confirmText.setText("¿Seguro? \n La partida anterior se borrará");

			tutorialText.setText("Bienvenido a TriGems. \n\n" +
					"Este juego consiste en conseguir la máxima puntuación posible. Estos puntos los has de conseguir poniendo 3 o más gemas del mismo color próximas entre ellas. Las gemas sólo pueden ser introducidas de 2 en 2. Las gemas a introducir se encuentran en la casilla “Actual”. Cada vez que agrupes 3 o más gemas iguales estas se fusionarán y desaparecerán. Puedes guardar un par de gemas tocando en el “Almacén”, esto te permitirá utilizar dichas gemas más adelante. El juego terminará cuando no puedas colocar más pared de gemas en el tablero. \n\n" +
					"Todas las gemas se pueden combinar entre ellas con la gemas multicolor, actuará como comodín para ganar la máxima puntuación. \n\n" +
					" Buena suerte y pasalo bien :D");
		} else {
			btn1.setText("New game");
			btn2.setText("Continue game");
			btn3.setText("TOP Scores");
			btn6.setText("Instructions");

			yesButton.setBackgroundResource(R.drawable.yesen);
			noButton.setBackgroundResource(R.drawable.noen);

			confirmText.setText("Sure? \n Previous game will be deleted");

			tutorialText.setText("Welcome to TriGems. \n\n" +
					"This game goal is to get the highest score you can. This score can be earned by putting 3 or more gems of the same color close between them. Those gems can only be drop in the board in pairs. The pair of gems to insert is in the square named as “Current”. You can save a pair of gems by touching in “Storage”, this will allow you to use them later. The game will end when you can’t put any more pair of gems in the board. \n\n" +
					" Every gem color can be joint with the multicolour gem, a special item that will act as key gem to combine the best choice for you. \n\n" +
					" Good luck and have fun :D");
		}
		// Must stay after the volume load and come last. playMusic uses both the flag and the
		// player that loadSound creates.
		loadSound(this);
		playMusic();
	}

	/**
	 * Back closes an open panel before leaving the menu. The score list is checked first, then the
	 * instructions. Only when neither is visible does the default handling run. Returning true
	 * consumes the key.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (lv.getVisibility() == ListView.VISIBLE) {
				lv.setAnimation(aOut);
				lv.setVisibility(ListView.INVISIBLE);
				result = true;
			} else {
				if (sv1.getVisibility() == ScrollView.VISIBLE) {
					sv1.setAnimation(aOut);
					sv1.setVisibility(ScrollView.INVISIBLE);
					result = true;
				} else {
					result = super.onKeyDown(keyCode, event);
				}
			}
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	/**
	 * Returns true only when savegame.dat exists, reads without error, and its first two
	 * characters are not "nn". A missing file or a read error means there is no game to continue.
	 */
	public boolean checkGame() {
		FileInputStream fIn;
		try {
			fIn = openFileInput("savegame.dat");
		} catch (FileNotFoundException e) {
			return false;
		}
		InputStreamReader isr = new InputStreamReader(fIn);
		char[] inputBuffer = new char[76];
		try {
			isr.read(inputBuffer);
			isr.close();
		} catch (IOException e) {
			return false;
		}
		String savegame = new String(inputBuffer);

		Log.d("File Reading stuff", savegame);

		// A deleted save starts with "nn"
		if (!savegame.substring(0, 2).equals("nn")) {
			return true;
		}

		return false;
	}

	/**
	 * Marks the save as deleted instead of removing the file. It writes 76 'n' characters to
	 * savegame.dat, so checkGame then sees the "nn" prefix, and 9 'n' characters to score.dat.
	 * MODE_PRIVATE replaces any earlier contents. Write errors are only printed, so a failed wipe
	 * leaves the old save in place.
	 */
	public void deleteGame() {
		try {
			String savegame = "";
			String stringScore = "";

			for (int i = 0; i < 76; i++) {
				savegame += "n";
			}
			FileOutputStream fOut = openFileOutput("savegame.dat", MODE_PRIVATE);
			OutputStreamWriter osw = new OutputStreamWriter(fOut);
			osw.write(savegame);
			osw.flush();
			osw.close();

			while (stringScore.length() < 9) {
				stringScore += "n";
			}
			fOut = openFileOutput("score.dat", MODE_PRIVATE);
			osw = new OutputStreamWriter(fOut);
			osw.write(stringScore);
			osw.flush();
			osw.close();

		} catch (IOException ioe) {
			ioe.printStackTrace();
		}
	}

	/**
	 * Stores "e" for enabled and "d" for disabled, overwriting settings.dat each time.
	 */
	public void saveVolume(boolean volume) {
		try {
			String v = "e";
			if (volume) {
				v = "e";
			} else {
				v = "d";
			}
			FileOutputStream fOut = openFileOutput("settings.dat", MODE_PRIVATE);
			OutputStreamWriter osw = new OutputStreamWriter(fOut);
			osw.write(v);
			osw.flush();
			osw.close();
		} catch (IOException ioe) {
			ioe.printStackTrace();
		}
	}

	/**
	 * Reads one character: "e" means on, and anything else read means off. On the first run the
	 * file is missing. The resulting FileNotFoundException, an IOException, is caught, "e" is
	 * written as the default, and true is returned.
	 */
	public boolean loadVolume() {
		try {
			FileInputStream fIn = openFileInput("settings.dat");
			InputStreamReader isr = new InputStreamReader(fIn);

			char[] inputBuffer = new char[1];
			isr.read(inputBuffer);
			isr.close();

			if (new String(inputBuffer).equals("e")) {
				return true;
			}
			return false;
		} catch (IOException ioe) {
			ioe.printStackTrace();
			saveVolume(true);
		}
		return true;
	}

	/**
	 * Refreshes the continue button, because a game played since this menu was last shown may have
	 * created or wiped the save. It also resumes music if it is enabled.
	 */
	@Override
	protected void onResume() {
		if (!checkGame()) {
			btn2.setVisibility(Button.INVISIBLE);
		} else {
			btn2.setVisibility(Button.VISIBLE);
		}
		playMusic();
		super.onResume();
	}

	/**
	 * Pauses music whenever the menu leaves the foreground, including while the game activity runs
	 * on top.
	 */
	@Override
	protected void onPause() {
		music.pause();
		super.onPause();
	}

	/**
	 * Stops and releases the player. After this, music must not be used again.
	 */
	@Override
	protected void onDestroy() {
		release();
		super.onDestroy();
	}

	/**
	 * The music loops until paused, so a single start keeps it playing across the whole menu
	 * session.
	 */
	public void loadSound(Context context) {
		music = MediaPlayer.create(context, R.raw.music);
		music.setAudioStreamType(AudioManager.STREAM_MUSIC);
		music.setLooping(true);
	}

	/**
	 * Does nothing when sound is off. This lets onCreate and onResume call it unconditionally.
	 */
	public final void playMusic() {
		if (volume) {
			music.start();
		}
	}

	public final void release() {
		music.stop();
		music.release();
	}

}
