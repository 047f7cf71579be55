/*
 * Holds one record's text fields, including separate ISBN-10 and ISBN-13 values.
 */
package PeltaVik.Mobile.Search;

public class GoogleInfo {
	public String Url;
	public String Title;
	public String Auth;
	public String Publish;
	public String ISBN10;
	public String ISBN13;
	public String IMG;
}
