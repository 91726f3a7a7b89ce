package evtevan;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.swing.JDialog;
import javax.swing.SwingUtilities;

/**
 * DESKTOP SNAPSHOT COPY
 * Copies a screen or screen area to a file (a DeskTopSnapshotCopy, brief dsc)
 * <p>
 * A capture window can be started using static method run().
 * <p>
 * The supported image types see Gl.
 */
public class DSC extends JDialog implements MouseListener, FocusListener, KeyListener {
  private static final long serialVersionUID = -265860156847869882L;
  public static ImagePane ip;    // in it, the image is drawn

  public static BufferedImage
    biScreen,                    // last screen captured
    biActiveWdw,                 // image active window
    biInactiveWdw,               // image inactive window
    bbi,                         // background bounds image for flipping the view (see veil Method)
    bbiBack;                     // background bounds back; used by unveil and showImageInactive

  public static Rectangle
    dscBounds,                   // bounds (position and dimensions) of dsc
    sideBounds;                  // side bounds used to avoid dsc displayed in image (see veil Method)

  private int mPressedPosX,      // mouse pressed
              mPressedPosY,      // mouse pressed
              mReleasePosX,      // mouse released
              mReleasePosY;      // mouse released

  public static boolean
    inFocusGained,
    inFocusLost;

  public static AudiClip
    acClosePurseA = AudiClip.create(Gl.fnClosePurseA);

  /**
   * Creates and shows the main image (DSC screen copy) window.
   */
  public static void run() {
    // Only one dsc exists; later calls show and focus the stored instance.
    if (Gl.dsc == null) {
      new DSC();
    } else {
      Gl.dsc.setVisible(true);
      Gl.dsc.requestFocus(); }
  }
  /**
   * Constructor. Determines the position and the size of main window,
   * opens a display window for the DSC and installs its neccessary listeners.
   */
  public DSC() {
    super();
    Gl.dsc = this;
    setUndecorated(true);
    setDefaultCloseOperation(DISPOSE_ON_CLOSE);
    getContentPane().add(ip = new ImagePane());
    pack();
    // Bounds set earlier through getDSCBounds are kept; first-start bounds only when none exist.
    if (dscBounds == null) dscBounds = Gl.firstStartBounds();
    setBounds(dscBounds);
    addListeners();
    setVisible(true);
  }

  /**
   * Set the listeners to this stage.
   */
  private void addListeners() {
    addFocusListener(this);
    addMouseListener(this);
    addKeyListener(this); }

  /**
   *  Refresh the image in the main area.
   *  It's done by flipping the view in two steps (veil and unveil).
   */
  public void showImage() {
    veil();
    unveil(); }
  /**
   * Show the last capture in inactive mode.
   */
  public void showImageInactive() {
    if (isVisible()) {
      bbiBack = Gl.getScreenArea(dscBounds);
      ip.drawTwoImages(bbiBack, biInactiveWdw); }
  }

  /**
   * Calculate the position of side bounds. Helper method of veil method.
   * Calculated bounds are not to close to the right side of screen.
   * <p>
   * Create rectangle to use by veil method to avoid reading/copying a part of
   * the dsc to the new image.
   */
  private void getSideBounds() {
    Dimension s = Gl.getScreenSize();
    sideBounds = new Rectangle(dscBounds);
    // Side spot of 5 by 5 pixels at the dsc's top: just right of it if it fits on screen, else 5
    // pixels left of its x. E.g. x 100, width 200, screen 1920: 300 < 1915, so x 301.
    sideBounds.x = dscBounds.x + dscBounds.width < s.width - Gl.miniLen
      ? dscBounds.x + dscBounds.width + 1
      : dscBounds.x - Gl.miniLen;
    sideBounds.width = Gl.miniLen; sideBounds.height = Gl.miniLen; }

  /**
   * Find the position and the dimensions of the main window.
   * Use the default dimensions shown by first start, if the string gives none.
   * @param sDSCSize String dimensions of the main image pane.
   */
  public static void getDSCBounds(final String sDSCSize) {
    dscBounds = Gl.stringToRectangle(sDSCSize, Gl.firstStartBounds()); }

