/*
 * Checks three of the program's own controls without a signed-in program. The first is
 * OneShotClickListener's repeat filter, timed by the main looper. The second is the OtpView taken
 * from the zip screen's layout, and the third is the disabled state of the player's
 * ToggleButtonBase. The layouts are inflated with a DialogActivity that Robolectric sets up as
 * their context.
 */
package com.welvetro.access.comman;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;

import com.welvetro.access.R;
import com.welvetro.access.activities.DialogActivity;
import com.welvetro.access.otp_view.OtpView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The rules of the program's own controls that the screens rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class ControlsTest {

    @Test
    public void oneShotClickIgnoresAQuickRepeat() {
        int[] clicks = {0};
        OneShotClickListener listener = new OneShotClickListener() {
            @Override
            public void onClicked(View v) {
                clicks[0]++;
            }
        };
        View view = new View(RuntimeEnvironment.getApplication());
        view.setOnClickListener(listener);
        view.performClick();
        // A second click 100 ms after the first is dropped. After a further 600 ms, a click counts
        // again.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        view.performClick();
        assertEquals(1, clicks[0]);
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        view.performClick();
        assertEquals(2, clicks[0]);
    }

    /**
     * Any set-up activity serves here; it is used only as the inflation context, and the inflated
     * views are never attached.
     */
    private static Activity screen() {
        return Robolectric.buildActivity(DialogActivity.class).setup().get();
    }

    @Test
    public void otpViewOfTheZipScreenCompletesOnceFull() {
        OtpView otp = LayoutInflater.from(screen()).inflate(R.layout.activity_initial_screen, null).findViewById(R.id.otp_view);
        List<String> completed = new ArrayList<>();
        otp.setOtpCompletionListener(completed::add);

        // Four digits leave the view one short, and the fifth completes it with the whole value
        // 10001.
        otp.append("1000");
        assertTrue(completed.isEmpty());
        otp.append("1");
        assertEquals(List.of("10001"), completed);
        // A sixth digit does not fit, and clearing does not complete.
        otp.append("9");
        assertEquals("10001", otp.getText().toString());
        otp.setText("");
        assertEquals(1, completed.size());
    }

    @Test
    public void playerToggleDisabledStaysFocusableAndShowsIt() {
        ToggleButtonBase forward = LayoutInflater.from(screen()).inflate(R.layout.full_screen_epg_player_activity, null)
                .findViewById(R.id.exo_fforward);
        int[] clicks = {0};
        forward.setOnClickListener(v -> clicks[0]++);

        // disable() leaves the click listener in place, so the click still counts; only the image
        // button's alpha drops below 1.
        forward.disable();
        assertTrue(forward.isDisabled());
        // The player's click handlers test isDisabled() themselves; focus still passes over it.
        assertTrue(forward.isFocusable());
        forward.performClick();
        assertEquals(1, clicks[0]);
        assertTrue(forward.mImageButton.getAlpha() < 1f);

        forward.enable();
        assertFalse(forward.isDisabled());
        assertEquals(1f, forward.mImageButton.getAlpha(), 0f);
    }
}
