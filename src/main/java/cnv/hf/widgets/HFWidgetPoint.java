package cnv.hf.widgets;

/** A point or an offset in the coordinates of a mode. */
public class HFWidgetPoint {
	public int X;
	public int Y;

	public HFWidgetPoint() {
	}

	public HFWidgetPoint(int x, int y) {
		X = x;
		Y = y;
	}
}
