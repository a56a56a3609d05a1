/*
 * Estimates life expectancy from the sex, birth time and province stored in the info_deadtime
 * preferences. It then writes the estimate back to the same preferences, along with the derived
 * death time, life length, age and an age label. calculateGuessAge must run before
 * formatDeathDate, which only reads the stored death time and falls back to 0, the epoch, when
 * none was stored. getAgeLevelName maps sex and whole-year age to a traditional Chinese age term.
 */
package wang.buxiang.phonerecycler.function.deadtime;

import android.content.Context;
import android.content.SharedPreferences;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DeadTimeHelper {

    /**
     * 计算预计年龄
     *
     * @return 返回预计年龄
     */
    public static float calculateGuessAge(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("info_deadtime", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        String province = preferences.getString("deadtime_locationProvince", "全国");

        // Age is the difference of calendar years only, so month and day are ignored: someone born
        // in December 2000 counts as age 1 from January 2001.
        long birthTime = preferences.getLong("deadtime_birthTime", 0);
        Calendar calendar = Calendar.getInstance();
        int currentYear = calendar.get(Calendar.YEAR);
        calendar.setTimeInMillis(birthTime);
        int age = currentYear - calendar.get(Calendar.YEAR);
        int sex = preferences.getInt("deadtime_sex", -1);

        // The three lifeExpectancy arrays are index-aligned with proNames, 34 entries each. The
        // last two names repeat 广西 and 宁夏 under their full names with the same values.
        String[] proNames = {"全国", "上海", "北京", "江苏", "山东", "天津", "浙江", "广东", "辽宁",
                "海南", "吉林", "黑龙江","福建","重庆","广西","安徽","河北","山西","湖北","四川","湖南",
                "陕西","河南","内蒙古","江西","宁夏","新疆","甘肃","贵州","青海","云南","西藏",
                "广西壮族自治区","宁夏回族自治区"};

        double[] lifeExpectancy0 = {79.43, 82.44, 82.21, 78.81, 79.06, 80.48, 80.21, 79.37, 78.86, 80.01,
                78.44, 78.81, 78.64, 78.60, 79.05, 77.84, 77.47, 77.28, 77.35, 77.59, 77.48, 76.74, 77.59,
                77.27, 77.06, 75.71, 74.86, 74.06, 74.11, 72.07, 72.43, 70.07, 79.05, 75.71};
        double[] lifeExpectancy1 = {73.64, 78.20, 78.28, 74.60, 74.05, 77.42, 75.58, 74.00, 74.12, 73.20,
                74.12, 73.52, 73.27, 73.16, 71.77, 72.65, 72.70, 72.87, 72.68, 72.25, 72.28, 72.84, 71.84,
                72.04, 71.94, 71.31, 70.30, 70.60, 68.43, 68.11, 67.06, 66.33, 71.77, 71.31};
        double[] lifeExpectancy2 = {76.34, 80.26, 80.18, 76.63, 76.46, 78.89, 77.73, 76.49, 76.38, 76.30,
                76.18, 75.98, 75.76, 75.70, 75.11, 75.08, 74.97, 74.92, 74.87, 74.75, 74.70, 74.68,
                74.57, 74.44, 74.33, 73.38, 72.35, 72.23, 71.10, 69.96, 69.54, 68.17, 75.11, 73.38};
        // 看一下和当前位置城市最接近哪个城市
        int i;
        for (i = 0; i < proNames.length; i++) {
            // A match is substring containment in either direction, and the first index wins: a
            // stored province of 广西壮族自治区 contains 广西, so the loop stops at index 14 before
            // reaching the full-name entry.
            if (province.indexOf(proNames[i]) >= 0 || proNames[i].indexOf(province) >= 0)
                break;
        }
        // No match falls back to index 0, the nationwide figures.
        if (i >= proNames.length) i = 0;

        float guessAge;
        // Sex 0 and 1 each pick their own table; any other value, including the unset default -1,
        // uses the third table.
        if (sex == 0) {
            guessAge = (float) lifeExpectancy0[i];
        } else if (sex == 1) {
            guessAge = (float) lifeExpectancy1[i];
        } else {
            guessAge = (float) lifeExpectancy2[i];
        }

        // A year is taken as 12 months of 30 days, matching the 360-day year in DeadTimeConstants.
        // For example, 76.34 years gives about 76.34 × 31104000000 ms. The product is computed in
        // float, so the result carries float rounding.
        long lifeLength = (long) (12.0f * guessAge * 30.0f * 24.0f * 60.0f * 60.0f * 1000.0f);
        editor.putFloat("deadtime_guess_age", guessAge);
        editor.putLong("deadtime_deadTime", birthTime + lifeLength);
        editor.putLong("deadtime_liftLength", lifeLength);
        editor.putString("deadtime_ageLevelName", getAgeLevelName(sex, age));
        editor.putLong("deadtime_age", age);
        // apply updates the in-memory preferences at once and writes to disk later, so a read
        // right after this call already sees the new death time.
        editor.apply();
        return guessAge;
    }

    /**
     * Sex 0 uses the first list and every other value the second. Checks run in ascending age
     * order and the first one that holds returns. For example, age 13 with sex 0 falls through to
     * the <= 14 check and returns 豆蔻年华.
     */
    public static String getAgeLevelName(int sex, int age) {
        if (sex == 0) {
            if (age == 0) return "初度";
            if (age <= 6) return "赤子";
            if (age <= 8) return "髫年";
            if (age == 9) return "指数之年";
            if (age <= 11) return "外傅之年";
            if (age == 12) return "金钗之年";
            if (age <= 14) return "豆蔻年华";
            if (age == 15) return "破瓜";
            if (age <= 19) return "舞象之年";
            if (age < 23) return "桃李年华";
            if (age <= 29) return "花信年华";
            if (age == 30) return "半老徐娘";
            if (age <= 39) return "而立之年";
            if (age <= 49) return "不惑之年";
            if (age <= 59) return "知命之年";
            if (age <= 69) return "耳顺之年";
            if (age <= 79) return "杖国之年";
            if (age <= 89) return "杖朝之年";
            return "期颐";
        } else {
            if (age == 0) return "初度";
            if (age == 1) return "赤子";
            if (age <= 8) return "龆年";
            if (age == 9) return "指数之年";
            if (age <= 12) return "外傅之年";
            if (age <= 14) return "舞勺之年";
            if (age == 15) return "束发";
            if (age <= 19) return "舞象之年";
            if (age <= 29) return "弱冠";
            if (age <= 39) return "而立之年";
            if (age <= 49) return "不惑之年";
            if (age <= 59) return "知命之年";
            if (age <= 69) return "耳顺之年";
            if (age <= 79) return "杖国之年";
            if (age <= 89) return "杖朝之年";
            return "期颐";
        }
    }

    public static String formatDeathDate(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("info_deadtime", Context.MODE_PRIVATE);
        // Formats in the default time zone; with no stored death time, the default 0 formats the
        // epoch date.
        return new SimpleDateFormat("yyyy年MM月dd日").format(new Date(preferences.getLong("deadtime_deadTime", 0)));
    }
}
