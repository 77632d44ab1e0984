/*
 * Builds the day edit form and relays user actions to a DayFormCallbacks presenter. Tapping the
 * date row asks for a date picker; tapping a style tile marks it checked and passes its child
 * index as the style id. Check box changes and date taps are reported to the hosting context when
 * it is an EventTracker. Callers push state in through the setters and read memo and flags back
 * through the getters.
 */
package net.garsatix.days.ui;

import android.app.Activity;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.DateFormat;
import java.util.Calendar;

import net.garsatix.days.R;
import net.garsatix.days.auth.DisplayUtils;

final class DayFormView implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
	View root;
	HorizontalScrollView stylesScroll;
	EditText memoEdit;
	private TextView dateText;
	private LinearLayout stylesLayout;
	private CheckBox notificationCheck;
	private CheckBox startOneCheck;
	private View selectedStyle;
	private DayFormCallbacks presenter;

	public DayFormView(Activity activity, DayFormCallbacks presenter) {
		this.presenter = presenter;
		final LayoutInflater inflater = activity.getLayoutInflater();
		root = inflater.inflate(R.layout.activity_day_form, null);
		final View form = root.findViewById(R.id.form);
		final View day = form.findViewById(R.id.day);
		day.setOnClickListener(this);
		dateText = (TextView) day.findViewById(R.id.date);
		memoEdit = (EditText) form.findViewById(R.id.memo);

		notificationCheck = (CheckBox) form.findViewById(R.id.notification);
		notificationCheck.setOnCheckedChangeListener(this);
		startOneCheck = (CheckBox) form.findViewById(R.id.start_one);
		startOneCheck.setOnCheckedChangeListener(this);

		setupStyles();
	}

	/**
	 * Adds one tile per skin in skin order, so a tile's child index equals its skin index;
	 * selectStyle and the click handler rely on that match. All tiles share one square
	 * LayoutParams with a gap on the right.
	 */
	private void setupStyles() {
		int size = (int) root.getResources().getDimension(R.dimen.style_size);
		int gap = (int) root.getResources().getDimension(R.dimen.style_gap);
		stylesScroll = (HorizontalScrollView) root.findViewById(R.id.bottom);
		stylesLayout = (LinearLayout) stylesScroll.findViewById(R.id.styles);
		LayoutInflater inflater = LayoutInflater.from(root.getContext());
		int count = Skin.getCount();
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
		params.rightMargin = gap;
		Skin[] skins = Skin.getSkins();
		for (int i = 0; i < count; i++) {
			View v = inflater.inflate(R.layout.list_item_style, null);
			v.setLayoutParams(params);
			v.setOnClickListener(this);
			StyleItemHolder holder = new StyleItemHolder(v);
			v.setTag(holder);
			StyleGridAdapter.bindHolder(holder, skins[i], false);
			stylesLayout.addView(v);
		}
	}

	public void showKeyboard() {
		// The keyboard request runs 100 ms later on the UI thread through ShowKeyboardRunnable.
		memoEdit.postDelayed(new ShowKeyboardRunnable(this), 100);
	}

	public void selectStyle(int styleId) {
		selectStyleAndScroll(styleId, true);
	}

	private void selectStyleAndScroll(int styleId, boolean scrollIt) {
		// Clears the check mark on the previous tile before marking the new one, so at most one
		// tile shows as checked.
		if (selectedStyle != null) {
			StyleItemHolder holder = (StyleItemHolder) selectedStyle.getTag();
			holder.checkedView.setVisibility(View.GONE);
		}
		View style = stylesLayout.getChildAt(styleId);
		StyleItemHolder holder = (StyleItemHolder) style.getTag();
		holder.checkedView.setVisibility(View.VISIBLE);
		selectedStyle = style;

		if (scrollIt) {
			Resources res = root.getContext().getResources();
			float size = res.getDimension(R.dimen.style_size);
			float gap = res.getDimension(R.dimen.style_gap);
			// Offset that centers the tile: its center lies at (size + gap) * (index + 0.5), and
			// half the display width is taken off. E.g. size 60, gap 10, index 5, width 320: 70 *
			// 5.5 = 385, minus 160 gives 225.
			int scrollX = (int) (((size + gap) * (0.5f + styleId)) - (DisplayUtils.getDisplayWidth(root.getContext()) / 2));
			// Tiles whose center falls in the first half screen give zero or less and leave the
			// scroll as it is.
			if (scrollX > 0) {
				stylesScroll.post(new ScrollStylesRunnable(this, scrollX));
			}
		}
	}

	@Override
	public void onClick(final View v) {
		// Only the date row has a case here; style tiles fall through to the parent check below.
		switch (v.getId()) {
		case R.id.day:
			presenter.showDatePicker();
			if (v.getContext() instanceof EventTracker) {
				((EventTracker) v.getContext()).trackEvent(UiCategory.ui_action.toString(), UiEventType.button_click.toString(), UiElement.input_day.toString(), null);
			}
			break;
		}

		// A tile is recognised by its parent being the styles row; its index there is the style
		// id.
		if (v.getParent() instanceof LinearLayout && ((LinearLayout) v.getParent()).getId() == R.id.styles) {
			int styleId = ((LinearLayout) v.getParent()).indexOfChild(v);
			// Taps never scroll; only selectStyle centers the row.
			selectStyleAndScroll(styleId, false);
			presenter.setStyleId(styleId);
		}
	}

	public void setMemo(String memo) {
		memoEdit.setText(memo);
	}

	public void setDate(Calendar date) {
		String text = DateFormat.getDateInstance().format(date.getTime());
		dateText.setText(text);
	}

	public void setNotification(boolean isChecked) {
		notificationCheck.setChecked(isChecked);
	}

	public void shakeMemo() {
		memoEdit.startAnimation(AnimationUtils.loadAnimation(memoEdit.getContext(), R.anim.shake));
	}

	public void setStartOne(boolean b) {
		startOneCheck.setChecked(b);
	}

	public String getMemo() {
		return memoEdit.getText().toString();
	}

	public View getRootView() {
		return root;
	}

	public boolean isNotification() {
		return notificationCheck.isChecked();
	}

	public boolean isStartOne() {
		return startOneCheck.isChecked();
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Stays null for any other button, which then reports nothing.
		UiElement enumValue = null;
		switch(buttonView.getId()) {
		case R.id.notification:
			enumValue = UiElement.notification;
			break;
		case R.id.start_one:
			enumValue = UiElement.startOne;
			break;
		}
		// The event value is 1 when checked and -1 when unchecked.
		if (enumValue != null && buttonView.getContext() instanceof EventTracker) {
			((EventTracker) buttonView.getContext()).trackEvent(UiCategory.ui_action.toString(), UiEventType.check_change.toString(), enumValue.toString(), (long) (isChecked ? 1 : -1));
		}
	}
}
