/*
 * Loads images from resource paths and prints each attempt's sequence number with whether it
 * loaded.
 */
import java.io.IOException;

import javax.microedition.lcdui.Image;

// Logs every image load attempt with a running count
public final class ImageLoader {
  private static int loadCount = 0;
  public static final Image loadImage(String path) {
    Image image;
    try {
      // The counter rises before the attempt, so failed loads are numbered too. An IOException
      // makes the method return null instead of throwing.
      loadCount++;
      image = Image.createImage(path);
      System.out.println(loadCount + "." + path + "\t loaded");
    } catch (IOException ex) {
      image = null;
      System.out.println(loadCount + "." + path + "\t load failed");
    }
    return image;
  }
}
