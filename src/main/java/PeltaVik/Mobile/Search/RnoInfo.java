/*
 * Mutable record for one copy: its number, location fields, lending state, owning Cno and
 * reservation data.
 */
package PeltaVik.Mobile.Search;

public class RnoInfo {
	public String Rno;
	public String Byulchi;
	
	public String LocalCode;
	public String CopyVol;
	
	public String LentType;
	public String Pos;
	
	public String Cno;
	public int ReservedCount;
	
	public boolean isEbook;
}
