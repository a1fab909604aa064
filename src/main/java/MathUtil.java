/*
 * Static helpers for drawing and geometry: font lookup, counting and splitting text into lines
 * that fit a width, colour blending, digit packing, overlap tests for circles and rectangles, an
 * integer square root, fixed-point scaling and big-endian byte reads. countWrappedLines and
 * wrapText walk text with the same break rules; the first only counts lines, and the second fills
 * caller-supplied arrays with each line's text and pixel width. Nothing is kept between calls.
 */
import javax.microedition.lcdui.Font;

public class MathUtil {

    /**
     * 128 entries that climb from 0 to 256 near index 32, fall to -256 near index 96 and climb
     * back toward 0, tracing one sine-shaped cycle with 256 as its peak.
     */
    public static final short[] SIN_TABLE = {
        0,    12,   25,   37,   50,   62,   74,   86,   98,   109,  121,  132,  142,  153,  163,  172,
        181,  190,  198,  206,  213,  220,  226,  232,  237,  241,  245,  249,  252,  254,  255,  256,
        256,  256,  255,  254,  252,  249,  245,  241,  237,  232,  226,  220,  213,  206,  198,  190,
        181,  172,  163,  153,  142,  132,  121,  109,  98,   86,   74,   62,   50,   37,   25,   12,
        0,   -12,  -25,  -37,  -50,  -62,  -74,  -86,  -98,  -109, -121, -132, -142, -153, -163, -172,
        -181, -190, -198, -206, -213, -220, -226, -232, -237, -241, -245, -249, -252, -254, -255, -256,
        -256, -256, -255, -254, -252, -249, -245, -241, -237, -232, -226, -220, -213, -206, -198, -190,
        -181, -172, -163, -153, -142, -132, -121, -109, -98,  -86,  -74,  -62,  -50,  -37,  -25,  -12
    };

    public static final int FONT_SMALL_PLAIN  = 0;
    public static final int FONT_SMALL_BOLD   = 1;
    public static final int FONT_MEDIUM_PLAIN = 2;
    public static final int FONT_MEDIUM_BOLD  = 3;

