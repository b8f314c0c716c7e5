/*
 * Checks that LayoutMetrics' size unit and its three gaps start at known values and change
 * together when setUnitSize is called.
 */
import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;

public class LayoutMetricsTest
{
    private static int[] gaps()
    {
        return new int[] { LayoutMetrics.sizeUnit, LayoutMetrics.smallGap, LayoutMetrics.mediumGap,
            LayoutMetrics.largeGap };
    }

    @Test
    public void gapsFollowTheUnitSize()
    {
        // Values before any setUnitSize call; the later calls change the static fields for the
        // rest of the run.
        assertArrayEquals(new int[] { 16, 2, 8, 2 }, gaps());
        LayoutMetrics.setUnitSize(12);
        assertArrayEquals(new int[] { 9, 1, 4, 1 }, gaps());
        LayoutMetrics.setUnitSize(4);
        assertArrayEquals(new int[] { 6, 1, 3, 1 }, gaps());
    }
}
