/**
 * Holds the fixed screen size, gap sizes derived from a base size unit, and five-row lookup tables
 * of layout numbers, all as static fields of a class that cannot be instantiated. The base unit
 * and its three gaps are computed from screenSize when the class initializes, and setUnitSize can
 * recompute all four together. Every other field stays fixed.
 */
public final class LayoutMetrics
{
    public static final int screenSize = Math.min(240, 320);
    /**
     * With screenSize 240, sizeUnit is max(22 * 240 / 320, 6) = 16, which makes smallGap 2,
     * mediumGap 8 and largeGap 2.
     */
    public static int sizeUnit = Math.max(22 * screenSize / 320, 6);
    /**
     * Static initializers run in textual order, so sizeUnit is already set here. The three gaps
     * are not final because setUnitSize rewrites them.
     */
    public static int smallGap = Math.max(sizeUnit / 6, 1);
    public static int mediumGap = Math.max(sizeUnit / 2, 1);
    public static int largeGap = Math.max(mediumGap / 4, 1);
    public static final int fullWidth = screenSize;
    public static final int lineGap = Math.max(2, 1);
    public static final int lineSpacing = Math.max(2, 1);
    /**
     * Each of the four int tables has five rows of nine entries.
     */
    public static final int[][] layoutMainTable = new int[][]{
        { 1, 5, 7, 10, 12, 12, 3, 23, 8 },
        { 1, 10, 7, 5, 7, 12, 3, 23, 8 },
        { 1, 5, 7, 5, 12, 7, 3, 23, 8 },
        { 1, 5, 7, 5, 7, 7, 3, 23, 8 },
        { 0, 0, 0, 1, 0, 0, 0, 0, 0 }
    };
    public static final int[][] layoutSubTable = new int[][]{
        { 1, 3, 3, 2, 3, 3, 3, 17, 3 },
        { 1, 3, 3, 2, 3, 3, 3, 17, 3 },
        { 1, 3, 3, 2, 3, 3, 3, 17, 3 },
        { 1, 3, 3, 2, 3, 3, 3, 17, 3 },
        { 0, 0, 0, 1, 0, 0, 0, 0, 0 }
    };
    public static final int[][] layoutOffsetTable = new int[][]{
        { 0, 4, 8, 5, 14, 12, 2, 8, 0 },
        { 0, 4, 8, 4, 8, 12, 2, 8, 0 },
        { 0, 4, 8, 4, 7, 7, 2, 8, 0 },
        { 0, 4, 8, 2, 5, 8, 2, 8, 0 },
        { 0, 0, 0, 0, 0, 0, 0, 0, 0 }
    };
    public static final int[][] layoutFlagTable = new int[][]{
        { 0, 1, 0, 1, 1, 1, 1, 2, 1 },
        { 0, 1, 0, 1, 1, 1, 1, 2, 1 },
        { 0, 1, 0, 1, 1, 1, 1, 2, 1 },
        { 0, 1, 0, 1, 1, 1, 1, 2, 1 },
        { 0, 0, 0, 0, 0, 0, 0, 0, 0 }
    };
    /**
     * These four arrays each have five entries, the same count as the table rows.
     */
    public static final int[] fontSizes = new int[]{ 14, 12, 10, 10, 10 };
    public static final int[] lineHeights = new int[]{ 7, 7, 7, 7, 7 };
    public static final int[] paddings = new int[]{ 3, 3, 3, 3, 3 };
    public static final int borderWidth = Math.max(2, 1);
    public static final int[] spacings = new int[]{ 3, 3, 3, 3, 3 };
    
    private LayoutMetrics()
    {
    }
    
    public static void setUnitSize(int size)
    {
        // Uses three quarters of the given size with a floor of 6, so setUnitSize(22) gives back
        // the start value 16. setUnitSize(20) gives 15, and then the gaps become 2, 7 and 1. Any
        // size of 8 or less gives 6. mediumGap must be set before largeGap, which is derived from
        // it.
        sizeUnit = Math.max(3 * size / 4, 6);
        smallGap = Math.max(sizeUnit / 6, 1);
        mediumGap = Math.max(sizeUnit / 2, 1);
        largeGap = Math.max(mediumGap / 4, 1);
    }
}
