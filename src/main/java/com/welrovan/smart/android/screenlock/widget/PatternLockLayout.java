/*
 * Builds a pattern page in code: a message line above a square pattern view. When a pattern is
 * completed it is turned to a string and compared with the stored recovery pattern, and the
 * listener hears of success, with the drawn cells, or of a wrong pattern, along with the current
 * stage. An optional pager is locked while a pattern is drawn and unlocked when it is finished.
 */
package com.welrovan.smart.android.screenlock.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welrovan.smart.android.R;
import com.welrovan.smart.android.diy.ThemeHelper;
import com.welrovan.smart.android.diy.Tool;
import com.welrovan.smart.android.lock.pattern.LockPatternView;
import com.welrovan.smart.android.settings.AppSettings;

import java.util.List;

/**
 * The lock screen's security page with a pattern: a message over a 3x3 pattern, checked against
 * the recovery pattern in AppSettings.
 */
public class PatternLockLayout extends LinearLayout {

    public enum Stage {
        Unlock,
        /** Input is locked after too many wrong patterns. */
        Wait
    }

    public interface IOnPatternListener {
        void onPatternSuccess(Stage stage, List<LockPatternView.Cell> patterns);

        void onPatternWrong(Stage stage);
    }

    /**
     * The listener, stage and pager are read inside the pattern callback, so they can be set after
     * construction.
     */
    private final TextView message;
    private final LockPatternView patternView;
    private Stage stage = Stage.Unlock;
    private IOnPatternListener listener;
    private DisableViewPager viewPager;

    public PatternLockLayout(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        message = new TextView(context);
        message.setTextColor(Color.WHITE);
        message.setTextSize(18);
        message.setGravity(Gravity.CENTER);
        addView(message);
        patternView = new LockPatternView(context);
        // The pattern view is a fixed 280 dp square.
        int size = Tool.dp2px(280, context);
        addView(patternView, new LayoutParams(size, size));
        patternView.setOnPatternListener(new LockPatternView.OnPatternListener() {
            @Override
            public void onPatternStart() {
                // the pager must not take the drag as a swipe
                if (viewPager != null) {
                    viewPager.setPagingEnabled(false);
                }
            }

            @Override
            public void onPatternDetected(List<LockPatternView.Cell> pattern) {
                // Paging is turned back on before the check, so it is restored whether the pattern
                // is right, wrong, or there is no listener.
                if (viewPager != null) {
                    viewPager.setPagingEnabled(true);
                }
                if (listener == null) {
                    return;
                }
                // Unlike the passcode page, this check runs in every stage; the stage is only
                // passed on.
                if (LockPatternView.patternToString(pattern).equals(AppSettings.get().getRecoveryPattern())) {
                    listener.onPatternSuccess(stage, pattern);
                } else {
                    // Only a wrong pattern changes the message; success leaves it as it was.
                    message.setText(R.string.lock_pattern_wrong);
                    listener.onPatternWrong(stage);
                }
            }
        });
    }

    public void setIOnPatternListener(IOnPatternListener listener) {
        this.listener = listener;
    }

    public void setViewPager(DisableViewPager viewPager) {
        this.viewPager = viewPager;
    }

    public void initView(Stage stage) {
        updateStage(stage);
    }

    public void updateStage(Stage stage) {
        this.stage = stage;
        if (stage == Stage.Unlock) {
            message.setText(R.string.lock_pattern_draw);
        } else {
            // The wait message is the more_wait string formatted with 30.
            message.setText(getContext().getString(R.string.more_wait, 30));
        }
    }

    public void setEnable(boolean enable) {
        patternView.setInputEnabled(enable);
    }

    public void setMessage(String text) {
        message.setText(text);
    }

    public void loadTheme() {
        // Colours the pattern from the current theme's lock colour "lock_pattern", white when the
        // theme has none.
        patternView.setColor(ThemeHelper.get(getContext()).getLock().getColor("lock_pattern", Color.WHITE));
    }
}
