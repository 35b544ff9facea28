import javax.microedition.lcdui.Image;

public interface FontResources {

   Image whiteFontImage = ImageLoader.loadImage("/text/font_white.png");
   MainScreen screen = createScreen();

   static MainScreen createScreen() {
      ImageLoader.loadImage("/text/font_red.png");
      ImageLoader.loadImage("/text/font_black.png");
      
      return new MainScreen(UraniumIncMIDlet.instance);
   }
}
