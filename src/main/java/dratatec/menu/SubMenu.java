/*
 * Marks a node whose options MenuList shows as a settings list.
 */
package dratatec.menu;

public final class SubMenu extends MenuNode {

	public SubMenu(String id, String title) {
        super(id, title);
    }

}
