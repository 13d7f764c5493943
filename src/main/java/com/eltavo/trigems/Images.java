/*
 * Loads and scales the game's bitmaps once and works out fixed screen positions for the side panel
 * and the yes/no dialog. getInstance builds the object on its first call from the Game's gem size
 * and border plus the w and h passed in. Later calls return that same object and ignore their
 * arguments. getImage maps a gem level to its bitmap. The getters hand out the stored Bitmap and
 * Point objects themselves, so changing a returned Point moves that element for every caller.
 */
package com.eltavo.trigems;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;

public class Images {

	/**
	 * Shared instance. It stays null until the first getInstance call creates it.
	 */
	private static Images instance = null;

	private Bitmap level0;
	private Bitmap level1;
	private Bitmap level2;
	private Bitmap level3;
	private Bitmap level4;
	private Bitmap level5;
	private Bitmap level6;
	private Bitmap level7;
	private Bitmap level8;
	private Bitmap level9;
	private Bitmap bg1;
	private Bitmap bg2;
	private Bitmap sign;
	private Bitmap yes;
	private Bitmap no;

	private Point posScoreText = new Point();
	private Point posCurrentText = new Point();
	private Point posStorageText = new Point();
	private Point posScore = new Point();
	private Point posCurrent = new Point();
	private Point posStorage = new Point();
	private Point posSign = new Point();
	private Point posYes = new Point();
	private Point posNo = new Point();

