/*
 * Shared static state and helpers for a screen-copy tool: constants, key codes, message formats
 * and the mutable settings for output directory, image type and capture rectangle. prepare runs
 * startup in a fixed order. It creates the Robot and builds the run-values file path and screen
 * bounds. It then applies defaults, then command-line arguments, then the saved run-values file,
 * and loads the window images last. writeRunValues saves settings as prefixed text lines, and
 * setRunValues reads them back by the same prefixes. Screen copies go through the shared Robot,
 * with rectangles clipped by adjustR2Screen, and the number parsers return Integer.MIN_VALUE to
 * signal failure.
 */
package evtevan;

import java.awt.AWTException;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JDialog;

/**
 * Symbolic constants, internal functions
 *
 */
public class Gl
{
	/**
	 * Stays null until setRobot succeeds; if creation fails, setRobot exits the process, so the
	 * capture methods can assume it is set once prepare has run.
	 */
	public static Robot robot; // Robot to copy the screen

	// ---------- Measures, Defaults

	// Step width for resize
	public static final int halfStep = 5;

	// Step width for big resize
	public static final int sizeStep = 10;

	public static final int threeHalf = 15;
	public static final int startLen = 100;
	public static final int miniLen = 5;

	// ---------- Vom System vorgegebene ASCII- Korrespondenz der Tasten mit den KeyEvent-Konstanten:

	public static final int iENTER = 0x0A;

	public static final int iC = 0x63;
	public static final int iF = 0x66;
	public static final int iH = 0x68;
	public static final int iK = 0x6B;
	public static final int iN = 0x6E;
	public static final int iO = 0x6F;
	public static final int iQ = 0x71;
	public static final int iT = 0x74;
	public static final int iV = 0x76;
	public static final int iW = 0x77;
	public static final int iPlus = 0x2B;
	public static final int iMinus = 0x2D;

	// ---------- Strings

	public static final String BB = "  ";
	public static final String SPC = " ";
	public static final String sleft = "left";
	public static final String stop = "top";
	public static final String swidth = "width";
	public static final String sheight = "height";

	public static final String MINUS = "-";
	public static final String SLASH = "/";

	// ---------- Filenames

	public static final String fnHelpDEText = "helpDE.html";
	public static final String fnHelpENGText = "helpENG.html";
	public static final String fnHelpText = fnHelpENGText;

	public static final String[] helpArgs0 = { "?", "h", "help" };

	/**
	 * Eight accepted help spellings: the three bare words, each with a leading minus, and the "h"
	 * and "help" forms with a leading slash.
	 */
	public static final String[] helpArgs = { helpArgs0[0], helpArgs0[1],
			helpArgs0[2], MINUS + helpArgs0[0], MINUS + helpArgs0[1],
			MINUS + helpArgs0[2], SLASH + helpArgs0[1], SLASH + helpArgs0[2], };

	public static final String argPath = "p=";

	// Eine die Funktion unterstützende statische Datenstruktur
	public static final String[] MONTHS =
		{
				"Jan", "Feb", "Mar", "Apr", "May", "Jun",
				"Jul", "Aug", "Sep", "Oct", "Nov", "Dec" };

	/**
	 * Extension of the run-values file, appended in setRunValuesFilename.
	 */
	public static final String xoRv = ".rv";

	/**
	 * These prefixes begin with a space and are shared by writeRunValues and setRunValues;
	 * changing one breaks reading of files already saved.
	 */
	public static final String s_Bounds_ = " Bounds ";
	public static final String s_Image_Type_ = " Image Type ";
	public static final String s_Directory_ = " Directory ";

	public static final String[] imgTypes =
		{ "jpg", "png", "gif", "bmp" };

	public static final String dUserHome = System.getProperty( "user.home" );
	public static final String dUserDir = System.getProperty( "user.dir" );
	public static final String slApp = "app";
	public static final String sDSep = File.separator;
	/**
	 * Fallback folder for the window images: the working directory plus "app".
	 */
	public static final String sGifDirApp = dUserDir + sDSep + slApp;

	// ---------- Key usage text

	public static final String sDRVTitle = "Run Values";

