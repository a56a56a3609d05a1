/*
 * Static option tables for the clock screen, kept as parallel arrays: a stored index selects the
 * same position in each related table. For example, timeFormatIndex 1 picks label "12:59" and
 * patterns "hh:mm" and "HH:mm". ClockActivity reads these tables in loadPreferences, in its
 * settings dialogs and in refreshClock.
 */
package wang.buxiang.phonerecycler.function.clock;

import wang.buxiang.phonerecycler.R;

public class ClockConfig {
	public static class ClockOptions {
		/**
		 * Layouts chosen by the clock_layout index; each preview array below holds one drawable
		 * per layout at the same index.
		 */
		public final static int[] landLayouts = {
				R.layout.item_clock_land_layout_0,
				R.layout.item_clock_land_layout_1
		};
		public final static int[] landPreviews = {
				R.drawable.ic_review_layout_land_0,
				R.drawable.ic_review_layout_land_1
		};
		public final static int[] portLayouts = {
				R.layout.item_clock_land_layout_0,
				R.layout.item_clock_land_layout_1
		};
		public final static int[] portPreviews = {
				R.drawable.ic_review_layout_port_0,
				R.drawable.ic_review_layout_port_1
		};
		/**
		 * Dialog labels; entry i must match entry i of both pattern arrays below.
		 */
		public final static CharSequence[] timeFormatLabels = {"12:59:59","12:59",};
		public final static CharSequence[] timeFormatPatterns12 = {"hh:mm:ss","hh:mm",};
		public static CharSequence[] timeFormatPatterns24 = {"HH:mm:ss","HH:mm",};
		/**
		 * Labels and patterns pair by index; EEEE prints the weekday name in the default locale.
		 */
		public static CharSequence[] dateFormatLabels = {"2018年5月21日 星期一","2018年5月21日","5月21日 星期一","5月21日","星期一",};
		public static CharSequence[] dateFormatPatterns = {"yyyy年M月d日 EEEE","yyyy年M月d日","M月d日 EEEE","M月d日","EEEE",};
		public static int[] fontPreviews = {
				R.drawable.ic_review_font_0,
				R.drawable.ic_review_font_1,
				R.drawable.ic_review_font_2,
				R.drawable.ic_review_font_3,
				R.drawable.ic_review_font_4,
				R.drawable.ic_review_font_5,
				R.drawable.ic_review_font_6,
				R.drawable.ic_review_font_7,
				R.drawable.ic_review_font_8,
				R.drawable.ic_review_font_9,
				R.drawable.ic_review_font_10,
				R.drawable.ic_review_font_11,
				R.drawable.ic_review_font_12,
				R.drawable.ic_review_font_13,
				R.drawable.ic_review_font_14,
				R.drawable.ic_review_font_15,
				R.drawable.ic_review_font_16,
				R.drawable.ic_review_font_17,
				R.drawable.ic_review_font_18,
				R.drawable.ic_review_font_19,
				R.drawable.ic_review_font_20,
				R.drawable.ic_review_font_21
		};
		/**
		 * Asset names under fonts/, in the same order as fontPreviews; refreshClock loads
		 * fontFiles[fontIndex] with Typeface.createFromAsset.
		 */
		public static CharSequence[] fontFiles = {
				"银行卡数字字体Farrington7B_Qiqi.ttf",
				"01-01-00.ttf",
				"2toon2.TTF",
				"7daysfatrotated.ttf",
				"10minutes.ttf",
				"14 minutes.ttf",
				"28 Days Later.ttf",
				"37kilobyte.ttf",
				"80decibels.ttf",
				"256bytes.ttf",
				"1979.ttf",
				"1980portable.ttf",
				"2203字体.TTF",
				"Abduction2000.TTF",
				"Bauhaus93.TTF",
				"EHSMB.TTF",
				"LCD-BOLD.TTF",
				"MAGNETOB.TTF",
				"Pro Display tfb.ttf",
				"showcard gothic.ttf",
				"Stencil.ttf",
				"Eras Bold ITC.TTF"
		};
		public static int colorOptions[] = {
				R.color.red,
				R.color.blue,
				R.color.green,
				R.color.black,
				R.color.white,
		};
	}
}
