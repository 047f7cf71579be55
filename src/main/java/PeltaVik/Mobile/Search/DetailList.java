/*
 * Mutable holder for a detail entry's text and its RnoInfo copy records.
 */
package PeltaVik.Mobile.Search;

import java.util.ArrayList;

public class DetailList {
	
	public String Cno;
	public String Title;
	public String Content;
	public ArrayList<RnoInfo> MonoLocal;
	public RnoInfo RnoItem;
}
