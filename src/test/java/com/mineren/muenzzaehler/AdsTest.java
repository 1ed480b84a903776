/*
 * Robolectric tests of MainActivity's ad flow: the consent form comes first, a banner appears once
 * it is answered, and on a timer the money table gives way to a 3-2-1-0 countdown followed by the
 * interstitial activity. Time is advanced by idling the main looper for a given span, and started
 * activities are read from the shadow application. Further tests check that disabled ads skip both
 * banner and consent form, and that revoked consent brings a new form on resume.
 */
package com.mineren.muenzzaehler;

import static com.mineren.muenzzaehler.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.android.gms.ads.AdActivity;
import com.google.android.gms.ads.AdView;
import com.mineren.muenzzaehler.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    /**
     * Runs every main-looper task due within the span, so timer-driven code fires without real
     * waiting.
     */
    private static void wait(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private static String nextActivity() {
        android.content.Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // getNextStartedActivity removes the intent it returns, so null means nothing was started
        // since the last call.
        return intent == null ? null : intent.getComponent().getClassName();
    }

    @Test
    public void consentThenBannerThenCountdownAndInterstitialEveryTwoMinutes() {
        MainActivity activity = launch(true);
        AlertDialog form = dialog();
        assertTrue(form.isShowing());
        press(form, DialogInterface.BUTTON_NEGATIVE);
        assertFalse(form.isShowing());
        AdView banner = activity.findViewById(R.id.ad_view);
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertEquals("Ad", ((TextView) banner.getChildAt(0)).getText().toString());

        View table = activity.findViewById(R.id.baseMoneyActivityMoneyTableLayout);
        View countdown = activity.findViewById(R.id.adCountdown);
        TextView value = activity.findViewById(R.id.adCountdownValue);
        // At 59 s the table is still shown; each of the next four seconds shows one digit, from 60
        // s to 63 s, and the interstitial starts at 64 s.
        wait(59);
        assertEquals(View.VISIBLE, table.getVisibility());
        for(String shown : new String[]{"3", "2", "1", "0"}) {
            wait(1);
            assertEquals(View.GONE, table.getVisibility());
            assertEquals(View.VISIBLE, countdown.getVisibility());
            assertEquals(shown, value.getText().toString());
        }
        wait(1);
        assertEquals(AdActivity.class.getName(), nextActivity());

        // The shown interstitial is used up: two minutes on, the countdown waits for a new one.
        wait(120);
        assertNull(nextActivity());
        assertEquals("0", value.getText().toString());
        // Twelve seconds after the countdown was found still at "0", it reads "3" again.
        wait(12);
        assertEquals("3", value.getText().toString());

        // A pause and resume brings the table back and hides the countdown.
        controller.pause().resume();
        assertEquals(View.VISIBLE, table.getVisibility());
        assertEquals(View.GONE, countdown.getVisibility());
    }

    @Test
    public void disabledAdsShowNoBannerAndNoConsentForm() {
        MainActivity activity = launch(false);
        assertEquals(View.GONE, activity.findViewById(R.id.ad_view).getVisibility());
        assertNull(dialog());
    }

    @Test
    public void revokedConsentShowsTheFormAgainOnResume() {
        launch(true);
        AlertDialog form = dialog();
        press(form, DialogInterface.BUTTON_POSITIVE);

        // Resetting the consent status and setting the revoke flag before resuming must produce a
        // new dialog instance, not the answered one.
        ConsentInformation.getInstance(RuntimeEnvironment.getApplication()).setConsentStatus(ConsentStatus.UNKNOWN);
        prefs().edit().putBoolean("pref_key_revoke_consent", true).commit();
        controller.pause().resume();
        idle();
        assertNotSame(form, dialog());
        assertTrue(dialog().isShowing());
    }
}
