/*
 * Drives the running program end to end under a real display: a one-time setup repeats the startup
 * steps with fixed arguments, and each test then sends keys, clicks and hyperlink events to the
 * shared window and its dialogs. It then checks the bounds, the files in the capture directory and
 * the focus. Events go straight to the listener methods on the event thread through edt, and
 * waitFor polls for effects that the window system applies later. All tests share the static
 * window, DSC.dscBounds and the Gl settings, so several tests put back the image type, directory
 * or bounds they change.
 */
package evtevan;

import static org.junit.Assert.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.KeyboardFocusManager;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.HyperlinkEvent;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The jobs of the program under an X display, started the way Gl.prepare and EvteVan.main join the
 * classes, behind the edition check; no test reaches System.exit or a modal dialog.
 */
public class JobsTest
{
	/**
	 * Capture directory under the user home, passed as the p= argument, so every capture made here
	 * lands in it.
	 */
	static File shots;
	/**
	 * The program's main window as DSC.run leaves it in Gl.dsc; most key and mouse events are sent
	 * to it.
	 */
	static DSC dsc;
	/**
	 * A copy of the window bounds right after start, compared with Gl.firstStartBounds and used to
	 * reset the bounds before a later read.
	 */
	static Rectangle startBounds;

	@BeforeClass
	public static void start() throws Exception
	{
		shots = new File( Gl.dUserHome, "shots" ).getCanonicalFile();
		shots.mkdirs();
		// With no saved run values and DSC.dscBounds cleared, the start has no stored bounds, so
		// the help condition below can hold and the window gets its first-start bounds.
		new File( Gl.dUserHome, "EvteVan" + File.separator + "EvteVan.rv" ).delete();
		DSC.dscBounds = null;
		// A 300 by 200 area at 10, 20; the capture test expects every saved image to have exactly
		// this size.
		String[] args = { "left=10", "top=20", "width=300", "height=200", "p=" + shots };
		// Gl.prepare without the edition check, then EvteVan.main.
		Gl.setRobot();
		new EvteVan();
		Gl.setRunValuesFilename();
		Gl.setMaxSize();
		Gl.rFull = new Rectangle( Gl.getScreenSize() );
		Gl.setDefaults();
		Gl.getArgs( args );
		Gl.setRunValues();
		Gl.setGifSymbols();
		if( !Gl.showHelp && ( DSC.dscBounds == null ) )
			Gl.help();
		DSC.run();
		dsc = Gl.dsc;
		// Copied because later tests replace or change DSC.dscBounds.
		startBounds = new Rectangle( DSC.dscBounds );
		// Help or window may end with the focus, as in a real start; the focus test asks for it.
		Gl.robot.waitForIdle();
	}

	/**
	 * Polls up to 200 times, 50 ms apart, so about 10 seconds, then asserts once more, so a
	 * condition that never holds fails the test.
	 */
	static void waitFor( BooleanSupplier b )
	{
		for( int i = 0; i < 200 && !b.getAsBoolean(); i++ )
			pause( 50 );
		assertTrue( b.getAsBoolean() );
	}

	static void pause( int ms )
	{
		// An interruption only ends the pause early.
		try { Thread.sleep( ms ); } catch( InterruptedException e ) { }
	}

	/** Runs a program call on the event thread, where its keys, clicks and links run. */
	static void edt( Runnable r )
	{
		// invokeAndWait blocks until the call has run, so the next assertion sees its effect; it
		// throws if called from the event thread itself.
		try { SwingUtilities.invokeAndWait( r ); }
		catch( Exception e ) { throw new RuntimeException( e ); }
	}

	/**
	 * Only keyReleased is called, with no modifiers, so the listener under test must act on the
	 * release.
	 */
	static void key( KeyListener l, Component src, int code, char c )
	{
		edt( () -> l.keyReleased( new KeyEvent( src, KeyEvent.KEY_RELEASED, 0, 0, code, c ) ) );
	}

	static MouseEvent mouse( int id, int x, int y, int button )
	{
		// A single click with no popup trigger, with the main window as source.
		return new MouseEvent( dsc, id, 0, 0, x, y, 1, false, button );
	}

	/**
	 * Depth first in component order, with a matching container listed before its children;
	 * indices such as the thirteenth button rest on this order.
	 */
	static <T> List<T> all( Container c, Class<T> k )
	{
		List<T> l = new ArrayList<T>();
		for( Component x : c.getComponents() )
		{
			if( k.isInstance( x ) )
				l.add( k.cast( x ) );
			if( x instanceof Container )
				l.addAll( all( (Container) x, k ) );
		}
		return l;
	}

