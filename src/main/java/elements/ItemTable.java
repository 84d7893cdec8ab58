/*
 * Holds the game's item catalogue as parallel arrays of names, stat values, descriptions, ids and
 * prices. It maps numeric item ids to names, stat bonuses and ownership checks. Shop-style tables
 * pair a row of ids and a row of prices by column with same-position entries in
 * groupedNames/featuredInfo or equipmentNames/equipmentDescriptions. Ownership checks read shared
 * static state in GameState: skillSlots through skillIndex for equipment and ids 34-38, and
 * bagSlots, indexed by itemTitles position, for the other items.
 */
package elements;

/**
 * Initializers run top to bottom, and many arrays copy entries from earlier ones, so a field must
 * stay below every field it reads, because Java rejects such a forward read at compile time.
 * Positions are shared across tables: column 8 of equipmentIdsAndValues holds id 80 and price 100,
 * matching equipmentNames[8] and equipmentDescriptions[8].
 */
public final class ItemTable {
    /** 物品名称（从10开始） */
    public String[] itemNames = {"短剑", "长剑", "弯刀",   "",   "",   "木盾",
                                  "小盾", "巨盾", "",      "",   "锁链甲", "胸铠",
                                  "铁铠", "",      "",      "火焰魔法", "光源魔法", "返回魔法", "感应魔法",
                                  "",      "精灵之衣", "鹰的雕像", "隼的雕像", "库雷利亚戒指", "悠闲戒指", ""};

    /** 武器数值[攻击]与防具数值[防御]（与itemNames下标对应） */
    public int[][] itemStats = {{5,0}, {10,0}, {20,0}, {0,0}, {0,0}, {0,3}, {0,7}, {0,12}, {0,0}, {0,0}, {0,4}, {0,9}, {0,15}, {0,0}, {0,0}};

    /** 物品描述 */
    public String[] itemDescriptions = {
            "短剑：攻击 " + itemStats[0][0] + "，价格相当便宜的短剑。非常容易使用的初级武器，并没有什么威力。",
            "长剑：攻击 " + itemStats[1][0] + "，以钢铁制造的长剑。在真正的战斗中最需要像是这样的武器装备。",
            "弯刀：攻击 " + itemStats[2][0] + "，由遥远的东方传来，具有美丽弯曲的刀刃。有着优美的线条及超群的切割力。", "", "", // 3-4 保留
            "木盾：防御 " + itemStats[5][1] + "，使用坚硬木材并以金属补强之盾。轻巧易用，与恶魔战斗时要注意耐久性较差。",
            "小盾：防御 " + itemStats[6][1] + "，金属制造的小型盾。容易使用，适合初学者。虽然强度不错，但守备范围较小。",
            "巨盾：防御 " + itemStats[7][1] + "，可以挡住半个身体的大型盾牌。使用起来相当耗体力，但是防御力十足。", // 8-9 保留
            "", "",
            "锁链甲：防御 " + itemStats[10][1] + "，由细铁丝编制的铠甲，刀刃无法穿过。轻巧不会妨碍行动，缺点是防御力较弱。",
            "胸铠：防御 " + itemStats[11][1] + "，以胸部要害为主要防御中心的铠甲。考虑到防御与机动性的平衡所打造的铠甲。",
            "铁铠：防御 " + itemStats[12][1] + "，使用手工打造钢制成的铠。能覆盖大部分身体，虽然颇重，但防御力可是一流。", // 13-14 保留
            "", "",
            "火焰魔法：力量之神官拖霸所掌管的魔法。精神力化为火焰放出，将敌人烧尽的攻击魔法。",
            "光源魔法：光明之神官达比所掌管的魔法。能放出神圣光芒，将隐藏物品照出的探知魔法。",
            "返回魔法：大地之神官哈达而所掌管的魔法。可瞬间前往已知的村镇，是传送用的移动魔法。",
            "感应魔法：智慧之神官杰玛所掌管的魔法。可以化身为圣兽，和人类以外的生物交谈的魔法。",
            "", // 19 保留
            "精灵之衣：传说中由精灵编织的衣服。能使受伤的身体获得休息，心灵恢复镇静。附带属性：静止站立在任何地方，都能持续恢复满生命值。",
            "鹰的雕像：碧绿的双眼发出锐利目光的鹰之雕像。被其眼光所捕捉的敌人绝对逃不掉。附带属性：增加魔法攻击力。",
            "隼的雕像：赤红的双眼发出锐利目光的隼之雕像。被其眼光看上的敌人绝对逃不掉。附带属性：增加物理攻击力。",
            "库雷利亚戒指：发出光辉的库雷利亚戒指。蕴含有神秘力量的戒指，能够受到女神的护佑。附带属性：增加闪躲的几率。",
            "悠闲戒指：上面镶有绿色宝石的戒指。戴在身上的人会觉得安心，使精神的消耗减缓。附带属性：降低魔法的消耗值。"};

