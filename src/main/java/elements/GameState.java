/*
 * Holds the player's save state in static fields shared across the game: level, stats, currency,
 * equipment, skill slots, bag slots and stack counts. Item ids map to array positions through
 * fixed ranges: skill ids go to skillSlots, ids 50-84 go to bagSlots through bagIndex, and ids
 * 40-43 go to bagSlots 23-26 with their counts in stackCounts 0-3. reset has to run before any
 * method that indexes equipment, skillSlots or bagSlots, because those arrays start null. addExp
 * changes the level, and recalcStats, refreshMaxStats and updateDerivedStats rebuild the derived
 * values from level, upgrades and equipment.
 */
package elements;

import abcd.GameSettings;
import ui.game.GameScene2;

/**
 * 游戏存档
 * <p>保存玩家的等级、属性、装备、技能槽与物品栏.
 */
public final class GameState {
	/******************************************************************************/
	
	// 玩家
	public static int level = 1, hp = 20, mp = 20, attack = 10, defense = 10, score = 0;
	public static int maxHp = 20, maxMp = 20, exp = 0;  // 最大hp、最大mp、经验值
	/**
	 * Indexed by level - 1, so it has one threshold for each of levels 1-20. addExp never
	 * subtracts exp, so these are running totals: reaching level 3 takes 100 exp in all, not 100
	 * more.
	 */
	public static int[] expTable = {50, 100, 200, 300, 400, 500, 600, 700, 800, 1000, 1200, 1400, 1700, 2000, 2300,
			2700, 3100, 3500, 4000, 4700};  
	/**
	 * Evaluated once at class load with level 1, giving 50.
	 */
	public static int nextLevelExp = expTable[level - 1];
	public static int coins = 0, gems = 0;  // 硬币、宝石
	public static int spare1 = 0, usedMp = 0;
	public static int spare2 = 0;
	// 装备属性
	public static int baseAttack = 0, baseDefense = 0;
	public static boolean leveledUp = false;  // 是否已升级
	public static int[] equipment = null;
	/**
	 * Going by the stat methods, upgrades[0] adds attack, [1] defense, [2] max HP and [3] max MP.
	 */
	public static int[] upgrades = new int[]{0, 0, 0, 0}, skillSlots = null, bagSlots = null;
	public static int lastValue = 0;
	public static int spare3 = 0, spare4 = 0;
	/**
	 * Holds counts for stackable ids 40-43 at index id - 40. addStack caps each count at 99.
	 */
	public static int[] stackCounts = new int[]{0, 0, 0, 0};
	// 技能槽位对应的道具编号, -1 为空
	private static int[] skillMap = {
		10, 11, 12, -1, -1,
		16, 17, 18, -1, -1, 
		22, 23, 24, -1, -1, 
		28, 29, 30, 31, -1, 
		34, 35, 36, 37, 38
		};

	static {
		// 物品栏道具编号一览
		int[] bagItemIds = {50, 51, 52, 53, 54, 55, 56, 57, 58, 59, 68, 69, 70, 74, 75, 76, 77, 79, 80, 81, 82, 83,
				84, 40, 41, 42, 43, -1};
	}

	/******************************************************************************/

	/** 重置玩家状态 */
	public static void reset() {
		
		// 重置等级和经验
		level = 1;
	    // reset leaves hp, mp, maxHp, maxMp, attack and defense as they were. recalcStats or
	    // refreshMaxStats rebuilds them from level and upgrades.
	    exp = 0;
	    coins = 0;
	    gems = 0;
	    score = 0;
	    spare1 = 0;
	    lastValue = 0;
	    spare3 = 0;
	    spare4 = 0;

	    // 初始化装备
	    equipment = new int[]{-1, -1, -1, -1, -1, -1, 0};

	    // 初始化技能槽
	    skillSlots = new int[25];
	    for (int i = 0; i < skillSlots.length; i++) {
	        skillSlots[i] = -1; // 空槽位
	    }

	    // 初始化物品栏
	    bagSlots = new int[28];
	    // Slots 0-5 start with the values 0-5. Every other slot holds -1, which means empty.
	    for (int i = 0; i < bagSlots.length; i++) {
	        if (i <= 5) {
	            bagSlots[i] = i; // 前6个槽位用于初始物品
	        } else {
	            bagSlots[i] = -1; // 其他槽位为空
	        }
	    }

	    // 初始化升级属性
	    upgrades = new int[]{0, 0, 0, 0};
	    stackCounts = new int[]{0, 0, 0, 0};
	}
	
