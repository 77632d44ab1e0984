/*
 * Lets the user pick a style from a single-choice grid and returns it to the calling activity.
 * newInstance stores the current style id, which onViewCreated checks on first creation. A tap
 * puts the position into the result as the chosen id and finishes the activity. The column count
 * and width are computed from the display width, so the cells and gaps fill each row.
 */
package net.garsatix.days.ui;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import net.garsatix.days.R;
import net.garsatix.days.auth.DisplayUtils;
import net.garsatix.days.widget.GridViewCompat;

/**
 * 스타일 설정 화면
 */
public final class StyleSelectFragment extends BaseListFragment {

    public static StyleSelectFragment newInstance(int styleId) {
        final StyleSelectFragment fragment = new StyleSelectFragment();
        final Bundle args = new Bundle();
        args.putInt("style_id", styleId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public final void onListItemClick(AbsListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        final Intent data = new Intent();
        // Stored as a long, so the caller must read it with getLongExtra.
        data.putExtra("style_id", id);
        getActivity().setResult(Activity.RESULT_OK, data);
        getActivity().finish();
        trackEvent(UiCategory.ui_action.toString(), UiEventType.item_select.toString(),
                UiElement.style.toString(), id);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setContainerIds();
        return inflater.inflate(R.layout.fragment_select_style, container, false);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        final GridViewCompat gridView = (GridViewCompat) getListView();
        gridView.setChoiceMode(GridViewCompat.CHOICE_MODE_SINGLE);
        // An empty ColorDrawable is transparent, so the press highlight is hidden and the check
        // mark alone shows the choice.
        gridView.setSelector(new ColorDrawable());

        Resources res = getActivity().getResources();
        final float itemWidth = res.getDimension(R.dimen.style_day_size);
        final float gap = res.getDimension(R.dimen.style_day_gap);
        final float displayWidth = DisplayUtils.getDisplayWidth(gridView.getContext());
        // Example: a 720 px display with 100 px cells and 10 px gaps gives (720 - 10) / 110 = 6
        // columns. The cell width is then (720 - 60 - 10) / 6 = 108 px, since the side padding and
        // the five inner gaps take seven gaps in all.
        final int count = (int) ((displayWidth - gap) / (itemWidth + gap));
        final int width = (int) ((displayWidth - (count * gap) - gap) / count);

        final int spacing = (int) gap;

        gridView.setNumColumns(count);
        gridView.setColumnWidth(width);
        gridView.setHorizontalSpacing(spacing);
        gridView.setVerticalSpacing(spacing);
        gridView.setPadding(spacing, gridView.getPaddingTop(),
                spacing, gridView.getPaddingBottom());

        setListAdapter(new StyleGridAdapter(getActivity(), width));
        if (savedInstanceState == null) {
            Bundle args = getArguments();
            int id = args.getInt("style_id");
            // The style id is used directly as the grid position, which works because item ids
            // equal positions in StyleGridAdapter.
            gridView.setItemChecked(id, true);
            gridView.setSelection(id);
        }
    }
}
