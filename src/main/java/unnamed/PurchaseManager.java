/*
 * Runs in-game purchases and reads purchase settings from a resource. Each buy method saves
 * Game.state, sets it to 11, suspends the canvas and calls requestPayment with its own text and
 * type. It then restores the saved state and returns whether the payment call reported success.
 * requestPayment maps the purchase type to a product code and hands the text, price and
 * SaveStore.storeName to GameCanvas.launch. loadConfig parses the "/tt" resource and sets
 * MainCanvas.purchaseEnabled from its "@url=" value.
 */
package unnamed;

import xj.fm.midlet.GameMidlet;

public final class PurchaseManager
{
	public static  String   serverUrl;
	/**
	 * Prompt texts indexed by purchase type 0 to 5, in the same order as the buy methods below.
	 */
	public static  String[] purchaseTexts;
	static {
		purchaseTexts = new String[6];
		PurchaseManager.purchaseTexts[0] = "双倍魔魂吸收";
		PurchaseManager.purchaseTexts[1] = "双倍仙币掉落";
		PurchaseManager.purchaseTexts[2] = "购买魔魂";
		PurchaseManager.purchaseTexts[3] = "购买仙币";
		PurchaseManager.purchaseTexts[4] = "人物已死亡，是否购买九转还魂丹？将额外赠送仙果两个。";
		PurchaseManager.purchaseTexts[5] = "开启完整游戏请付费";
	}

	private static boolean requestPayment(int price, String content, int type)
	{
		String productCode = "";
		// The default case sits mid-switch, but Java still matches cases by value. Types 0 to 4
		// get their own codes, and 5 or any other value gets "##0102".
		switch (type) {
			case 0: {
				productCode = "##1302";
				break;
			}
			case 3: {
				productCode = "##0602";
				break;
			}
			case 4: {
				productCode = "##0702";
				break;
			}
			default: {
				productCode = "##0102";
				break;
			}
			case 2: {
				productCode = "##0302";
				break;
			}
			case 1: {
				productCode = "##1402";
				break;
			}
		}
		// Returns GameCanvas.launch's result directly.
		return GameCanvas.launch(GameMidlet.instance, MainCanvas.displayable, content, price, 0, SaveStore.storeName,
				productCode);
	}

	public static boolean buyDoubleSoulAbsorb(int price)
	{
		// State 11 is set for the payment call, and the previous state is restored afterwards
		// whether or not payment succeeded.
		byte previousState = Game.state;
		Game.state = 11;
		// The canvas is suspended before the payment prompt is shown.
		MainCanvas.suspendGame();
		boolean paid = false;
		if (requestPayment(price, PurchaseManager.purchaseTexts[0], 0)) {
			paid = true;
		}
		Game.state = previousState;
		return paid;
	}

	public static boolean buyDoubleCoinDrop(int price)
	{
		byte previousState = Game.state;
		Game.state = 11;
		MainCanvas.suspendGame();
		boolean paid = false;
		if (requestPayment(price, PurchaseManager.purchaseTexts[1], 1)) {
			paid = true;
		}
		Game.state = previousState;
		return paid;
	}

	public static boolean buySoul(int price)
	{
		byte previousState = Game.state;
		Game.state = 11;
		MainCanvas.suspendGame();
		boolean paid = false;
		if (requestPayment(price, PurchaseManager.purchaseTexts[2], 2)) {
			paid = true;
		}
		Game.state = previousState;
		return paid;
	}

	public static boolean buyCoins(int price)
	{
		byte previousState = Game.state;
		Game.state = 11;
		MainCanvas.suspendGame();
		boolean paid = false;
		if (requestPayment(price, PurchaseManager.purchaseTexts[3], 3)) {
			paid = true;
		}
		Game.state = previousState;
		return paid;
	}

	public static boolean buyRevive(int price)
	{
		byte previousState = Game.state;
		Game.state = 11;
		MainCanvas.suspendGame();
		boolean paid = false;
		if (requestPayment(price, PurchaseManager.purchaseTexts[4], 4)) {
			paid = true;
		}
		Game.state = previousState;
		return paid;
	}

	public static boolean buyFullGame(int price)
	{
		byte previousState = Game.state;
		Game.state = 11;
		MainCanvas.suspendGame();
		boolean paid = false;
		// Type 5 falls to the default product code.
		if (requestPayment(price, PurchaseManager.purchaseTexts[5], 5)) {
			paid = true;
		}
		Game.state = previousState;
		return paid;
	}

