import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;

public final class CountryScreen extends Canvas implements Runnable
{

	private int countryIndex, itemIndex;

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
		g.setClip(0, 0, 320, 270);
		g.setColor(0, 0, 0);
		g.fillRect(0, 0, 320, 270);
		
		TextRenderer.drawUpperText(g, "select your country", 160, 10, 20, 0, TextRenderer.menuWhiteImage);
		
		TextRenderer.drawUpperText(g, "{", 10, 30, 20, 0, TextRenderer.menuWhiteImage);
		TextRenderer.drawUpperText(g, "}", 311, 30, 20, 0, TextRenderer.menuWhiteImage);
	
		for(int i = 0;  i < 8 ; i++)
		{
			if(countryIndex < 8)
			{			
				if(i == countryIndex)
					TextRenderer.drawUpperText(g, alphabet[i], 48 + (i*10), 30, 20, 0, TextRenderer.menuWhiteImage);
				else
					TextRenderer.drawUpperText(g, alphabet[i], 48 + (i*10), 30, 20, 0, TextRenderer.menuBlueImage);		
			}
			else
			{
				
				if(i == 7)
					TextRenderer.drawUpperText(g, alphabet[i + (countryIndex - 7)], 48 + (i*10), 30, 20, 0, TextRenderer.menuWhiteImage);								
				else
					TextRenderer.drawUpperText(g, alphabet[i + (countryIndex -7)], 48 + (i*10), 30, 20, 0, TextRenderer.menuBlueImage);		
											
			}
		}
		
		
		for(int i = 0; i < countries[countryIndex].length ; i++)
		{	
			if(i == itemIndex)
				TextRenderer.drawUpperText(g, countries[countryIndex][i], 160, 50 + (i*10), 20, 0, TextRenderer.menuWhiteImage);
			else
				TextRenderer.drawUpperText(g, countries[countryIndex][i], 160, 50 + (i*10), 20, 0, TextRenderer.menuBlueImage);			
				
		}		
		
	}
	
		
	protected final void keyPressed(int keyCode)
	{
		switch(keyCode)
		{
		case Canvas.KEY_NUM4:
		case -3:
			
			if(countryIndex <= 0)
				countryIndex = 25;
			else
				countryIndex = countryIndex -1;
				
			itemIndex = 0;
			System.out.println("LEFT PRESSED...");
			break;
			
		case -4:
		case Canvas.KEY_NUM6:
			
			if(countryIndex >= 25)
				countryIndex = 0;		
			else
				countryIndex = countryIndex + 1;
			
			System.out.println("RIGHT PRESSED");
			itemIndex = 0;
			break;
		case Canvas.KEY_NUM2:
		case -1:		
			if(itemIndex <= 0)
				itemIndex = countries[countryIndex].length - 1;
			else
				itemIndex = itemIndex - 1;	

			System.out.println("UP PRESED...");

			break;
		
		case Canvas.KEY_NUM8:
		case -2:		
			if(itemIndex >= countries[countryIndex].length - 1)
				itemIndex = 0;
			else
				itemIndex = itemIndex + 1;

			System.out.println("DOWN PRESSED...");

			break;				
			
		case -5:
		case Canvas.KEY_NUM5:		
			System.out.println("country=" + countries[countryIndex][itemIndex]);
			UraniumIncMIDlet.inputText = countries[countryIndex][itemIndex];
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
        thread = null;
        System.gc();
    }

    public final void run()
    {
        do
        {
            try
            {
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
