/*
 * A Swing panel that draws a background picture plus a small picture placed on a circle around the
 * panel centre at a set angle, and turns presses and drags into requests for outside code.
 * setAnimationPanelId loads both pictures and works out offsets and radius, and it must run before
 * the first sized paint because paintComponent draws both. Each resize allocates two off-screen
 * canvases, and paintComponent composes into them and then blits the opaque one. Mouse events go
 * through updateAnalogsWithMouseCoord, which measures the pointer against the centre. Depending on
 * the panel id, the result becomes a pending angle request or signed rotation and tilt speeds,
 * left in the public fields.
 */
package se.alretra.microconf.gui.sensatasensors.general;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsEnvironment;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.Transparency;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.swing.JPanel;

@SuppressWarnings("unused")
public class ImageAnimationPanel extends JPanel  implements  ActionListener {
	private static final long serialVersionUID = -1261957370155801106L;
	
	/**
	 * Set true together with angleOutRequested by performOutputAngleRequest. Inside this class
	 * nothing assigns false after construction.
	 */
	public boolean isOutputAngleRequestPending = false;
	public double angleOutRequested = 0.0;
	/**
	 * Signed speeds in -1..1 written by panel id 2 drags; updateAfterMouseDrag zeroes them on
	 * release.
	 */
	public double tiltSpeedOutRequested = 0.0;
	public double rotSpeedOutRequested = 0.0;
	
	/**
	 * Allocated on every resize to the panel size. paintComponent draws nothing until they exist.
	 * flushCanvas is opaque and gets the whole frame. rotCanvas is translucent and holds only the
	 * rotated picture.
	 */
	private BufferedImage flushCanvas;
	private BufferedImage rotCanvas;

	/**
	 * Filled from class-path resources by setAnimationPanelId. They are drawn unscaled at their
	 * own pixel size.
	 */
	private BufferedImage rotImage;
	private BufferedImage bgImage;

	private int animationPanelId = 0;
	/**
	 * Distance in pixels from the panel centre to the centre of the rotated picture.
	 */
	private double radiusTranslate = 0.0;

	/**
	 * angleDeg is the requested angle. The Paint pair (angle + 90) places the picture on the
	 * circle. The ImageRot pair spins the picture itself and works out equal to angleDeg. All
	 * three are wrapped to 0..360 unless SkipLimitAngleValues is set.
	 */
	private double angleDeg = 0.0;
	private double angleDegPaint = 0.0;
	private double angleRadPaint = 0.0;
	private double angleDegImageRot = 0.0;
	private double angleRadImageRot = 0.0;

	private double xOffsRotD = 0.0;
	private double yOffsRotD = 0.0;
	private int xOffsRotI = 0;
	private int yOffsRotI = 0;
	
	private boolean isMouseDown = true;
	private boolean isRotPictureOn = true;
	
	/**
	 * Latest pointer analysis from updateAnalogsWithMouseCoord. The Norm values are clamped to
	 * -1..1 (length to at most 1).
	 */
	private int mouseX = 0;
	private int mouseY = 0;
	private double mouseAngle = 0.0;
	private double mouseVectorLen = 0.0;
	private double mouseVectorLenNorm = 0.0;

	private double mouseXNorm = 0.0;
	private double mouseYNorm = 0.0;

	
	
	/**
	 * Compile-time switches. With these values dumps are off, limiting is on, and angle requests
	 * are produced.
	 */
	private static boolean UseDevelopmentMouseInput = false;
	private static boolean UseDevelopmentBgPic = false;
	private static boolean SkipLimitAngleValues = false;
	private static boolean DumpImageFilesDuringRepaint = false;
	private static boolean IsOutputAngleRequestOn = true;

	private static boolean IsTraceMetricsOn = !true;
	private static boolean IsTraceMouseAnalogsOn = !true;
	private static boolean IsTraceBreakPointsOn = !true;
	private static boolean IsTraceExtra1On = !true;

	private static boolean IsTraceOfMouseMoveOn = !true;
	private static boolean IsTraceSpeedOn = !true;
	private static boolean IsTraceOfMouseDraggedOn = !true;

	private static Font DbgFont = null; 
	
	
	/**
	 * Selects the drawing branch in paintComponent. Only case 0 uses the angle fields.
	 */
	private static int PaintModeToTryUntilItWorks = 0;
	
	