    /** 功能性道具对应的称号或道具名 */
    public String[] effectNames = {"攻击果实", "防御果实", "生命果实", "魔法果实"};

    /** 六本书共用的说明后缀 */
    public String bookSuffix = "：在地上冒险时所获得，六本伊苏之书之一册。掌管大地神官哈达尔所记载之书。";

    /** 物品称号(从50开始) 与 【攻击、防御、生命与魔法果实】 的名称 */
    public String[] itemTitles = {"哈达尔之章", "托霸之章", "达比之章", "梅撒之章", "洁玛之章", "法克特之章",
                                   "古代的石板", "神界之仗", "铁矿石", "冰雾之玉", "邪恶之铃", "引导之卷轴",
                                   "幻影之镜", "鹤嘴锄", "芭诺亚的信", "莉莉亚的药",
                                   "石靴", "生命之药", "回归之翼",
                                   "苹果", "萝妲的果实", "玛鲁之花", "塞尔西达之花",
                                   effectNames[0], effectNames[1], effectNames[2], effectNames[3]};

    /** 道具名称（与consumableIdsAndPrices对应） */
    public final String[] groupedNames = {itemNames[20], itemNames[21], itemNames[22], itemNames[23], itemNames[24],
                            	            itemTitles[17], itemTitles[21], effectNames[0], effectNames[1], effectNames[2], effectNames[3], ""};

    /** 道具编号与价格[0-11] */
    public int[][] consumableIdsAndPrices = {{34, 35, 36, 37, 38, 79, 83, 40, 41, 42, 43, -1}, {2000, 3000, 3000, 1000, 2000, 1000, 1000, 3000, 3000, 3000, 3000, 0}};

    /** 道具介绍 */
    private String fruitEffectNote = "神秘的果实，吃了之后会给人无尽的力量。";
    /**
     * itemInfo[i] describes itemTitles[i] for all 27 positions: 0-5 are the books sharing
     * bookSuffix, and 23-26 are the fruits sharing fruitEffectNote. featuredInfo and
     * equipmentDescriptions pick positions 17, 18, 21 and 23-26, so inserting or removing an entry
     * shifts what they show.
     */
    public String[] itemInfo = {
            itemTitles[0] + bookSuffix, itemTitles[1] + bookSuffix, itemTitles[2] + bookSuffix, itemTitles[3] + bookSuffix, itemTitles[4] + bookSuffix, itemTitles[5] + bookSuffix,
            itemTitles[6] + "：表面刻有文字的石板。关于伊苏之书及圣域托尔之事都记载在上面。",
            itemTitles[7] + "：具有威严感觉的古老木杖。是以前在伊苏王国中，成为指导者的证明。",
            itemTitles[8] + "：微微发出光芒的石头。如果这个样子毫无价值，但精制之后就是上等的钢材。",
            itemTitles[9] + "：由寒气形成的冰之结晶。可将大气中的水分凝聚在一点上，使其在低温下凝结。",
            itemTitles[10] + "：外形像是骷髅一般长相的铃铛。会传出不祥的铃声，有吸引恶魔靠近的效果。",
            itemTitles[11] + "：神官所托付的古老卷轴。在各地的女神像前打开，将显示女神的启示。",
            itemTitles[12] + "：装饰美丽的神秘之镜。在它所闪烁的光辉中，具有打破邪恶幻影的神圣力量。",
            itemTitles[13] + "：古老的采矿工具。在通道里面遇到薄壁或山崩的地点时，使用它可以开路。",
            itemTitles[14] + "：住在兰斯村的芭诺亚，要交给法雷亚医师的信。",
            itemTitles[15] + "：塞尔西达之花及萝妲的果实调制成的特效药。是治疗莉莉亚的病所需的特效药。",
            itemTitles[16] + "：底部为石头制造的靴子。粗糙的鞋底，就算是踩在光滑的冰坡上也能安步当车。",
            itemTitles[17] + "：持有者面临死亡时，产生复活奇迹的神秘之药。在这世上是独一无二的。",
            itemTitles[18] + "：附有不可思议魔法能力的羽毛。曾经去过的地方，只要一瞬间就可以到达。",
            itemTitles[19] + "：看起来很美味的红色苹果。吃一个就不会感觉饿，也会比较有精神。",
            itemTitles[20] + "：有精灵之恩惠寄宿的萝妲树之果。只要吃一口就会使全身充满力气。",
            itemTitles[21] + "：到处可以看到的桃色野花。具有相当浓厚的香气，能使紧张的心情放松。",
            itemTitles[22] + "：在阳光照不到的水边盛开，透体蓝色的花卉。能使身心完全恢复的药草。",
            effectNames[0] + "：" + fruitEffectNote + "增加攻击力",
            effectNames[1] + "：" + fruitEffectNote + "增加防御力",
            effectNames[2] + "：" + fruitEffectNote + "增加生命值",
            effectNames[3] + "：" + fruitEffectNote + "增加魔法值"};

