package project;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Bitmap font. The .fnt resource is a PNG glyph sheet that holds the printable ASCII characters
 * 32 to 126 side by side, each in a cell of equal width and as tall as the font.
 */
public final class BitmapFont {

    private Image sheet;
    private int charWidth;
    private int height;

    private BitmapFont(Image sheet, int height) {
        this.sheet = sheet;
        this.height = height;
        charWidth = sheet.getWidth() / 95;
    }

    public static BitmapFont load(String path, int height) throws IOException {
        return new BitmapFont(Image.createImage(path), height);
    }

    /**
     * Draws s glyph by glyph, its whole box placed at (x, y) by the anchor bits as
     * Graphics.drawString places text. Characters outside 32 to 126 leave a gap.
     */
    public void drawString(Graphics g, String s, int x, int y, int anchor) {
        if ((anchor & Graphics.HCENTER) != 0) {
            x -= s.length() * charWidth / 2;
        } else if ((anchor & Graphics.RIGHT) != 0) {
            x -= s.length() * charWidth;
        }
        if ((anchor & Graphics.VCENTER) != 0) {
            y -= height / 2;
        }
        for (int i = 0; i < s.length(); i++) {
            int c = s.charAt(i);
            if (c >= 32 && c <= 126) {
                g.drawRegion(sheet, (c - 32) * charWidth, 0, charWidth, height, Sprite.TRANS_NONE,
                        x + i * charWidth, y, Graphics.TOP | Graphics.LEFT);
            }
        }
    }
}
