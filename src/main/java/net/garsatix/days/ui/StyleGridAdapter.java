/*
 * Feeds the style picker grid. Each position is a Skin, shown as its preview image, with a check
 * mark on the grid's checked position. Item ids equal positions, so the id a click reports is the
 * skin's style id. Cells are sized to itemSize square when first inflated.
 */
package net.garsatix.days.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import net.garsatix.days.R;
import net.garsatix.days.widget.GridViewCompat;

final class StyleGridAdapter extends BaseAdapter {

    private int itemSize;
    private LayoutInflater inflater;
    /**
     * Cached once at class load and shared by all instances.
     */
    private static int count = Skin.getCount();

    public StyleGridAdapter(Context context, int itemSize) {
        inflater = LayoutInflater.from(context);
        this.itemSize = itemSize;
    }

    static void bindHolder(StyleItemHolder holder, Skin skin, boolean checked) {
        holder.previewView.setImageResource(skin.getImageRes());
        holder.checkedView.setVisibility(checked ? View.VISIBLE : View.GONE);
    }

    @Override
    public final int getCount() {
        return count;
    }

    @Override
    public final Object getItem(int position) {
        return Skin.getSkin(position);
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        StyleItemHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.list_item_style, parent, false);
            ViewGroup.LayoutParams params = convertView.getLayoutParams();
            // Width and height are set only on inflation, and recycled cells keep them.
            params.width = itemSize;
            params.height = itemSize;
            holder = new StyleItemHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (StyleItemHolder) convertView.getTag();
        }
        final Skin skin = (Skin) getItem(position);
        // The parent must be a GridViewCompat, since the checked position is read from it.
        final GridViewCompat listView = (GridViewCompat) parent;
        final boolean checked = position == listView.getCheckedItemPosition();
        bindHolder(holder, skin, checked);
        return convertView;
    }
}
