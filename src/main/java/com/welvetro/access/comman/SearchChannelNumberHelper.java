/*
 * Collects remote-control digit presses into a channel number and passes it to the subclass's
 * searchChannel. Digits build up in a static buffer. Each digit restarts a delayed findChannel, so
 * the lookup runs after a pause of CHANNEL_NUMBER_INPUT_DELAY, on OK (DPAD center), or when
 * MAX_LENGTH_CHANNEL_NUMBER digits are reached. findChannel parses the buffer, clears it and then
 * calls searchChannel. setmTxtChannelChanger must be called before digits arrive, because the
 * display view is used without a null check.
 */
package com.welvetro.access.comman;

import android.os.Handler;
import android.view.KeyEvent;
import android.widget.TextView;

public abstract class SearchChannelNumberHelper {

    /**
     * The buffer is static and shared; each constructor replaces it, so a new helper drops any
     * digits typed for an older one.
     */
    public static StringBuilder sbChannelChanger = new StringBuilder();
    private final Handler channelSearchHandler = new Handler();
    private TextView mTxtChannelChanger = null;

    public SearchChannelNumberHelper() {
        sbChannelChanger = new StringBuilder();
    }

    public TextView getmTxtChannelChanger() {
        return mTxtChannelChanger;
    }

    public void setmTxtChannelChanger(TextView mTxtChannelChanger) {
        this.mTxtChannelChanger = mTxtChannelChanger;
    }

    /**
     * OK counts only while digits are pending. It cancels the pending timer so findChannel runs
     * once, and returns false on an empty buffer so the caller can handle OK normally.
     */
    public boolean handleOKForChannelSearch() {
        if (sbChannelChanger.length() > 0) {
            channelSearchHandler.removeCallbacksAndMessages(null);
            findChannel();
            return true;
        }
        return false;
    }

    public static boolean isChannelNumberInput(int keyCode) {
        return keyCode == KeyEvent.KEYCODE_0 ||
                keyCode == KeyEvent.KEYCODE_1 ||
                keyCode == KeyEvent.KEYCODE_2 ||
                keyCode == KeyEvent.KEYCODE_3 ||
                keyCode == KeyEvent.KEYCODE_4 ||
                keyCode == KeyEvent.KEYCODE_5 ||
                keyCode == KeyEvent.KEYCODE_6 ||
                keyCode == KeyEvent.KEYCODE_7 ||
                keyCode == KeyEvent.KEYCODE_8 ||
                keyCode == KeyEvent.KEYCODE_9 ||
                keyCode == KeyEvent.KEYCODE_DPAD_CENTER; // key center => OK
    }

    /**
     * Returns true only when this press finishes the number (OK with digits, or the length limit).
     * A digit that only extends the number returns false. Other key codes append nothing, but with
     * digits pending they still refresh the display and restart the timer.
     */
    public boolean inputChannelNumber(int keyCode) {
        if (keyCode == KeyEvent.KEYCODE_0)
            sbChannelChanger.append("0");
        else if (keyCode == KeyEvent.KEYCODE_1)
            sbChannelChanger.append("1");
        else if (keyCode == KeyEvent.KEYCODE_2)
            sbChannelChanger.append("2");
        else if (keyCode == KeyEvent.KEYCODE_3)
            sbChannelChanger.append("3");
        else if (keyCode == KeyEvent.KEYCODE_4)
            sbChannelChanger.append("4");
        else if (keyCode == KeyEvent.KEYCODE_5)
            sbChannelChanger.append("5");
        else if (keyCode == KeyEvent.KEYCODE_6)
            sbChannelChanger.append("6");
        else if (keyCode == KeyEvent.KEYCODE_7)
            sbChannelChanger.append("7");
        else if (keyCode == KeyEvent.KEYCODE_8)
            sbChannelChanger.append("8");
        else if (keyCode == KeyEvent.KEYCODE_9)
            sbChannelChanger.append("9");
        else if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
            return handleOKForChannelSearch();
        }

        String channelNumber = sbChannelChanger.toString();

        if (sbChannelChanger.length() != 0) {
            mTxtChannelChanger.animate().alpha(1f).setDuration(300);
            mTxtChannelChanger.setText(channelNumber);
            channelSearchHandler.removeCallbacksAndMessages(null);
            // With a limit of three, for example, pressing 1, 2, 3 searches for 123 at once
            // without waiting for the delay.
            if (channelNumber.length() >= Constants.MAX_LENGTH_CHANNEL_NUMBER) {
                handleOKForChannelSearch();
                return true;
            }
            channelSearchHandler.postDelayed(this::findChannel, Constants.CHANNEL_NUMBER_INPUT_DELAY);
        }

        return false;
    }

    public void findChannel() {
        try {
            if (sbChannelChanger.length() > 0) {
                mTxtChannelChanger.animate().alpha(0f).setDuration(300);
                // Leading zeros drop, so "007" becomes 7. If parsing fails, for example on int
                // overflow, the exception is recorded below and the buffer is not cleared, because
                // clearing comes after the parse.
                int channelNo = Integer.parseInt(sbChannelChanger.toString());
                Logger.e("SearchChannelNumberHelper -> findChannel() -> channelNo=" + channelNo);
                // Cleared before searchChannel so that the next digits start a new number.
                sbChannelChanger.setLength(0);
                searchChannel(channelNo);
            }
        } catch (Exception e) {
            Logger.e(e);
            ExceptionHandler.recordException(e);
        }
    }

    public abstract void searchChannel(int parseInt);
}
