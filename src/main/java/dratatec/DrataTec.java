/*
 * Runs a phone app that opens only once its terms have been accepted, then imports bundled
 * resources, loads data modules and builds a menu tree from stored configuration values. Both
 * commandAction overloads route every form and item command. Sync, email, registration and online
 * activation are run by a SyncTask worker, whose own commands come back here; their results are
 * read from the record store "TmpDB" after it is copied into "TmpDB2". The methods share settings,
 * deviceInfo, dataLoader, menu, menuController and the pairing and license fields, and startApp
 * must set settings and deviceInfo before any other step uses them.
 */
package dratatec;

import dratatec.menu.MenuList;
import dratatec.menu.MenuNode;
import dratatec.store.CommonSettings;
import dratatec.store.ConfigStore;
import dratatec.store.XfrImporter;
import dratatec.store.XfrView;
import dratatec.ui.ActionLauncher;
import dratatec.ui.ModuleRegistry;
import dratatec.ui.ScreenData;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Gauge;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordEnumeration;

/**
 * MIDlet main class
 */

public class DrataTec extends MIDlet implements CommandListener,ItemCommandListener {

    private final static Command exitCommand = new Command("Exit", Command.EXIT, 1);
    private final static Command okCommand = new Command("OK", Command.OK, 1);
    private final static Command acceptCommand = new Command("Accept", Command.SCREEN, 1);
    private final static Command refuseCommand = new Command("Refuse", Command.EXIT, 1);
    private final static Command backCommand = new Command("Back", Command.BACK, 1);
    private final static Command resetCommand = new Command("Reset", Command.OK, 1);
    /**
     * This ITEM command is both a form command and the default command of the "Sync data" button,
     * so both commandAction overloads handle it.
     */
    private final static Command synchronizeCommand = new Command("Synchronize", Command.ITEM, 1);
    private final static Command activateCommand = new Command("Activate", Command.OK, 1);
    private final static Command registerCommand = new Command("Register", Command.OK, 1);
    /**
     * loadCommand and loadDataCommand have the same label, type and priority, but commandAction
     * compares commands by identity, so each reaches its own branch.
     */
    private final static Command loadCommand = new Command("Load", Command.OK, 1);
    private final static Command loadDataCommand = new Command("Load", Command.OK, 1);



    /**
     * Keeps startApp from repeating setup when the platform calls it again after a pause.
     */
    private boolean firstStart;                             // First time start after load
    private Display display;                                // the display
    /**
     * Module registry from ModuleRegistry.getInstance(); loadData clears and refills it, and
     * exportRecords and the loadData command read its modules.
     */
    private ModuleRegistry dataLoader;

    /**
     * Stays null until the first startApp, so menu building and every command handler depend on
     * startApp having run.
     */
    private ConfigStore settings=null;
    private CommonSettings deviceInfo=null;
    private AppContext appContext=null;

    private final static Command cancelCommand = new Command("Cancel", Command.BACK, 1);
    private MenuNode menu = null;
    private MenuList menuController = null;
    /**
     * Replaced on each build of the unpaired sync screen and again when Register is pressed;
     * handleSyncResult reads it after a successful registration to store the code.
     */
    private TextField pairingCodeField = null;
    /**
     * Assigned by buildActivationScreen and reassigned from the submitted form's first item when
     * Activate is pressed.
     */
    private TextField licenseField = null;
    private final static Command emailCommand = new Command("Email", Command.SCREEN, 1);
    private final static Command websiteCommand = new Command("Website", Command.SCREEN, 1);
    /**
     * Kept apart from emailCommand so the About screen's email link opens a mail request instead
     * of starting an email sync.
     */
    private final static Command emailLinkCommand = new Command("Email", Command.SCREEN, 1);

    /**
     * The display is put into the shared AppContext singleton so that other classes use the same
     * Display instance.
     */
    public DrataTec() {
       // we need the display instance.
        display = Display.getDisplay(this);
        appContext=AppContext.getInstance();
        appContext.setDisplay(display);

        // indicate the first start
        firstStart = true;
    }

