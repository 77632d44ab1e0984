/*
 * Lets fragments send Analytics events the same way activities do.
 */
package net.garsatix.days.ui;

import android.support.v4.app.Fragment;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;

public class BaseFragment extends Fragment implements EventTracker {

    @Override
    public final void trackEvent(String category, String action, String label, Long value) {
        // The host activity is the tracker context, so call this only while the fragment is
        // attached.
        EasyTracker.getInstance(getActivity()).send(MapBuilder.createEvent(category, action, label, value).build());
    }
}
