/*
 * Shows one level of a MenuNode tree as an implicit list and acts on the picked entry. selectItem
 * looks up the entry's target in its node. A node opens a new level, a SubMenu becomes a
 * SettingsList, and an ActionLauncher or Displayable is shown. A missing target is passed to the
 * application listener as loadCommand, and the entry is kept for getRequestedNode. Commands arrive
 * through MenuCommandListener and are ignored until activate().
 */
package dratatec.menu;

import dratatec.AppContext;
import dratatec.ui.ActionLauncher;
import dratatec.ui.SettingsList;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

/**
 * List screen that displays a menu tree and dispatches selections.
 *
 */
public final class MenuList extends List {
	private Display display;
	private CommandListener listener;
	/**
	 * Node whose children are listed; it is null until the first showMenu, so refresh does nothing
	 * before then.
	 */
	private MenuNode currentNode;
	private MenuNode requestedNode;
	private CommandListener commandHandler;
	private boolean active;
	private static final Command openCommand = new Command("Open",
			Command.ITEM, 1);
	public static final Command backCommand = new Command("Back", Command.BACK,
			2);
	private static Command exitCommand = new Command("Exit", Command.EXIT, 2);
	public static final Command loadCommand = new Command("LoadMenu",
			Command.SCREEN, 1);

	public MenuList(Display display_in, CommandListener listener_in) {
		super("Untitled", List.IMPLICIT);
		display = display_in;
		listener = listener_in;
		// The select action fires openCommand, which MenuCommandListener handles like the list's
		// own select command.
		setSelectCommand(openCommand);
		commandHandler = new MenuCommandListener(this);
		super.setCommandListener(commandHandler);

	}

	public final void activate() {
		active = true;
	}

	public final void refresh() {
		if (currentNode != null) {
			showMenu(currentNode);
		}
	}

	public final void showMenu(MenuNode node) {
		if (node == null) {
			return;
		}
		deleteAll();
		currentNode = node;

		MenuNode info;
		for (int i = 0; i < currentNode.children.size(); ++i) {

			info = (MenuNode) currentNode.children.elementAt(i);

			Image img = AppContext.loadImage(info.iconPath);
			int idx = append(info.title, img);

			// Reselect the entry last chosen
			// note uses selectedTitle not value in Hashtable
			if (currentNode.selectedTitle.equals(info.title)) {
				setSelectedIndex(idx, true);
			}
		}
		setTitle(currentNode.title);

		// Only the root offers Exit; a node with a parent offers Back.
		if (currentNode.parent != null) {
			this.addCommand(backCommand);
			this.removeCommand(exitCommand);
		} else {
			this.addCommand(exitCommand);
			this.removeCommand(backCommand);
		}
		display.setCurrent(this);
	}

	public final void selectItem() {
		int selection = getSelectedIndex();
		// Expects an entry to be selected, because the index goes into elementAt unchecked.
		MenuNode node = (MenuNode) (currentNode.children.elementAt(selection));
		// Stored so showMenu can reselect this entry later and collectPath can report it.
		currentNode.selectedTitle = node.title;

		Object target = currentNode.targets.get(node);
		if (target == null) {
			if (listener != null) {
				requestedNode = node;
				listener.commandAction(loadCommand, this);
			}
			return;
		}

		// SubMenu is tested before MenuNode because every SubMenu is also a MenuNode.
		if (target instanceof SubMenu) {
			SubMenu sub = (SubMenu) target;
			SettingsList list = new SettingsList(listener, sub.title, 0);
			int idx;
			for (int i = 0; i < sub.children.size(); ++i) {
				node = (MenuNode) (sub.children.elementAt(i));
				idx = list.append(node.title, null);
				list.setSelectedIndex(idx, sub.selectedTitle.equals(node.title));
			}
			// Passes to loadSettings the map of titles to choices, built from the SubMenu upward.
			list.loadSettings(sub.collectPath());
			display.setCurrent(list);

		} else if (target instanceof MenuNode) {
			showMenu((MenuNode) target);
		} else if (target instanceof ActionLauncher) {
			ActionLauncher app = (ActionLauncher) target;
			node.collectPath();
			Displayable d = app.resolveAction();
			if (d == null) {
				System.err.println("Null Applicaiton returned");
				return;
			}
			// The launched screen sends its commands to the application listener, not to this
			// menu.
			d.setCommandListener(listener);
			display.setCurrent(d);
		} else if (target instanceof Displayable) {
			display.setCurrent((Displayable) target);
		}
	}

	public final MenuNode getRequestedNode() {
		return requestedNode;
	}

	public final void goToParent() {
		if (currentNode != null) {
			// At the root, parent is null, so showMenu returns and the screen stays as it is.
			showMenu(currentNode.parent);
		} else {
			System.err.println("No Parent");
		}
	}

	public final void deleteAll() {
		int size = size();
		// Size is read once; deleting index 0 that many times empties the list as the entries
		// shift down.
		for (int i = 0; i < size; i++) {
			delete(0);
		}
	}

	public final void onShow() {
	}

	static boolean isActive(MenuList menu) {
		return menu.active;
	}

	static Command getOpenCommand() {
		return openCommand;
	}

	static CommandListener getUserListener(MenuList menu) {
		return menu.listener;
	}
}
