/*
 * Animates and draws one sprite built from a ResourceLoader sprite array, keeping position and
 * velocity in the form GameView converts for the screen. update steps frameIndex through the
 * frames or through sequence, then moves by the velocity; paint draws the current frame at its
 * offset, or repeats it across the view when tiled. Rectangle tests build on getFrameBounds and
 * getFrameOffset, which fall back from per-frame rects to the sprite's size. With useAltFrames
 * set, only the images come from altFrames.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Sprite extends Widget
{
	public Object[] frames;
	/**
	 * Second sprite array whose images stand in for those of frames while useAltFrames is set;
	 * only its image slot is read.
	 */
	public Object[] altFrames;
	public boolean useAltFrames = false;

	/**
	 * Position in the form GameView converts with toScreenX and fromFixed; update adds the
	 * velocities to it on each call.
	 */
	public int x, y;

	public int velocityX, velocityY;

	public int frameTick, frameIndex;

	public boolean tiled;

	/**
	 * Optional list of frame numbers played in order; frameIndex then indexes this list, and
	 * setFrames clears it.
	 */
	public byte[] sequence;

	public int ticksPerFrame;

	//-------------------------------------------------------------------------

	public Sprite()
	{
		initialize();
	}

	//-------------------------------------------------------------------------

	public Sprite(Object[] frames)
	{
		this();
		// Marks the sprite as drawable; paint and isDrawable need alive to be true.
		setAlive(true);
		setFrames(frames);
	}

	//-------------------------------------------------------------------------

	public void assignAltFrames(Object[] altFrames)
	{
		setAltFrames(altFrames);
	}

	//-------------------------------------------------------------------------

	public void setFrames(Object[] frames)
	{
		this.frames = frames;
		frameTick = 0;
		sequence = null;
		frameIndex = 0;
	}

	//-------------------------------------------------------------------------

	public void setAltFrames(Object[] altFrames)
	{
		this.altFrames = altFrames;
		frameTick = 0;
		sequence = null;
		frameIndex = 0;
	}
	
	//-------------------------------------------------------------------------

	public Object[] getFrames()
	{
		return this.frames;
	}

	//-------------------------------------------------------------------------

	public void initialize()
	{
		x = 0;
		y = 0;
		velocityX = 0;
		velocityY = 0;
		alive = false;
		frameTick = 0;
		frameIndex = 0;
		sequence = null;
		// 256 matches the tick step in update, giving one frame per update.
		ticksPerFrame = 256;
	}

	//-------------------------------------------------------------------------

	public void setPosition(int x, int y)
	{
		this.x = x;
		this.y = y;
	}

	//-------------------------------------------------------------------------
    
	/**
	 * set current frame
	 * @param frame
	 */
    public void setFrame(final int frame)
    {
        // Without a sequence, a negative frame is still stored after the console warning;
        // drawFrameAt then draws nothing and the rect getters return GameView.CLIP_DEFAULT.
        frameIndex = frame;
        if(frame<0) System.out.println("Frame er mindre end 0!!");
    }

	//-------------------------------------------------------------------------

	public void update()
	{
		// frameTick gains 256 per update, so ticksPerFrame 256 steps one frame per update, 512 one
		// frame every second update and 128 two frames per update; zero or less stops the
		// animation but not the movement.
		if (ticksPerFrame > 0)
		{
		    frameTick += 256;
			int n = frameTick / ticksPerFrame;

			if (n > 0)
			{
				frameIndex += n;
				// Wraps over the sequence length when one is set, and otherwise over the frame
				// count.
				frameIndex %= (sequence == null ? getFrameCount() : sequence.length);
				frameTick = 0;
			}
		}

		x += velocityX;
		y += velocityY;
	}

	//-------------------------------------------------------------------------

	public int getFrame()
	{
		return (sequence == null ? frameIndex : sequence[frameIndex]);
	}

	//-------------------------------------------------------------------------

	public void drawBounds(Graphics g)
	{
		if (isDrawable())
		{
			GameView view = GameView.getInstance();
			int[] bounds = getFrameBounds(getFrame());
			int sx = bounds[0] + view.toScreenX(x);
			int sy = bounds[1] + view.toScreenY(y);
			int oldColor = g.getColor();

			g.setColor(0xff0000);
			g.drawRect(sx, sy, bounds[2], bounds[3]);
			g.setColor(oldColor);
		}
	}

	//-------------------------------------------------------------------------

	public void drawFrameAt(Graphics g, int screenX, int screenY)
	{
		final int frame = getFrame();
		if (frame >= 0)
		{
			final int[] location = getFrameOffset(frame);
			if (!useAltFrames)
			{
				g.drawImage(getFrameImage(frame),
						screenX + location[0], screenY + location[1], 0);
			}
			else
			{
				// With alternate frames only the y offset is applied; the image is drawn at
				// screenX itself.
				g.drawImage(getFrameImage(frame),
						screenX, screenY + location[1], 0);
			}
		}		
	}

	//-------------------------------------------------------------------------

	public void drawTiled(Graphics g, int screenX, int screenY)
	{
		GameView view = GameView.getInstance();
		int width = getWidth();

		// Starts at the tile edge in line with screenX at or left of 0, so tiles line up with the
		// scroll and fill across viewWidth.
		for (int x = ((screenX % width) - width) % width; x < view.viewWidth; x += width)
		{
			// With width 64 and screenX 100 the start is (36 - 64) % 64 = -28, so tiles land at
			// -28, 36, 100 and on while below viewWidth.
			drawFrameAt(g, x, screenY);
		}
	}

	//-------------------------------------------------------------------------

	public void paint(Graphics g)
	{
		if (!isAlive())
		{
			return;
		}

		GameView view = GameView.getInstance();
		final int screenX = view.toScreenX(x);
		final int screenY = view.toScreenY(y);

		if (tiled)
		{
			drawTiled(g, screenX, screenY);
		}
		else
		{
			drawFrameAt(g, screenX, screenY);
		}
	}

	//-------------------------------------------------------------------------

	public int getWidth()
	{
		// Width comes from the sprite's size slot, not from the current frame's image.
		return ((int[])frames[ResourceLoader.SPRITE_SIZE])[2];
	}

	//-------------------------------------------------------------------------

	public int getHeight()
	{
		return ((int[])frames[ResourceLoader.SPRITE_SIZE])[3];
	}

	//-------------------------------------------------------------------------

	/** @return The center 'x' coordinate (not the clipping rectangle's center) */

	public int getCenterX()
	{
		return x + GameView.toFixed(getWidth()/2);
	}

	//-------------------------------------------------------------------------

	/** @return The center 'y' coordinate (not the clipping rectangle's center) */

	public int getCenterY()
	{
		return y + GameView.toFixed(getHeight()/2);
	}

	//-------------------------------------------------------------------------

	public int getFrameCount()
	{
		// Counts the main frames even while alternate images are drawn.
		return ((Image[])frames[ResourceLoader.SPRITE_FRAMES]).length;
	}

	//-------------------------------------------------------------------------

	/** Return the image of the given frame, taken from the alternate frames
	 * when those are in use.
	 * 
	 * @return The image.
	 */
	
	public Image getFrameImage(final int frameIndex)
	{
		if (!useAltFrames)
		{
			return ((Image[])frames[ResourceLoader.SPRITE_FRAMES])[frameIndex];
		}
		else
		{
			return ((Image[])altFrames[ResourceLoader.SPRITE_FRAMES])[frameIndex];
		}
	}

	//-------------------------------------------------------------------------

	/** Return the offset rectangle of the specified animation frame, or the
	 * sprite's size rectangle if the frame has none.
	 * 
	 * @param frameIndex	Zero-based index of the animation frame.
	 * @return				The rectangle.
	 */

	public int[] getFrameOffset(int frameIndex)
	{
		if (frameIndex >= 0)
		{
			if (frames[ResourceLoader.SPRITE_OFFSETS] != null)
			{
				int[] clip = ((int[][])frames[ResourceLoader.SPRITE_OFFSETS])[frameIndex];
				
				if (clip != null)
				{
					return clip;
				}
			}
			return (int[])frames[ResourceLoader.SPRITE_SIZE];
		}
		return GameView.CLIP_DEFAULT;
	}

	//-------------------------------------------------------------------------

	public int[] getFrameBounds(int frameIndex)
	{
		if (frameIndex >= 0)
		{
			if (frames[ResourceLoader.SPRITE_EXTENTS] != null)
			{
				int[] extent = ((int[][])frames[ResourceLoader.SPRITE_EXTENTS])[frameIndex];

				if (extent != null)
				{
					return extent;
				}
			}
			// Falls back from the frame's extents to its offset rect, and from there to the whole
			// sprite's size rect.
			return getFrameOffset(frameIndex);
		}
		return GameView.CLIP_DEFAULT;
	}

	//-------------------------------------------------------------------------

	public boolean isDrawable()
	{
		int[] bounds = getFrameBounds(getFrame());
		// A frame whose bounds have zero width or height counts as not drawable, so findCollision
		// passes over it.
		return (isAlive() && bounds[2] > 0 && bounds[3] > 0);
	}

	//-------------------------------------------------------------------------

	public int findCollision(Sprite[] sprites, int searchFrom)
	{
		int[] bounds = getFrameBounds(getFrame());
		int x1 = bounds[0] + GameView.fromFixed(x);
		int y1 = bounds[1] + GameView.fromFixed(y);
		int x2 = x1 + bounds[2];
		int y2 = y1 + bounds[3];

		// Returns the first overlapping drawable sprite at or after searchFrom, or -1; this sprite
		// itself is not skipped, so if it sits in the range it matches itself.
		for (int i = searchFrom; i < sprites.length; i++)
		{
			if (sprites[i].isDrawable())
			{
				int[] otherBounds = sprites[i].getFrameBounds(sprites[i].getFrame());
				int ox1 = otherBounds[0] + GameView.fromFixed(sprites[i].x);
				int oy1 = otherBounds[1] + GameView.fromFixed(sprites[i].y);
				int ox2 = ox1 + otherBounds[2];
				int oy2 = oy1 + otherBounds[3];

				if (rectsOverlap(x1, y1, x2, y2, ox1, oy1, ox2, oy2))
				{
					return i;
				}
			}
		}
		return -1;
	}

	//-------------------------------------------------------------------------

	public boolean collidesWith(Sprite other)
	{
		int[] bounds = getFrameBounds(getFrame());
		int x1 = bounds[0] + GameView.fromFixed(x);
		int y1 = bounds[1] + GameView.fromFixed(y);
		int x2 = x1 + bounds[2];
		int y2 = y1 + bounds[3];
		int[] otherBounds = other.getFrameBounds(other.getFrame());
		int ox1 = otherBounds[0] + GameView.fromFixed(other.x);
		int oy1 = otherBounds[1] + GameView.fromFixed(other.y);
		int ox2 = ox1 + otherBounds[2];
		int oy2 = oy1 + otherBounds[3];
		
		return rectsOverlap(x1, y1, x2, y2, ox1, oy1, ox2, oy2);
	}

	//-------------------------------------------------------------------------

	public static boolean rectsOverlap(final int ax1, final int ay1, final int ax2,
			final int ay2, final int bx1, final int by1, final int bx2, final int by2)
	{
		// Edges are inclusive and x2 is x1 plus width, so rectangles that just touch count: a box
		// from 0 with width 10 overlaps one starting at 10.
		return (ax1 <= bx2) && (ax2 >= bx1) && (ay1 <= by2) && (ay2 >= by1);
	}

	//-------------------------------------------------------------------------

	public static boolean withinRadius(final int ax, final int ay,
			final int bx, final int by, final int radius)
	{
		// Compares the squared distance with the squared radius, so no square root is taken; a
		// point exactly on the radius counts.
		return ((ax-bx) * (ax-bx) + (ay-by) * (ay-by)
			<= radius * radius);
	}

	//-------------------------------------------------------------------------

	public boolean withinRadiusOf(final Sprite other, final int radius)
	{
		// Uses the sprites' centres, so radius is in the same units as x and y.
		return withinRadius(getCenterX(), getCenterY(),
			other.getCenterX(), other.getCenterY(), radius);
	}

	//-------------------------------------------------------------------------

	public boolean collidesWithViewport()
	{
		final GameView view = GameView.getInstance();
		final int frame = getFrame();
		final int[] off = getFrameOffset(frame);
		// Tests the offset rect against the view clip in screen coordinates, unlike the collision
		// methods, which use extents and fromFixed.
		final int x1 = off[0] + view.toScreenX(x);
		final int y1 = off[1] + view.toScreenY(y);
		final int x2 = x1 + off[2];
		final int y2 = y1 + off[3];
		final int[] vp = view.getClip();
		final int vpx1 = vp[0];
		final int vpy1 = vp[1];
		final int vpx2 = vpx1 + vp[2];
		final int vpy2 = vpy1 + vp[3];

		return rectsOverlap(x1, y1, x2, y2, vpx1, vpy1, vpx2, vpy2);
	}

	//-------------------------------------------------------------------------

	public void reset()
	{
		// Frames must be set again before any drawing or size query, since all of them read
		// frames.
		frames = null;
		sequence = null;
	}

	public void setMirrored(boolean value)
	{
		// Switches drawing to the altFrames images, and drawFrameAt then drops the x offset.
		useAltFrames = value;
	}
}
