/*
 * Shows the HTML help file in one reusable frame. showHelp picks the file, trying app/helpENG.html
 * relative to the working directory first and the bare file name second, and ends the process when
 * neither exists. It then builds the frame or brings back the existing one. The constructor loads
 * the page into a hyperlink-aware editor pane, sizes the frame to half the screen and centers it.
 */
package evtevan;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

import javax.imageio.ImageIO;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;

/**
 * Window showing the HTML help text
 *
 */
public class Help extends JFrame
{
    private static final long serialVersionUID = -3235629057734156683L;

    private static Dimension screenSize;
    private static Help h;

    private static String fnHelpTextDEBUG = Gl.fnHelpText;
    private static String fnH = Gl.slApp + Gl.sDSep + Gl.fnHelpText; // Default to use in Production Environment
    JEditorPaneHlink jep;

    public static void showHelp()
    {
        // fnH is static and is replaced by the fallback name, so later calls test the fallback
        // path directly.
        if( !FS.isFile( fnH ) ) // Not in App-Folder => Not exists
        { // => Find debugging help:
            if( !FS.isFile( fnHelpTextDEBUG ) )
            {
                JOptionPane.showConfirmDialog( null,
                        "Cannot read help file\n"
                        + "Not found:\n" + fnH
                        + "\n" + fnHelpTextDEBUG );
                System.exit( 0 );
            }
            else
            {
                fnH = fnHelpTextDEBUG;
            }
        }
        // Only one frame is kept; later calls restore it from the iconified state and show it
        // again with focus on the text.
        if( h == null )
            h = new Help();
        else
        {
            if( h.getExtendedState() == JFrame.ICONIFIED )
                h.setExtendedState( JFrame.NORMAL );
            h.setVisible( true );
            h.jep.requestFocus();
        }
    }

    private Help() // Construktor
    {
        super( Gl.appName + " Help" );

        h = this;

        // The title gets an expiry note whenever stillTime is false.
        if( !Gl.stillTime() )
            setTitle( getTitle() + " Edition has expired" );

        setDefaultCloseOperation( JFrame.DISPOSE_ON_CLOSE );
        setIconImage( readIconImage() );
        Container cp = getContentPane();
        cp.setLayout( new GridLayout( 1, 1 ) );
        jep = new JEditorPaneHlink( this );
        jep.setPage( getURL( fnH ) ); // uses Filename
        cp.add( new JScrollPane( jep ) );
        pack();

        screenSize = Gl.getScreenSize();
        // pack runs first, and this call then replaces the packed size with half the screen size.
        setSize( screenSize.width / 2, screenSize.height / 2 );
        setLocationRelativeTo( null ); // null => centered
        jep.requestFocus();
        setVisible( true );
    }

    /**
     * Returns null when no URL can be built from the file name.
     */
    private URL getURL( String fn )
    {
        URL u = null;

        try
        {
            u = new File( fn ).toURI().toURL();
        }
        catch( MalformedURLException e )
        {
            u = null;
        }
        return u;
    }

    /**
     * Returns null when the GIF named by Gl.fnEvteVanGif is missing, after telling the user, or
     * silently when it cannot be read.
     */
    private static BufferedImage readIconImage()
    {
        BufferedImage bi = null;

        File fi = new File( Gl.fnEvteVanGif );
        if( !fi.isFile() )
        {
            JOptionPane.showConfirmDialog( null,
                    "Reading Icon Image:\nThere is no GIF file\n" + Gl.fnEvteVanGif
                            + " ." );
            return null;
        }

        try
        {
            bi = ImageIO.read( fi );
        }
        catch( IOException e )
        {
            bi = null;
        }

        return bi;
    }
}
