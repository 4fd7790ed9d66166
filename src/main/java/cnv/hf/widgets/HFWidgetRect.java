/*
 * Holds a window rectangle's four edges as shorts. Each setter narrows its int argument, so values
 * outside -32768 to 32767 wrap; e.g. 40000 becomes -25536.
 */
package cnv.hf.widgets;

public class HFWidgetRect {

	private short left;		//窗口位置的左边坐标
	private short top;		//窗口位置的顶部坐标
	private short right;	//窗口位置的右边坐标
	private short bottom;	//窗口位置的底部坐标
	
	public short getLeft() {
		return left;
	}
	public void setLeft(int left) {
		this.left = (short)left;
	}
	public int getTop() {
		return top;
	}
	public void setTop(int top) {
		this.top = (short)top;
	}
	public int getRight() {
		return right;
	}
	public void setRight(int right) {
		this.right = (short)right;
	}
	public int getBottom() {
		return bottom;
	}
	public void setBottom(int bottom) {
		this.bottom = (short)bottom;
	}
}
