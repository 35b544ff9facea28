/*
 * Application entry point that builds the shared game objects and publishes them in static fields
 * for other classes to reach. The constructor sets instance first, creates the password box and
 * save manager, loads and parses the save, loads the font, then builds the screens and shows the
 * game canvas. startApp and pauseApp do nothing, so all setup happens at construction. destroyApp
 * closes whichever audio players were created.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class UraniumIncMIDlet extends MIDlet implements FontResources {

    public static UraniumIncMIDlet instance;

	public static SaveManager saveManager;

    public PasswordBox passwordBox;
    
    public static GameCanvas gameCanvas;
	
	public static CargoGameScreen menuScreen;

	public static GameScreen gameScreen;
		
    public static Display display;

    public GameDataStore dataStore;

    public CountryScreen countryScreen;

    public static String inputText = "";

    public static String labelText = "";

    public static String nameText = "";

	public static GameState loadingScreen;

	public static ImagePixels imagePixels;
	
    static BitmapFont fontRenderer;

    /**
     * Three colour pairs handed to BitmapFont.load.
     */
    private static final int[][] fontColors = new int[][]{{15461132, 0}, {0, 0}, {16777215, 0}};

    public UraniumIncMIDlet() {
    	
        instance = this;
                
        this.passwordBox = new PasswordBox(this);
        
		saveManager = new SaveManager(instance);
                
        display = Display.getDisplay(this);
        
        TextRenderer.loadImages();
        
       try {
          
          // A failed save parse or font load is only logged; construction continues, so fields
          // parsed before the failure keep their values and the rest keep their defaults.
          saveManager.saveCode = saveManager.loadSaveData();
          saveManager.parseSaveCode(saveManager.saveCode);

          fontRenderer = BitmapFont.load("/text_N60.fnt", fontColors);
          
       } catch (Exception e) {
          System.out.println("Exception while loading font images...");
       }
       
       loadingScreen = new GameState(); 	
       menuScreen = new CargoGameScreen();
       gameScreen = new GameScreen();
       // The menu screen must exist before the canvas, since it is the canvas's first screen.
       gameCanvas = new GameCanvas(menuScreen, null);

       imagePixels = new ImagePixels(); 
       
       dataStore = new GameDataStore();
       
       display.setCurrent(gameCanvas);
    }

    protected void destroyApp(boolean force) {
    	// Each player is checked for null because it may never have been created before exit.
    	if(menuScreen.player!=null) menuScreen.player.close();
    	if(gameScreen.bgMusicPlayer!=null) gameScreen.bgMusicPlayer.close();
    	if(gameScreen.correctPlayer!=null) gameScreen.correctPlayer.close();
    	if(gameScreen.angryPlayer!=null) gameScreen.angryPlayer.close();
    }

	
    protected void pauseApp() {
    }
	
    protected void startApp() {
    }

}
