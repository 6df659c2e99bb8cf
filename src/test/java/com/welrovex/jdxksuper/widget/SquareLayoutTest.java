/*
 * Checks that SquareLayout measures its height from its width: given exactly 120 wide and exactly
 * 40 high, its measured height is 120, not 40.
 */
package com.welrovex.jdxksuper.widget;

import static org.junit.Assert.assertEquals;

import android.view.View;

import com.welrovex.jdxksuper.TestBackend;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SquareLayoutTest {

    @BeforeClass
    public static void startBackend() {
        TestBackend.start();
    }
    @Test
    public void heightFollowsWidth() {
        SquareLayout layout = new SquareLayout(RuntimeEnvironment.getApplication(), null);
        layout.measure(View.MeasureSpec.makeMeasureSpec(120, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(40, View.MeasureSpec.EXACTLY));
        assertEquals(120, layout.getMeasuredHeight());
    }
}