	public static final String sKUTitle = "Key Usage";
	public static final String[] sKUk =
		{
				"ENTER \t- copy screen",
				"C     \t- copy screen",
				"F     \t- flatter - resize",
				"H     \t- show help text",
				"K     \t- show key usage",
				"N     \t- narrower - resize",
				"O     \t- open directory for screen copies",
				"Q     \t- quit - exit app",
				"T     \t- taller - resize",
				"V     \t- edit run values",
				"W     \t- wider - resize",
				"+     \t- bigger - resize",
				"-     \t- smaller - resize",
				"OK" };

	public static final String sOK = "OK";

	// ---------- Sounds

	public static final String fnClosePurseA =
		slApp + sDSep + "closePurseA.wav";

	// ---------- Accessories

	public static final String sWindowsExplorer = "\\Windows\\explorer.exe";
	public static final String sCWindowsExplorer = "C:" + sWindowsExplorer;

	public static final String frmCannotOpenDir = // Params eq 3
		"Cannot open directory %s .\n\n"
			+ "Kann Verzeichnis\n\n%s\n\nnicht öffnen.\n\n%s";

	public static final String frmCannotOpenDirNoDir = // Params eq 2
		"Cannot open directory.\n%s is no directory."
			+
			"\nKann Verzeichnis nicht öffnen.\n%s\nist kein Verzeichnis";

	public static final String frmCannotSaveScreenToFile = // Params eq 1
		"\nCannot write screen copy to image file\n"
			+
			"\nKann Bildschrim-Kopie nicht in Bilddatei speichern\n%s .\n";

	// ---------- State Objects

	public static String inDent = "";
	public static String fnEvteVanGif = "EvteVan.gif";
	public static String fnEvteVanGif2 = "EvteVan2.gif";
	public static String appName; // The directory, where run values are to save
	public static String sDir;
	public static String sImageType;
	public static String xoImageType;
	public static String fnRv;

	/**
	 * Whole screen as a rectangle at origin 0,0; getArgs uses it as the bounds for the left and
	 * top values.
	 */
	public static Rectangle rFull;
	/**
	 * Capture area, first a copy of rFull from setDefaults, then narrowed by the left, top, width
	 * and height arguments.
	 */
	public static Rectangle rArea;
	public static Dimension maxSize;

	public static boolean pathIsSet;
	public static boolean showHelp;

	// ---------- State Objects / Statusanzeige

	public static boolean firstTime;

	public static DSC dsc;
	public static Process pHelp;

	// ---------- Methods

	public static void setRobot()
	{
		try
		{
			robot = new Robot();
		}
		catch( AWTException ae )
		{
			robot = null;
			Msg.okMsg( "\nScreen copy not possible.\n" );
			System.exit( 1 );
		}
	}

	public Robot getRobot()
	{
		return robot;
	}

	public static BufferedImage getFullScreen()
	{
		return robot.createScreenCapture(
				new Rectangle( getScreenSize() ) );
	}

	public static BufferedImage getScreenArea( Rectangle r )
	{
		// The rectangle passed in is modified in place by the clipping.
		return robot.createScreenCapture( adjustR2Screen( r ) );
	}

	/**
	 * Clamps negative x and y to 0 and shortens width and height that run past the screen. For a
	 * 1920-wide screen, x=1900 and width=100, the width becomes 1920-1900+1 = 21.
	 */
	public static Rectangle adjustR2Screen( Rectangle r )
	{
		Rectangle s = new Rectangle( getScreenSize() );

		if( r.x < 0 )
			r.x = 0;
		if( r.y < 0 )
			r.y = 0;

		if( r.x + r.width > s.width )
		{
			r.width = s.width - r.x + 1;
		}

		if( r.y + r.height > s.height )
		{
			r.height = s.height - r.y + 1;
		}
		return r;
	}

