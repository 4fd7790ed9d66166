package cnv.hf.widgets;

/**
 * Button status codes run from 0 to 3, and each value must stay distinct.
 */
public class HFButtonStatus {

	//export for widget status
	/**
	 * Normal Default status
	 */
	public final static char eButtonStatus_Normal = 0;

	/**
	 * Focused status
	 */
	public final static char eButtonStatus_Focused = 1;

	/**
	 * Clicked status
	 */
	public final static char eButtonStatus_Clicked = 2;

	/**
	 * Disabled status
	 */
	public final static char eButtonStatus_Disabled = 3;
}