  /**
   * Flip the view. Substitute the dsc by a view of the screen.
   * Do it by moving the main window aside and reading the screen area behind it.
   */
  public void veil() {
    // Order matters: the first grab reads the side spot while the dsc is not yet there, then the
    // dsc shrinks onto it showing that image, so it blends in.
    getSideBounds();
    bbi = Gl.getScreenArea(sideBounds);
    setBounds(sideBounds);
    ip.drawImage(bbi, ImagePane.Overwrite);
    // Read only after the dsc moved aside, so bbiBack holds the screen behind the dsc, not the dsc
    // itself.
    bbiBack = Gl.getScreenArea(dscBounds); }

  /**
   * The second part of flipping the view.
   * Substitute the screen view (of the first part) by the dsc
   */
  public void unveil() {
    setBounds(dscBounds);
    // The overlay follows focus: the active image with focus, the inactive image without.
    ip.drawTwoImages(bbiBack, hasFocus() ? biActiveWdw : biInactiveWdw); }

  public void captureScreen() {
    // Veil first, so the full-size dsc is not in the capture; unveil only after saving.
    veil();
    biScreen = Gl.getScreenArea(Gl.rArea);
    saveScreen();
    unveil(); }

  /** Save the screen capture into a file in the dir. */
  public static void saveScreen() {
    String fn = "scr" + Gl.sPlainCurrTime() + Gl.xoImageType;
    File fi = new File(Gl.sDir + Gl.sDSep + fn);
    // The format name is the image type upper-cased. A write failure shows a message and ends the
    // program with status 1.
    try {ImageIO.write(biScreen, Gl.sImageType.toUpperCase(), fi);}
    catch (IOException ioe) {
      Msg.okMsg( String.format(Gl.frmCannotSaveScreenToFile, fn));
      System.exit(1); }
    playClosePurseA(); }

  /** Play audio of closePurse after saving. */
  private static void playClosePurseA() {
    if (acClosePurseA != null) acClosePurseA.play(); }

  /** Move the dsc back onto the screen if it lies outside of it.
   */
  public void adjustBounds() {
    Rectangle b = getBounds();
    Dimension dScr = Gl.getScreenSize();
    boolean adjust = false;
    // Only a window lying wholly off screen is moved; partly visible ones stay. E.g. width 200 on
    // a 1920 screen: x 2000 becomes 1720, x -200 becomes 0.
    if (b.x > dScr.width) { b.x = dScr.width - b.width; adjust = true; }
    if (b.y > dScr.height) { b.y = dScr.height - b.height; adjust = true; }
    if (b.x <= -b.width) { b.x = 0; adjust = true; }
    if (b.y <= -b.height) { b.y = 0; adjust = true; }
    if (adjust) {
      dscBounds = b;
      setBounds(b); } }

  /**
   * Write size and position of dsc to the run values and stop the programm.
   */
  public void quit() {
    // Bounds, directory and image type are written before the window goes, so the next start can
    // restore them.
    Gl.writeRunValues(dscBounds, Gl.sDir, Gl.sImageType);
    dispose();
    System.exit(0); }

  /**
   * Enlarge the dimensions of the main window.
   */
  public void bigger() {
    boolean boundsToSet = false;
    // Grows by 10 and shifts by 5, so the centre stays put: x 100, width 200 becomes x 95, width
    // 210. No growth once width reaches maxSize.
    if (dscBounds.width < Gl.maxSize.width) { dscBounds.x -= Gl.halfStep; dscBounds.width += Gl.sizeStep;
      boundsToSet = true; }
    if (dscBounds.height < Gl.maxSize.height) { dscBounds.y -= Gl.halfStep; dscBounds.height += Gl.sizeStep;
      boundsToSet = true; }
    if (boundsToSet) setBoundsAndAdjust(); }
  /**
   * Reduce the dimensions of the main window.
   */
  public void smaller() {
    boolean boundsToSet = false;
    // Shrinks only from 15 up, so width and height stay at least 5.
    if (dscBounds.width >= Gl.threeHalf) { dscBounds.x += Gl.halfStep; dscBounds.width -= Gl.sizeStep;
      boundsToSet = true; }
    if (dscBounds.height >= Gl.threeHalf) { dscBounds.y += Gl.halfStep; dscBounds.height -= Gl.sizeStep;
      boundsToSet = true; }
    if (boundsToSet) setBoundsAndAdjust(); }

  /**
   * Reduce the width of the main window.
   */
  public void narrower() {
    if (dscBounds.width >= Gl.threeHalf) { dscBounds.x += Gl.halfStep; dscBounds.width -= Gl.sizeStep;
      setBoundsAndAdjust(); } }

