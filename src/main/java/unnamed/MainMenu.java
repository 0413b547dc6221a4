/*
 * Runs the game's menus on one reused implicit List. Each show method rebuilds the list through
 * setupList and records a state constant, and commandAction handles Back, OK and select events
 * according to that state. Items are recognised by comparing the chosen text with localized
 * labels, so the labels built and the labels matched must use the same keys. High scores are
 * fetched over HTTP on a background thread that fills the rank and top-three fields, which
 * showHighScores then renders into a Form. TextScreen pages show story, help, about and error-log
 * text and return to this list.
 */
package unnamed;

import com.calvozo.engine.PegasusMidlet;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

/**
 * An implicit List whose contents and meaning change with state; the same instance also listens
 * for commands on the name and score forms.
 */
public final class MainMenu extends List implements CommandListener {
    /**
     * List states tested by commandAction; they only need to differ from one another and from the
     * confirmation states.
     */
    private static final int STATE_MAIN_MENU     = 100;
    private static final int STATE_SETTINGS_MENU = 110;
    private static final int STATE_CHOOSE_LEVEL  = 111;
    private static final int STATE_CHOOSE_DIFF   = 112;
    private static final int STATE_VOL_GAME      = 115;
    private static final int STATE_STORY_MENU    = 116;
    private static final int STATE_HIGH_SCORE    = 117;
    private static final int STATE_LOCAL_NAME    = 118;
    private static final int STATE_HELP_MENU     = 119;

    /**
     * Set by showConfirm so that the Yes/No selection knows whether it is starting a new game or
     * exiting.
     */
    private static final int STATE_CONFIRM_NEW   = 130;
    private static final int STATE_CONFIRM_EXIT  = 131;

    /**
     * Story ids passed to showStory; they select text and are never stored in state.
     */
    private static final int STORY_MORTE  = 140;
    private static final int STORY_HUSKS  = 141;
    private static final int STORY_VOODOO = 142;

    /**
     * Help topic ids passed to showHelp.
     */
    private static final int HELP_WEAPONS = 150;
    private static final int HELP_CIVS    = 151;
    private static final int HELP_OBJECTS = 153;

    /**
     * Set by every method that builds a list or form, so commandAction can tell what the visible
     * screen means.
     */
    private int state;

    /**
     * Replaced by setupList and by the form builders; commandAction compares commands by identity,
     * so this must be the Back command attached to the visible screen.
     */
    private Command backCommand;
    /**
     * Only attached to the name form, and null until showNameEntry runs.
     */
    private Command okCommand;

    private Form nameForm;
    private Form scoreForm;
    private TextField nameField;
    private String[] topScores = new String[3];
    private String[] topNames = new String[3];
    /**
     * Parsed from the first reply line.
     */
    private int rank;

    /**
     * Read from system properties just before each request and sent as query parameters; null when
     * the property is not defined.
     */
    private String platform;
    private String deviceModel;
    /**
     * Kept in a field so the finally block in fetchHighScores can close it; responseCode stays -1
     * until a request gets a status.
     */
    private HttpConnection connection;
    private int responseCode = -1;

    /**
     * Builds the main menu before registering itself as its own listener.
     */
    public MainMenu() {
        super("", IMPLICIT);
        buildMainMenu();
        setCommandListener(this);
    }

