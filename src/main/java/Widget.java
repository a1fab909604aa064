/*
 * Base for screen elements: it holds visible, enabled, alive and active flags with getters,
 * setters for enabled and alive, and empty update, paint and reset for subclasses to override.
 */
import javax.microedition.lcdui.Graphics;

public abstract class Widget
{
	//---- Fields ----------------------------------------------------------

	public boolean visible = false;
	public boolean enabled = true;
	/**
	 * A scene runs while alive is true, and a Sprite paints only then.
	 */
	public boolean alive = false;
	public boolean active = false;
	
	//---- Methods ---------------------------------------------------------
	
	public void update()
	{
	}
	
	public void paint(Graphics g)
	{
	}
	
	public void reset()
	{
	}
	
	public boolean isVisible()
	{
		return visible;
	}
	
	public boolean isEnabled()
	{
		return enabled;
	}
	
	public void setEnabled(boolean enabled)
	{
		this.enabled = enabled;
	}
	
	public boolean isAlive()
	{
		return alive;
	}

	public boolean isActive()
	{
		return active;
	}

	public void setAlive(boolean alive)
	{
		this.alive = alive;
	}
	
	public int getBackgroundColor()
	{
		// Default background colour for any subclass that does not override it.
		return 0x808080;
	}
}
