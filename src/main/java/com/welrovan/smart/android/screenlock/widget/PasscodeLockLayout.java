/*
 * Builds a passcode page in code: a message line, a line of dots and a three-column keypad that
 * reloadLock fills. Each key press goes to onKey, which edits the entry and, once it has as many
 * digits as the stored recovery passcode, reports success or a wrong entry to the listener. The
 * mode decides whether keys are accepted at all; setNewMode (also reached through init) clears the
 * entry and resets the message.
 */
package com.welrovan.smart.android.screenlock.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welrovan.smart.android.R;
import com.welrovan.smart.android.diy.Tool;
import com.welrovan.smart.android.settings.AppSettings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The lock screen's security page with a passcode: a message, a dot per digit typed and a keypad
 * (digits, cancel, delete). The entry is checked against the recovery passcode in AppSettings
 * once it is as long.
 */
public class PasscodeLockLayout extends LinearLayout {

    /**
     * Keys are handled only in MODE_VERIFY.
     */
    public enum MODE {
        MODE_VERIFY,
        /** Input is locked after too many wrong entries. */
        MODE_WAIT
    }

    public interface IPasscodeListener {
        void onPasscodeSuccess(MODE mode);

        void onPasscodeWrong(MODE mode);

        void onPasscodeCancel();

        /** A digit was typed. */
        void onPasscodeDot(MODE mode);
    }

    /**
     * message is the first child, dots the second, the keypad the third.
     */
    private final TextView message, dots;
    private final GridLayout keypad;
    /**
     * The digits typed so far; never shown, only counted as dots.
     */
    private final StringBuilder entry = new StringBuilder();
    private MODE mode = MODE.MODE_VERIFY;
    private IPasscodeListener listener;

    public PasscodeLockLayout(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        message = addText(18);
        dots = addText(28);
        keypad = new GridLayout(context);
        keypad.setColumnCount(3);
        addView(keypad, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    private TextView addText(int size) {
        TextView text = new TextView(getContext());
        text.setTextColor(Color.WHITE);
        text.setTextSize(size);
        text.setGravity(Gravity.CENTER);
        addView(text);
        return text;
    }

    /** Lays out the keypad, its digits shuffled when random. */
    public void reloadLock(boolean random) {
        // Ten digit keys; when shuffled, only the digits move, never cancel and delete.
        List<String> digits = new ArrayList<>(Arrays.asList("1", "2", "3", "4", "5", "6", "7", "8", "9", "0"));
        if (random) {
            Collections.shuffle(digits);
        }
        // Inserting cancel at 9 and appending delete at 11 gives the bottom row cancel, last
        // digit, delete; unshuffled the grid reads 1-2-3, 4-5-6, 7-8-9, cancel-0-delete.
        digits.add(9, getContext().getString(R.string.lock_cancel));
        digits.add(getContext().getString(R.string.lock_delete));
        keypad.removeAllViews();
        int size = Tool.dp2px(72, getContext());
        int margin = Tool.dp2px(6, getContext());
        for (int i = 0; i < digits.size(); i++) {
            final String key = digits.get(i);
            final int index = i;
            Button button = new Button(getContext());
            button.setText(key);
            button.setTextColor(Color.WHITE);
            button.setAllCaps(false);
            // Single-character digit labels are drawn large, the longer cancel and delete labels
            // smaller.
            button.setTextSize(key.length() > 1 ? 14 : 24);
            button.setBackgroundResource(R.drawable.lock_key_bg);
            // Cancel and delete are recognised by grid position, digits by their label, so a
            // shuffled layout still sends the digit that is shown.
            button.setOnClickListener(v -> onKey(index == 9 ? -1 : index == 11 ? -2 : Integer.parseInt(key)));
            GridLayout.LayoutParams params = new GridLayout.LayoutParams();
            params.width = size;
            params.height = size;
            params.setMargins(margin, margin, margin, margin);
            params.setGravity(Gravity.CENTER);
            keypad.addView(button, params);
        }
    }

    /** @param key a digit, -1 for cancel or -2 for delete */
    private void onKey(int key) {
        // In MODE_WAIT every key, cancel and delete included, is ignored even if the buttons are
        // still enabled.
        if (mode != MODE.MODE_VERIFY) {
            return;
        }
        if (key == -1) {
            clearEntry();
            if (listener != null) {
                listener.onPasscodeCancel();
            }
            return;
        }
        if (key == -2) {
            // Delete on an empty entry only redraws the dots.
            if (entry.length() > 0) {
                entry.setLength(entry.length() - 1);
            }
            showDots();
            return;
        }
        entry.append(key);
        showDots();
        // Without a listener the digit is recorded but never checked.
        if (listener == null) {
            return;
        }
        listener.onPasscodeDot(mode);
        String passcode = AppSettings.get().getRecoveryPasscode();
        // The check waits until the entry is as long as the stored passcode: with a four-digit
        // passcode, the fourth digit triggers it.
        if (entry.length() < passcode.length()) {
            return;
        }
        // On success the entry is kept; on a wrong entry it is cleared and the message replaced
        // before the listener hears of it.
        if (entry.toString().equals(passcode)) {
            listener.onPasscodeSuccess(mode);
        } else {
            clearEntry();
            message.setText(R.string.lock_passcode_wrong);
            listener.onPasscodeWrong(mode);
        }
    }

    private void clearEntry() {
        entry.setLength(0);
        showDots();
    }

    private void showDots() {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < entry.length(); i++) {
            text.append('\u25CF');
        }
        // One filled circle per typed digit.
        dots.setText(text);
    }

    public void setListener(IPasscodeListener listener) {
        this.listener = listener;
    }

    public void init(MODE mode) {
        setNewMode(mode);
    }

    public void setNewMode(MODE mode) {
        this.mode = mode;
        clearEntry();
        if (mode == MODE.MODE_VERIFY) {
            message.setText(R.string.lock_passcode_enter);
        } else {
            // The wait message is the more_wait string formatted with 30.
            message.setText(getContext().getString(R.string.more_wait, 30));
        }
    }

    public void setEnable(boolean enable) {
        // Enables or disables every key button, cancel and delete included.
        for (int i = 0; i < keypad.getChildCount(); i++) {
            keypad.getChildAt(i).setEnabled(enable);
        }
    }

    public void setMessage(String text) {
        message.setText(text);
    }
}
