/*
 * Supplies a news feed list with at most two rows: an optional trending header and, unless the pro
 * flag given to the constructor is set, a content-recommendation widget row. showTaboola turns the
 * header on and ends the loading state, while loadMore turns loading on, making every row a
 * loading placeholder until showTaboola runs. The header holder builds a TrendingLayout and
 * refreshes it on each bind. The widget holder configures and fetches the widget, which is kept so
 * enableWidgetScrolling can change its scrolling later. Any other case gets an empty holder whose
 * reload button rebinds the adapter. isProInstalled from the constructor sets row count and widget
 * creation, while proInstalled from setProInstalled is what the header receives.
 */
package com.welrovan.smart.android.news.adapter;

import android.app.Activity;
import android.graphics.PorterDuff;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.welrovan.smart.android.news.FullNewsActivity;
import com.welrovan.smart.android.news.R;
import com.welrovan.smart.android.news.TrendingLayout;
import com.taboola.android.TBLClassicUnit;
import com.taboola.android.Taboola;
import com.taboola.android.listeners.TBLClassicListener;
import com.taboola.android.utils.TBLSdkDetailsHelper;

import java.util.Date;
import java.util.HashMap;

public class ContentFeedAdapter extends RecyclerView.Adapter<ContentFeedAdapter.BaseHolder> {

    /**
     * View type constants; _TYPE_LOADING takes priority over the others while loading is true.
     */
    private final static int _TYPE_HEADER = 1;
    private final static int _TYPE_HEADER_TABOOLA = 6;
    private final static int _TYPE_LOADING = 4;

    private final LayoutInflater mInflater;
    private final @Nullable
    TBLClassicListener tblClassicListener;
    /**
     * Read by each new TaboolaHolder and reapplied to the stored widget by enableWidgetScrolling.
     */
    private boolean mEnableWidgetScroll;
    private final OnIDocumentClickListener mClickListener;

    /**
     * Widget of the most recently created TaboolaHolder; null until one is created.
     */
    private TBLClassicUnit mGlobalTaboolaView;
    private boolean proInstalled = false;

    private boolean loading = false;
    private String categories = "";

    private boolean showHeader = false;
    private long lastNewsFeedTime = 0;
    private Activity context;
    private boolean isProInstalled;

    /**
     * Affects only a widget that already exists, while widgets created later read the flag in
     * TaboolaHolder's constructor; the progress bar is shown only when enabling.
     */
    public void enableWidgetScrolling(boolean isEnable) {
        mEnableWidgetScroll = isEnable;
        if (mGlobalTaboolaView != null) {
            if (isEnable)
                mGlobalTaboolaView.showProgressBar();
            mGlobalTaboolaView.setInterceptScroll(mEnableWidgetScroll);
            mGlobalTaboolaView.setScrollEnabled(mEnableWidgetScroll);
        }
    }

    /**
     * Sets the header visible and clears loading, then notifies the listener; it does not call
     * notifyDataSetChanged itself.
     */
    public void showTaboola() {
        showHeader = true;
        loading = false;
        mClickListener.onLoadFinished();
    }

    public interface OnIDocumentClickListener {

        void onItemClick();

        void onLoadFinished();
    }

    public ContentFeedAdapter(Activity context,
                              boolean isProInstalled,
                              OnIDocumentClickListener clickListener) {
        this.context = context;
        this.isProInstalled = isProInstalled;
        mInflater = LayoutInflater.from(context);
        mClickListener = clickListener;
        // The listener exists only without the pro flag, and onCreateViewHolder needs it to build
        // the widget holder.
        if (!isProInstalled)
            tblClassicListener = new TBLClassicListener() {
                @Override
                public void onTaboolaWidgetOnTop() {
                    super.onTaboolaWidgetOnTop();
                }

                @Override
                public boolean onItemClick(String placementName, String itemID,
                                           String clickUrl, boolean isOrganic, String customData) {
                    // Sponsored, non-organic clicks return true so the SDK handles them; organic
                    // clicks open in FullNewsActivity and return false.
                    if (!isOrganic)
                        return true;
                    FullNewsActivity.openTaboola(context, clickUrl);
                    return false;
                }
            };
        else
            tblClassicListener = null;
    }

    /**
     * Rebinds every row with unchanged state; row count and types depend only on the flags.
     */
    public void reload() {
        notifyDataSetChanged();
    }

    /**
     * Puts every row into the loading type until showTaboola resets the flag.
     */
    public void loadMore() {
        loading = true;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull BaseHolder holder, int position) {
        // Only header rows need binding, and each bind calls TrendingLayout.update, which skips
        // reloading while its cache is fresh.
        if (holder instanceof HeaderHolder) {
            ((HeaderHolder) holder).bind(!proInstalled);
        }
    }

    public long getTime() {
        return lastNewsFeedTime;
    }

    @NonNull
    @Override
    public BaseHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The header receives !proInstalled, the setter-driven flag, not the constructor's
        // isProInstalled.
        if (viewType == _TYPE_HEADER)
            return new HeaderHolder(mInflater.inflate(R.layout.holder_content_header, parent, false), !proInstalled, mClickListener);

