/*
 * Shows one block of text in a Form with a single Back command that reactivates whichever screen
 * opened it. MainMenu uses it for story, help, about and error-log pages.
 */
package unnamed;

import com.calvozo.engine.PegasusMidlet;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Screen;

public final class TextScreen extends Form implements CommandListener {

    private Command backCommand;
    private Screen returnScreen;

    public TextScreen(Screen origin, String title, String body) {
        super(title);
        this.returnScreen = origin;
        append(body);
        backCommand = new Command("Back", Command.BACK, 1);
        this.addCommand(backCommand);
        setCommandListener(this);
    }

    /**
     * Commands other than Back are ignored.
     */
    public void commandAction(Command c, Displayable d) {
        if (c == backCommand) {
            PegasusMidlet.activateDisplayable(returnScreen);
        }
    }
}
