package cnv.hf.widgets;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.lang.reflect.Field;

/**
 * Base for text-bearing widgets. It drives the TextView from getObject and keeps margin, font,
 * alignment and per-state colors, plus one remembered text per orientation.
 */
public class HFTextItem extends HFBaseWidget {
	
	public final class HFTextTypeFace {
		public static final char eTypeface_Normal = 0;
		public static final char eTypeface_Song = 1;
	};
	
	public final class HFFontStyle {
		public static final char eFontStyle_Normal 		= 0;
		public static final char eFontStyle_Bold    	= 1;
		public static final char eFontStyle_Italic		= 2;
		public static final char eFontStyle_Bold_Italic = 3;
	};
	
	/**
	 * Alignment values are bit flags combined with OR: horizontal bits 1 and 4, vertical bits 2
	 * and 8, and 0 means left and top. For example 1|8 = 9 gives horizontally centered,
	 * bottom-aligned text.
	 */
	public final class HFTextAlignment {
		public static final char eAlignment_Defult 		= 0;
		public static final char eAlignment_HoriCenter 	= 1;
		public static final char eAlignment_VeriCenter 	= 2;
		public static final char eAlignment_HoriRight  	= 4;
		public static final char eAlignment_VeriBottom  = 8;
	};
	
	private HFWidgetRect textMargin;
	private HFWidgetFont textFont;
	private short textAlign;
	

	private Paint mPaint;
    /**
     * <p><b>setNormalColor<br>
     * setFocusColor<br>
     * setClickColor<br>
     * setSelectedColor<br>
     * setDisableColor<br></b></p>
     * Text colors for the different view states; 0 means not set.
     */
	private int normalColor = 0;
	private int clickColor = 0;
	private int focusColor = 0;
	private int selectedColor = 0;
	private int disableColor = 0;
	
	/**
	 * Text is remembered separately for orientation 2 and orientation 1, so changeOrientation can
	 * restore what each orientation showed.
	 */
	private CharSequence portraitText = null;
	private CharSequence landscapeText = null;
	
	/**
	 * When false, changeOrientation leaves the displayed text untouched.
	 */
	private boolean autoSetText = true;
	
	public HFTextItem(Context context, Object hf) {
		super(context, hf);
		initTextItemMembers(hf);
	}

	private void initTextItemMembers(Object hf) {
		// hf must be an HFTextItemStorage or null; with null the view keeps its defaults.
		HFWidgetStorage.HFTextItemStorage widgetInfo = (HFWidgetStorage.HFTextItemStorage)hf;
		if(widgetInfo != null) {
			//This must be setting text margin and font firstly
			setMargin(widgetInfo.getMargin());
			setFont(widgetInfo.getFont());
			
			setNormalColor(widgetInfo.getNormalColor());
			setClickColor(widgetInfo.getClickColor());
			setFocusColor(widgetInfo.getFocusColor());
			setDisableColor(widgetInfo.getDisableColor());
			setSelectedColor(widgetInfo.getFocusColor()); 
			// Edit widgets use the border color as hint text color
			if(this instanceof HFEditWidget) {
				int color = widgetInfo.getBorderColor();
				// Only the low 24 bits are used, so the hint color is always opaque, and -1 means
				// no border color. For example 0x80FF0000 becomes opaque red.
				if(color != -1) ((HFEditWidget)this).setHintTextColor(Color.rgb((color>>16)&0xff
						, (color>>8)&0xff, color&0xff));
			}
			
			setAlign(widgetInfo.getAlign());
			
			setText(widgetInfo.getText());
		}
	}

	protected TextView getTextView() {
		return ((TextView)getObject());
	}
	
	public CharSequence getText() {
		return getTextView().getText();
	}
	
	/**
	 * Reset the text's content.
     * @see HFLabelWidget<br>HFButtonWidget<br>HFEditWidget
	 * @param text The text's content that should be set. 
	 * 
	 */
	public void setText(CharSequence text) {
		// portrait keeps the portrait text, landscape the landscape text
		if(HFModesManager.getOrientation() == HFModesManager.HFOrientation.eOrientation_Portrait) {
			portraitText = text;
		} else if(HFModesManager.getOrientation() == HFModesManager.HFOrientation.eOrientation_Landscape) {
			landscapeText = text;
		}
		// For any other orientation value only the view changes; neither remembered text is
		// updated.
		getTextView().setText(text);
	}
	
