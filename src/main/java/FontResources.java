/*
 * Loads the font images and builds one shared MainScreen from UraniumIncMIDlet.instance, which
 * must be set before these fields first initialise.
 */
import javax.microedition.lcdui.Image;

public interface FontResources {

   Image whiteFontImage = ImageLoader.loadImage("/text/font_white.png");
   MainScreen fontWriter = createFontWriter();

   static MainScreen createFontWriter() {
      ImageLoader.loadImage("/text/font_red.png");
      ImageLoader.loadImage("/text/font_black.png");
      
      return new MainScreen(UraniumIncMIDlet.instance);
   }
}
