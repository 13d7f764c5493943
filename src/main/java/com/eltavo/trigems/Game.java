/*
 * Runs a tile-matching game on a SurfaceView over a 6×6 grid of gems, where level -1 marks an
 * empty cell and level 0 is resolved on placement to whatever level makes the largest group. A
 * touch-down on an empty cell and a drag to a free neighbour preview the current pair in show1 and
 * show2. Lifting the finger writes the pair into board, and check queues any orthogonal same-level
 * group of three or more in gemsToDestroy and adds to the score. updateGame then fades and empties
 * the queued cells, and restarts play once no two adjacent cells are free. Board, current pair,
 * storage pair and score are saved to and loaded from private files.
 */
package com.eltavo.trigems;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Random;

public class Game extends SurfaceView implements SurfaceHolder.Callback {
	
	/**
	 * Created here but started only in surfaceCreated; a Thread can be started once, so
	 * surfaceCreated makes a new one after the old one has terminated.
	 */
	private CanvasThread canvasthread = null;		//canvasthread
	/**
	 * Assigned in the constructor before newGame can run, because check calls playJoin on it.
	 */
	private static Sounds sounds;					//sonidos
	
	/**
	 * Indexed [column][row]: board[i][j] is drawn at x = border + gemSize*i, y = border +
	 * gemSize*j.
	 */
	private Gem[][] board;			//tablero de juego
	private final int size = 6;		//tamaño del tablero
	
	private Random rand;			//random
	
	/**
	 * Derived from the screen height, e.g. height 1080 gives border 1080/27 = 40 and gemSize
	 * (1080-80)/6 = 166.
	 */
	private int border;				//borde fino negro
	private int gemSize;			//tamaño de cada gema
	
	//UI
	private int score;			//puntuación
	/**
	 * Index 0 confirms exit, 1 is the pause title, 2 to 4 label score, current pair and storage.
	 */
	private String[] alerts;	//alertas para pausa y salir
	
	//gemas
	private Gem toInsert1;			//gema 1 a insertar
	/**
	 * The pair the player places next; createGemsToInsert keeps the two levels different.
	 */
	private Gem toInsert2;			//gema 2 a insertar
	/**
	 * Preview of the first gem under the finger; level -1 hides it, alpha 120 draws it
	 * see-through.
	 */
	private Gem show1;				//gema 1 a mostrar
	/**
	 * Second preview, set only once the drag reaches an empty neighbouring cell.
	 */
	private Gem show2;				//gema 2 a mostrar
	/**
	 * Each entry is a {column, row} pair added by check and removed by deleteGems once its fade
	 * ends.
	 */
	private ArrayList<int[]> gemsToDestroy;	//gemas a destruir
	
	//storage
	private Gem storage1;			//gema 1 almacenada
	/**
	 * Level -1 in storage1 means the storage is empty; both slots are always filled or swapped
	 * together.
	 */
	private Gem storage2;			//gema 2 almacenada
	
	private Images img;				//imagenes
	
	//pantalla
	private int width;				//ancho de la pantalla en píxeles
	private int height;				//alto de la pantalla en píxeles
	/**
	 * True only when the first character of settings.dat is "e".
	 */
	private boolean volume;			//estado del sonido
	
	//touch
	private Point touchdown;		//puntero de posición táctil
	
	//estados
	private boolean exit;		//estado del diálogo de salida
	/**
	 * While either flag is set, a finger lift answers the dialog instead of placing gems.
	 */
	private boolean paused;		//estado del juego
	
	private Intent intent;
	
