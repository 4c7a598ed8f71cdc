/*
 * Runs the SMS payment screen through GameCanvas's static fields. Each entry method wraps a text
 * into lines, resets scrolling and sets GameCanvas.state, and the draw methods paint the lines the
 * current state holds. A purchase goes from the info page through a confirm dialog to send(),
 * which reads the number and text from the /tt resource, sends through telnomex and asks
 * billing.SmsOperator whether it was charged; showResult then picks the success or error state.
 * Two-message purchases count their sends in GameCanvas.sequence and keep them in a record store.
 * startLoad polls across frames until the request reports done.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.util.Timer;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;

import telnomex.MessageConnectionImpl;

// The pages and the work of the SMS payment screen (GameCanvas): payment info, confirm, send, result, the network step
public final class AdService
{
	/**
	 * First row of GameCanvas.itemList that drawOverlay shows; reset to 0 each time itemList is
	 * rebuilt.
	 */
	public static int selectedIndex;
	/**
	 * Set by showDialog and drawn by drawDialog from GameCanvas.scrollPos down.
	 */
	private static String[] dialogLines;
	/**
	 * Both stay null between requests; startLoad creates them on two separate calls and clears
	 * them together once the request is done.
	 */
	private static Timer timer;
	private static AdRefreshTask task;

	// the payment info page (state 0), or first the network step (state 5) when it has not failed yet
	public static void actionEnter()
	{
		// The network step comes first only while the trial is not expired and stage is 0;
		// itemList is cleared so drawOverlay shows no box while waiting.
		if (!GameCanvas.trialExpired && GameCanvas.stage == 0)
		{
			GameCanvas.itemList = null;
			GameCanvas.state = 5;
			return;
		}
		// Joins the name, the price label with registrationCode, and extra with '&' into one text
		// for the page.
		showPage(GameCanvas.appName + "&价格: " + GameCanvas.registrationCode + "&" + GameCanvas.extra);
		GameCanvas.state = 0;
	}

	public static void backToPayment()
	{
		actionEnter();
	}

	private static void showPage(String text)
	{
		GameCanvas.pageLines = wrapText(text, GameCanvas.screenWidth - 20);
		// Rows are spaced by the bold font plus 10 px, the same spacing drawBackdrop uses, so the
		// scroll range matches what is drawn.
		int rowHeight = GameCanvas.boldFont.getHeight() + 10;
		// Rows that fit. With a 14 px font and a 320 px screen, rowHeight is 24, so (320 - 24) /
		// 24 = 12 rows.
		GameCanvas.maxScroll = (GameCanvas.screenHeight - rowHeight) / rowHeight;
		// rowHeight is reused to hold the number of lines plus five rows of margin.
		rowHeight = GameCanvas.pageLines.length + 5;
		// With 10 lines, 15 rows against 12 visible gives maxScroll 15 - 12 - 1 = 2. When
		// everything fits it is 0, and drawScrollBar then draws nothing.
		GameCanvas.maxScroll = GameCanvas.maxScroll < rowHeight ? rowHeight - GameCanvas.maxScroll - 1 : 0;
		GameCanvas.scrollPos = 0;
	}

	private static void showDialog(String text)
	{
		dialogLines = wrapText(text, GameCanvas.screenWidth - 20);
		GameCanvas.scrollPos = 0;
	}

	// the first of the two messages of a purchase
	public static void startEvenPayment()
	{
		showDialog("第1条短信: " + GameCanvas.appName + "&按左软键发送");
		GameCanvas.state = 10;
	}

	// the second of the two messages
	public static void startOddPayment()
	{
		showDialog("第2条短信: " + GameCanvas.appName + "&按左软键发送");
		GameCanvas.state = 12;
	}

	// a purchase of one message
	public static void actionPay()
	{
		showDialog(GameCanvas.appName + "&按左软键发送");
		GameCanvas.state = 1;
	}

	// state 2: sends the one message, then the result page
	public static void drawLoading()
	{
		// A charged send leads to state 3, any failure to state 4.
		showResult(send(), 3, 4);
	}

	// states 11 and 13: sends one message of two; after the first, the confirm page of the second
	public static void drawInfo()
	{
		// On failure the counters stay as they are and state 14 shows the error text.
		if (!send())
		{
			showResult(false, 3, 14);
			return;
		}
		// The counters move only after a charged send. They are saved as "sequence#sentCount"
		// under recordPrefix + "SMS" so they outlast a restart, and they are saved before the next
		// page is chosen.
		GameCanvas.sequence++;
		GameCanvas.sentCount++;
		saveRecord(GameCanvas.recordPrefix + "SMS", GameCanvas.sequence + "#" + GameCanvas.sentCount);
		// An odd count means the first message of the pair just went out. From 0 it becomes 1, so
		// the confirm page of the second follows; from 1 it becomes 2, so the success page
		// follows.
		if (GameCanvas.sequence % 2 == 1)
			startOddPayment();
		else
			showResult(true, 3, 14);
	}

	private static void showResult(boolean paid, int paidState, int errorState)
	{
		// statusMessages[2] holds the success text and [1] the failure text; they are wrapped 40
		// px narrower than the screen to fit inside the overlay box.
		GameCanvas.itemList = wrapText(GameCanvas.statusMessages[paid ? 2 : 1], GameCanvas.screenWidth - 40);
		selectedIndex = 0;
		GameCanvas.state = paid ? paidState : errorState;
	}

	// the message goes out through telnomex; the operator says whether it was charged
	private static boolean send()
	{
		String tt = MathUtil.readResourceText("/tt");
		// Both the number and the text are the first '&&'-separated entry of their value, read up
		// to the line end.
		String address = "sms://" + first(MathUtil.extractValue(tt, "@s=", "\r\n"));
		// extra is appended to the configured text.
		String text = first(MathUtil.extractValue(tt, "@c=", "\r\n")) + GameCanvas.extra;
		try
		{
			MessageConnectionImpl connection = new MessageConnectionImpl(address);
			javax.wireless.messaging.TextMessage message = (javax.wireless.messaging.TextMessage) connection.newMessage("text");
			message.setAddress(address);
			message.setPayloadText(text);
			connection.send(message);
			connection.close();
			// The result is the operator's answer, not merely that sending did not throw; an
			// IOException gives false.
			return billing.SmsOperator.charged(address, text);
		}
		catch (IOException ex)
		{
			ex.printStackTrace();
			return false;
		}
	}

	private static String first(String list)
	{
		// "a&&b" gives "a"; a value without "&&" is returned whole.
		int end = list.indexOf("&&");
		return end < 0 ? list : list.substring(0, end);
	}

	// state 5: asks the ad server once, then shows its text or the failure (state 6). The timer is made a frame
	// before its task: MicroEmulator's timer can miss a task scheduled the moment it is made, and then never runs it
	public static void startLoad()
	{
		// First call: the flags are reset and only the Timer is made, then the frame ends.
		if (timer == null)
		{
			GameCanvas.adRequestDone = false;
			GameCanvas.adRequestPending = true;
			GameCanvas.statusText = "";
			timer = new Timer();
			return;
		}
		// Second call: the task is scheduled to run at once and then every 100 ms. Because task is
		// no longer null afterwards, this happens only once per request.
		if (task == null)
			timer.schedule(task = new AdRefreshTask(), 0, 100);
		// Later calls only poll until GameCanvas.adRequestDone turns true.
		if (!GameCanvas.adRequestDone)
			return;
		// Cancelling and nulling both fields lets the next call start a fresh request.
		timer.cancel();
		timer = null;
		task = null;
		// In stage 2 a fixed connection-failure text is shown, otherwise whatever statusText
		// holds.
		GameCanvas.itemList = wrapText(GameCanvas.stage == 2 ? "网络连接失败" : GameCanvas.statusText, GameCanvas.screenWidth - 40);
		selectedIndex = 0;
		GameCanvas.state = 6;
	}

	public static String requestAd(String host, String path) throws IOException
	{
		HttpConnection connection = (HttpConnection) Connector.open("http://" + host + "/" + path);
		try
		{
			// Any status other than 200 becomes an IOException; the finally block still closes the
			// connection.
			if (connection.getResponseCode() != HttpConnection.HTTP_OK)
				throw new IOException("HTTP " + connection.getResponseCode());
			InputStream in = connection.openInputStream();
			byte[] buffer = new byte[256];
			java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
			int n;
			try
			{
				// The body is read in 256-byte chunks until read returns -1 at the end of the
				// stream, and is decoded as UTF-8 once complete.
				while ((n = in.read(buffer)) > 0)
					bytes.write(buffer, 0, n);
			}
			finally
			{
				in.close();
			}
			return new String(bytes.toByteArray(), "UTF-8");
		}
		finally
		{
			connection.close();
		}
	}

	public static String[] wrapText(String text, int width)
	{
		return MathUtil.wrapText(text, GameCanvas.smallFont, width, false);
	}

	public static String loadText(String path)
	{
		return MathUtil.readResourceText(path);
	}

	public static String readAdText(String path)
	{
		return MathUtil.readResourceText(path);
	}

	public static String loadRecord(String name)
	{
		try
		{
			// Only record 1 is used. The store is created if it is absent, so an empty store
			// returns null; any exception also returns null.
			RecordStore store = RecordStore.openRecordStore(name, true);
			String value = store.getNumRecords() > 0 ? new String(store.getRecord(1), "UTF-8") : null;
			store.closeRecordStore();
			return value;
		}
		catch (Exception ex)
		{
			return null;
		}
	}

	public static void saveRecord(String name, String value)
	{
		try
		{
			// Record 1 is overwritten if present, otherwise added; errors are printed and dropped.
			RecordStore store = RecordStore.openRecordStore(name, true);
			byte[] data = value.getBytes("UTF-8");
			if (store.getNumRecords() > 0)
				store.setRecord(1, data, 0, data.length);
			else
				store.addRecord(data, 0, data.length);
			store.closeRecordStore();
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	// true when the first date is after the second
	public static boolean checkDate(int year, int month, int day, int year2, int month2, int day2)
	{
		// Each date is packed as year*10000 + month*100 + day, which keeps the order as long as
		// month and day stay below 100.
		return year * 10000 + month * 100 + day > year2 * 10000 + month2 * 100 + day2;
	}

	public static void drawMain(Graphics g)
	{
		// The box is the loading text plus 10 px padding on each side, centred with >> 1
		// (halving).
		int width = GameCanvas.boldFont.stringWidth(GameCanvas.loadingText) + 20;
		int height = GameCanvas.boldFont.getHeight() + 20;
		int x = (GameCanvas.screenWidth - width) >> 1;
		int y = (GameCanvas.screenHeight - height) >> 1;
		g.setColor(GameCanvas.colorLight);
		g.fillRect(x, y, width, height);
		g.setColor(GameCanvas.colorBorder);
		g.drawRect(x, y, width, height);
		g.setFont(GameCanvas.boldFont);
		g.setColor(GameCanvas.colorText);
		g.drawString(GameCanvas.loadingText, x + 10, y + 10, 0);
	}

	// the soft keys: OK on the left, Back on the right
	public static void drawMenu(Graphics g, int mode)
	{
		int height = GameCanvas.boldFont.getHeight() + 6;
		int y = GameCanvas.screenHeight - height;
		g.setColor(GameCanvas.colorPrimary);
		g.fillRect(0, y, GameCanvas.screenWidth, height);
		g.setColor(GameCanvas.colorLight);
		g.setFont(GameCanvas.boldFont);
		// menuLabels[3] is drawn at the left edge and menuLabels[4] right-aligned 4 px from the
		// right edge.
		g.drawString(GameCanvas.menuLabels[3], 4, y + 3, 0);
		g.drawString(GameCanvas.menuLabels[4], GameCanvas.screenWidth - 4 - GameCanvas.boldFont.stringWidth(GameCanvas.menuLabels[4]), y + 3, 0);
	}

	public static void drawScrollBar(Graphics g, int pos, int max)
	{
		if (max <= 0)
			return;
		// The track runs from the top to the soft-key bar.
		int height = GameCanvas.screenHeight - GameCanvas.boldFont.getHeight() - 6;
		g.setColor(GameCanvas.colorBorder);
		// The thumb is track/(max+1) tall and starts at track*pos/(max+1). For a 300 px track with
		// max 2, it is 100 px tall and sits at 100 when pos is 1.
		g.fillRect(GameCanvas.screenWidth - 3, height * pos / (max + 1), 3, height / (max + 1));
	}

	public static void drawDialog(Graphics g)
	{
		g.setFont(GameCanvas.smallFont);
		g.setColor(GameCanvas.colorText);
		int lineHeight = GameCanvas.smallFont.getHeight() + 4;
		for (int i = GameCanvas.scrollPos; dialogLines != null && i < dialogLines.length; i++)
			g.drawString(dialogLines[i], 10, 10 + (i - GameCanvas.scrollPos) * lineHeight, 0);
		drawMenu(g, 0);
	}

	public static void drawOverlay(Graphics g)
	{
		if (GameCanvas.itemList == null)
			return;
		int lineHeight = GameCanvas.boldFont.getHeight();
		// The box is capped at half the screen, plus 10 px padding.
		int height = Math.min(GameCanvas.itemList.length * lineHeight, GameCanvas.screenHeight >> 1) + 10;
		int y = (GameCanvas.screenHeight - height) >> 1;
		g.setColor(GameCanvas.colorPrimary);
		// A box in colorPrimary, offset 3 px right and down, drawn first, forms a shadow behind
		// the light box.
		g.fillRect(13, y + 3, GameCanvas.screenWidth - 20, height);
		g.setColor(GameCanvas.colorLight);
		g.fillRect(10, y, GameCanvas.screenWidth - 20, height);
		g.setColor(GameCanvas.colorBorder);
		g.drawRect(10, y, GameCanvas.screenWidth - 20, height);
		g.setFont(GameCanvas.boldFont);
		g.setColor(GameCanvas.colorText);
		// Rows are drawn from selectedIndex until the box's inner height is full.
		for (int i = selectedIndex, row = 0; i < GameCanvas.itemList.length && row * lineHeight < height - 10; i++, row++)
			g.drawString(GameCanvas.itemList[i], 15, y + 5 + row * lineHeight, 0);
	}

	public static void drawBackdrop(Graphics g)
	{
		g.setFont(GameCanvas.smallFont);
		g.setColor(GameCanvas.colorText);
		int lineHeight = GameCanvas.boldFont.getHeight() + 10;
		for (int i = GameCanvas.scrollPos; GameCanvas.pageLines != null && i < GameCanvas.pageLines.length; i++)
			g.drawString(GameCanvas.pageLines[i], 10, 5 + (i - GameCanvas.scrollPos) * lineHeight, 0);
		drawMenu(g, 0);
	}
}