	/**
	 * Gem bitmaps are squares one gem size wide. The two backgrounds and the sign are h by h
	 * squares. Each decode and scale runs once per instance, so construction is the costly step.
	 */
	public Images(Game game, int w, int h) {
		level0 = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(game.getResources(), R.drawable.level0),
				game.getGemSize(), game.getGemSize(), true);
		level1 = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(game.getResources(), R.drawable.level1),
				game.getGemSize(), game.getGemSize(), true);
		level2 = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(game.getResources(), R.drawable.level2),
				game.getGemSize(), game.getGemSize(), true);
		level3 = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(game.getResources(), R.drawable.level3),
				game.getGemSize(), game.getGemSize(), true);
		level4 = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(game.getResources(), R.drawable.level4),
				game.getGemSize(), game.getGemSize(), true);
		level5 = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(game.getResources(), R.drawable.level5),
				game.getGemSize(), game.getGemSize(), true);
		level6 = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(game.getResources(), R.drawable.level6),
				game.getGemSize(), game.getGemSize(), true);
		level7 = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(game.getResources(), R.drawable.level7),
				game.getGemSize(), game.getGemSize(), true);
		level8 = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(game.getResources(), R.drawable.level8),
				game.getGemSize(), game.getGemSize(), true);
		level9 = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(game.getResources(), R.drawable.level9),
				game.getGemSize(), game.getGemSize(), true);
		bg1 = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(game.getResources(), R.drawable.background1), h, h,
				true);
		bg2 = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(game.getResources(), R.drawable.background2), h, h,
				true);
		sign = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(game.getResources(), R.drawable.sign), h, h, true);

		// Panel texts sit in one column at x = border + h, stacked one gem size apart in the order
		// label, value, label, value, label, value. With border 10, gemSize 40 and h 480, the
		// score label is at (490, 10), the score at (490, 50) and the storage value at (490, 210).
		posScoreText.set(game.getBorder() + h, game.getBorder());
		posCurrentText.set(game.getBorder() + h, game.getBorder() + game.getGemSize() * 2);
		posStorageText.set(game.getBorder() + h, game.getBorder() + game.getGemSize() * 4);
		posScore.set(game.getBorder() + h, game.getBorder() + game.getGemSize());
		posCurrent.set(game.getBorder() + h, game.getBorder() + game.getGemSize() * 3);
		posStorage.set(game.getBorder() + h, game.getBorder() + game.getGemSize() * 5);

		// The default locale's language code picks the Spanish or the English yes/no pictures.
		// Both are scaled to gem-size height and keep their aspect ratio. The width is multiplied
		// before dividing, so integer division loses less. A 200 by 100 picture with gemSize 40
		// becomes 80 by 40.
		if (java.util.Locale.getDefault().getLanguage().equals("es")) {
			yes = BitmapFactory.decodeResource(game.getResources(), R.drawable.yeses);
			yes = Bitmap.createScaledBitmap(yes, game.getGemSize() * yes.getWidth() / yes.getHeight(),
					game.getGemSize(), true);

			no = BitmapFactory.decodeResource(game.getResources(), R.drawable.noes);
			no = Bitmap.createScaledBitmap(no, game.getGemSize() * no.getWidth() / no.getHeight(), game.getGemSize(),
					true);
		} else {
			yes = BitmapFactory.decodeResource(game.getResources(), R.drawable.yesen);
			yes = Bitmap.createScaledBitmap(yes, game.getGemSize() * yes.getWidth() / yes.getHeight(),
					game.getGemSize(), true);

			no = BitmapFactory.decodeResource(game.getResources(), R.drawable.noen);
			no = Bitmap.createScaledBitmap(no, game.getGemSize() * no.getWidth() / no.getHeight(), game.getGemSize(),
					true);
		}

		// The sign is centred horizontally at the top. With w 800 and h 480 the sign is 480 wide,
		// so x = 400 - 240 = 160. Yes ends one border left of the centre and no starts one border
		// right of it, both at half the height.
		posSign.set((w / 2) - sign.getWidth() / 2, 0);
		posYes.set((w / 2) - yes.getWidth() - game.getBorder(), h / 2);
		posNo.set((w / 2) + game.getBorder(), h / 2);
	}

	/**
	 * Not synchronized. The first caller's game, w and h decide what every later caller receives.
	 */
	public static Images getInstance(Game game, int w, int h) {
		if (instance == null) {
			instance = new Images(game, w, h);
		}
		return instance;
	}

	/**
	 * Levels 0 to 9 map to their gem bitmaps. Any other value, such as the -1 set by Gem.empty,
	 * yields bg2.
	 */
	public Bitmap getImage(int level) {
		Bitmap image;

		switch (level) {
		case 0:
			image = level0;
			break;
		case 1:
			image = level1;
			break;
		case 2:
			image = level2;
			break;
		case 3:
			image = level3;
			break;
		case 4:
			image = level4;
			break;
		case 5:
			image = level5;
			break;
		case 6:
			image = level6;
			break;
		case 7:
			image = level7;
			break;
		case 8:
			image = level8;
			break;
		case 9:
			image = level9;
			break;
		default:
			image = bg2;
			break;
		}

		return image;
	}

	public Bitmap getBg1() {
		return bg1;
	}

	public void setBg1(Bitmap bg1) {
		this.bg1 = bg1;
	}

	public Bitmap getBg2() {
		return bg2;
	}

	public void setBg2(Bitmap bg2) {
		this.bg2 = bg2;
	}

	public Point getPosScoreText() {
		return posScoreText;
	}

	public void setPosScoreText(Point posScoreText) {
		this.posScoreText = posScoreText;
	}

	public Point getPosCurrentText() {
		return posCurrentText;
	}

	public void setPosCurrentText(Point posCurrentText) {
		this.posCurrentText = posCurrentText;
	}

	public Point getPosStorageText() {
		return posStorageText;
	}

	public void setPosStorageText(Point posStorageText) {
		this.posStorageText = posStorageText;
	}

	public Point getPosScore() {
		return posScore;
	}

	public void setPosScore(Point posScore) {
		this.posScore = posScore;
	}

	public Point getPosCurrent() {
		return posCurrent;
	}

	public void setPosCurrent(Point posCurrent) {
		this.posCurrent = posCurrent;
	}

	public Point getPosStorage() {
		return posStorage;
	}

	public void setPosStorage(Point posStorage) {
		this.posStorage = posStorage;
	}

	public Bitmap getSign() {
		return sign;
	}

	public void setSign(Bitmap sign) {
		this.sign = sign;
	}

	public Bitmap getYes() {
		return yes;
	}

	public void setYes(Bitmap yes) {
		this.yes = yes;
	}

	public Bitmap getNo() {
		return no;
	}

	public void setNo(Bitmap no) {
		this.no = no;
	}

	public Point getPosSign() {
		return posSign;
	}

	public void setPosSign(Point posSign) {
		this.posSign = posSign;
	}

	public Point getPosYes() {
		return posYes;
	}

	public void setPosYes(Point posYes) {
		this.posYes = posYes;
	}

	public Point getPosNo() {
		return posNo;
	}

	public void setPosNo(Point posNo) {
		this.posNo = posNo;
	}

}