    protected void startApp() {
        // in case of exit and restart ...
        if (firstStart) {
            // The store comes from AppContext rather than being created here, so this class and
            // other code work on the same configuration.
            settings=appContext.getStore();
            deviceInfo= new CommonSettings();
            // Check if initial disclaimer was accepted
            boolean disclaimerAccepted=settings.getValue("disclaimer","date").length()>0;
            // if disclaimer was accepted initalize
            if (disclaimerAccepted) {
                initialize(true);
            }
            // ask disclaimer acceptance
            else {
                String message=
                "While Quillory make every effort to deliver high quality products, we do not guarantee that our products are free from defects. Our software is provided as is, and you use the software at your own risk. " +
                " \n" +
                "We make no warranties as to performance, merchantability, fitness for a particular purpose, or any other warranties whether expressed or implied. " +
                " \n" +
                "No oral or written communication from or information provided by Quillory shall create a warranty. " +
                " \n" +
                "Under no circumstances shall Quillory be liable for direct, indirect, special, incidental, or consequential damages resulting from the use, misuse, or inability to use this software, even if Quillory has been advised of the possibility of such damages."
                +"";

               // Refuse is an EXIT command and Accept a SCREEN command; commandAction either exits
               // or calls initialize(false).
               showMessage("Terms of Service",message,refuseCommand,acceptCommand);
            }

            // indicate that we have been here
            // in case that we will be terminated ...
            firstStart = false;
        }
    }

        /**
         * The argument is false only when the user has just accepted the terms, in which case the
         * acceptance time is stored first. Each showProgress call puts a new progress form on
         * screen while its step runs. Data must be loaded before buildMenu, since the menu and its
         * screens read the loaded settings and modules.
         */
        private void initialize(boolean disclaimerAccepted)
        {
            // set disclaimer accepted date
            if (disclaimerAccepted==false) {
                // Stores the current time as milliseconds in decimal text; startApp checks only
                // that this text is non-empty.
                settings.setValue("disclaimer", "date",new Long(new java.util.Date().getTime()).toString());
            }
            // Update Images
            settings.importResource("/ball.png",showProgress("Reading",1));

            // set default parameters
            settings.setConfig("","");
            // Load menu definition and data to display
             loadData(showProgress("Initializing",2));

            // build the menu
            buildMenu();

            // Any nonzero value under 5, negatives included, puts the activation screen over the
            // menu just shown. For example, 3 days left shows it; 0 (activated) leaves the menu.
            int expiryDays = settings.getExpiryDays();
            if (expiryDays != 0 && expiryDays<5){
                display.setCurrent(buildActivationScreen());
            }

        }

    /**
     * Nothing is released here; the exit paths call it right before notifyDestroyed.
     */
    protected void destroyApp(boolean unconditional) {}

    protected void pauseApp() {}

    // load data
    private void loadData(Gauge progress){
        // clearModules runs before loadModules, so repeated calls rebuild the registry instead of
        // adding duplicates.
        dataLoader=ModuleRegistry.getInstance();
        dataLoader.clearModules();
        dataLoader.loadModules(settings, progress);
        // load and store bald installation database
        if (this.getClass().getResourceAsStream("/bald.png")!=null) {
            // The bundled sample database is imported only when the "/bald.png" resource exists
            // and the "dataloaded" flag is still empty; setting the flag to "true" makes later
            // calls skip this.
            String isLoaded=settings.getValue("dataloaded","flag");
            if (isLoaded.length()<1) {
                // The sample rows go into a separate store named "datadb" and are then passed to
                // the registry's loadData.
                ConfigStore sampleDB = new ConfigStore("datadb");
                sampleDB.importResource("/bald.png",showProgress("Reading",1));
                dataLoader.loadData(sampleDB);
                settings.setValue("dataloaded","flag","true");
            }
        }
    }


    // -------------------------------------------------
    // -------------------------------------------- MENU
    // -------------------------------------------------

    private void buildMenu() {
        // Created once and reused, so a rebuilt menu tree is shown by the same controller.
        if(menuController == null) {
            menuController = new MenuList(display,this);
        }

        // build the menu
        menu = loadMenu("ROOT",0);
        // Without a root node, none of the Synchronize, Activate or About entries are added and
        // the menu is not shown.
        if (menu == null) return;

        // add sync option
        String strPC=deviceInfo.getCommon("PC");

        // A stored pairing code under "PC" selects "sync.png"; with none, "syncpair.png" marks
        // that pairing is still needed.
        String iconName = "syncpair.png";
        if (strPC.length()>0) {
            iconName="sync.png";
        }
        // The sync screen is built now, so its paired or unpaired layout reflects the state at
        // this build; later changes need another buildMenu call.
        menu.addChild(new MenuNode("Synchronize","Sync to website",iconName),buildSyncScreen(""));


        // The Activate entry appears for 1 to 28 days left or a negative value and is hidden when
        // activated (0). For example, 30 hides it and -1 shows it.
        int expiryDays = settings.getExpiryDays();
        if (expiryDays<=28 && expiryDays != 0)
        menu.addChild(new MenuNode("Activate","Activation pending","key.png"),this.buildActivationScreen());


        menu.addChild(new MenuNode("About","About","home.png"),this.buildAboutScreen());
        // The controller is activated, given the tree and then told it is shown, in that order.
        menuController.activate();
        menuController.showMenu(menu);
        menuController.onShow();

    }