        if (viewType == _TYPE_LOADING) {
            return new BaseHolder(mInflater.inflate(R.layout.holder_content_loading, parent, false));
        }

        // Requires the listener as well; since both follow isProInstalled, with the pro flag this
        // falls through to the empty holder.
        if (viewType == _TYPE_HEADER_TABOOLA && tblClassicListener != null && !isProInstalled) {
            TaboolaHolder taboolaHolder = new TaboolaHolder(mInflater.inflate(R.layout.holder_content_taboola, parent, false), this);
            removeOnScrollListener();
            mGlobalTaboolaView = taboolaHolder.mTaboolaWidget;
            return taboolaHolder;
        }
        return new EmptyHolder(mInflater.inflate(R.layout.holder_content_empty, parent, false), this);
    }

    public void removeOnScrollListener() {

    }

    @Override
    public int getItemCount() {
        // With the pro flag the count is 1 with the header and 0 without; otherwise it is 2
        // (header and widget) with the header or 1 (widget only).
        if (isProInstalled) {
            return showHeader ? 1 : 0;
        }
        return showHeader ? 2 : 1;
    }

    @Override
    public int getItemViewType(int position) {
        // Loading overrides position, so every row renders the loading layout.
        if (loading) {
            return _TYPE_LOADING;
        }
        // Any non-header position, including position 0 when the header is off, asks for the
        // widget type.
        if (position == 0 && showHeader)
            return _TYPE_HEADER;
        return _TYPE_HEADER_TABOOLA;
    }

    static class BaseHolder extends RecyclerView.ViewHolder {

        public BaseHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

    /**
     * time is in epoch seconds, multiplied by 1000 and compared with the current time at
     * one-minute resolution to give a relative phrase.
     */
    public static String getTimeAgo(long time) {
        CharSequence charSequence = DateUtils.getRelativeTimeSpanString(time * 1000,
                new Date().getTime(),
                DateUtils.MINUTE_IN_MILLIS);
        if(charSequence == null)
            return "";
        return charSequence.toString();
    }

    static class HeaderHolder extends BaseHolder {

        private final TrendingLayout mLayout;

        public void bind(boolean isProInstalled) {
            mLayout.update(isProInstalled);
        }

        /**
         * create runs once per holder, in this constructor; later binds only call update on the
         * same layout.
         */
        public HeaderHolder(View view,
                            boolean isProInstalled,
                            OnIDocumentClickListener clickListener) {
            super(view);
            mLayout = view.findViewById(R.id.trending);
            // The cast requires the item view to have been inflated with an Activity context.
            mLayout.create((Activity) view.getContext(), isProInstalled);
        }
    }

    static class EmptyHolder extends BaseHolder {


        public EmptyHolder(View view, ContentFeedAdapter adapter) {
            super(view);
            ImageButton btnReload = view.findViewById(R.id.btn_reload);
            btnReload.setColorFilter(0xFF696969, PorterDuff.Mode.SRC_ATOP);
            btnReload.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    adapter.reload();
                }
            });
        }
    }

    public boolean isEnableWidgetScroll() {
        return mEnableWidgetScroll;
    }

    static class TaboolaHolder extends BaseHolder {

        private final TBLClassicUnit mTaboolaWidget;

        public TaboolaHolder(
                View itemView,
                ContentFeedAdapter adapter) {
            super(itemView);

            mTaboolaWidget = itemView.findViewById(R.id.taboola_view);

            // Registers the widget as a unit on a classic page with the given placement name and
            // mode, routing item clicks to the adapter's listener.
            Taboola.getClassicPage("https://play.google.com/store/apps/details?id=com.welrovan.smart.android", "category").
                    addUnitToPage(
                            mTaboolaWidget,
                            "App Below Main Column Thumbnails",
                            "thumbnails-a",
                            2,
                            adapter.tblClassicListener
                    );


            // Fixed at twice the display height; auto-resize is turned off below, so the widget
            // keeps this height after loading.
            mTaboolaWidget.setLayoutParams(new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    TBLSdkDetailsHelper.getDisplayHeight(itemView.getContext()) * 2));

            // Show a progress bar while the widget is loading
            mTaboolaWidget.setProgressBarEnabled(true);
            mTaboolaWidget.setProgressBarDuration(1f);
            mTaboolaWidget.setProgressBarColor(0xFFDE454E);
            mTaboolaWidget.setAutoResizeHeight(false);

            // Starts with the adapter's current scroll flag; later changes arrive through
            // enableWidgetScrolling.
            mTaboolaWidget.setInterceptScroll(adapter.mEnableWidgetScroll);
            mTaboolaWidget.setScrollEnabled(adapter.mEnableWidgetScroll);

            HashMap<String, String> extraProperties = new HashMap<>();
            extraProperties.put("useOnlineTemplate", "true");
            mTaboolaWidget.setUnitExtraProperties(extraProperties);

            // Content is fetched only after every setting above is applied.
            mTaboolaWidget.fetchContent();
        }
    }

    public void setProInstalled(boolean proInstalled) {
        this.proInstalled = proInstalled;
    }

    public boolean isLoading() {
        return loading;
    }
}