	/**
	 * Normalized speed samples in the same -1..1 range as the speed output fields.
	 */
	public static final double[] TiltAutoSpeedNormalized = {1.00,  0.94,  0.91,  0.71,  0.74,  0.61,  0.50,  0.41,  0.42,  0.21,  0.00, -0.04, -0.29, -0.25, -0.54, -0.42, -0.56, -0.82, -0.82, -0.86, -0.96, -0.77, -0.94, -0.82, -0.97, -0.74, -0.84, -0.66, -0.72, -0.38, -0.67, -0.50, -0.21, -0.04,  0.00,  0.12,  0.38,  0.41,  0.55,  0.51,  0.81,  0.76,  0.86,  0.79,  0.89,  0.94};
	public static final double[] RotationAutoSpeedNormalized = {1.00,  0.91,  0.92,  0.89,  0.86,  0.82,  0.67,  0.66,  0.58,  0.55,  0.45,  0.39,  0.37,  0.34,  0.26,  0.22,  0.23,  0.18,  0.13,  0.15,  0.15,  0.14,  0.12,  0.10,  0.05,  0.02,  0.00, -0.01, -0.02, -0.03, -0.04, -0.05, -0.07, -0.08, -0.10, -0.13, -0.14, -0.15, -0.23, -0.24, -0.35, -0.27, -0.43, -0.37, -0.49, -0.49, -0.64, -0.66, -0.67, -0.84, -0.77, -0.94, -0.97, -0.86, -0.98, -0.97, -0.90, -0.84, -0.86, -0.72, -0.66, -0.63, -0.51, -0.49, -0.41, -0.40, -0.32, -0.27, -0.26, -0.21, -0.21, -0.10, -0.18, -0.07, -0.12, -0.07, -0.05, -0.07, -0.02, -0.02, -0.02,  0.00,  0.07,  0.00,  0.05,  0.03,  0.02,  0.10,  0.10,  0.10,  0.18,  0.13,  0.22,  0.22,  0.19,  0.29,  0.37,  0.33,  0.40,  0.52,  0.55,  0.65,  0.61,  0.80,  0.85,  0.81,  0.88,  0.94};

	
	
	/**
	 * Double-buffered and non-opaque. A single MouseHandler gets both button and motion events,
	 * and a ComponentHandler reallocates the canvases on resize.
	 */
	public ImageAnimationPanel() {
		super(true);
		
		setOpaque(false);

		MouseHandler mh = new MouseHandler();
		ComponentHandler ch = new ComponentHandler();
		
		addMouseListener(mh);
		addMouseMotionListener(mh);
		addComponentListener(ch);
	}


	/**
	 * Public entry point for outside code to move the picture. Repaint is queued after the angle
	 * fields are recomputed.
	 */
	public void setDegAngle(double angle) {
		
		setDegAngleValues(angle);
		
		repaint();
	}

	/**
	 * Id 1 and id 2 get their own pictures, and any other id gets the default set. Id 2 starts
	 * with the rotated picture hidden until a drag. Because rPrefered is positive, the radius
	 * always ends up 40. The computed value would only apply with rPrefered <= 0. For example,
	 * with a background whose smaller side is 200 and a picture 21 high: 100 - 11 - 10 = 79.
	 */
	public void setAnimationPanelId(int panelId) {
		animationPanelId = panelId;
		int rPrefered = 40;
		int rDecrese = 10;
		
		switch (animationPanelId) {
			case 1: 
				setBackgroundImage(UseDevelopmentBgPic? "rotpd.png" : "tiltp.png");
				setRotImage("angp.png");
				isRotPictureOn = true;
				break;
			case 2: 
				setBackgroundImage("uip2.png");
				setRotImage("angp.png");
				isRotPictureOn = false;
				break;
			default:
				setBackgroundImage(UseDevelopmentBgPic? "rotpd.png" : "rotp.png");
				setRotImage("angp.png");
				isRotPictureOn = true;
				break;
		}

		int wBg = bgImage.getWidth();
		int hBg = bgImage.getHeight();
		int wRot = rotImage.getWidth();
		int hRot = rotImage.getHeight();
		int minDim = (wBg < hBg)? wBg : hBg;

		// Runs while ImageDumpState is still as before, so on the first call with dumps switched
		// on, these two calls write nothing. Numbering restarts only for later dumps.
		DumpImageToHdd("BG", bgImage);
		DumpImageToHdd("ROT", rotImage);

		if (DumpImageFilesDuringRepaint) {
			ImageDumpState = 0; // 0 => Reset image file numbering until new file !!!!
		}

		xOffsRotD = 0.5 * (double) wRot;
		yOffsRotD = 0.5 * (double) hRot;
		
		// (w + 1) / 2 rounds the half size up, e.g. width 21 gives -11, while the double pivot is
		// 10.5.
		xOffsRotI = -((wRot + 1) / 2);
		yOffsRotI = -((hRot + 1) / 2);
		
		int r = ((minDim + 1) / 2);
		r = r + yOffsRotI - rDecrese;

		r =(rPrefered > 0)? rPrefered : r;
		
		radiusTranslate = (double) r;

		setDegAngleValues(0.0);
	}

	
	/**
	 * The 720 shift makes inputs down to -720 positive before wrapping to 0..360. Anything above
	 * 180 is then moved into the negative half. For example, 270 becomes 990, then 270, then -90.
	 */
	private static double to180Angles(double angle) {
		double shiftedAngle =  720.0 + angle;
		double limitedAngle = limitToAnglesToUnderstand(shiftedAngle);
		if (limitedAngle > 180.0) {
			limitedAngle = limitedAngle - 360.0;
		}
		
		return limitedAngle;
	}
	
