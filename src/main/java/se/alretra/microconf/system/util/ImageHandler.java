/*
 * Loads the numbered tool icons once, in a single instance created eagerly, and hands them out
 * scaled to a square size. Negative indexes get a separate no-tool picture, and indexes past the
 * end get the first icon.
 */
package se.alretra.microconf.system.util;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ImageIcon;

import se.alretra.microconf.gui.tool.tiltrotor.view.ToolView;

/**
 * Singleton, loads the tool images.
 */
public class ImageHandler {

	static ImageHandler imageHandler = new ImageHandler();

	private ImageHandler() {
		loadImages();
	}
	
	/**
	 * Field initializers run before the constructor body, so this list exists when loadImages
	 * fills it.
	 */
	List<ImageIcon> toolImagesList = new ArrayList<ImageIcon>();
	
	public static ImageHandler getInstance() {
		return imageHandler;
	}
	
	public void loadImages() {
		
		int i = 0;
		try {
		while (true) {
			// Loading stops when a tool-N.png is missing: the ImageIcon constructor throws
			// NullPointerException on the null URL. Icons must therefore be numbered from 0
			// without gaps.
			ImageIcon image = new ImageIcon(UiUtils.class.getResource("/se/alretra/microconf/images/tool/toolicons/tool-" + i + ".png"));
			i++;
			toolImagesList.add(image);
			if (image == null) {
				break;
			}
		}
		} catch (NullPointerException e) {
			//no more images found
		}
	}

	
	private ImageIcon getToolImage(int index) {
		
		if (index < toolImagesList.size()) {		
			return toolImagesList.get(index);
		} else {
			return toolImagesList.get(0);
		}		
	}
	
	public int getToolImageSize() {
		return toolImagesList.size();
	}
	
	/**
	 * scale the output image to width = imageSize, height = imageSize
	 * @param index index for the tool image list
	 * @param imageSize desired output icon resolution in width and height
	 * @return the scaled tool image
	 */
	public ImageIcon getToolImage(int index, int imageSize) {
		
		if (index < 0) {
			return scaleIcon(new ImageIcon(ToolView.class.getResource("/se/alretra/microconf/images/tool/notool.png")), imageSize);
		}
		
		if (index < toolImagesList.size()) {		
			return scaleIcon(toolImagesList.get(index), imageSize);
		} else {
			return scaleIcon(toolImagesList.get(0), imageSize);
		}
		
	}

	private static ImageIcon scaleIcon(ImageIcon icon, int newWidth) {
		double scale = (double) newWidth / icon.getIconWidth();
		// Both sides use the width, so a 64-wide icon asked for at 32 gets scale 0.5 and a 32 by
		// 32 image.
		BufferedImage bi = new BufferedImage(
				(int) (scale * icon.getIconWidth()),
				(int) (scale * icon.getIconWidth()),
				BufferedImage.TYPE_INT_ARGB);

		Graphics2D g = bi.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_INTERPOLATION,
				RenderingHints.VALUE_INTERPOLATION_BICUBIC);
		g.scale(scale, scale);
		icon.paintIcon(null, g, 0, 0);
		g.dispose();
		return new ImageIcon(bi);
	}
	
}
