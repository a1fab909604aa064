import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class DragonSlayerJR extends MIDlet implements Runnable
{
	public GameScreen2 gameScreen;
	public MenuScreen menuScreen;
	public SplashScreen loadScreen;
	public GameView canvas;
	public static boolean initialized=false;
	public static int lastScore=0;
	public static int frameCount;
	public static int tickCount;
	public static DragonSlayerJR instance=null;

	public DragonSlayerJR()
	{
		
	}
	
	public void destroyApp(boolean unconditional)
	{
		Display.getDisplay(this).setCurrent(null);
		notifyDestroyed();
	}
	
	public void pauseApp()
	{
		notifyPaused();
	}

	public void initGame()
	{
		instance=this;
		canvas=new GameView();
		LanguageText.loadLanguage(0);
	}

	
	public void startApp()
	{
		// startApp runs again after every resume; the null check keeps the game thread from
		// starting twice.
		if (canvas==null)
		{
			Thread thread=new Thread(this);
			// initGame sets instance before the thread starts, since GameView.getInstance reads
			// DragonSlayerJR.instance.
			this.initGame();
			thread.start();
		}
	}

	public void run()
	{
		try
		{
			try
			{
				ResourceLoader.getInstance().load("/res/splash.pak", false);
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}
			loadScreen=new SplashScreen();
			loadScreen.loadFrames();
			GameView.getInstance().runScene(loadScreen);
			loadScreen=null;
			try
			{
				ResourceLoader.getInstance().load("/res/res.pak", true);
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}
			GameView.getInstance().setProgress(-1, true);
			// One bar per 20 pixels of screen height plus one; for a 208-pixel screen that is 11
			// bars, so barsCoveredY is 61.
			GameCanvas.barCount=GameView.screenHeight/GameCanvas.ROW_HEIGHT+1;
			GameCanvas.barsCoveredY=GameCanvas.barCount+GameCanvas.ROW_HEIGHT+30;
			GameCanvas.scrollY=GameCanvas.barsCoveredY;
			GameCanvas.targetY=0;
			menuScreen=new MenuScreen();
			menuScreen.start(false);
			// Loops between the menu scene and a game run until the menu scene finishes with
			// exitChosen set; each pass rebuilds whichever scene is needed.
			while (!menuScreen.exitChosen)
			{
				if (GameCanvas.isHighScore(lastScore))
					MenuScreen.setMenu(3);
				GameView.getInstance().runScene(menuScreen);
				if(!menuScreen.exitChosen)
				{
					lastScore=0;
					GameCanvas.targetY=0;
					GameCanvas.scrollY=GameCanvas.barsCoveredY;
					// menuScreen is already null here, so this wait never loops; the next line
					// keeps both scenes from being live at once.
					menuScreen=null;
					while(menuScreen!=null)
						System.gc();
					gameScreen=new GameScreen2();
					gameScreen.loadSprites();
					gameScreen.reset(false);
					GameScreen2.level=1;
					MenuScreen.frameCounter=0;
					GameView.showLoadingText=false;
					GameView.getInstance().runScene(gameScreen);
					Actor.grassShadowMode=true;
					Actor.groundY=Actor.unitDivisor/2;
					// Only a finished game carries its score back, so the next menu pass can check
					// it with isHighScore.
					if(GameScreen2.gameOver)
						lastScore=GameScreen2.score;
					GameCanvas.targetY=0;
					GameCanvas.scrollY=GameCanvas.barsCoveredY;
					// Recreates the menu only if nothing set menuScreen during the game run; both
					// scenes are never held together.
					if(menuScreen==null)
					{
						gameScreen=null;
						System.gc();
						menuScreen=new MenuScreen();
						menuScreen.start(false);
					}
				}
			}			
		}
		catch(Exception ex)
		{
			GameView.getInstance();
			GameView.showError(ex.toString());
			ex.printStackTrace();
		}
		// Reached both on normal exit and after an error shown in an alert, so the MIDlet always
		// ends.
		destroyApp(true);
	}
	
	public static void setSceneStatus(int status, int param)
	{
	}
}
