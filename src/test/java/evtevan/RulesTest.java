/*
 * Checks the rules in Gl, ImagePane and AudiClip directly, without the main window: parsing
 * arguments against a set screen rectangle, splitting lines, writing and reading the run values
 * file, clamping to the screen, fitting an image into a pane and playing sounds. The tests set
 * Gl's static fields themselves and put some back for later tests.
 */
package evtevan;

import static org.junit.Assert.*;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;

import org.junit.Test;

/**
 * The rules the jobs rest on: arguments, run values, line splitting, clipping, drawing and sound.
 */
public class RulesTest
{
	@Test
	public void argumentsSetTheAreaClippedToTheScreenAndAnExistingDirectory() throws Exception
	{
		File dir = Files.createTempDirectory( "p" ).toFile().getCanonicalFile();
		Gl.rFull = new Rectangle( 0, 0, 1000, 800 );
		Gl.rArea = new Rectangle( Gl.rFull );
		Gl.sDir = "before";
		Gl.getArgs( new String[] { "left=900", "top=-5", "width=300", "height=x", "p=" + dir, "h" } );
		// On a 1000 by 800 screen, width 300 from 900 is cut to 101, top -5 is raised to 0, and
		// the unreadable height keeps 800. Given last, h leaves showHelp false.
		assertEquals( new Rectangle( 900, 0, 101, 800 ), Gl.rArea );
		assertEquals( dir.getPath(), Gl.sDir );
		assertFalse( Gl.showHelp );
		// A left of 1001 and a top of 801 lie off the screen and change nothing, and a directory
		// that does not exist leaves sDir as it was.
		Gl.getArgs( new String[] { "left=1001", "top=801", "p=" + dir + "/none" } );
		assertEquals( new Rectangle( 900, 0, 101, 800 ), Gl.rArea );
		assertEquals( dir.getPath(), Gl.sDir );

		for( String h : new String[] { "?", "h", "help", "-?", "-h", "-help", "/h", "/help", "/?" } )
		{
			Gl.showHelp = false;
			Gl.getArgs( new String[] { h, "left=5" } );
			// With the help word first, each word but /? must set showHelp.
			assertEquals( h, !h.equals( "/?" ), Gl.showHelp );
		}
		Gl.showHelp = false;
	}

	@Test
	public void linesSplitOnLfOrCrlfWithEmptyLinesDropped()
	{
		// Input that is null, empty or only line breaks gives null, not an empty list.
		assertNull( Gl.stringToVector( null ) );
		assertNull( Gl.stringToVector( "" ) );
		assertNull( Gl.stringToVector( "\n\r\n\n" ) );
		assertEquals( Arrays.asList( "a", "b", "c" ), Gl.stringToVector( "a\r\nb\nc" ) );
		// Leading spaces stay, and a lone carriage return stays inside its line.
		assertEquals( Arrays.asList( " a", "b\rc" ), Gl.stringToVector( "\n a\n\r\n\nb\rc\n" ) );
	}

	@Test
	public void runValuesAreReadOnlyWhereTheyHoldAndWrittenForTheNextStart() throws Exception
	{
		File home = new File( Gl.dUserHome );
		home.mkdirs();
		File dir = Files.createTempDirectory( home.toPath(), "rv" ).toFile();
		File outside = Files.createTempDirectory( "rv" ).toFile();
		File rv = File.createTempFile( "run", ".rv", home );
		Gl.fnRv = rv.getPath();
		Gl.sImageType = "JPG";
		Gl.writeRunValues( new Rectangle( 1, 2, 3, 4 ), dir.getPath(), "tiff" );
		// Three lines, each starting with a space and with no final newline; the image type
		// written is the current JPG, not the tiff argument.
		assertEquals( " Bounds 1 2 3 4\n Directory " + dir + "\n Image Type JPG",
				new String( Files.readAllBytes( rv.toPath() ) ) );

		// The line without a leading space is skipped, and the unreadable y in 5 x 7 8 falls back
		// to the first-start y. png and dir are kept over the later tiff and the directory outside
		// the home.
		Files.write( rv.toPath(), ( "\r\n Image Type png\r\n Directory " + dir + "\r\nBounds 9 9 9 9\r\n"
				+ " Bounds 5 x 7 8\r\n\r\n Image Type tiff\r\n Directory " + outside ).getBytes() );
		Gl.sDir = "before";
		Gl.setRunValues();
		Rectangle f = Gl.firstStartBounds();
		assertEquals( new Rectangle( 5, f.y, 7, 8 ), DSC.dscBounds );
		assertEquals( dir.getPath(), Gl.sDir );
		assertEquals( "PNG", Gl.sImageType );
		assertEquals( ".png", Gl.xoImageType );
		Gl.setImageType( Gl.s_Image_Type_ + "jpg" );
	}

