/*
 * Shows a strip of colored, clickable trend tags inside a flow layout that it inflates into
 * itself. create hides the view, looks up the flow layout and clears the cached list before
 * requesting trends. update requests them again unless the cached list is under five minutes old
 * and holds more than four entries. Both success and error callbacks end in setupUiTrends, which
 * hides the view when the list is empty and otherwise rebuilds one tag per entry. create must run
 * before update, because it is the only place mFlowLayout is assigned.
 */
package com.welrovan.smart.android.news;

import android.app.Activity;
import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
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

public class TrendingLayout extends FrameLayout {

    /**
     * Palette cycled through for tag backgrounds; setupUiTrends starts at a random index and wraps
     * with modulo, so neighbouring tags take consecutive entries.
     */
    private static final int[] colors = new int[]{
            0xFFEC4800,
            0xFFFEA10D,
            0xFF4E9AE6,
            0xFFEA5050,
            0xFF2AC2B0,
            0xFF01B723,
            0xFF7C59C9,
            0xFFF2579F,
    };

    private FlowLayout mFlowLayout;
    /**
     * Last non-empty trend list, shuffled; it survives a failed reload, so an error in update
     * redraws the previous tags instead of hiding them.
     */
    private final List<String> trendingList = new ArrayList<>();
    /**
     * Wall-clock milliseconds of the last non-empty load; it stays 0 until one succeeds, so the
     * first update always reloads.
     */
    private long time = 0L;

    public TrendingLayout(Context context) {
        this(context, null);
    }

    public TrendingLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The other constructors delegate here, so the layout inflation in init happens however the
     * view is built.
     */
    public TrendingLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        inflate(getContext(), R.layout.include_layout_trending, this);
    }

    public void create(final Activity activity, final boolean isProInstalled) {
        // Hidden until a load result arrives, and stays hidden if the result leaves the list
        // empty.
        setVisibility(GONE);
        mFlowLayout = findViewById(R.id.flow_tag_layout);

        // Clearing before the request means a failed first load leaves setupUiTrends with an empty
        // list, so the view stays gone.
        trendingList.clear();

        TrendsApiFactory.INSTANCE.loadTrends(getContext(), new TrendsCallback() {
            @Override
            public void onSuccess(List<String> trends) {
                // A null or empty result leaves the previous list and timestamp untouched, so
                // cache age still counts from the last good load.
                if (trends != null && trends.size() > 0) {
                    Collections.shuffle(trends);
                    trendingList.clear();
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

    public void update(final boolean isProInstalled) {
        // Skip reloading while the cached trends are recent enough
        if (System.currentTimeMillis() - time < 1000 * 60 * 5 && trendingList.size() > 4) {
            return;
        }
        TrendsApiFactory.INSTANCE.loadTrends(getContext(), new TrendsCallback() {
            @Override
            public void onSuccess(List<String> trends) {
                if (trends != null && trends.size() > 0) {
                    trendingList.clear();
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
     * Rebuilds from scratch on every call; removing the old tags first keeps repeated loads from
     * stacking duplicate tags.
     */
    private void setupUiTrends() {
        if (trendingList.size() == 0) {
            setVisibility(GONE);
            return;
        }
        setVisibility(VISIBLE);

        mFlowLayout.removeAllViews();

        final int size = colors.length;
        // With 8 colors and a random start of 6, tags get colors 6, 7, 0, 1 and so on, since
        // cIndex++ % size keeps the index in range.
        int cIndex = new Random().nextInt(size);
        for (String s : trendingList) {
            addTagTrend(s, colors[cIndex++ % size]);
        }

        mFlowLayout.specifyLines(2);
        mFlowLayout.relayoutToCompressAndAlign();
    }

    private final OnClickListener mTrendsClick = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tag holds the trend text set in addTagTrend; views without one are ignored.
            if (v.getTag() == null) {
                return;
            }
            if (!MobiTechInterface.isNetworkAvailable(TrendingLayout.this.getContext())) {
                return;
            }
            final String tag = (String) v.getTag();
            // The cast requires this layout to have been inflated with an Activity context.
            BrowserActivity.openKeyword((Activity)getContext(), tag);
        }
    };

    /**
     * Builds one tag 30dp tall with 5dp side margins and 8dp side padding, showing white 14sp
     * single-line text on a rounded background of the given color with 8dp corners.
     */
    private void addTagTrend(final String trend, int color) {
        final int h = dip2px(getContext(), 30);

        ViewGroup.MarginLayoutParams layoutParams = new ViewGroup.MarginLayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                h);

        int margin = dip2px(getContext(), 5);
        int padding = dip2px(getContext(), 8);

        layoutParams.setMargins(margin, 0, margin, 0);

        TextView textView = new TextView(getContext());
        textView.setPadding(padding, 0, padding, 0);
        textView.setTextColor(0xFFFFFFFF);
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
     * Adding 0.5 before truncating rounds to the nearest pixel; for example 30dp at density 2.75
     * gives 82.5 + 0.5, which becomes 83px.
     */
    static int dip2px(Context context, float dipValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dipValue * scale + 0.5f);
    }

    /**
     * Returns a one-layer drawable holding a filled round rectangle in backgroundColor, with every
     * corner radius equal to cornerDip converted to pixels.
     */
    public static Drawable generateBackgroundWithShadow(Context context, int backgroundColor, int cornerDip) {
        float cornerRadius = dip2px(context, cornerDip);
        // Eight values, an x and a y radius for each of the four corners; the null inset and inner
        // radii that follow make the shape solid.
        float[] outerR = new float[]{cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius};
        Paint shadowPaint = new Paint();
        shadowPaint.setStyle(Paint.Style.FILL);
        shadowPaint.setShadowLayer(cornerRadius, 0, 0, 0);
        ShapeDrawable shapeDrawable = new ShapeDrawable();
        shapeDrawable.getPaint().setColor(backgroundColor);
        shapeDrawable.setShape(new RoundRectShape(outerR, null, null));
        Drawable[] drawables = new Drawable[1];
        drawables[0] = shapeDrawable;
        return new LayerDrawable(drawables);
    }

}