    /**
     * Step 1 makes an indefinite gauge with incremental updates; any other step makes a
     * determinate gauge from 0 to 100. The label joins title and step, e.g. "Reading" and 1 give
     * "Reading1". The form becomes current at once, so the caller's work runs behind this screen.
     */
    private Gauge showProgress(String title,int step){
        Form form=new Form(title);
        Gauge progress=null;
        if (step==1) {
            progress=new Gauge(title+Integer.toString(step),false,Gauge.INDEFINITE,Gauge.INCREMENTAL_UPDATING);
        }
        else {
            progress =new Gauge(title+Integer.toString(step),false,100,0);
        }
        progress.setLayout(StringItem.LAYOUT_CENTER|Item.LAYOUT_NEWLINE_BEFORE);
        form.append(progress);
        display.setCurrent(form);
        return progress;
    }

    /**
     * Builds one of two layouts, chosen by whether a pairing code is stored. The message argument
     * replaces the intro text only in the unpaired layout; the paired layout ignores it.
     */
    private Displayable buildSyncScreen(String message){
        Form form;
        StringItem txt;
        String askpc="Login to your quillory.example account and get pairing code from the settings menu. Then press Register to initiate registration.";
        String syncnote="Synchronize sends data from phone and merges it to your quillory.example account. It also downloads data from your quillory.example account and merges it to existing data on phone.\n";
        String emailnote="Email sends data to your registered email address.";
        String pairinghelp=syncnote+emailnote;
        String syncHelpText="Print, Email, Edit, Backup, Export and Analyze your data from your PC by synchronizing it to the companion website www.quillory.example. ";
        if (message.length()>0) {
            syncHelpText = message;
        }

        form=new Form("Sync to Website");
        String strPC=deviceInfo.getCommon("PC");
        // Paired layout: buttons with item commands for sync and email, plus help text.
        if (strPC.length()>0) {
            form.addCommand(backCommand);
            form.addCommand(synchronizeCommand);
            form.addCommand(emailCommand);
            form.setCommandListener(this);
            txt=new StringItem("Sync data","",StringItem.BUTTON);
            txt.setLayout(Item.LAYOUT_EXPAND);
            txt.setDefaultCommand(synchronizeCommand);
            txt.setItemCommandListener(this);
            form.append(txt);
            txt=new StringItem("Email data","",StringItem.BUTTON);
            txt.setLayout(Item.LAYOUT_EXPAND);
            txt.setDefaultCommand(emailCommand);
            txt.setItemCommandListener(this);
            form.append(txt);
            txt=new StringItem("Help",pairinghelp,StringItem.PLAIN);
            txt.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_ITALIC, Font.SIZE_SMALL));
            form.append(txt);

        }
        else {
            form.addCommand(backCommand);
            form.addCommand(registerCommand);
            form.setCommandListener(this);
            // A new numeric field of at most 7 characters each time; register reads it back as the
            // form's first item, so it must stay the first appended item.
            pairingCodeField = new TextField("Pairing Code","",7,TextField.NUMERIC);
            pairingCodeField.setLayout(Item.LAYOUT_CENTER|Item.LAYOUT_VCENTER);
            form.append(pairingCodeField);
            askpc=syncHelpText+askpc;
            txt=new StringItem("Registration",askpc,StringItem.PLAIN);
            txt.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_ITALIC, Font.SIZE_SMALL));
            form.append(txt);
        }

        return form;
    }


    /**
     * Shows the license entry field and status text based on getExpiryDays: negative means
     * activation is required, positive gives days left, and 0 means already activated. For
     * example, 12 reads "will expire in 12 days" followed by the activation instructions.
     */
    private Displayable buildActivationScreen(){

        Form activForm = new Form("Activate License");
        activForm.addCommand(cancelCommand);
        activForm.addCommand(activateCommand);
        activForm.setCommandListener(this);
        // At most 12 digits; exactly 12 takes the local activation path in commandAction, and
        // shorter non-empty input goes online.
        licenseField = new TextField("License Number","",12,TextField.NUMERIC);
        licenseField.setLayout(Item.LAYOUT_CENTER|Item.LAYOUT_VCENTER);
        // The field must remain item 0, because the Activate handler reads the license from
        // get(0).
        activForm.append(licenseField);

        String itemText;
        int expire=settings.getExpiryDays();
        if (expire<0) {
            itemText="This installation requires activation. No new data can be added without activation.\n";
        }
        else {
            itemText="This trial installation will expire in "+ expire+ " days.\n";
        }
        // This check comes after the first text is chosen and overwrites it for 0, so an activated
        // install shows no instructions.
        if (expire==0) {
            itemText="This installation is activated. No action is needed.\n";
        }
        else {
            itemText=itemText+"Please enter your License Number and press Activate to initiate activation over the internet. quillory.example will be contacted.\n";
            itemText=itemText+"Press Cancel to continue to use the trial version.";
        }
        activForm.append(new StringItem("Activate",itemText));

        return activForm;
    }




    /**
     * Walks every registered module, reads each item of an "Owner" view built over it, and appends
     * each non-null row to the importer as a "data" record tagged with the module's screenName.
     * Returns how many rows were appended.
     */
    private int exportRecords(XfrImporter tmpImporter){
        int count=0;
        String[] itemData;
        // The following loop copies all records from accountdb to tmpdb for XFR
        Enumeration dataEnum=dataLoader.getModules();
        while (dataEnum.hasMoreElements()) {
            ScreenData screenData=(ScreenData) dataEnum.nextElement();
            // create view
            XfrView xfrView = new XfrView(screenData,"Owner");

            // add all view item to Xfr cursor
            for (int i=0;i<xfrView.getCount();i++) {
                itemData=xfrView.readItem(i);
                if (itemData!=null){
                    // add columns to be copied to tmpdb
                    tmpImporter.appendRecord("data",screenData.screenName,itemData);
                    count++;
                }
            }
        }
        // We have all records copied to tmpdb

        return count;
    }

    /**
     * Fills TmpDB with a fresh export of all module rows, then starts a SyncTask in mode 4 with
     * the pairing code, stored password, device id, version, menu group and the type ("both" or
     * "email").
     */
    private void startSync(String type){
        Form progressForm = new Form("Synchronize Data");
        Gauge progress=new Gauge("Progress:",true,100,0);
        progressForm.append(progress);
        // clear tmpdb to be used in XFR actions
        XfrImporter tmpDB=new XfrImporter("TmpDB");
        // Clearing first keeps rows from an earlier transfer out of this upload.
        tmpDB.clear();
        exportRecords(tmpDB);
        tmpDB.reset();
        // Setup attributes hash table with pertinent info for the sync task
        Hashtable bottable=new Hashtable();
        bottable.put("xfrpc",deviceInfo.getCommon("PC"));
        bottable.put("xfrpw",deviceInfo.getCommon("PCPW"));
        bottable.put("xfrid",deviceInfo.getCommon("DevID"));
        bottable.put("xfrvers","2.1");
        bottable.put("xfrroot",settings.getMenuGroup());
        bottable.put("xfrtype",type);
        // launch worker thread
        SyncTask syncTask = new SyncTask(this,progressForm,bottable,tmpDB,4,progress);
        syncTask.start();
    }


    /**
     * A null first command is replaced by cancelCommand, so every message screen has a way back;
     * the second command is optional.
     */
    private void showMessage(String title,String message,Command command1,Command command2) {
        Form form=new Form(title);
        form.setCommandListener(this);
        form.addCommand(command1==null?cancelCommand:command1);
        if (command2!=null) form.addCommand(command2);
        StringItem txt=new StringItem(title,message,StringItem.PLAIN);
        txt.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL));
        form.append(txt);
        display.setCurrent(form);
    }

    /**
     * The alert's only command is Cancel, which commandAction answers by showing the menu.
     */
    private void showAlert(String title,String message){
        showMessage(title,message,cancelCommand ,null);
    }

    /**
     * Copies TmpDB into TmpDB2 under a progress screen, reads the "xfr" status, message and type
     * values, and releases both stores before acting on them.
     */
    private void handleSyncResult(Command c){
        XfrImporter tmpDB=new XfrImporter("TmpDB");
        tmpDB.reset();
        XfrImporter xfrDB=new XfrImporter("TmpDB2");
        xfrDB.clear();
        Gauge progress=showProgress("Reading",2);
        xfrDB.importFrom(tmpDB,progress);
        xfrDB.reset();
        String status=xfrDB.lookupValue("xfr","status");
        String msg=xfrDB.lookupValue("xfr","msg");
        String pc=xfrDB.lookupValue("xfr","pc");
        String type=xfrDB.lookupValue("xfr","type");
        xfrDB.release();
        tmpDB.release();

        // On any status other than "ok", a sync reply of "unpair" also clears the stored pairing
        // code, so the next sync screen asks for registration again.
        if (status.equals("ok")==false) {
            if (c==SyncTask.syncDoneCommand && status.equals("unpair")){
                deviceInfo.setCommon("PC","");
            }

            showMessage("ERROR","Syncronization failed. "+msg,okCommand,null);
            return;
        }
        // The typed pairing code is stored only after the server reports "ok", so a failed
        // registration leaves the device unpaired.
        if (c==SyncTask.registeredCommand && pairingCodeField!=null) {
            pc=pairingCodeField.getString();
            if (pc.length()>0) {
                deviceInfo.setCommon("PC",pc);
            }
            }
        // Check if we need to load Xfr account
        if (c==SyncTask.syncDoneCommand && type.compareTo("both")==0) {
            showMessage("Load Data",msg,cancelCommand,loadDataCommand);
            return;
        }

        // show message
        showMessage("Info",msg,okCommand,null);
    }

    /**
     * Builds a node titled by the first comma field of "MenuItem"/menuName, or by menuName if that
     * value is empty. Children come from the comma list in "MenuGroup"/menuName. A child item with
     * 4 fields gets an ActionLauncher on fields 2 and 3. With 3 fields it is a leaf when levels is
     * 0, or a submenu loaded from field 2 with levels reduced by one. Field 1 goes where buildMenu
     * passes an icon file name. Other field counts are skipped.
     */
    private MenuNode loadMenu(String menuName,int levels){
        String strMenu;
        MenuNode menu = null;

        Vector elements;

        // get display text for menu first
        strMenu=settings.getValue("MenuItem",menuName);
        // create the record title
        elements=AppContext.splitString(strMenu, ',');
        String title=menuName;
        if (elements.size()>0) {
            title = (String ) elements.elementAt(0);
        }
        // create root node
        menu=new MenuNode(menuName,title);

        strMenu=settings.getValue("MenuGroup",menuName);

        elements=AppContext.splitString(strMenu, ',');
       // The enumeration keeps the group's vector, so reassigning elements inside the loop does
       // not disturb the walk.
       Enumeration menuEnum = elements.elements();
       while(menuEnum.hasMoreElements())
        {
            String menuItem=(String) menuEnum.nextElement();
            strMenu=settings.getValue("MenuItem",menuItem);
            elements=AppContext.splitString(strMenu, ',');
            if (elements.size()==4) {
                ActionLauncher action=new ActionLauncher((String)elements.elementAt(2),(String)elements.elementAt(3));
                menu.addChild(new MenuNode(menuItem,(String)elements.elementAt(0),(String)elements.elementAt(1)),action);
            }
            else if (elements.size()==3 && levels==0) {
                // create leaf item
                menu.addChild(new MenuNode(menuItem,(String)elements.elementAt(0),(String)elements.elementAt(1)));
            }
            // Do we have a sub menu to load?
            else if (elements.size()==3 && levels>0) {
                // create menu nodes
                MenuNode childMenu=loadMenu((String)elements.elementAt(2),levels-1);
                menu.addChild(new MenuNode(menuItem,(String)elements.elementAt(0),(String)elements.elementAt(1)),childMenu);
            }

        }
        return menu;
    }

    // -------------------------------------------------
    // ----------------------------------- Command Actions
    // -------------------------------------------------

    // handle commands
    public void commandAction(Command command, Displayable screen) {
        // refuse the Disclaimer and exit application
         if (command == refuseCommand) {
             // The refuse path calls preserveSystem before the app exits.
             settings.preserveSystem();
             destroyApp(false);
             notifyDestroyed();
         }

        // accept the Disclaimer and initialize application
        else if (command == acceptCommand) {
           // Passing false stores the acceptance time, so later starts skip the terms screen.
           initialize(false);
        }

         else if (command==MenuList.loadCommand) {
             // Loads the requested leaf's submenu three levels deep, swaps it into the tree in
             // place of the leaf and shows it.
             if (menu!=null) {
                 MenuNode requestedMenu=menuController.getRequestedNode();
                 if (requestedMenu!=null) {
                    MenuNode replacementMenu=loadMenu(requestedMenu.id, 3);
                    requestedMenu.replaceWith(replacementMenu);
                    menuController.showMenu(replacementMenu);
                    menuController.onShow();
                 }
             }
        }
        else if (command==resetCommand) {
             // Clears owner records and settings, reloads and rebuilds from scratch using an
             // off-screen gauge so no progress form appears, then ends the app.
             AppContext.getInstance();
             AppContext.clearOwnerRecords();
             settings.clear();
            // Load menu definition and data to display
            loadData(new Gauge("tmp",false,10,0));
            // build the menu
            buildMenu();
            menuController.showMenu(menu);

        destroyApp(false);
            notifyDestroyed();
        }
           else if (command == synchronizeCommand) {
            startSync("both");
        }
        // start email
        else if (command==emailCommand) {
            startSync("email");
        }
        // Activation
        else if (command==activateCommand) {
            // get license number
            licenseField=(TextField)((Form)screen).get(0);
            // The activation form's first item is the license field, so get(0) picks up the
            // submitted number.
            String licenseNumber=licenseField.getString();
            // An empty entry just shows a fresh activation screen.
            if (licenseNumber.length()<1) {
                display.setCurrent(buildActivationScreen());
            }
            else if (licenseNumber.length()==12) {
                                // Activate locally
                String lic=licenseNumber;
                // Local check: digits 5 to 8 of the license are parsed as imid, and the device id
                // is parsed and bitwise-ANDed with 0x270F. The defaults 1 and 2 differ, so a parse
                // failure ends as an invalid key. For example, license "000012340000" gives imid
                // 1234, which must equal the masked device id.
                int imid,mymid,newmid;
                imid=1;
                newmid=2;
                try {
                    imid=Integer.parseInt(lic.substring(4, 8));
                    String mid=deviceInfo.getDevId();
                    mymid=Integer.parseInt(mid);
                    newmid=(mymid&0x270F);
                    String test="lic "+lic+" mymid "+mymid+" imid "+imid+" newmid "+newmid;
                }
                catch (Exception e){
                    String test="MID "+imid+" newmid "+newmid;
                }
                if (imid==newmid) {
                    // Setting expiry to 0 marks the install activated; rebuilding the menu drops
                    // the Activate entry before the alert is shown.
                    settings.setExpiryDays(0);
                    buildMenu();
                    showAlert("Info","Activation Successfully completed");
                }
                else showAlert("ERROR","Invalid Activation Key");
            }

            else {
                // Activate online
                Form progressForm = new Form("Activation in Progress");
                // Online activation covers non-empty numbers other than 12 digits long. TmpDB is
                // cleared without exporting rows, and a SyncTask in mode 5 gets the license,
                // device id, version, menu group, current expiry days and platform name.
                Gauge progress=new Gauge("Progress:",true,100,0);
                progressForm.append(progress);
                // clear tmpdb to be used in XFR actions
                XfrImporter tmpDB=new XfrImporter("TmpDB");
                tmpDB.clear();

                // Setup attributes hash table with pertinent info for the sync task
                Hashtable bottable=new Hashtable();
                bottable.put("xfrlic",licenseNumber);
                bottable.put("xfrid",deviceInfo.getDevId());
                bottable.put("xfrvers","2.1");
                bottable.put("xfrroot",settings.getMenuGroup());
                bottable.put("xfrexp",Integer.toString(settings.getExpiryDays()));
                bottable.put("xfrplat",System.getProperty("microedition.platform"));
                // launch worker thread
                SyncTask syncTask = new SyncTask(this,progressForm,bottable,tmpDB,5,progress);
                syncTask.start();
            }
        }
        else if (command==registerCommand) {
            // The unpaired sync screen's first item is the pairing field, so get(0) reads the
            // submitted code.
            pairingCodeField=(TextField)((Form)screen).get(0);
            if (pairingCodeField==null) {
                display.setCurrent(buildSyncScreen("ERROR: INVALID CODE 1. "));
            }
            else {
                String pc=pairingCodeField.getString();
                if (pc.length()<1) {
                    display.setCurrent(buildSyncScreen("ERROR: INVALID CODE 2. "));
                }
                else {
                    // The current time in milliseconds becomes the pairing password; it is stored
                    // as "PCPW" before the request, so later syncs send the same value.
                    Long now=new Long(new java.util.Date().getTime());
                    String registerID=now.toString();
                    deviceInfo.setCommon("PCPW",registerID);
                    Form progressForm = new Form("Register");
                    Gauge progress=new Gauge("Progress:",true,100,0);
                    progressForm.append(progress);
                    // clear tmpdb to be used in XFR actions
                    XfrImporter tmpDB=new XfrImporter("TmpDB");
                    tmpDB.clear();

                    // Setup attributes hash table with pertinent info for the sync task
                    Hashtable bottable=new Hashtable();
                    bottable.put("xfrpc",pc);
                    bottable.put("xfrpw",registerID);
                    bottable.put("xfrid",deviceInfo.getCommon("DevID"));
                    bottable.put("xfrvers","2.1");
                    bottable.put("xfrroot",settings.getMenuGroup());
                    bottable.put("xfrplat",System.getProperty("microedition.platform"));
                    // launch worker thread
                    SyncTask syncTask = new SyncTask(this,progressForm,bottable,tmpDB,1,progress);
                    syncTask.start();

                }
            }
        }

        else if (command==SyncTask.syncDoneCommand) {
            handleSyncResult(SyncTask.syncDoneCommand);
        }

       else if (command==SyncTask.registeredCommand) {
            handleSyncResult(SyncTask.registeredCommand);
        }

        else if (command==SyncTask.downloadedCommand || command==SyncTask.activatedCommand) {
            // Copies the worker's TmpDB into TmpDB2 as handleSyncResult does, but reads the action
            // and expiry values instead of the pairing code.
            XfrImporter tmpDB=new XfrImporter("TmpDB");
            XfrImporter xfrDB=new XfrImporter("TmpDB2");
            xfrDB.clear();
            Gauge progress=showProgress("Reading",2);
            xfrDB.importFrom(tmpDB,progress);
            xfrDB.reset();
            tmpDB.release();
            String status=xfrDB.lookupValue("xfr","status");
            String msg=xfrDB.lookupValue("xfr","msg");
            String action=xfrDB.lookupValue("xfr","action");
            String expiryDays=xfrDB.lookupValue("xfr","expiry");

            String test="action:"+action+"\t status:"+status+"\t expiry:"+expiryDays+"\t msg:"+msg;

            // If Activation successfull
            if (status.equals("ok") && expiryDays.length()!=0) {
                try {
                    settings.setExpiryDays(Integer.parseInt(expiryDays));
                }
               catch (Exception e){
                    String err="Invalid expiry "+expiryDays;
                }


                progress=showProgress("Initializing",2);
                // Modules are reloaded only when applyConfig reports it applied more than zero
                // entries.
                if (xfrDB.applyConfig(settings,progress)>0){
                    loadData(progress);
                }
                xfrDB.release();
                buildMenu();

                showAlert("Info","Activation Successfully completed");
            }
            else {
                xfrDB.release();
                // Apparently activation failed
                showAlert("ERROR","Activation failed. "+msg);
            }


        }

        else if (command==SyncTask.failedCommand) {
             // Sent by the worker when it cannot reach the server.
             showAlert("ERROR","Cannot connect to server");
        }

        else if (command==cancelCommand || command==backCommand){
            // show the menu
            menuController.showMenu(menu);
        }

        else if (command==loadCommand) {
            // Applies configuration held in TmpDB2 and reloads data and menu only if more than
            // zero entries were applied.
            XfrImporter xfrDB=new XfrImporter("TmpDB2");
            Gauge progress=showProgress("Initializing",2);
            if (xfrDB.applyConfig(settings,progress)>0){
                loadData(progress);
                buildMenu();
            }
            xfrDB.release();

            menuController.showMenu(menu);
        }

        else if (command==loadDataCommand) {
            XfrImporter xfrDB=new XfrImporter("TmpDB2");
            // Counts the "data" records in TmpDB2 and walks that many ids. Each record splits on
            // '|': field 1 names the module, and fields 4 onward are joined with ':' into one data
            // string. For example, "a|Log|b|c|12|5.5" gives module "Log" and data "12:5.5". Rows
            // for unknown modules are skipped, and any exception ends the loop quietly before the
            // store is released.
            int records=xfrDB.countRecords("data","");
            // hand each record's values to its module, as the sample rows go in
            try {
                RecordEnumeration list=xfrDB.enumerate();
                for (int i=0;i<records;i++) {
                    Vector values=AppContext.splitString(xfrDB.getRecordText(list.nextRecordId()),'|');
                    ScreenData module=dataLoader.findModule((String)values.elementAt(1));
                    String data=(String)values.elementAt(4);
                    for (int j=5;j<values.size();j++) {
                        data=data+":"+values.elementAt(j);
                    }
                    if (module!=null) module.loadData(data);
                }
                list.destroy();
            }
            catch (Exception e){
            }
            xfrDB.release();
            buildMenu();
            menuController.showMenu(menu);
        }



        else if (command==okCommand){
            // OK closes message screens by rebuilding the menu, so changes such as a new pairing
            // code show up in it.
            buildMenu();
            menuController.showMenu(menu);
        }

        // This check runs after the chain for every command, handled or not: any BACK-type command
        // also refreshes the menu, and any EXIT-type command ends the app.
        int commandType = command.getCommandType();

        // show back
        if (commandType == Command.BACK) {
            menuController.refresh();
            return;
        }

        // exit application
        if (commandType == Command.EXIT) {
            destroyApp(false);
            notifyDestroyed();
        }
    }

    /**
     * Builds the About form: logo, website and email hyperlinks handled by the item listener,
     * installation id, fixed release and version text, and help text from "Help"/"MAIN", or a
     * default text when that value is empty.
     */
    private Displayable buildAboutScreen(){

        Form form = new Form("About");
        form.addCommand(backCommand);
        form.setCommandListener(this);

        Image logo= AppContext.loadImage("logo.png");
        form.append(new ImageItem("",logo,ImageItem.LAYOUT_CENTER|ImageItem.LAYOUT_NEWLINE_AFTER,null,Item.HYPERLINK));

        StringItem txt=new StringItem("Website","www.quillory.example",StringItem.HYPERLINK);
        txt.setLayout(Item.LAYOUT_CENTER|Item.LAYOUT_NEWLINE_BEFORE);
        txt.setDefaultCommand(websiteCommand);
        txt.setItemCommandListener(this);
        form.append(txt);


        txt=new StringItem("Email","support@quillory.example",StringItem.HYPERLINK);
        txt.setLayout(Item.LAYOUT_CENTER|Item.LAYOUT_NEWLINE_BEFORE);
        txt.setDefaultCommand(emailLinkCommand);
        txt.setItemCommandListener(this);
        form.append(txt);


        String devId;
        // The installation id shown here is the same device id used in local activation.
        devId=deviceInfo.getDevId();

        txt=new StringItem("Installation ID",devId,StringItem.PLAIN);
        txt.setLayout(Item.LAYOUT_CENTER|Item.LAYOUT_NEWLINE_BEFORE);
        form.append(txt);
        txt=new StringItem("Release Date","12/15/2009",StringItem.PLAIN);
        txt.setLayout(Item.LAYOUT_CENTER|Item.LAYOUT_NEWLINE_BEFORE);
        form.append(txt);
        txt=new StringItem("Version","2.1",StringItem.PLAIN);
        txt.setLayout(Item.LAYOUT_CENTER|Item.LAYOUT_NEWLINE_BEFORE);
        form.append(txt);

        String helpText = settings.getValue("Help","MAIN");
        if (helpText.length()==0)
            helpText="Visit companion website www.quillory.example for extended functionality on your mobile application";

        txt=new StringItem("",helpText,StringItem.PLAIN);
        txt.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_ITALIC, Font.SIZE_SMALL));
        txt.setLayout(Item.LAYOUT_CENTER|Item.LAYOUT_NEWLINE_BEFORE);
        form.append(txt);

        return form;
    }

    /**
     * Handles item commands: the sync screen's buttons start a sync or email transfer, and the
     * About links hand a web or mail request to the platform.
     */
    public void commandAction(Command command, Item item) {

        if (command == synchronizeCommand) {
            startSync("both");
            return;

        }
        // start email
        if (command==emailCommand) {
            startSync("email");
            return;
        }

        if (command == websiteCommand)
            {
            try {
                 // platformRequest can throw when the platform cannot handle the request; the
                 // exception is dropped, so the About screen stays as it was.
                 platformRequest("http://www.quillory.example/");
            }
            catch(Exception e) {
            }
            return;
        }

        if (command == emailLinkCommand)  {
            try {
                platformRequest("mailto:"+"support@quillory.example");
            }
            catch(Exception e) {
            }
            return;
        }

    }

}