	/**
	 * Wraps to 0..360 by keeping the fractional revolution. For example, 450/360 = 1.25 gives 0.25
	 * * 360 = 90. Negative input adds 360, so -90 gives 270. At or below -360 the truncated
	 * fraction is used first, so -450 gives -90 and then 270. Exactly 360 gives 0, but -360 gives
	 * 360.
	 */
	private static double limitToAnglesToUnderstand(double angle) {
		double fullfRevs = angle / 360.0;
		int iFullfRevs = (int) fullfRevs;
		double a360Less = 360.0 * (fullfRevs - iFullfRevs);
		if (angle >= 360.0) {
			double aOut = a360Less;
			return aOut;
		} else if (angle < 0.0) {
			double aOut = angle;
			if (angle <= -360.0) {
				aOut = a360Less;
			}

			aOut = 360.0 + aOut;
			return aOut;
		}
		
		return angle;
	}
	
	private void TraceMetrics() {
		String angleDegText = String.format("%.1f", angleDeg).replace(',', '.');
		String angleDegPaintText = String.format("%.1f", angleDegPaint).replace(',', '.');
		String angleDegImageRotText = String.format("%.1f", angleDegImageRot).replace(',', '.');
		String radiusText = String.format("%.1f", radiusTranslate).replace(',', '.');
		String xOffsText = String.format("%.1f", xOffsRotD).replace(',', '.');
		String yOffsText = String.format("%.1f", yOffsRotD).replace(',', '.');
		String traceText = String.format("A1=%s, A2=%s, A3=%s, R=%s, XO=%s, YO=%s", 
				angleDegText,
				angleDegPaintText,
				angleDegImageRotText,
				radiusText,
				xOffsText,
				yOffsText
			);

		if (IsTraceMetricsOn) {
			System.out.println(traceText);
		}
		
	}
	
	/**
	 * The +90 turns the requested angle into a screen position where 0 sits straight below the
	 * centre and angles grow clockwise, since screen y points down. Angle 90 gives a paint angle
	 * of 180, which places the picture to the left.
	 */
	private void setDegAngleValues(double angle) {
		
		angleDeg = angle;
		angleDegPaint = angle + 90.0;
		
		angleDegImageRot = angleDegPaint - 90.0;
		
		if (!SkipLimitAngleValues) {
			angleDeg = limitToAnglesToUnderstand(angleDeg);
			angleDegPaint = limitToAnglesToUnderstand(angleDegPaint);
			angleDegImageRot = limitToAnglesToUnderstand(angleDegImageRot);
		}
		
		angleRadPaint = Math.toRadians(angleDegPaint);
		angleRadImageRot = Math.toRadians(angleDegImageRot);

		if (IsTraceMetricsOn) {
			TraceMetrics();
		}
	}
	
	
	/**
	 * Starts at -1, so DumpImageToHdd returns at once unless setAnimationPanelId has reset it to
	 * 0.
	 */
	private static int ImageDumpState = -1;		// < 0 NoDump, 0 = Reset/Startup, 1 = Ongoing
	
	private static int ImageDumpFileNumber = 1;

	private static String ImageDumpFolder = null;
	
