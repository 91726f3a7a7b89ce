package evtevan;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

import javax.imageio.ImageIO;

/** File System <br> Contains methods to work with the desired file system.<br> Most
	methods catch their exceptions and return some null or empty, or a
	negative answer to the question.<br>
*/
public class FS {
	/**	Get a FileWriter if a file writer could be opened, return null on
		fails. */
	public static FileWriter getFileWriter(final File f) {
		FileWriter fw = null;
		// Opening a FileWriter creates the file or truncates an existing one.
		try { fw = new FileWriter(f); }
		catch(IOException e) { fw = null; }
		return fw; }
	/** New file object for the name fn; nothing is created on disk.
	*/
	public static File newFile(final String fn) { return new File(fn); }
	/** Write String to file with name fn.
		Nothing written, if the file cannot be opened.
		Write exceptions are ignored.
	*/
	public static void writeTextFile(final String fn, final String s) {
		final File f = newFile(fn);
		final FileWriter fw = getFileWriter(f);
		if (fw == null) return;
		try { fw.write(s); } catch(IOException e) { return; }
		try { fw.close(); } catch(IOException e) { e.printStackTrace(); return; } }
	/**	Get a FileReader if a file reader could be opened.
		Return null on fails and on null as param. */
	public static FileReader getFileReader(final File f) {
		if (f == null) return null;
		FileReader fr = null;
		// FileNotFoundException also comes for directories and files that cannot be opened for
		// reading.
		try { fr = new FileReader(f); }
		catch(FileNotFoundException e) { fr = null; return null; }
		return fr; }
	/** Read from file with name fn and return content in a String.
		Null if nothing was in the given file or an error occured.
	*/
	public static String textFileToString(final String fn) { return textFileToString(newFile(fn)); }
	/**	Read from file f and return content in a String.
		Null if nothing was in the given file or an error occured.
		The file is not closed, if an error occurs.
	*/
	public static String textFileToString(final File f) {
		if (f == null) return null;
		// File.length gives 0 for a missing file too, so an empty or missing file both yield null.
		final int fLen = (int) f.length();
		if (fLen == 0) return null;
		final FileReader fr = getFileReader(f);
		if (fr == null) return null;
		char[] t = new char[fLen];
		try {
			/* Poll up to 1000 times for the reader to become ready: */
			for (int i = 0; i < 1000; i++) if (fr.ready()) break; }
		catch(IOException e) { return null; }
		// fLen counts bytes, and a character may take more than one, so only what was read is kept.
		int n = 0, r;
		try { while (n < fLen && (r = fr.read(t, n, fLen - n)) > 0) n += r; } catch(IOException ioe) { return null; }
		try { fr.close(); } catch(IOException ioe) { return null; }
		return new String(t, 0, n); }
	/** Return the canonical version of path name fn.
		Return null, if fn does not exist or cannot be resolved.
	*/
	public static String canonicalPath(final String fn) {
		String sCan = null;
		final File f = new File(fn);
		// Only existing paths are resolved; a missing path yields null.
		if (f.exists())
			try { sCan = f.getCanonicalPath(); }
			catch(IOException e) { sCan = null; }
		return sCan; }
	/** Creates the directory named by dn, including any necessary but
		nonexistent parent directories.
		@param dn name of directory.
		True on success / false on failure.
	*/
	public static boolean mkDirs(final String dn) {
		boolean b = false;
		// mkdirs also returns false when the directory already exists.
		try { b = new File(dn).mkdirs(); }
		catch(SecurityException se) {
			Msg.okMsg(dn + " is no directory.\n" + 
				"Cannot create directory " + dn + "\n" +
				"Used directory: " + Gl.sDir + ".\n");
			b = false; }
		return b; }
	/** Delete the named file. Return true on success. Return false on failure. */
	public static boolean deleteFile(final String fn) {
		boolean b = false;
		// Assignment inside the condition: b takes the isFile result, so directories and missing
		// files return false without a delete attempt.
		if (b = isFile(fn)) {
			b = new File(fn).delete(); }
		return b; }
	/** Check the named file if it exists, return true on existence. */
	public static boolean isFile(final String fn) {
		// Null or empty names return false without touching the file system.
		if (fn == null || fn.isEmpty()) return false;
		boolean b = false;
		try { b = new File(fn).isFile(); }
		catch(SecurityException se) {
			Msg.okMsg("\nCannot read / access file " + fn + ".\n");
			b = false; }
		return b; }
	/** Check the named directory if it exists, return true on existence. */
	public static boolean isDir(final String dn) {
		if (dn == null || dn.isEmpty()) return false;
		boolean b = false;
		try { b = new File(dn).isDirectory(); }
		catch(SecurityException se) {
			Msg.okMsg("\nCannot read / access directory " + dn + ".\n");
			b = false; }
		return b; }
	/** Check whether file /direct exist. Return true in opposite case false.*/
	public static boolean exists(final String fn) {
		// True for files and directories alike.
		final File fi = new File(fn);
		return fi.exists(); }
	/** Read one image file (PNG, JPG) to BufferedImage.<br>
	    Return null on read failure.
	*/
	public static BufferedImage readImage( String fn) {
		final File fi = new File(fn);
		BufferedImage bi;
		// ImageIO.read also returns null when no reader knows the format, so null means unreadable
		// or unsupported.
		try { bi = ImageIO.read(fi); }
		catch(IOException e) { bi = null; return null; }
		return bi; } }
