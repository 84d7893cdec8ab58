package tools;

import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Fonts, text wrapping and paging, numbers from glyph sheets, boxes, images and random numbers.
 */
public final class Text
{
	public static Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
	public static Font titleFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE);
	public static int fontHeight = font.getHeight();
	public static int lineHeight = fontHeight + 4;
	public static int charWidth = font.charWidth('\u4e2d');

	/** Event state per sprite id (Integer -> Integer), written by the dialogue events and saves. */
	public static Hashtable states = new Hashtable();

	private static Random rnd = new Random();

	public static int stringWidth(final String s)
	{
		return font.stringWidth(s);
	}

	/**
	 * Appends the lines of text, each at most widthPx wide in font, to out. Breaks between any two
	 * characters. mode 0 is the only one used: plain wrapping from the first character.
	 */
	public static void wrapText(final Vector out, final String text, final int widthPx, final int mode)
	{
		int start = 0;
		for (int i = 1; i <= text.length(); i++)
		{
			if (i == text.length() || font.substringWidth(text, start, i + 1 - start) > widthPx)
			{
				out.addElement(text.substring(start, i));
				start = i;
			}
		}
	}

	public static int countPages(final int lineCount, final int perPage)
	{
		return lineCount <= perPage ? 1 : (lineCount + perPage - 1) / perPage;
	}

	/**
	 * Draws page page of lines, perPage lines to a page, lineHeight apart from y. Mode 0 left-aligns
	 * at x, mode 1 centres each line in width.
	 */
	public static void drawLines(final Graphics g, final Vector lines, final int x, final int y, final int width,
			final int perPage, final int page, final int mode)
	{
		for (int i = page * perPage; i < lines.size() && i < (page + 1) * perPage; i++)
		{
			g.drawString((String) lines.elementAt(i), mode == 1 ? x + width / 2 : x, y + (i - page * perPage) * lineHeight,
					mode == 1 ? Graphics.TOP | Graphics.HCENTER : Graphics.TOP | Graphics.LEFT);
		}
	}

	/**
	 * The decimal digits of value, digit d being frame d of the sheet, right-aligned with the
	 * bottom-right corner at (x, y).
	 */
	public static void drawNumber(final Graphics g, final Image sheet, final int w, final int h, int x, final int y,
			int value)
	{
		do
		{
			x -= w;
			SpriteDrawer.drawFrame(g, sheet, value % 10, w, h, x, y - h);
			value /= 10;
		}
		while (value > 0);
	}

	/**
	 * Exactly digits glyphs of value, zero-padded, left to right from (x, y), gap px apart.
	 */
	public static void drawNumber(final Graphics g, final Image sheet, final int x, final int y, final int w, final int h,
			final int digits, int value, final int gap)
	{
		for (int i = digits - 1; i >= 0; i--)
		{
			SpriteDrawer.drawFrame(g, sheet, value % 10, w, h, x + i * (w + gap), y);
			value /= 10;
		}
	}

	public static int digitCount(int value)
	{
		int count = 1;
		while ((value /= 10) != 0)
		{
			count++;
		}
		return count;
	}

	/**
	 * A notice box centred on (cx, cy), drawn as drawBox draws it, with its text in textColor; pad
	 * widens it by pad px on each side. Text too wide for the screen is wrapped.
	 */
	public static void drawMessageBox(final Graphics g, final String text, final int cx, final int cy, final int borderColor,
			final int lineColor, final int fillColor, final int textColor, final int pad, final int b)
	{
		final Vector lines = new Vector();
		wrapText(lines, text, Screen.width - 40, 0);
		int w = 0;
		for (int i = 0; i < lines.size(); i++)
		{
			w = Math.max(w, stringWidth((String) lines.elementAt(i)));
		}
		w += 16 + pad * 2;
		final int h = lines.size() * lineHeight + 8;
		final int x = cx - w / 2;
		final int y = cy - h / 2;
		drawBox(g, x, y, w, h, borderColor, lineColor, fillColor);
		g.setColor(textColor);
		g.setFont(font);
		for (int i = 0; i < lines.size(); i++)
		{
			g.drawString((String) lines.elementAt(i), cx, y + 6 + i * lineHeight, Graphics.TOP | Graphics.HCENTER);
		}
	}

	/**
	 * A box filled with borderColor, its inside from 2 px in filled with fillColor, an outline in
	 * lineColor 3 px in.
	 */
	public static void drawBox(final Graphics g, final int x, final int y, final int w, final int h, final int borderColor,
			final int lineColor, final int fillColor)
	{
		g.setColor(borderColor);
		g.fillRect(x, y, w, h);
		g.setColor(fillColor);
		g.fillRect(x + 2, y + 2, w - 4, h - 4);
		g.setColor(lineColor);
		g.drawRect(x + 3, y + 3, w - 7, h - 7);
	}

	/** A small triangle at (x, y), pointing left (dir 0) or right (dir 1), in the current colour. */
	public static void drawArrow(final Graphics g, final int x, final int y, final int dir)
	{
		final int tip = dir == 0 ? x - 5 : x + 5;
		g.fillTriangle(tip, y, x, y - 4, x, y + 4);
	}

	/**
	 * count segments of segW x segH from row row of img, segW apart from (x, y): the first from
	 * column 0, the inner ones from column segW, the last from column 2 * segW.
	 */
	public static void drawStrip(final Graphics g, final Image img, final int row, final int x, final int y, final int segW,
			final int segH, final int count)
	{
		for (int i = 0; i < count; i++)
		{
			g.setClip(x + i * segW, y, segW, segH);
			g.drawImage(img, x + i * segW - (i == 0 ? 0 : i < count - 1 ? segW : segW * 2), y - row * segH,
					Graphics.TOP | Graphics.LEFT);
		}
		g.setClip(0, 0, Screen.width, Screen.height);
	}

	/**
	 * A leader line from (x1, y1) to (x2, y2) and text at its end: above it in mode 1, below it in mode 2.
	 */
	public static void drawCallout(final Graphics g, final String text, final int x1, final int y1, final int x2,
			final int y2, final int mode, final int lineColor, final int textColor)
	{
		g.setColor(lineColor);
		g.drawLine(x1, y1, x2, y2);
		g.setColor(textColor);
		g.drawString(text, x2, y2, (mode == 1 ? Graphics.BOTTOM : Graphics.TOP) | Graphics.LEFT);
	}

	/** The image at path, or null when it cannot be loaded. */
	public static Image loadImage(final String path)
	{
		try
		{
			return Image.createImage(path);
		}
		catch (final Exception _ex)
		{
			_ex.printStackTrace();
			return null;
		}
	}

	/** A random number from lo to hi, both included. */
	public static int random(final int lo, final int hi)
	{
		return lo + (rnd.nextInt() & 0x7fffffff) % (hi - lo + 1);
	}

	/** The event state of the sprite with this id, 0 when none is set. */
	public static int typeOf(final int id)
	{
		final Integer v = (Integer) states.get(new Integer(id));
		return v == null ? 0 : v.intValue();
	}
}
