/*
 * Public fields for one borrowed or lost book; LentAdapter and LostAdapter each read a different
 * subset.
 */
package PeltaVik.Mobile.Mylibrary.ListAdapter;

// 빌린도서 목록을 담아두기 위한 ArrayList
public class LentArrayList
{
	public String Loc;
	public String Cno;
	public String Rno;
	public boolean isDelay;
	public String LentDate;
	public String ReturnDate;
	public String LostDate;
	public String LostDoneDate;
	public String Title;
	public String Auth;
	public String Pub;
	
}
