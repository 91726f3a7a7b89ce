/*
 * Swing panel that paints a BufferedImage in one of three modes. The drawImage and drawTwoImages
 * methods only store the image or images, the mode and an optional target rectangle, then request
 * a repaint, and paintComponent does all the drawing from that stored state. In TwoImages mode the
 * rectangle is recomputed by calculateDrawRect on each paint, which fits the image into the pane
 * with its aspect ratio kept and centres it. The pane listens to its own component events, so it
 * repaints on a resize and clears on being shown.
 */
package evtevan;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.image.BufferedImage;

import javax.swing.JPanel;

public class ImagePane extends JPanel implements ComponentListener {

	public static final long serialVersionUID = 7L;
	/**
	 * Values for drawMode, chosen between in paintComponent's switch; Overwrite (0) is also the
	 * mode a new pane has.
	 */
	public static final int Overwrite = 0;
	public static final int Paint = 1;
	public static final int TwoImages = 2;
	BufferedImage bImgBack, bImgFront;
	Color backColor;
	Dimension ipSpace, ipSize;
	private Rectangle drawRect;
	private boolean inResize;
	private int drawMode;
	DSC dsc;

	public ImagePane() {
		backColor = Color.BLACK;
		setBackground(backColor);
		addComponentListener(this);
	}

	public ImagePane(DSC dsc) {
		this();
		this.dsc = dsc;
	}

	public ImagePane(DSC dsc, BufferedImage bImg) {
		this(dsc);
		bImgBack = bImg;
		// Repaints only when an image is present, using whatever mode and rectangle are already
		// stored.
		drawImage();
	}

	public ImagePane(BufferedImage bImg) {
		this();
		bImgBack = bImg;
		drawImage(bImg);
	}

	public void drawImage() {
		if (bImgBack == null)
			return;
		repaint();
	}

	public void drawTwoImages(BufferedImage bImgBack, BufferedImage bImgFront) {
		// If either image is missing, nothing is stored and the mode stays as it was.
		if (bImgBack == null | bImgFront == null)
			return;
		this.bImgBack = bImgBack;
		this.bImgFront = bImgFront;
		drawMode = TwoImages;
		repaint();
	}

	public void drawImage(BufferedImage bi) {
		drawImage(bi, Overwrite, null);
	}

	public void drawImage(BufferedImage bi, int mode) {
		drawImage(bi, mode, null);
	}

	/**
	 * A null rectangle stands for the whole pane, in its own coordinates, at the size it has at each
	 * paint.
	 */
	public void drawImage(BufferedImage bi, int mode, Rectangle r) {
		bImgBack = bi;
		drawMode = mode;
		drawRect = r;
		repaint();
	}

	public void paintComponent(Graphics g) {
		super.paintComponent(g);
		if (bImgBack == null)
			return;
		// Target for Paint and Overwrite: with no rectangle the image is stretched over the whole
		// current pane, without keeping its aspect ratio.
		Rectangle r = drawRect != null ? drawRect : new Rectangle(getSize());
		switch (drawMode) {
		case TwoImages:
			// Recomputed from the current size on every paint so the pair stays fitted after a
			// resize; this replaces any rectangle stored earlier.
			drawRect = calculateDrawRect(bImgBack, this);
			g.clearRect(0, 0, getWidth(), getHeight());
			g.drawImage(bImgBack, drawRect.x, drawRect.y, drawRect.width, drawRect.height, this);
			if (bImgFront == null)
				return;
			// Both images share one rectangle, so the front image is laid exactly over the back
			// one.
			g.setPaintMode();
			g.drawImage(bImgFront, drawRect.x, drawRect.y, drawRect.width, drawRect.height, this);
		break;

		case Paint:
			// No clearing here, so earlier content stays visible wherever the image does not cover
			// it.
			g.setPaintMode();
			g.drawImage(bImgBack, r.x, r.y, r.width, r.height, this);
		break;

		case Overwrite:
			g.clearRect(0, 0, getWidth(), getHeight());
			g.drawImage(bImgBack, r.x, r.y, r.width, r.height, this);
		}
	}

	public void clear() {
		// A Graphics of its own: Swing disposes the one a paint gets once the paint is done.
		Graphics g = getGraphics();
		setForeground(backColor);
		g.setColor(backColor);
		g.fillRect(0, 0, getWidth(), getHeight());
	}

	public static Rectangle calculateDrawRect(BufferedImage bi, ImagePane ip) {
		if (bi == null)
			return null;
		return calculateDrawRect(bi.getWidth(), bi.getHeight(), ip);
	}

	/**
	 * Returns null for a non-positive image size or a null pane. Example: pane 800x400 and image
	 * 400x400 give spaceRatio 2.0 >= 1.0, so width = 400*1.0 = 400 and x = (800-400)/2 = 200,
	 * giving (200,0,400,400).
	 */
	public static Rectangle calculateDrawRect(int imgWidth, int imgHeight, ImagePane ip) {
		if (imgWidth > 0 && imgHeight > 0 && ip != null) {
			Rectangle rIp = new Rectangle(ip.getSize());
			Rectangle rImg = new Rectangle(rIp);
			double spaceRatio = (double) rIp.width / rIp.height;
			double imageRatio = (double) imgWidth / imgHeight;
			if (spaceRatio >= imageRatio) { // Space is too broad relative to image
				rImg.width = (int) (rImg.height * imageRatio);
				rImg.x = (rIp.width - rImg.width) / 2;
			} else {
				// Pane too tall: for a 400x800 pane and a 400x200 image (ratio 2.0), height =
				// 400/2.0 = 200 and y = (800-200)/2 = 300.
				rImg.height = (int) (rImg.width / imageRatio);
				rImg.y = (rIp.height - rImg.height) / 2;
			}
			return rImg;
		} else
			return null;
	}
	
	public void repaint() {
		super.repaint();
	}

	@Override
	public void componentResized(ComponentEvent e) {
		// The flag keeps a resize event that arrives while this handler runs from re-entering it.
		if (inResize)
			return;
		inResize = true;
		repaint();
		inResize = false;
	}

	@Override
	public void componentMoved(ComponentEvent e) {
	}

	@Override
	public void componentShown(ComponentEvent e) {
		// With no image yet, the pane is filled with the background colour so it doesn't show
		// stale content.
		if (bImgBack == null) clear();
	}

	@Override
	public void componentHidden(ComponentEvent e) {
	}

}
