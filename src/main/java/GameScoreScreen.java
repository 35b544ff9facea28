/*
 * Downloads a global high-score list over HTTP on a background thread and draws up to five name
 * and score rows over the menu's background image. The constructor, and onShow after a hide, start
 * a worker that loops every 60 ms and downloads only on a tick where state is 1. The body is read
 * into response, then parseEntries splits it into entries and count, which render reads. onHide
 * clears worker to end the loop, and the exit keys close the connection and switch back to the
 * menu screen.
 */
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

final class GameScoreScreen extends Layer implements Runnable {
  private int count;
  private String[] entries;
  private HttpConnection connection;
  private String response;
  int state;
  /**
   * run keeps looping only while this field refers to its own thread, so clearing or replacing it
   * stops the older thread after its current tick.
   */
  private volatile Thread worker;
  private CargoGameScreen menu;

  GameScoreScreen(CargoGameScreen menu) {
    this.menu = menu;
    state = 0;
    worker = new Thread(this);
    worker.start();
  }

  // Entries are separated by "~~"; the entry count follows the last '{'.
  private void parseEntries() {
    // Example: "ann-50~~bob-40~~{2" gives total 2 and two separators, so parsed is {"ann-50",
    // "bob-40"} and response is left as "{2". Once v reaches total - 1 it stops advancing, so any
    // extra segments overwrite the last slot. If parsing throws, entries and count keep their
    // previous values.
    try {
      int total = Integer.parseInt(response.substring(response.indexOf('{') + 1, response.length()));
      int separators = 0;
      for (int i = response.indexOf("~~"); i != -1; i = response.indexOf("~~", i + 2)) {
        separators++;
      }
      // The count is capped at the number of separators found and floored at zero, so the array is
      // never larger than the segments available.
      if (total > separators) {
        total = separators;
      }
      if (total < 0) {
        total = 0;
      }
      String[] parsed = new String[total];
      int v = 0;
      while (response.indexOf("~~") != -1) {
        if (v < total) {
          parsed[v] = response.substring(0, response.indexOf("~~"));
        }
        response = response.substring(response.indexOf("~~") + 2);
        if (v < total - 1) {
          v++;
        }
      }
      entries = parsed;
      count = total;
      return;
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  public final void run() {
    // The loop ends once onHide clears worker or a new thread replaces it.
    while (worker == Thread.currentThread()) {
      if (state == 1) {
        InputStream inputStream = null;
        try {
          this.response = "";
          connection = (HttpConnection) Connector.open("http://www.scores.example/backend/globalhighscore1.asp?game=UraniumInc&series=N60&top=10");
          inputStream = connection.openInputStream();
          connection.getType();
          connection.getLength();
          connection.getResponseCode();
          int c;
          while ((c = inputStream.read()) != -1) {
            // Each byte becomes one char, with no charset decoding.
            response += (char) c;
          }
          parseEntries();
        } catch (Exception ex) {
          menu.state = 2;
          UraniumIncMIDlet.display.setCurrent(null);
          ex.printStackTrace();
        } finally {
          if (inputStream != null) {
            try {
              inputStream.close();
            } catch (Exception ex) {
            }
          }
          if (connection != null) {
            try {
              connection.close();
            } catch (Exception ex) {
            }
          }
        }
      }
      // After a download on state 1, state moves to 2 and keeps rising while positive, so one
      // setting of state to 1 produces one download.
      if (state > 0) {
        state += 1;
      }
      try {
        Thread.sleep(60);
      } catch (InterruptedException ex) {
        ex.printStackTrace();
      }
    }
  }

  public final void onShow() {
    // The constructor already started a thread, so a new one is made only when onHide has cleared
    // it.
    if (worker == null) {
      worker = new Thread(this);
      worker.start();
    }
    menu.loadImages();
  }

  public final void render(Graphics g) {
    g.setClip(0, 0, 320, 240);
    g.drawImage(menu.menuImage, 0, 0, Graphics.TOP | Graphics.LEFT);
    g.setColor(16777215);
    g.drawRect(66, 108, 164, 109);
    g.setColor(0);
    g.fillRect(66 + 1, 109, 163, 18);
    g.setColor(4079166);
    for (int i = 0; i < 3; i++) {
      // Stripe tops are 86 + 36i - 15 + 56, giving 127, 163 and 199, and the second loop gives 145
      // and 181, so the two colours alternate in 18-pixel rows below the header.
      g.fillRect(66 + 1, 86 + (i * 18 << 1) - 15 + 56, 163, 18);
    }
    g.setColor(2763306);
    for (int i = 0; i < 2; i++) {
      g.fillRect(66 + 1, 104 + (i * 18 << 1) - 15 + 56, 163, 18);
    }
    UraniumIncMIDlet.fontRenderer.drawString(g, "Name", 66 + 15, 117, Graphics.TOP | Graphics.LEFT);
    UraniumIncMIDlet.fontRenderer.drawString(g, "Score", 139 + 26, 117, Graphics.TOP | Graphics.LEFT);
    g.setColor(16777215);
    g.drawLine(139, 108, 139, 216);
    UraniumIncMIDlet.fontRenderer.drawString(g, "GLOBAL SCORECARD", 239 - 79, 93, Graphics.TOP | Graphics.HCENTER);
    for (int i = 0; i < count; i++) {
      // Only the first five entries are drawn. A name ends at the first ',' if there is one,
      // otherwise at the first '-', and the score is the text after the first '-'; "ann-50" draws
      // "ann" and "50" at y = 131 for i = 0.
      if (i < 5) {
        if (entries[i].indexOf(",") != -1) {
          UraniumIncMIDlet.fontRenderer.drawString(g, entries[i].substring(0, entries[i].indexOf(",")), 66 + 8, 90 + i * 18 - 15 + 56, Graphics.TOP | Graphics.LEFT);
        } else {
          UraniumIncMIDlet.fontRenderer.drawString(g, entries[i].substring(0, entries[i].indexOf("-")), 66 + 8, 90 + i * 18 - 15 + 56, Graphics.TOP | Graphics.LEFT);
        }
        UraniumIncMIDlet.fontRenderer.drawString(g, entries[i].substring(entries[i].indexOf("-") + 1), 139 + 34, 90 + i * 18 - 15 + 56, Graphics.TOP | Graphics.LEFT);
      }
    }
    g.setColor(0);
    g.fillRect(0, 225, 320, 15);
    UraniumIncMIDlet.fontRenderer.drawString(g, "Back(#)", 315, 235, Graphics.BOTTOM | Graphics.RIGHT);
  }

  /**
   * Codes -7 and -5 and the '#' and '5' keys return to the menu, and the remaining keys do
   * nothing.
   */
  public final void onUpdate(int key) {
    switch (key) {
      case -7:
      case -5:
      case Canvas.KEY_POUND:
      case Canvas.KEY_NUM5:
        try {
          if (connection != null) {
            connection.close();
          }
          System.gc();
          menu.state = 2;
          GameCanvas.changeScreen(UraniumIncMIDlet.menuScreen, false, true, true);
          return;
        } catch (Exception ex) {
          ex.printStackTrace();
        }
        break;
      case -2:
      case Canvas.KEY_NUM8:
        return;
      case -1:
      case Canvas.KEY_NUM2:
        return;
      case Canvas.KEY_STAR:
        return;
      default:
        break;
    }
  }

  public final void onHide() {
    worker = null;
    menu.releaseImages();
  }
}
