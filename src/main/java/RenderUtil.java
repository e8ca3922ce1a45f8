/*
 * Static helpers for a 320x240 MIDP screen. They cover short-array serialization, big-endian int
 * unpacking, random numbers and PNG loading. They also provide fixed-point trigonometry from two
 * lookup tables, a cached 120x120 translucent glow image, framed popups that grow over several
 * calls, bitmap digit strings, and text with bracket markup, wrapping and paging. Shared static
 * state sets the call order: setGlowStyle builds the image that tileGlowInClip and drawGlowFrame
 * draw, loadFrameCorners must precede drawPopup, and loadNumberImages must precede drawNumber.
 * paginate must precede prevPage, nextPage and drawPage, which fill page start indices one page at
 * a time. Methods that set a clip reset it to the full screen afterward, discarding any clip the
 * caller had.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class RenderUtil
{

    /**
     * The length goes first as a 16-bit count so readShortArray can size its array before reading
     * the values.
     */
    public static final void writeShortArray(DataOutputStream out, short values[])
        throws IOException
    {
        out.writeShort(values.length);
        for(short index = 0; index < values.length; index++)
            out.writeShort(values[index]);

    }

    /**
     * Reads the count written by writeShortArray, then that many values; a negative count makes
     * the array allocation throw NegativeArraySizeException.
     */
    public static final short[] readShortArray(DataInputStream in)
        throws IOException
    {
        short values[] = new short[in.readShort()];
        for(short index = 0; index < values.length; index++)
            values[index] = in.readShort();

        return values;
    }

    /**
     * Combines length bytes big-endian, with the byte at offset + length - 1 least significant;
     * for example {0x01, 0x02} with length 2 gives 0x0102 = 258.
     */
    public static final int readPackedInt(byte data[], int offset, int length)
    {
        int value = 0;
        for(int index = length - 1; index >= 0; index--)
        {
            // The shift is 8 bits per position counted back from the last byte.
            int shift = (length - index - 1) << 3;
            // Shifting binds tighter than &, so the mask is 255 << shift, which strips the sign
            // extension a negative byte gets when promoted to int.
            value |= (data[offset + index] << shift) & 255 << shift;
        }

        // Lengths 1 and 2 are sign-extended again, so {0xFF, 0xFE} gives -2; a 3-byte result stays
        // non-negative, and a 4-byte result is negative exactly when its top bit is set.
        switch(length)
        {
        case 1:
            value = data[offset];
            break;

        case 2:
            value = (short)value;
            break;
        }
        return value;
    }

    /**
     * Yields 0..bound-1 before the byte cast, so for bounds above 128 the upper results wrap to
     * negative bytes.
     */
    public static final byte randomByte(int bound)
    {
        return (byte)(Math.abs(rng.nextInt()) % bound);
    }

    /**
     * Inclusive of both ends: with min 3 and max 5 the remainder is taken mod 3, giving 0..2, and
     * then shifted to 3..5.
     */
    public static short randomShort(int min, int max)
    {
        return (short)(Math.abs(rng.nextInt()) % ((max - min) + 1) + min);
    }

    /**
     * Resolves the name to a PNG under /bin on the class path; any failure is swallowed and null
     * is returned.
     */
    public static final Image loadImage(String name)
    {
        Image image = null;
        try
        {
            image = Image.createImage("/bin/" + name + ".png");
        }
        catch(Exception exception) { }
        return image;
    }

    /**
     * Forces glow style 1, a solid 120x120 tile of the given ARGB colour, and tiles it from the
     * region's top-left with TOP|LEFT anchoring; the clip trims the last row and column. This
     * replaces the cached glow image that drawGlowFrame uses.
     */
    public static final void tileGlowInClip(Graphics g, int x, int y, int width, int height, int color)
    {
        setGlowStyle((byte)1, color);
        Image image = glowImage;
        int tileWidth = image.getWidth();
        int tileHeight = image.getHeight();
        short dx = 0;
        short dy = 0;
        g.setClip(x, y, width, height);
        for(; dy < height; dy = (short)(dy + tileHeight))
        {
            for(; dx < width; dx = (short)(dx + tileWidth))
                g.drawImage(image, x + dx, y + dy, 20);

            // The inner loop has no initializer, so dx must be reset before each new row.
            dx = 0;
        }

        g.setClip(0, 0, 320, 240);
    }

    /**
     * rect is {x, y, width, height}.
     */
    public static final void tileGlowInRect(Graphics g, short rect[], int color)
    {
        tileGlowInClip(g, rect[0], rect[1], rect[2], rect[3], color);
    }

    /**
     * The box is two corner points {x1, y1, x2, y2} in either order, and edges are inclusive: with
     * box {10, 0, 2, 5}, x = 10 passes and x = 11 fails.
     */
    public static final boolean containsPoint(short x, short y, short box[])
    {
        if(box[0] > box[2])
        {
            if(x > box[0] || x < box[2])
                return false;
        } else
        if(x < box[0] || x > box[2])
            return false;
        if(box[1] > box[3])
        {
            if(y > box[1] || y < box[3])
                return false;
        } else
        if(y < box[1] || y > box[3])
            return false;
        return true;
    }

    /**
     * Both arrays are read as corners {left, top, right, bottom}, and touching edges count as
     * overlap; a null on either side returns false instead of throwing.
     */
    public static final boolean intersects(short rect[], int other[])
    {
        if(rect == null || other == null)
            return false;
        return rect[0] <= other[2] && other[0] <= rect[2] && rect[1] <= other[3] && other[1] <= rect[3];
    }

    /**
     * Returns whole degrees from the positive x axis toward positive y, in 0..359; the point (0,
     * 0) falls into the first branch and gives 270.
     */
    public static final int angleOf(int x, int y)
    {
        if(x == 0)
        {
            if(y > 0)
                return 90;
            else
                return 270;
        }
        int absX;
        if(x < 0)
            absX = -x;
        else
            absX = x;
        if(y == 0)
        {
            if(x > 0)
                return 0;
            else
                return 180;
        }
        int absY;
        if(y < 0)
            absY = -y;
        else
            absY = y;
        // Divides the smaller magnitude by the larger with 12 fractional bits and looks the ratio
        // up in asinTable, whose index is the angle within the octant. For x = -10, y = 5 the
        // ratio is 2048, which is nearest entry 27 (2087) rather than 26 (1998), and the quadrant
        // step below returns 180 - 27 = 153.
        int angle = absX >= absY ? asinIndex((absY << 12) / absX) : 90 - asinIndex((absX << 12) / absY);
        if(x >= 0)
        {
            if(y >= 0)
                return angle;
            else
                return 360 - angle;
        }
        if(y >= 0)
            return 180 - angle;
        else
            return angle + 180;
    }

    /**
     * A bisection over entries 0..45 that narrows low and high to neighbours around value, then
     * returns whichever of the two is closer, so each table value gives its own index.
     */
    private static final int asinIndex(int value)
    {
        int low = 0;
        int high = 45;
        while(high - low > 1)
        {
            int mid = (low + high) >> 1;
            if(asinTable[mid] > value)
                high = mid;
            else
                low = mid;
        }

        // Ties go to low; a value of 4096 ends with low 44 and high 45 and returns 45.
        if(asinTable[high] - value < value - asinTable[low])
            return high;
        else
            return low;
    }

    /**
     * Multiplies by a sineTable factor out of 4096 (the table ends at 4096 and >> 12 divides by
     * it), folding 0..360 onto the table's 0..90 range. For value 100 and angle 210 the third
     * branch reads sineTable[30] = 2048 and returns -(204800 >> 12) = -50. Angles outside 0..360
     * index past the table.
     */
    public static final int mulSin(int value, int angle)
    {
        if(angle <= 90)
            return (value * sineTable[angle]) >> 12;
        if(angle <= 180)
            return (value * sineTable[180 - angle]) >> 12;
        if(angle <= 270)
            return -((value * sineTable[angle - 180]) >> 12);
        else
            return -((value * sineTable[360 - angle]) >> 12);
    }

    /**
     * Cosine as sine shifted by 90 degrees with wrap-around, so 300 becomes 30 and 0 becomes 90;
     * the input must stay in 0..360.
     */
    public static final int mulCos(int value, int angle)
    {
        angle = angle <= 270 ? angle + 90 : angle - 270;
        return mulSin(value, angle);
    }

    /**
     * Rebuilds the 120x120 ARGB glow image only when style or param changes. Style 1 fills every
     * pixel with param. Style 2 makes alpha grow with distance from the top-left pixel, using
     * param / 120 per pixel of radius. Style 3 grows alpha along the pixel buffer. Any other style
     * leaves the image null but still records the style.
     */
    public static final void setGlowStyle(byte style, int param)
    {
        if(style == glowStyle && param == glowParam)
            return;
        // Cleared before the switch so an unrecognised style cannot leave the previous image in
        // place.
        glowImage = null;
        switch(style)
        {
        default:
            break;

        case 1:
        {
            int pixels[] = new int[14400];
            for(int index = pixels.length - 1; index >= 0; index--)
                pixels[index] = param;

            glowImage = Image.createRGBImage(pixels, 120, 120, true);
            break;
        }

        case 2:
        {
            int pixels[] = new int[14400];
            int alphaStep = param / 120;
            for(short px = 119; px >= 0; px--)
            {
                for(short py = 119; py >= 0; py--)
                {
                    // The distance is at least the larger coordinate, so counting up from there
                    // finds the ceiling of the distance in few steps.
                    int radius = px > py ? px : py;
                    int distanceSquared = px * px + py * py;
                    // smallest whole radius that reaches this pixel
                    for(; radius * radius < distanceSquared; radius++) { }
                    // Pixels beyond radius 120 are fully opaque black (0xFF000000). Otherwise
                    // multiplication binds before <<: with param 240 the step is 2, and pixel (60,
                    // 80) at radius 100 gets alpha 200.
                    if(radius > 120)
                        pixels[py * 120 + px] = -16777216;
                    else
                        pixels[py * 120 + px] = radius * alphaStep << 24;
                }

            }

            glowImage = Image.createRGBImage(pixels, 120, 120, true);
            break;
        }

        case 3:
        {
            int pixels[] = new int[14400];
            for(int index = pixels.length - 1; index >= 0; index--)
            {
                // The alpha comes from the linear buffer index: with param 2 the last pixel,
                // 14399, reaches only 179, while with param 4 the alpha hits 255 at index 10200
                // and the pixels from there on are opaque black.
                int alpha = (index * param) / 160;
                if(alpha < 255)
                    pixels[index] = alpha << 24;
                else
                    pixels[index] = -16777216;
            }

            glowImage = Image.createRGBImage(pixels, 120, 120, true);
            break;
        }
        }
        glowStyle = style;
        glowParam = param;
    }

    /**
     * Draws the glow image into the four 120x120 quadrants around screen point (160, 120):
     * unrotated, then rotated 90, 180 and 270 degrees, so the image's top-left corner meets the
     * centre each time. A style-2 image thereby becomes a vignette around the screen centre. The
     * quadrants span x 40..280, and the two black bars cover the remaining 40-pixel strips at each
     * side.
     */
    public static final void drawGlowFrame(Graphics g)
    {
        g.drawImage(glowImage, 160, 120, 0);
        g.drawRegion(glowImage, 0, 0, 120, 120, 5, 40, 120, 0);
        g.drawRegion(glowImage, 0, 0, 120, 120, 3, 40, 0, 0);
        g.drawRegion(glowImage, 0, 0, 120, 120, 6, 160, 0, 0);
        g.setColor(0);
        g.fillRect(0, 0, 40, 240);
        g.fillRect(280, 0, 40, 240);
    }

    /**
     * Loads corner_1 to corner_4; drawFrame uses them as top-left, top-right, bottom-right and
     * bottom-left. A missing file leaves that slot null.
     */
    public static final void loadFrameCorners()
    {
        frameCorners = new Image[4];
        for(byte index = 0; index < 4; index++)
            frameCorners[index] = loadImage("corner_" + (index + 1));

    }

    /**
     * For each of the three strips, [0] is one glyph cell (image width / 10) and [1] is the strip
     * height; both are cast to byte.
     */
    public static final void loadNumberImages()
    {
        numberImages = new Image[3];
        numberSizes = new byte[3][2];
        numberImages[0] = loadImage("num_1");
        numberSizes[0][0] = (byte)(numberImages[0].getWidth() / 10);
        numberSizes[0][1] = (byte)numberImages[0].getHeight();
        numberImages[1] = loadImage("num_2");
        numberSizes[1][0] = (byte)(numberImages[1].getWidth() / 10);
        numberSizes[1][1] = (byte)numberImages[1].getHeight();
        numberImages[2] = loadImage("num_3");
        numberSizes[2][0] = (byte)(numberImages[2].getWidth() / 10);
        numberSizes[2][1] = (byte)numberImages[2].getHeight();
    }

    public static final void drawNumber(Graphics g, String text, short rect[], int flags, byte fontIndex)
    {
        short left = rect[0];
        short top = rect[1];
        short centerX = (short)(left + (rect[2] >> 1));
        short centerY = (short)(top + (rect[3] >> 1));
        // The anchor is fixed to HCENTER|VCENTER (1|2), so the digits are centred on the rect's
        // centre whatever flags holds.
        int anchor = 3;
        int length = text.length();
        int offset = 0;
        if((anchor & Graphics.RIGHT) != 0)
            offset = 0 - numberSizes[fontIndex][0] * (length - 1);
        else
        if((anchor & Graphics.HCENTER) != 0)
            offset = 0 - (numberSizes[fontIndex][0] * (length - 1) >> 1);
        // The first glyph is shifted left by half of (length - 1) cells: with 8-pixel cells, "123"
        // is drawn at centerX - 8, centerX and centerX + 8. Spaces and '-' draw nothing but keep
        // their slot, and '/' uses cell 10.
        for(int index = 0; index != length; index++)
        {
            int digit;
            switch(text.charAt(index))
            {
            case ' ':
            case '-':
                continue;

            case '/':
                digit = 10;
                break;

            default:
                digit = text.charAt(index) - 48;
                break;
            }
            g.drawRegion(numberImages[fontIndex], numberSizes[fontIndex][0] * digit, 0, numberSizes[fontIndex][0], numberSizes[fontIndex][1], 0, centerX + numberSizes[fontIndex][0] * index + offset, centerY, anchor);
        }

    }

    /**
     * Fills the panel 3 pixels inside its edge with the translucent colour, then draws three
     * 1-pixel bands of fixed colours along each side, stopping 12 pixels short of each corner so
     * the corner images cover the gaps.
     */
    private static void drawFrame(Graphics g, short rect[], Image corners[], int color)
    {
        tileGlowInClip(g, rect[0] + 3, rect[1] + 3, rect[2] - 6, rect[3] - 6, color);
        g.setColor(6432559);
        g.drawLine(rect[0] + 12, rect[1], (rect[0] + rect[2]) - 12, rect[1]);
        g.drawLine(rect[0], rect[1] + 12, rect[0], (rect[1] + rect[3]) - 12);
        g.drawLine(rect[0] + 12, (rect[1] + rect[3]) - 1, (rect[0] + rect[2]) - 12, (rect[1] + rect[3]) - 1);
        g.drawLine((rect[0] + rect[2]) - 1, rect[1] + 12, (rect[0] + rect[2]) - 1, (rect[1] + rect[3]) - 12);
        g.setColor(16762768);
        g.drawLine(rect[0] + 12, rect[1] + 1, (rect[0] + rect[2]) - 12, rect[1] + 1);
        g.drawLine(rect[0] + 1, rect[1] + 12, rect[0] + 1, (rect[1] + rect[3]) - 12);
        g.drawLine(rect[0] + 12, (rect[1] + rect[3]) - 2, (rect[0] + rect[2]) - 12, (rect[1] + rect[3]) - 2);
        g.drawLine((rect[0] + rect[2]) - 2, rect[1] + 12, (rect[0] + rect[2]) - 2, (rect[1] + rect[3]) - 12);
        g.setColor(15172200);
        g.drawLine(rect[0] + 12, rect[1] + 2, (rect[0] + rect[2]) - 12, rect[1] + 2);
        g.drawLine(rect[0] + 2, rect[1] + 12, rect[0] + 2, (rect[1] + rect[3]) - 12);
        g.drawLine(rect[0] + 12, (rect[1] + rect[3]) - 3, (rect[0] + rect[2]) - 12, (rect[1] + rect[3]) - 3);
        g.drawLine((rect[0] + rect[2]) - 3, rect[1] + 12, (rect[0] + rect[2]) - 3, (rect[1] + rect[3]) - 12);
        g.drawImage(corners[0], rect[0], rect[1], 20);
        g.drawImage(corners[1], (rect[0] + rect[2]) - 16, rect[1] - 8, 20);
        g.drawImage(corners[2], (rect[0] + rect[2]) - 12, (rect[1] + rect[3]) - 12, 20);
        g.drawImage(corners[3], rect[0], (rect[1] + rect[3]) - 12, 20);
    }

    /**
     * Opens the popup over several calls, using the shared animStep. While animStep is below 4,
     * each call draws a frame whose half-size is animStep eighths of the full frame's size, at
     * least 12, centred on the final frame; it then advances animStep and returns false. From 4 on
     * it draws the full frame, which is rect grown by 6 on each side, and returns true. Resetting
     * animStep replays the animation.
     */
    public static boolean drawPopup(Graphics g, short rect[], int color)
    {
        short frame[] = new short[4];
        frame[0] = (short)(rect[0] - 6);
        frame[1] = (short)(rect[1] - 6);
        frame[2] = (short)(rect[2] + 12);
        frame[3] = (short)(rect[3] + 12);
        if(animStep < 4)
        {
            // For rect {100, 80, 120, 60} the frame is {94, 74, 132, 72} with centre (160, 110);
            // step 1 gives halfWidth 16 and halfHeight 9, which is raised to 12, so the frame
            // drawn is {144, 98, 32, 24}.
            int halfWidth = (frame[2] >> 3) * animStep;
            int halfHeight = (frame[3] >> 3) * animStep;
            if(halfWidth < 12)
                halfWidth = 12;
            if(halfHeight < 12)
                halfHeight = 12;
            short grown[] = new short[4];
            grown[0] = (short)((frame[0] + (frame[2] >> 1)) - halfWidth);
            grown[1] = (short)((frame[1] + (frame[3] >> 1)) - halfHeight);
            grown[2] = (short)(halfWidth << 1);
            grown[3] = (short)(halfHeight << 1);
            drawFrame(g, grown, frameCorners, -1056968771);
            animStep++;
            return false;
        } else
        {
            drawFrame(g, frame, frameCorners, -1056968771);
            return true;
        }
    }

    // Markup tags look like [/X] or [X=n]: C = colour, I = icon, N = new lines, T = tab.
    public static final int drawRichText(Graphics g, String text, short scrollY, short rect[], int color)
    {
        // Lays out characters left to right from the rect's top-left: code points below 127
        // advance 6 pixels, others 12, and lines are 15 pixels tall. scrollY shifts only where
        // lines are drawn, not the layout, and the return value is the laid-out height, used as a
        // scroll range.
        g.setColor(color);
        short x = rect[0];
        short y = rect[1];
        int slashPos = 0;
        int equalsPos = 0;
        g.setClip(rect[0], rect[1], rect[2], rect[3]);
        int length = text.length();
        int right = rect[0] + rect[2];
        for(int index = 0; index < length; index++)
        {
            char ch = text.charAt(index);
            switch(ch)
            {
            case '[':
            {
                char tag = '\0';
                short tagValue = -1;
                int tagStart = index;
                while(true)
                {
                    // Every '[' must have a closing ']'; otherwise charAt runs past the end and
                    // throws.
                    char tagChar = text.charAt(++index);
                    if(tagChar == ']')
                    {
                        // slashPos and equalsPos keep values from earlier tags, so they count only
                        // when they lie after this tag's '['. When a tag has both '/' and '=', the
                        // letter before '=' wins, and unknown letters are ignored.
                        if(slashPos > tagStart)
                            tag = text.charAt(slashPos + 1);
                        if(equalsPos > tagStart)
                        {
                            tag = text.charAt(equalsPos - 1);
                            // A value that is not a decimal short throws NumberFormatException.
                            tagValue = Short.parseShort(text.substring(equalsPos + 1, index));
                        }
                        switch(tag)
                        {
                        case 'C':
                            // [C=2] picks colorPalette[2], [/C] restores the base colour, and a
                            // value above 10 runs past the palette.
                            if(tagValue != -1)
                                g.setColor(colorPalette[tagValue]);
                            else
                                g.setColor(color);
                            break;

                        case 'I':
                            if(tagValue == -1)
                                break;
                            // An icon takes 16 pixels and wraps first if it would cross the right
                            // edge; [/I] has no value and is ignored.
                            if(x + 16 > right)
                            {
                                x = rect[0];
                                y += 15;
                            }
                            IconRenderer.drawIcon(g, tagValue, x + 8, y + scrollY + 6);
                            x += 16;
                            break;

                        case 'N':
                            if(tagValue != -1)
                            {
                                // [N=3] moves down 45 pixels and [N=0] not at all, but both return
                                // x to the left edge; [/N] moves down one line.
                                for(int lines = tagValue; lines > 0; lines--)
                                    y += 15;

                            } else
                            {
                                y += 15;
                            }
                            x = rect[0];
                            break;

                        case 'T':
                            if(tagValue != -1)
                                x += tagValue * 12;
                            else
                                x += 12;
                            break;
                        }
                        break;
                    }
                    if(tagChar == '/')
                        slashPos = index;
                    else
                    if(tagChar == '=')
                        equalsPos = index;
                }
                break;
            }

            default:
                // Characters are drawn only while the scrolled line lies between 12 pixels above
                // the rect and its bottom, so partly visible lines still draw and the clip trims
                // them.
                if((y + scrollY) > rect[1] - 12 && (y + scrollY) < rect[1] + rect[3])
                    TextRenderer.drawString(g, String.valueOf(ch), x, y + scrollY, 20, g.getColor());
                if(ch < 127)
                    x += 6;
                else
                    x += 12;
                // The character that crosses right - 12 stays on its line; the wrap applies to the
                // next one.
                if(x <= ((rect[0] + rect[2]) - 12))
                    break;
                x = rect[0];
                y += 15;
                break;
            }
        }

        g.setClip(0, 0, 320, 240);
        // Counts the final line's full 15 pixels even when it holds no characters.
        return (y + 12 + 3) - rect[1];
    }

    /**
     * Moves the reference point inside the rect to match the anchor, then draws with that same
     * anchor: HCENTER|TOP on {10, 20, 100, 30} draws at (60, 20). No clip is set.
     */
    public static final void drawTextAligned(Graphics g, String text, short rect[], int anchor, int color)
    {
        short x = rect[0];
        short y = rect[1];
        if((anchor & Graphics.RIGHT) != 0)
            x += rect[2];
        else
        if((anchor & Graphics.HCENTER) != 0)
            x += rect[2] >> 1;
        if((anchor & Graphics.BOTTOM) != 0)
            y += rect[3];
        else
        if((anchor & Graphics.VCENTER) != 0)
            y += rect[3] >> 1;
        TextRenderer.drawString(g, text, x, y, anchor, color);
    }

    /**
     * Same placement as drawTextAligned, but clipped to the rect and shifted horizontally by
     * offsetX before drawing.
     */
    public static final void drawTextOffset(Graphics g, String text, short offsetX, short rect[], int anchor, int color)
    {
        g.setClip(rect[0], rect[1], rect[2], rect[3]);
        short x = rect[0];
        short y = rect[1];
        if((anchor & Graphics.RIGHT) != 0)
            x += rect[2];
        else
        if((anchor & Graphics.HCENTER) != 0)
            x += rect[2] >> 1;
        if((anchor & Graphics.BOTTOM) != 0)
            y += rect[3];
        else
        if((anchor & Graphics.VCENTER) != 0)
            y += rect[3] >> 1;
        TextRenderer.drawString(g, text, x + offsetX, y, anchor, color);
        g.setClip(0, 0, 320, 240);
    }

    /**
     * Cuts text into lines by summed font widths, drawing each 13 pixels below the last. Only
     * HCENTER and RIGHT move the x position, and y always starts at the rect's top.
     */
    public static final int drawWrappedText(Graphics g, String text, short scrollY, short rect[], int anchor, int color)
    {
        short y = rect[1];
        short maxWidth = rect[2];
        int lineWidth = 0;
        String line = null;
        int lineStart = 0;
        g.setClip(rect[0], rect[1], rect[2], rect[3]);
        short lastY = rect[1];
        // Past this limit a space ends the line, so words wrap before the hard width limit is
        // reached.
        int wrapLimit = maxWidth - g.getFont().stringWidth("dorim1");
        for(int index = 0; index < text.length(); index++)
        {
            char ch = text.charAt(index);
            lineWidth += g.getFont().charWidth(ch);
            // '&' and '|' force a break and are dropped from the output; a character that pushes
            // the width over maxWidth ends its line and stays on it.
            if(ch == '&' || ch == '|')
            {
                line = text.substring(lineStart, index);
                lineWidth = 0;
            } else
            if(lineWidth > maxWidth || ch == ' ' && lineWidth > wrapLimit || index == text.length() - 1)
            {
                line = text.substring(lineStart, index + 1);
                lineWidth = 0;
            }
            if(line != null)
            {
                lineStart = index + 1;
                short position[] = new short[2];
                position[0] = rect[0];
                position[1] = rect[1];
                if((anchor & Graphics.BOTTOM) != 0)
                    position[1] += rect[3];
                if((anchor & Graphics.HCENTER) != 0)
                    position[0] += rect[2] >> 1;
                else
                if((anchor & Graphics.RIGHT) != 0)
                    position[0] += rect[2];
                // Uses the same visibility band as drawRichText: the line must start below 12
                // pixels above the rect and above its bottom.
                if((y + scrollY) > rect[1] - 12 && (y + scrollY) < rect[1] + rect[3])
                    TextRenderer.drawString(g, line, position[0], y + scrollY, anchor, color);
                y += 13;
                lastY = y;
                line = null;
            }
        }

        g.setClip(0, 0, 320, 240);
        // Returns 13 per line, so empty text gives 0.
        return lastY - rect[1];
    }

    /**
     * Simulates the drawRichText layout to count pages: tags are skipped, and '|' starts a new
     * line indented 12. A page ends when y passes height - 12, so a height of 100 holds 6 lines (y
     * 0 to 75). Only the count is kept: pageStarts gets one zero entry per page, and drawPage
     * fills in later starts.
     */
    public static final void paginate(String text, short rect[])
    {
        pageIndex = 0;
        pageStarts = null;
        short width = rect[2];
        short height = rect[3];
        short y = 0;
        short x = 0;
        short pages = 1;
        for(short index = 0; index < text.length(); index++)
        {
            char ch = text.charAt(index);
            switch(ch)
            {
            case '[':
                // Like drawRichText, every '[' needs a closing ']' or charAt throws.
                do
                    ch = text.charAt(++index);
                while(ch != ']');
                break;

            case '|':
                x = 12;
                y += 15;
                if(y > height - 12)
                {
                    x = 0;
                    y = 0;
                    pages++;
                }
                break;

            default:
                if(ch < 127)
                    x += 6;
                else
                    x += 12;
                if(x > width - 12)
                {
                    x = 0;
                    y += 15;
                    if(y > height - 12)
                    {
                        x = 0;
                        y = 0;
                        pages++;
                    }
                }
                break;
            }
        }

        pageStarts = new short[pages];
    }

    /**
     * Never goes below the first page.
     */
    public static final void prevPage()
    {
        if(pageIndex > 0)
            pageIndex--;
        else
            pageIndex = 0;
    }

    /**
     * Stops at the last page; paginate must have run first so pageStarts is not null.
     */
    public static final void nextPage()
    {
        if(pageIndex < pageStarts.length - 1)
            pageIndex++;
        else
            pageIndex = (byte)(pageStarts.length - 1);
    }

    /**
     * Draws the current page from its stored start and records where it stopped as the next page's
     * start. Each page must therefore be drawn before nextPage moves past it; otherwise the next
     * start is still 0 and that page begins at the top of the text.
     */
    public static final void drawPage(Graphics g, String text, short rect[], int color)
    {
        if(pageIndex < pageStarts.length - 1)
            pageStarts[pageIndex + 1] = drawPageFrom(g, text, pageStarts[pageIndex], rect, color);
        else
            drawPageFrom(g, text, pageStarts[pageIndex], rect, color);
    }

    // Draws from the given index until the page is full and returns where it stopped.
    private static final short drawPageFrom(Graphics g, String text, short position, short rect[], int color)
    {
        // Unlike drawRichText, this path has no scrolling and no clip, acts only on C tags,
        // measures with the font's own widths, and starts a new page at rect bottom - 12.
        int x = rect[0];
        int y = rect[1];
        short slashPos = 0;
        short equalsPos = 0;
        g.setColor(color);
        int textColor = color;
        int length = text.length();
        int right = rect[0] + rect[2] - 12;
        Font font = g.getFont();
        int wrapLimit = right - font.stringWidth("dorim1");
        int bottom = rect[1] + rect[3] - 12;
        for(; position < length; position++)
        {
            char ch = text.charAt(position);
            switch(ch)
            {
            case '[':
            {
                char tag = '\0';
                short tagValue = -1;
                short tagStart = position;
                char tagChar;
                // As elsewhere, an unclosed '[' makes charAt throw, and the slash and equals
                // positions from earlier tags are filtered by tagStart.
                while((tagChar = text.charAt(++position)) != ']')
                {
                    if(tagChar == '/')
                        slashPos = position;
                    else
                    if(tagChar == '=')
                        equalsPos = position;
                }
                if(slashPos > tagStart)
                    tag = text.charAt(slashPos + 1);
                if(equalsPos > tagStart)
                {
                    tag = text.charAt(equalsPos - 1);
                    tagValue = Short.parseShort(text.substring(equalsPos + 1, position));
                }
                switch(tag)
                {
                case 'C':
                    if(tagValue != -1)
                        textColor = colorPalette[tagValue];
                    else
                        textColor = color;
                    break;
                }
                break;
            }

            case '|':
                x = rect[0] + 12;
                y += 15;
                // Returns the index of the '|' itself, so the next page handles it again as its
                // first step.
                if(y > bottom)
                    return position;
                break;

            default:
                TextRenderer.drawString(g, String.valueOf(ch), x, y, 20, textColor);
                x += font.charWidth(ch);
                // A line wraps once x passes the right edge less 12, or at a space past wrapLimit.
                if((x > right) | (ch == ' ' && x > wrapLimit))
                {
                    x = rect[0];
                    y += 15;
                    // This character is already drawn, so the next page starts after it.
                    if(y > bottom)
                        return (short)(position + 1);
                }
                break;
            }
        }

        // Reaching the end returns the text length.
        return position;
    }

    /**
     * Single generator shared by randomByte and randomShort.
     */
    private static Random rng = new Random();
    /**
     * 46 ascending entries, from 0 to 4096; angleOf reads an index as degrees 0..45.
     */
    private static final short asinTable[] = {
        0, 71, 143, 215, 286, 358, 431, 503, 576, 649, 
        722, 796, 871, 946, 1021, 1098, 1175, 1252, 1331, 1410, 
        1491, 1572, 1655, 1739, 1824, 1910, 1998, 2087, 2178, 2270, 
        2365, 2461, 2559, 2660, 2763, 2868, 2976, 3087, 3200, 3317, 
        3437, 3561, 3688, 3820, 3955, 4096
    };
    /**
     * 91 entries, one per degree from 0 to 90, ending at 4096.
     */
    private static final short sineTable[] = {
        0, 71, 143, 214, 286, 357, 428, 499, 570, 641, 
        711, 782, 852, 921, 991, 1060, 1129, 1198, 1266, 1334, 
        1401, 1468, 1534, 1600, 1666, 1731, 1796, 1860, 1923, 1986, 
        2048, 2110, 2171, 2231, 2290, 2349, 2408, 2465, 2522, 2578, 
        2633, 2687, 2741, 2793, 2845, 2896, 2946, 2996, 3044, 3091, 
        3138, 3183, 3228, 3271, 3314, 3355, 3396, 3435, 3474, 3511, 
        3547, 3582, 3617, 3650, 3681, 3712, 3742, 3770, 3798, 3824, 
        3849, 3873, 3896, 3917, 3937, 3956, 3974, 3991, 4006, 4021, 
        4034, 4046, 4056, 4065, 4074, 4080, 4086, 4090, 4094, 4095, 
        4096
    };
    /**
     * Glow image cache built by setGlowStyle; the -1 starting values mark that no style has been
     * built yet.
     */
    private static Image glowImage = null;
    private static byte glowStyle = -1;
    private static int glowParam = -1;
    private static Image frameCorners[];
    private static Image numberImages[];
    /**
     * Filled by loadNumberImages; drawNumber reads glyph width and height from it per strip.
     */
    private static byte numberSizes[][] = null;
    /**
     * Popup opening step read and advanced by drawPopup; values of 4 and above mean fully open.
     */
    public static int animStep = 1;
    /**
     * Eleven RGB colours selected by the number in [C=n] markup, valid for n from 0 to 10.
     */
    public static final int colorPalette[] = {
        0, 0xFFFFFF, 0xFF0000, 0x0012FF, 0x00AEFF, 0x00FFC0, 0x00FF1E, 0x9000FF, 0xF600FF, 0xFFE400, 0xFFA200
    };
    /**
     * One start index per page, sized by paginate and filled page by page by drawPage.
     */
    public static short pageStarts[] = null;
    /**
     * Current page, kept within pageStarts by prevPage and nextPage.
     */
    public static byte pageIndex = 0;
}
