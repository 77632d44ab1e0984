/*
 * Lets the user pick a day for a home screen widget from a grid shown in a dialog-sized window.
 * Days come from a cursor loader with id 0, which DayChangeObserver reloads on any change under
 * the days URI; the observer is registered in onAttach and unregistered in onDetach. onViewCreated
 * sizes the window and the grid and finds the opacity seek bar before onActivityCreated builds the
 * adapter from that bar's progress. A click saves the chosen day and alpha, refreshes the widget
 * and finishes the activity with RESULT_OK.
 */
package net.garsatix.days.appwidget;

import android.annotation.TargetApi;
import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.CursorAdapter;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.SeekBar;

import net.garsatix.days.R;
import net.garsatix.days.auth.AndroidVersions;
import net.garsatix.days.provider.DayContract;
import net.garsatix.days.ui.BaseListFragment;
import net.garsatix.days.ui.DayCursorUtils;
import net.garsatix.days.ui.UiCategory;
import net.garsatix.days.ui.UiElement;
import net.garsatix.days.ui.UiEventType;
import net.garsatix.days.widget.GridViewCompat;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public final class DaySelectFragment extends BaseListFragment implements LoaderManager.LoaderCallbacks {

	/**
	 * Window width in pixels, chosen in onViewCreated and then used to fit the grid columns.
	 */
	private float dialogWidth;
	
	/**
	 * Passes the widget id through the fragment arguments so onCreate can read it back.
	 */
	public static Fragment newInstance(int appWidgetId) {
		DaySelectFragment fragment = new DaySelectFragment();
		
		Bundle arguments = new Bundle();
		arguments.putInt("appWidgetId", appWidgetId);
		fragment.setArguments(arguments);
		
		return fragment;
	}
	
	DayCursorAdapter dayAdapter;
	private SeekBar opacitySeekBar;
	private int appWidgetId;
	private WidgetSetting widgetConfig;
	/**
	 * Created with a Handler on the thread that constructs the fragment, so onChange is delivered
	 * on that thread.
	 */
	private final DayChangeObserver observer = new DayChangeObserver(this, new Handler());
    
    @Override
    public void onListItemClick(AbsListView l, View v, int position, long id) {
    	super.onListItemClick(l, v, position, id);
    	
    	final Activity activity = getActivity();
    	
    	// Reads the id from the grid's checked position, not from the clicked position, so it
    	// relies on the single choice mode set in onViewCreated.
    	final long itemId = dayAdapter.getItemId(
    			((GridViewCompat) getListView()).getCheckedItemPosition());
    	final float alpha = dayAdapter.getAlpha();
    	
        // Save the configuration
        ExampleAppWidgetConfigure.saveSettings(getActivity(),
        		appWidgetId, itemId, alpha);

        // It is the responsibility of the configuration activity to update the app widget
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(activity);
        ExampleAppWidgetProvider.updateAppWidget(activity, appWidgetManager, appWidgetId);

		// Make sure we pass back the original appWidgetId
        Intent resultValue = new Intent();
        resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        getActivity().setResult(Activity.RESULT_OK, resultValue);
        getActivity().finish();
        
        trackEvent(UiCategory.ui_action.toString(),
        		UiEventType.item_select.toString(),
        		UiElement.appwidget.toString(),
        		Long.valueOf(position));
    }

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		dayAdapter = new DayCursorAdapter(getActivity());
		// opacitySeekBar is already set because onViewCreated runs before onActivityCreated.
		// Progress from 0 to 100 becomes an alpha from 0 to 1; for example, 70 gives 0.7.
		dayAdapter.setAlpha(opacitySeekBar.getProgress() / 100f);
		setListAdapter(dayAdapter);
		
		// Id 0 is the id that DayChangeObserver looks up to force a reload.
		getLoaderManager().initLoader(0, null, this);
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		
		// Registered with descendants set to true, so changes to single-day URIs also trigger a
		// reload.
		activity.getContentResolver()
			.registerContentObserver(DayContract.daysUri, true, observer);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		final Bundle arguments = getArguments();
		appWidgetId = arguments.getInt("appWidgetId");
		// Only the stored opacity percent from these settings is used, to seed the seek bar.
		widgetConfig = ExampleAppWidgetConfigure.loadSettings(getActivity(), appWidgetId);
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle b) {
		// Selects days not marked deleted, highest sequence first.
		return new CursorLoader(getActivity(), DayContract.daysUri, DayCursorUtils.getColumns(), "NOT day_deleted", null, "day_sequence DESC");
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		setContainerIds();
		return inflater.inflate(R.layout.fragment_select_day, container, false);
	}

	@Override
	public void onDetach() {
		super.onDetach();
		
		getActivity().getContentResolver().unregisterContentObserver(observer);
	}

	@Override
	public void onLoadFinished(Loader loader, Object data) {
		((CursorAdapter) adapter).swapCursor((Cursor) data);
		
		if (isResumed()) {
			setListShown(true, true);
		} else {
			setListShown(true, false);
		}
	}

	/**
	 * Drops the adapter's cursor so the reset loader's cursor is no longer used.
	 */
	@Override
	public void onLoaderReset(Loader loader) {
		((CursorAdapter) adapter).swapCursor(null);
	}
 
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		final Display display = getActivity().getWindowManager().getDefaultDisplay();
		
		int displayWidth, displayHeight;
		
		if (AndroidVersions.supportsDisplaySize()) {
			Point size = new Point();
			display.getSize(size);
			displayWidth = size.x;
			displayHeight = size.y;
		} else {
			displayWidth = display.getWidth();
			displayHeight = display.getHeight();
		}
		
		final float minMargin = getResources().getDimension(R.dimen.select_day_dialog_min_margin); 
		final float maxWidth = getResources().getDimension(R.dimen.select_day_dialog_max_width); 
		final float maxHeight = getResources().getDimension(R.dimen.select_day_dialog_max_height); 
		
		float dialogHeight;
		
		float usableWidth = displayWidth - 2 * minMargin;
		float usableHeight = displayHeight - 2 * minMargin;
		
		// Leaves at least minMargin on each side and caps the result at the maximum. For example,
		// a 720 px display with a 16 px margin gives 688, which a 600 px maximum lowers to 600.
		// Height follows the same rule.
		dialogWidth = usableWidth > maxWidth ? maxWidth : usableWidth;
		dialogHeight = usableHeight > maxHeight ? maxHeight : usableHeight;
		
		getActivity().getWindow().setLayout((int) dialogWidth, (int) dialogHeight);
		
		final GridViewCompat grid = (GridViewCompat) getListView();
		// An empty ColorDrawable replaces the default selector highlight.
		grid.setSelector(new ColorDrawable());
		grid.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		
		opacitySeekBar = (SeekBar) view.findViewById(R.id.opacity);
		
		// Seeds the stored opacity only on first creation; on recreation the seek bar keeps the
		// progress it saved itself.
		if (savedInstanceState == null) {
			opacitySeekBar.setProgress(widgetConfig.getOpacityPercent());
		}
		opacitySeekBar.setOnSeekBarChangeListener(new OpacitySeekBarListener(this));
		// The seek bar and its title are hidden, but the bar's progress still sets the adapter's
		// alpha.
		opacitySeekBar.setVisibility(View.GONE);
		view.findViewById(R.id.opacity_title).setVisibility(View.GONE);

		// Fit as many columns as possible into the dialog width and spread the remaining space evenly
		Resources resources = getActivity().getResources();
		final int width = (int) dialogWidth;
		final float size = resources.getDimension(R.dimen.select_day_size);
		final float gap = resources.getDimension(R.dimen.select_day_gap);
		// With width 600, size 100 and gap 10: num = (600 - 10) / 110 = 5, col = (600 - 50 - 10) /
		// 5 = 108, and gap2 = (600 - 540) / 6 = 10. Five 108 px columns with six 10 px gaps fill
		// exactly 600.
		final int num = (int) ((width - gap) / (size + gap));
		final int col = (int) ((width - num * gap - gap) / num);
		final int gap2 = (width - col * num) / (num + 1);
		
		grid.setNumColumns(num);
		grid.setColumnWidth(col);
		grid.setHorizontalSpacing(gap2);
		grid.setVerticalSpacing(gap2);
		// The same gap is used as padding so the outer edges match the spacing between columns.
		grid.setPadding(gap2, gap2, gap2, gap2);
	}
}
