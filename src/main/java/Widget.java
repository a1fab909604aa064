import javax.microedition.lcdui.Graphics;

/**
 * Base for screen elements; every hook does nothing by default.
 */
public abstract class Widget
{
	//---- Fields ----------------------------------------------------------

	public boolean visible = false;
	public boolean enabled = true;
	/**
	 * Meaning depends on the subclass: Sprite paints only while done is true.
	 */
	public boolean done = false;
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
	
	public boolean isDone()
	{
		return done;
	}

	public boolean isActive()
	{
		return active;
	}

	public void setDone(boolean done)
	{
		this.done = done;
	}
	
	public int getBackgroundColor()
	{
		return 0x808080;
	}
}
