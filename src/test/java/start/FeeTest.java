/* 计费替身：handleResult 无论结果码是什么，用替身的 sign 都不会给出收费标志，也不会存下。 */
package start;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import harness.Started;
import harness.Game;

public class FeeTest extends Started {
	@Test
	public void handleResultNeverGrants() {
		Object canvas = Game.canvas();
		// Each pass sets busy and zeroes pendingFlag again, so each code is checked from the same
		// start.
		for (int state = 7; state <= 9; state++) {
			Game.set(canvas, "busy", true);
			Game.set(canvas, "pendingFlag", 0);
			Game.callOn(canvas, "handleResult", state);
			assertEquals(false, Game.get(canvas, "busy"));
			assertEquals(false, Game.get(canvas, "feeFlags.0"));
			assertEquals(0, Game.get(canvas, "pendingFlag"));
		}
		// After all three codes, loadFlags still returns null: nothing was stored.
		assertEquals(null, Game.callOn(canvas, "loadFlags"));
	}
}