    /**
     * Collects the labels that apply right now. Resume appears only when a game is running and no
     * errors are logged, Load only when a save exists, and Error Log only when errors exist. The
     * other six items always appear. For example, with a running game, no save and no errors, the
     * list has seven entries beginning Resume, New Game, Volume.
     */
    private void buildMainMenu() {
        Vector items = new Vector();

        if (PegasusMidlet.getApp().hasAGameRunning()
            && PegasusMidlet.getApp().getErrors().size() == 0)
        {
            items.addElement(LocaleStrings.localize("Main Menu.Resume Game"));
        }

        if (PegasusMidlet.getApp().hasSavedGame()) {
            items.addElement(LocaleStrings.localize("Main Menu.Load Game"));
        }

        items.addElement(LocaleStrings.localize("Main Menu.New Game"));

        items.addElement(LocaleStrings.localize("Main Menu.Volume"));
        items.addElement(LocaleStrings.localize("Main Menu.Story"));

        items.addElement(LocaleStrings.localize("Main Menu.High Scores"));

        items.addElement(LocaleStrings.localize("Main Menu.About"));
        items.addElement(LocaleStrings.localize("Main Menu.Help"));

        if (PegasusMidlet.getApp().getErrors().size() > 0) {
            items.addElement(LocaleStrings.localize("Main Menu.Error Log"));
        }

        // Copies the Vector into an array because setupList takes a String array.
        String[] labels = new String[items.size()];
        for (int i = 0; i < items.size(); i++) {
            labels[i] = (String) items.elementAt(i);
        }

        // The title carries the MIDlet-Version attribute, and the Back command, labelled Exit
        // here, leads to the exit confirmation.
        setupList(LocaleStrings.localize("Main Menu.Title") + " v" + PegasusMidlet.getApp().getAppProperty("MIDlet-Version"), labels, LocaleStrings.localize("General.Exit"));
        state = STATE_MAIN_MENU;
    }

 /*
 * STATE_SETTINGS_MENU
 */

    private void showSettingsMenu() {
        // The single entry is a fixed literal, and commandAction matches that same literal.
        setupList(LocaleStrings.localize("Settings Menu.Title"), new String[] {"Set 1st level"}, LocaleStrings.localize("General.Back"));
        state = STATE_SETTINGS_MENU;
    }

/*
 * STATE_STORY_MENU
 */
    private void showStoryMenu() {
        // commandAction maps these three localized labels back to story ids in this order.
        String[] menuItems = { LocaleStrings.localize("Story Menu.Morte"), LocaleStrings.localize("Story Menu.Husks"), LocaleStrings.localize("Story Menu.Voodoo") };
        String title = LocaleStrings.localize("Story Menu.Title");
        setupList(title, menuItems, LocaleStrings.localize("General.Back"));
        state = STATE_STORY_MENU;
    }

/*
 * STATE_HELP_MENU
 */

    private void showHelpMenu() {
        String[] menuItems = { LocaleStrings.localize("Help Menu.Weapons"), LocaleStrings.localize("Help Menu.Civilians"), LocaleStrings.localize("Help Menu.Objects") };
        String title = LocaleStrings.localize("Help Menu.Title");
        setupList(title, menuItems, LocaleStrings.localize("General.Back"));
        state = STATE_HELP_MENU;
    }

    /**
     * Maps a story id to a fixed title and a localized body and opens them on a TextScreen that
     * returns to this list. An unknown id gives an empty title and body. state is left alone, so
     * after Back the story menu is still active.
     */
    private void showStory(int id) {
        String title = "";
        String text = "";
        String key;

        switch (id) {
            case STORY_MORTE:
                title = "Morte";
                key = "Story.Morte";
                text = LocaleStrings.localize(key);
                break;
            case STORY_HUSKS:
                title = "Husks";
                key = "Story.Husks";
                text = LocaleStrings.localize(key);
                break;
            case STORY_VOODOO:
                title = "Voodoo";
                key = "Story.Voodoo";
                text = LocaleStrings.localize(key);
                break;
        }

        PegasusMidlet.activateDisplayable(new TextScreen(this, title, text));
    }