    /** featuredInfo：与groupedNames对应的道具说明，取自「itemDescriptions」与「itemInfo」 */
    public final String[] featuredInfo = {itemDescriptions[20], itemDescriptions[21], itemDescriptions[22],
                                 itemDescriptions[23], itemDescriptions[24], itemInfo[17],
                                 itemInfo[21], itemInfo[23], itemInfo[24], itemInfo[25], itemInfo[26], ""};

    /** 装备介绍 */
    public String[] equipmentDescriptions = {itemDescriptions[0], itemDescriptions[1], itemDescriptions[2],
                                       itemDescriptions[5], itemDescriptions[6], itemDescriptions[7],
                                       itemDescriptions[10], itemDescriptions[11], itemInfo[18]};
    /** 装备名称 */
    public String[] equipmentNames = {itemNames[0], itemNames[1], itemNames[2],
                                       itemNames[5], itemNames[6], itemNames[7],
                                       itemNames[10], itemNames[11], itemTitles[18]};
    /** 装备：编号与价格[0-8] */
    public int[][] equipmentIdsAndValues = {{10, 11, 12, 16, 17, 18, 22, 23, 80}, {200, 1000, 5000, 100, 1500, 6000, 500, 3000, 100}};

    /**
     * 获取装备物品附加的攻击或防御值
     * @param id itemStats的下标
     * @return 装备物品的数值属性，或返回0
     */
    public final int getBaseValue(int id) {
        // -1, the same value as the last id in consumableIdsAndPrices, gives no bonus.
        if (id == -1) {
            return 0;
        } else if (id < 3) {
            // Indices 0-2 are the swords and column 0 holds attack, so id 2 returns 20.
            return itemStats[id][0];
        } else {
            // Indices 3 and 4 fall through to 0, and the two ranges together cover 5-14, the
            // shields and armour, whose column 1 is defence; id 7 returns 12, and indices above 14
            // return 0. The id is an itemStats position, not the 10-based item number, so item 17
            // (小盾) needs index 6.
            if ((id>=5 && id<=9) || (id>=10 && id<=14)) {
                return itemStats[id][1];
            } else {
    		    return 0;
    	    }
        }
    }

