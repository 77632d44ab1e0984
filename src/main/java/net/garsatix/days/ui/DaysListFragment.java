/*
 * Shows the days that are not flagged day_deleted, highest day_sequence first, either as a grid or
 * as a drag-sort list, chosen by the "grid_type" argument read in onCreate. That flag decides
 * which list view onCreateView keeps, which adapter onActivityCreated builds, which long-click and
 * drag helpers onViewCreated attaches, and whether an options menu appears. A CursorLoader started
 * in onActivityCreated delivers cursors to the adapter, and a content observer is registered in
 * onAttach and removed in onDetach. Selection state lives in dayAdapter and is shared by the
 * click, long-click and edit-mode paths.
 */
package net.garsatix.days.ui;

import android.app.Activity;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.CursorAdapter;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;

import com.mobeta.android.dslv.DragSortListView;

import net.garsatix.days.R;
import net.garsatix.days.provider.DayContract;

public final class DaysListFragment extends BaseListFragment implements
		LoaderManager.LoaderCallbacks, AdapterView.OnItemLongClickListener {

	/**
	 * One instance per fragment, so the same object registered in onAttach can be unregistered in
	 * onDetach.
	 */
	private final ContentObserver contentObserver = new DayContentObserver(
			this, new Handler());
	/**
	 * Typed as the grid adapter but holds a DayAdapter in list mode, which is why reorder-mode
	 * calls first test instanceof DayAdapter.
	 */
	DragSortDayListAdapter dayAdapter;
	private ActionMode actionMode;
	/**
	 * Set in onCreate, before any view or adapter callback reads it.
	 */
	private boolean gridType;

	public static DaysListFragment newInstance() {
		Bundle bundle = new Bundle();
		// The layout choice is stored in the arguments, so a recreated fragment keeps the layout
		// it was created with even if the preference changes later.
		bundle.putBoolean("grid_type", GridViewPreference.getInstance().isGridView());
		final DaysListFragment fragment = new DaysListFragment();
		fragment.setArguments(bundle);
		return fragment;
	}

	/**
	 * Toggles edit mode. Outside reorder mode it starts a support action mode; inside reorder mode
	 * it finishes the current one. In grid mode the adapter is not a DayAdapter, so nothing
	 * happens.
	 */
	void startEditMode() {
		if (dayAdapter instanceof DayAdapter) {
			if (!((DayAdapter) dayAdapter).isReorderMode()) {
				ActionMode.Callback callback = new DayActionModeCallback((DragSortListView) getListView(), (DayAdapter) dayAdapter);
				actionMode = ((ActionBarActivity) getActivity()).startSupportActionMode(callback);
			} else {
				if (actionMode != null) {
					actionMode.finish();
				}
			}
		}
	}

	@Override
	public void onListItemClick(AbsListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		// While reordering, a tap does nothing. Otherwise a tap on the selected item only clears
		// the selection. A tap on any other item opens the form for that row id and clears any
		// existing selection.
		if (dayAdapter instanceof DayAdapter
				&& ((DayAdapter) dayAdapter).isReorderMode()) {
			// clicks are ignored while reordering
		} else {
			if (dayAdapter.isSelected(position)) {
				dayAdapter.setSelectedPosition(AbsListView.INVALID_POSITION);
				dayAdapter.notifyDataSetChanged();
				trackEvent(UiCategory.ui_action.toString(), UiEventType.button_click.toString(), UiElement.day_option_background.toString(), (long) position);
			} else {
				DayFormActivity.start(getActivity(), id);
				if (dayAdapter.hasSelection()) {
					dayAdapter.setSelectedPosition(AbsListView.INVALID_POSITION);
					dayAdapter.notifyDataSetChanged();
				}
				trackEvent(UiCategory.ui_action.toString(), UiEventType.button_click.toString(), UiElement.day.toString(), (long) position);
			}
		}
	}

	/**
	 * Position 0 holds the highest sequence because of the loader's descending sort.
	 */
	public void scrollToTop() {
		AbsListView listView = getListView();
		if (listView != null) {
			listView.setSelection(0);
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Only list mode gets a DayAdapter and a drag-scroll profile. Grid mode uses the plain
		// adapter with the grid item layout.
		if (gridType) {
			dayAdapter = new DragSortDayListAdapter(getActivity(), R.layout.grid_item_day);
		} else {
			dayAdapter = new DayAdapter(getActivity());
			((DragSortListView) getListView()).setDragScrollProfile(new DayDragSpeedListener(this));
		}
		setListAdapter(dayAdapter);
		// Loader id 0 with this fragment as the callbacks; on later calls an existing loader is
		// reused.
		getLoaderManager().initLoader(0, null, this);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful result for request code 1 scrolls back to the top.
		if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
			scrollToTop();
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Passing true also reports changes to URIs below daysUri.
		activity.getContentResolver().registerContentObserver(DayContract.daysUri, true,
				contentObserver);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		Bundle args = getArguments();
		// Missing arguments, or a missing key, fall back to the grid layout.
		gridType = args != null ? args.getBoolean("grid_type", true) : true;
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		// Rows whose day_deleted flag is set are filtered out in the query itself.
		return new CursorLoader(getActivity(), DayContract.daysUri,
				DayCursorUtils.getColumns(), "NOT day_deleted", null, "day_sequence DESC");
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		// Only the list layout inflates this menu, so grid mode never offers the edit action.
		if (!gridType) {
			inflater.inflate(R.menu.days_list, menu);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		setContainerIds();
		View view = inflater.inflate(R.layout.fragment_days_list, container, false);
		FrameLayout frameLayout = (FrameLayout) view
				.findViewById(R.id.listContainer);
		// The layout holds two list views in listContainer. Grid mode drops the drag-sort one
		// (R.id.list). List mode drops the standard one, shows the drag-sort view and gives it
		// android.R.id.list so getListView finds it, with dragging initially disabled.
		if (gridType) {
			frameLayout.removeView(frameLayout.findViewById(R.id.list));
		} else {
			frameLayout.removeView(frameLayout.findViewById(android.R.id.list));
			View listView = frameLayout.findViewById(R.id.list);
			listView.setVisibility(View.VISIBLE);
			listView.setId(android.R.id.list);
			((DragSortListView) listView).setDragEnabled(false);
		}
		return view;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		getActivity().getContentResolver().unregisterContentObserver(contentObserver);
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
		long eventValue;
		// Long-click toggles selection of that item, logging 1 when selecting and -1 when
		// clearing. Returning true consumes the event so no click follows.
		if (dayAdapter.isSelected(position)) {
			dayAdapter.setSelectedPosition(AbsListView.INVALID_POSITION);
			eventValue = -1;
		} else {
			dayAdapter.setSelectedPosition(position);
			eventValue = 1;
		}
		dayAdapter.notifyDataSetChanged();
		trackEvent(UiCategory.ui_action.toString(), UiEventType.button_long_click.toString(), UiElement.day.toString(), eventValue);
		return true;
	}

	@Override
	public void onLoadFinished(Loader loader, Object data) {
		((CursorAdapter) this.adapter).swapCursor((Cursor) data);
		// The list fades in only when the fragment is already resumed; otherwise it is shown
		// without animation.
		if (isResumed()) {
			super.setListShown(true, true);
		} else {
			super.setListShown(true, false);
		}
	}

	@Override
	public void onLoaderReset(Loader loader) {
		((CursorAdapter) this.adapter).swapCursor(null);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.action_edit) {
			startEditMode();
			return true;
		} else {
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		AbsListView listView = getListView();
		// An empty ColorDrawable is transparent, so the default selector highlight is not drawn.
		listView.setSelector(new ColorDrawable());
		// Grid mode handles long-clicks here; list mode uses its own long-click listener and a
		// float-view manager for dragging.
		if (gridType) {
			listView.setOnItemLongClickListener(this);
		} else {
			listView.setOnItemLongClickListener(new DayListLongClickListener(this));
			((DragSortListView) listView).setFloatViewManager(new DayDragFloatViewListener(this));
		}
	}

}
