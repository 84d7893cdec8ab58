/*
 * Fills in one set of combat stats for a numeric id given to the constructor. Ids 100-114 and
 * 200-201 each have fixed values, and any other id keeps tier 1 with all stats at zero.
 */
package elements;

public final class LevelStats {
    /**
     * Tier is 1 unless configure matches the id. The fields below default to 0.
     */
    public int tier = 1;          // 所属层次 
    public int maxHp = 0, hp = 0; // 最大hp 当前hp
    public int attack = 0;        // 攻击
    public int defense = 0, range = 0; // 防御 和 范围
    public int cooldown = 0;           // 某种冷却时间
    
    /**
     * The stats are fixed at construction. Changing them afterwards means assigning the public
     * fields directly.
     */
    public LevelStats (int id) { configure(id); }
    
    /** 根据id编号分类进行 系数配置, 未知编号保持默认值 */
    private void configure (int id) {
		// Each case sets hp and maxHp together, so a new object starts at full health.
		switch(id){
			case 100:{
				tier = 2;
				hp = maxHp = 50;
				attack = 11;
				defense = 13;
				range = 10;
				cooldown = 8;
				return;
			}
			case 101: {
				tier = 4;
				hp = maxHp = 60;
				attack = 17;
				defense = 15;
				range = 10;
				cooldown = 10;
				return;
			}
			case 102: {
				tier = 6;
				hp = maxHp = 70;
				attack = 25;
				defense = 20;
				range = 14;
				cooldown = 12;
				return;
			}
			case 103: {
				tier = 8;
				hp = maxHp = 80;
				attack = 31;
				defense = 21;
				range = 14;
				cooldown = 12;
				return;
			}
			case 104: {
				tier = 8;
				hp = maxHp = 200;
				attack = 44;
				defense = 22;
				range = 16;
				cooldown = 16;
				return;
			}
			case 105: {
				tier = 10;
				hp = maxHp = 200;
				attack = 47;
				defense = 22;
				range = 18;
				cooldown = 16;
				return;
			}
			case 106: {
				tier = 12;
				hp = maxHp = 228;
				attack = 53;
				defense = 23;
				range = 20;
				cooldown = 16;
				return;
			}
			case 107: {
				tier = 12;
				hp = maxHp = 220;
				attack = 71;
				defense = 30;
				range = 26;
				cooldown = 20;
				return;
			}
			case 108: {
				tier = 14;
				hp = maxHp = 276;
				attack = 74;
				defense = 35;
				range = 30;
				cooldown = 25;
				return;
			}
			case 109: {
				tier = 18;
				hp = maxHp = 260;
				attack = 86;
				defense = 36;
				range = 30;
				cooldown = 30;
				return;
			}
			case 110: {
				tier = 18;
				hp = maxHp = 260;
				attack = 92;
				defense = 37;
				range = 32;
				cooldown = 35;
				return;
			}
			case 111: {
				tier = 20;
				hp = maxHp = 300;
				attack = 97;
				defense = 38;
				range = 34;
				cooldown = 48;
				return;
			}
			case 112: {
				tier = 20;
				hp = maxHp = 282;
				attack = 103;
				defense = 42;
				range = 36;
				cooldown = 50;
				return;
			}
			case 113: {
				tier = 22;
				hp = maxHp = 300;
				attack = 108;
				defense = 39;
				range = 36;
				cooldown = 60;
				return;
			}
			case 114: {
				tier = 22;
				hp = maxHp = 342;
				attack = 114;
				defense = 45;
				range = 40;
				cooldown = 75;
				return;
			}
			// Ids 200 and 201 have range and cooldown at 0, unlike the 100-series ids.
			case 200: {
				tier = 20;
				hp = maxHp = 620;
				attack = 121;
				defense = 94;
				range = 0;
				cooldown = 0;
				return;
			}
			case 201: {
				tier = 11;
				hp = maxHp = 780;
				attack = 51;
				defense = 60;
				range = 0;
				cooldown = 0;
				return;
			}
			default: return;
		}
    }
}
