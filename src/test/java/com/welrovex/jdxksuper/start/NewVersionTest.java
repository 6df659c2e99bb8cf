package com.welrovex.jdxksuper.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.welrovex.jdxksuper.AppFlow;
import com.welrovex.jdxksuper.R;
import com.welrovex.jdxksuper.TestBackend;
import com.welrovex.jdxksuper.util.PreferenceHelper;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

/** A5: the server's newer version is offered after the start; confirming opens its download page. */
@RunWith(RobolectricTestRunner.class)
public class NewVersionTest {

    @BeforeClass
    public static void startBackend() {
        TestBackend.start();
    }

    /** The installed version, as the platform reports it. */
    private static void installed(String versionName) {
        shadowOf(AppFlow.app().getPackageManager())
                .getInternalMutablePackageInfo(AppFlow.app().getPackageName()).versionName = versionName;
    }

    /** Starts the app and lets the version check (1.5 s after the main screen) answer. */
    private static Dialog startAndCheck() {
        ShadowDialog.reset();
        // The check's answer stores the download URL again: cleared, it tells when the answer came.
        PreferenceHelper.getInstance().putString("last_login", "new_version_url", "");
        AppFlow.launchMain();
        AppFlow.advance(1500);
        AppFlow.await("the version check's answer",
                () -> !PreferenceHelper.getInstance().getString("last_login", "new_version_url", "").isEmpty());
        AppFlow.settle(1000);
        return versionDialog();
    }

    private static Dialog versionDialog() {
        return AppFlow.shownDialogWith(R.id.version_title);
    }

    @Test
    public void aNewerVersionIsOfferedAndConfirmOpensItsDownload() {
        installed("1.0.0");
        AppFlow.launchMain();
        AppFlow.advance(1500);
        AppFlow.await("the version dialog", () -> versionDialog() != null);
        Dialog dialog = versionDialog();
        assertTrue(((TextView) dialog.findViewById(R.id.message)).getText().toString().startsWith("发现新版本V1.1.0"));

        dialog.findViewById(R.id.sure).performClick();
        Intent chooser = AppFlow.nextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("https://download.learning.example/app-1.1.0.apk", view.getDataString());
    }

    @Test
    public void theSameVersionIsOfferedAgainOnlyWhenTheInstalledOneIsTooOld() {
        installed("1.0.0");
        assertTrue(startAndCheck() != null);
        assertNull(startAndCheck());
        // Below the server's minimum version (1.0.0) the upgrade is forced: asked on every start.
        installed("0.9.5");
        assertTrue(startAndCheck() != null);
        assertTrue(startAndCheck() != null);
    }

    @Test
    public void noUpgradeIsOfferedWhenTheInstalledAppIsAlreadyCurrent() {
        // While the server's latest was 1.0.5, it was offered to 1.0.0 (and recorded).
        installed("1.0.0");
        Map<String, Object> version = TestBackend.store().settings("version");
        Object latest = version.put("latestVersion", "1.0.5");
        try {
            assertTrue(startAndCheck() != null);
        } finally {
            version.put("latestVersion", latest);
        }
        // Now 1.1.0 is installed and the server says 1.1.0: nothing newer to offer.
        installed("1.1.0");
        assertNull(startAndCheck());
    }
}
