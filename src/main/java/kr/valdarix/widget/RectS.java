package kr.valdarix.widget;

/**
 * The four sides of a padding or margin as the raw attribute strings with their units ("12px",
 * "8dip"); a side never given stays null.
 */
public class RectS {
	public String left;
	public String top;
	public String right;
	public String bottom;

	/**
	 * Stores the strings as given, units unparsed; a null argument leaves that side null.
	 */
	public void set(String left, String top, String right, String bottom) {
		this.left = left;
		this.top = top;
		this.right = right;
		this.bottom = bottom;
	}
}
