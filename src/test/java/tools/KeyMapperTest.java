/* 按键映射表（DESIGN §4）：2/8/4/6/5 变为方向和确认键，其余不变，映射两次结果相同。 */
package tools;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class KeyMapperTest {
	@Test
	public void table() {
		int[][] pairs = { { 50, -1 }, { 56, -2 }, { 52, -3 }, { 54, -4 }, { 53, -5 }, { -1, -1 }, { -2, -2 }, { -3, -3 },
				{ -4, -4 }, { -5, -5 }, { -6, -6 }, { -7, -7 }, { 48, 48 }, { 49, 49 }, { 51, 51 }, { 55, 55 }, { 57, 57 },
				{ 42, 42 }, { 35, 35 } };
		for (int i = 0; i < pairs.length; i++) {
			assertEquals("key " + pairs[i][0], pairs[i][1], KeyMapper.mapKey(pairs[i][0]));
			// Mapping a result again must give the same value, so the codes that 50, 56, 52, 54
			// and 53 become are fixed points of mapKey.
			assertEquals("twice " + pairs[i][0], pairs[i][1], KeyMapper.mapKey(KeyMapper.mapKey(pairs[i][0])));
		}
	}
}
