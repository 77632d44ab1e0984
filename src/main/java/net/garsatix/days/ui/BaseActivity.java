/*
 * Base for the app's activities. It reports screen starts, stops, back presses and custom events
 * to Google Analytics through EasyTracker. It also turns the action bar home button into Up
 * navigation. Subclasses that override onStart or onStop must still call these versions, so that
 * each activityStart has its matching activityStop.
 */
package net.garsatix.days.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.support.v4.app.TaskStackBuilder;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;

import net.garsatix.days.R;
import net.garsatix.days.auth.AndroidVersions;

public abstract class BaseActivity extends ActionBarActivity implements EventTracker {

    @Override
    public final void trackEvent(String category, String action, String label, Long value) {
        // Builds a single event hit from the four fields and hands it to the shared tracker for
        // this context.
        EasyTracker.getInstance(this).send(MapBuilder.createEvent(category, action, label, value).build());
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Tracked after super returns, with the concrete activity's simple class name as the
        // label.
        trackEvent(UiCategory.ui_action.toString(), UiEventType.back_press.toString(),
                getClass().getSimpleName(), null);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);

            // The logo is set only when isNewVersion returns false.
            if (!AndroidVersions.isNewVersion()) {
                actionBar.setLogo(R.drawable.img_top_logo);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                Intent upIntent;
                // When no parent is declared for this activity, Up goes to MainActivity, and
                // CLEAR_TOP drops any activities stacked above an existing instance.
                if (NavUtils.getParentActivityIntent(this) == null) {
                    upIntent = new Intent(this, MainActivity.class);
                    upIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    NavUtils.navigateUpTo(this, upIntent);
                } else {
                    upIntent = NavUtils.getParentActivityIntent(this);
                    // When Up would leave this task, the parent stack is rebuilt as a new task and
                    // this activity finishes; otherwise the existing parent is brought forward.
                    if (NavUtils.shouldUpRecreateTask(this, upIntent)) {
                        TaskStackBuilder.create(this)
                                .addParentStack(this)
                                .startActivities();
                        finish();
                    } else {
                        NavUtils.navigateUpTo(this, upIntent);
                    }
                }
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        EasyTracker.getInstance(this).activityStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EasyTracker.getInstance(this).activityStop();
    }
}