	/**
	 * Builds the empty grid first, then positions the UI gems from Images, and gets sounds and
	 * volume before newGame might call check.
	 */
	public Game(Context context, AttributeSet atrs) {
		super(context, atrs);
		
		//inicializa el board
		board = new Gem[size][size];
		gemsToDestroy = new ArrayList<int[]>();
		
		//hace posible retomar los eventos
		getHolder().addCallback(this);
		// The thread is only built here; surfaceCreated starts it once the surface exists.
		canvasthread = new CanvasThread(getHolder(), this);
		setFocusable(true);
		
		// Sizes come from the whole display, not from this view's layout size.
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		width = metrics.widthPixels;
		height = metrics.heightPixels;			
		
		// Height is split into 4*size+3 parts for the border, and the rest into size rows, so the
		// board is square and fits the height.
		border = height / (size * 4 + 3);
		gemSize = (height-2*border) / size;
		
		//init empty board
		for (int i = 0; i < size; i++)
		{
			for (int j = 0; j < size; j++)
			{
				// Each Gem keeps its own pixel position, which onTouchEvent later turns back into
				// indices with (pos - border) / gemSize.
				board[i][j] = new Gem(-1, border + gemSize * i, border + gemSize * j);
			}
		}
		
		// Spanish labels when the device language is "es", English otherwise.
		if ((Locale.getDefault().getLanguage().equals("es"))){
			
			alerts = new String[] {"¿Seguro?", "Pausado", "Puntos", "Actual", "Almacén"};
		}
		else{
			
			alerts = new String[] {"Sure?", "Paused", "Score", "Current", "Storage"};
		}
		
		rand = new Random();
		img = Images.getInstance(this, width, height);
		score = 0;
		
		//iniciar gemas a insertar
		toInsert1 = new Gem(-1, img.getPosCurrent().x, img.getPosCurrent().y);
		// The second gem of the pair sits one gem width to the right of the first, as does
		// storage2.
		toInsert2 = new Gem(-1, img.getPosCurrent().x+gemSize, img.getPosCurrent().y);
		
		show1 = new Gem(-1,0,0);
		show1.setAlpha(120);
		
		show2 = new Gem(-1,0,0);
		show2.setAlpha(120);
		
		//iniciar almacenes
		storage1 = new Gem(-1, img.getPosStorage().x, img.getPosStorage().y);
		storage2 = new Gem(-1, img.getPosStorage().x+gemSize, img.getPosStorage().y);

		//inicializar estados
		exit = false;
		paused = false;
		volume = loadVolume();
		
		sounds = Sounds.getInstance(getContext());
		
		//cargar juego guardado
		if (!loadGame())
		{
			// Reached when savegame.dat is missing or starts with "nn"; a fresh board is built and
			// saved.
			newGame();
		}
	}

	//nuevo juego
	private void newGame()
	{
		// Resets every cell to empty first, because the grid may still hold the last game's gems.
		score = 0;
		
		//llena tablero de gemas vacías
		for (int i = 0; i < size; i++)
		{
			for (int j2 = 0; j2 < size; j2++)
			{
				board[i][j2] = new Gem(-1, border + gemSize * i, border + gemSize * j2);
			}	
		}
		
		//cargar gemas aleatorias en el tablero de juego
		for (int i = 0; i < size; i++)
		{
			for (int j2 = 0; j2 < size; j2++)
			{
				// Each cell has a 1 in 5 chance of a gem of level 1 to 8, so a new board never
				// starts with a 0.
				if (rand.nextInt(5)==2)
				{
					board[i][j2] = new Gem(rand.nextInt(8)+1, border + gemSize * i, border + gemSize * j2);
				}
			}
		}
		
		//genera elementos a insertar
		createGemsToInsert();
		
		//limpia el tablero
		for (int i = 0; i < size; i++)
		{
			for (int j2 = 0; j2 < size; j2++)
			{
				// Clears random starting groups of three or more, so a new game can begin with
				// points and a join sound. A cell already marked by an earlier group here is
				// skipped by checkTile, so each group is counted once.
				check(i, j2);
			}
		}
		
		//show1 y show2
		show1 = new Gem(-1,0,0);
		show1.setAlpha(120);
		show2 = new Gem(-1,0,0);
		show2.setAlpha(120);
		
		//iniciar almacenes
		storage1 = new Gem(-1, img.getPosStorage().x, img.getPosStorage().y);
		storage2 = new Gem(-1, img.getPosStorage().x+gemSize, img.getPosStorage().y);
		
		//inicializar estados
		exit = false;
		paused = false;
		
		//salvar juego limpio
		saveGame();
	}
	
