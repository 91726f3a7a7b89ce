/*
 * Edits the capture rectangle in DSC.dscBounds, the save directory Gl.sDir and the image type
 * Gl.sImageType in one dialog. The form is built once and kept in static fields; run re-shows it
 * and calls reset to refill every field from the current values. Accept parses the four bound
 * fields, copies each value that fits the screen into DSC.dscBounds, and stores the directory and
 * type. It then repositions the capture window and, when the caller is a DKeyUsage, that dialog
 * too. Accept and Cancel both close the dialog and return focus to the caller saved in d.
 */
package evtevan;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;

public class DRunValues extends JDialog implements ActionListener
{
private static final long serialVersionUID = -2463008683967606452L;
private static JButton bSearch, bReset, bAccept, bCancel;
private static JPanel pLabels, pValues, pBounds, pPath, pButtons;
/**
 * tf holds left, top, width and height in that order, as reset and accept read them.
 */
private static JTextField tfPath, tf[];
private static JComboBox<String> cbTypes;
private static DRunValues drv;
/**
 * Caller to refocus after Accept or Cancel; run sets it before building or re-showing the dialog.
 */
private static JDialog d;

/**
 * The caller is saved on every run so Accept and Cancel can return focus to it. A reshown dialog
 * is refilled from the current values.
 */
public static void run(JDialog d)
{
  DRunValues.d = d;
  if (drv != null)
  {
    drv.reset();
    drv.setVisible(true);
    drv.requestFocus();
  }
  else new DRunValues();
}

private DRunValues()
{
  super(Gl.dsc,Gl.sDRVTitle + " - " + Gl.appName);
  drv = this;
  setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
  setIconImage(FS.readImage(Gl.fnEvteVanGif));
  Container cp = getContentPane();
  cp.setLayout(new BorderLayout());
  // The labels on the west line up row by row with the three value rows in the center grid.
  cp.add(pLabels = new JPanel(new GridLayout(3,1)), BorderLayout.WEST);
  cp.add(pValues = new JPanel(new GridLayout(3,1)), BorderLayout.CENTER);
  cp.add(pButtons = new JPanel(new GridLayout(1,3)), BorderLayout.SOUTH);
  pLabels.add(new JLabel(" Bounds "));
  pLabels.add(new JLabel(" Directory "));
  pLabels.add(new JLabel(" Image Type "));
  pValues.add(pBounds = new JPanel(new FlowLayout(FlowLayout.LEFT)));
  pValues.add(pPath = new JPanel(new BorderLayout()));
  pValues.add(cbTypes = new JComboBox<String>());
  tf = new JTextField[4];
  pBounds.add(new JLabel("Left"));
  pBounds.add(tf[0] = tfR5(DSC.dscBounds.x));
  pBounds.add(new JLabel("Top"));
  pBounds.add(tf[1] = tfR5(DSC.dscBounds.y));
  pBounds.add(new JLabel("Width"));
  pBounds.add(tf[2] = tfR5(DSC.dscBounds.width));
  pBounds.add(new JLabel("Height"));
  pBounds.add(tf[3] = tfR5(DSC.dscBounds.height));
  pPath.add(tfPath = new JTextField(50), BorderLayout.CENTER);
  pPath.add(bSearch = new JButton("Search"), BorderLayout.EAST);
  bSearch.addActionListener(this);
  // The path field is read-only, so only the Search chooser can change it.
  tfPath.setText(Gl.sDir); tfPath.setEditable(false);
  for (int i = 0; i < Gl.imgTypes.length; i++) cbTypes.addItem(Gl.imgTypes[i]);
  cbTypes.setEditable(false); adjustImageType();
  pButtons.add(bAccept = new JButton("Accept")); bAccept.addActionListener(this);
  pButtons.add(bReset = new JButton("Reset")); bReset.addActionListener(this);
  pButtons.add(bCancel = new JButton("Cancel")); bCancel.addActionListener(this);
  pack();
  setLocationRelativeTo(null);
  bCancel.requestFocus(); setVisible(true);
} // DRunValues

private JTextField tfR5(int i) { return tfR5(i + ""); }

private JTextField tfR5(String s)
{
  JTextField tf = new JTextField(s,5);
  tf.setHorizontalAlignment(SwingConstants.RIGHT);
  return tf;
} // tfR5

/**
 * Opens a directories-only chooser at the current directory and writes the chosen folder's
 * canonical path into tfPath; Gl.sDir itself changes only on Accept. If building the canonical
 * path throws, the field keeps its old text.
 */
private void chooseDir()
{
  File fDir = new File(Gl.sDir); String sDir = null;
  JFileChooser c = new JFileChooser();
  c.setDialogTitle("Choose Directory");
  c.setDialogType(JFileChooser.SAVE_DIALOG);
  c.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
  c.setSelectedFile(fDir);
  c.ensureFileIsVisible(fDir);
  if (c.showDialog(this,"Select Directory") == JFileChooser.APPROVE_OPTION)
  {
    File fSel = c.getSelectedFile();
    try { sDir = fSel.getCanonicalPath(); }
    catch (IOException e){ sDir = null; }
    if (sDir != null) tfPath.setText(sDir);
  }
}

private void reset()
{
  tf[0].setText(DSC.dscBounds.x + "");
  tf[1].setText(DSC.dscBounds.y + "");
  tf[2].setText(DSC.dscBounds.width + "");
  tf[3].setText(DSC.dscBounds.height + "");
  tfPath.setText(Gl.sDir);
  adjustImageType();
}

/**
 * The match ignores case, so a stored upper-case type still selects its list entry; with no match
 * the selection is left as it was.
 */
private void adjustImageType()
{
  for (int i = 0; i < Gl.imgTypes.length; i++)
    if (Gl.sImageType.equalsIgnoreCase(Gl.imgTypes[i]))
    {
      cbTypes.setSelectedIndex(i); break;
    }
}

private void accept()
{
  Rectangle s = new Rectangle(Gl.getScreenSize());
  Rectangle b = new Rectangle(Gl.toInt(tf[0].getText()),Gl.toInt(tf[1].getText()),
    Gl.toInt(tf[2].getText()),Gl.toInt(tf[3].getText()));
  // Nothing is applied when all four numbers equal the current bounds.
  if (!b.equals(DSC.dscBounds))
  { // adjust x, y, width, height within the screen
    // Each value is checked on its own and skipped if out of range: on a 1920-wide screen x=1800
    // is taken, but width=200 exceeds 1920-1800=120, so the old width stays. The width and height
    // limits use the entered x and y even when those were rejected.
    if (b.x >= 0 && b.x <= s.width) DSC.dscBounds.x = b.x;
    if (b.y >= 0 && b.y <= s.height) DSC.dscBounds.y = b.y;
    if (b.width >= 0 && b.width <= s.width-b.x) DSC.dscBounds.width = b.width;
    if (b.height >= 0 && b.height <= s.height-b.y) DSC.dscBounds.height = b.height;
    Gl.dsc.adjustBounds();
  }
  String sDir = tfPath.getText();
  // The directory changes only when it differs from the current one and FS.isDir accepts it.
  if (!sDir.equals(Gl.sDir) && FS.isDir(sDir)) Gl.sDir = sDir;
  // E.g. a selected "png" is stored as type "PNG" with extension ".png".
  Gl.sImageType = ((String)cbTypes.getSelectedItem()).toUpperCase();
  Gl.xoImageType = "." + Gl.sImageType.toLowerCase();
  // The key-usage dialog is moved under the new capture bounds.
  if (d instanceof DKeyUsage) ((DKeyUsage)d).adjustBounds();
}

@Override
public void actionPerformed(ActionEvent e)
{
  Object o = e.getSource();
  // Reset refills the fields without closing, and Cancel closes without storing anything.
  if (o == bSearch) chooseDir();
  else if (o == bAccept) { accept(); dispose(); d.requestFocus(); }
  else if (o == bReset) reset();
  else if (o == bCancel) { dispose(); d.requestFocus(); }
}

} // class
