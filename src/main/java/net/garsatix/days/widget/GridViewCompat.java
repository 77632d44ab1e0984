/*
 * Grid view whose checked-item calls go to the platform on Honeycomb or later. On older releases
 * it keeps one checked position itself: setItemChecked stores it, getCheckedItemPosition returns
 * it, getCheckedItemCount derives 0 or 1 from it, and setChoiceMode is not passed on.
 */
package net.garsatix.days.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.GridView;
import android.widget.ListAdapter;

import net.garsatix.days.auth.AndroidVersions;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class GridViewCompat extends GridView {

    /**
     * INVALID_POSITION means nothing is checked, which gives a count of 0.
     */
    private int checkedPosition = INVALID_POSITION;

    public GridViewCompat(Context context) {
        super(context);
    }

    public GridViewCompat(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GridViewCompat(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public ListAdapter getAdapter() {
        return super.getAdapter();
    }

    @Override
    public int getCheckedItemCount() {
        if (AndroidVersions.isHoneycombOrLater()) {
            return super.getCheckedItemCount();
        } else {
            // For example, after setItemChecked(3, true) the count is 1; with INVALID_POSITION
            // (-1) it is 0.
            return checkedPosition >= 0 ? 1 : 0;
        }
    }

    @Override
    public int getCheckedItemPosition() {
        if (AndroidVersions.isHoneycombOrLater()) {
            return super.getCheckedItemPosition();
        } else {
            return checkedPosition;
        }
    }

    @Override
    public void setChoiceMode(int choiceMode) {
        if (AndroidVersions.isHoneycombOrLater()) {
            super.setChoiceMode(choiceMode);
        }
    }

    @Override
    public void setItemChecked(int position, boolean value) {
        if (AndroidVersions.isHoneycombOrLater()) {
            super.setItemChecked(position, value);
        } else {
            // The value flag is not consulted here. Only storing a negative position makes the
            // count 0.
            checkedPosition = position;
        }
    }

    @Override
    public void setSelection(int position) {
        super.setSelection(position);
    }

}