	//cambios en la surface
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	//surface creada, canvasthread en running
	public void surfaceCreated(SurfaceHolder holder) {
		
		// A terminated thread cannot be restarted, so a new one is made for the same holder.
		if (canvasthread.getState()==Thread.State.TERMINATED)
		{
			canvasthread = new CanvasThread(getHolder(), this);
			canvasthread.setRunning(true);
			canvasthread.start();
		}
		else
		{
			canvasthread.setRunning(true);
	        canvasthread.start();
		}
	}

	//surface destruida, cierre de subthreads
	public void surfaceDestroyed(SurfaceHolder holder) {
	     // Stops the loop flag first, then blocks until the thread ends, retrying the join after
	     // any interrupt so it has finished before this method returns.
	     boolean retry = true;
	       canvasthread.setRunning(false);
	       while (retry) {
	           try {
	              canvasthread.join();
	              retry = false;
	          } catch (InterruptedException e) {
	              //reintentar y sino dejar enganchado el surfaceDestroyed.
	          }
	       }
	}

	/**
	 * Drawn in layers: backgrounds, labels and current pair, storage, board, then the previews
	 * last so they sit on top.
	 */
	public void onDraw(Canvas canvas) {
		
		Paint brush = new Paint();
		canvas.drawColor(Color.argb(255, 0, 0, 0));
			
		//fondos
		canvas.drawBitmap(img.getBg1(), 0, 0, brush);
		// The second background starts at x = height, to the right of the square board area.
		canvas.drawBitmap(img.getBg2(), height, 0, brush);
		
		//UI
		brush.setARGB(255, 255, 255, 255);
		// Text is two thirds of a gem high, e.g. 166/3*2 = 110 px; the same amount is added to
		// each y because drawText takes the baseline.
		brush.setTextSize((gemSize / 3) * 2);
		canvas.drawText(alerts[2], img.getPosScoreText().x, img.getPosScoreText().y + (gemSize / 3) * 2, brush);
		canvas.drawText(score+"", img.getPosScore().x, img.getPosScore().y + (gemSize / 3) * 2, brush);
		canvas.drawText(alerts[3], img.getPosCurrentText().x, img.getPosCurrentText().y + (gemSize / 3) * 2, brush);
		canvas.drawBitmap(img.getImage(toInsert1.getLevel()), toInsert1.getPosX(), toInsert1.getPosY(), brush);
		canvas.drawBitmap(img.getImage(toInsert2.getLevel()), toInsert2.getPosX(), toInsert2.getPosY(), brush);
		canvas.drawText(alerts[4], img.getPosScoreText().x, img.getPosStorageText().y + (gemSize / 3) * 2, brush);
		
		// Storage slots are skipped while empty (-1).
		if (storage1.getLevel() >= 0)
			canvas.drawBitmap(img.getImage(storage1.getLevel()), storage1.getPosX(), storage1.getPosY(), storage1.getPaint());	
		if (storage2.getLevel() >= 0)
			canvas.drawBitmap(img.getImage(storage2.getLevel()), storage2.getPosX(), storage2.getPosY(), storage2.getPaint());
		
		//draw board
		for (int i = 0; i < size; i++)
		{
			
			for (int j2 = 0; j2 < size; j2++)
			{
				if (board[i][j2].getLevel() >= 0) {
					
					
					canvas.drawBitmap(img.getImage(board[i][j2].getLevel()), board[i][j2].getPosX(), board[i][j2].getPosY(), board[i][j2].getPaint());
				}
			}
			
		}
		
		//show
		if (show1.getLevel() >= 0) {
			
			canvas.drawBitmap(img.getImage(show1.getLevel()), show1.getPosX(), show1.getPosY(), show1.getPaint());
		}
		
		if (show2.getLevel() >= 0) {
			
			canvas.drawBitmap(img.getImage(show2.getLevel()), show2.getPosX(), show2.getPosY(), show2.getPaint());
		}
	}
	
	/**
	 * Shows the sign and a centred pause title but no buttons; in onTouchEvent any finger lift
	 * resumes play.
	 */
	public void onDrawPaused(Canvas canvas) {

		Paint brush = new Paint();
		canvas.drawColor(Color.argb(1, 0, 0, 0));
		
		canvas.drawBitmap(img.getSign(), img.getPosSign().x, img.getPosSign().y, brush);
		brush.setTextSize((int)(gemSize*1.5));
		brush.setTextAlign(Paint.Align.CENTER);
		brush.setARGB(255, 255, 255, 255);
		// Centred on width/2 because of Align.CENTER, with the baseline one third of a gem above
		// the Yes button.
		canvas.drawText(alerts[1], width/2, img.getPosYes().y-(gemSize/3), brush);
		}
	