	/** 重新计算角色状态 */
	public static void recalcStats() {
		// 计算最大 HP
		maxHp = 20 + (level - 1) * 5;
		maxHp += upgrades[2] * 10;  // 假设 upgrades[2] 存储 HP 加点
		hp = maxHp;  // 重置 HP

		// 计算最大 MP
		maxMp = 20 + (level - 1) * 5;
		maxMp += upgrades[3] * 10;  // 假设 upgrades[3] 存储 MP 加点
		mp = maxMp;  // 重置 MP

		// 计算下一级所需经验
		nextLevelExp = expTable[level - 1];

		// 更新攻击力和防御力
		updateDerivedStats();
	}

	/** 获得道具: 0 为经验, 1 为分数, 其余按编号放入技能槽或物品栏 */
	public static void placeItem(int id, int stack) {
		// Ids 0 and 1 only change counters and touch no arrays, so they work even before reset.
		if (id == 0) { 
			addExp(stack);
		} 
		else if (id == 1) { 
			addScore(stack);
		}
		else if (id >= 10 && id <= 39) {
			// This uses the same offsets as skillIndex, for example id 17 goes to slot 6. It only
			// covers 10-12, 16-18, 22-24, 28-31 and 34-38, so other ids from 10 to 39 change
			// nothing.
			if (id <= 12) {
				skillSlots[id - 10] = id;
			}
			else if (id >= 16 && id <= 18) {
				skillSlots[id - 11] = id;
			}
			else if (id >= 22 && id <= 24) {
				skillSlots[id - 12] = id;
			}
			else if (id >= 28 && id <= 31) {
				skillSlots[id - 13] = id;
			}
			else if (id >= 34 && id <= 38) {
				skillSlots[id - 14] = id;
			}
		} 
		else if (id >= 40 && id <= 43) { 
			// Stackable ids take the bag slots after the fixed items: 40 goes to slot 23 and 43 to
			// slot 26.
			bagSlots[id - 17] = id;
			addStack(id, stack);
		} 
		else if (id >= 50 && id <= 84) { 
			// Coins and gems add to their counters and then also fill their bag slot, 79 into slot
			// 17 and 83 into slot 21.
			if (id == 79) {
				addCoins(stack);
			}
			else if (id == 83) {
				addGems(stack);
			}
			int bagIndex = bagIndex(id);
			if (bagIndex == -1) return;
			bagSlots[bagIndex] = id;
		}
	}
	/** 获取技能槽索引 */
	public static int skillIndex(int id) {
		// These ranges are wider than the ones placeItem fills. For example, id 14 maps to slot 4,
		// which placeItem never sets.
		if (id >= 10 && id <= 14) return id - 10; // 0-4
		if (id >= 16 && id <= 19) return id - 11; // 5-8
		if (id >= 22 && id <= 26) return id - 12; // 10-14
		if (id >= 28 && id <= 32) return id - 13; // 15-19
		if (id >= 34 && id <= 38) return id - 14; // 20-24
		return -1;
	}

	/** 获取物品栏索引 */
	public static int bagIndex(int id) {
		if (id >= 50 && id <= 59) return id - 50; // 0-9
		if (id >= 68 && id <= 70) return id - 58; // 10-12
		if (id >= 74 && id <= 77) return id - 61; // 13-16
		if (id >= 79 && id <= 84) return id - 62; // 17-22
		return -1; 
	}

