/*
 * Holds the constant tables that implementing classes such as GameSprite read without
 * qualification: menu labels, help pages, per-zone resource ids, hero start pairs, sound ids and
 * sprite image keys. The per-zone tables are parallel, so one zone index selects matching entries
 * from each of them, and editing one table's length without the others breaks that pairing.
 */
package game;

public interface GameConstants {
	public static final int[] highlightColors = {240635, 310266, 1362682, 6609657, 10218234, 11270906, 13368058};
	/**
	 * The texts for the menu items
	 */
	public static final String[] mainMenuItems = {"Start game", "High score", "Options", "Help", "Quit"};
	public static final String[] helpMenuItems = {"Overview", "Game progression", "Points Scoring", "Keys", "Credits"};
	public static final String[] gameMenuItems = {"Save level", "Options", "Help", "Back"};
	/**
	 * The outer index picks a menu variant: the first holds a single item, the second holds two.
	 */
	public static final String[][] startMenuVariants = {{"New Game"}, {"Continue Game", "New  Game"}};
	public static final String[] pauseMenuItems = {"Continue Game", "Restart Level", "Goto Main Menu"};
	public static final String[] optionMenuItems = {"Music", "Sound"}; 
	/**
	 * Five pages, as many as helpMenuItems has labels, in the same topic order, so index i of each
	 * belongs together; embedded \n characters split a page into lines.
	 */
	public static final String[] helpTexts = {
		"Adventurer 2 is a side view single screen platform game.",
		"Collect all jewels and defeat the various enemies around the screen.As soon as all treasures of a level are collected, you pass to a following level.Also you can destroy mobile enemies, collecting bombs or to freeze them, throwing a stone.",
		"By collecting various things, you make hit points:\nCup - 5 points, Emerald - 10 points, Sapphire - 15 points, Box - 50 points, Brilliant - 100 points.\nIn the game  there are next bonuses:Heart - adds one life, the Bomb - destroys all enemies.",
		"Use 2, 4, 6, 8 or the Direction Pad to move your hero.\nACTION KEY: 5 a throw of a stone\nIN-GAME MENU: left soft key or (#)",
		"Publisher Acme Publishing. http://www.publisher.example\nDeveloper Sample Studio.\nCommercial use of this software is prohibited. Nothing in this statement constitutes a waiver of any rights under U.S. Copyright law or any other Federal or state law, or the laws of any other country."
	};
	/**
	 * All five id tables and heroStarts hold 18 entries, one per zone. Values here repeat in runs of
	 * six.
	 */
	public static final int[] tileImageIds = new int[] {558110329, 558110329, 558110329, 558110329, 558110329, 558110329, 977605838, 977605838, 977605838, 977605838, 977605838, 977605838, 1397101575, 1397101575, 1397101575, 1397101575, 1397101575, 1397101575};
	/**
	 * Unlike tileImageIds, every zone has its own map id here, so zones that share a tile image
	 * still load different maps.
	 */
	public static final int[] mapIds = new int[] {574882310, 641991174, 709100038, 776208902, 843317766, 910426630, 994378246, 1061487110, 1128595974, 1195704838, 1262813702, 1329922534, 1413874438, 1480983302, 1548092166, 1615201030, 1682309894, 1749418758};
	public static final int[] solidIds = new int[] {591659067, 658767971, 725876859, 792985611, 860094539, 927203371, 1011154955, 1078263819, 1145372763, 1212481603, 1279590459, 1346699275, 1430650963, 1497759771, 1564868667, 1631977515, 1699086427, 1766195251};
	public static final int[] hazardIds = new int[] {608436283, 675545123, 742654035, 809762851, 876871779, 943980595, 1027932219, 1095041059, 1162149979, 1229258787, 1296367755, 1363476539, 1447428147, 1514537059, 1581645851, 1648754771, 1715863603, 1782972539};
	public static final int[] objectIds = new int[] {625214778, 692323290, 759432806, 826541906, 893649890, 960759450, 1044711102, 1111820442, 1178928242, 1246037138, 1313146026, 1380254906, 1464207222, 1531316506, 1598424734, 1665534194, 1732642370, 1799751746};
	/**
	 * Each entry is a two-element pair; index i belongs to the same zone as index i of the id
	 * tables above.
	 */
	public static final int[][] heroStarts = new int[][] {{112, 240},{112, 240},{128, 320},{112, 240},{112, 240},{112, 240},{112, 232},{112, 232},{336, 232},{128, 232},{232, 232},{112, 218},{112, 232},{160, 490},{128, 248},{128, 248},{160, 490},{128, 490}};
	/**
	 * GameSprite passes several of these ids to GameLet.getSound as literal numbers rather than
	 * through this array, so changing an entry here does not change those calls.
	 */
	public static final int[] soundIds = new int[] {71436723, 88211961, 104988782, 121765999, 138543234, 54598257, 155320449, 172097817, 188874869};
	/**
	 * Some keys appear more than once, and GameSprite.spriteTable repeats many of them as literals
	 * in its fourth column, so a key changed here must also be changed there.
	 */
	public static final int[] spriteKeys = new int[] {373424917, 390202635, 37882374, 406979716, 558110329, 289538300, 255983884, 423756334, 440533341, 4326249, 21103447, 457310757, 474088832, 490864973, 507642301, 356713258, 306315568, 524419808, 272761057, 541196754, 323092688, 440533341, 490864973, 323092688};
}
