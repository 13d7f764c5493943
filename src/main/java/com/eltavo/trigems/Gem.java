/*
 * Holds one board cell's gem: its level, its position, an alpha used for fading, and a marked
 * flag. getPaint turns the alpha into a black Paint for drawing.
 */
package com.eltavo.trigems;

import android.graphics.Paint;

public class Gem {
	
	private int level;
	private int posX;
	private int posY;
	private int alpha;
	private boolean marked;
	private int[] endPoint;

	public Gem(int level, int posX, int posY) {
		this.level = level;
		this.posX = posX;
		this.posY = posY;
		alpha = 255;
		marked = false;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public int getAlpha() {
		return alpha;
	}

	public void setAlpha(int alpha) {
		this.alpha = alpha;
	}

	public int getPosX() {
		return posX;
	}

	public void setPosX(int posX) {
		this.posX = posX;
	}

	public int getPosY() {
		return posY;
	}

	public void setPosY(int posY) {
		this.posY = posY;
	}

	public Paint getPaint() {
		Paint p = new Paint();
		p.setARGB(alpha, 0, 0, 0);
		return p;
	}

	public boolean isMarked() {
		return marked;
	}

	public void setMarked(boolean marked) {
		this.marked = marked;
	}

	public void setEndPoint(int[] endPoint) {
		this.endPoint = endPoint;
	}
	
	/**
	 * Fades in steps of 10 from 255. After 25 calls alpha is 5, and the 26th call clamps it to 0
	 * rather than letting it go negative.
	 */
	public void decreaseAlpha(){
		alpha -= 10;
		if(alpha <= 0){
			alpha = 0;
		}
	}
	
	/**
	 * Level -1 marks the cell as empty, and Images.getImage falls back to its default background
	 * for it.
	 */
	public void empty(){
		alpha = 255;
		marked = false;
		level = -1;
	}

}