	/**
	 * Splits text at "\n" or "\r\n" and drops empty lines. For "a\r\n\nb" the first newline is at
	 * index 2, the preceding '\r' moves the cut to 1 with a length of 2, giving "a". The rest,
	 * "\nb", yields an empty line that is skipped, and the final "b" is added after the loop.
	 * Returns null for null or empty input, or when every line is empty.
	 */
	public static Vector<String> stringToVector( String s )
	{
		if( ( s == null ) || s.isEmpty() )
			return null;

		// The loop never increments li, so the line count is not limited by max; max only sets the
		// Vector's initial capacity.
		int iNl = -1;
		int nlLen = 1;
		int li = 0;
		int max = 10;
		Vector<String> sv = new Vector<String>( max );
		String hs = s;
		String ls = null;

		while( ( li < max ) && ( ( iNl = hs.indexOf( '\n' ) ) >= 0 ) )
		{
			nlLen = 1;
			if( ( iNl > 0 ) && ( hs.charAt( iNl - 1 ) == '\r' ) )
			{
				--iNl;
				nlLen = 2;
			}

			ls = hs.substring( 0, iNl );

			if( ( ls != null ) && !ls.isEmpty() )
			{
				sv.add( ls );
			}
			hs = hs.substring( iNl + nlLen );
		}

		if( ( hs != null ) && !hs.isEmpty() )
		{
			sv.add( hs );
		}

		if( sv.isEmpty() )
			return null;

		return sv;
	}

	public static Dimension getScreenSize()
	{
		return Toolkit.getDefaultToolkit().getScreenSize();
	}

	/**
	 * Builds a sortable timestamp of the form yyyyMMdd, 'o', HHmmss, 'o' and three millisecond
	 * digits from Date.toString(). In that format, once the colons are turned into spaces, the
	 * tokens are weekday, month, day, hour, minute, second, zone and year.
	 */
	public static String sPlainCurrTime()
	{
		String[] s = null;
		String sDate = new Date().toString();

		int tokenCount = 0;
		int i = 0;
		int indMonth = 1;
		int indDay = 2;
		int indHour = 3;
		int indMin = 4;
		int indSec = 5;
		int indYear = 7;

		sDate = sDate.replace( ':', ' ' );
		StringTokenizer st =
			new StringTokenizer(
					sDate, " " );

		s = new String[tokenCount = st.countTokens()]; // weekday, month, day, hour, min, sec, zone, year

		// The year is taken as the last token rather than a fixed index, so the result does not
		// depend on how many tokens the zone part splits into.
		indYear = tokenCount - 1;
		while( st.hasMoreTokens() )
		{
			s[i++] = st.nextToken();
		}

		// monthIndex returns 0 to 11, so adding 1 gives months 1 to 12. An unparsable field comes
		// back as Integer.MIN_VALUE and would be printed as a negative number.
		return String.format( "%04d%02d%02do%02d%02d%02do%03d"
				, intVal( s[indYear] )
				, monthIndex( s[indMonth] ) + 1
				, intVal( s[indDay] )
				, intVal( s[indHour] )
				, intVal( s[indMin] )
				, intVal( s[indSec] )
				, System.currentTimeMillis() % 1000L );
	}

	/**
	 * Blank strings return Integer.MIN_VALUE without trying to parse.
	 */
	public static int intVal( String s )
	{
		if( s.trim().isEmpty() )
			return Integer.MIN_VALUE;

		return toInt( s );
	}

	/**
	 * Integer.MIN_VALUE means failure, so the string "-2147483648" cannot be told apart from
	 * unparsable text.
	 */
	public static int toInt( String s )
	{
		int i = Integer.MIN_VALUE;

		try
		{
			i = Integer.parseInt( s );
		}
		catch( NumberFormatException nfe )
		{
			i = Integer.MIN_VALUE;
		}

		return i;
	}

	/**
	 * Because of that sentinel, a parsed Integer.MIN_VALUE is also replaced by iDefault.
	 */
	public static int toInt( String s, int iDefault )
	{
		int i = toInt( s );

		if( i == Integer.MIN_VALUE )
			i = iDefault;

		return i;
	}

	/**
	 * Exact, case-sensitive match against the English abbreviations. No match returns 0, the same
	 * result as "Jan".
	 */
	private static int monthIndex( String sMonth )
	{
		String[] month = MONTHS;

		for( int i = 0; i < month.length; i++ )
		{
			if( sMonth.equals( month[i] ) )
			{
				return i;
			}
		}

		return 0;
	}

	public static void editRunValues( JDialog d )
	{
		DRunValues.run( d );
	}

	public static void openDir()
	{
		openDir( sDir );
	}

