/*
 * Shows a masked password box and checks the entry against the saved password. OK with a matching
 * entry sets the saved energy to 1, saves, and returns to the menu screen on the game canvas. A
 * mismatch or short entry shows an error alert instead. Back returns to the menu screen without
 * touching the save. refreshPassword must run before OK is pressed, because the check reads
 * characters from the password it copies.
 */
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

public final class PasswordBox extends TextBox implements CommandListener {

	private String expectedCode;
	
	private Command okCommand = new Command("OK", Command.SCREEN, 1);
	
	private Command backCommand = new Command("Back", Command.SCREEN, 1);
	
    private Alert wrongPasswordAlert;

    public PasswordBox(UraniumIncMIDlet midlet) {
        super("Input Password", "", 30, TextField.PASSWORD);
        
        // One alert is built once and reused for both failure cases; it closes itself after four
        // seconds.
        wrongPasswordAlert = new Alert("Wrong Password");
        wrongPasswordAlert.setString("The password you have input is incorrect, please check your massage again.");
        wrongPasswordAlert.setType(AlertType.ERROR);
        wrongPasswordAlert.setTimeout(4000);
        
        this.addCommand(this.okCommand);
        this.addCommand(this.backCommand);
        this.setCommandListener(this);
    }
	
    /**
     * Copies the password parsed from the save code; call again after the save changes so the
     * check uses the current value.
     */
    public final void refreshPassword(){
    	expectedCode = UraniumIncMIDlet.saveManager.password;
    }

    public final void commandAction(Command command, Displayable displayable) {
		
		if (command == okCommand) {
		   // Input of eight characters or fewer is rejected outright, so the reads at positions 1,
		   // 4 and 7 below stay in range.
		   if(this.getString().length()>8){
			// Subtracting 48 turns a digit character into its value. Three entered digits must
			// match transforms of stored password digits at positions 16, 18 and 24, so the stored
			// password needs at least 25 characters. Stored digits '9', '2' and '5' require
			// entered '0' ((9+1)%10), '2' (|2-4|) and '1' ((5+6)%10).
			if (
			   (this.getString().charAt(1) - 48) ==
					    ((((int)expectedCode.charAt(16) - 48) + 1) % 10) &&
			   (this.getString().charAt(4) - 48) ==
								Math.abs((expectedCode.charAt(18) - 48) - 4) &&
			   (this.getString().charAt(7) - 48) ==
								(((expectedCode.charAt(24) - 48) + 6) % 10)
              ) {
            	UraniumIncMIDlet.saveManager.energyAmount = 1;
            	// Writes the new energy value to the record store immediately, so the unlock
            	// survives a restart.
            	UraniumIncMIDlet.saveManager.buildSaveCode();
                UraniumIncMIDlet.menuScreen.state = 98;
				UraniumIncMIDlet.menuScreen.selectionResetPending = true;
				UraniumIncMIDlet.display.setCurrent(UraniumIncMIDlet.gameCanvas);
				GameCanvas.changeScreen(UraniumIncMIDlet.menuScreen, false, true, true);
				return;
            }
            UraniumIncMIDlet.display.setCurrent(wrongPasswordAlert);
			return;
		   }
		   UraniumIncMIDlet.display.setCurrent(wrongPasswordAlert);
		   return;
		} if (command == backCommand) {
			UraniumIncMIDlet.menuScreen.state = 7777;
			UraniumIncMIDlet.display.setCurrent(UraniumIncMIDlet.gameCanvas);
			GameCanvas.changeScreen(UraniumIncMIDlet.menuScreen, false, true, true); return;
		}
    }
	
}