    /**
     * Same pattern as showStory for help topics; an unknown id opens an empty page and state stays
     * STATE_HELP_MENU.
     */
    private void showHelp(int id) {
        String title = "";
        String text = "";
        String key;

        switch (id) {
            case HELP_WEAPONS:
                title = "Weapons";
                key = "Help.Weapons";
                text = LocaleStrings.localize(key);
                break;
            case HELP_CIVS:
                title = "Civilians";
                key = "Help.Civilians";
                text = LocaleStrings.localize(key);
                break;
            case HELP_OBJECTS:
                title = "Objects";
                key = "Help.Objects";
                text = LocaleStrings.localize(key);
                break;
        }

        PegasusMidlet.activateDisplayable(new TextScreen(this, title, text));
    }

/*
 * STATE_CHOOSE_LEVEL
 */
    private void showLevelMenu() {
        // Eleven fixed levels labelled 1 to 11, so list index i stands for level i + 1.
        String[] levelNamesList = new String[11];
        for (int i = 0; i < levelNamesList.length; i++) {
            levelNamesList[i] = String.valueOf(i + 1);
        }
        setupList("Choose 1st level:", levelNamesList, LocaleStrings.localize("General.Back"));
        state = STATE_CHOOSE_LEVEL;
        // Must run after setupList has filled the list. getFirstLevel is 1-based, so first level 3
        // highlights index 2.
        setSelectedIndex(PegasusMidlet.getApp().getFirstLevel() - 1, true);
    }

/*
 * STATE_CHOOSE_DIFF
 */
    private void showDifficultyMenu() {
        // The list index is also the difficulty value passed to setDifficulty: 0 Easy, 1 Medium, 2
        // Hard.
        String[] menuItems = { "Easy", "Medium", "Hard" };
        String title = "Difficulty";

        setupList(title, menuItems, LocaleStrings.localize("General.Back"));
        state = STATE_CHOOSE_DIFF;

        setSelectedIndex(PegasusMidlet.getApp().getDifficulty(), true);
    }
    
    /**
     * Only STATE_VOL_GAME gets a title and a preselection from the stored volume. Any other value
     * gives an empty title with the first entry selected, and it still becomes the state.
     */
    private void showVolumeMenu(final int volState) {
        // 0, 20, 60, 100
        String title = "";
        int index = 0;

        // This order must match volumeFromIndex and indexFromVolume: index 0 is 100, 1 is 60, 2 is
        // 20 and 3 is 0.
        String[] options = { "High", "Med", "Low", "Off" };

        if (volState == STATE_VOL_GAME) {
            title = "Effects Volume";
            // For example, a stored volume of 60 maps to index 1, Med.
            index = indexFromVolume(PegasusMidlet.getApp().getEffectsVolume());
        }

        setupList(title, options, LocaleStrings.localize("General.Back"));
        state = volState;
        setSelectedIndex(index, true);
    }
    
    /**
     * Switches to a Form asking for a name of at most 10 characters. The list's Back command is
     * removed, and a fresh Back and OK are attached to the form; commandAction handles both while
     * state is STATE_LOCAL_NAME.
     */
    private void showNameEntry() {
        state = STATE_LOCAL_NAME;
        nameForm = new Form("High Scores");
        nameField = new TextField("Type your name:", "", 10, TextField.NON_PREDICTIVE);
        nameField.setLayout(Item.LAYOUT_2 | Item.LAYOUT_NEWLINE_AFTER);
        nameForm.append(nameField);
        StringItem spacer = new StringItem("", " ");
        spacer.setLayout(Item.LAYOUT_2 | Item.LAYOUT_NEWLINE_AFTER);
        nameForm.append(spacer);
        StringItem label = new StringItem("", "The High Score feature requires internet usage. Your mobile carrier may charge for this.");
        label.setLayout(Item.LAYOUT_2 | Item.LAYOUT_NEWLINE_AFTER);
        nameForm.append(label);
        // Reassigning backCommand keeps the identity check in commandAction matched to the form's
        // Back command.
        removeCommand(backCommand);
        backCommand = new Command("Back", Command.BACK, 1);
        okCommand = new Command("OK", Command.OK, 1);
        nameForm.addCommand(okCommand);
        nameForm.addCommand(backCommand);
        nameForm.setCommandListener(this);
        PegasusMidlet.activateDisplayable(nameForm);
    }

    /**
     * Builds a new Form from rank, the current level score and the top-three arrays left by the
     * last fetch. It is called from the fetch thread once a request succeeds.
     */
    public void showHighScores() {
        scoreForm = new Form("High Scores");
        // rank, topscore and names
        
        Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);

        state = STATE_HIGH_SCORE;