	/**
	 * Checks the directory first and shows a message if it is not one. It prefers the explorer
	 * path with the C: drive when that file exists, otherwise the driveless path. The command is
	 * passed as an array, so a directory name containing spaces stays one argument.
	 */
	public static void openDir( String dn )
	{
		if( !FS.isDir( dn ) )
		{
			Msg.errMsgOpenDirNoDir( dn );
			return;
		}

		String x0 = sWindowsExplorer;
		if( FS.isFile( sCWindowsExplorer ) )
		{
			x0 = sCWindowsExplorer;
		}

		String[] ax = { x0, dn, };

		Runtime rt = Runtime.getRuntime();

		try
		{
			rt.exec( ax );
		}
		catch( IOException e )
		{
			Msg.errMsgOpenDir( ax[1], e.toString() );
		}
	}

	/**
	 * Creates the directory when it is missing. sDir changes only when the directory exists or was
	 * created, and null or empty names return false at once.
	 */
	public static boolean testDir( String dn )
	{
		if( ( dn == null ) || dn.isEmpty() )
			return false;

		boolean b = false;

		if( !( b = FS.isDir( dn ) ) )
		{
			b = FS.mkDirs( dn );
		}

		if( !b )
			return false;

		sDir = dn;
		return true;
	}

	/**
	 * If the first image name is not found in the working directory, both names are switched to
	 * the app folder. The fields are updated only for files that exist there. The images are read
	 * from the chosen paths either way, even when a file exists in neither place.
	 */
	public static void setGifSymbols()
	{
		String s = fnEvteVanGif;
		String s2 = fnEvteVanGif2;

		if( !( new File( s ) ).exists() )
		{
			s = sGifDirApp + sDSep + s;
			s2 = sGifDirApp + sDSep + s2;

			if( ( new File( s ) ).exists() )
			{
				fnEvteVanGif = s;
			}

			if( ( new File( s2 ) ).exists() )
			{
				fnEvteVanGif2 = s2;
			}

		}

		DSC.biActiveWdw = FS.readImage( s );
		DSC.biInactiveWdw = FS.readImage( s2 );
	}

	/**
	 * Centered horizontally, with its top a quarter of the way down minus startLen. On a 1920x1080
	 * screen this gives x=910, y=170 and a 100x100 square.
	 */
	public static Rectangle firstStartBounds()
	{
		Dimension d = getScreenSize();
		return new Rectangle( ( d.width - startLen ) / 2, d.height / 4 - startLen,
				startLen, startLen );
	}

	/**
	 * appName must be set first; if it is null, string concatenation writes "null" into the path.
	 * Result: home/appName/appName.rv.
	 */
	public static void setRunValuesFilename()
	{
		fnRv = dUserHome + sDSep
				+ appName + sDSep
				+ appName
				+ xoRv;
	}

	/**
	 * Reads the file one line at a time and dispatches each line by its prefix. Lines with unknown
	 * prefixes are ignored, and a later line with the same prefix overrides an earlier one.
	 */
	public static void setRunValues() // Filename => String, from String => Vector of String
	{
		if( !FS.isFile( fnRv ) )
			return;

		String sItem = null;
		String srv = FS.textFileToString( fnRv );

		if( srv == null )
			return;

		Vector<String> vrv = stringToVector( srv );

		if( vrv == null )
			return;

		int vSiz = vrv.size();

		for( int i = 0; i < vSiz; i++ )
		{
			sItem = vrv.get( i );

			if( sItem.startsWith( s_Image_Type_ ) )
			{
				setImageType( sItem );
			}
			else if( sItem.startsWith( s_Directory_ ) )
			{
				setPath( sItem );
			}
			else if( sItem.startsWith( s_Bounds_ ) )
			{
				setDSCBounds( sItem );
			}
		}
	}

	/**
	 * The directory is accepted only if it exists and lies under the user's home path; otherwise
	 * sDir and pathIsSet are left as they were.
	 */
	public static void setPath( String s )
	{
		s = s.substring( s_Directory_.length() );

		if( FS.isDir( s ) && s.startsWith( dUserHome ) )
		{
			sDir = s;
			pathIsSet = true;
		}
	}

