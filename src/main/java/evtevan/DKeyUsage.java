/*
 * Shows a one-column dialog of buttons, one per entry of Gl.sKUk, offering the same commands as
 * the keys handled in keyReleased, placed just below the capture rectangle in DSC.dscBounds. A
 * click dispatches by button index in actionPerformed. A key released on a focused button is
 * matched first by key code for navigation and Escape, then by lowercase character for commands;
 * both paths call into Gl.dsc or Gl. Only one dialog exists: run reuses the instance in the static
 * dku, and the buttons and the focus index iBFocus are static too.
 */
package evtevan;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;

public class DKeyUsage extends JDialog implements ActionListener, KeyListener, WindowListener
{
private static final long serialVersionUID = -2463008683967606452L;
/**
 * Static so every handler shares the single dialog's buttons; the order of Gl.sKUk fixes which
 * index runs which command in actionPerformed.
 */
private static JButton b[] = new JButton[Gl.sKUk.length];
private static final int lastButtonIndex = b.length-1;
/**
 * The button at this index is disabled, arrow-key movement skips it, and actionPerformed has no
 * case for it.
 */
private static final int keyUsageIndex = 4;
/**
 * Index of the last clicked button, or the last one after opening; windowActivated returns focus
 * there.
 */
private static int iBFocus;

private static DKeyUsage dku;

/**
 * A later call re-shows the existing dialog and re-places it under the capture area instead of
 * building new buttons.
 */
public static void run(DSC dsc)
{
  if (dku != null)
  {
    dku.setVisible(true);
    dku.adjustBounds();
  }
  else new DKeyUsage(dsc).requestFocus();
}

DKeyUsage(DSC dsc)
{
  super(dsc,Gl.sKUTitle + " - " + Gl.appName);
  // Stored before the window is shown so that run finds this instance on later calls.
  dku = this;
  setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
  setIconImage(FS.readImage(Gl.fnEvteVanGif));
  Container cp = getContentPane();
  cp.setLayout(new GridLayout(Gl.sKUk.length,1));
  for (int i = 0; i < b.length; i++)
  {
    cp.add(b[i] = new JButton(Gl.sKUk[i]));
    b[i].setHorizontalAlignment(SwingConstants.LEFT);
    b[i].addActionListener(this);
    b[i].addKeyListener(this);
  }
  b[lastButtonIndex].setHorizontalAlignment(SwingConstants.CENTER);
  b[keyUsageIndex].setEnabled(false);
  addKeyListener(this);
  pack();
  // Starting spot directly under the capture rectangle; windowOpened then clamps it to the screen
  // through adjustBounds.
  setLocation(DSC.dscBounds.x, DSC.dscBounds.y + DSC.dscBounds.height);
  addWindowListener(this);
  setVisible(true);
} // DKeyUsage

@Override
public void windowOpened(WindowEvent e)
{
  adjustBounds();
  // Focus starts on the last button, and iBFocus records it for later activations.
  b[iBFocus = lastButtonIndex].requestFocus();
}

/**
 * Puts the dialog's left edge under the capture area's left edge and its top at the capture area's
 * bottom, then pushes it back on screen; e.g. on a 1920x1080 screen with a 300-high dialog and
 * capture y=700, height=200, y becomes 900, and since 900+300>1080 it moves to 780. The local b
 * hides the button array here.
 */
public void adjustBounds()
{
  Dimension ds = Gl.getScreenSize();
  Rectangle b = getBounds();
  Rectangle bDsc = DSC.dscBounds;
  b.x = bDsc.x;
  b.y = bDsc.y + bDsc.height;
  if (b.x < 0) b.x = 0;
  if (b.y < 0) b.y = 0;
  if (b.x + b.width > ds.width) b.x = ds.width - b.width;
  if (b.y + b.height > ds.height) b.y = ds.height - b.height;
  setBounds(b);
}

@Override
public void windowClosing(WindowEvent e){}

@Override
public void windowClosed(WindowEvent e){}

@Override
public void windowIconified(WindowEvent e){}

@Override
public void windowDeiconified(WindowEvent e){}

@Override
public void windowActivated(WindowEvent e)
{
  // On every activation the capture window gets its inactive image and background cleaner before
  // focus returns to the remembered button.
  Gl.dsc.showImageInactive();
  Gl.dsc.runBackgroundCleaner();
  b[iBFocus].requestFocus();
}

@Override
public void windowDeactivated(WindowEvent e){}

@Override
public void actionPerformed(ActionEvent e)
{
  Object o = e.getSource();
  if (!(o instanceof JButton)) return;
  // The clicked button's index is kept so that reactivation refocuses it.
  for (int i = 0; i < b.length; i++) if (o == b[i]) { iBFocus = i; break; }
  if (iBFocus == -1) { dispose(); return; }
  switch (iBFocus)
  {
    // Closes this dialog and hands focus back to the capture window.
    case 13: dispose(); Gl.dsc.requestFocus(); break;
    case  8: Gl.dsc.taller();   break; // t
    case  5: Gl.dsc.narrower(); break; // n
    case 10: Gl.dsc.wider();    break; // w
    case 12: Gl.dsc.smaller();  break; // -
    case 11: Gl.dsc.bigger();   break; // +
    case 0:
    // Capture from either of the first two buttons runs only when Gl.sDir names an existing
    // directory.
    case 1: if (FS.isDir(Gl.sDir)) Gl.dsc.captureScreen(); break; // c, enter
    case  7: Gl.dsc.quit();     break; // q
    case  2: Gl.dsc.flatter();  break; // f
    case  3: Gl.help();         break; // h
    case  9: Gl.editRunValues(this); break; // v
    case  6: Gl.openDir();      break; // o
  } // switch
}

/**
 * Returns 0 when bt is not one of the buttons, so movement then starts from the top.
 */
private int getButtonIndex(JButton bt)
{
  for (int i = 0; i < b.length; i++) if (bt == b[i]) return i;
  return 0;
}

/**
 * Moves focus up one button, wrapping from index 0 to the last, and skips the disabled index, so
 * from 5 focus goes to 3.
 */
private void buttonAbove(JButton bt)
{
  int newIndex = getButtonIndex(bt) - 1;
  if (newIndex < 0) newIndex = lastButtonIndex;
  if (newIndex == keyUsageIndex) newIndex--;
  b[newIndex].requestFocus();
}

/**
 * Moves focus down, wrapping from the last button to index 0; from 3 focus goes to 5, past the
 * disabled button.
 */
private void buttonBelow(JButton bt)
{
  int newIndex = getButtonIndex(bt) + 1;
  if (newIndex == b.length) newIndex = 0;
  if (newIndex == keyUsageIndex) newIndex++;
  b[newIndex].requestFocus();
}

@Override
public void keyReleased(KeyEvent e)
{
  Object o = e.getSource();
  if (!(o instanceof JButton)) return; JButton bt = (JButton)o;
  boolean keyDone = false;
  boolean dirGood = FS.isDir(Gl.sDir);
  int kc = e.getKeyCode(); // numeric key code
  // The typed character, as in DSC, so function and numpad keys match no letter and '+' matches;
  // Enter gives '\n'.
  int ikc = Character.toLowerCase(e.getKeyChar());
  // Escape, paging and arrow keys are matched by code and return early, so they never reach the
  // character switch.
  switch (kc)
  { // keys only
    case KeyEvent.VK_ESCAPE: keyDone = true; dispose(); Gl.dsc.requestFocus(); break;
    case KeyEvent.VK_PAGE_UP: keyDone = true; b[0].requestFocus(); break;
    case KeyEvent.VK_PAGE_DOWN: keyDone = true; b[lastButtonIndex].requestFocus(); break;
    case KeyEvent.VK_LEFT:
    case KeyEvent.VK_UP: keyDone = true; buttonAbove(bt); break;
    case KeyEvent.VK_RIGHT:
    case KeyEvent.VK_DOWN: keyDone = true; buttonBelow(bt); break;
  } // kc
  if (keyDone) return; // done with key used only
  switch (ikc) // keys & characters
  {
    // After help the capture window's image is drawn again.
    case 'h': Gl.help(); Gl.dsc.showImage(); break; // help
    case 't': Gl.dsc.taller(); break;
    case 'n': Gl.dsc.narrower(); break;
    case 'w': Gl.dsc.wider(); break;
    case '-': Gl.dsc.smaller(); break;
    case '+': Gl.dsc.bigger(); break;
    case 'c': // capture
    // Capture by 'c' or Enter, like 'o', acts only when dirGood is true.
    case '\n': if (dirGood) Gl.dsc.captureScreen(); break;
    case 'q': Gl.dsc.quit(); break;
    case 'f': Gl.dsc.flatter(); break;
    case 'v': Gl.editRunValues(this); break;
    case 'o': if (dirGood) Gl.openDir(); break;
  } // ikc
} // key released

@Override
public void keyPressed(KeyEvent e){}

@Override
public void keyTyped(KeyEvent e){}

} // class
