/*
 * Shows the score from the launching intent's "score" extra, asks for a name, and stores the name
 * and score through SQLManager when the button is pressed. Labels are in Spanish when the default
 * locale's language is "es", and in English otherwise. Back closes the screen without storing
 * anything.
 */
package com.eltavo.trigems;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.util.Locale;

public class Scores extends Activity {
	TextView tv1;
	TextView tv3;
	String name;
	EditText et;
	Button btn;
	int score;
	@Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle); 
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.scores);
        
        // The score is kept in a field because the click listener below reads it later.
        score = this.getIntent().getExtras().getInt("score");
        
        TextView tv2 = (TextView)this.findViewById(R.id.textView2);
        tv2.setText(score+"");
        
        
        tv3 = (TextView) this.findViewById(R.id.textView3);
        tv1 = (TextView) this.findViewById(R.id.textView1);
        
        btn = (Button) this.findViewById(R.id.button1);
        btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				et = (EditText) Scores.this.findViewById(R.id.editText1);
		        name = et.getText().toString();
		        
		        // An empty name is ignored, and the screen stays open so the player can type one.
		        if (name.length()>0){
			        SQLManager sql = new SQLManager(v.getContext());
			        // The score is stored as its decimal text, so 1250 becomes "1250".
			        sql.insert(name,score+"");
			        sql.close();
			        finish();
		        }
				
			}
		});
        
        if (Locale.getDefault().getLanguage().equals("es")){
        	tv3.setText("Inserte nombre:");
        	tv1.setText("Puntuación");
        }else{
        	tv3.setText("Insert name:");
        	tv1.setText("Score");
        }
    }
	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	if (keyCode == KeyEvent.KEYCODE_BACK){
    		finish();
    		return true;
    	}
    	return super.onKeyDown(keyCode, event);
    }
}
