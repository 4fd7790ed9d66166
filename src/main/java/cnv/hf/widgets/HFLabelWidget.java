/*
 * Wraps a TextView subclass as a label widget configured from stored label data. Single-line
 * labels take an ellipsize mode; multi-line labels get fixed line spacing and a raised baseline.
 * An optional border is drawn over the text. Settings are kept in fields and pushed onto the view
 * when set, keyword colouring is redone on every setText, and startMarquee and stopMarquee switch
 * between scrolling and truncated display.
 */
package cnv.hf.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.widget.TextView;

public class HFLabelWidget extends HFTextItem{

	public final class Marquee{
		public static final int eMarquee_LeftToRight = 0;					
		public static final int	eMarquee_Reciprocating = 1;
	}
	
	public final class Ellipsize{
  		public static final int	 eEllipize_Truncate	= 0;		
		public static final int	 eEllipize_Start		= 1;		
		public static final int	 eEllipize_Middle		= 2;		
		public static final int	 eEllipize_End			= 3;		
		public static final int	 eEllipize_Marquee	= 4;	
	}

   	/*
   	 *边框
   	 */
   	private HFWidgetBorder border;

	/*
	 * 对应JNI结构
	 */
   	private int ellipsize;	     
   	private int multiLines;      
   	private int marquee; 
   	

   	/*
   	 * 关键字
   	 */
   	private String keyWords;
   	private int keyWordsColor;
   	
   	/**
   	 * Draws the text, then the border, then the widget's draw listener, whose return value is
   	 * ignored here.
   	 */
   	public class MarqueeTextView extends TextView{
		
		private boolean 		mFocused;
		private HFLabelWidget 	mHolder;
		private HFWidgetBorder	mBorder;
		
		public MarqueeTextView(Context context) {
			super(context);
			mBorder = null;
			mHolder = null;
			setFocused(false);
		}

		public MarqueeTextView(Context context, AttributeSet attrs) {
			super(context, attrs);
			mBorder = null;
			mHolder = null;
			setFocused(false);
		}

		public MarqueeTextView(Context context, AttributeSet attrs, int defStyle) {
			super(context, attrs, defStyle);
			mBorder = null;
			mHolder = null;
			setFocused(false);
		}
		
		protected void setFocused(boolean mFocused) {
			this.mFocused = mFocused;
		}
		
		private void drawBorder(Canvas canvas)
		{
			HFWidgetBorder border = getBorder();
			if (border == null){
				return;
			}
			
			int color = border.getColor();
			int width = border.getWidth();
			
			// A colour of -1 or a width of zero or less means no border.
			if (color == -1 || width <= 0){
				return;
			}


			// Each edge is a line inset by width-1 from its side with the stroke centred on it:
			// for width 3 on a 100x40 view the top line is at y=2, the right at x=98 and the
			// bottom at y=38.
			Paint tPaint = new Paint();
			tPaint.setColor(color);
			tPaint.setStrokeWidth(width);
	
			
			// 画上面
			canvas.drawLine(0, width-1, getWidth(), width-1, tPaint);
			// 画左面
			canvas.drawLine(width-1, 0, width-1, getHeight(), tPaint);
			// 画右面
			canvas.drawLine(getWidth()-width+1, 0, getWidth()-width+1, getHeight(), tPaint);
			// 画下面
			canvas.drawLine(0, getHeight()-width+1, getWidth(), getHeight()-width+1, tPaint);	
		}

		@Override
		protected void onDraw(Canvas canvas) {
			super.onDraw(canvas);
			drawBorder(canvas);		
			
			HFLabelWidget holder = getHolder();
			if (holder != null){
				/*
				 * 绑定对象
				 */
				HFOnWidgetDrawInterface tOnDrawInterface =
						holder.getOnDrawListener();
				if (tOnDrawInterface != null){
					tOnDrawInterface.onDraw(holder, canvas);
				}
			}
		}
		
		public HFLabelWidget getHolder() {
			return mHolder;
		}

		public void setHolder(HFLabelWidget aHolder) {
			this.mHolder = aHolder;
		}

		public HFWidgetBorder getBorder() {
			return mBorder;
		}

		public void setBorder(HFWidgetBorder aBorder) {
			this.mBorder = aBorder;
		}
   	};

	public HFLabelWidget(Context context, Object tBase) {
		super(context, tBase);

		initLabelMembers(tBase);		
	}
	
    protected void setHolder(Context context, Object tBase) {
		/*
		 * 设置默认的View
		 */
		MarqueeTextView tEditView = new MarqueeTextView(context);
		tEditView.setHolder(this);
		setObject(tEditView);
	}
	