	/**
	 * Returns the first window of the class in Window.getWindows order, or null.
	 */
	static <T extends Window> T window( Class<T> k )
	{
		for( Window w : Window.getWindows() )
			if( k.isInstance( w ) )
				return k.cast( w );
		return null;
	}

	/**
	 * First button whose text matches exactly, or null.
	 */
	static JButton button( Container c, String text )
	{
		for( JButton b : all( c, JButton.class ) )
			if( b.getText().equals( text ) )
				return b;
		return null;
	}

	static String[] shotNames()
	{
		// Only capture names are counted: scr, eight digits, o, six digits, o, three digits and
		// one of four image extensions.
		return shots.list( ( d, n ) -> n.matches( "scr\\d{8}o\\d{6}o\\d{3}\\.(jpg|png|gif|bmp)" ) );
	}

	@Test
	public void startMakesTheHomeReadsTheArgumentsAndShowsHelpThenTheWindow()
	{
		assertNotNull( Gl.robot );
		assertTrue( FS.isDir( Gl.dUserHome + File.separator + "EvteVan" ) );
		assertEquals( new Rectangle( 10, 20, 300, 200 ), Gl.rArea );
		assertEquals( shots.getPath(), Gl.sDir );
		assertNotNull( DSC.biActiveWdw );
		assertNotNull( DSC.biInactiveWdw );
		assertNotNull( window( Help.class ) );
		assertTrue( dsc.isUndecorated() && dsc.isVisible() );
		assertEquals( Gl.firstStartBounds(), startBounds );
	}

	@Test
	public void helpShowsTheEnglishPageFollowsItsLinksAndIsReshown() throws Exception
	{
		Help h = window( Help.class );
		h.setVisible( false );
		// The h key must show the same Help instance again, not a new one.
		key( dsc, dsc, KeyEvent.VK_H, 'h' );
		assertSame( h, window( Help.class ) );
		assertTrue( h.isVisible() );
		assertTrue( h.jep.getPage().toString().endsWith( "app/helpENG.html" ) );
		// Each pass follows the first link of the shown page: the English page leads to the German
		// one and back.
		for( String page : new String[] { "helpDE.html", "helpENG.html" } )
		{
			// The page loads in the background, so the test waits until the document holds a link.
			waitFor( () -> ( (HTMLDocument) h.jep.getDocument() ).getIterator( HTML.Tag.A ).isValid() );
			HTMLDocument doc = (HTMLDocument) h.jep.getDocument();
			URL link = new URL( h.jep.getPage(),
					(String) doc.getIterator( HTML.Tag.A ).getAttributes().getAttribute( HTML.Attribute.HREF ) );
			edt( () -> h.jep.hyperlinkUpdate( new HyperlinkEvent( h.jep, HyperlinkEvent.EventType.ACTIVATED, link ) ) );
			// The document check makes sure a new page was loaded, not just that the URL matches.
			waitFor( () -> h.jep.getPage().toString().endsWith( "app/" + page )
					&& h.jep.getDocument() != doc );
		}
		h.setVisible( false );
		DKeyUsage.run( dsc );
		// The key usage button with text Gl.sKUk[3] must show the help again.
		edt( button( window( DKeyUsage.class ), Gl.sKUk[3] )::doClick );
		assertTrue( h.isVisible() );
		window( DKeyUsage.class ).dispose();
		h.setVisible( false );
	}

	@Test
	public void editionCheckHoldsOnlyInJanuaryAndNamesItInTheHelpTitle()
	{
		// Gl.stillTime must hold exactly in January, and outside it the help title must end with
		// the expiry note.
		boolean january = Calendar.getInstance().get( Calendar.MONTH ) == Calendar.JANUARY;
		assertEquals( january, Gl.stillTime() );
		assertEquals( !january, window( Help.class ).getTitle().endsWith( " Edition has expired" ) );
	}

	/** What one capture adds to the save directory, checked to be the one new file there. */
	static String captured( Runnable capture )
	{
		List<String> before = Arrays.asList( shotNames() );
		capture.run();
		List<String> made = new ArrayList<String>( Arrays.asList( shotNames() ) );
		made.removeAll( before );
		assertEquals( 1, made.size() );
		return made.get( 0 );
	}

