package net.garsatix.days.ui;

import android.os.Bundle;

/**
 * Hosts StyleSelectFragment; the picked style comes back as the long extra "style_id".
 */
public final class StyleSelectActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(android.R.id.content,
                    StyleSelectFragment.newInstance(getIntent().getIntExtra("style_id", 0))).commit();
        }
    }
}
