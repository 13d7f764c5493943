/*
 * Hosts the game view and a banner ad, maps hardware keys onto the game's pause and exit states,
 * and saves or reloads the game on lifecycle events. A background thread toggles the ad by posting
 * visibility values to a handler, so the view is changed only on the handler's thread.
 */
package com.eltavo.trigems;

import android.app.Activity;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;

import com.google.ads.AdRequest;
import com.google.ads.AdView;

public class TriGemsActivity extends Activity {
    
	Game g = null;
	private AdView adView;
	private Thread trigger;
    
    /**
     * The handler is created with the activity, so it runs on the main thread. Each message's what
     * field holds a View visibility constant.
     */
    private Handler handler = new Handler()
    { 
        public void handleMessage(Message message) {
                adView.setVisibility(message.what); 
        } 
    };
    
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        
        g = (Game) this.findViewById(R.id.Canvas1);
        
        adView = (AdView) this.findViewById(R.id.adView);
        adView.loadAd(new AdRequest());
        
        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
        
        startTriggerThread();
    }
    
	private void startTriggerThread()
    {
        // Loops until onDestroy interrupts it. It shows the ad for 15000 ms (15 s), then hides it
        // for 300000 ms (5 min).
        trigger = new Thread() {
                boolean show = false;
                        public void run() {
                                while(true) {
                                        if (show)
                                                handler.sendEmptyMessage(View.GONE); 
                                        else
                                                handler.sendEmptyMessage(View.VISIBLE);
                                        // The flag flips after the message is sent, so the first
                                        // pass shows the ad and takes the shorter sleep.
                                        show = !show;
                                        
                                        try {
                                        	if (show){
                                        		Thread.sleep(15000);
                                        	}else{
                                        		Thread.sleep(300000);
                                        	}	
                                        } 
                                        
                                        catch (InterruptedException e) {
                                                // An interrupt during either sleep lands here, and
                                                // returning ends the loop.
                                                return;
                                        } 
                                } 
                        } 
        }; 
        
        // launch thread
        trigger.start();    
    }
    
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	if(keyCode==KeyEvent.KEYCODE_MENU){
    		// Menu clears the exit state before toggling pause, so this key never leaves both
    		// states set.
    		if (g.isExit()) g.changeExit();
    		g.changePaused();
    	}else    	
    	if(keyCode==KeyEvent.KEYCODE_BACK){
    		// Back takes two presses. The first clears pause and sets the exit state. The second
    		// saves and passes the key on to the default handling.
    		if (g.isExit()){
    			g.saveGame();
    			return super.onKeyDown(keyCode, event);    			
    		}
    		if (g.isPaused()) g.changePaused();
    		g.changeExit();    		
    	}else
    	if(keyCode==KeyEvent.KEYCODE_SEARCH){
    		// do nothing
    	}
    	else {
    		return super.onKeyDown(keyCode, event);
    	}
    	
    	// Returning true consumes Menu, Back and Search, so the system does not act on them.
    	return true;
    }
    
    @Override
    protected void onPause() {
    	// Saving on both pause and stop, and loading on resume, keeps the game state current as
    	// the activity leaves and returns.
    	g.saveGame();
        super.onPause();
    }
    
    @Override
    protected void onResume() {
    	g.loadGame();
        super.onResume();
    }
    
    @Override
    protected void onStop() {
    	g.saveGame();
        super.onStop();
    }
    
    @Override
    protected void onDestroy() {
    	// The interrupt makes the pending sleep throw, which ends the trigger thread so it stops
    	// posting to the handler.
    	trigger.interrupt();
        super.onDestroy();
    }

}