  /**
   * Enlarge the width of the main window.
   */
  public void wider() {
    if (dscBounds.width < Gl.maxSize.width) { dscBounds.x -= Gl.halfStep; dscBounds.width += Gl.sizeStep;
      setBoundsAndAdjust(); } }

  /**
   * Enlarge the height of the main window.
   */
  public void taller() {
    if (dscBounds.height < Gl.maxSize.height) { dscBounds.y -= Gl.halfStep; dscBounds.height += Gl.sizeStep;
      setBoundsAndAdjust(); } }

  /**
   * Reduce the height of the main window.
   */
  public void flatter() {
    if (dscBounds.height >= Gl.threeHalf) { dscBounds.y += Gl.halfStep; dscBounds.height -= Gl.sizeStep;
      setBoundsAndAdjust(); } }

  /** Set bounds, adjust bounds and show the image. */
  public void setBoundsAndAdjust() {
    setBounds(dscBounds);
    adjustBounds();
    showImage(); }

  // Event related
  @Override
  public void keyReleased(KeyEvent e) {
    boolean dirGood = FS.isDir(Gl.sDir);
    // Lower-casing makes upper and lower case letters act alike; Enter captures like 'c'.
    int ikc = Character.toLowerCase(e.getKeyChar());
    switch(ikc) {
    case '\n':
    case 'c': if (dirGood) captureScreen();
              // Runs after every 'c' or Enter, even when the directory check skipped the capture;
              // if false, help is shown and the program ends.
              if (!Gl.stillTime()) {
                Gl.help();
                System.exit(0); }
              break;
    case '+': bigger(); break;
    case '-': smaller(); break;
    case 'f': flatter(); break;
    case 'h': Gl.help(); break;
    case 'k': DKeyUsage.run(this); break;
    case 'n': narrower(); break;
    case 'o': if (dirGood) Gl.openDir(); break;
    case 'q': quit(); break;
    case 't': taller(); break;
    case 'v': DRunValues.run(this); break;
    case 'w': wider(); break;
    }
  }
  @Override
  public void keyPressed(KeyEvent e) {
    /* KeyListener of dsc  not used. */ }
  @Override
  public void keyTyped(KeyEvent e) {
    /* KeyListener of dsc  not used. */ }

  @Override
  public void mouseClicked(MouseEvent e) {
    // Button 1 captures when the save directory exists, as the keys do; the middle button only
    // takes focus.
    if (e.getButton() == MouseEvent.BUTTON1) { if (FS.isDir(Gl.sDir)) captureScreen(); }
    else if (e.getButton() == MouseEvent.BUTTON2) { requestFocus(); } }

  @Override
  public void mouseEntered(MouseEvent e) {
    /* Take the focus and refresh the image */
    if (!hasFocus()) {
      requestFocus();
      showImage(); } }

  @Override
  public void mouseExited(MouseEvent e) {
    /* Focus lost handles it. */ }

  @Override
  public void mousePressed(MouseEvent e) {
    mPressedPosX = e.getX();
    mPressedPosY = e.getY(); }

  @Override
  public void mouseReleased(MouseEvent e) {
    mReleasePosX = e.getX();
    mReleasePosY = e.getY();
    // Only a drag moves the window, by the distance between press and release; adjustBounds is not
    // called here.
    if (mPressedPosX != mReleasePosX || mPressedPosY != mReleasePosY) {
      // new - old position
      dscBounds.x += mReleasePosX - mPressedPosX;
      dscBounds.y += mReleasePosY - mPressedPosY;
      setBounds(dscBounds);
      showImage(); } }

  @Override
  public void focusGained(FocusEvent e) {
    showImage();
    // One redraw now, a second about 500 ms later (10 sleeps of 50 ms in another thread), on the
    // event thread.
    runBackgroundCleaner(); }
  @Override
  public void focusLost(FocusEvent e) {
    showImageInactive(); }
  public void runBackgroundCleaner() {
    new BackgroundCleaner(); }
  class BackgroundCleaner extends Thread {
    public BackgroundCleaner() {
      start(); }
    @Override
    public void run() {
      // An interrupt ends only the current sleep; the loop still runs all 10 rounds.
      for (int i = 0; i < 10; i++) try { sleep(50l); } catch(InterruptedException e) { /* sleep(50l) only */ }
      SwingUtilities.invokeLater(() -> showImage()); } } }