	/**
	 * Matching ignores case, and an unknown type leaves both fields unchanged. Example: "PNG" sets
	 * "PNG" and ".png".
	 */
	public static void setImageType( String s )
	{
		s = s.substring( s_Image_Type_.length() );

		for( int j = 0; j < imgTypes.length; j++ )
		{
			if( s.equalsIgnoreCase( imgTypes[j] ) )
			{
				sImageType = imgTypes[j].toUpperCase();
				xoImageType = "." + imgTypes[j].toLowerCase();
				break;
			}
		}
	}

	public static void setDSCBounds( String s )
	{
		DSC.getDSCBounds( s.substring( s_Bounds_
				.length() ) );
	}

	/**
	 * Needs rFull and rArea set, so setDefaults must run first. A help word as the first argument
	 * sets showHelp and skips every other argument. Other arguments take the form name=value, and
	 * the value starts one character after the name.
	 */
	public static void getArgs( String[] args )
	{
		if( ( args == null ) || ( args.length == 0 ) )
			return;

		String s = null;
		String ai = args[0];

		if( isHelpArg( ai ) )
		{
			showHelp = true;
			return;
		}

		int hi = -1;
		int i;

		for( i = 0; i < args.length; i++ )
		{
			ai = args[i];
			if( ( ai == null ) || ai.isEmpty() )
			{
				continue;
			}

			if( ai.startsWith( sleft ) )
			{
				hi = intVal( ai.substring( sleft.length() + 1 ) ); // 1 für '='
				// left and top must lie within 0 and the screen width or height; blank or
				// unparsable values come back as Integer.MIN_VALUE and are rejected here.
				if( ( hi >= 0 ) && ( hi <= rFull.width ) )
				{
					rArea.x = hi;
				}
			}

			if( ai.startsWith( stop ) )
			{
				hi = intVal( ai.substring( stop.length() + 1 ) );
				if( ( hi >= 0 ) && ( hi <= rFull.height ) )
				{
					rArea.y = hi;
				}
			}

			if( ai.startsWith( swidth ) )
			{
				hi = intVal( ai.substring( swidth.length() + 1 ) );
				if( hi >= 0 )
				{
					rArea.width = hi;
				}
			}

			if( ai.startsWith( sheight ) )
			{
				hi = intVal( ai.substring( sheight.length() + 1 ) );
				if( hi >= 0 )
				{
					rArea.height = hi;
				}
			}
			else if( ai.startsWith( Gl.argPath ) )
			{
				s = ai.substring( Gl.argPath.length() );
				s = FS.canonicalPath( s );

				// The path must resolve to an existing directory. testDir then records it as sDir,
				// though pathIsSet is set even if testDir returns false.
				if( ( s == null ) || !FS.isDir( s ) )
				{
					s = null;
				}

				if( s != null )
				{
					testDir( s );
					pathIsSet = true;
				}
			}
		}

		// Clips the area to the screen after all arguments are read. For a width of 1920, x=1800
		// and width=500, the width becomes 121.
		if( rArea.width > ( rFull.width - rArea.x ) )
		{
			rArea.width = rFull.width - rArea.x + 1;
		}

		if( rArea.height > ( rFull.height - rArea.y ) )
		{
			rArea.height = rFull.height - rArea.y + 1;
		}

	}

	public static boolean isHelpArg( String sArg )
	{
		boolean b = false;

		for( int i = 0; i < helpArgs.length; i++ )
		{
			if( sArg.equals( helpArgs[i] ) )
			{
				b = true;
				break;
			}
		}

		return b;
	}

	/**
	 * The default directory is home/appName and is created if missing; the default image type is
	 * the first entry, jpg.
	 */
	public static void setDefaults()
	{
		sDir = dUserHome + sDSep + appName;
		rArea = new Rectangle( rFull );

		if( !FS.isDir( sDir ) )
		{
			FS.mkDirs( sDir );
		}

		sImageType = imgTypes[0].toUpperCase(); // jpg
		xoImageType = "." + sImageType.toLowerCase();
	}