	/**
	 * Reset the text's content, but this will be care of the padding value, when text's length
	 * is changed, this will be adjust it's padding to keep the text is center. Or you can use the
	 * {@link #setText(CharSequence) setText} method.
     * @see HFLabelWidget<br>HFButtonWidget<br>HFEditWidget
	 * @param text The text's content that should be set. 
	 * @param isReset Whether the padding is adjusted to the changed text width.
	 * 
	 */
	public void setText(CharSequence text, boolean isReset) {
		// preText stays null unless the orientation is landscape or portrait.
		CharSequence preText = null;
		if(HFModesManager.getOrientation() == HFModesManager.HFOrientation.eOrientation_Portrait) {
			preText = portraitText;
			portraitText = text;
		} else if(HFModesManager.getOrientation() == HFModesManager.HFOrientation.eOrientation_Landscape) {
			preText = landscapeText;
			landscapeText = text;
		}
		if(isReset) {
			// The left padding shrinks by half the width growth so the text's center stays in
			// place. A button's images are shifted by the same amount. For example, text growing
			// from 40px to 60px gives difwidth 10, so the left padding drops by 10.
			int difwidth = getDifWidth(preText, text, (int)getTextView().getTextSize());
			if(this instanceof HFButtonWidget)
				((HFButtonWidget)this).moveImageList(difwidth, 0);
			TextView textView = getTextView();
			textView.setPadding(textView.getPaddingLeft()-difwidth, textView.getPaddingTop(), 
					textView.getPaddingRight(), textView.getPaddingBottom());
		}
		getTextView().setText(text);
	}
	
