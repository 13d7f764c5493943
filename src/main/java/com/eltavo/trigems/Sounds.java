/*
 * Loads two sound effects into one SoundPool and plays one on request, but only when the caller's
 * flag is true. getInstance lazily builds a shared instance from the first context it is given.
 */
package com.eltavo.trigems;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

public class Sounds {
	private static Sounds instance = null;
	private SoundPool sounds;
	  
	private int join;
	private int put;
	
	public static Sounds getInstance(Context c) {
		if (instance == null) instance = new Sounds(c); 
		return instance;
	}
	
	
	public Sounds(Context c){
		loadSound(c);
	}
	
	public void loadSound(Context c){ 
		sounds = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);
		join = sounds.load(c, R.raw.join, 1);
		put = sounds.load(c, R.raw.put, 1);
	}

    public void playJoin(boolean playSounds){
    	if (playSounds){
    		// Plays at full volume on both channels, with priority 1, no looping and normal rate.
    		sounds.play(join, 1, 1, 1, 0, 1);
    	}
    }

    public void playPut(boolean playSounds){
    	if (playSounds){
    		sounds.play(put,1, 1, 1, 0, 1);
    	}
    }
}
