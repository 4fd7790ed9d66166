package cnv.hf.widgets;

/**
 * Position and size of a widget: left and top in the coordinates of the mode, width and height
 * in pixels (or a LayoutParams constant such as WRAP_CONTENT).
 */
public class HFWidgetBound {

	private int left;
	private int top;
	private int width;
	private int height;

	public HFWidgetBound() {
	}

	public HFWidgetBound(int left, int top, int width, int height) {
		this.left = left;
		this.top = top;
		this.width = width;
		this.height = height;
	}

	public int getLeft() {
		return left;
	}

	public void setLeft(int left) {
		this.left = left;
	}

	public int getTop() {
		return top;
	}

	public void setTop(int top) {
		this.top = top;
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	/** Copies the four values of bound; null is ignored. */
	public void setBound(HFWidgetBound bound) {
		if (bound == null)
			return;
		left = bound.left;
		top = bound.top;
		width = bound.width;
		height = bound.height;
	}

	@Override
	public String toString() {
		return "HFWidgetBound[" + left + "," + top + "," + width + "," + height + "]";
	}
}
