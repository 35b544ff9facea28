/*
 * Sends a finished game's score over HTTP on a background thread. save() creates and starts a
 * CountryScreen, and start() then launches the sending thread, stops that screen and gives the
 * display back to the game canvas. run() puts inputText and score into the request query.
 */
import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

/**
 * A finished game's score on its way to the global scorecard: save() asks the
 * player's country, start() sends country and score to the score server.
 */
public final class GameDataStore implements Runnable
{
	/**
	 * Read by run on the new thread, so it must be set before start is called.
	 */
	static int score;

	final void save()
	{
		UraniumIncMIDlet.instance.countryScreen = new CountryScreen();
		UraniumIncMIDlet.instance.countryScreen.start();
	}

	final void start()
	{
		new Thread(this).start();
		UraniumIncMIDlet.instance.countryScreen.stop();
		UraniumIncMIDlet.display.setCurrent(UraniumIncMIDlet.gameCanvas);
	}

	public final void run()
	{
		final StringBuffer url = new StringBuffer("http://www.scores.example/backend/savehighscore1.asp?game=UraniumInc&series=N60&name=");
		// Spaces become %20 and every other character is added unchanged, so "A B" is sent as
		// "A%20B".
		for (int i = 0; i < UraniumIncMIDlet.inputText.length(); i++)
		{
			final char c = UraniumIncMIDlet.inputText.charAt(i);
			if (c == ' ')
				url.append("%20");
			else
				url.append(c);
		}
		url.append("&score=").append(score);

		HttpConnection connection = null;
		try
		{
			connection = (HttpConnection) Connector.open(url.toString());
			// Asking for the response code sends the request. The code is only printed, and any
			// failure is printed in the same way.
			System.out.println("score sent: " + connection.getResponseCode());
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		finally
		{
			if (connection != null)
			{
				try
				{
					connection.close();
				}
				catch (Exception ex)
				{
				}
			}
		}
	}
}