    /**
     * 是否持有指定道具
     * @param id 道具编号
     * @return 若持有回传true，没有则false
     */
    public final boolean hasItem(int id) {

        // Ids 34-38 are the five entries of groupedNames[0..4]; ownership is read from skillSlots
        // at the index skillIndex returns, and a slot value of -1 counts as not held.
        if (id == this.consumableIdsAndPrices[0][0] || id == this.consumableIdsAndPrices[0][1] // 34, 35
            || id == this.consumableIdsAndPrices[0][2] || id == this.consumableIdsAndPrices[0][3] // 36, 37
            || id == this.consumableIdsAndPrices[0][4]) { // 38
            
        	if (GameState.skillSlots[GameState.skillIndex(id)] != -1) {
                return true;
            }
        } else if (id == this.consumableIdsAndPrices[0][5]) { // 79
            // bagSlots positions follow itemTitles positions: getItemName also maps id 79 to
            // position 17 (79 - 62).
            if (GameState.bagSlots[17] != -1) { // 生命之药
                return true;
            }
        } else if (id == this.consumableIdsAndPrices[0][6]) { // 83
            if (GameState.bagSlots[21] != -1) { // 玛鲁之花
                return true;
            }
        } else if (id == this.consumableIdsAndPrices[0][7] || id == this.consumableIdsAndPrices[0][8] // 40, 41
                   || id == this.consumableIdsAndPrices[0][9] || id == this.consumableIdsAndPrices[0][10]) { // 42, 43

            // id - 17 maps 40-43 to slots 23-26, the positions of the fruit names in itemTitles.
            if (GameState.bagSlots[id - 17] != -1) { // 4个果实
                return true;
            }
        }
        // Any other id, including the -1 placeholder, and any check that finds -1, returns false.
        return false;
    }

    /**
     * 取得相对应的装备或道具名
     * @param id 物品编号
     * @return 名称
     */
    public final String getItemName(int id) {
        // Blocks of ids start six numbers apart but five array slots apart, so the offset grows by
        // one per block: 16 maps to itemNames[5] and 34 to itemNames[20]. Ids 13-15, 19-21, 25-27,
        // 32-33 and 39 match no block and return "".
        if (id >= 10 && id <= 39) {
            if (id <= 12) {
                return this.itemNames[id - 10];
            } else if (id >= 16 && id <= 18) {
                return this.itemNames[id - 11];
            } else if (id >= 22 && id <= 24) {
                return this.itemNames[id - 12];
            } else if (id >= 28 && id <= 31) {
                return this.itemNames[id - 13];
            } else if (id >= 34 && id <= 38) {
                return this.itemNames[id - 14];
            }
        } else if (id >= 40 && id <= 43) {
            // 40-43 name the four fruits straight from effectNames.
            return this.effectNames[id - 40];
        } else if (id >= 50 && id <= 84) {
            // 50-59 cover the six books and the next four titles. 68-70 continue at
            // itemTitles[10], 74-77 at [13] and 79-84 at [17], so 60-67, 71-73 and 78 return "".
            // For example, 80 gives itemTitles[18], the name equipmentNames[8] lists for id 80.
            if (id <= 59) {
                return this.itemTitles[id - 50]; // 10
            } else if (id == 68 || id == 69 || id == 70) {
                return this.itemTitles[id - 58]; // 3
            } else if (id >= 74 && id <= 77) {
                return this.itemTitles[id - 61]; // 4
            } else if (id >= 79) {
                return this.itemTitles[id - 62]; // 6
            }
        }
        // Ids below 10, from 44 to 49, above 84, and every gap inside a range end here with an
        // empty name.
        return "";
    }

    /**
     * 是否持有指定装备
     * @param id 装备编号
     * @return 若持有回传true，没有则false
     */
    public final boolean hasSpecialItem(int id) {
        // Tests only the first eight ids, the swords, shields and two armours; the ninth id, 80,
        // is checked separately against bagSlots.
        if (id == this.equipmentIdsAndValues[0][0] || id == this.equipmentIdsAndValues[0][1]
            || id == this.equipmentIdsAndValues[0][2] || id == this.equipmentIdsAndValues[0][3]
            || id == this.equipmentIdsAndValues[0][4] || id == this.equipmentIdsAndValues[0][5]
            || id == this.equipmentIdsAndValues[0][6] || id == this.equipmentIdsAndValues[0][7]) {

            // skillIndex is called with these equipment ids here as well as with ids 34-38 in
            // hasItem.
            if (GameState.skillSlots[GameState.skillIndex(id)] != -1) {
                return true;
            }
        } else if (id == this.equipmentIdsAndValues[0][8]) {
            // Slot 18 is the itemTitles position of 回归之翼, the name getItemName gives for id 80.
            if (GameState.bagSlots[18] != -1) { // 回归之翼
                return true;
            }
        }
        // Ids outside equipmentIdsAndValues, and slots holding -1, return false.
        return false;
    }
}
