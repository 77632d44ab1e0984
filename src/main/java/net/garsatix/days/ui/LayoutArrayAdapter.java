/*
 * Array adapter that inflates the drawer row layout only when no recycled view is passed in. It
 * binds nothing, so subclasses set the row's content after calling getView.
 */
package net.garsatix.days.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import net.garsatix.days.R;

/**
 * 레이아웃 재사용을 위한 Adapter
 */
public abstract class LayoutArrayAdapter<T> extends ArrayAdapter<T> {

    private int layoutResId = R.layout.drawer_list_item;
    private LayoutInflater inflater;

    public LayoutArrayAdapter(Context context, T[] objects) {
        super(context, R.layout.drawer_list_item, objects);
        inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // attachToRoot is false because the list adds the row itself.
            convertView = inflater.inflate(layoutResId, parent, false);
        }
        return convertView;
    }
}
