/*
 * Plain holder of seven public string fields, all null until a caller sets them.
 */
package PeltaVik.Mobile.Mylibrary;

public class BookInfo {
	public String Title;
	public String Auth;
	public String Publish;
	public String PublishYear;
	public String Cno; //자료코드
	public String Rno; //자료번호
	public String LocalNumber;
}
