// Stands in for the calendar helper bundled with the app's zxing classes (com.zxing.view.DayStyle).
package com.zxing.view;

public class DayStyle {
	/** The Calendar day of week (SUNDAY 1 .. SATURDAY 7) shown in column index of a week starting on firstDayOfWeek. */
	public static int getWeekDay(int index, int firstDayOfWeek) {
		return (firstDayOfWeek - 1 + index) % 7 + 1;
	}
}