	/**
	 * Writes a PNG copy of an image for inspection. The first call after a reset picks the output
	 * folder, and later calls reuse it. Failures to find or create the folder switch dumping off
	 * for good.
	 */
	private static void DumpImageToHdd(String name, BufferedImage bImg) {
		
		if (ImageDumpState < 0) {
			return;
		}
		
		if (0 == ImageDumpState) {
			String root0 = System.getProperty("user.home");
			// Paths are built with backslash separators under the user's Downloads folder. The
			// root folder must already exist, otherwise dumping stops.
			String imageDumpFolderRoot = String.format("%s\\Downloads\\DbgPicDump", root0);
			
			if (!IsDirectoryExisting(imageDumpFolderRoot)) {
				ImageDumpState = -1;
				return;
			}
			
			// Takes the first numbered subfolder that does not exist yet (0001, 0002, …), so each
			// session gets a fresh folder.
			int subFolderNumber = 1;
			String imageDumpFolder = String.format("%s\\%04d", imageDumpFolderRoot, subFolderNumber);

			if (IsDirectoryExisting(imageDumpFolder)) {
				while (IsDirectoryExisting(imageDumpFolder)) {
					++subFolderNumber;
					imageDumpFolder = String.format("%s\\%04d", imageDumpFolderRoot, subFolderNumber);
				}
			}
			
			CreateDirectory(imageDumpFolder);

			if (!IsDirectoryExisting(imageDumpFolder)) {
				ImageDumpState = -1;
				return;
			}
			
			ImageDumpState = 1;
			ImageDumpFolder = imageDumpFolder;
 		}
		
		// Files are named with a three-digit counter and the given label. Existing numbers are
		// skipped.
		String filePath = String.format("%s\\%03d_%s.png", ImageDumpFolder, ImageDumpFileNumber, name);

		if (IsFileExisting(filePath)) {
			while (IsFileExisting(filePath)) {
				++ImageDumpFileNumber;
				filePath = String.format("%s\\%03d_%s.png", ImageDumpFolder, ImageDumpFileNumber, name);
			}
		}
		
        File imgFile = new File(filePath);
        try {
			ImageIO.write(bImg, "png", imgFile);
			// The counter advances only after a successful write. On an IOException the trace is
			// printed and the number is reused next time.
			++ImageDumpFileNumber;
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	private static void CreateDirectory(String path) {
		Path pathObj = Paths.get(path);
        try {
        	Files.createDirectory(pathObj);
        } catch (IOException e) {
            e.printStackTrace();
        }
	}
	
	
    private static boolean IsFileExisting(String path) {
    	
		Path pathObj = Paths.get(path);
		boolean exists = Files.exists(pathObj);
		if (exists) {
			boolean isDir = Files.isDirectory(pathObj);
			if (isDir) {
				return false;
			} else {
				return true;
			}
		} else {
			return false;
		}
    }

    private static boolean IsDirectoryExisting(String path) {
		Path pathObj = Paths.get(path);
		boolean exists = Files.exists(pathObj);
		if (exists) {
			boolean isDir = Files.isDirectory(pathObj);
			if (isDir) {
				return true;
			} else {
				return false;
			}
		} else {
			return false;
		}
    }

	
	


	private void setRotImage(String imagePath) {
		rotImage = toBufferedImage(imagePath);
	}

	private void setBackgroundImage(String imagePath) {
		bgImage = toBufferedImage(imagePath);
	}
	
	private static Font getPaintDbgFont() {
		if (DbgFont == null) {
			DbgFont = new Font("Arial Black", Font.BOLD, 18);
		}
		return DbgFont;
	}

	/**
	 * Looks up the name under a fixed resource package on the class path. ImageIcon loads the
	 * picture completely through a MediaTracker, so its size is known before conversion.
	 */
	private static BufferedImage toBufferedImage(String imageResPath) {
		
		String relativePath = "/se/alretra/microconf/images/" + imageResPath;

		ImageIcon imageIcon = new ImageIcon(ImageAnimationPanel.class.getResource(relativePath));
		Image imgObj = imageIcon.getImage();
		BufferedImage imgObjBuffered = convertToBufferedImage(imgObj);
		
		return imgObjBuffered;
	}

	/**
	 * Copies any Image into an ARGB buffer of the same size, so later drawing keeps per-pixel
	 * alpha.
	 */
	private static BufferedImage convertToBufferedImage(Image image) {
        int w = image.getWidth(null);
        int h = image.getHeight(null);
        BufferedImage newImage = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = newImage.createGraphics();
        g.drawImage(image, 0, 0, null);
        g.dispose();
        
        return newImage;
    }
	
	
	private static void clearToTransparent(BufferedImage bi) {
		Graphics2D g = bi.createGraphics();
		
		clearToTransparent(bi, g);
		
		g.dispose();
	}

	/**
	 * clearRect replaces every pixel with the background colour including its zero alpha. That
	 * empties a translucent canvas rather than painting white.
	 */
	private static void clearToTransparent(BufferedImage bi, Graphics2D g) {
		int w = bi.getWidth();
		int h = bi.getHeight();
		
		Color colorTransparent = new Color(0xFF, 0xFF, 0xFF, 0x00);

		g.setBackground(colorTransparent);

		g.clearRect(0, 0, w, h);
	}

	private void clearToBgColor(BufferedImage bi) {
		Graphics2D g = bi.createGraphics();
		
		clearToBgColor(bi, g);

		g.dispose();
	}

	private void clearToBgColor(BufferedImage bi, Graphics2D g) {
		int w = bi.getWidth();
		int h = bi.getHeight();
		
		Color colorBg = new Color(0xFF, 0xFF, 0x00, 0xFF);
		// The literal colour is overwritten, so the canvas always takes the panel's own background
		// colour.
		colorBg = getBackground();

		g.setBackground(colorBg);

		g.clearRect(0, 0, w, h);
	}





	/**
	 * Rounds up for odd widths: 201 gives 101, while 200 gives 100.
	 */
	private int getMidX() {
		int w = getWidth();
		int xMid = (w + 1) / 2;
		return xMid;
	}

	private int getMidY() {
		int h = getHeight();
		int yMid = (h + 1) / 2;
		return yMid;
	}
	
	/**
	 * Called on button release. Id 2 hides the picture again and repaints. All ids drop both
	 * speeds to 0, so no motion request outlives the drag.
	 */
	private void updateAfterMouseDrag() {
		
		if (animationPanelId == 2) {
			if (isRotPictureOn) {
				isRotPictureOn = false;
			}
			repaint();
		}
		
		if (tiltSpeedOutRequested != 0.0) {
			tiltSpeedOutRequested = 0.0;
		}
		
		if (rotSpeedOutRequested != 0.0) {
			rotSpeedOutRequested = 0.0;
		}
		
	}

	
	/**
	 * Shared by press, click and drag. Ids other than 2 may raise an angle request but do not move
	 * the picture themselves, since only setDegAngle does that. Id 2 moves the picture straight to
	 * the pointer angle and derives speeds.
	 */
	private void updateMouseDrag(int x, int y) {

		
		updateAnalogsWithMouseCoord(x, y);
		
		if (animationPanelId != 2) {
			if (IsTraceBreakPointsOn) {
				System.out.println("[BreakPoint] performOutputAngleRequest()");
			}
			
			performOutputAngleRequest();
		} else if (animationPanelId == 2) {

			if (!isRotPictureOn) {
				isRotPictureOn = true;
			}
			
			setDegAngle(mouseAngle);
			

			// Step: Error correction !!!
			double xIn = -mouseXNorm;
			double yIn = mouseYNorm;
			
			
			// Step: Get sign in new separate variables and then replace signs with positive value
			//       For speedRot and speedTilt values will be signed on line ACXS87DDFG
			
			boolean rotNeg = xIn < 0.0;
			// Sign and magnitude are split so the dead band and scaling below work on values 0..1
			// and the sign is put back afterwards.
			boolean tiltNeg = yIn < 0.0;
			
			double speedRotSign = rotNeg? -1.0 : +1.0;
			double speedTiltSign = tiltNeg? -1.0 : +1.0;
			
			double speedRotAbs = rotNeg? -xIn : xIn;
			double speedTiltAbs = tiltNeg? -yIn : yIn;
			
			
			// Step: Dead-zone
			double deadBand = 0.27;
			// Checked on the raw magnitude, because the mapping below turns values under 0.27
			// negative.
			boolean isInDeadZoneRot = speedRotAbs < deadBand;
			boolean isInDeadZoneTilt = speedTiltAbs < deadBand;
			
			
			// Step: Direct mapping steps
			double speedRotAbsN = (speedRotAbs - deadBand) / (1.0 - deadBand);
			double speedTiltAbsN = (speedTiltAbs - deadBand) / (1.0 - deadBand);
			
			
			// Step: Limit to +1.0 max
			if (speedRotAbsN > 1.0) {
				speedRotAbsN = 1.0;
			}
			if (speedTiltAbsN > 1.0) {
				speedTiltAbsN = 1.0;
			}
			
	
			// Step: ACXS87DDFG
			double speedRot = isInDeadZoneRot? 0.0 : speedRotSign * speedRotAbsN;
			double speedTilt = isInDeadZoneTilt? 0.0 : speedTiltSign * speedTiltAbsN;

			//----------
			//TraceLevel
			//----------
			
			if (IsTraceSpeedOn) {
				String lN = String.format("%.2f", mouseVectorLenNorm).replace(',', '.');
				String sr = String.format("%.3f", speedRot).replace(',', '.');
				String st = String.format("%.3f", speedTilt).replace(',', '.');
				
				String traceText = String.format("<<SPEED>> => LN=%s, SR=%s, ST=%s", 
						lN,
						sr,
						st
					);
				
				
				System.out.println(traceText);
			}
			
			rotSpeedOutRequested = speedRot;
			tiltSpeedOutRequested = speedTilt;
		}
		
		if (IsTraceOfMouseDraggedOn) {
			String traceText = String.format("MDrag XY=[%d, %d]", x, y);

			if (IsTraceOfMouseDraggedOn) {
				System.out.println(traceText);
			}
		}
	}
	
	
	/**
	 * xda grows to the right and yda grows upward from the centre. Usable range is the smaller
	 * half size minus 12 pixels, and length beyond it is clamped. On a 200x200 panel the range is
	 * 100 - 12 = 88, and a click at (144, 100) gives xN 0.5, yN 0, length 0.5 and angle 270.
	 */
	private void updateAnalogsWithMouseCoord(int x, int y) {
		int xMid = getMidX();
		int yMid = getMidY();

		int xv = xMid - x;
		int yv = yMid - y;

		int xyRangeI = (xMid < yMid)? xMid : yMid;
		double xyRangeD = (double) xyRangeI;
		
		final double fadeOutPx = -12.0;
		xyRangeD += fadeOutPx;
		
		final double xda = (double) (- xv);
		final double yda = (double) (+ yv);

		final double len2 = xda * xda + yda * yda;

		double len = Math.sqrt(len2);
		
		if (len > xyRangeD) {
			len = xyRangeD;
		}
		
		// The constant converts radians to degrees. The formula makes below-centre 0, left 90,
		// above 180 and right 270, which is the same clockwise scale setDegAngleValues draws with,
		// so the picture follows the pointer.
		double aDeg = 180.0 - 57.29577951308232 * Math.atan2(-xda, yda);
		aDeg = limitToAnglesToUnderstand(aDeg); 
		
		// Id 1 works in -180..180, e.g. right of centre becomes -90.
		if (animationPanelId == 1) {
			aDeg = to180Angles(aDeg);
		}
		double lN = len / xyRangeD;
		double xN = xda / xyRangeD;
		double yN = yda / xyRangeD;
		
		if (lN > 1.0) {
			lN = 1.0;
		} 
		
		if (xN > 1.0) {
			xN = 1.0;
		} else if (xN < -1.0) {
			xN = -1.0;
		}
		
		if (yN > 1.0) {
			yN = 1.0;
		} else if (yN < -1.0) {
			yN = -1.0;
		}
		
		mouseX = xv;
		mouseY = yv;
		mouseAngle = aDeg;
		mouseVectorLen = len;
		mouseVectorLenNorm = lN;
		
		mouseXNorm = xN;
		mouseYNorm = yN;

		//------------
		// TRACE LEVEL
		//------------

		boolean isTraceMouseAnalogsOn = IsTraceMouseAnalogsOn || ((animationPanelId == 2) && IsTraceSpeedOn); 
			
		if (isTraceMouseAnalogsOn) {
			String aMs = String.format("%.2f", mouseAngle).replace(',', '.');
			String lMs = String.format("%.2f", mouseVectorLen).replace(',', '.');
			String lNs = String.format("%.2f", mouseVectorLenNorm).replace(',', '.');
			String xNs = String.format("%.2f", mouseXNorm).replace(',', '.');
			String yNs = String.format("%.2f", mouseYNorm).replace(',', '.');
			
			String traceText = String.format("<<MOUSE>> => XY=[%d, %d], AM=%s L=%s, LN=%s, (XN,YN)=[%s, %s]", 
					mouseX,
					mouseY,
					aMs,
					lMs,
					lNs,
					xNs,
					yNs
				);

			System.out.println(traceText);
		}
	}
	
	
	/**
	 * Only ids up to 1 make requests. The pointer must lie in the outer half of the range
	 * (normalized length at least 0.5). For id 1 it must also be within 95 degrees of straight
	 * down. Otherwise the call returns without touching the pending flag.
	 */
	private void performOutputAngleRequest() {
		
		if (animationPanelId > 1) {
			return;
		}
		
		double angleM = mouseAngle;
		
		double angleMAbs = (angleM < 0.0)? -angleM : angleM;
		
		double lenN = mouseVectorLenNorm;
		
		if (lenN < 0.5) {
			return;
		}
		
		// With id 1 angles in -180..180, this rejects the upper part beyond 95 degrees on either
		// side.
		if ((animationPanelId == 1) && (angleMAbs > 95.0)) {
			return;
		}
		
		if (IsOutputAngleRequestOn) {

			isOutputAngleRequestPending = true;
			angleOutRequested = angleM;
		}
		
		if (IsTraceExtra1On) {
			String aM = String.format("%.2f", angleM).replace(',', '.');
			String traceText = String.format("<<<AngleRequest>> A=%s",
					aM
				);
			System.out.println(traceText);
		}
	}










	
	/**
	 * Each frame is built off-screen. The background is cleared, the background picture drawn, and
	 * then the rotated picture composited from its own translucent canvas. The result is drawn
	 * onto the screen in one call.
	 */
	@Override
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);

		int w = getWidth();
		int h = getHeight();
		
		int xMid = getMidX();
		int yMid = getMidY();
		
		Graphics2D g2 = (Graphics2D) g;
		
		boolean hasPaintCanvas = flushCanvas != null;
		
		// Before the first resize there are no canvases, so the frame is skipped.
		if (!hasPaintCanvas) {
			if (IsTraceBreakPointsOn) {
				System.out.println("<<<BreakPoint>>> FIRST PAINT NO DIM FLUSH CANVAS>>>");
			}
			return;
		}

		String paintText = "COME ON EILENE";

		Graphics2D gFlushCanvas = flushCanvas.createGraphics();
		Graphics2D gRotCanvas = rotCanvas.createGraphics();
		
		gRotCanvas.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		gRotCanvas.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);		
		gRotCanvas.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		gRotCanvas.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_ON);
		
		// Both canvases are reused between frames, so they are cleared first to drop the previous
		// picture position.
		clearToBgColor(flushCanvas, gFlushCanvas);
		clearToTransparent(rotCanvas, gRotCanvas);

		switch (PaintModeToTryUntilItWorks) {
			case 0:
				
				// Point on the circle for the paint angle. With radius 40, angle 0 and centre
				// (100, 100), this gives (0, 40), so (100, 140), and after the -11 shift the
				// top-left lands at (89, 129).
				double xd = radiusTranslate * Math.cos(angleRadPaint);
				double yd = radiusTranslate * Math.sin(angleRadPaint);
				
				// The cast truncates toward zero, so tiny cosine remainders such as 2.4e-15 become
				// 0.
				int xv = (int) xd;
				int yv = (int) yd;
					
				int xi0 = xMid + xv;
				int yi0 = yMid + yv;
				
				int xi = xi0 + xOffsRotI;
				int yi = yi0 + yOffsRotI;
				
				if (IsTraceMetricsOn) {
					String traceText = String.format("VT=[%d, %d], M=[%d, %d], M+VT=[%d, %d]",
							xv,
							yv,
							xMid,
							yMid,
							xi,
							yi
						);
					
					System.out.println(traceText);
				}
				
				gFlushCanvas.drawRenderedImage(bgImage, null);

				if (isRotPictureOn) {
					// Translate first, then rotate about the picture's own centre, so the picture
					// spins in place at its circle point instead of swinging about the canvas
					// origin.
					gRotCanvas.translate(xi, yi);
					gRotCanvas.rotate(angleRadImageRot, xOffsRotD, yOffsRotD);
					gRotCanvas.drawRenderedImage(rotImage, null);
				}
				
				// Drawing the translucent canvas over the background lets the cleared transparent
				// area show the background through.
				gFlushCanvas.drawRenderedImage(rotCanvas, null);

				break;
				
			case 1:
				gFlushCanvas.translate(0, 0);
				gFlushCanvas.rotate(0.0, 0.0, 0.0);
				gFlushCanvas.drawRenderedImage(bgImage, null);
				
				gFlushCanvas.translate(80, 80);
				gFlushCanvas.rotate(Math.toRadians(-45.0), 17.0, 0.0);
				gFlushCanvas.drawRenderedImage(rotImage, null);
				
				break;
			case 2:
				
				gFlushCanvas.setColor(new Color(0x00, 0x00, 0xFF, 0xFF));
				gFlushCanvas.fillRect(40, 40, 40, 40);
				
				gFlushCanvas.setColor(new Color(0xFF, 0xFF, 0x00, 0xFF));
				gFlushCanvas.setFont(getPaintDbgFont());
				gFlushCanvas.drawString(paintText, 60, 60);

				break;
		}
		
		gFlushCanvas.dispose();
		gRotCanvas.dispose();
		
		// Dumps the finished frame only while dumping is active. It runs after the Graphics
		// objects are disposed, so the image is complete.
		DumpImageToHdd("FINAL", flushCanvas);
		g2.drawImage(flushCanvas, 0, 0, null);
	}

	

	/**
	 * Steps the current angle by 45 degrees per press. Ctrl reverses the direction and Shift
	 * halves the step, so Ctrl+Shift gives -22.5. It is only reached when UseDevelopmentMouseInput
	 * is set.
	 */
	private void onDevelopmentMouseInput(int modifiers) {
		
		boolean isCtrlDown = (modifiers & InputEvent.CTRL_MASK) != 0;
		boolean isShiftDown = (modifiers & InputEvent.SHIFT_MASK) != 0;
		
		String ctrlDown = isCtrlDown? "CD=1" : "CD=0"; 
		String shiftDown = isShiftDown? "SD=1" : "SD=0"; 
		
		String traceModifiers = String.format("MOD=0x%X, %s, %s", modifiers, ctrlDown, shiftDown);
		System.out.println(traceModifiers);
		
		double angleIncrement = isCtrlDown? -45.0 : 45.0;
		
		if (isShiftDown)
		{
			angleIncrement = +0.5 * angleIncrement;
		}
		
		double angleNew = angleDeg + angleIncrement;
		setDegAngle(angleNew);
	}
	
	@Override
	public void actionPerformed(ActionEvent e) {
	}


	/**
	 * Keeps the off-screen canvases matched to the panel size. Creating them compatible with the
	 * default screen lets the final blit avoid format conversion.
	 */
	private class ComponentHandler extends ComponentAdapter {
		
		private final GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
		private final GraphicsConfiguration gc = ge.getDefaultScreenDevice().getDefaultConfiguration();

		/**
		 * Previous canvases are replaced, not resized, and a repaint is queued so the new size is
		 * drawn at once.
		 */
		@Override
		public void componentResized(ComponentEvent e) {
			super.componentResized(e);
			
			flushCanvas = createDrawingCanvasOpaque();
			rotCanvas = createDrawingCanvasTranslucent();

			repaint();
		}
		

		private BufferedImage createDrawingCanvasOpaque() {
			int w = getWidth();
			int h = getHeight();
			
			BufferedImage drawingCanvas = gc.createCompatibleImage(w, h, Transparency.OPAQUE);

			Graphics2D g = drawingCanvas.createGraphics();

			g.clearRect(0, 0, w, h);
			
			g.dispose();
			
			return drawingCanvas;
		}
		

		private BufferedImage createDrawingCanvasTranslucent() {
			int w = getWidth();
			int h = getHeight();
			
			BufferedImage drawingCanvas = gc.createCompatibleImage(w, h, Transparency.TRANSLUCENT);

			Graphics2D g = drawingCanvas.createGraphics();

			g.clearRect(0, 0, w, h);
			
			g.dispose();
			
			return drawingCanvas;
		}
	}
	
	
	/**
	 * Routes button and motion events into the shared drag logic. Plain moves without a button
	 * only trace.
	 */
	private class MouseHandler extends MouseAdapter {

		@Override
		public void mousePressed(MouseEvent e) {
			super.mousePressed(e);
			
			int x = e.getX();
			int y = e.getY();
			
			int modifiers = e.getModifiers();
			
			updateMouseDrag(x, y);
			
			if (UseDevelopmentMouseInput) {
				
				if (IsTraceExtra1On) {
					System.out.println("mousePressed()");
				}
				
				onDevelopmentMouseInput(modifiers);
			}
		}
		
		
		/**
		 * For ids other than 2 a click runs the same update again after mousePressed, so the
		 * request is computed twice with the same point.
		 */
		@Override
		public void mouseClicked(MouseEvent e) {
			super.mouseClicked(e);

			int x = e.getX();
			int y = e.getY();

			if (animationPanelId == 2) {
				//no logic for now, anyway
			} else {
				if (IsTraceBreakPointsOn) {
					System.out.println("[BreakPoint] performOutputAngleRequest()");
				}

				updateMouseDrag(x, y);
			}

		}
		
		
		/**
		 * Releasing ends any drag. For id 2 this zeroes the speeds and hides the picture.
		 */
		@Override
		public void mouseReleased(MouseEvent e) {
			super.mouseReleased(e);
			
			updateAfterMouseDrag();
			
			if (isMouseDown) {
				isMouseDown = false;
			} else {
				if (IsTraceBreakPointsOn) {
					System.out.println("[BreakPoint] NOK Logic Mouse Down/Up");
				}
			}
		}

		@Override
		public void mouseEntered(MouseEvent e) {
			super.mouseEntered(e);
		}

		@Override
		public void mouseExited(MouseEvent e) {
			super.mouseExited(e);
			
			if (isMouseDown) {
				isMouseDown = false;
			}
		}

		

		@Override
		public void mouseDragged(MouseEvent e) {
			super.mouseDragged(e);
			
			int x = e.getX();
			int y = e.getY();
			
			updateMouseDrag(x, y);
		}

		@Override
		public void mouseMoved(MouseEvent e) {
			super.mouseMoved(e);
			
			int x = e.getX();
			int y = e.getY();

			if (IsTraceOfMouseMoveOn) {
				String traceText = String.format("MMove XY=[%d, %d]", x, y);

				if (IsTraceOfMouseMoveOn) {
					System.out.println(traceText);
				}
			}
		}
		
		
	}

}
