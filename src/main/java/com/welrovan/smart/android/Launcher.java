package com.welrovan.smart.android;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;

import com.welrovan.smart.android.news.SearchTrendingLayout;

public class Launcher extends FragmentActivity {

    private View mSearchPanel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.launcher);
    }

    /** Shows the search panel with the trending searches; back closes it. */
    public void onSearchClick(View view) {
        ViewGroup root = findViewById(R.id.launcher_root);
        if (mSearchPanel == null) {
            mSearchPanel = getLayoutInflater().inflate(R.layout.layout_search_panel, root, false);
            root.addView(mSearchPanel);
            ((SearchTrendingLayout) mSearchPanel.findViewById(R.id.search_trending)).create(this);
        }
        mSearchPanel.setVisibility(View.VISIBLE);
        ((SearchTrendingLayout) mSearchPanel.findViewById(R.id.search_trending)).update(false);
    }

    @Override
    public void onBackPressed() {
        if (mSearchPanel != null && mSearchPanel.getVisibility() == View.VISIBLE) {
            mSearchPanel.setVisibility(View.GONE);
            return;
        }
        super.onBackPressed();
    }
}