	/** 根据道具ID使用物品 */
	public static boolean useItem(int id, int amount) {
	    // Each path that clears a skill slot still returns false, so callers cannot tell a cleared
	    // slot from an unknown id.
	    if (id >= 10 && id <= 39) { // 技能槽, 清空后返回 false
	        if (id <= 12) skillSlots[id - 10] = -1;
	        else if (id >= 16 && id <= 18) skillSlots[id - 11] = -1;
	        else if (id >= 22 && id <= 24) skillSlots[id - 12] = -1;
	        else if (id >= 28 && id <= 31) skillSlots[id - 13] = -1;
	        else if (id >= 34 && id <= 38) skillSlots[id - 14] = -1;
	        else return false;
	        return false;
	    } else if (id >= 40 && id <= 43) { // 堆叠物品
	        // Example with a count of 3: amount 3 empties the stack, frees bag slot 23 + (id - 40)
	        // and returns true. Amount 5 returns false. Amount 2 leaves 1 and reaches the final
	        // return true.
	        if (stackCounts[id - 40] <= 0) {
	            stackCounts[id - 40] = 0;
	            return false;
	        }
	        if (stackCounts[id - 40] - amount == 0) {
	            stackCounts[id - 40] = 0;
	            bagSlots[id - 17] = -1; // 从背包移除
	            return true;
	        }
	        if (stackCounts[id - 40] < amount) return false;
	        stackCounts[id - 40] -= amount;
	    } else if (id >= 50 && id <= 84) { // 物品栏
	        if (id == 79) { // 金币
	            if (coins <= 0) {
	                coins = 0;
	                return false;
	            }
	            // Coins follow the same rules as stacks: spending exactly all of them also empties
	            // bag slot 17.
	            if (coins - amount == 0) {
	                coins = 0;
	                bagSlots[17] = -1; // 从背包移除
	                return true;
	            }
	            if (coins < amount) return false;
	            coins -= amount;
	        } else if (id == 83) { // 宝石
	            if (gems <= 0) {
	                gems = 0;
	                return false;
	            }
	            if (gems - amount == 0) {
	                gems = 0;
	                bagSlots[21] = -1; // 从背包移除
	                return true;
	            }
	            if (gems < amount) return false;
	            gems -= amount;
	        } else {
	            // Any other bag item is removed whole, whatever amount is passed.
	            if (bagIndex(id) == -1) return false;
	            bagSlots[bagIndex(id)] = -1; // 从背包移除
	        }
	    } else return false;
	    return true;
	}

 
	
	/** 按模式查询: 6 为 skillMap, 10 为物品栏, 其他返回 -1 */
	public static int lookup(int index, int mode) {
	    // The index is not checked. A value outside 0-24 for skillMap or 0-27 for bagSlots throws
	    // ArrayIndexOutOfBoundsException.
	    switch (mode) {
	        case 6: // skillMap 
	            return skillMap[index];
	        case 10: // bagSlots 物品栏
	            return bagSlots[index];
	        default:
	            return -1;
	    }
	}
	
	/******************************************************************************/

	/** 增加经验 处理升级 */
	public static final void addExp(int n) {
		// Each call gains at most one level. For example, exp 40 plus 20 gives 60, which is at
		// least 50, so the level becomes 2 and nextLevelExp becomes 100.
		exp += n;

		if (exp >= nextLevelExp) {
			level++;
			// At the top level the exp is pinned to 4700, so later gains change nothing lasting.
			if (level > 20) {
				level = 20;
				nextLevelExp = expTable[level - 1];
				exp = nextLevelExp;
				return;
			}
			// 计算下一级所需经验
			nextLevelExp = expTable[level - 1];
			// 升级奖励
			maxHp += 5;
			// Level-up fills HP and MP. leveledUp stays true until other code clears it.
			hp = maxHp;
			maxMp += 5;
			mp = maxMp;
			// 属性提升
			attack += 3;
			defense += 3;
			leveledUp = true; // 标记升级状态
		}
	}

	/** 更新攻击力和防御力 */
	public static final void updateDerivedStats() {
		// 基础攻防
		attack = baseAttack + 10 + (level - 1) * 3;
		defense = baseDefense + 10 + (level - 1) * 3;

		// 装备加成
		attack += GameScene2.itemStats.getBaseValue(equipment[0]);
		// Equipment slot 0 adds attack, and slots 1 and 2 add defense, using values from
		// GameScene2.itemStats. Example: level 4 with baseAttack 0 and upgrades[0] = 1 gives 10 +
		// 9 + 5 = 24 attack before the item bonus.
		defense += GameScene2.itemStats.getBaseValue(equipment[1]);
		defense += GameScene2.itemStats.getBaseValue(equipment[2]);

		// 升级加成
		attack += upgrades[0] * 5;
		defense += upgrades[1] * 5;
	}

