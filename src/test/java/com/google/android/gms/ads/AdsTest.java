/*
 * Drives AdView and one of the ads library's factories under Robolectric. It checks how an empty
 * AdView measures, with and without a size, and how AdView measures and centres a single child. It
 * also checks that ll's a returns a ku by default and null for an app whose target SDK is 10.
 */
package com.google.android.gms.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.ApplicationInfo;
import android.view.View;
import android.view.View.MeasureSpec;

import com.google.android.gms.internal.ku;
import com.google.android.gms.internal.ll;
import com.google.android.gms.internal.ls;
import com.google.android.gms.internal.lt;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * With an UNSPECIFIED spec, resolveSize returns the size that is asked for, so the assertions
     * see AdView's own result.
     */
    private final int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);

    @Test
    public void measuresToTheAdSizeWithoutAChild() {
        AdView adView = new AdView(context);
        adView.measure(unspecified, unspecified);
        // No size is set yet, so getAdSize gives null and the view falls back to zero width.
        assertEquals(0, adView.getMeasuredWidth());
        adView.setAdSize(AdSize.BANNER);
        adView.measure(unspecified, unspecified);
        assertEquals(AdSize.BANNER.getWidthInPixels(context), adView.getMeasuredWidth());
        assertEquals(AdSize.BANNER.getHeightInPixels(context), adView.getMeasuredHeight());
    }

    @Test
    public void measuresToItsFirstChildAndCentresIt() {
        AdView adView = new AdView(context);
        View child = new View(context);
        // Under an UNSPECIFIED spec a plain View measures to these minimums, 50 by 20.
        child.setMinimumWidth(50);
        child.setMinimumHeight(20);
        adView.addView(child);
        adView.measure(unspecified, unspecified);
        assertEquals(50, adView.getMeasuredWidth());
        assertEquals(20, adView.getMeasuredHeight());
        // Width 101 and height 40 give left (101-50)/2 = 25, top (40-20)/2 = 10 and right 25+50 =
        // 75.
        adView.layout(0, 0, 101, 40);
        assertEquals(25, child.getLeft());
        assertEquals(10, child.getTop());
        assertEquals(75, child.getRight());
    }

    @Test
    public void videoViewOnlyForAppsTargetingSdk11OrLater() {
        // Fixed answers for the four methods that a needs from its host argument.
        lt host = new lt() {
            public ls u() {
                return () -> false;
            }

            public String k() {
                return "";
            }

            public String i() {
                return "";
            }

            public boolean c() {
                return false;
            }
        };
        assertTrue(new ll().a(context, host, 0, false, null, null) instanceof ku);
        // A copy, so the application's shared info is not changed; only the wrapper below returns
        // it.
        ApplicationInfo old = new ApplicationInfo(context.getApplicationInfo());
        old.targetSdkVersion = 10;
        Context oldApp = new ContextWrapper(context) {
            @Override
            public ApplicationInfo getApplicationInfo() {
                return old;
            }
        };
        assertNull(new ll().a(oldApp, host, 0, false, null, null));
    }
}
