/*
 * Shows modal Swing dialogs with a single default button; the directory-error helpers fill Gl
 * format templates and pass the text to okMsg.
 */
package evtevan;

import java.awt.Component;

import javax.swing.JOptionPane;

public class Msg {

	public static void okMsg(String s) {
		okMsg(null, s);
	}

	/**
	 * The title is Gl.appName.
	 */
	public static void okMsg(Component c, String s) {
		JOptionPane.showConfirmDialog(c, s, Gl.appName, JOptionPane.DEFAULT_OPTION, JOptionPane.PLAIN_MESSAGE);
	}

	public static void errMsgOpenDir(String sDir, String eString) {
		// sDir is passed twice so the template can show the directory name in two places, followed
		// by the error text.
		okMsg(String.format(Gl.frmCannotOpenDir, sDir, sDir, eString));
	}
	
	public static void errMsgOpenDirNoDir(String dn) {
		okMsg(String.format(Gl.frmCannotOpenDirNoDir, dn, dn));
	}
	
}
