/*
 * Holds a font's typeface, size and style; the typeface is kept as a short, so setTypeface
 * truncates its argument to 16 bits.
 */
package cnv.hf.widgets;

public class HFWidgetFont {
	
	private short Typeface; //字体类型
	private float Size;  	//字体大小;
	private int Style; 		//字体的风格
	
	public int getTypeface() {
		return Typeface;
	}
	public void setTypeface(int typeface) {
		Typeface = (short) typeface;
	}
	public float getSize() {
		return Size;
	}
	public void setSize(float size) {
		Size = size;
	}
	public int getStyle() {
		return Style;
	}
	public void setStyle(int style) {
		Style = style;
	}
}