	public static void loadConfig()
	{
		// Each key's value runs from the first '=' after the key to the next CRLF, so every key is
		// expected to be present. Each value line must end with CRLF; without it the end index is
		// -1 and substring throws.
		String fileText = MathUtil.readResourceText("/tt");

		// "@s=" line, entries separated by "&&".
		int sKey = fileText.indexOf("@s=", 0);
		String sLine = fileText.substring(1 + fileText.indexOf("=", sKey), fileText.indexOf("\r\n",
				fileText.indexOf("=", sKey)));
		java.util.Vector parts = new java.util.Vector();

		int sep = 0;
		int start = 0;
		// Splitting example: "a&&b&&c" gives a, b and c. A value with no "&&" gives one entry, and
		// an empty value gives one empty string.
		while ((sep = sLine.indexOf("&&", start)) != -1) {
			parts.addElement(sLine.substring(start, sep));
			start = sep + 2;
		}
		parts.addElement(sLine.substring(start, sLine.length()));
		int count = parts.size();
		String[] sValues = new String[count];
		for (int i = 0; i < count; ++i) {
			sValues[i] = (String) parts.elementAt(i);
		}
		parts.removeAllElements();

		// "@c=" line, entries separated by "&&".
		int cKey = fileText.indexOf("@c=", 0);
		String cLine = fileText.substring(1 + fileText.indexOf("=", cKey), fileText.indexOf("\r\n",
				fileText.indexOf("=", cKey)));
		sep = 0;
		start = 0;
		while ((sep = cLine.indexOf("&&", start)) != -1) {
			parts.addElement(cLine.substring(start, sep));
			start = sep + 2;
		}
		parts.addElement(cLine.substring(start, cLine.length()));
		count = parts.size();
		String[] cValues = new String[count];
		for (int i = 0; i < count; ++i) {
			cValues[i] = (String) parts.elementAt(i);
		}
		parts.removeAllElements();

		// "@pp=" line, entries separated by "&&".
		int ppKey = fileText.indexOf("@pp=", 0);
		String ppLine = fileText.substring(1 + fileText.indexOf("=", ppKey), fileText.indexOf("\r\n",
				fileText.indexOf("=", ppKey)));
		sep = 0;
		start = 0;
		while ((sep = ppLine.indexOf("&&", start)) != -1) {
			parts.addElement(ppLine.substring(start, sep));
			start = sep + 2;
		}
		parts.addElement(ppLine.substring(start, ppLine.length()));

		count = parts.size();
		// Sized by the @c entry count, so @pp may not have more entries than @c or the copy
		// throws. Fewer entries leave trailing nulls.
		String[] ppValues = new String[cValues.length];
		for (int i = 0; i < count; ++i) {
			ppValues[i] = (String) parts.elementAt(i);
		}
		parts.removeAllElements();

		// "@onePrice=" line, integers separated by "&&".
		int priceKey = fileText.indexOf("@onePrice=", 0);
		String priceLine = fileText.substring(1 + fileText.indexOf("=", priceKey), fileText.indexOf("\r\n",
				fileText.indexOf("=", priceKey)));
		sep = 0;
		start = 0;
		while ((sep = priceLine.indexOf("&&", start)) != -1) {
			parts.addElement(priceLine.substring(start, sep));
			start = sep + 2;
		}
		parts.addElement(priceLine.substring(start, priceLine.length()));
		count = parts.size();
		// Also sized by @c. Each entry must parse as an int or NumberFormatException is thrown,
		// and missing entries stay 0.
		int[] prices = new int[cValues.length];
		for (int i = 0; i < count; ++i) {
			prices[i] = Integer.parseInt((String) parts.elementAt(i));
		}
		parts.removeAllElements();

		// "@noID=" line: "&&"-separated groups of comma-separated integers, or "none".
		int noIdKey = fileText.indexOf("@noID=", 0);
		String noIdLine = fileText.substring(1 + fileText.indexOf("=", noIdKey), fileText.indexOf("\r\n", fileText
				.indexOf("=", noIdKey)));
		int[][] noIds = (int[][]) null;
		// An empty @noID value leaves noIds null.
		if (noIdLine != null && !noIdLine.equals("")) {
			sep = 0;
			start = 0;
			while ((sep = noIdLine.indexOf("&&", start)) != -1) {
				parts.addElement(noIdLine.substring(start, sep));
				start = sep + 2;
			}
			parts.addElement(noIdLine.substring(start, noIdLine.length()));

			count = parts.size();
			// One row per @c entry, and "none" leaves that row null. For example, "3,5&&none"
			// gives {3, 5} and then null.
			noIds = new int[cValues.length][];
			for (int i = 0; i < count; ++i) {
				String entry = (String) parts.elementAt(i);
				if (!entry.equals("none")) {
					java.util.Vector numbers = new java.util.Vector();
					sep = 0;
					int numStart = 0;
					while ((sep = entry.indexOf(",", numStart)) != -1) {
						numbers.addElement(entry.substring(numStart, sep));
						numStart = sep + 1;
					}
					numbers.addElement(entry.substring(numStart, entry.length()));

					int numberCount = numbers.size();
					noIds[i] = new int[numberCount];
					for (int j = 0; j < numberCount; ++j) {
						String numText = (String) numbers.elementAt(j);
						noIds[i][j] = Integer.parseInt(numText);
					}
					numbers.removeAllElements();
				}
			}
			parts.removeAllElements();
		}
		// Purchases are enabled unless the @url value is empty.
		MainCanvas.purchaseEnabled = true;
		int keyIndex = fileText.indexOf("@url=", 0);
		PurchaseManager.serverUrl = fileText.substring(1 + fileText.indexOf("=", keyIndex), fileText.indexOf("\r\n",
				fileText.indexOf("=", keyIndex)));
		if (PurchaseManager.serverUrl == null || PurchaseManager.serverUrl.equals("")) {
			MainCanvas.purchaseEnabled = false;
		}
		// The "control=" key is optional and is read only when present.
		if ((keyIndex = fileText.indexOf("control=", 0)) != -1) {
			String controlValue = fileText.substring(1 + fileText.indexOf("=", keyIndex), fileText.indexOf("\r\n",
					fileText.indexOf("=", keyIndex)));
			if (controlValue.equals("t")) {
			}
		}
	}
}