        StringItem rankItem = new StringItem("", "YOUR RANK: " + rank);
        rankItem.setLayout(Item.LAYOUT_2 | Item.LAYOUT_NEWLINE_AFTER);
        rankItem.setFont(font);
        scoreForm.append(rankItem);

        // The score is computed again here with the same call that fetchHighScores used for the
        // request.
        StringItem scoreItem = new StringItem("", "YOUR SCORE: " + PegasusMidlet.getApp().getGS().level.computeScore());
        scoreItem.setLayout(Item.LAYOUT_2 | Item.LAYOUT_NEWLINE_AFTER);
        scoreItem.setFont(font);
        scoreForm.append(scoreItem);

        StringItem label = new StringItem("", "TOP 3:");
        label.setLayout(Item.LAYOUT_2 | Item.LAYOUT_NEWLINE_AFTER);
        scoreForm.append(label);

        // Each line reads like "1. Ann (900)".
        for (int i = 0; i < 3; i++) {
            StringItem tmpItem = new StringItem("", (i+1) + ". " + topNames[i] + " (" + topScores[i] + ")");
            tmpItem.setLayout(Item.LAYOUT_2 | Item.LAYOUT_NEWLINE_AFTER);
            scoreForm.append(tmpItem);
        }

        removeCommand(backCommand);
        backCommand = new Command("Back", Command.BACK, 1);
        scoreForm.addCommand(backCommand);
        scoreForm.setCommandListener(this);
        PegasusMidlet.activateDisplayable(scoreForm);
    }

/*
 * SHOW CONFIRMATION
 */
    private void showConfirm(String title, int state_to, boolean defaultYes) {
        String yesOption = LocaleStrings.localize("General.Yes");
        String noOption = LocaleStrings.localize("General.No");

        setupList(title, new String[] {yesOption, noOption}, null);
        setSelectedIndex(defaultYes ? 0 : 1, true);
        state = state_to;
    }

/*
 * GENERAL-PURPOSE LIST BUILDER
 */
    private void setupList(String title, String[] items, String backLabel) {
        setTitle(title);

        // The size is read once because it shrinks with each delete; deleting index 0 that many
        // times empties the list as the rest shift down.
        int curListSize = size();
        for (int i = 0; i < curListSize; i++) {
            delete(0);
        }

        if (backCommand != null) removeCommand(backCommand);

        for (int i = 0; i < items.length; i++) {
            append(items[i], null);
        }

        if (backLabel != null) {
            backCommand = new Command(backLabel, Command.BACK, 1);
            addCommand(backCommand);
        }
    }

