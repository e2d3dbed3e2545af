/*
 * Shows trending search terms as coloured tag chips in a flow layout, and hides itself whenever
 * there are none. create hides the view and binds the flow layout, so it has to run before update.
 * update reuses the cached list for five minutes or asks TrendsApiFactory for a fresh one,
 * shuffling it on success. Each rebuild of the chips starts at a random palette index, and tapping
 * a chip opens its term through BrowserActivity.openKeyword when the network is available.
 */
package com.welrovan.smart.android.news;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.welrovan.smart.android.core.widget.FlowLayout;
import com.welrovan.smart.android.news.api.MobiTechInterface;
import com.welrovan.smart.android.news.trends.TrendsApiFactory;
import com.welrovan.smart.android.news.trends.TrendsCallback;
import com.welrovan.smart.android.ui.BrowserActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

public class SearchTrendingLayout extends FrameLayout {
    private FlowLayout mFlowLayout;
    /**
     * Cached terms, replaced only by a non-empty successful load and handed out directly by
     * getTrendsSearch.
     */
    private final List<String> trendingList = new ArrayList<>();
    /**
     * Time of the last successful load; 0 forces a load on the first update.
     */
    private long time = 0L;

    public SearchTrendingLayout(Context context) {
        this(context, null);
    }

    public SearchTrendingLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SearchTrendingLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        inflate(getContext(), R.layout.include_layout_search_trending, this);
    }

    public void create(Activity activity) {
        setVisibility(GONE);
        mFlowLayout = findViewById(R.id.flow_tag_layout);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) ((TextView)findViewById(R.id.tv_trends_caption)).setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_mt_trending_white, 0, 0, 0);
    }

    /**
     * The cache is reused only when it is both fresh and non-empty. After an error or an empty
     * result the old list stays and is redrawn, so the view hides only if nothing has loaded yet.
     */
    public void update(boolean earnFooter) {
        // Reuse the cached trends for five minutes
        if (System.currentTimeMillis() - time < 5 * 60 * 1000L && !trendingList.isEmpty()) {
            setupUiTrends();
            return;
        }
        TrendsApiFactory.INSTANCE.loadTrends(getContext(), new TrendsCallback() {
            @Override
            public void onSuccess(List<String> trends) {
                if (trends != null && trends.size() > 0) {
                    trendingList.clear();
                    // Shuffled before copying, so the chip order changes with each load.
                    Collections.shuffle(trends);
                    trendingList.addAll(trends);
                    time = System.currentTimeMillis();
                }
                setupUiTrends();
            }
            @Override
            public void onError(String error) {
                setupUiTrends();
            }
        });
    }

    /**
     * Palette cycled through by setupUiTrends; entries can be added freely because the indexing
     * uses colors.length.
     */
    private static final int[] colors = new int[]{
            0xFFEC4800, 0xFFFEA10D, 0xFF4E9AE6, 0xFFEA5050, 0xFF2AC2B0,
            0xFF01B723, 0xFF7C59C9, 0xFFF2579F,
    };

    private void setupUiTrends() {
        if (trendingList.size() == 0) {
            setVisibility(GONE);
            return;
        } else setVisibility(VISIBLE);
        mFlowLayout.removeAllViews();
        Random random = new Random();
        // The start index is random and wraps with modulo: with 8 colours and a start of 6, the
        // first three chips get entries 6, 7 and 0.
        int i = random.nextInt(colors.length);
        for (String trend : trendingList) {
            addTagTrend(trend, colors[(i++) % colors.length]);
        }
        mFlowLayout.specifyLines(2);
        mFlowLayout.relayoutToCompressAndAlign();
    }

    public static int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Rounds to the nearest pixel: 30 dp at density 1.5 gives 30*1.5+0.5 = 45.5, which the
        // cast turns into 45.
        return (int) (dpValue * scale + 0.5f);
    }

    private final View.OnClickListener mTrendsClick = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // The term is stored as the view tag in addTagTrend, so chips without a tag are
            // ignored, and taps while offline do nothing.
            if (v.getTag() == null) return;
            if (!MobiTechInterface.isNetworkAvailable(getContext())) return;
            // The context is cast to Activity, so the layout has to be inflated with an Activity
            // context.
            BrowserActivity.openKeyword((Activity) getContext(), (String) v.getTag());
        }
    };

    private void addTagTrend(String trend, int color) {
        // Chips are 30 dp tall, with 5 dp side margins and 8 dp side padding, and show the term on
        // a single line.
        int itemHeight = dip2px(getContext(),30);
        ViewGroup.MarginLayoutParams layoutParams = new ViewGroup.MarginLayoutParams(
                ViewGroup.MarginLayoutParams.WRAP_CONTENT,
                itemHeight);
        int marginSize = dip2px(getContext(), 5);
        int paddingSize = dip2px(getContext(), 8);
        layoutParams.setMargins(marginSize, 0, marginSize, 0);
        TextView textView = new TextView(getContext());
        textView.setPadding(paddingSize, 0, paddingSize, 0);
        textView.setTextColor(Color.WHITE);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        textView.setText(trend);
        textView.setGravity(Gravity.CENTER_VERTICAL);
        textView.setLines(1);
        textView.setTag(trend);

        textView.setBackground(generateBackgroundWithShadow(getContext(), color, 8));
        mFlowLayout.addView(textView, layoutParams);
        textView.setOnClickListener(mTrendsClick);
    }

    /**
     * Returns a single-layer LayerDrawable holding a filled rounded rectangle in backgroundColor.
     * All eight corner radii use cornerRadius converted from dp, so 8 dp at density 2 gives 16 px.
     */
    public static Drawable generateBackgroundWithShadow(
            Context context, int backgroundColor,
            int cornerRadius) {
        cornerRadius = dip2px(context, cornerRadius);
        float[] outerRadius = new float[] { cornerRadius, cornerRadius, cornerRadius, cornerRadius,
                cornerRadius, cornerRadius, cornerRadius, cornerRadius };
        Paint backgroundPaint = new Paint();
        backgroundPaint.setStyle(Paint.Style.FILL);
        backgroundPaint.setShadowLayer(cornerRadius, 0, 0, 0);
        ShapeDrawable shapeDrawable = new ShapeDrawable();
        shapeDrawable.getPaint().setColor(backgroundColor);
        shapeDrawable.setShape(new RoundRectShape(outerRadius, null, null));
        return new LayerDrawable(new Drawable[] { shapeDrawable });

    }

    /**
     * Returns the live list rather than a copy, so callers see later reloads, and any change they
     * make shows up in the next setupUiTrends.
     */
    public List<String> getTrendsSearch() {
        return trendingList;
    }

}
