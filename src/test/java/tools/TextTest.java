/* 文字换行与分页规则；Text 的字体要有 MicroEmulator 设备，所以经夹具启动的游戏来调用。 */
package tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.Test;

import harness.Started;
import harness.Game;

public class TextTest extends Started {
	@Test
	public void wrapTextAppendsLinesThatFit() {
		String text = "一个从天而降的少年在小村醒来，却记不起自己的过去。abc 123";
		Vector lines = new Vector();
		lines.addElement("old");
		// wrapText appends to the vector it is given, so "old" stays first and wrapped lines start
		// at index 1; 60 is the width limit in pixels.
		Game.call("tools.Text.wrapText", lines, text, 60, 0);
		assertEquals("old", lines.elementAt(0));
		assertTrue(lines.size() > 3);
		StringBuilder all = new StringBuilder();
		for (int i = 1; i < lines.size(); i++) {
			String l = (String) lines.elementAt(i);
			int w = (Integer) Game.call("tools.Text.stringWidth", l);
			assertTrue(l + " is " + w + " px", w <= 60 && l.length() > 0);
			if (i < lines.size() - 1) { // a line is cut only where the next character would not fit
				int w2 = (Integer) Game.call("tools.Text.stringWidth", l + ((String) lines.elementAt(i + 1)).charAt(0));
				assertTrue(w2 > 60);
			}
			all.append(l);
		}
		// Concatenating the lines must rebuild the text exactly, so wrapping neither drops nor
		// adds characters, spaces included.
		assertEquals(text, all.toString());
	}

	@Test
	public void countPages() {
		// Rows are {lines, lines per page, pages}: 0 lines still counts as 1 page, 17 over 16
		// gives 2, 5 over 2 rounds up to 3.
		int[][] cases = { { 0, 16, 1 }, { 16, 16, 1 }, { 17, 16, 2 }, { 5, 2, 3 }, { 4, 2, 2 } };
		for (int i = 0; i < cases.length; i++)
			assertEquals(cases[i][2], Game.call("tools.Text.countPages", cases[i][0], cases[i][1]));
	}
}
