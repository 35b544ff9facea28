import javax.microedition.lcdui.Image;

// Helper class to load pixel arrays from Image objects.
// Allocates an array sized to the whole image.
public final class ImagePixels {
   public static int[] getPixels(Image image) {
      final int width = image.getWidth();
      final int height = image.getHeight();
      
      int[] rgb = new int[width * height];
      // The scan length equals width, so row y starts at index y * width.
      image.getRGB(rgb, 0, width, 0, 0, width, height);
      
      return rgb;
   }
}