    private void initLabelMembers(Object tBase){
		HFWidgetStorage.HFLabelStorage tCLabel = (HFWidgetStorage.HFLabelStorage)tBase;
		
		if (tCLabel != null){
			// A line count of zero or less means a single-line label, where only the ellipsize
			// mode applies.
			if (tCLabel.getMultiLines() <= 0){
				setEllipsize(tCLabel.getEllipsize());
			}
			else{
				setMultiLines(tCLabel.getMultiLines());
				
				double height;
				setLineSpacing(getFont().getSize() * 1.2F);
				
				/*
				 * 多行时文本基线下移
				 */
				if ((tCLabel.getAlign() & 2) == 2){
					final TextView textView = (TextView)getObject();
					int anchX = textView.getPaddingLeft(); 
					height = textView.getPaddingTop();
					height -= textView.getTextSize() * 0.2;
					
					textView.setPadding(anchX, (int)Math.round(height), 
										textView.getPaddingRight(), textView.getPaddingBottom());
				}
			}
						
			final HFWidgetBorder border = tCLabel.getBorder();
			if (border != null){
				border.setColor(border.getColor());
			}
			setBorder(tCLabel.getBorder());
		}
	}
	
		
    public HFWidgetBorder getBorder() {
		return border;
	}

	/**
	 * Also pushed to the text view, which is where drawBorder reads it.
	 */
	public void setBorder(HFWidgetBorder border) {
		this.border = border;
		MarqueeTextView tMarqueeText = (MarqueeTextView)getTextView();
		if (null != tMarqueeText){
			tMarqueeText.setBorder(border);
		}
	}

	public int getEllipsize(){
		return this.ellipsize;
	}
	public void setEllipsize(int ellipsize){
		this.ellipsize = ellipsize;
		super.setEllipsize(ellipsize);
	}
	
	public int getMultiLines(){
		return this.multiLines;
	}
	/**
	 * Any positive count turns multi-line mode on; the count itself is only stored.
	 */
	public void setMultiLines(int multiLines){
		this.multiLines = multiLines;
		if (multiLines > 0){
			setMultiLines(true);
		}
		else{
			setMultiLines(false);
		}
	}
	
	public int getMarquee(){
		return this.marquee;
	}
	
	/**
	 * Stores the mode and switches the view to an endlessly repeating single-line marquee;
	 * TextView only scrolls a marquee while focused or selected, hence the focus settings.
	 */
	public void setMarquee(int marquee){
		this.marquee = marquee;		
		TextView textView = getTextView();
		if (textView != null){
	        textView.setEllipsize(TextUtils.TruncateAt.valueOf("MARQUEE"));
	        textView.setSingleLine();
	        textView.setMarqueeRepeatLimit(-1);
	        textView.setFocusable(true);
	        textView.setFocusableInTouchMode(true);  			
		}
	}
	
	/**
	 * Reapplies the marquee settings and requests focus so scrolling starts.
	 */
	public void startMarquee()
	{
		MarqueeTextView textView = (MarqueeTextView)getObject();
		if (textView != null){
        	textView.setFocused(true);
        	setMarquee(getMarquee());
        	textView.requestFocus();
		}
	}

	/**
	 * Falls back to truncation through setEllipsize, which also overwrites the stored ellipsize
	 * mode.
	 */
	public void stopMarquee()
	{
		MarqueeTextView textView = (MarqueeTextView)getObject();
		if (textView != null){
			textView.setFocused(false);
        	setEllipsize(HFLabelWidget.Ellipsize.eEllipize_Truncate);
		}
	}
	
	public void setKeyWords(String keyWords, int keyWordsColor){
		this.keyWords = keyWords;
		this.keyWordsColor = keyWordsColor;
		setKeyWords();
	}
	
	public void setText(CharSequence text){
		super.setText(text);		
		setKeyWords();
	}
	
	/**
	 * Each keyword character is searched for in turn from the previous match, colouring one
	 * character per hit: text abcab with keywords ba colours b at 1, then a at 3. A miss sets
	 * start to -1, which indexOf treats as 0, so the next search restarts at the beginning.
	 */
	private void setKeyWords(){		
		String text = getText().toString();
		String words = this.keyWords;
						
		if (text == null || text.length() == 0 || 
				words == null || words.length() == 0){ 
			return;
		}
		
		SpannableString ss = new SpannableString(text);
		
        int start = 0, next = 0;     
     
        for (int j=0; j<words.length(); j++){
        	next = text.indexOf(words.substring(j, j+1), start); 
            if(next >= 0){
            	ss.setSpan(
            			new ForegroundColorSpan(keyWordsColor),
            			next, next+1,
            			Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            } 
            start =  next;
        }	
        // Written straight to the view so the setText override is not re-entered.
        TextView textView = (TextView)getObject();
        textView.setText(ss);
	}

	/**
	 * The spacing, rounded up, becomes the whole line height because the multiplier is 0: a font
	 * size of 16 gives 19.2, so 20 pixels per line.
	 */
	public void setLineSpacing(float spacing){
		MarqueeTextView textView = (MarqueeTextView)getTextView();
		int lineHeight = (int)Math.ceil(spacing);
		if (textView != null){
			textView.setLineSpacing(lineHeight, 0.0f);
		}
	}
	
}