	/** 增加分数 */
	public static final void addScore(int n) {
		// The score is capped at 999999. addCoins and addGems cap at 999 in the same way.
		score += n;
		if (score >= 999999)
			score = 999999;
	}

	private static void addCoins(int n) {
		coins += n;
		if (coins >= 999)
			coins = 999;
	}
	
	private static void addStack(int id, int n) {
		stackCounts[id - 40] += n;
		if (stackCounts[id - 40] >= 99)
			stackCounts[id - 40] = 99;
	}
	
	private static void addGems(int n) {
		gems += n;
		if (gems >= 999)
			gems = 999;
	}

	/***********************************************************************************
	 * 恢复HP 恢复MP 升级装备后，重新计算角色当前所能达到的最大HP和MP
	 */
	public static final void heal(int n) {
		// Healing never goes above maxHp. healMp does the same with maxMp.
		hp += n;
		if (hp >= maxHp)
			hp = maxHp;
	}

	public static final void healMp(int n) {
		mp += n;
		if (mp >= maxMp)
			mp = maxMp;
	}

	public static final void refreshMaxStats() {
		// This uses the same formula as recalcStats. Example: level 3 with upgrades[2] = 2 gives
		// 20 + 10 + 20 = 50 max HP, and HP and MP are refilled.
		maxHp = 20 + (level - 1) * 5 + upgrades[2] * 10;
		hp = maxHp;
		maxMp = 20 + (level - 1) * 5 + upgrades[3] * 10;
		mp = maxMp;
	}

	/**
	 * 按阶段衰减数值: 未到阈值不变, 阈值起三级减半, 再两级为四分之一, 之后为 1
	 */
	public static int scaleValue(int base, int stage, int threshold) {
		// Example with base 8 and threshold 3: stage 2 gives 8, stages 3-5 give 4, stages 6-7 give
		// 2, and stage 8 or later gives 1.
		if (stage < threshold)
			return base;
		if (stage == threshold || stage == threshold + 1 || stage == threshold + 2)
			return base / 2;
		if (stage == threshold + 3 || stage == threshold + 4)
			return base / 4;
		return 1;
	}

	/** 尝试释放技能 */
	public static int tryCastSpell() {
	    // Result codes: 1 means the current screen mode blocks casting, 2 means not enough MP, 6
	    // means the required item is not in equipment slot 3, and 0 means MP was spent.
	    if (GameSettings.screenMode <= 8)
	        return 1; // 根据编号判断场景类型 决定是否可以使用操作。
	    int cost = 5;
	    // The slot-4 check compares against skill slot 24, which is id 38. The slot-3 check
	    // accepts slot 15 or 16, which are ids 28 and 29.
	    if (equipment[4] == skillIndex(38))
	        cost = 3;  // 装备该道具时消耗减少
	    if (mp < cost)
	        return 2; // Not enough MP
	    if (equipment[3] == skillIndex(28) || equipment[3] == skillIndex(29))
	        usedMp = cost;
	    else return 6;
	    mp -= usedMp;
	    return 0;
	}
	
	/** 条件查询道具是否存在 */
	public static boolean hasItem(int id) {
	    if (id >= 10 && id <= 39) { // 技能槽
	        // Ids 40-43 fall into neither branch, so they always report false here.
	        if (skillIndex(id) != -1 && skillSlots[skillIndex(id)] != -1) return true;
	    } else if (id >= 50 && id <= 84) { // Bag item
	        if (bagIndex(id) != -1 && bagSlots[bagIndex(id)] != -1) return true;
	    }
	    return false;
	}
	
	/** 记录数值并返回差值 */
	public static int subtractAndStore(int stored, int total, int amount) {
	    // stored is only recorded; the result depends on total and amount alone.
	    lastValue = stored;
	    return total - amount;
	}
}
