package app.astro;

import kotlin.collections.ArraysKt;

public final class GanjiCalculator {
    public static final GanjiCalculator INSTANCE = new GanjiCalculator();
    public static String[] stems;
    public static String[] branches;
    public static final int defaultIndex = 8;

    private GanjiCalculator() {
    }

    /**
     * Maps number mod 10 onto 0..9, with remainder 0 going to the last slot, for example 2024
     * gives 3 and 2030 gives 9. A negative number gives a negative remainder and fails the array
     * lookup.
     */
    public final int stemIndex(int number) {
        int remainder = number % 10;
        return remainder == 0 ? 9 : remainder - 1;
    }

    /**
     * Same scheme mod 12: 2024 gives 7, 2028 gives 11.
     */
    public final int branchIndex(int number) {
        int remainder = number % 12;
        return remainder == 0 ? 11 : remainder - 1;
    }

    public final String yearGanji(int value) {
        // The position in the year table counts years from 1900
        int year = ArraysKt.indexOf(LunarCalendarData.INSTANCE.getYearTable(), value) + 1900;
        String stem = stems[this.stemIndex(year)];
        return stem + branches[this.branchIndex(year)];
    }

    /** Stem and branch of a Gregorian year number. */
    public final String gregorianYearGanji(int year) {
        return stems[this.stemIndex(year)] + branches[this.branchIndex(year)];
    }

    public final String dayGanji(int number) {
        String stem = stems[this.stemIndex(number)];
        return stem + branches[this.branchIndex(number)];
    }

    static {
        // Ordered so that stemIndex(year) picks the stem for that year.
        stems = new String[]{"辛", "壬", "癸", "甲", "乙", "丙", "丁", "戊", "己", "庚"};
        branches = new String[]{"酉", "戌", "亥", "子", "丑", "寅", "卯", "辰", "巳", "午", "未", "申"};
    }
}