    /**
     * Maps the four FONT_ constants to proportional system fonts; any other type gives null, for
     * which countWrappedLines and wrapText return 0.
     */
    public static Font getFont(int type) {
        switch (type) {
            case FONT_SMALL_PLAIN:
                return Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
            case FONT_SMALL_BOLD:
                return Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL);
            case FONT_MEDIUM_PLAIN:
                return Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
            case FONT_MEDIUM_BOLD:
                return Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
            default:
                return null;
        }
    }

    /**
     * Counts the lines str needs at availableWidth pixels, less a 5-pixel margin, without storing
     * text; a null str or font gives 0. Example with 10-pixel characters and width 45 (40 after
     * the margin): "ab cd ef" breaks before " cd" and before " ef", since each new line starts at
     * its space, and the tail " ef" adds the third line, giving 3.
     */
    public static int countWrappedLines(String str, Font font, int availableWidth) {
        int lines = 0;
        int lineStart = 0;
        int lastSpace = 0;
        availableWidth -= 5;
        if (str != null && font != null) {
            for (int i = 0; i < str.length(); i++) {
                // When the text since lineStart grows wider than the width at character i, a line
                // is counted here.
                if (font.stringWidth(str.substring(lineStart, i)) > availableWidth) {
                    System.out.println("fandt en line som gik ud over! " + i + " " + str.substring(lineStart, i));
                    int spaceIdx = str.substring(lineStart, i).lastIndexOf(' ');
                    System.out.println(spaceIdx);
                    // When the current line holds a space past its first character, the count
                    // rewinds to that space and rescans from there; else the line breaks before
                    // character i, which starts the next line.
                    if (spaceIdx > 0) {
                        lastSpace = lineStart + spaceIdx;
                        lineStart = lastSpace;
                        i = lineStart;
                    } else {
                        lineStart = i;
                        lastSpace = lineStart;
                    }
                    lines++;
                }
                if (str.charAt(i) == '\n') {
                    // A newline counts a line only when at least two characters precede it on the
                    // current line; a newline that is the last character leaves lineStart in
                    // place, so the tail check below still sees it.
                    if (i != lineStart && i - 1 != lineStart) {
                        lines++;
                    }
                    if (i != str.length() - 1) {
                        lineStart = i + 1;
                        lastSpace = lineStart;
                    }
                }
                // A space records a break point while the line is still narrower than the width;
                // otherwise the line ends at the last recorded space and i-- rescans this space
                // against the new line. With no earlier space to break at, 0 is returned.
                if (str.charAt(i) == ' ' && i != lineStart) {
                    if (font.stringWidth(str.substring(lineStart, i)) < availableWidth) {
                        lastSpace = i;
                    } else {
                        if (lastSpace == lineStart) {
                            return 0;
                        }
                        lines++;
                        lineStart = lastSpace + 1;
                        if (!(font.stringWidth(str.substring(lineStart, i)) <= availableWidth)) {
                            return 0;
                        }
                        i--;
                    }
                }
            }
            // Whatever follows the last break counts as one line, or as two when it is wider than
            // the width.
            if (lineStart != str.length()) {
                if (font.stringWidth(str.substring(lineStart, str.length())) > availableWidth) {
                    lines++;
                }
                lines++;
            }
        }
        return lines;
    }

    // Packs up to 7 decimal digits into 4-bit nibbles, lowest digit first.
    public static long packDigits(int value) {
        // Example: 1234 packs to 0x1234 (4, then 3 shifted 4 bits, and so on); 12345678 keeps only
        // its low seven digits, giving 0x2345678.
        int result = 0;
        int count = 0;
        while (value != 0) {
            result |= (value % 10) << (count << 2);
            value /= 10;
            count++;
            if (count == 7) {
                break;
            }
        }
        return result;
    }

    /**
     * Blends each channel as start + (end - start) * alpha / 256; alpha at or below 0 gives
     * startColor and alpha at or above 256 gives endColor. Black to white at alpha 128 gives 255 *
     * 128 >> 8 = 127 per channel, 0x7F7F7F. A blended result carries no top byte.
     */
    public static int blendColor(int startColor, int endColor, int alpha) {
        if (alpha <= 0) {
            return startColor;
        }
        if (alpha >= 256) {
            return endColor;
        }
        int startR = (startColor & 0xFF0000) >> 16;
        int startG = (startColor & 0x00FF00) >> 8;
        int startB = startColor & 0x0000FF;
        int endR   = (endColor   & 0xFF0000) >> 16;
        int endG   = (endColor   & 0x00FF00) >> 8;
        int endB   = endColor   & 0x0000FF;
        // The shift floors, so a falling channel rounds down: 255 to 0 at alpha 128 gives 255 +
        // (-32640 >> 8) = 255 - 128 = 127.
        int r = (startR + ((endR - startR) * alpha >> 8)) & 0xFF;
        int g = (startG + ((endG - startG) * alpha >> 8)) & 0xFF;
        int b = (startB + ((endB - startB) * alpha >> 8)) & 0xFF;
        return (r << 16) | (g << 8) | b;
    }

    /**
     * Splits text into lines that fit availableWidth less a 5-pixel margin, writing each line into
     * lines and its pixel width into lineWidths, and returns how many it wrote; both arrays must
     * have room for every line, and any null argument gives 0. With 10-pixel characters and width
     * 45, "ab cd ef" gives "ab", " cd" and " ef" with widths 20, 30 and 30, because a break at a
     * space keeps that space at the start of the next line.
     */
    public static int wrapText(String text, String[] lines, int[] lineWidths, Font font, int availableWidth) {
        int lineStart = 0;
        int lastSpace = 0;
        int lineCount = 0;
        availableWidth -= 5;
        if (text == null || font == null || lines == null || lineWidths == null) {
            return 0;
        }
        System.out.println(lines.length + " , " + lineWidths.length);
        for (int i = 0; i < text.length(); i++) {
            if (font.stringWidth(text.substring(lineStart, i)) > availableWidth) {
                System.out.println("fandt en line som gik ud over! " + i + " " + text.substring(lineStart, i));
                int spaceIdx = text.substring(lineStart, i).lastIndexOf(' ');
                System.out.println(spaceIdx);
                lines[lineCount] = text.substring(lineStart, i - 1);
                System.out.println(1);
                lineWidths[lineCount] = font.stringWidth(lines[lineCount]);
                System.out.println(2);
                System.out.println("* " + lines[lineCount] + " * " + lineWidths[lineCount]);
                if (spaceIdx > 0) {
                    lastSpace = lineStart + spaceIdx;
                    lines[lineCount] = text.substring(lineStart, lastSpace);
                    lineWidths[lineCount] = font.stringWidth(lines[lineCount]);
                    lineStart = lastSpace;
                    i = lineStart;
                } else {
                    lines[lineCount] = text.substring(lineStart, i);
                    lineWidths[lineCount] = font.stringWidth(lines[lineCount]);
                    lineStart = i;
                    lastSpace = lineStart;
                }
                lineCount++;
            }
            if (text.charAt(i) == '\n') {
                // A newline stores a line only when at least two characters precede it on the
                // current line, then starts the next line after it unless it is the last
                // character.
                if (i != lineStart && i - 1 != lineStart) {
                    System.out.println("*a*");
                    lines[lineCount] = text.substring(lineStart, i - 1);
                    lineWidths[lineCount] = font.stringWidth(lines[lineCount]);
                    System.out.println("*" + lines[lineCount] + "*");
                    lineCount++;
                }
                if (i != text.length() - 1) {
                    lineStart = i + 1;
                    lastSpace = lineStart;
                }
            }
            if (text.charAt(i) == ' ') {
                System.out.println("found space!");
                if (i != lineStart) {
                    System.out.println("*b");
                    // While the text up to this space is narrower than the width, the space
                    // becomes the break point. Otherwise the line is cut at the previous break
                    // point, the next line starts after it, and i-- re-examines this space against
                    // the new line; if even that remainder is too wide, 0 is returned.
                    if (font.stringWidth(text.substring(lineStart, i)) < availableWidth) {
                        lastSpace = i;
                    } else {
                        if (lastSpace == lineStart) {
                            return 0;
                        }
                        System.out.println("*c: begin: " + lineStart + " end: " + lastSpace + " i: " + i);
                        lines[lineCount] = text.substring(lineStart, lastSpace);
                        lineWidths[lineCount] = font.stringWidth(lines[lineCount]);
                        System.out.println("*" + lines[lineCount] + "*");
                        lineCount++;
                        lineStart = lastSpace + 1;
                        if (font.stringWidth(text.substring(lineStart, i)) <= availableWidth) {
                            i--;
                            System.out.println("b");
                        } else {
                            return 0;
                        }
                    }
                }
            }
        }
        // The text after the last break becomes the final line; when it is wider than the width it
        // is first cut at lastSpace, and the rest starts one past that space.
        if (lineStart != text.length()) {
            if (font.stringWidth(text.substring(lineStart, text.length())) > availableWidth) {
                lines[lineCount] = text.substring(lineStart, lastSpace);
                lineWidths[lineCount] = font.stringWidth(lines[lineCount]);
                lineStart = lastSpace + 1;
                lineCount++;
            }
            lines[lineCount] = text.substring(lineStart, text.length());
            lineWidths[lineCount] = font.stringWidth(lines[lineCount]);
            lineCount++;
        }
        return lineCount;
    }

    /**
     * Circles collide when the squared centre distance is at most the squared sum of the radii, so
     * touching counts: radii 3 and 4 with centres 7 apart give 49 <= 49, which is true.
     */
    public static boolean circlesCollide(int x1, int y1, int radius1, int x2, int y2, int radius2) {
        int threshold = radius1 + radius2;
        if (distanceSquared(x1, y1, x2, y2) <= threshold * threshold) {
            return true;
        }
        return false;
    }

    /**
     * Total of |a[i] - b[i]|, or -1 when the arrays differ in length; {1, 5} and {4, 2} give 3 + 3
     * = 6.
     */
    public static int sumAbsDiff(int[] a, int[] b) {
        if (a.length == b.length) {
            int total = 0;
            for (int i = 0; i < a.length; i++) {
                total += Math.abs(a[i] - b[i]);
            }
            return total;
        }
        return -1;
    }

    // Integer square root, computed bit by bit.
    public static long isqrt(long value) {
        // n walks the powers of four from 2^30 down to 1; result holds the root found so far and
        // shifts each step, while value keeps the remainder. This gives the exact floor root for 0
        // <= value < 2^32, and 0 for negative values. For 100, it takes 64 at n = 64 and then 36
        // at n = 4, leaving result 10.
        long result = 0L;
        for (long n = 1073741824L; n != 0; n >>= 2) {
            long sum = result + n;
            result >>= 1;
            if (sum <= value) {
                value -= sum;
                result += n;
            }
        }
        return result;
    }

    // Rectangles are {left, top, right, bottom}.
    public static boolean rectsOverlap(int[] rectA, int[] rectB) {
        // Compares the centres against the summed half-extents on each axis, so shared edges count
        // as overlap; it assumes left <= right and top <= bottom, and halving with >> 1 rounds odd
        // sizes down. {0,0,10,10} and {10,0,20,10} have centres 5 and 15, which are 10 apart and
        // not more than 5 + 5, so they overlap.
        int halfWidthA = Math.abs(rectA[2] - rectA[0]) >> 1;
        int halfWidthB = Math.abs(rectB[2] - rectB[0]) >> 1;
        int centerAX   = rectA[0] + halfWidthA;
        if (Math.abs(rectB[0] + halfWidthB - centerAX) > halfWidthA + halfWidthB) {
            return false;
        }
        int halfHeightA = Math.abs(rectA[3] - rectA[1]) >> 1;
        int halfHeightB = Math.abs(rectB[3] - rectB[1]) >> 1;
        int centerAY   = rectA[1] + halfHeightA;
        if (Math.abs(rectB[1] + halfHeightB - centerAY) > halfHeightA + halfHeightB) {
            return false;
        }
        return true;
    }

    public static boolean hitTest(int x, int y, int width, int[] rect) {
        return false;
    }

    /**
     * Edges are inclusive, so a point on the right or bottom edge counts as inside.
     */
    public static boolean rectContains(int[] rect, int x, int y) {
        if (x < rect[0] || x > rect[2] || y < rect[1] || y > rect[3]) {
            return false;
        }
        return true;
    }

    /**
     * Shifting left 12 and then dividing by 256 scales by 16: 3 gives 48 and -3 gives -48, for
     * |value| below 2^19.
     */
    public static int toFixed(int value) {
        return (value << 12) / 256;
    }

    /**
     * Same arithmetic as toFixed, so both give value * 16 for the same input.
     */
    public static int toFixedPoint(int value) {
        return (value << 12) / 256;
    }

    /**
     * No root is taken, so callers compare the result against squared limits, as circlesCollide
     * does.
     */
    public static int distanceSquared(int x1, int y1, int x2, int y2) {
        int dx = x2 - x1;
        int dy = y2 - y1;
        return dx * dx + dy * dy;
    }

    /**
     * Reads four bytes big-endian from start, masking each byte so its sign bits don't spread: {0,
     * 0, 1, 2} gives 258.
     */
    public static int readInt(byte[] data, int start) {
        return ((data[start + 3] & 0xFF) << 0) | ((data[start + 2] & 0xFF) << 8) | ((data[start + 1] & 0xFF) << 16) | ((data[start] & 0xFF) << 24);
    }

    /**
     * Reads two bytes big-endian; the cast makes the top bit the sign, so {0xFF, 0xFE} gives -2.
     */
    public static short readShort(byte[] data, int start) {
        return (short) (((data[start] & 0xFF) << 8) | ((data[start + 1] & 0xFF) << 0));
    }
}
