/*
 * Checks two CycleWheelView rules under Robolectric. A cycling wheel wraps past its last label,
 * while a plain one stops at its ends, and setWheelSize refuses bad sizes. Each test builds fresh
 * wheels that report selections into one shared slot.
 */
package com.vellenia.imcvt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.vellenia.imcvt.view.CycleWheelView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

/**
 * The picker wheel's rules that the profile and settings dialogs rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class WheelTest extends AppTestSupport {
    /**
     * One-slot array so the anonymous listener can store the last reported position; -1 until a
     * selection arrives.
     */
    private final int[] reported = {-1};

    private CycleWheelView wheel(boolean cycle) {
        CycleWheelView wheel = new CycleWheelView(RuntimeEnvironment.getApplication(), null);
        wheel.setLabels(Arrays.asList("40", "50", "60"));
        wheel.setCycleEnable(cycle);
        // Index 2 is the last of three labels, so one step forward reaches the end.
        wheel.setSelection(2);
        wheel.setOnWheelItemSelectedListener(new CycleWheelView.WheelItemSelectedListener() {
            @Override
            public void onItemSelected(int position, String label) {
                reported[0] = position;
                // The reported label must match the label at that position.
                assertEquals(Arrays.asList("40", "50", "60").get(position), label);
            }
        });
        return wheel;
    }

    @Test
    public void aCyclingWheelWrapsAndAPlainOneStopsAtItsEnds() {
        // From index 2, one step forward gives 0 when cycling, a plain wheel stays at 2, and five
        // steps back stops at 0.
        drag(wheel(true), 1);
        assertEquals(0, reported[0]);
        drag(wheel(false), 1);
        assertEquals(2, reported[0]);
        CycleWheelView plain = wheel(false);
        drag(plain, -5);
        assertEquals(0, reported[0]);
    }

    @Test
    public void onlyAnOddWheelSizeOfThreeOrMoreIsTaken() throws Exception {
        CycleWheelView wheel = wheel(true);
        wheel.setWheelSize(3);
        // Size 3 passed above; 2 and 4 are even and 1 is below three, so each must throw.
        for (int size : new int[]{2, 4, 1}) {
            try {
                wheel.setWheelSize(size);
                fail("wheel size " + size);
            } catch (CycleWheelView.CycleWheelViewException expected) {
            }
        }
    }
}
