/*
 * Static text tables for tips, scene names, help, about, options and quest labels, plus two
 * loading-screen images loaded when the class is first used; an image that fails to load leaves
 * its field null. The minimap title indexes sceneNames by GameSettings.screenMode.
 */
package tools;

import javax.microedition.lcdui.Image;

/**
 * Text tables and the loading screen's images.
 */
public final class Assets
{
	/** Drawn whole under the loading bar. */
	public static Image loadingFrame = Text.loadImage("/ui/3.png");
	/** One 68 x 20 tile: rows 0-9 filled, rows 10-19 empty. */
	public static Image loadingBar = Text.loadImage("/ui/4.png");

	/**
	 * Each tip restates a key binding also listed in helpTexts.
	 */
	public static String[] tips =
	{ "提示：按2、4、6、8键或方向键行走。", "提示：靠近他人按5键或确认键可以交谈。", "提示：按0键施放火焰魔法，村镇里不能施法。",
			"提示：按1键喝回复药补充体力，按3键喝魔法药补充魔力。", "提示：按7键显示或隐藏状态，按9键打开地图菜单。",
			"提示：左软键打开游戏菜单，右软键打开系统菜单，可以在那里存档。", "提示：被打倒的敌人过一会儿还会出现。" };

	public static String[] sceneNames =
	{ "宁静村", "小屋", "诊所", "村长家", "武器店", "道具店", "村口", "山道", "废坑口", "矿坑", "圣域", "山顶遗迹", "废墟", "废墟深处",
			"矿坑深处", "深洞" };

	public static String[] helpTitles =
	{ "游戏简介", "游戏说明", "按键说明", "界面说明" };

	/**
	 * The first two entries are paragraphs, and the rest give one key binding per line.
	 */
	public static String[] helpTexts =
	{
			"一个从天而降的少年在小村醒来，却记不起自己的过去。他拿起短剑走出村子，在矿坑与山洞中寻找失去的记忆。",
			"与村民交谈可以接到任务。打倒敌人得到经验和金钱，经验满了就会升级。在商店里可以买到武器、防具和药品。体力用尽时游戏结束，请常常存档。",
			"2/上：向上走", "8/下：向下走", "4/左：向左走", "6/右：向右走", "5/确认：交谈、调查", "0：火焰魔法", "1：回复药", "3：魔法药",
			"7：显示状态", "9：地图菜单", "左软键：游戏菜单", "右软键：系统菜单" };

	public static String[] aboutTexts =
	{ "关于", "一款动作角色扮演游戏", "画面：240x320", "操作：方向键或数字键", "左右软键打开菜单", "祝你玩得愉快！" };

	public static String[] optionTexts =
	{ "开", "关", "声音设置" };

	public static String[] labelTexts =
	{ "", "音乐" };

	public static String[] helpLabels =
	{ "生命", "魔法", "体力", "魔力", "经验", "攻击力", "防御力", "等级", "经验值", "提示" };

	public static String[] questLabels =
	{ "任务" };

	/** Notices; [6] shows when the magic potion cannot be used now. */
	public static String[] notices =
	{ "", "", "", "", "", "", "现在不能使用" };
}
