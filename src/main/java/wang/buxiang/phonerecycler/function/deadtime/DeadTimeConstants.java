/*
 * Holds the shared constants of the dead-time feature: the preference key strings under which its
 * settings are stored, and the display option tables. Most option tables come in parallel pairs.
 * In each pair, the same index picks an item that is shown (example text or preview drawable) and
 * the value behind it (pattern, layout or file name). A new option must therefore go at the same
 * position in both arrays of its pair.
 */
package wang.buxiang.phonerecycler.function.deadtime;

import wang.buxiang.phonerecycler.R;

public class DeadTimeConstants {

    /**
     * Key strings for settings saved in SharedPreferences. The fields are not final, so any code
     * can reassign them. Changing a string leaves values saved under the old key unread.
     */
    public static class DeadTimeSettingKeys {

        public static String mainBackColorKey = "dead_time_mainBackColor";
        public static String dateColorKey = "dead_time_dateColor";
        public static String timeColorKey = "dead_time_timeColor";
        public static String dateSizeKey = "dead_time_dateSize";
        public static String timeSizeKey = "dead_time_timeSize";
        public static String timeFontKey = "dead_time_timeFont";

        public static String dateFormatKey = "dead_time_dateFormate";
        public static String timeFormatKey = "dead_time_timeFormate";

        public static String isLandKey = "dead_time_isLand";

        public static String hasSettedKey = "dead_time_hasSetted";
    }

    public static class DeadTimeDisplayOptions {

        /**
         * Index-aligned with unitMillis: each unit name matches the millisecond length at the same
         * index. A year counts as 360 days and a month as 30 days, e.g. 30 × 24 × 3600000 =
         * 2592000000 ms for a month.
         */
        public static final String[] timeUnits = {"年", "月", "日", "时", "分", "秒", "毫秒"};
        public static final long[] unitMillis = {360L * 24L * 3600000L, 30L * 24L * 3600000L, 24L * 3600000L,  3600000L, 60000L, 1000L, 1L};

        public static final int[] landLayouts = {R.layout.item_clock_land_layout_0,
                R.layout.item_clock_land_layout_1};
        public static final int[] landDrawables = {R.drawable.ic_review_layout_land_0,
                R.drawable.ic_review_layout_land_1};

        public static final int[] portLayouts = {R.layout.item_clock_land_layout_0,
                R.layout.item_clock_land_layout_1};
        public static final int[] portDrawables = {R.drawable.ic_review_layout_port_0,
                R.drawable.ic_review_layout_port_1};

        public static final CharSequence[] timeFormatExamples = {"12:59:59", "12:59"};
        /**
         * Pattern letter hh is the 12-hour clock in SimpleDateFormat, matching the examples above
         * by index; timePatterns below use HH, the 24-hour clock.
         */
        public static final CharSequence[] timeFormatPatterns = {"hh:mm:ss", "hh:mm"};

        public static CharSequence[] timePatterns = {"HH:mm:ss", "HH:mm"};
        public static CharSequence[] datePreviews = {"2018年5月21日 星期一",
                "2018年5月21日", "5月21日 星期一", "5月21日", "星期一"};
        /**
         * Parallel to datePreviews, five entries each; EEEE prints the full weekday name.
         */
        public static CharSequence[] datePatterns = {"yyyy年M月d日 EEEE",
                "yyyy年M月d日", "M月d日 EEEE", "M月d日", "EEEE"};


        /**
         * 22 preview images, index-aligned with the 22 entries of fontFileNames.
         */
        public static int[] fontDrawables = {
                R.drawable.ic_review_font_0, R.drawable.ic_review_font_1, R.drawable.ic_review_font_2,
                R.drawable.ic_review_font_3, R.drawable.ic_review_font_4, R.drawable.ic_review_font_5,
                R.drawable.ic_review_font_6, R.drawable.ic_review_font_7, R.drawable.ic_review_font_8,
                R.drawable.ic_review_font_9, R.drawable.ic_review_font_10, R.drawable.ic_review_font_11,
                R.drawable.ic_review_font_12, R.drawable.ic_review_font_13, R.drawable.ic_review_font_14,
                R.drawable.ic_review_font_15, R.drawable.ic_review_font_16, R.drawable.ic_review_font_17,
                R.drawable.ic_review_font_18, R.drawable.ic_review_font_19, R.drawable.ic_review_font_20,
                R.drawable.ic_review_font_21};

        public static CharSequence[] fontFileNames = {
                "银行卡数字字体Farrington7B_Qiqi.ttf", "01-01-00.ttf", "2toon2.TTF", "7daysfatrotated.ttf",
                "10minutes.ttf", "14 minutes.ttf", "28 Days Later.ttf", "37kilobyte.ttf",
                "80decibels.ttf", "256bytes.ttf", "1979.ttf", "1980portable.ttf", "2203字体.TTF",
                "Abduction2000.TTF", "Bauhaus93.TTF", "EHSMB.TTF", "LCD-BOLD.TTF", "MAGNETOB.TTF",
                "Pro Display tfb.ttf", "showcard gothic.ttf", "Stencil.ttf", "Eras Bold ITC.TTF"
        };

        /**
         * Color resource ids, not color values; they must be resolved through the app resources
         * before use.
         */
        public static int[] colors = {R.color.red, R.color.blue, R.color.green,
                R.color.black, R.color.white};
    }
}