	/**
	 * Yes and No are drawn at the same positions and sizes that onTouchEvent hit-tests on release.
	 */
	public void onDrawExit(Canvas canvas) {

		Paint brush = new Paint();
		canvas.drawColor(Color.argb(1, 0, 0, 0));

		canvas.drawBitmap(img.getSign(), img.getPosSign().x, img.getPosSign().y, brush);
		brush.setTextSize((int)(gemSize*1.5));
		brush.setTextAlign(Paint.Align.CENTER);
		brush.setARGB(255, 255, 255, 255);
		canvas.drawText(alerts[0], width/2, img.getPosYes().y-(gemSize/3), brush);
		canvas.drawBitmap(img.getYes(), img.getPosYes().x, img.getPosYes().y, brush);
		canvas.drawBitmap(img.getNo(), img.getPosNo().x, img.getPosNo().y, brush);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		
		if (event.getAction() == MotionEvent.ACTION_DOWN){
			
			// Half-open bounds of the board in pixels; e.g. with border 40 and gemSize 166, x =
			// 300 gives column (300-40)/166 = 1.
			if ((event.getX()>=border)&&(event.getY()>=border)&&(event.getX()<border+gemSize*size)&&(event.getY()<border+gemSize*size))
			{
				//mostrar gema en una casilla vacía
				if (board[(int)(event.getX()-border)/gemSize][(int)(event.getY()-border)/gemSize].getLevel()<0)
				{
					// The preview is snapped to the cell's top-left corner, and touchdown keeps
					// the cell so later moves can be compared with it.
					show1.setLevel(toInsert1.getLevel());
					show1.setPosX((int)(event.getX()-border)/gemSize*gemSize+border);
					show1.setPosY((int)(event.getY()-border)/gemSize*gemSize+border);
					touchdown = new Point((int)(event.getX()-border)/gemSize, (int)(event.getY()-border)/gemSize);
				}
			}
			
			else if ((event.getX()>=img.getPosStorage().x)&&(event.getY()>=img.getPosStorage().y)&&(event.getX()<=img.getPosStorage().x+gemSize*2)&&(event.getY()<=img.getPosStorage().y+gemSize)){

				//almacenar o intercambiar gemas
				if (storage1.getLevel() < 0)
				{
					// With storage empty, the current pair moves into it and a fresh pair is
					// drawn; when full, the two pairs are swapped below.
					storage1.setLevel(toInsert1.getLevel());
					storage2.setLevel(toInsert2.getLevel());
					createGemsToInsert();
				}
				else
				{
					int temp1 = toInsert1.getLevel();
					int temp2 = toInsert2.getLevel();
					
					toInsert1.setLevel(storage1.getLevel());
					toInsert2.setLevel(storage2.getLevel());
					
					storage1.setLevel(temp1);
					storage2.setLevel(temp2);
				}
			}
		}
		else if (event.getAction() == MotionEvent.ACTION_MOVE){
			
			// Acts only after a preview started and the finger has left the first cell. Right is
			// tested before left, then down, then up, so a diagonal drag picks the horizontal
			// side. show2 is placed only if that neighbour is empty, and once set it stays until
			// release even if the finger returns.
			if ((show1.getLevel() >= 0)&&((touchdown.x != (int)(event.getX()-border)/gemSize)||(touchdown.y != (int)(event.getY()-border)/gemSize))){
				
				//mover gema derecha
				if (((int)(event.getX()-border)/gemSize > touchdown.x)&&(touchdown.x < size-1))
				{
					// The touchdown.x < size-1 test above keeps this index inside the grid; each
					// branch guards its own edge the same way.
					if (board[touchdown.x+1][touchdown.y].getLevel()<0)
					{
						show2.setLevel(toInsert2.getLevel());
						show2.setPosX(show1.getPosX()+gemSize);
						show2.setPosY(show1.getPosY());
					}
				}
				//mover gema izquierda
				else if (((int)(event.getX()-border)/gemSize < touchdown.x)&&(touchdown.x > 0))
				{
					if (board[touchdown.x-1][touchdown.y].getLevel()<0)
					{
						show2.setLevel(toInsert2.getLevel());
						show2.setPosX(show1.getPosX()-gemSize);
						show2.setPosY(show1.getPosY());
					}
				}

				else if (((int)(event.getY()-border)/gemSize > touchdown.y)&&(touchdown.y < size-1))
				{
					if (board[touchdown.x][touchdown.y+1].getLevel()<0)
					{
						show2.setLevel(toInsert2.getLevel());
						show2.setPosX(show1.getPosX());
						show2.setPosY(show1.getPosY()+gemSize);
					}
				}
				else if (((int)(event.getY()-border)/gemSize < touchdown.y)&&(touchdown.y > 0))
				{
					if (board[touchdown.x][touchdown.y-1].getLevel()<0)
					{
						show2.setLevel(toInsert2.getLevel());
						show2.setPosX(show1.getPosX());
						show2.setPosY(show1.getPosY()-gemSize);
					}
				}
			}
		}
		else if (event.getAction() == MotionEvent.ACTION_UP){
			
			//reanudar juego
			if (paused)
			{
				// While paused, any release resumes play, wherever it lands.
				changePaused();
			}
			//estados de salida
			else if (exit)
			{
				// Hit areas are the button bitmaps' bounds; releases outside both buttons leave
				// the dialog open.
				if ((event.getX()>=img.getPosNo().x)&&(event.getY()>=img.getPosNo().y)&&(event.getX()<=img.getPosNo().x+img.getNo().getWidth())&&(event.getY()<=img.getPosNo().y+img.getNo().getHeight()))
				{
					changeExit();
				}
				else if ((event.getX()>=img.getPosYes().x)&&(event.getY()>=img.getPosYes().y)&&(event.getX()<=img.getPosYes().x+img.getYes().getWidth())&&(event.getY()<=img.getPosYes().y+img.getYes().getHeight()))
				{
					// Saved before finishing so the next launch's loadGame can restore this game.
					saveGame();
					((Activity)getContext()).finish();
				}	
			}
			else
			{
				//colocar gemas
				if (show2.getLevel() >= 0){
					
					// Cells are recovered from the snapped preview positions, reversing the snap
					// done on touch-down and move.
					board[(show1.getPosX()-border)/gemSize][(show1.getPosY()-border)/gemSize].setLevel(toInsert1.getLevel());
					board[(show2.getPosX()-border)/gemSize][(show2.getPosY()-border)/gemSize].setLevel(toInsert2.getLevel());
					
					//joker placers (0 posibles)
					if (board[(show1.getPosX()-border)/gemSize][(show1.getPosY()-border)/gemSize].getLevel() == 0){
						Log.d("test", "es un 0 en el 1");
						// Tries every level from 0 to 9 at the cell and sizes the group with
						// checkTile, clearing the marks after each try so the next try and the
						// later check start unmarked. E.g. a 0 placed beside two level-3 gems
						// gives size 3 for level 3 and 1 for the rest, so it becomes 3. Neighbours
						// still fading are marked and do not count.
						int maxMatch = 0;
						int maxLevel = -1;
						for (int i = 0; i <= 9; i++){
							
							board[(show1.getPosX()-border)/gemSize][(show1.getPosY()-border)/gemSize].setLevel(i);
							
							ArrayList<int[]> actualMatch = checkTile((show1.getPosX()-border)/gemSize, (show1.getPosY()-border)/gemSize);
							
							for (int[] k : actualMatch){
								board[k[0]][k[1]].setMarked(false);
							}
							
							// Only a strictly larger group replaces the best, so on a tie the
							// lowest level wins; checkTile always counts the cell itself, so a
							// joker that joins no group keeps level 0.
							if (maxMatch < actualMatch.size())
							{
								maxMatch = actualMatch.size();
								maxLevel = i;
							}
						}
						Log.d("test", "es un 0 en el 1 /"+maxLevel);
						
						board[(show1.getPosX()-border)/gemSize][(show1.getPosY()-border)/gemSize].setLevel(maxLevel);
					}
					
					// Resolved after the first cell has its final level, so that level can help
					// this cell's group; a freshly drawn pair holds at most one 0, since its two
					// levels differ.
					if (board[(show2.getPosX()-border)/gemSize][(show2.getPosY()-border)/gemSize].getLevel() == 0){
						Log.d("test", "es un 0 en el 2");
						int maxMatch = 0;
						int maxLevel = -1;
						for (int i = 0; i <= 9; i++){
							
							board[(show2.getPosX()-border)/gemSize][(show2.getPosY()-border)/gemSize].setLevel(i);
							
							ArrayList<int[]> actualMatch = checkTile((show2.getPosX()-border)/gemSize, (show2.getPosY()-border)/gemSize);
							
							for (int[] k : actualMatch){
								board[k[0]][k[1]].setMarked(false);
							}
							
							if (maxMatch < actualMatch.size())
							{
								maxMatch = actualMatch.size();
								maxLevel = i;
							}
						}
						Log.d("test", "es un 0 en el 2 /"+maxLevel);
						
						board[(show2.getPosX()-border)/gemSize][(show2.getPosY()-border)/gemSize].setLevel(maxLevel);
					}
					
					// If both cells join one group, the first check leaves the group marked, so
					// the second finds its cell marked, gets an empty list and adds no score.
					check((show1.getPosX()-border)/gemSize, (show1.getPosY()-border)/gemSize);
					check((show2.getPosX()-border)/gemSize, (show2.getPosY()-border)/gemSize);
					
					sounds.playPut(volume);
					
					//resetear gemas en juego
					show1.setLevel(-1);		
					show2.setLevel(-1);
					
					createGemsToInsert();
				}
				else {
					
					//resetear gema en juego
					show1.setLevel(-1);
				}
			}
		}
		return true;
	}
	