	/**
	 * The sDir parameter hides the field of the same name. An unknown sImgType leaves the previous
	 * sImageType to be written. xoImageType is not updated here.
	 */
	public static void writeRunValues( Rectangle dscBounds, String sDir, String sImgType )
	{
		for( int i = 0; i < imgTypes.length; i++ )
		{
			if( sImgType.equalsIgnoreCase( imgTypes[i] ) )
			{
				sImageType = imgTypes[i].toUpperCase();
				break;
			}
		}

		// Three lines, with no trailing newline, in the prefixed format that setRunValues parses.
		String s =
			s_Bounds_
					+ dscBounds.x + " " + dscBounds.y
					+ " " + dscBounds.width + " " + dscBounds.height
					+ "\n"
					+ s_Directory_ + sDir
					+ "\n"
					+ s_Image_Type_ + sImageType;

		FS.writeTextFile( fnRv, s );
	}

	/**
	 * Order matters: setDefaults needs rFull, and getArgs needs rArea. setRunValues runs after
	 * getArgs, so a valid saved directory or image type replaces one given on the command line.
	 */
	public static void prepare( String[] args )
	{
		setRobot();

		new EvteVan();

		setRunValuesFilename();

		setMaxSize();

		rFull = new Rectangle( getScreenSize() );
		Gl.setDefaults();
		Gl.getArgs( args );
		Gl.setRunValues();
		Gl.setGifSymbols();

		if( !stillTime() )
		{
			Gl.help();
			System.exit( 0 );
		}

		// Help is shown automatically when no saved bounds were loaded, unless a help argument
		// already requested it.
		if( !showHelp && ( DSC.dscBounds == null ) )
		{
			Gl.help();
		}
	}

	/**
	 * Clears the flag before showing the help, so the request is handled once.
	 */
	public static void help()
	{
		showHelp = false;
		Help.showHelp();
	}

	/**
	 * Needs exactly four space-separated tokens, otherwise returns null; a token that fails to
	 * parse becomes Integer.MIN_VALUE.
	 */
	public static Rectangle stringToRectangle( String s )
	{
		StringTokenizer t = new StringTokenizer( s, " " );

		if( t.countTokens() != 4 )
		{
			return null;
		}

		return new Rectangle( toInt( t.nextToken() ), toInt( t.nextToken() ),
				toInt( t.nextToken() ), toInt( t.nextToken() ) );
	}

	/**
	 * Like the version above, but each token that fails to parse falls back to the matching field
	 * of d.
	 */
	public static Rectangle stringToRectangle( String s, Rectangle d )
	{
		StringTokenizer t = new StringTokenizer( s, " " );

		if( t.countTokens() != 4 )
		{
			return null;
		}

		return new Rectangle( toInt( t.nextToken(), d.x ), toInt( t.nextToken(), d.y ),
				toInt( t.nextToken(), d.width ), toInt( t.nextToken(), d.height ) );
	}

	/**
	 * Half the screen size in each dimension.
	 */
	public static void setMaxSize()
	{
		maxSize = getScreenSize();
		maxSize.width /= 2;
		maxSize.height /= 2;
	}

	/**
	 * A message starting with "Begin" is printed and then indents later output by two spaces;
	 * "End" removes two spaces first and then prints. No newline is added.
	 */
	public static void testMsg( String sAt )
	{
		if( sAt.startsWith( "Begin" ) )
		{
			System.out.print( inDent + sAt );

			inDent += BB;
		}
		else if( sAt.startsWith( "End" ) )
		{
			if( inDent.length() >= 2 )
			{
				inDent = inDent.substring( 2 );
			}
			System.out.print( inDent + sAt );
		}
		else
		{
			System.out.print( inDent + sAt );
		}
	}

	/**
	 * Reads the month token from Date.toString(). Returns true only when monthIndex gives 0, which
	 * means "Jan" or an unrecognized name; prepare shows help and exits when this returns false.
	 */
	public static boolean stillTime()
	{
		String[] s = null;
		String sDate = new Date().toString();
		int i = 0;
		int indMonth = 1;

		sDate = sDate.replace( ':', ' ' );
		StringTokenizer st =
			new StringTokenizer( sDate, " " );

		s = new String[st.countTokens()]; // weekday, month, day, hour, min, sec, zone, year

		while( st.hasMoreTokens() )
		{
			s[i++] = st.nextToken();
		}

		if( monthIndex( s[indMonth] ) > 0 )
		{
			return false;
		}

		return true;
	}
}