	/**
	 * Get {@link HFWidgetRect}, its the text's margin information.
     * @see HFLabelWidget<br>HFButtonWidget<br>HFEditWidget
	 * 
	 * @return the {@link HFWidgetRect}.
	 */
	public HFWidgetRect getMargin() {
		return this.textMargin;
	}
	
	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		// The color list is rebuilt because its fallback color depends on isEnabled at build time.
		setTextColor();
	}
	
	/**
	 * Set the text's margin. 
	 * This method will adjust the text view's padding,
	 * The text will be display in the settings range, The rang is text's margin.
     * @see HFLabelWidget<br>HFButtonWidget<br>HFEditWidget
	 * @param margin the HFWidgetRect. 
	 */
	public void setMargin(HFWidgetRect margin) {
		this.textMargin = margin;
		// Margin and bound share one coordinate space, with inclusive right and bottom edges.
		// Padding is each margin edge's distance from the bound edge, clamped at 0. For example,
		// bound left 100 width 200 with margin left 110 right 280 gives padding left 10, right 19.
		HFWidgetBound bound = getBound();
		// Without a bound the margin is stored but the padding is left as it is.
		if(margin != null && bound != null) {
			int left = margin.getLeft() - bound.getLeft();
			int top = margin.getTop() - bound.getTop();
			int right = (bound.getLeft() + bound.getWidth() - 1) - margin.getRight();
			int bottom = (bound.getTop() + bound.getHeight() - 1) - margin.getBottom();
			
			left = left < 0 ? 0 : left;
			top = top < 0 ? 0 : top;
			right = right < 0 ? 0 : right;
			bottom = bottom < 0 ? 0 : bottom;
			getTextView().setPadding(	left
					,  				    top
					,					right
					,					bottom
					);
		}
	}
	
	
	
	/**
	 * Get Text's {@link HFWidgetFont}.
     * @see HFLabelWidget<br>HFButtonWidget<br>HFEditWidget
	 * 
	 * @return the Text's {@link HFWidgetFont}.
	 */
	public HFWidgetFont getFont() {
		return textFont;
	}
	
	private void setFontStyle(HFWidgetFont font) {
		Typeface type = null;
		TextView textview = getTextView();
		if(textview != null && font != null) {
			int fontType = font.getTypeface();
			// Unknown typeface codes fall back to the default face.
			if(fontType == HFTextTypeFace.eTypeface_Normal) {
				type = Typeface.DEFAULT;
			}else if(fontType == HFTextTypeFace.eTypeface_Song) {
				type = Typeface.create("\u5b8b\u4f53", Typeface.NORMAL);
			} else {
				type = Typeface.DEFAULT;
			}
			if(type == null) {
				type = Typeface.DEFAULT;
			}
			
			int fontStyle = font.getStyle();
			switch(fontStyle) {
			// Normal style leaves the view's current typeface unchanged, so the chosen face is
			// applied only with a bold or italic style.
			case HFFontStyle.eFontStyle_Normal:
				break;
			case HFFontStyle.eFontStyle_Bold:
				textview.setTypeface(type, Typeface.BOLD);
				break;
			case HFFontStyle.eFontStyle_Italic:
				textview.setTypeface(type, Typeface.ITALIC);
				break;
			case HFFontStyle.eFontStyle_Bold_Italic:
				textview.setTypeface(type, Typeface.BOLD_ITALIC);
				break;
			}
		}
	}
	
	/**
	 * Convert the HFWidgetWidget front's size from px to sp
     * @see HFLabelWidget<br>HFButtonWidget<br>HFEditWidget
	 * @param font the font's info. 
	 */
	public void convertFont(HFWidgetFont font) {
		// The font is changed in place and rounded to an int, so each call divides again. For
		// example, 36px at scaledDensity 2 becomes 18.
		if(font != null) {
			font.setSize(HFUnitsUtils.px2sp(font.getSize()));
		}
	}
	
	/**
	 * <p><b>Set Text's Font, the style is applied by {@link #setFontStyle(HFWidgetFont)}
	 * and the size is set in pixels.<br>
	 * Note on that param, if the param is null, it's will be do nothing.</b></p>
     * @see HFLabelWidget<br>HFButtonWidget<br>HFEditWidget
	 * @param font the font's info. 
	 */
	public void setFont(HFWidgetFont font) {
		this.textFont = font;
		if(textFont != null) {
			setFontStyle(this.textFont);
			// The size is applied as pixels, so a font passed through convertFont is drawn at its
			// sp number in pixels.
			getTextView().setTextSize(TypedValue.COMPLEX_UNIT_PX, font.getSize());
		}
	}
	
	/**
	 * Get Text's color, when the text at the state of normal
     * @see HFLabelWidget<br>HFButtonWidget<br>HFEditWidget
	 * 
	 * @return the Text's color.
	 */
	public int getNormalColor() {
		return normalColor;
	}
	
	public void setNormalColor(int normalColor) {
		this.normalColor = normalColor;
		setTextColor();
	}
	
	/**
	 * Get Text's color, when the text at the state of clicked
     * @see HFLabelWidget<br>HFButtonWidget<br>HFEditWidget
	 * 
	 * @return the Text's color.
	 */
	public int getClickColor() {
		return clickColor;
	}
	
	public void setClickColor(int clickColor) {
		this.clickColor = clickColor;
		setTextColor();
	}
	
	/**
	 * Get Text's color, when the text at the state of focus
     * @see HFLabelWidget<br>HFButtonWidget<br>HFEditWidget
	 * 
	 * @return the Text's color.
	 */
	public int getFocusColor() {
		return focusColor;
	}
	
	public void setFocusColor(int focusColor) {
		this.focusColor = focusColor;
		setTextColor();
	}
	
	/**
	 * Get Text's selected color
     * @see HFLabelWidget<br>HFButtonWidget<br>HFEditWidget
	 * 
	 * @return the Text's color.
	 */
	public int getSelectedColor() {
		return this.selectedColor;
	}
	
	public void setSelectedColor(int selectedColor) {
		this.selectedColor = selectedColor;
		setTextColor();
	}
	
	/**
	 * Get Text's color, when the text at the state of disable
     * @see HFLabelWidget<br>HFButtonWidget<br>HFEditWidget
	 * 
	 * @return the Text's color.
	 */
	public int getDisableColor () {
		return disableColor;
	}
	
	public void setDisableColor(int disableColor) {
		this.disableColor = disableColor;
		setTextColor();
	}
	
	public int getAlign() {
		return textAlign;
	}
	
	public void setAlign(int align) {
		textAlign = (short)align;
		int gravity = Gravity.CENTER;
		// When both bits are set, horizontal center wins over right and vertical center wins over
		// bottom.
		if((align & HFTextAlignment.eAlignment_HoriCenter) == HFTextAlignment.eAlignment_HoriCenter) {
			gravity = Gravity.CENTER_HORIZONTAL;
		} else if((align & HFTextAlignment.eAlignment_HoriRight) == HFTextAlignment.eAlignment_HoriRight) {
			gravity = Gravity.RIGHT;
		} else {
			gravity = Gravity.LEFT;
		}
		
		if((align & HFTextAlignment.eAlignment_VeriCenter) == HFTextAlignment.eAlignment_VeriCenter) {
			gravity |= Gravity.CENTER_VERTICAL;
		} else if((align & HFTextAlignment.eAlignment_VeriBottom) == HFTextAlignment.eAlignment_VeriBottom) {
			gravity |= Gravity.BOTTOM;
		} else {
			gravity |= Gravity.TOP;
		}
		getTextView().setGravity(gravity);
	}
	
	public void setCursorResource(int drawRes) {
		View obj = getObject();
		if(obj != null) {
			Class viewClass = null;
			if(obj instanceof EditText) {
				// getDeclaredField finds only fields declared by that exact class, so the lookup
				// goes one class up for an EditText. Any failure is only printed.
				viewClass = ((EditText) obj).getClass().getSuperclass();
			} else if(obj instanceof TextView) {
				viewClass = ((TextView) obj).getClass();
			}
			if(viewClass != null) {
				try {
					// the cursor drawable is only reachable through the private TextView field
					Field f = viewClass.getDeclaredField("mCursorDrawableRes");
					if (f != null) {
						f.setAccessible(true);
						f.setInt(obj, drawRes);
					}
				} catch (SecurityException e) {
					e.printStackTrace();
				} catch (NoSuchFieldException e) {
					e.printStackTrace();
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * ColorStateList uses the first entry whose states all match, so specific entries come first
	 * and the empty set last is the fallback. Returns null unless normal, click and focus colors
	 * are all non-zero. A color of 0 therefore counts as unset, and the disable color is used only
	 * when it is non-zero too.
	 */
	private ColorStateList getColorStateList() {
		if((normalColor != 0 && clickColor != 0 && focusColor != 0 && disableColor != 0)) {
			int[][] state = new int[7][];
			int[] iColor = new int[7];
			
			state[0] = new int[] {android.R.attr.state_pressed, android.R.attr.state_enabled};
			iColor[0] = this.clickColor;
			
			state[1] = new int[] {android.R.attr.state_enabled, android.R.attr.state_selected};
			iColor[1] = this.focusColor;
			
			state[2] = new int[] {android.R.attr.state_enabled, android.R.attr.state_focused};
			iColor[2] = this.focusColor;
			
			state[3] = new int[] {android.R.attr.state_enabled};
			iColor[3] = this.normalColor;
			
			state[4] = new int[] {android.R.attr.state_focused};
			iColor[4] = this.focusColor;
			
			// Enabled views are already caught by entry 3, so this entry serves disabled views
			// while the window has focus.
			state[5] = new int[] {android.R.attr.state_window_focused};
			iColor[5] = this.disableColor;
			
			state[6] = new int[] {};
			// The fallback is fixed when the list is built, which is why setEnabled rebuilds it.
			if(!getObject().isEnabled()) {
				iColor[6] = this.disableColor;
			} else {
				iColor[6] = this.normalColor;
			}
			return new ColorStateList(state, iColor);
			
		} else if((normalColor != 0 && clickColor != 0 && focusColor != 0)) {
			int[][] state = new int[7][];
			int[] iColor = new int[7];
			
			state[0] = new int[] {android.R.attr.state_pressed, android.R.attr.state_enabled};
			iColor[0] = this.clickColor;
			
			state[1] = new int[] {android.R.attr.state_enabled, android.R.attr.state_selected};
			iColor[1] = this.focusColor;
			
			state[2] = new int[] {android.R.attr.state_enabled, android.R.attr.state_focused};
			iColor[2] = this.focusColor;
			
			state[3] = new int[] {android.R.attr.state_enabled};
			iColor[3] = this.normalColor;
			
			state[4] = new int[] {android.R.attr.state_focused};
			iColor[4] = this.focusColor;
			
			state[5] = new int[] {android.R.attr.state_window_focused};
			iColor[5] = this.normalColor;
			
			state[6] = new int[] {};
			iColor[6] = this.normalColor;
			return new ColorStateList(state, iColor);
			
		} else {
			return null;
		}
	}

	private void setTextColor() {
		TextView textview = getTextView();
		if(textview != null) {
			ColorStateList colorList = getColorStateList();
			if(colorList != null) {
				textview.setTextColor(colorList);
			} else if(normalColor != 0) {
				textview.setTextColor(this.normalColor);
			}
		}
	}
	/**
	 * <p><b>The {@link #setMultiLines(boolean)} method for when text is too long, and the setting
	 * widget range is too short to complete set the text content, when the multi properties is true,
	 * the text value will continue with next line. If false, the text will keep a line.</b></p>
     * @see HFLabelWidget<br>HFButtonWidget<br>HFEditWidget
	 * @param isMulti whether the text may use multiple lines. 
	 */
	public void setMultiLines(boolean isMulti) {
		TextView textview = getTextView();
		if(textview == null) return;
		if(isMulti) {
			// Multi-line text is capped at 128 lines.
			textview.setMaxLines(128);
			textview.setSingleLine(false);
		}else {
			textview.setSingleLine();
		}
	}
	
	/**
	 * Codes: 0 no ellipsis, 1 to 3 ellipsize at start, middle or end and force a single line, 4
	 * starts a marquee on labels only. Other values change nothing.
	 */
	public void setEllipsize(int multi) {
		TextView textview = getTextView();
		if(textview == null) return;
		
		switch(multi) {
		case HFLabelWidget.Ellipsize.eEllipize_Truncate:
			textview.setEllipsize(null);
			break;
		case HFLabelWidget.Ellipsize.eEllipize_Start:
			textview.setEllipsize(TextUtils.TruncateAt.valueOf("START"));
			textview.setSingleLine();
			break;
		case HFLabelWidget.Ellipsize.eEllipize_Middle:
			textview.setEllipsize(TextUtils.TruncateAt.valueOf("MIDDLE"));
			textview.setSingleLine();
			break;
		case HFLabelWidget.Ellipsize.eEllipize_End:
			textview.setEllipsize(TextUtils.TruncateAt.valueOf("END"));
			textview.setSingleLine();
			break;
		case HFLabelWidget.Ellipsize.eEllipize_Marquee:
			if(this instanceof HFLabelWidget) 
				((HFLabelWidget)this).setMarquee(1);
			break;
		}
	}
	
	@Override
	protected int changeOrientation(HFWidgetStorage.HFBaseStorage storage) {	
		super.changeOrientation(storage);
		// Reapplies margin, alignment, colors and font from the storage for the new orientation.
		HFWidgetStorage.HFTextItemStorage widgetInfo = (HFWidgetStorage.HFTextItemStorage)storage;
		if(widgetInfo != null) {
			setMargin(widgetInfo.getMargin());
			setAlign(widgetInfo.getAlign());
			setTextColor();
			setFont(widgetInfo.getFont());
			if(autoSetText) {
				if(HFModesManager.getOrientation() == HFModesManager.HFOrientation.eOrientation_Portrait) {
					if(portraitText == null) {
						portraitText = widgetInfo.getText();
					}
					// A non-null text currently shown replaces the stored one, so text set in the
					// other orientation carries over. The storage text is used only when nothing
					// was remembered.
					if(getTextView().getText() != null)
						portraitText = getTextView().getText();
					setText(portraitText);
				} else if(HFModesManager.getOrientation() == HFModesManager.HFOrientation.eOrientation_Landscape) {
					if(landscapeText == null) {
						landscapeText = widgetInfo.getText();
					}
					if(getTextView().getText() != null)
						landscapeText = getTextView().getText();
					setText(landscapeText);
				}
			}
		}
		return 0;
	}
	
	@Override
	protected int changeOrientation(HFBaseWidget hfWidget) {
		super.changeOrientation(hfWidget);
		HFTextItem hftextWidget = (HFTextItem)hfWidget;
		if(hftextWidget != null) {
			// Only the margin is copied from the other widget here.
			setMargin(hftextWidget.getMargin());
		}
		return 0;
	}
	
	/**
	 * Returns half the width change, rounded. The result is negative when the text narrows, and
	 * +0.5 then rounds toward zero. For example, 40px to 61px gives 11, and 61px to 40px gives
	 * -10.
	 */
	private int getDifWidth(CharSequence preStr, CharSequence curStr, int size) {
		float preWidth = 0, curWidth = 0;
		// The Paint is created once and reused; only its text size is reset on each call.
		if(mPaint == null){
			mPaint = new Paint();
			mPaint.setStyle(Paint.Style.FILL);
			mPaint.setAntiAlias(true);
			mPaint.setColor(Color.WHITE);
			mPaint.setTextAlign(Paint.Align.CENTER);
		}
		mPaint.setTextSize(size);
		preWidth = preStr == null ? 0 : mPaint.measureText(preStr.toString());
		curWidth = curStr == null ? 0 : mPaint.measureText(curStr.toString());
		return (int)((curWidth - preWidth) / 2.0f + 0.5);
	}
	
	public void setAutoSetText(boolean auto) {
		autoSetText = auto;
	}
}
