/*
 * Holds one search result; ResultAdapter shows Cno, Title, Auth and Publish.
 */
package PeltaVik.Mobile.Search;

public class ResultList {
	public String Cno;
	public String Title;
	public String Auth;
	public String Publish;
	public String LocalNumber;
	public String Count;
	public String PublishYear;
	public String ContentType; 
}
