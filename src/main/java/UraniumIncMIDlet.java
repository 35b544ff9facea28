import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class UraniumIncMIDlet extends MIDlet implements FontResources {

    public static UraniumIncMIDlet instance;

	public static SaveManager saveManager;

    public PasswordBox passwordBox;
    
    public static GameCanvas gameCanvas;
	
	public static CargoGameScreen gameState;

	public static GameScreen storeSet;
		
    public static Display display;

    public GameDataStore mainMenu;

    public CountryScreen optionsStore;

    public static String inputText = "";

    public static String labelText = "";

    public static String nameText = "";

	public static GameState splashScreen;

	public static ImagePixels animator;
	
    static BitmapFont fontRenderer;

    private static final int[][] fontColors = new int[][]{{15461132, 0}, {0, 0}, {16777215, 0}};

    public UraniumIncMIDlet() {
    	
        instance = this;
                
        this.passwordBox = new PasswordBox(this);
        
		saveManager = new SaveManager(instance);
                
        display = Display.getDisplay(this);
        
        TextRenderer.loadImages();
        
       new MainScreen(this);
       
       try {
          
          saveManager.saveCode = saveManager.loadSaveData();
          saveManager.parseSaveCode(saveManager.saveCode);

          fontRenderer = BitmapFont.load("/text_N60.fnt", fontColors);
          
       } catch (Exception e) {
          System.out.println("Exception while loading font images...");
       }
       
       splashScreen = new GameState(); 	
       gameState = new CargoGameScreen();
       storeSet = new GameScreen();
       gameCanvas = new GameCanvas(gameState, null);

       animator = new ImagePixels(); 
       
       mainMenu = new GameDataStore();
       
       display.setCurrent(gameCanvas);
    }

    protected void destroyApp(boolean force) {
    	if(gameState.player!=null) gameState.player.close();
    	if(storeSet.bgMusicPlayer!=null) storeSet.bgMusicPlayer.close();
    	if(storeSet.correctPlayer!=null) storeSet.correctPlayer.close();
    	if(storeSet.angryPlayer!=null) storeSet.angryPlayer.close();
    }

	
    protected void pauseApp() {
    }
	
    protected void startApp() {
    }

}
