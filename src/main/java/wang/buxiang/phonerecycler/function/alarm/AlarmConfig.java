/*
 * Holds the name of the preferences file and the key strings under which the alarm setup screen
 * stores sensor choices, light bounds, alarm mode and notification settings. The fields are
 * public, static and non-final, so any class can read them by name.
 */
package wang.buxiang.phonerecycler.function.alarm;

public class AlarmConfig {
    public static class PrefKeys {
        public static String prefFileName = "info_alarm";
        public static String smsAlarmKey = "smsAlarm";
        public static String phoneAlarmKey = "phoneAlarm";
        public static String voiceAlarmKey = "voiceAlarm";
        public static String alarmPhoneKey = "alarmPhone";
        public static String alarmSmsKey = "alarmSms";
        public static String alarmValueKey = "getAlarmValue";
        public static String lightOpenedKey = "lightOpened";
        public static String locationOpenedKey = "locationOpened";
        public static String moveOpenedKey = "moveOpened";
        public static String voiceOpenedKey = "voiceOpened";
        public static String hasIndexedKey = "hasIndexed";
        public static String maxLightKey = "maxLight";
        public static String minLightKey = "minLight";
    }
}
