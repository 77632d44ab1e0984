/*
 * Text view that applies one shared typeface from the app's assets in every constructor. The font
 * is loaded once, when the class is initialized, and getDayTypeface exposes the same instance.
 */
package net.garsatix.days.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import net.garsatix.days.DaysApplication;

public class DayTextView extends TextView {

	private static Typeface typeface = Typeface.createFromAsset(DaysApplication.getInstance().getAssets(), "fonts/VAGRNDED.TTF");

	public DayTextView(Context context) {
		super(context);
		setTypeface(typeface);
	}

	public DayTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setTypeface(typeface);
	}

	public DayTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setTypeface(typeface);
	}
	
	public static Typeface getDayTypeface() {
		return typeface;
	}

}
