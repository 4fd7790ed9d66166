/*
 * Shows a six-week month grid in a full-width window docked at the bottom of the screen, lets the
 * user step between months with two buttons, and returns the tapped day. onCreate reads the
 * intent's selected_date (yyyyMMdd) and calendar_type, builds 42 day cells once, and fills them
 * through updateCalendar starting from calStartDate. The month buttons move calStartDate to the
 * first of another month, rewind it to the preceding Sunday and refill the same cells. Tapping an
 * active cell puts its date on a result intent with code 101 and finishes.
 */
package com.belbetra.cm.ui.search.mode;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cld.navi.mainframe.R;

import com.belbetra.cm.ui.base.BaseActivity;
import com.belbetra.utils.CldNumber;
import com.belbetra.utils.CldTask;
import com.zxing.view.DateWidgetDayCell;
import com.zxing.view.DateWidgetDayHeader;
import com.zxing.view.DayStyle;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;

public class CalendarActivity extends BaseActivity {
	/**
	 * Set in onCreate to 21 when calendar_type is 102 and to 20 otherwise, including the default
	 * 100 used when the extra is absent; being static, the last opened instance's value is the one
	 * every reader sees.
	 */
	public static  int PRE_DAY_COUNT = 20;
	private LinearLayout layContent = null;
	private ArrayList<DateWidgetDayCell> days = new ArrayList<DateWidgetDayCell>();
	private Calendar calCalendar = Calendar.getInstance();
	/**
	 * Date of the last tapped cell; a time of 0 millis means no selection, which both month
	 * buttons set. It starts at the current time.
	 */
	private Calendar calSelected = Calendar.getInstance();
	/**
	 * Shared static calendars: calStartDate is the date in the grid's first cell, and calToday is
	 * reset to now by getCalendarStartDate and later replaced by today's midnight from
	 * GetTodayDate.
	 */
	public static Calendar calToday = Calendar.getInstance();
	public static Calendar calStartDate = Calendar.getInstance();
	/**
	 * Month (0-based, as Calendar.MONTH) and year being shown; the month buttons wrap them at 11
	 * and 0.
	 */
	private int iMonthViewCurrentMonth = 0;
	private int iMonthViewCurrentYear = 0;
	private int iFirstDayOfWeek = Calendar.SUNDAY;
	private int Calendar_Width=0;
	private int Cell_Width=0;
	TextView Top_Date=null;
	Button btn_pre_month=null ;
	Button btn_next_month=null ;
	LinearLayout mainLayout=null;
	ArrayList<String> Calendar_Source=null;
	Hashtable<Integer ,Integer> calendar_Hashtable=new Hashtable<Integer ,Integer>();
	Boolean flag[]=null;
    Calendar  startDate=null;
    Calendar  endDate=null;
    /**
     * Value found in calendar_Hashtable for a day offset; stays -1 while no lookup has found the
     * key.
     */
    private int dayvalue=-1;
    int mSelectedYear;
    int mSelectedMonth;
    int mSelectedDay;
    private int selectedIndex=-1;
    /**
     * True when selected_date differs from today; updateCalendar then ignores calSelected and
     * highlights the day held in mSelected*, whose month is 1-based.
     */
    private boolean firstIn;
    /**
     * Lets sholdToNextMonth allow one extra step past a grid whose last cell is inactive; the
     * previous-month button clears it.
     */
    private boolean showedUnactiveDayNextMonth;
    private int calendarTag;
    /**
     * onResume applies its next-button rule only while this is true, that is on the first resume.
     */
    private boolean isFirst=true;
    /**
     * 1-based month shown in the title, compared in onResume with the month of selected_date.
     */
    private int titleMonth=0;
    public static  String inDate;
    public static  int calendar_type;
    public static int Calendar_WeekBgColor = 0;
    public static int Calendar_DayBgColor = 0;
    public static int unPresentMonth_FontColor = 0;
    public static int isPresentMonth_FontColor = 0;
    public static int isToday_BgColor = 0;
    public static int special_Reminder = 0;
    public static int common_Reminder = 0;
    public static int Calendar_WeekFontColor = 0;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
			// Receive ACTION_OUTSIDE so a touch outside the window closes the calendar
			this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH, WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);
	        WindowManager.LayoutParams lp = this.getWindow().getAttributes();
	        lp.width=(WindowManager.LayoutParams.MATCH_PARENT);
	        lp.gravity=(Gravity.NO_GRAVITY|Gravity.BOTTOM);
	        this.getWindow().setAttributes(lp);
    		Intent intent=getIntent();
    		calendar_type=intent.getIntExtra("calendar_type", 100);
    		if(calendar_type==102){
    			PRE_DAY_COUNT=21;
    		}else{
    			PRE_DAY_COUNT=20;
    		}
    		inDate=intent.getStringExtra("in_date");
			String selected_date=intent.getStringExtra("selected_date");
        	// selected_date is required and must be yyyyMMdd: equals on a null would throw, and
        	// the substrings read characters 0–3, 4–5 and 6–7. When it equals today's date the
        	// mSelected* fields stay 0 and firstIn stays false.
        	if(!selected_date.equals(getDate(System.currentTimeMillis()))){
	        	mSelectedYear  = CldNumber.parseInt(selected_date.substring(0,4));
	        	mSelectedMonth = CldNumber.parseInt(selected_date.substring(4,6));
	        	mSelectedDay =   CldNumber.parseInt(selected_date.substring(6,8));
        		firstIn=true;
        	}
    		Calendar_Width = this.getWindowManager().getDefaultDisplay().getWidth();
    		// Integer division: a 1080 px wide display gives 154 px cells, leaving 2 px unused.
    		Cell_Width = Calendar_Width / 7;
            LayoutInflater inflater=getLayoutInflater();    
            mainLayout=(LinearLayout) inflater.inflate(R.layout.activity_calendar, null);
            setContentView(mainLayout);
            Top_Date=(TextView) this.findViewById(R.id.Top_Date);
            btn_pre_month=(Button) this.findViewById(R.id.btn_pre_month);
            btn_next_month=(Button) this.findViewById(R.id.btn_next_month);
            btn_pre_month.setOnClickListener(new Pre_MonthOnClickListener());
            btn_next_month.setOnClickListener(new Next_MonthOnClickListener());
            calendarTag = intent.getIntExtra("calendarTag", 0);
            // The grid opens on the selected month; the previous-month handler disables this
            // button again whenever it returns to that month.
            btn_pre_month.setEnabled(false);
            // Must run after Top_Date is found, because UpdateStartDateForMonth writes the title
            // through UpdateCurrentMonthDisplay.
            calStartDate=getCalendarStartDate();
            mainLayout.addView(generateCalendarMain());
            DateWidgetDayCell daySelected=updateCalendar();

            if (null != daySelected) {
                daySelected.requestFocus();
            }
			ScrollView sv=new ScrollView(this);
			mainLayout.setBackgroundColor(Color.WHITE);
			// startDate is a Monday-based grid start for the current month, separate from
			// calStartDate's Sunday-based one; endDate is 41 days after it.
			startDate =GetStartDate();
			calToday=GetTodayDate();
			endDate=GetEndDate(this.startDate);
			mainLayout.addView(sv);
			// Looks up the number of whole days from startDate to today in calendar_Hashtable and
			// keeps any value found in dayvalue.
			CldTask.execute(new Runnable() {
				
				@Override
				public void run() {
					int date=GetNumFromDate(calToday,startDate);
					if(calendar_Hashtable!=null&&calendar_Hashtable.containsKey(date)){
							dayvalue=calendar_Hashtable.get(date);
					}
				}
			});
			// The colors are read after updateCalendar has already run; these static fields hold 0
			// until this point.
			Calendar_WeekBgColor=getResources().getColor(R.color.Calendar_WeekBgColor);
			Calendar_DayBgColor=getResources().getColor(R.color.white);
			unPresentMonth_FontColor=getResources().getColor(R.color.unPresentMonth_FontColor);
			isPresentMonth_FontColor=getResources().getColor(R.color.isPresentMonth_FontColor);
			isToday_BgColor=getResources().getColor(R.color.white);
			special_Reminder=getResources().getColor(R.color.specialReminder);
			common_Reminder=getResources().getColor(R.color.commonReminder);
			Calendar_WeekFontColor=getResources().getColor(R.color.Calendar_WeekFontColor);
    }

	/**
	 * Formats an epoch millisecond time as yyyyMMdd in the default time zone, the same form
	 * selected_date is compared in.
	 */
	private String getDate(long time){
		SimpleDateFormat dateFormat= new SimpleDateFormat("yyyyMMdd");
		return String.valueOf(dateFormat.format(time));
	}
    
	/**
	 * Builds year/month/day with a 1-based month and no zero padding, so MONTH 2 and day 5 end in
	 * /3/5.
	 */
	protected String getDateShortString( Calendar cData ){

		int iYear	= cData.get( Calendar.YEAR );
		int iMonth	= cData.get( Calendar.MONTH ) + 1;
		int iDay	= cData.get( Calendar.DAY_OF_MONTH );
		
		StringBuilder sb = new StringBuilder();
		
		sb.append( iYear ).append( "/" );
		sb.append( iMonth ).append( "/" );
		sb.append( iDay );

		return sb.toString();
	}
	/**
	 * Returns whole days from date2 to date1 after setting clones of both to midnight, so the
	 * arguments are not changed; negative when date1 is earlier.
	 */
	private int GetNumFromDate(Calendar date1,Calendar date2){
		Calendar c1 = (Calendar) date1.clone();
		Calendar c2 = (Calendar) date2.clone();

		setTimeToMidnight(c1);
		setTimeToMidnight(c2);

		long l1 = c1.getTimeInMillis();
		long l2 = c2.getTimeInMillis();

		return millisecondsToDays(l1 - l2);
	}
		private int millisecondsToDays(long intendedTimeInMillis) {
			// Integer division truncates toward zero: 36 hours of millis gives 1 day and -36 hours
			// gives -1.
			return Math.round(intendedTimeInMillis / (1000 * 60 * 60 * 24));
		}
		private void setTimeToMidnight(Calendar c){
			c.set(Calendar.HOUR_OF_DAY, 0);
			c.set(Calendar.MINUTE,0);
			c.set(Calendar.SECOND, 0);
			c.set(Calendar.MILLISECOND, 0);
		}
    
    /**
     * Full-width, content-height row or column used for the header, the grid and each week.
     */
    private LinearLayout createLayout(int iOrientation) {
    	LinearLayout lay = new LinearLayout( this );
    	lay.setLayoutParams( new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT ) );

		lay.setOrientation( iOrientation );

		return lay;
    }

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (MotionEvent.ACTION_OUTSIDE == event.getAction()) {
			finish();
		}
		return super.onTouchEvent(event);
	}

    private View generateCalendarHeader() {
		LinearLayout layRow = createLayout(LinearLayout.HORIZONTAL);
		
    	for( int i=0; i<7; i++ ){

    		// Header cells are a third shorter than day cells: with 154 px cells they are 154 by
    		// 102.
    		DateWidgetDayHeader day = new DateWidgetDayHeader( this, Cell_Width, (Cell_Width*2/3) );

			day.setData(DayStyle.getWeekDay(i, iFirstDayOfWeek));

    		layRow.addView( day );
    	}

    	return layRow;
    }    

    private View generateCalendarMain() {
		layContent = createLayout(LinearLayout.VERTICAL);
		layContent.setBackgroundColor(getResources().getColor(R.color.Calendar_Cell_Bordercolor));
		// The header is child 0, so the six week rows are children 1 to 6; sholdToNextMonth and
		// isLastDayActive read the last child as the final week.
		layContent.addView(generateCalendarHeader());
    	
    	// Clearing first keeps days at exactly 42 entries, index row*7+column, if the grid is
    	// rebuilt.
    	days.clear();
    	// Six rows of seven give 42 cells, added to days in grid order. updateCalendar fills them
    	// one day apart from calStartDate.
    	for (int iRow = 0; iRow < 6; iRow++) {
			View vRow = generateCalendarRow();
			layContent.addView(vRow);
		}

    	return layContent;
    }

    private View generateCalendarRow() {
		LinearLayout layRow = createLayout(LinearLayout.HORIZONTAL);

		for( int i=0; i < 7; i++ ){

			DateWidgetDayCell day = new DateWidgetDayCell( this, Cell_Width, Cell_Width);

			// All 42 cells share one listener, which reads the date from the tapped cell itself.
			day.setItemClick(mOnDayCellClick);

			days.add(day);

			layRow.addView( day );
		}

    	return layRow;    	
    }

    private DateWidgetDayCell.OnItemClick mOnDayCellClick =
  		  new DateWidgetDayCell.OnItemClick() {
  	    @Override
  	    public void OnClick( DateWidgetDayCell item ) {
  	    	// bIsActiveDay is decided inside DateWidgetDayCell; inactive cells ignore taps.
  	    	if(!item.bIsActiveDay){
  	    		return;
  	    	}
  	        calSelected.setTimeInMillis( item.getDate().getTimeInMillis() );
  	        GetNumFromDate(calSelected,startDate);
			Intent intent =new Intent (CalendarActivity.this,CldModeP4.class);
			StringBuilder sb=new StringBuilder();
  	        // The extra is the year followed by formatDate of the 1-based month and of the day;
  	        // MONTH 2 is sent as formatDate(3).
  	        intent.putExtra("selecteddate",
                    sb.append(item.iDateYear)
                            .append(DateWidgetDayCell.formatDate(item.iDateMonth + 1))
                            .append(DateWidgetDayCell.formatDate(item.iDateDay)).toString());
			intent.putExtra("calendar_type",calendar_type);
			// Result code 101 carries the date string and the calendar_type received at start; the
			// activity finishes right after.
			setResult(101,intent);
  	        item.setSelected( true );
  	       updateCalendar();
  	        CalendarActivity.this.finish();
  	    }
  	  };  	

      private Calendar getCalendarStartDate() {
      	calToday.setTimeInMillis(System.currentTimeMillis());
  		calToday.setFirstDayOfWeek(iFirstDayOfWeek);

		// At launch calSelected holds the current time, so the else branch runs and the start is
		// also now; 0 only appears after a month button cleared the selection.
		if (calSelected.getTimeInMillis() == 0) {
			calStartDate.setTimeInMillis(System.currentTimeMillis());
			calStartDate.setFirstDayOfWeek(iFirstDayOfWeek);
		} else {
			calStartDate.setTimeInMillis(calSelected.getTimeInMillis());
			calStartDate.setFirstDayOfWeek(iFirstDayOfWeek);
		}

  		UpdateStartDateForMonth();

  		return calStartDate;
  	}
  	
    /**
     * Records the month and year shown, moves calStartDate to the 1st at 00:00:00, sets the title
     * from that 1st, then rewinds to the first day of the week on or before it so the grid begins
     * at the top-left cell.
     */
    private void UpdateStartDateForMonth(){
        iMonthViewCurrentMonth = calStartDate.get( Calendar.MONTH );

    	iMonthViewCurrentYear = calStartDate.get( Calendar.YEAR );

    	calStartDate.set( Calendar.DAY_OF_MONTH, 1 );
    	calStartDate.set( Calendar.HOUR_OF_DAY, 0 );
    	calStartDate.set( Calendar.MINUTE, 0 );
    	calStartDate.set( Calendar.SECOND, 0 );

    	// Must come before the rewind: once moved back, calStartDate usually falls in the previous
    	// month and the title would be a month early.
    	UpdateCurrentMonthDisplay();

    	int iDay = 0;
        if( iFirstDayOfWeek == Calendar.MONDAY ) {
        	iDay = calStartDate.get( Calendar.DAY_OF_WEEK ) - Calendar.MONDAY;
        	if (iDay < 0){
        		iDay = 6;
        	}
        }
        // With Sunday first, DAY_OF_WEEK runs 1 to 7, so the rewind is 0 to 6 days; a 1st on
        // Wednesday (4) gives 3 and the grid starts three days earlier.
        if( iFirstDayOfWeek == Calendar.SUNDAY && iDay <=7){
        	iDay = calStartDate.get( Calendar.DAY_OF_WEEK ) - Calendar.SUNDAY;
        	if (iDay < 0){
            	iDay = 6;  
        	}	
        }

    	calStartDate.add( Calendar.DAY_OF_MONTH, -iDay );
        }

    /**
     * Gives the 42 cells consecutive dates from calStartDate in grid order, marking today,
     * weekends and the selection, and returns the selected cell or null.
     */
    private DateWidgetDayCell updateCalendar(){
        DateWidgetDayCell daySelected = null;
        
		boolean bSelected = !(calSelected.getTimeInMillis() == 0);
		int iSelectedYear = calSelected.get(Calendar.YEAR);
		int iSelectedMonth = calSelected.get(Calendar.MONTH);
		int iSelectedDay = calSelected.get(Calendar.DAY_OF_MONTH);
		
		calCalendar.setTimeInMillis(calStartDate.getTimeInMillis());
		for (int i = 0; i < days.size(); i++) {
			int iYear = calCalendar.get(Calendar.YEAR);
			int iMonth = calCalendar.get(Calendar.MONTH);
			int iDay = calCalendar.get(Calendar.DAY_OF_MONTH);
			int iDayOfWeek = calCalendar.get(Calendar.DAY_OF_WEEK);

			DateWidgetDayCell dayCell = days.get(i);
			boolean bToday = false;
			if (calToday.get(Calendar.YEAR) == iYear)
				if (calToday.get(Calendar.MONTH) == iMonth)
					if (calToday.get(Calendar.DAY_OF_MONTH) == iDay)
						bToday = true;
			boolean bIsWeekend = false;
			if (iDayOfWeek == Calendar.SATURDAY || iDayOfWeek == Calendar.SUNDAY)
				bIsWeekend = true;
			// January 1st is flagged like a weekend whatever weekday it falls on.
			if (iMonth == 0 && iDay == 1)
				bIsWeekend = true;
			// While firstIn is set the day comes from mSelected*, parsed 1-based from
			// selected_date, hence the minus 1 below: a selected month of 3 matches MONTH 2.
			if (firstIn) {
				 bSelected = false;
			}
			boolean bIsSelection = false;
			if (bSelected) {
				if (iSelectedDay == iDay
						&& iSelectedMonth == iMonth
						&& iSelectedYear == iYear) {
					bIsSelection = true;
					// Copies the matched date into mSelected*, this time with a 0-based month.
					selectedIndex = i;
					mSelectedYear = iYear;
					mSelectedMonth = iMonth;
					mSelectedDay = iDay;
				}
			} else if (firstIn) {
				if (mSelectedDay == iDay
						&& mSelectedMonth - 1 == iMonth
						&& mSelectedYear == iYear) {
					bIsSelection = true;
					selectedIndex = i;
				}
			}
			
			dayCell.setSelected(bIsSelection);
			if (bIsSelection)
				daySelected = dayCell;
			dayCell.setData(iYear, iMonth, iDay, bToday, bIsWeekend);
			dayCell.invalidate();

			// Calendar.add carries over month and year ends, so cells after the last day continue
			// into the next month.
			calCalendar.add(Calendar.DATE, 1);
		}
		layContent.invalidate();

		return daySelected;
	}

    private void  UpdateCurrentMonthDisplay(){
    	// MONTH 0 shows as 1; the title is the year, 年, the month and 月.
    	titleMonth = calStartDate.get(Calendar.MONTH)+1;
        StringBuilder strDate = new StringBuilder();
        strDate.append(calStartDate.get( Calendar.YEAR )).append("年")
                .append(titleMonth).append("月");
        Top_Date.setText( strDate.toString() );
    }

	class Pre_MonthOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			showedUnactiveDayNextMonth = false;
			// At the current month this button only re-enables next and does not move back.
			// getCurrentMonth is 0-based like iMonthViewCurrentMonth.
			if(iMonthViewCurrentMonth == getCurrentMonth() && iMonthViewCurrentYear == getCurrentYear()){
				
				btn_next_month.setEnabled(true);
				return;
			}
			// Clears the selection so updateCalendar highlights nothing from calSelected in the
			// new month.
			calSelected.setTimeInMillis(0);
			iMonthViewCurrentMonth--;
			if(iMonthViewCurrentMonth == getCurrentMonth() && iMonthViewCurrentYear == getCurrentYear()){
				
				btn_next_month.setEnabled(true);
			}
			// January minus one wraps to December of the previous year.
			if (iMonthViewCurrentMonth == -1) {
				iMonthViewCurrentMonth = 11;
				iMonthViewCurrentYear--;
			}
			// Day 1 is set before month and year so a leftover day such as 31 cannot roll a 30-day
			// target month into the following one.
			calStartDate.set(Calendar.DAY_OF_MONTH, 1);
			calStartDate.set(Calendar.MONTH, iMonthViewCurrentMonth);
			calStartDate.set(Calendar.YEAR, iMonthViewCurrentYear);
			calStartDate.set(Calendar.HOUR_OF_DAY, 0);
			calStartDate.set(Calendar.MINUTE, 0);
			calStartDate.set(Calendar.SECOND, 0);
			calStartDate.set(Calendar.MILLISECOND, 0);
			UpdateStartDateForMonth();
		    // startDate now follows the new grid start, replacing the Monday-based start from
		    // onCreate; endDate is again 41 days later.
		    startDate = (Calendar)calStartDate.clone();
		    endDate=GetEndDate(startDate);
			CldTask.execute(new Runnable() {
				
				@Override
				public void run() {
					int date=GetNumFromDate(calToday,startDate);
					if(calendar_Hashtable!=null&&calendar_Hashtable.containsKey(date)){
							dayvalue=calendar_Hashtable.get(date);
					}
				}
			});
			updateCalendar();
			// Once the grid is back on the month of selected_date (characters 4–5, 1-based), the
			// previous button is disabled again.
			if(CldNumber.parseInt(getIntent().getStringExtra("selected_date").substring(4,6))==(iMonthViewCurrentMonth+1)){
				btn_pre_month.setEnabled(false);
			}
		}

	}
	
	class Next_MonthOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Moving forward makes an earlier month reachable; next is disabled before the check
			// and stays so when sholdToNextMonth refuses.
			if(!btn_pre_month.isEnabled()){
				btn_pre_month.setEnabled(true);
			}
			btn_next_month.setEnabled(false);
			boolean successful = sholdToNextMonth();
			if(!successful){
				return;
			}
			calSelected.setTimeInMillis(0);

			// December plus one wraps to January of the next year.
			iMonthViewCurrentMonth++;
			if (iMonthViewCurrentMonth == 12) {
				iMonthViewCurrentMonth = 0;
				iMonthViewCurrentYear++;
			}

			calStartDate.set(Calendar.DAY_OF_MONTH, 1);
			calStartDate.set(Calendar.MONTH, iMonthViewCurrentMonth);
			calStartDate.set(Calendar.YEAR, iMonthViewCurrentYear);

			UpdateStartDateForMonth();
		    startDate = (Calendar)calStartDate.clone();
		    endDate=GetEndDate(startDate);
			CldTask.execute(new Runnable() {
				
				@Override
				public void run() {
					int date=5;
					if(calendar_Hashtable!=null&&calendar_Hashtable.containsKey(date)){
							dayvalue=calendar_Hashtable.get(date);
					}
				}
			});
					updateCalendar();
			
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// With calendarTag 0, next is enabled only when the final grid cell is active; otherwise
		// an equal selected month uses that rule, a later one enables next, and an earlier one
		// leaves the button as it is.
		if(isFirst){
			if(calendarTag == 0){
		        btn_next_month.setEnabled(isLastDayActive());
			}else{
				int selectedMonth = CldNumber.parseInt(getIntent().getStringExtra("selected_date").substring(4,6));
				boolean lastDayActive = isLastDayActive();
				if(selectedMonth == titleMonth){
			        btn_next_month.setEnabled(lastDayActive);
				}else if(selectedMonth > titleMonth){
			        btn_next_month.setEnabled(true);
				}
			}
		}
		isFirst = false;
	}

	/**
	 * Reads the 42nd cell. An active cell allows the move; an inactive one allows it once, when
	 * the shown month differs from selected_date's month and the flag is unused, and otherwise
	 * refuses.
	 */
	public boolean sholdToNextMonth(){
		LinearLayout row = (LinearLayout)layContent.getChildAt(layContent.getChildCount() -1);
		DateWidgetDayCell day = (DateWidgetDayCell)row.getChildAt(row.getChildCount() -1);
		if(!day.bIsActiveDay){
			if(!theSameMonth() && !showedUnactiveDayNextMonth){
				showedUnactiveDayNextMonth = true;
				return true;
			}
			
			return false;
		}
		
		return true;
	}
	
	/**
	 * Compares the 1-based month of calStartDate, the grid's first cell, with characters 4–5 of
	 * selected_date.
	 */
	private boolean theSameMonth(){
		String selected_date=getIntent().getStringExtra("selected_date");
		int callMonth=calStartDate.get(Calendar.MONTH)+1;
		int mDate =CldNumber.parseInt(selected_date.substring(4,6));
		System.out.println("title:"+callMonth+"   sele:"+mDate);
		return callMonth == mDate;
	}
	
	/**
	 * Date.getMonth is 0-based and getYear counts from 1900, hence the +1900 below.
	 */
	private int getCurrentMonth(){
		return new Date().getMonth();
	}
	
	private int getCurrentYear(){
		return new Date().getYear()+1900;
	}
	
	/**
	 * Today at 00:00:00 with Sunday as first day of week; milliseconds are left as they were.
	 */
	public Calendar GetTodayDate(){
		Calendar date = Calendar.getInstance();
		date.set(Calendar.HOUR_OF_DAY, 0);
		date.set(Calendar.MINUTE, 0);
		date.set(Calendar.SECOND, 0);
		date.setFirstDayOfWeek(Calendar.SUNDAY);
		return date;
	}
	/**
	 * The 1st of this month at 00:00:00, rewound to the Monday on or before it: a 1st on Sunday
	 * gives 1 - 2 = -1, mapped to 6, so six days back.
	 */
	public Calendar GetStartDate(){
		Calendar date = Calendar.getInstance();
		date.set(Calendar.DATE, 1);
		date.set(Calendar.HOUR_OF_DAY, 0);
		date.set(Calendar.MINUTE, 0);
		date.set(Calendar.SECOND, 0);
		date.setFirstDayOfWeek(Calendar.MONDAY);
		int iDay=date.get(Calendar.DAY_OF_WEEK)-Calendar.MONDAY;
		if(iDay<0){
			iDay=6;
		}
		date.add(Calendar.DATE, -iDay);
		return date;
	}
	/**
	 * Adding 41 days to a clone reaches the 42nd cell, the last day of a six-week grid, and leaves
	 * startDate unmoved.
	 */
	public Calendar GetEndDate(Calendar startDate){
		Calendar endDateInMonth = Calendar.getInstance();
		endDateInMonth=(Calendar)startDate.clone();
		endDateInMonth.add(Calendar.DATE, 41);
		return endDateInMonth;
	}
	
	/**
	 * Checks the same 42nd cell as sholdToNextMonth, reading bIsActiveDay as set by
	 * DateWidgetDayCell.
	 */
	public boolean isLastDayActive(){
		LinearLayout row = (LinearLayout)layContent.getChildAt(layContent.getChildCount() -1);
		DateWidgetDayCell day = (DateWidgetDayCell)row.getChildAt(row.getChildCount() -1);
		return day.bIsActiveDay;
	}
}
