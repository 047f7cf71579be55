/*
 * Public fields for one reserved book; Seq holds the reservation queue position shown by
 * ReservedAdapter.
 */
package PeltaVik.Mobile.Mylibrary.ListAdapter;

// 예약도서를 담기 위한 Arraylist
public class ReservedArrayList
{
	public String Loc;
	public String Cno;
	public String Rno;
	public String ReserveDate;
	public String ReturnDate;
	public String KeepDate;
	public String Title;
	public int Seq;
}