	/**
	 * Deletes first so cells emptied this tick already count as free in checkEnd.
	 */
	public void updateGame()
	{
		deleteGems();
		checkEnd();
	}
	
	private void createGemsToInsert()
	{
		// Levels 0 to 8; the second is drawn again until it differs from the first.
		toInsert1.setLevel(rand.nextInt(9));
		toInsert2.setLevel(rand.nextInt(9));
		
		while (toInsert2.getLevel() == toInsert1.getLevel())
		{	
			toInsert2.setLevel(rand.nextInt(9));
		}
	}	

	//reducir alpha de la animación de destrucción y vaciar las gemas destruidas
	private void deleteGems()
	{
		// Finished cells are collected and removed after the loop, because removing inside the
		// for-each would throw ConcurrentModificationException; removeAll matches the same array
		// objects.
		ArrayList<int[]> destroyedGems = new ArrayList<int[]>();
		for (int[] k : gemsToDestroy)
		{
			board[k[0]][k[1]].decreaseAlpha();
			// Each call lowers the alpha, and the cell is emptied once it drops to 10 or less.
			if (board[k[0]][k[1]].getAlpha() <= 10)
			{
					board[k[0]][k[1]].empty();
					destroyedGems.add(k);
			}	
		}
		gemsToDestroy.removeAll(destroyedGems);
	}
	