/*
 * COMMANDS
 */
    public void commandAction(Command comm, Displayable disp) {
        // These are independent ifs. Only one fires per Back because every branch moves to a state
        // tested above it. A new branch that moves to a state tested further down would also run
        // that branch's handler.
        if (comm == backCommand) {
            if (state == STATE_MAIN_MENU) {
                showConfirm(LocaleStrings.localize("General.Are you sure"), STATE_CONFIRM_EXIT, true);
            }

            if (state == STATE_SETTINGS_MENU) { buildMainMenu(); }

            if (state == STATE_CHOOSE_LEVEL) { showSettingsMenu(); }

            if (state == STATE_VOL_GAME) { buildMainMenu(); }
            
            if (state == STATE_STORY_MENU ) { buildMainMenu(); }
            
            if (state == STATE_HELP_MENU ) { buildMainMenu(); }

            if (state == STATE_CHOOSE_DIFF) { buildMainMenu(); }
            
            // When leaving the score or name form, the list is made current again and
            // re-registered as its own listener.
            if (state == STATE_HIGH_SCORE) {
                buildMainMenu();
                PegasusMidlet.activateDisplayable(this);
                setCommandListener(this);
            }

            if (state == STATE_LOCAL_NAME) {
                buildMainMenu();
                PegasusMidlet.activateDisplayable(this);
                setCommandListener(this);
            }
        }

        if (comm == okCommand) {
            switch (state) {
                case STATE_LOCAL_NAME:
                    // Stores the typed name, then fetches on a new thread so the network call does
                    // not block this callback. The score form appears only if the fetch succeeds;
                    // otherwise the name form stays up.
                    PegasusMidlet.getApp().setUserName(nameField.getString());
                    Thread t1 = new Thread() {
                        public void run() {
                            // show the screen
                            if (fetchHighScoresFor(MainMenu.this)) {
                                showHighScores();
                            }
                        }
                    };
                    t1.start();
                    break;
            }
        }

        // An implicit list reports a choice through SELECT_COMMAND. Items are recognised by text,
        // so changing a label key in a builder needs the same change here.
        if (comm == List.SELECT_COMMAND) {
            int index = getSelectedIndex();
            String selected = getString(index);
            System.out.println("selected: " + selected);

            switch (state) {
                case STATE_MAIN_MENU:
                    if (selected.equals(LocaleStrings.localize("Main Menu.New game"))) {
                        if (PegasusMidlet.getApp().hasAGameRunning()) {
                            // The confirmation defaults to No when going ahead would replace a
                            // running game.
                            showConfirm(LocaleStrings.localize("General.Are you sure"), STATE_CONFIRM_NEW, false);
                        } else {
                            showDifficultyMenu();
                        }
                    }

                    if (selected.equals(LocaleStrings.localize("Main Menu.Resume game")) && PegasusMidlet.getApp().hasAGameRunning()) {
                        PegasusMidlet.getApp().activateGameScreen();
                    }

                    if (selected.equals(LocaleStrings.localize("Main Menu.Load Game"))) {
                        PegasusMidlet.getApp().loadSavedGame();
                    }
                    
                    if (selected.equals(LocaleStrings.localize("Main Menu.Settings"))) {
                        showSettingsMenu();
                    }

                    if (selected.equals(LocaleStrings.localize("Main Menu.Volume"))) {
                        showVolumeMenu(STATE_VOL_GAME);
                    }

                    if (selected.equals(LocaleStrings.localize("Main Menu.Story"))) {
                        showStoryMenu();
                    }
                    
                    if (selected.equals(LocaleStrings.localize("Main Menu.Help"))) {
                        showHelpMenu();
                    }

                    // With a stored name, the entry form is skipped and the fetch starts at once
                    // on a background thread.
                    if (selected.equals(LocaleStrings.localize("Main Menu.High Scores"))) {
                        if (!PegasusMidlet.getApp().hasUserName()) {
                            showNameEntry();
                        } else {
                            // start the request
                            Thread t = new Thread() {
                                public void run() {
                                    // show the screen
                                    if (fetchHighScoresFor(MainMenu.this)) {
                                        showHighScores();
                                    }
                                }
                            };
                            t.start();
                        }
                    }

                    if (selected.equals(LocaleStrings.localize("Main Menu.About"))) {
                        PegasusMidlet.activateDisplayable(new TextScreen(this, "", LocaleStrings.localize("General.About") + " " + "Version " + PegasusMidlet.getApp().getAppProperty("MIDlet-Version") ));
                    }

                    if (selected.equals(LocaleStrings.localize("Main Menu.Error Log"))) {
                        // Joins each logged error's toString with " / " into one text page; a
                        // separator also follows the last entry.
                        String errorLog = "";
                        for (int i = 0; i < PegasusMidlet.getApp().getErrors().size(); i++) {
                            errorLog = errorLog.concat(PegasusMidlet.getApp().getErrors().elementAt(i).toString()).concat("  /  ");
                        }
                        PegasusMidlet.activateDisplayable(new TextScreen(this, "", errorLog));
                    }

                    break;
                case STATE_SETTINGS_MENU:
                    if (selected.equals("Set 1st level")) {
                        showLevelMenu();
                    }

                    break;
                case STATE_CHOOSE_LEVEL:
                    // Turns the index into a 1-based level, the inverse of the preselection in
                    // showLevelMenu; for example, index 4 stores level 5.
                    PegasusMidlet.getApp().setFirstLevel(getSelectedIndex() + 1);
                    buildMainMenu();
                    break;
                case STATE_CHOOSE_DIFF:
                    // Stores the index as the difficulty and starts the game; this branch does not
                    // rebuild any menu.
                    PegasusMidlet.getApp().setDifficulty(getSelectedIndex());
                    PegasusMidlet.getApp().createNewGame();
                    break;

                case STATE_STORY_MENU:
                    if (selected.equals(LocaleStrings.localize("Story Menu.Morte"))) {
                        showStory(STORY_MORTE);
                    } else if (selected.equals(LocaleStrings.localize("Story Menu.Husks"))) {
                        showStory(STORY_HUSKS);
                    } else if (selected.equals(LocaleStrings.localize("Story Menu.Voodoo"))) {
                        showStory(STORY_VOODOO);
                    }
                    break;
                    
                case STATE_HELP_MENU:
                    if (selected.equals(LocaleStrings.localize("Help Menu.Weapons"))) {
                        showHelp(HELP_WEAPONS);
                    } else if (selected.equals(LocaleStrings.localize("Help Menu.Civilians"))) {
                        showHelp(HELP_CIVS);
                    } else if (selected.equals(LocaleStrings.localize("Help Menu.Objects"))) {
                        showHelp(HELP_OBJECTS);
                    }
                    break;

                case STATE_VOL_GAME:
                    // For example, choosing Low (index 2) stores 20. A failed save is only logged,
                    // and the main menu is rebuilt either way.
                    int newVol = volumeFromIndex(getSelectedIndex());
                    PegasusMidlet.getApp().setEffectsVolume(newVol);

                    if (!PegasusMidlet.getApp().saveSettings()) {
                        System.out.println("Could not save settings.");
                    }

                    buildMainMenu();
                    break;

                case STATE_CONFIRM_NEW:
                    // Yes continues to difficulty selection, where choosing an entry starts the
                    // game.
                    if (isAffirmative(selected)) {
                        showDifficultyMenu();
                    } else {
                        buildMainMenu();
                    }

                    break;
                case STATE_CONFIRM_EXIT:
                    if (isAffirmative(selected)) {
                        // destroyApp runs cleanup before notifyDestroyed tells the platform the
                        // MIDlet has ended.
                        PegasusMidlet.getApp().destroyApp(true);
                        PegasusMidlet.getApp().notifyDestroyed();
                    } else {
                        buildMainMenu();
                    }

                    break;
            }

        }
    }

