/*
 * Holds one user's account fields as public strings, each starting empty.
 */
package PeltaVik.Mobile.Mylibrary;

public class UserInfo 
{
	public String CcName = "";
	public String CdName = "";
	public String ChName = "";
	public String Idno = "";	//아이디 
	public String Pwd = "";		//비밀번호
	public String Loc = "";
	public String Name = "";	//이름

}