	/**
	 * Groups of three or more stay marked while fading, so later checkTile calls skip them;
	 * smaller groups are unmarked so they can join a later group.
	 */
	private void check(int i, int j)
	{
		//comprobar tile y destruir conjuntos de 3 o más
		ArrayList<int[]> marked = checkTile(i, j);
		if (marked.size() >= 3)
		{
			for (int[] k : marked)
			{
				// Every member of the group gets the pixel position of cell (i, j) as its end
				// point.
				board[k[0]][k[1]].setEndPoint(new int[]{board[i][j].getPosX(),board[i][j].getPosY()});
			}
			gemsToDestroy.addAll(marked);
			
			//puntuar
			score += Math.pow(5, marked.size()-2)*10;
			sounds.playJoin(volume);
		}
		else
		{
			for (int[] k : marked)
			{
				board[k[0]][k[1]].setMarked(false);
			}
		}
	}
	
	//resetear juego si no quedan dos huecos libres adyacentes
	private void checkEnd()
	{
		// Counts ordered pairs of neighbouring empty cells, so each free pair is counted twice; a
		// lone empty cell adds 0.
		int emptyGems = 0;
		//comprueba si quedan al menos 2 espacios libres al lado de otro
		for (int i = 0; i < size; i++)
		{	
			for (int j2 = 0; j2 < size; j2++)
			{
				if (board[i][j2].getLevel() == -1)
				{
					if ((i > 0)&&(board[i-1][j2].getLevel() == -1))
						emptyGems++;
					if ((i < size-1)&&(board[i+1][j2].getLevel() == -1))
						emptyGems++;
					if ((j2 > 0)&&(board[i][j2-1].getLevel() == -1))
						emptyGems++;
					if ((j2 < size-1)&&(board[i][j2+1].getLevel() == -1))
						emptyGems++;
				}
			}
		}
		// Ends only when no pair fits and nothing is still fading; the score goes to Scores and
		// newGame saves a fresh board.
		if ((emptyGems == 0) && (gemsToDestroy.isEmpty()))
		{
			//restart
			intent = new Intent(getContext(), Scores.class);
			Bundle bundle = new Bundle();
			bundle.putInt("score", score);
			intent.putExtras(bundle);
			getContext().startActivity(intent);
			newGame();
		}
	}
	