/*
 * HELPER METHODS
 */

    private static boolean isAffirmative(String param) {
        if (param.equals(LocaleStrings.localize("General.On"))) {
            return true;
        }

        if (param.equals(LocaleStrings.localize("General.Yes"))) {
            return true;
        }

        return false;
    }

    /**
     * Indexes outside 0 to 3, such as -1, map to 0, the same as Off.
     */
    private static int volumeFromIndex(final int index) {
        // options = { "High", "Med", "Low", "Off" };
        switch (index) {
            case 0:
                return 100;
            case 1:
                return 60;
            case 2:
                return 20;
            case 3:
                return 0;
            default:
                return 0;
        }
    }

    /**
     * Only the four exact stored levels map back; any other value, such as 50, selects Off at
     * index 3.
     */
    private static int indexFromVolume(final int vol) {
        // options = { "High", "Med", "Low", "Off" };
        switch (vol) {
            case 0:
                return 3;
            case 20:
                return 2;
            case 60:
                return 1;
            case 100:
                return 0;
            default:
                return 3;
        }
    }

    // percent-encodes a value for use in the query string
    private static String encodeParam(String value) {
        byte[] bytes;
        try {
            bytes = String.valueOf(value).getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            bytes = String.valueOf(value).getBytes();
        }
        String hex = "0123456789ABCDEF";
        StringBuffer out = new StringBuffer();
        for (int i = 0; i < bytes.length; i++) {
            // Masking with 0xFF turns the signed byte into 0 to 255, so b >> 4 stays within the
            // 16-character hex table.
            int b = bytes[i] & 0xFF;
            if ((b >= 'a' && b <= 'z') || (b >= 'A' && b <= 'Z') || (b >= '0' && b <= '9')
                    || b == '-' || b == '_' || b == '.') {
                out.append((char) b);
            } else {
                out.append('%');
                out.append(hex.charAt(b >> 4));
                out.append(hex.charAt(b & 0x0F));
            }
        }
        return out.toString();
    }

    /**
     * Each property is read inside its own try, so one failure does not stop the other read; a
     * field whose read throws keeps its earlier value.
     */
    private void readDeviceInfo() {
        try {
            platform = System.getProperty("microedition.platform");
        } catch (Exception e) {
            System.err.println("platform");
        }

        try {
            deviceModel = System.getProperty("device.model");
        } catch (Exception e) {
            System.err.println("device.model");
        }
    }
    
    /**
     * Sends the current score, user id, encoded name, platform and model as query parameters, then
     * parses the plain-text reply line by line into rank, topNames and topScores. Returns false on
     * an IOException or SecurityException, including a non-200 status. Values parsed before a
     * failure remain in the fields.
     */
    private boolean fetchHighScores() {
        InputStream iStrm = null;
        DataInputStream iDStrm = null;

        boolean success = true;

        readDeviceInfo();

        String url = "http://www.highscores.example/high_scores/zombie.html?";
        // When the High-Scores-URL application property is set, it replaces the built-in address
        // completely, and the parameters are appended to it.
        if (PegasusMidlet.getApp().getAppProperty("High-Scores-URL") != null) // a JAD attribute can point elsewhere
            url = PegasusMidlet.getApp().getAppProperty("High-Scores-URL");
        url += "&score=" + PegasusMidlet.getApp().getGS().level.computeScore();

        url += "&user_id=" + PegasusMidlet.getApp().getUserID();
        url += "&name=" + encodeParam(PegasusMidlet.getApp().getUserName());
        url += "&platform=" + platform;
        url += "&model=" + deviceModel;

        try {
            connection = (HttpConnection) Connector.open(url);

            responseCode = connection.getResponseCode();
            // Any status other than 200 is turned into an IOException, so it takes the same false
            // path as a network error.
            if (responseCode != HttpConnection.HTTP_OK) {
                throw new IOException("HTTP response code: " + responseCode);
            }

            iStrm = connection.openInputStream();
            iDStrm = new DataInputStream(iStrm);

            int nextByte;
            char nextChar;
            StringBuffer readBuffer = new StringBuffer();

            // line 0 carries the rank, lines 1-3 the top three names and scores
            int i = 0;

            // Reads and casts one byte at a time. A line is processed only when its '\n' arrives,
            // so text after the last newline is never parsed.
            while ((nextByte = iStrm.read()) != -1) {
                nextChar = (char) nextByte;

                if (nextChar == '\n') {
                    String line = readBuffer.toString().trim();
                    System.out.println(line);

                    switch (i) {
                        case 0:
                            // The rank is the text after the first '='; for example, "rank=12"
                            // gives 12. Text that is not a number throws NumberFormatException,
                            // which this method does not catch.
                            rank = Integer.parseInt(line.substring(line.indexOf("=") + 1));
                            break;
                        case 1:
                        case 2:
                        case 3:
                            int equal_1 = line.indexOf("=") + 1;
                            int comma_1 = line.indexOf(",");
                            int equal_2 = line.indexOf("=", comma_1) + 1;

                            topNames[i-1] = line.substring(equal_1, comma_1);
                            topScores[i-1] = line.substring(equal_2);
                            break;
                        // Lines after the fourth are read but ignored.
                        default:
                            break;
                    }
                    i++;
                    readBuffer.setLength(0);
                } else {
                    readBuffer.append(nextChar);
                }
            }
            System.out.println("rank: " + rank);
        } catch (IOException ex) {
            ex.printStackTrace();
            success = false;
        } catch (SecurityException ex) {
            ex.printStackTrace();
            success = false;
        } finally {
            // Runs after success or failure and closes the connection held in the field.
            if (connection != null) {
                try {
                    connection.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return success;
    }

    /**
     * Static entry point used by the fetch threads; it calls the instance method on the given
     * menu.
     */
    public static boolean fetchHighScoresFor(final MainMenu menu) {
        return menu.fetchHighScores();
    }
}