	@Test
	public void captureSavesTheAreaInTheChosenTypeAndTheWindowComesBack() throws Exception
	{
		int n = shotNames().length;
		// A middle-button click must save nothing; a left click must save one capture.
		edt( () -> dsc.mouseClicked( mouse( MouseEvent.MOUSE_CLICKED, 5, 5, MouseEvent.BUTTON2 ) ) );
		assertEquals( n, shotNames().length );
		captured( () -> edt( () -> dsc.mouseClicked( mouse( MouseEvent.MOUSE_CLICKED, 5, 5, MouseEvent.BUTTON1 ) ) ) );
		// After the capture the window must return to its stored bounds.
		waitFor( () -> dsc.getBounds().equals( DSC.dscBounds ) );
		DKeyUsage.run( dsc );
		List<JButton> b = all( window( DKeyUsage.class ), JButton.class );
		for( String type : Gl.imgTypes )
		{
			Gl.setImageType( Gl.s_Image_Type_ + type );
			// Each image type must give a file with its extension and the 300 by 200 area from the
			// start arguments.
			String name = captured( () -> edt( b.get( type.equals( "png" ) ? 1 : 0 )::doClick ) );
			assertTrue( name.endsWith( "." + type ) );
			BufferedImage i = ImageIO.read( new File( shots, name ) );
			assertEquals( new Dimension( 300, 200 ), new Dimension( i.getWidth(), i.getHeight() ) );
		}
		window( DKeyUsage.class ).dispose();
		// Puts jpg back for the other tests.
		Gl.setImageType( Gl.s_Image_Type_ + "jpg" );
	}

	@Test
	public void resizeKeysStepWithinTheLimitsAndAWindowOffScreenComesBack()
	{
		pause( 700 );
		Rectangle r = new Rectangle( 200, 200, 100, 100 );
		DSC.dscBounds = new Rectangle( r );
		// Each row holds a key and the expected change of x, y, width and height from r. The steps
		// build on each other: + turns 200, 200, 100, 100 into 195, 195, 110, 110, and - returns
		// it to r.
		Object[][] steps = { { '+', -5, -5, 10, 10 }, { '-', 0, 0, 0, 0 }, { 'w', -5, 0, 10, 0 },
				{ 'n', 0, 0, 0, 0 }, { 't', 0, -5, 0, 10 }, { 'f', 0, 0, 0, 0 } };
		for( Object[] s : steps )
		{
			key( dsc, dsc, KeyEvent.VK_UNDEFINED, (Character) s[0] );
			assertEquals( new Rectangle( r.x + (Integer) s[1], r.y + (Integer) s[2],
					r.width + (Integer) s[3], r.height + (Integer) s[4] ), DSC.dscBounds );
		}
		// At full width and height 14, wider and flatter change nothing and bigger only grows the
		// height by 10, moving the top up 5: 200, 195, full width, 24.
		DSC.dscBounds = new Rectangle( 200, 200, Gl.maxSize.width, 14 );
		dsc.wider();
		dsc.flatter();
		dsc.bigger();
		assertEquals( new Rectangle( 200, 195, Gl.maxSize.width, 24 ), DSC.dscBounds );
		// From width 15, narrower takes off 10 and moves x by 5 to 205, 200, 5, 14; smaller then
		// changes nothing.
		DSC.dscBounds = new Rectangle( 200, 200, 15, 14 );
		dsc.narrower();
		dsc.smaller();
		assertEquals( new Rectangle( 205, 200, 5, 14 ), DSC.dscBounds );

		int w = Gl.getScreenSize().width;
		// adjustBounds reads the window's bounds, which the X server's late answers to the moves
		// before would otherwise reset.
		Gl.robot.waitForIdle();
		// Past the right edge and above the top: the window is pulled to x equal to the screen
		// width minus 100, and to y 0.
		DSC.dscBounds = new Rectangle( w + 10, -150, 100, 100 );
		dsc.setBoundsAndAdjust();
		assertEquals( new Rectangle( w - 100, 0, 100, 100 ), DSC.dscBounds );
		Gl.robot.waitForIdle();
		// A window half off the left edge is left where it is by adjustBounds.
		dsc.setBounds( -50, 100, 100, 100 );
		dsc.adjustBounds();
		assertEquals( new Rectangle( -50, 100, 100, 100 ), dsc.getBounds() );
		// Puts back the bounds r.
		DSC.dscBounds = new Rectangle( r );
		dsc.setBoundsAndAdjust();
	}