	@Test
	public void areaIsClampedToTheScreenInPlace()
	{
		Dimension s = Gl.getScreenSize();
		Rectangle r = new Rectangle( -5, -7, 100, 100 );
		// The same rectangle is changed and returned: -5, -7 becomes 0, 0, and a 200-wide area at
		// the screen width minus 50 is cut to 51 by 21.
		assertSame( r, Gl.adjustR2Screen( r ) );
		assertEquals( new Rectangle( 0, 0, 100, 100 ), r );
		r = new Rectangle( s.width - 50, s.height - 20, 200, 200 );
		assertEquals( new Rectangle( s.width - 50, s.height - 20, 51, 21 ), Gl.adjustR2Screen( r ) );
	}

	static BufferedImage painted( ImagePane ip )
	{
		// Paints into a fresh image of the pane's size, so pixels can be read back without a
		// display.
		BufferedImage b = new BufferedImage( ip.getWidth(), ip.getHeight(), BufferedImage.TYPE_INT_RGB );
		ip.paintComponent( b.getGraphics() );
		return b;
	}

	@Test
	public void imageIsFittedCentredKeepingItsAspectOrFillsThePaneAsItIsWhenPainted()
	{
		BufferedImage white = new BufferedImage( 4, 4, BufferedImage.TYPE_INT_RGB );
		white.getGraphics().fillRect( 0, 0, 4, 4 );
		ImagePane p = new ImagePane();
		// An image given before the pane has a size must still fill it once sized, down to its
		// last pixel.
		p.drawImage( white ); // before the pane has a size
		p.setBounds( 5, 5, 20, 10 );
		assertEquals( white.getRGB( 0, 0 ), painted( p ).getRGB( 19, 9 ) );
		p.drawImage( white, ImagePane.Overwrite ); // the pane lies at 5, 5 in its parent
		assertEquals( white.getRGB( 0, 0 ), painted( p ).getRGB( 0, 0 ) );

		ImagePane ip = new ImagePane();
		ip.setSize( 400, 200 );
		// In a 400 by 200 pane, 100 by 100 scales to 200 by 200 centred at x 100, and 400 by 100
		// keeps its size centred at y 50. A zero size or a null pane gives null.
		assertEquals( new Rectangle( 100, 0, 200, 200 ), ImagePane.calculateDrawRect( 100, 100, ip ) );
		assertEquals( new Rectangle( 0, 50, 400, 100 ),
				ImagePane.calculateDrawRect( new BufferedImage( 400, 100, BufferedImage.TYPE_INT_RGB ), ip ) );
		assertNull( ImagePane.calculateDrawRect( 0, 100, ip ) );
		assertNull( ImagePane.calculateDrawRect( 100, 100, null ) );
	}

	@Test
	public void everyPlayOpensTheWholeSoundAndNoSoundPlaysNothing() throws Exception
	{
		// A missing file gives null, and a file holding no sound plays without throwing.
		assertNull( AudiClip.create( "app/none.wav" ) );
		AudiClip.create( "app/helpENG.html" ).play(); // a file that holds no sound plays nothing
		AudiClip ac = AudiClip.create( Gl.fnClosePurseA );
		java.lang.reflect.Field clip = AudiClip.class.getDeclaredField( "clip" );
		clip.setAccessible( true );
		int frames = AudioSystem.getAudioFileFormat( new File( Gl.fnClosePurseA ) ).getFrameLength();
		// On each of two plays, the clip must hold every frame of the file.
		for( int i = 0; i < 2; i++ )
		{
			ac.play();
			assertEquals( frames, ( (Clip) clip.get( ac ) ).getFrameLength() );
		}
	}
}
