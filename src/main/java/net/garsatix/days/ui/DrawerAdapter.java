/*
 * Supplies the navigation drawer rows. Each item string goes into the recycled text view from
 * LayoutArrayAdapter, with an icon chosen by position. The icon order follows the row order
 * handled by DrawerItemClickListener.
 */
package net.garsatix.days.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import net.garsatix.days.DaysApplication;
import net.garsatix.days.R;

final class DrawerAdapter extends LayoutArrayAdapter<String> {

    /**
     * Loaded once, when the class is first used, from the application context, and shared by every
     * adapter instance.
     */
    private static final Drawable[] icons;

    static {
        Resources resources = DaysApplication.getContext().getResources();
        icons = new Drawable[] {
                resources.getDrawable(R.drawable.img_new_day_on),
                resources.getDrawable(R.drawable.ic_sync),
                resources.getDrawable(R.drawable.ic_fb),
                resources.getDrawable(R.drawable.ic_mail),
                resources.getDrawable(R.drawable.ic_tran)
        };
    }

    public DrawerAdapter(Context context, String[] items) {
        super(context, items);
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        TextView textView = (TextView) super.getView(position, convertView, parent);
        // Rows past the end of the icon array get no icon, and passing null also clears an icon
        // left on a recycled view.
        textView.setCompoundDrawablesWithIntrinsicBounds(position >= icons.length ?
                null : icons[position], null, null, null);
        textView.setText(getItem(position));
        // Only row 0 is drawn in the identity colour; a recycled row gets the plain colour back.
        if (position == 0) {
            textView.setTextColor(getContext().getResources().getColor(R.color.identity));
        } else {
            textView.setTextColor(getContext().getResources().getColor(R.color.drawer_text));
        }
        return textView;
    }
}
