/*
 * Loads the bundled scene file through a fresh SceneLoader and checks what it parsed: four scenes,
 * and in scene9 the sprite keyed "53" has id "200" and the first spawn point's second value is 17.
 */
package world;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import harness.Started;
import harness.Game;

/** SceneLoader.loadScene reads a "MissionB" bundle of named scenes through SceneData. */
public class SceneLoaderTest extends Started {
	@Test
	public void loadsTheBundle() throws Exception {
		Object loader = Game.cls("elements.SceneLoader").newInstance();
		Game.callOn(loader, "loadScene", "/script/missionb.bin");
		assertEquals(4, Game.getInt(loader, "sceneCount"));
		Object mine = ((java.util.Hashtable) Game.get(loader, "scenes")).get("scene9");
		assertEquals("200", Game.get(((java.util.Hashtable) Game.get(mine, "sprites")).get("53"), "id"));
		assertEquals(17, ((int[][]) Game.get(mine, "spawnPoints"))[0][1]);
	}
}
