package com.zalterix.feed;

import android.os.Bundle;
import android.view.View;
import android.widget.ListAdapter;

import com.zalterix.list.NVListFragment;
import com.zalterix.youtube.YoutubeOverLayFragment;

// a tab of posts fed by the server; the YouTube post nearest the middle plays over its picture
public abstract class BlogListFragment extends NVListFragment {
    YoutubeOverLayFragment youtubeOverlay;

    protected abstract String feedPath();

    @Override
    public boolean isSwipeRefresh() {
        return true;
    }

    @Override
    protected ListAdapter createAdapter(Bundle savedInstanceState) {
        return new BlogListAdapter(this, feedPath());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.setId(com.zalterix.amino.R.id.list_frame);
        youtubeOverlay = new YoutubeOverLayFragment.Builder().setFragmentManager(getChildFragmentManager())
                .setAttachedViewId(com.zalterix.amino.R.id.list_frame).build();
    }

    // the overlay has its views once this fragment has started
    @Override
    public void onStart() {
        super.onStart();
        getChildFragmentManager().executePendingTransactions();
        if (youtubeOverlay.getView() != null) {
            youtubeOverlay.attachToListView(getListView());
            youtubeOverlay.setVideoHidden(!getUserVisibleHint());
        }
    }

    // only the tab on screen plays: the pager tells each tab whether it is the one shown
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (youtubeOverlay != null && youtubeOverlay.getView() != null) {
            youtubeOverlay.setVideoHidden(!isVisibleToUser);
        }
    }

    public YoutubeOverLayFragment getYoutubeOverlay() {
        return youtubeOverlay;
    }
}
