/*
 * Caches a style cell's preview image and its check mark view for reuse by StyleGridAdapter.
 */
package net.garsatix.days.ui;

import android.view.View;
import android.widget.ImageView;

import net.garsatix.days.R;

final class StyleItemHolder {

    ImageView previewView;
    View checkedView;

    public StyleItemHolder(View view) {
        previewView = (ImageView) view.findViewById(R.id.preview);
        checkedView = view.findViewById(R.id.checked);
    }
}
