/*
 * Node of a menu tree in which each child entry maps, in targets, to what opening it leads to:
 * another node, a screen or an action launcher. container links an entry to the node that lists
 * it, while parent is set only on a MenuNode target.
 */
package dratatec.menu;

import dratatec.ui.ActionLauncher;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Displayable;

/**
 * Element of a menu tree
 *
 */
public class MenuNode {
	public String iconPath;
	public String id;
	MenuNode parent;
	public String title;
    public String  selectedTitle;
	public boolean enabled;
    public Vector children;
    public Hashtable targets;
    private MenuNode container;
    

    public MenuNode(String id, String title) {
        this();
        enabled = false;
    	this.id = id;
        this.title = title;
        this.selectedTitle = "";
        iconPath = "";
    }
   public MenuNode(String id, String title, String iconPath) {
        this();
        enabled = false;
    	this.id = id;
        this.title = title;
        this.selectedTitle = "";
        this.iconPath = iconPath;
    }
   
    private MenuNode() {
        children = new Vector();
        targets = new Hashtable();
    }

	public final void addChild(MenuNode node){
		node.container = this;
        children.addElement(node);
	}

	public final void replaceWith(MenuNode node){
		// This entry must have been added by addChild so that container is set. The container's
		// target for this entry becomes node, and the entry keeps its title and position.
		node.parent = container;
		container.targets.remove(this);
		container.targets.put(this, node);
	} 

	public final void addChild(MenuNode node, MenuNode target){
		target.parent = this;
		node.container = this;
        children.addElement(node);
        targets.put(node, target);
	}
	
	public final void addChild(MenuNode node, Displayable target){
		node.container = this;
        children.addElement(node);
        targets.put(node, target);
	}
	
	public final void addChild(MenuNode node, ActionLauncher target){
		node.container = this;
        children.addElement(node);
        targets.put(node, target);
	}

	/**
	 * Starts at container, else at parent, then follows parent links upward, mapping each node's
	 * title to its selected title. Equal titles overwrite each other, and a node with neither link
	 * yields an empty table.
	 */
	public final Hashtable collectPath(){
		MenuNode node = null;
		Hashtable path = new Hashtable();
		if( container != null ){
			node = container;
		} else if( this.parent != null ){
			node = this.parent;
		} else {
			System.err.println("No parent or conatiner");
			return path;
		}
		while( node != null ){
			path.put(node.title, node.selectedTitle);
			if( node.parent == null ){
				break;
			}
			node = node.parent;
		}
		return path;
	}

}
