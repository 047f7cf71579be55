/*
 * Holds one record's text fields, with a single ISBN field and a price.
 */
package PeltaVik.Mobile.Search;

public class NaverInfo {
	public String Url;
	public String Title;
	public String Auth;
	public String Publish;
	public String ISBN;
	public String Price;
	public String Img;
}