	@Test
	public void draggingMovesTheWindowByTheMouseDistance()
	{
		Rectangle r = new Rectangle( DSC.dscBounds );
		edt( () -> dsc.mousePressed( mouse( MouseEvent.MOUSE_PRESSED, 10, 10, MouseEvent.BUTTON1 ) ) );
		// A press and release at the same point must not move the window.
		edt( () -> dsc.mouseReleased( mouse( MouseEvent.MOUSE_RELEASED, 10, 10, MouseEvent.BUTTON1 ) ) );
		assertEquals( r, DSC.dscBounds );
		edt( () -> dsc.mousePressed( mouse( MouseEvent.MOUSE_PRESSED, 10, 10, MouseEvent.BUTTON1 ) ) );
		// A release 20 right and 15 down must move the bounds by that distance, and then the real
		// window too.
		edt( () -> dsc.mouseReleased( mouse( MouseEvent.MOUSE_RELEASED, 30, 25, MouseEvent.BUTTON1 ) ) );
		r.translate( 20, 15 );
		assertEquals( r, DSC.dscBounds );
		waitFor( () -> dsc.getBounds().equals( r ) );
	}

	@Test
	public void focusViewAndKeyUsageDialogWhoseKeysAndButtonsActLikeTheWindowKeys()
	{
		// Entered again while the help, shown at the start, may still take the focus.
		waitFor( () -> {
			edt( () -> dsc.mouseEntered( mouse( MouseEvent.MOUSE_ENTERED, 5, 5, MouseEvent.NOBUTTON ) ) );
			return dsc.hasFocus();
		} );
		// With focus, the active image must be in front, and the back buffer must match the window
		// size.
		dsc.showImage();
		assertSame( DSC.biActiveWdw, DSC.ip.bImgFront );
		assertEquals( DSC.dscBounds.getSize(), new Dimension( DSC.bbiBack.getWidth(), DSC.bbiBack.getHeight() ) );

		key( dsc, dsc, KeyEvent.VK_K, 'k' );
		DKeyUsage d = window( DKeyUsage.class );
		List<JButton> b = all( d, JButton.class );
		// One button per Gl.sKUk entry, the fifth one disabled.
		assertEquals( Gl.sKUk.length, b.size() );
		assertFalse( b.get( 4 ).isEnabled() );
		Rectangle r = DSC.dscBounds;
		// The dialog must sit just below the window's lower-left corner, take the focus on the
		// fourteenth button and make the window show its inactive image.
		waitFor( () -> d.getLocation().equals( new java.awt.Point( r.x, r.y + r.height ) ) );
		KeyboardFocusManager m = KeyboardFocusManager.getCurrentKeyboardFocusManager();
		waitFor( () -> m.getFocusOwner() == b.get( 13 ) );
		waitFor( () -> DSC.ip.bImgFront == DSC.biInactiveWdw );

		// Down from the fourteenth button wraps to the first, up from the sixth goes to the
		// fourth, and page down from the fourth goes to the fourteenth.
		key( d, b.get( 13 ), KeyEvent.VK_DOWN, KeyEvent.CHAR_UNDEFINED );
		waitFor( () -> m.getFocusOwner() == b.get( 0 ) );
		key( d, b.get( 5 ), KeyEvent.VK_UP, KeyEvent.CHAR_UNDEFINED );
		waitFor( () -> m.getFocusOwner() == b.get( 3 ) );
		key( d, b.get( 3 ), KeyEvent.VK_PAGE_DOWN, KeyEvent.CHAR_UNDEFINED );
		waitFor( () -> m.getFocusOwner() == b.get( 13 ) );

		Rectangle s = new Rectangle( DSC.dscBounds );
		key( d, b.get( 13 ), KeyEvent.VK_F5, KeyEvent.CHAR_UNDEFINED ); // no letter
		assertEquals( s, DSC.dscBounds );
		// Each width step is 10: w, the eleventh button and + together give s plus 30; the
		// thirteenth button takes one step back and two n keys take the rest.
		key( d, b.get( 13 ), KeyEvent.VK_W, 'w' );
		edt( b.get( 10 )::doClick );
		key( d, b.get( 13 ), KeyEvent.VK_EQUALS, '+' );
		assertEquals( s.width + 30, DSC.dscBounds.width );
		edt( b.get( 12 )::doClick );
		assertEquals( s.width + 20, DSC.dscBounds.width );
		key( d, b.get( 13 ), KeyEvent.VK_N, 'n' );
		key( d, b.get( 13 ), KeyEvent.VK_N, 'n' );
		assertEquals( s, DSC.dscBounds );

		// Escape must dispose of the dialog and give the window back its focus and active image.
		key( d, b.get( 13 ), KeyEvent.VK_ESCAPE, KeyEvent.CHAR_UNDEFINED );
		assertFalse( d.isDisplayable() );
		waitFor( () -> dsc.hasFocus() && DSC.ip.bImgFront == DSC.biActiveWdw );
	}

