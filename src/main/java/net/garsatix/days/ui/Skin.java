/*
 * Fixed table of row skins, each pairing text colors with an image and a selector drawable. An
 * index into this table is the style id stored for a day, so getSkin, getCount and randomIndex all
 * work on the same positions, and the table order must stay stable.
 */
package net.garsatix.days.ui;

import java.util.Random;

import net.garsatix.days.R;

public final class Skin {
	/**
	 * Seventeen entries, indexed 0 to 16. Entries built with four arguments reuse the background
	 * color as the days color, and those with five set it separately.
	 */
	private static final Skin[] SKINS = new Skin[] {
		new Skin(0xFFFFFFFF, 0xFFFFF992, R.drawable.img_skin1, R.drawable.skin1_selector),
		new Skin(0xFFFFFFFF, 0xFFFFF992, R.drawable.img_skin2, R.drawable.skin2_selector),
		new Skin(0xFFFFFFFF, 0xFFFFF992, R.drawable.img_skin3, R.drawable.skin3_selector),
		new Skin(0xFFFFFFFF, 0xFFFFF992, R.drawable.img_skin4, R.drawable.skin4_selector),
		new Skin(0xFFFFFFFF, 0xFFFFF992, R.drawable.img_skin5, R.drawable.skin5_selector),
		new Skin(0xFFFFFFFF, 0xFFFFF992, R.drawable.img_skin6, R.drawable.skin6_selector),
		new Skin(0xFFFFFFFF, 0xFFFFF992, R.drawable.img_skin7, R.drawable.skin7_selector),
		new Skin(0xFF463539, 0xFFCA3C3C, R.drawable.img_skin8, R.drawable.skin8_selector),
		new Skin(0xFF463539, 0xFF463539, R.drawable.img_skin9, R.drawable.skin9_selector),
		new Skin(0xFFFFFFFF, 0xFFCA3C3C, R.drawable.img_skin10, R.drawable.skin10_selector),
		new Skin(0xFF463539, 0xFF2B519C, R.drawable.img_skin11, R.drawable.skin11_selector),
		new Skin(0xFFFFFFFF, 0xFF463539, R.drawable.img_skin12, R.drawable.skin12_selector),
		new Skin(0xFFFFFFFF, 0xFFFFFFFF, 0xFFCBDEEA, R.drawable.img_skin13, R.drawable.skin13_selector),
		new Skin(0xFF395C95, 0xFF395C95, 0xFFAFBDD2, R.drawable.img_skin14, R.drawable.skin14_selector),
		new Skin(0xFF7A7A7A, 0xFF693D3D, 0xFFA39F66, R.drawable.img_skin15, R.drawable.skin15_selector),
		new Skin(0xFFFFFFFF, 0xFFFFF992, 0xFFFFFFFF, R.drawable.img_skin16, R.drawable.skin16_selector),
		new Skin(0xFFFFFFFF, 0xFFFFFFFF, 0xFFE1D1C3, R.drawable.img_skin17, R.drawable.skin17_selector)
	};
	
	private int backgroundColor;
	private int memoColor;
	private int daysColor;
	private int imageRes;
	private int selectorRes;

	private Skin(int backgroundColor, int memoColor, int imageRes, int selectorRes) {
		this.backgroundColor = backgroundColor;
		this.memoColor = memoColor;
		this.daysColor = backgroundColor;
		this.imageRes = imageRes;
		this.selectorRes = selectorRes;
	}
	
	private Skin(int backgroundColor, int memoColor, int daysColor, int imageRes, int selectorRes) {
		this.backgroundColor = backgroundColor;
		this.memoColor = memoColor;
		this.daysColor = daysColor;
		this.imageRes = imageRes;
		this.selectorRes = selectorRes;
	}

	/**
	 * The position must lie from 0 to getCount() - 1, or the array access throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public static Skin getSkin(int position) {
		return SKINS[position];
	}
	
	/**
	 * Returns the table array itself rather than a copy.
	 */
	public static Skin[] getSkins() {
		return SKINS;
	}
	
	public static int getCount() {
		return SKINS.length;
	}
	
	/**
	 * A uniform pick from 0 to SKINS.length - 1; DayData uses it to choose a style for a new day.
	 */
	public static int randomIndex() {
		return new Random().nextInt(SKINS.length);
	}
	
	public int getBackgroundColor() {
		return backgroundColor;
	}
	
	public int getMemoColor() {
		return memoColor;
	}
	
	public int getDaysColor() {
		return daysColor;
	}
	
	public int getSelectorRes() {
		return selectorRes;
	}
	
	public int getImageRes() {
		return imageRes;
	}
}
