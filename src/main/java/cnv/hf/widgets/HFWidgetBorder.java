/*
 * Holds a border's color and width as plain ints, with no checks and zero as the default for each.
 */
package cnv.hf.widgets;

public class HFWidgetBorder {
	
	private int borderColor;
	private int borderWidth;
	
	public int getColor() {
		return borderColor;
	}
	public void setColor(int color) {
		this.borderColor = color;
	}
	
	public int getWidth() {
		return borderWidth;
	}
	public void setWidth(int width) {
		this.borderWidth = width;
	}
}
