/*
 * Holds two strings, a description and a type, both starting empty rather than null.
 */
package PeltaVik.Mobile.Mylibrary;

public class ERNITEM 
{
	public String Description="";
	public String CType="";
}
