/*
 * Runs a full-screen picker where left/right steps through the alphabet and up/down through that
 * letter's countries. paint draws from the two shared indexes that keyPressed changes. A thread
 * from start repaints every 100 ms until stop clears it, and confirming a country hands it to the
 * MIDlet.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;

public final class CountryScreen extends Canvas implements Runnable
{

	/**
	 * letterIndex picks a row (0–25, matching alphabet). countryIndex picks an entry in that row
	 * and is reset to 0 on every letter change, so it never points past a shorter row.
	 */
	private int letterIndex, countryIndex;

	/**
	 * There is one row per letter a–z, and every row ends with "other". The w and x rows hold only
	 * that entry, so no row is empty and index 0 is valid in each.
	 */
	private String countries[][];

	public CountryScreen()
	{
		
		midlet = UraniumIncMIDlet.instance;

		setFullScreenMode(true);
        Display.getDisplay(midlet).setCurrent(this);
		
		countries = new String[][] {
			{"Algeria", "Argentina", "Armenia", "Australia", "Austria", "Azerbaijan", "other"},
			{"Bahrain", "Bangladesh", "Belgium", "Bolivia", "Bosnia", "Botswana", "Brazil", "Brunei", "Bulgaria", "other"},
			{"Cambodia", "Canada", "Chile", "China", "Colombia", "Croatia", "Cuba", "Cyprus", "Czech Republic", "other"},
			{"Denmark", "other"},
			{"Ecuador", "Egypt", "Estonia", "Ethiopia", "other"},
			{"Finland", "France", "other"},
			{"Germany", "Ghana", "Greece", "other"},
			{"Hong Kong", "Hungary", "other"},
			{"India", "Indonesia", "Iran", "Ireland", "Israel", "Italy", "other"},
			{"Jamaica", "Japan", "Jordan", "other"},
			{"Kazakhstan", "Kenya", "Kuwait", "other"},
			{"Latvia", "Lebanon", "Libya", "Lithuania", "other"},
			{"Macao", "Macedonia", "Malaysia", "Mauritius", "Mexico", "Morocco", "other"},
			{"Namibia", "Nepal", "Netherlands", "New Zealand", "Nigeria", "Norway", "other"},
			{"Oman", "other"},
			{"Pakistan", "Paraguay", "Peru", "Philippines", "Poland", "Portugal", "other"},
			{"Qatar", "other"},
			{"Romania", "Russia", "other"},
			{"Saudi Arabia", "Serbia", "Singapore", "Slovakia", "Slovenia", "South Africa", "Spain", "Sri Lanka", "Sweden", "Switzerland", "Syria", "other"},
			{"Taiwan", "Tanzania", "Thailand", "Turkey", "other"},						
			{"Uganda", "Ukraine", "United Arab Emirates", "United Kingdom", "United States", "Uruguay", "other"},
			{"Venezuela", "Vietnam", "other"},
			{"other"},
			{"other"},
			{"Yemen", "other"},
			{"Zambia", "Zimbabwe", "other"},
				
		};

	
	}

    private volatile Thread thread;

    private String alphabet[] = new String[]{
		"a", "b", "c", "d", "e", "f", "g", "h", "i", "j", "k", "l", "m", "n", "o", "p", "q", "r",
		"s", "t", "u", "v", "w", "x", "y", "z"
	};

	private UraniumIncMIDlet midlet;

	protected final void paint(Graphics g)
	{
		// Blacks out a 320x270 area before drawing the title and the bracket marks either side of
		// the letter strip.
		g.setClip(0, 0, 320, 270);
		g.setColor(0, 0, 0);
		g.fillRect(0, 0, 320, 270);
		
		TextRenderer.drawUpperText(g, "select your country", 160, 10, 20, 0, TextRenderer.menuWhiteImage);
		
		TextRenderer.drawUpperText(g, "{", 10, 30, 20, 0, TextRenderer.menuWhiteImage);
		TextRenderer.drawUpperText(g, "}", 311, 30, 20, 0, TextRenderer.menuWhiteImage);
	
		for(int i = 0;  i < 8 ; i++)
		{
			// Only eight letters are drawn. While the selection is in a–h, the strip shows a–h.
			// Past that it scrolls so the selection sits in the last slot.
			if(letterIndex < 8)
			{			
				if(i == letterIndex)
					TextRenderer.drawUpperText(g, alphabet[i], 48 + (i*10), 30, 20, 0, TextRenderer.menuWhiteImage);
				else
					TextRenderer.drawUpperText(g, alphabet[i], 48 + (i*10), 30, 20, 0, TextRenderer.menuBlueImage);		
			}
			else
			{
				
				// Shows letters letterIndex-7 to letterIndex. For example, letterIndex 10 ('k')
				// draws d through k with k in white. The highest index read is 7+(25-7)=25.
				if(i == 7)
					TextRenderer.drawUpperText(g, alphabet[i + (letterIndex - 7)], 48 + (i*10), 30, 20, 0, TextRenderer.menuWhiteImage);								
				else
					TextRenderer.drawUpperText(g, alphabet[i + (letterIndex -7)], 48 + (i*10), 30, 20, 0, TextRenderer.menuBlueImage);		
											
			}
		}
		
		
		// Lists the row 10 px apart from y 50. The longest row (12 entries) reaches y 160.
		for(int i = 0; i < countries[letterIndex].length ; i++)
		{	
			if(i == countryIndex)
				TextRenderer.drawUpperText(g, countries[letterIndex][i], 160, 50 + (i*10), 20, 0, TextRenderer.menuWhiteImage);
			else
				TextRenderer.drawUpperText(g, countries[letterIndex][i], 160, 50 + (i*10), 20, 0, TextRenderer.menuBlueImage);			
				
		}		
		
	}
	
		
	protected final void keyPressed(int keyCode)
	{
		switch(keyCode)
		{
		case Canvas.KEY_NUM4:
		// Each negative code is handled the same as the keypad key it is grouped with.
		case -3:
			
			// Letters wrap both ways: left from a gives z, and right from z gives a.
			if(letterIndex <= 0)
				letterIndex = 25;
			else
				letterIndex = letterIndex -1;
				
			countryIndex = 0;
			System.out.println("LEFT PRESSED...");
			break;
			
		case -4:
		case Canvas.KEY_NUM6:
			
			if(letterIndex >= 25)
				letterIndex = 0;		
			else
				letterIndex = letterIndex + 1;
			
			System.out.println("RIGHT PRESSED");
			countryIndex = 0;
			break;
		case Canvas.KEY_NUM2:
		case -1:		
			if(countryIndex <= 0)
				countryIndex = countries[letterIndex].length - 1;
			else
				countryIndex = countryIndex - 1;	

			System.out.println("UP PRESED...");

			break;
		
		case Canvas.KEY_NUM8:
		case -2:		
			if(countryIndex >= countries[letterIndex].length - 1)
				countryIndex = 0;
			else
				countryIndex = countryIndex + 1;

			System.out.println("DOWN PRESSED...");

			break;				
			
		// Stores the highlighted name in the shared static field before starting the data store,
		// then falls through to the default break.
		case -5:
		case Canvas.KEY_NUM5:		
			System.out.println("country=" + countries[letterIndex][countryIndex]);
			UraniumIncMIDlet.inputText = countries[letterIndex][countryIndex];
			midlet.dataStore.start();
		default:
			break;
			
		}		
		
	}

    public final void start()
    {
        thread = new Thread(this);
        thread.start();
    }

    public final void stop()
    {
        // run's loop exits once the field no longer holds that thread. volatile lets it see this
        // change.
        thread = null;
        System.gc();
    }

    public final void run()
    {
        do
        {
            try
            {
                // The loop repeats only while this thread is the one recorded by start. A second
                // start call therefore leaves the older thread to finish after its sleep.
                repaint();
                Thread.sleep(100L);
            }
            catch(InterruptedException interruptedexception)
            {
                interruptedexception.printStackTrace();
            }
        } while(thread == Thread.currentThread());
    }
    

}
