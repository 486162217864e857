package app.astro;

public final class KoreanLabels {
    public static final KoreanLabels INSTANCE = new KoreanLabels();
    public static final String[] monthNames;
    public static final String[] holidays;
    public static final String[] specialDays;
    public static final String[] dayNumbers;
    public static final String[] dayNames;

    public final String[] getDayNumbers() {
        return dayNumbers;
    }

    public final String[] getMonthNames() {
        return monthNames;
    }

    private KoreanLabels() {
    }

    static {
        // Twelve entries, so a month number m in 1..12 reads index m - 1.
        monthNames = new String[]{"정월", "이월", "삼월", "사월", "오월", "유월", "칠월", "팔월", "구월", "시월", "동월", "섣달"};
        // Apart from the first entry, each label starts with a four-digit MMDD month-day code
        // followed by the name, for example 0815 then the name.
        holidays = new String[]{"제석", "0101설날", "0115대보름", "0505단오", "0707칠석", "0815추석", "0909중양절"};
        specialDays = new String[]{"어버이날", "스승의날", "추수감사절"};
        // Index d - 1 holds the numeral for day d, from 1 to 30.
        dayNumbers = new String[]{"1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12", "13", "14", "15", "16", "17", "18", "19", "20", "21", "22", "23", "24", "25", "26", "27", "28", "29", "30"};
        // Same order as dayNumbers: day d of a lunar month reads index d - 1, and a 30-day month
        // ends on the last entry.
        dayNames = new String[]{"초하루", "초이틀", "초사흘", "초나흘", "초닷새", "초엿새", "초이레", "초여드레", "초아흐레", "초열흘", "열하루", "열이틀", "열사흘", "열나흘", "보름", "열엿새", "열이레", "열여드레", "열아흐레", "스무날", "스무하루", "스무이틀", "스무사흘", "스무나흘", "스무닷새", "스무엿새", "스무이레", "스무여드레", "스무아흐레", "그믐"};
    }

    /**
     * Marker placed with a month name to flag a leap month.
     */
    public final String getLeapMarker() {
        return "윤";
    }
}
