/*
 * Plain holder of six public string fields, all null until assigned.
 */
package PeltaVik.Mobile.Board;

public class BoardList
{
	public String Seq;
	public String Title;
	public String Wtime;
	public String Wdate;
	public String Name;
	public String Content;
}
