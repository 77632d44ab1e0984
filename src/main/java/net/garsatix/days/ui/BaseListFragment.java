package net.garsatix.days.ui;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListAdapter;

import net.garsatix.days.R;

/**
 * ListFragment's behaviour over any AbsListView (a grid or a list) with the id android:id/list.
 * After setContainerIds(), setListShown switches between the layout's progressContainer and
 * listContainer.
 */
public class BaseListFragment extends BaseFragment {

    private final Handler handler = new Handler();
    private final Runnable requestFocus = new FocusRunnable(this);
    private final AdapterView.OnItemClickListener onClickListener = new ListItemClickListener(this);

    protected ListAdapter adapter;
    protected AbsListView listView;
    private View progressContainer;
    private View listContainer;
    private int progressContainerId;
    private int listContainerId;
    private boolean listShown;

    public void setContainerIds() {
        progressContainerId = R.id.progressContainer;
        listContainerId = R.id.listContainer;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ensureList();
    }

    @Override
    public void onDestroyView() {
        handler.removeCallbacks(requestFocus);
        listView = null;
        listShown = false;
        progressContainer = null;
        listContainer = null;
        super.onDestroyView();
    }

    public void onListItemClick(AbsListView l, View v, int position, long id) {
    }

    public void setListAdapter(ListAdapter adapter) {
        boolean hadAdapter = this.adapter != null;
        this.adapter = adapter;
        if (listView != null) {
            listView.setAdapter(adapter);
            if (!listShown && !hadAdapter) {
                setListShown(true, getView().getWindowToken() != null);
            }
        }
    }

    public AbsListView getListView() {
        ensureList();
        return listView;
    }

    public void setListShown(boolean shown, boolean animate) {
        ensureList();
        if (progressContainer == null || listShown == shown) {
            return;
        }
        listShown = shown;
        if (animate) {
            progressContainer.startAnimation(AnimationUtils.loadAnimation(getActivity(),
                    shown ? android.R.anim.fade_out : android.R.anim.fade_in));
            listContainer.startAnimation(AnimationUtils.loadAnimation(getActivity(),
                    shown ? android.R.anim.fade_in : android.R.anim.fade_out));
        }
        progressContainer.setVisibility(shown ? View.GONE : View.VISIBLE);
        listContainer.setVisibility(shown ? View.VISIBLE : View.GONE);
    }

    private void ensureList() {
        if (listView != null) {
            return;
        }
        View root = getView();
        if (root == null) {
            throw new IllegalStateException("Content view not yet created");
        }
        progressContainer = root.findViewById(progressContainerId);
        listContainer = root.findViewById(listContainerId);
        listView = (AbsListView) root.findViewById(android.R.id.list);
        listView.setOnItemClickListener(onClickListener);
        listShown = true;
        if (adapter != null) {
            ListAdapter current = adapter;
            adapter = null;
            setListAdapter(current);
        } else if (progressContainer != null) {
            setListShown(false, false);
        }
        handler.post(requestFocus);
    }
}
