/*
 * A plain holder for a menu id string and an image string, both starting empty.
 */
package PeltaVik.Mobile;

public class MainMenu {
	public String MenuId;
	public String MenuImg;

	public MainMenu(){
		MenuId = "";
		MenuImg = "";
	}

	public String MenuId() {
		return MenuId;
	}

}
