/*
 * Shows short messages in modal dialogs titled with Gl.appName. The two directory-error helpers
 * format an English and German text and route it through okMsg.
 */
package evtevan;

import java.awt.Component;

import javax.swing.JOptionPane;

public class Msg {

	public static void okMsg(String s) {
		okMsg(null, s);
	}

	public static void okMsg(Component c, String s) {
		// The two -1 arguments are DEFAULT_OPTION and PLAIN_MESSAGE, giving a dialog with no icon,
		// and the chosen option is ignored.
		JOptionPane.showConfirmDialog(c, s, Gl.appName, -1, -1);
	}

	public static void errMsgOpenDir(String sDir, String eString) {
		okMsg(String.format(
				"Cannot open directory %s .\n\n" +
				"Kann Verzeichnis\n\n" +
				"%s\n\n" +
				"nicht öffnen.\n\n" +
				"%s",
				sDir, sDir, eString));
	}
	
	public static void errMsgOpenDirNoDir(String dn) {
		okMsg(String.format(
				"Cannot open directory.\n" +
				"%s is no directory.\n" +
				"Kann Verzeichnis nicht öffnen.\n" +
				"%s\n" +
				"ist kein Verzeichnis",
				dn, dn));
	}
	
}
