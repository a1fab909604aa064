/*
 * Provides the game's single full-screen canvas, which runs scenes, collects key input and draws
 * text. runScene drives each frame on the calling thread: it snapshots keys with updateKeyState,
 * calls the scene's update, asks for a repaint, sleeps about 50 ms, then spins until paint clears
 * repaintPending. Key handlers run on the event thread and share the key fields with
 * updateKeyState, and repaintPending is shared between the game thread and paint. getInstance
 * needs DragonSlayerJR.instance set first, because it fetches the Display from it. The text
 * helpers all go through setFontIndex and the fonts array, and wrapText splits strings into lines
 * those helpers can draw.
 */
import com.motorola.game.GameScreen;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class GameView extends GameScreen {

	/**
	 * Each logical key is one bit, so several keys held at once fit in one int; for example UP
	 * plus FIRE is 2 | 256 = 258.
	 */
	public static final int KEY_UP = 1 << 1;

	public static final int KEY_DOWN = 1 << 6;

	public static final int KEY_FIRE = 1 << 8;

	public static final int KEY_LEFT = 1 << 2;

	public static final int KEY_RIGHT = 1 << 5;

	public static final int KEY_SOFT_LEFT = 1 << 9;

	public static final int KEY_SOFT_RIGHT = 1 << 10;

	public static final int KEY_ACTION_1 = 1 << 11;

	public static final int KEY_ACTION_2 = 1 << 12;

	public static final int KEY_ACTION_3 = 1 << 13;

	public static final int KEY_ACTION_4 = 1 << 14;

	public static final int KEY_ACTION_5 = 1 << 15;

	/**
	 * Holds x, y, width and height of the drawn area; resetView sets it to the whole screen, and
	 * paint centres it in the canvas and clips to it.
	 */
	public final int[] clip = new int[]{0, 0, 0, 0};

	public static final int[] CLIP_DEFAULT = new int[]{0, 0, 0, 0};

	/**
	 * Static and overwritten by every GameView constructor with that canvas's size; resetView and
	 * the progress bar layout read them.
	 */
	public static int screenWidth;

	public static int screenHeight;

	public int centerX = 0;

	public int centerY = 0;

	public int viewX = 0;

	public int viewY = 0;

	public int viewWidth = 0;

	public int viewHeight = 0;

	public int cameraX = 0;

	public int cameraY = 0;
	
	/**
	 * Fill colour paint uses when no scene is set.
	 */
	public int backgroundColor = 0xFFFFFF;

	/**
	 * Percentage for the progress bar; paint draws the bar only when this is above 0, so -1 or 0
	 * hide it.
	 */
	public int progress = -1;

	public String loadingText=null;
	/**
	 * When set, paint draws loadingText near the top on every frame, independent of the progress
	 * bar.
	 */
	public static boolean showLoadingText=false;
	
	public static GameView instance = null;

	/**
	 * Creates the canvas lazily on first use and makes it the current displayable.
	 */
	public static GameView getInstance() {
		if (instance == null) {
			instance = new GameView();
			Display display = Display.getDisplay(DragonSlayerJR.instance);
			display.setCurrent(instance);
			// Spins until the display reports this canvas as current, so resetView below reads the
			// real screen size.
			while (display.getCurrent() != instance)
				Thread.yield();
			instance.resetView();
		}
		return instance;
	}

	/**
	 * Resets the running scene and clears the display; the next getInstance builds a fresh canvas.
	 */
	public static void releaseInstance() {
		if (instance != null) {
			if (instance.currentScene != null) {
				instance.currentScene.reset();
				instance.currentScene = null;
			}
			Display.getDisplay(DragonSlayerJR.instance).setCurrent(null);
			instance = null;
		}
	}

	/**
	 * The scene paint draws; runScene swaps it in and restores the previous one when the scene
	 * ends.
	 */
	public Widget currentScene = null;

	/**
	 * keysPressed, keysReleased and keysReleasedLatch are written by the event thread; keysHeld,
	 * keysReleasedInFrame and keysHeldLastFrame are per-frame snapshots taken by updateKeyState,
	 * so comparing keysHeld with keysHeldLastFrame shows which keys changed this frame.
	 */
	public int keysPressed = 0, keysReleased = 0, keysReleasedLatch = 0, keysHeld = 0, keysReleasedInFrame = 0, keysHeldLastFrame = 0;

	/**
	 * Volatile because runScene spins on it on the game thread while paint clears it on the UI
	 * thread.
	 */
	public volatile boolean repaintPending = false;
	
	/**
	 * True until paint has blacked out the borders around a clip area smaller than the canvas;
	 * showNotify and resetView set it again.
	 */
	public boolean firstPaint=true;

	public static final int ACTION_NONE = 0;

	public static final int ACTION_ONE = 1;

	public static final int ACTION_TWO = 2;

	public int currentFont = -1;

	/**
	 * Indexed by every fontIndex parameter: 0 small plain, 1 medium bold, 2 large bold; any other
	 * index throws.
	 */
	public Font[] fonts = new Font[]{Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL),
									  Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_MEDIUM),
									  Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_LARGE)};

	public GameView() 
	{
		super();
		screenWidth = getWidth();
		screenHeight = getHeight();
		// Needs the language table loaded first; if "PleaseWait" is absent, lookup returns the key
		// itself as the text.
		loadingText=LanguageText.lookup("PleaseWait");
	}

	public void hideNotify()
	{
	}
	
	public void showNotify()
	{
		// The canvas may have been covered, so the next paint redraws the black borders.
		firstPaint=true;
	}

	public int[] getClip() {
		return this.clip;
	}

	public Widget getCurrentScene() {
		return currentScene;
	}

	public void setScene(Widget w) {
		currentScene = w;
	}

	/**
	 * Blocks the calling thread, stepping the scene about every 50 ms, until the scene clears its
	 * alive flag; currentScene is restored afterwards so scenes can nest.
	 */
	public void runScene(Widget s) {
		Widget prevScene = currentScene;
		currentScene = s;
		s.setAlive(true);
		while (s.isAlive()) {
			updateKeyState();
			s.update();
			// Passing true sets repaintPending before the repaint, so paint draws the scene and
			// not just the overlays.
			requestRepaint(true);
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
			}
			// Holds the game thread until paint has run and cleared repaintPending, so scene
			// updates never get ahead of drawing.
			while (repaintPending)
				Thread.yield();
		}
		s.active = true;
		currentScene = prevScene;
	}

	public void setFontIndex(Graphics g, int id) {
		// Recorded so callers can tell which font is on the Graphics; paint resets it to -1 at the
		// start of each frame.
		currentFont = id;
		g.setFont(fonts[id]);
	}

	public int getStringWidth(String s, int id) {
		return fonts[id].stringWidth(s);
	}

	public int getFontHeight(int id) {
		return fonts[id].getHeight();
	}

	/**
	 * Repaints only when the value changes; the repaint is not delayed, so repaintPending is false
	 * and paint draws just the progress overlay over the existing image without redrawing the
	 * scene.
	 */
	public void setProgress(int p, boolean repaintNow) {
		if (progress != p) {
			progress = p;
			if (repaintNow)
				requestRepaint(false);
		}
	}

	public int getProgress() {
		return progress;
	}
	
	public void setProgressWithText(int p, String text, boolean repaintNow) {
		loadingText=text;
		setProgress(p,repaintNow);
	}

	/**
	 * Makes the clip and view cover the full screen, centres the origin, zeroes the camera and
	 * drops all key state; keysReleasedLatch is not cleared here.
	 */
	public void resetView() {
		viewX = clip[0] = 0;
		viewY = clip[1] = 0;
		viewWidth = clip[2] = screenWidth;
		viewHeight = clip[3] = screenHeight;
		centerX = viewWidth / 2;
		centerY = viewHeight / 2;
		cameraX = 0;
		cameraY = 0;
		firstPaint=true;
		keysPressed = keysReleased = keysHeld = keysReleasedInFrame = keysHeldLastFrame = 0;
	}

	// Maps device key codes to the game's key bit masks
	public static int mapKeyCode(int keyCode) {
		// Each case group maps several device key codes to one logical key; unknown codes are
		// printed and return 0, so they set no bits.
		int mask = 0;
		switch (keyCode) {
			case -13:
			case 52:
			case 2:
								
				mask = KEY_LEFT;
				break;
			case -10:
			case 50:
			case 1:
								
				mask = KEY_UP;
				break;
			case -11:
			case 6:
			case 56:
				
				mask = KEY_DOWN;
				break;
			case 20:
			case 23:
			case 53:
										
				mask = KEY_FIRE;
				break;
			case -21:
			case 22:
				
				mask = KEY_SOFT_RIGHT;
				break;
			case -20:
			case 21:
				
				mask = KEY_SOFT_LEFT;
				break;
			case 5:
			case 54:
			case -12:
				
				mask = KEY_RIGHT;
				break;
			case 49:
				mask = KEY_ACTION_1;
				break;
			case 55:
				mask = KEY_ACTION_2;
				break;
			case 51:
				mask = KEY_ACTION_3;
				break;
			case 57:
				mask = KEY_ACTION_4;
				break;
			case 48:
				mask = KEY_ACTION_5;
				break;
			default :
				System.out.println("" + keyCode);
		}
		return mask;
	}

	/**
	 * Synchronized, as keyPressed and updateKeyState are: both key handlers run on the event thread
	 * while updateKeyState reads and clears the same fields on the game thread.
	 */
	public synchronized void keyReleased(int keyCode) {
		int mask = mapKeyCode(keyCode);
		// A release is recorded twice: keysReleased removes the key from keysPressed at the next
		// frame, while the latch survives a later press so the frame still reports the release.
		keysReleased |= mask;
		keysReleasedLatch |= mask;
	}

	public synchronized void keyPressed(int keyCode) {
		int mask = mapKeyCode(keyCode);
		keysPressed |= mask;
		// Pressing the key again before the frame cancels its pending release, so a quick release
		// and press leaves it held.
		if ((keysReleased & mask) != 0)
			keysReleased &= ~mask;
	}

	public int getPressedKeys() {
		return keysHeld;
	}

	public int getReleasedKeys() {
		return keysReleasedInFrame;
	}

	public int getKeysHeldLastFrame() {
		return keysHeldLastFrame;
	}

	/**
	 * Trace a FIRE tap finished between two frames: keysPressed, keysReleased and the latch are
	 * all 256, so keysHeld becomes 256 (the tap is seen for one frame), keysReleasedInFrame
	 * becomes 256, and keysPressed drops to 0 for the next frame.
	 */
	private synchronized void updateKeyState() {
		keysHeldLastFrame = keysHeld;
		keysHeld = keysPressed;
		keysReleasedInFrame = keysReleasedLatch;
		keysPressed &= ~keysReleased;
		keysReleased = 0;
		keysReleasedLatch = 0;
	}

	// Fixed-point values carry 8 fractional bits
	public static int fromFixed(int fixed) {
		return fixed >> 8;
	}

	public static int toFixed(int i) {
		return i << 8;
	}

	/**
	 * Converts a fixed-point world coordinate to screen pixels relative to the camera; for example
	 * wx 2560 with cameraX 4 gives 10 - 4 = 6.
	 */
	public int toScreenX(int wx) {
		return fromFixed(wx) - cameraX;
	}

	public int toScreenY(int wy) {
		return fromFixed(wy) - cameraY;
	}

	public int toWorldX(int sx) {
		return toFixed(sx + cameraX);
	}

	public int toWorldY(int sy) {
		return toFixed(sy + cameraY);
	}

	private void requestRepaint(boolean delayed) {
		// true means the scene should be drawn and the game thread waits for it; false asks only
		// for the overlays.
		repaintPending = delayed;
		repaint();
	}

	public void paint(Graphics g) {
		try
		{
			currentFont = -1;
			// Resets any translation left by the previous paint, so the centring below always
			// starts from the canvas origin.
			g.translate(-g.getTranslateX(), -g.getTranslateY());
			int h=getHeight()+1;
			int w=getWidth()+1;
			// Centres the clip area; for a 208-pixel canvas and a 128-pixel clip, (209 - 128) / 2
			// = 40, and for equal sizes the offset is 0.
			int translationY=(h-clip[3])/2;
			int translationX=(w-clip[2])/2;
			if(firstPaint && (translationY>0||translationX>0))
			{
				g.setColor(0x000000);
				g.setClip(0,0,w,h);
				g.fillRect(0,0,w,h);
				firstPaint=false;
			}
			g.translate(translationX, translationY);
			g.setClip(clip[0], clip[1], clip[2], clip[3]);
			// The scene is drawn only for repaints requested by runScene; progress-only repaints
			// keep the previous image under the bar.
			if(this.isRepaintPending())
			{
				if (currentScene != null)
					currentScene.paint(g);
				else {
					g.setColor(backgroundColor);
					g.fillRect(clip[0], clip[1], clip[2], clip[3]);
					g.setColor(0x808080);
				}
			}
			if (progress > 0) {				
				g.setClip(clip[0], clip[1], clip[2], clip[3]);
				g.setColor(0);
				g.drawRect(viewX + screenWidth / 4, viewHeight-20, screenWidth / 2, 11);
				// Inner bar width scales with progress; on a 176-pixel screen at 50 it is (88 - 2)
				// * 50 / 100 = 43.
				int barWidth = ((screenWidth / 2) - 2) * progress / 100;
				g.setColor(0x4B8525);
				g.fillRect(viewX + screenWidth / 4 + 1 + 1, viewHeight-19 + 1, barWidth, 8);
				if(loadingText!=null)
				{
					g.setColor(0);
					this.drawText(g, 0, loadingText, centerX, 16 - getFontHeight(0), Graphics.TOP | Graphics.HCENTER);
				}
			}
			if(GameView.showLoadingText)
			{
				g.setColor(0);
				this.drawText(g, 0, loadingText, centerX, 22 - getFontHeight(0), Graphics.TOP | Graphics.HCENTER);
			}
			
		}catch(Exception ex)
		{
			// Paint errors go to an alert rather than propagating, and the flag is still cleared
			// below so runScene does not stall.
			showError(ex.toString());
		}
		// Releases the spin wait in runScene.
		repaintPending = false;
	}

	public boolean isRepaintPending() {
		return repaintPending;
	}

	/**
	 * A shadowColor of -1 skips the shadow; otherwise the shadow is drawn one pixel down and right
	 * first, then the caller's colour is restored for the text.
	 */
	public void drawShadowedText(Graphics g, int fontIndex, String text, int x, int y, int anchor, int shadowColor) {
		setFontIndex(g, fontIndex);
		if (shadowColor != -1) {
			int textColor = g.getColor();
			g.setColor(shadowColor);
			g.drawString(text, x + 1, y + 1, anchor);
			g.setColor(textColor);
		}
		g.drawString(text, x, y, anchor);
	}

	public int drawShadowedLines(Graphics g, int fontIndex, String[] s, int x, int y, int anchor, int spacing, int shadowColor) {
		setFontIndex(g, fontIndex);
		if (shadowColor != -1) {
			int textColor = g.getColor();
			g.setColor(shadowColor);
			drawLines(g, fontIndex, s, x + 1, y + 1, anchor, spacing);
			g.setColor(textColor);
		}
		return drawLines(g, fontIndex, s, x, y, anchor, spacing);
	}

	public int drawShadowedGradientText(Graphics g, int fontIndex, String text, int x, int y, int anchor, int spacing, int shadowColor, int fadeStart, int fadeEnd,
			int fadeDistance, int fadeColor) {
		setFontIndex(g, fontIndex);
		if (shadowColor != -1) {
			int textColor = g.getColor();
			g.setColor(shadowColor);
			drawGradientText(g, fontIndex, text, x + 1, y + 1, anchor, spacing, fadeStart, fadeEnd, fadeDistance, fadeColor);
			g.setColor(textColor);
		}
		return drawGradientText(g, fontIndex, text, x, y, anchor, spacing, fadeStart, fadeEnd, fadeDistance, fadeColor);
	}

	public int drawShadowedGradientLines(Graphics g, int fontIndex, String[] s, int x, int y, int anchor, int spacing, int shadowColor, int fadeStart, int fadeEnd,
			int fadeDistance, int fadeColor) {
		setFontIndex(g, fontIndex);
		if (shadowColor != -1) {
			int textColor = g.getColor();
			g.setColor(shadowColor);
			drawGradientLines(g, fontIndex, s, x + 1, y + 1, anchor, spacing, fadeStart, fadeEnd, fadeDistance, fadeColor);
			g.setColor(textColor);
		}
		return drawGradientLines(g, fontIndex, s, x, y, anchor, spacing, fadeStart, fadeEnd, fadeDistance, fadeColor);
	}

	/**
	 * Lines outside the range from viewY to viewHeight are skipped but still advance y; the
	 * returned y is just below the last line, so calls can be chained.
	 */
	public int drawLines(Graphics g, int fontIndex, String[] s, int x, int y, int anchor, int spacing) {
		setFontIndex(g, fontIndex);
		for (int i = 0; i < s.length; i++) {
			if (y < viewHeight && (y + spacing) > viewY) {
				g.drawString(s[i], x, y, anchor);
			}
			y += spacing;
		}
		return y;
	}

	public void drawText(Graphics g, int fontIndex, String text, int x, int y, int anchor) {
		setFontIndex(g, fontIndex);
		g.drawString(text, x, y, anchor);
	}

	public void drawChar(Graphics g, int fontIndex, char ch, int x, int y, int anchor) {
		setFontIndex(g, fontIndex);
		g.drawChar(ch, x, y, anchor);
	}

	/**
	 * Colours the text by its distance from the fade band edges, then restores the caller's colour
	 * and returns the next line's y.
	 */
	public int drawGradientText(Graphics g, int fontIndex, String text, int x, int y, int anchor, int spacing, int fadeStart, int fadeEnd, int fadeDistance,
			int fadeColor) {
		setFontIndex(g, fontIndex);
		int textColor = g.getColor();
		g.setColor(fadeColor(y, spacing, fadeStart, fadeEnd, fadeDistance, textColor, fadeColor));
		g.drawString(text, x, y, anchor);
		g.setColor(textColor);
		return y + spacing;
	}

	public int drawGradientLines(Graphics g, int fontIndex, String[] s, int x, int y, int anchor, int spacing, int fadeStart, int fadeEnd, int fadeDistance,
			int fadeColor) {
		setFontIndex(g, fontIndex);
		int textColor = g.getColor();
		for (int i = 0; i < s.length; i++) {
			// Lines lying wholly outside the band from fadeStart to fadeEnd are not drawn, but y
			// still advances.
			if (y < fadeEnd && (y + spacing) > fadeStart) {
				g.setColor(fadeColor(y, spacing, fadeStart, fadeEnd, fadeDistance, textColor, fadeColor));
				g.drawString(s[i], x, y, anchor);
				g.setColor(textColor);
			}
			y += spacing;
		}
		return y;
	}

	/**
	 * alpha 255 gives color1 and 0 gives color2; each channel is rounded down separately, so red
	 * 0xFF0000 with blue 0x0000FF at 128 gives 0x80007F.
	 */
	private static int blendColor(int rgbColor1, int rgbColor2, int alpha) {
		int blend1 = alpha;
		int blend2 = 255 - blend1;
		int r = ((((rgbColor1 >>> 16) & 0xFF) * blend1) / 255) + ((((rgbColor2 >>> 16) & 0xFF) * blend2) / 255);
		int g = ((((rgbColor1 >>> 8) & 0xFF) * blend1) / 255) + ((((rgbColor2 >>> 8) & 0xFF) * blend2) / 255);
		int b = (((rgbColor1 & 0xFF) * blend1) / 255) + (((rgbColor2 & 0xFF) * blend2) / 255);
		return (r << 16) | (g << 8) | (b << 0);
	}

	/**
	 * fade is the distance into the band from its nearer edge. With band 0 to 100, fadeDistance
	 * 20, spacing 10 and y 5: inFade is 15 and outFade is 95, so alpha is 15 * 255 / 20 = 191.
	 */
	private static int fadeColor(int y, int spacing, int fadeStart, int fadeEnd, int fadeDistance, int color1, int color2) {
		int inFade = (y + spacing) - fadeStart;
		int outFade = -(y - fadeEnd);
		int fade = Math.min(inFade, outFade);
		if (fade <= 0)
			return color2;
		if (fade >= fadeDistance)
			return color1;
		return blendColor(color1, color2, fade * 255 / fadeDistance);
	}

	/**
	 * Moves end back to earlier spaces until the substring fits; if no space lies after start, it
	 * returns end even though the text is too wide, so a single long word is left on one line.
	 */
	private int findWrapEnd(String text, int start, int end, int width, Font font) {
		while (true) {
			int len = end - start;
			int w = font.substringWidth(text, start, len);
			if (w <= width)
				break;
			int newEnd = text.lastIndexOf(' ', end - 1);
			if (newEnd > start) {
				end = newEnd;
			} else {
				break;
			}
		}
		return end;
	}

	/**
	 * Must follow exactly the same steps as wrapText, because wrapText sizes its array from this
	 * count.
	 */
	private int countWrappedLines(String text, int fontIndex, int width) {
		int count = 0;
		int nl = -1;
		do {
			int start = nl + 1;
			nl = text.indexOf('\n', start);
			if (nl == -1)
				nl = text.length();
			while (true) {
				int ws = findWrapEnd(text, start, nl, width, fonts[fontIndex]);
				if (ws >= nl)
					break;
				start = ws + 1;
				++count;
			}
			++count;
		} while (nl < text.length());
		return count;
	}

	/**
	 * Splits at each '\n', then at spaces found by findWrapEnd, and drops the space at each break;
	 * empty text gives one empty line, and a trailing '\n' adds a final empty line.
	 */
	public String[] wrapText(String text, int fontIndex, int width) {
		String[] lines = new String[countWrappedLines(text, fontIndex, width)];
		int count = 0;
		int nl = -1;
		do {
			int start = nl + 1;
			nl = text.indexOf('\n', start);
			if (nl == -1)
				nl = text.length();
			while (true) {
				int ws = findWrapEnd(text, start, nl, width, fonts[fontIndex]);
				if(ws>=nl)
					break;
				lines[count++] = text.substring(start, ws);
				start = ws + 1;
			}
			lines[count++] = text.substring(start, nl);
		} while (nl < text.length());
		return lines;
	}
	public static void showError(String text)
	{
		Alert a=new Alert(null, text, null, AlertType.ERROR);
		a.setTimeout(Alert.FOREVER);
		// The alert has no timeout and returns to the current screen when dismissed; the caller is
		// then blocked for one second.
		Display.getDisplay(DragonSlayerJR.instance).setCurrent(a, Display.getDisplay(DragonSlayerJR.instance).getCurrent());
		try{Thread.sleep(1000);}catch(InterruptedException e){}
	}
}