	//comprobar recursivamente los matches de cada gema
	private ArrayList<int[]> checkTile(int i, int j)
	{
		// Depth-first flood fill over the four neighbours of equal level. Marking a cell before
		// recursing stops it being visited twice, and the marks stay set, so the caller must clear
		// or keep them. An empty or already marked cell yields an empty list.
		ArrayList<int[]> marked = new ArrayList<int[]>();
		
		if ((board[i][j].getLevel() >= 0) && (!board[i][j].isMarked()))
		{
			int level = board[i][j].getLevel();
			board[i][j].setMarked(true);
			marked.add(new int[]{i,j});
			if (((i-1>=0)&&(level==board[i-1][j].getLevel())))
				marked.addAll(checkTile(i-1, j));
			if (((i+1<size)&&(level==board[i+1][j].getLevel())))
				marked.addAll(checkTile(i+1, j));
			if (((j-1>=0)&&(level==board[i][j-1].getLevel())))
				marked.addAll(checkTile(i, j-1));
			if (((j+1<size)&&(level==board[i][j+1].getLevel())))
				marked.addAll(checkTile(i, j+1));
		}
		return marked;
	}
	
	//salvar nivel del tablero, almacenamientos y current
	public void saveGame()
	{
		try {
			
			// Stores 36 board characters column by column ("e" for empty, else one digit), then
			// two current digits, then two storage characters, for size*size+4 = 40 in all, which
			// is the buffer loadGame reads. Each level must be a single digit.
			String savegame = "";
			//create savegame string and add it to file
			for (int i = 0; i < size; i++)
			{
				for (int j = 0; j < size; j++)
				{
					if (board[i][j].getLevel() == -1)
						savegame += "e";
					else
						savegame += board[i][j].getLevel();
				}
			}	
			
			savegame += toInsert1.getLevel();
			savegame += toInsert2.getLevel();
			
			if (storage1.getLevel() == -1)
				savegame +="e";
			else
				savegame +=storage1.getLevel();
			
			if (storage2.getLevel() == -1)
				savegame +="e";
			else
				savegame +=storage2.getLevel();
			
			FileOutputStream fOut = getContext().openFileOutput("savegame.dat", Context.MODE_PRIVATE);
			
			OutputStreamWriter osw = new OutputStreamWriter(fOut);
			osw.write(savegame);
			osw.flush();
			osw.close();
			
			//guarda el score
			String stringScore = score+"";
			// Padded with "e" to 9 characters, e.g. 1250 becomes "1250eeeee"; loadGame strips the
			// padding.
			while(stringScore.length() < 9)
			{
				stringScore += "e";
			}
		
			fOut = getContext().openFileOutput("score.dat", Context.MODE_PRIVATE);
			osw = new OutputStreamWriter(fOut);
			osw.write(stringScore);
			osw.flush();
			osw.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	//carga el juego guardado
	public boolean loadGame()
	{
		// Returns false, so the constructor starts a new game, when the file cannot be opened or
		// when it begins with "nn".
		boolean result = false;

		try {
			FileInputStream fIn = getContext().openFileInput("savegame.dat");
			InputStreamReader isr = new InputStreamReader(fIn);
			char[] inputBuffer = new char[size*size+4];
			isr.read(inputBuffer);
			isr.close();
			String savegame = new String(inputBuffer);
			
			int counter = 0;
			
			// Reads the cells in the same column-by-column order saveGame wrote them, advancing
			// counter one character per value.
			if (!savegame.substring(counter, counter+2).equals("nn")){
				
				//cargar tablero
				for (int i = 0; i < size; i++){
					
					for (int j = 0; j < size; j++){
						
						if (savegame.substring(counter, counter+1).equals("e")){
							
							board[i][j].setLevel(-1);
						}
						else {
							
							board[i][j].setLevel(Integer.valueOf(savegame.substring(counter, counter+1)));
						}
						counter++;
					}	
				}
				
				//cargar gemas actuales y almacenes
				toInsert1.setLevel(Integer.valueOf(savegame.substring(counter, counter+1)));
				counter++;
				
				toInsert2.setLevel(Integer.valueOf(savegame.substring(counter, counter+1)));
				counter++;
				
				if (savegame.substring(counter, counter+1).equals("e")){
					
					storage1.setLevel(-1);
				}
				else {

					storage1.setLevel(Integer.valueOf(savegame.substring(counter, counter+1)));
				}
				counter++;
				
				if (savegame.substring(counter, counter+1).equals("e")){
					
					storage2.setLevel(-1);
				}
				else {

					storage2.setLevel(Integer.valueOf(savegame.substring(counter, counter+1)));
				}
				counter++;
				
				//cargar score
				fIn = getContext().openFileInput("score.dat");
				isr = new InputStreamReader(fIn);
				inputBuffer = new char[9];
				isr.read(inputBuffer);
				isr.close();
				// Removes the "e" padding before parsing, e.g. "1250eeeee" gives 1250.
				score = Integer.valueOf(new String(inputBuffer).replaceAll("e", ""));
				
				
				result = true;
			}
		}catch (IOException ioe) {
			ioe.printStackTrace();
		}
		return result;	
	}
	
	public boolean loadVolume(){
		
		// Every path overwrites this default: "e" gives true, any other first character or a
		// missing file gives false.
		boolean result = true;

		try {
			FileInputStream fIn = getContext().openFileInput("settings.dat");
			InputStreamReader isr = new InputStreamReader(fIn);
			char[] inputBuffer = new char[1];
			isr.read(inputBuffer);
			isr.close();
			
			if (new String(inputBuffer).equals("e"))
			{
				result = true;
			}
			else
			{
				result = false;
			}
			}catch (IOException ioe) {
				ioe.printStackTrace();
				result = false;
			}
		return result;	
	}
	
 //_____##### getters & setters #####_____
	public int getBorder() {
		return border;
	}

	/**
	 * Gems keep the pixel positions built from the old value, while touch handling divides with
	 * the new one.
	 */
	public void setBorder(int border) {
		this.border = border;
	}

	public int getGemSize() {
		return gemSize;
	}

	/**
	 * As with border, existing Gem positions are not recomputed.
	 */
	public void setGemSize(int gemSize) {
		this.gemSize = gemSize;
	}

	public int getScore() {
		return score;
	}

	public void setScore(int score) {
		this.score = score;
	}

	public int getSize() {
		return size;
	}

	public boolean isExit() {
		return exit;
	}

	public void setExit(boolean exit) {
		this.exit = exit;
	}

	public boolean isPaused() {
		return paused;
	}

	public void setPaused(boolean paused) {
		this.paused = paused;
	}

	public void changeExit()
	{
		// Toggled off by the No button in onTouchEvent.
		this.exit = !this.exit;
	}
	
	public void changePaused()
	{
		// Toggled off by any finger lift while paused.
		this.paused = !this.paused;
	}
}