	@Test
	public void runValuesDialogAcceptsWhatFitsTheScreenResetsAndCancels() throws Exception
	{
		Rectangle r = new Rectangle( DSC.dscBounds );
		key( dsc, dsc, KeyEvent.VK_V, 'v' );
		DRunValues v = window( DRunValues.class );
		// Field order as found by all: the first holds the left edge, the second the top, the
		// fifth the directory.
		List<JTextField> tf = all( v, JTextField.class );
		assertEquals( r.x + "", tf.get( 0 ).getText() );
		assertEquals( Gl.sDir, tf.get( 4 ).getText() );
		File dir = Files.createTempDirectory( new File( Gl.dUserHome ).toPath(), "rv" ).toFile();

		tf.get( 0 ).setText( "50" );
		// Reset must refill the fields from the current bounds, and Cancel must close without
		// changing them.
		edt( button( v, "Reset" )::doClick );
		assertEquals( r.x + "", tf.get( 0 ).getText() );
		tf.get( 0 ).setText( "50" );
		edt( button( v, "Cancel" )::doClick );
		assertFalse( v.isDisplayable() );
		assertEquals( r, DSC.dscBounds );

		DSC.dscBounds.translate( 1, 1 ); // moved while the dialog was away
		DRunValues.run( dsc );
		// The reopened dialog must show the moved bounds; the field list taken from the first
		// opening is still used, so run reuses the same dialog.
		assertEquals( r.x + 1 + "", tf.get( 0 ).getText() );
		tf.get( 0 ).setText( "50" );
		tf.get( 1 ).setText( "60" );
		// A width ending past the screen and a height of x must be rejected, so only the new left
		// and top take effect.
		tf.get( 2 ).setText( "" + ( Gl.getScreenSize().width - 49 ) );
		tf.get( 3 ).setText( "x" );
		tf.get( 4 ).setText( dir.getPath() );
		all( v, JComboBox.class ).get( 0 ).setSelectedItem( "bmp" );
		edt( button( v, "Accept" )::doClick );
		assertFalse( v.isDisplayable() );
		assertEquals( new Rectangle( 50, 60, r.width, r.height ), DSC.dscBounds );
		assertEquals( dir.getPath(), Gl.sDir );
		assertEquals( ".bmp", Gl.xoImageType );
		// Puts back the directory and image type for the other tests.
		Gl.sDir = shots.getPath();
		Gl.setImageType( Gl.s_Image_Type_ + "jpg" );
	}

	@Test
	public void openDirectoryKeyHandsTheSaveDirectoryToTheExplorer() throws Exception
	{
		// Once the o key is pressed, explorer.log in TMPDIR, or /tmp, must be written and name the
		// capture just made; the short pause lets the writing finish.
		File log = new File( System.getenv().getOrDefault( "TMPDIR", "/tmp" ), "explorer.log" );
		log.delete();
		String shot = captured( () -> edt( dsc::captureScreen ) );
		key( dsc, dsc, KeyEvent.VK_O, 'o' );
		waitFor( () -> log.length() > 0 );
		pause( 200 );
		assertTrue( new String( Files.readAllBytes( log.toPath() ) ).contains( shot ) );
	}

	@Test
	public void quitWritesTheRunValuesThatTheNextStartReadsBack()
	{
		Rectangle r = new Rectangle( 120, 130, 140, 150 );
		DSC.dscBounds = r;
		Gl.setImageType( Gl.s_Image_Type_ + "gif" );
		// What DSC.quit writes before it ends the program.
		Gl.writeRunValues( DSC.dscBounds, Gl.sDir, Gl.sImageType );
		DSC.dscBounds = new Rectangle( startBounds );
		Gl.sDir = null;
		Gl.setImageType( Gl.s_Image_Type_ + "jpg" );
		Gl.setRunValues();
		assertEquals( r, DSC.dscBounds );
		assertEquals( shots.getPath(), Gl.sDir );
		assertEquals( "GIF", Gl.sImageType );
		assertEquals( ".gif", Gl.xoImageType );
		Gl.setImageType( Gl.s_Image_Type_ + "jpg" );
		// Applies the bounds read back to the window itself.
		dsc.setBoundsAndAdjust();
	}
}
