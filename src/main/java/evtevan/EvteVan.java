/*
 * Passes the arguments to Gl.prepare, then runs Gl.help or DSC.run depending on Gl.showHelp.
 */
package evtevan;

public class EvteVan {

	public EvteVan() {
		Gl.appName = getClass().getSimpleName();
	}

	public static void main(String[] args) {
		Gl.prepare(args);
		if (Gl.showHelp) {
			Gl.help();
		} else
			DSC.run();
	}

}
