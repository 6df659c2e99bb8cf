/*
 * Drives the launcher activity through its start-up gates under Robolectric: a consent dialog,
 * then a storage permission request, then a timed start of the guide on a first run or of the main
 * screen later. The backend is started once for the class; each test takes the dialog from
 * ShadowDialog and the launcher's next started intent from AppFlow. The later-run test depends on
 * AppFlow.launchMain having already passed consent and storage, while the last test checks that
 * refusing either gate stops the flow.
 */
package com.welrovex.jdxksuper.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.welrovex.jdxksuper.AppFlow;
import com.welrovex.jdxksuper.R;
import com.welrovex.jdxksuper.TestBackend;
import com.welrovex.jdxksuper.activity.GuideActivity;
import com.welrovex.jdxksuper.activity.MainActivity;
import com.yanzhenjie.permission.PermissionActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

/** A1: the launcher asks for consent once, then storage, then opens the guide (first run) or the main tabs. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    /**
     * Runs once before any test of the class, so all three tests share one backend.
     */
    @BeforeClass
    public static void startBackend() {
        TestBackend.start();
    }

    @Test
    public void firstRunAsksConsentThenStorageThenShowsTheGuide() {
        Activity index = AppFlow.start(AppFlow.launcherIntent());
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        assertTrue(((TextView) prompt.findViewById(R.id.dp_tv_content)).getText().toString().contains("《隐私协议》"));
        // Nothing is asked before the consent.
        assertNull(shadowOf(index).peekNextStartedActivity());

        prompt.findViewById(R.id.dp_tv_agree).performClick();
        // peekNextStartedActivity reads the pending intent without removing it, so the permission
        // screen can be checked before AppFlow answers it.
        Intent ask = shadowOf(index).peekNextStartedActivity();
        assertEquals(PermissionActivity.class.getName(), ask.getComponent().getClassName());
        assertTrue(Arrays.asList(ask.getStringArrayExtra("permissions")).contains(Manifest.permission.WRITE_EXTERNAL_STORAGE));
        assertTrue(AppFlow.grantPermissionsIfAsked(index));

        // Nothing has started after 900 of advanced time but the guide has after 100 more, which
        // pins the launcher's delay between those two bounds.
        AppFlow.advance(900);
        assertNull(AppFlow.nextStartedActivity(index));
        AppFlow.advance(100);
        assertEquals(GuideActivity.class.getName(), AppFlow.nextStartedActivity(index).getComponent().getClassName());
        assertTrue(index.isFinishing());
    }

    @Test
    public void laterRunsSkipThePromptAndTheGuide() {
        AppFlow.launchMain();
        // Cleared after launchMain, so a null latest dialog below means this start showed no
        // consent prompt.
        ShadowDialog.reset();
        Activity index = AppFlow.start(AppFlow.launcherIntent());
        assertNull(ShadowDialog.getLatestDialog());
        // Storage is held now: nothing is asked.
        assertNull(shadowOf(index).peekNextStartedActivity());
        AppFlow.advance(1000);
        assertEquals(MainActivity.class.getName(), AppFlow.nextStartedActivity(index).getComponent().getClassName());
    }

    @Test
    public void decliningClosesTheAppAndRefusingStorageGoesNoFurther() {
        Activity index = AppFlow.start(AppFlow.launcherIntent());
        ShadowDialog.getLatestDialog().findViewById(R.id.dp_tv_disagree).performClick();
        assertTrue(index.isFinishing());
        AppFlow.advance(1000);
        assertNull(AppFlow.nextStartedActivity(index));

        // Asked again on the next start; this time storage is refused.
        index = AppFlow.start(AppFlow.launcherIntent());
        assertTrue(AppFlow.acceptPrivacyIfShown());
        assertTrue(AppFlow.answerPermissionsIfAsked(index, false));
        AppFlow.advance(1000);
        Intent next = AppFlow.nextStartedActivity(index);
        // Each check passes when nothing started or when the started screen is neither the main
        // screen nor the guide.
        assertFalse(next != null && MainActivity.class.getName().equals(next.getComponent().getClassName()));
        assertFalse(next != null && GuideActivity.class.getName().equals(next.getComponent().getClassName()));
    }
}
