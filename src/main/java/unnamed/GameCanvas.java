/*
 * Runs a full-screen payment and trial screen for a MIDlet, driven by a numeric state. launch
 * checks the registration code, builds the canvas (whose constructor starts the frame thread) and
 * loads saved counters. It then blocks, advancing the animation tick, until the static running
 * flag drops, and returns whether the user confirmed. Each frame the canvas thread paints the
 * current state, lets that state act on the one pending key action from keyPressed or
 * pointerPressed, clears it, and runs the state's background step. Nearly all data sits in static
 * fields shared by both threads and AdService.
 */
package unnamed;

import java.util.Calendar;
import java.util.Date;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

public final class GameCanvas extends Canvas implements Runnable{
	//Canvas
	private static Display display;
	private Thread thread;
	/**
	 * Cleared by the state handlers to end both the frame loop in run and the waiting loop in
	 * launch.
	 */
	public static boolean running=true;
	public static int screenWidth;
	public static int screenHeight;
	/**
	 * Selects both what paint draws and how run reacts; the constructor sets it to 8.
	 */
	public static int state = -1;//状态
	/**
	 * Target frame length in milliseconds; run sleeps away whatever part of it the frame did not
	 * use.
	 */
	private static int frameMillis = 30;//30 MS一次循环
	/**
	 * Pending action code: 100 up, 101 down, 102 left, 103 right, 104 fire, 105 left soft key, 106
	 * right soft key. -99 means none and is restored after each frame.
	 */
	private int keyAction = -99;
	
	// Font
	public static Font smallFont;
	public static Font boldFont;
	
	//Colors
	public static int colorPrimary = 2661079;
	public static int colorBorder = 6734061;
	public static int colorText = 0;
	public static int colorLight = 16777215;
	
	/**
	 * Value returned by launch; state 3 sets it true, while the exit paths of states 6, 9 and 15
	 * set it false.
	 */
	public static boolean confirmed = false;
	/**
	 * Advanced by launch every 50 ms and wrapped back to 0 after 1000; its value mod 6 shifts the
	 * progress stripes.
	 */
	public static int animTick=0;
	public static String extra;
	
	
	// Strings
	public static String menuLabels[] = {"支付信息", "支付方式", "短信支付",  "确定", "返回", "点播"};
	public static String statusMessages[] = {"发送中", "发送错误,是否重试？&&按“确定”键继续。", 
						"感谢您对游戏的支持,请不要退出游戏。&&按“确定”键完成购买继续进行游戏。" };
	public static String loadingText = "初始化中";
	public static String appName;	
	public static int registrationCode;	
	public static String[] pageLines;
	public static String[] listItems;
	public static String[] itemList;
	public static String recordPrefix = "";
	// Rms数据的存取
	public static int sentCount;
    /**
     * Its parity picks the payment path: even leads to startEvenPayment or state 11, odd to
     * startOddPayment or state 13.
     */
    public static int sequence = 0;   // 序列号
    public static int phase = 2;
    public static int scrollOffset;
	public static int maxScroll;
	public static int scrollPos;
	public static int stage = 0;
	/**
	 * When 1, keyPressed matches raw key codes; otherwise it maps through getGameAction. launch
	 * sets 0.
	 */
	public static byte softKeyMode;
	public static boolean optionFlag = false;
	public static boolean modeFlag = false;
	public static boolean trialExpired = false;
	/**
	 * When true, state 8 compares today with a stored or bundled date before continuing; launch
	 * clears it.
	 */
	public static boolean dateCheckPending = true;

	public static String sentTo="";
	public static String resultText="";
	public static String errorText="";
	public static String lastReply = "";
    public static String phoneNumber="";  // 电话号码
    public static String serviceCode = "";//服务代码
	public static boolean paymentDone = false;
	public static boolean adRequestDone, adRequestPending;
	public static String statusText = "";
	public static long startTime;
	public static long frameTime;
	/**
	 * 0 routes confirms through the sequence-parity payment path; any other value calls actionPay
	 * directly.
	 */
	public static byte payMode = 0; // 支付模式
	public static GameCanvas current = null;	
	
	/**
	 * Private, so launch creates the single instance. It sets fonts and the display, shows itself,
	 * enters state 8 and starts the frame thread before launch reads the saved counters.
	 */
	private GameCanvas(MIDlet midlet) 
	{
	
		smallFont = Font.getFont(0,0, 8); // getFont(int family, int style, int size)
		boldFont = Font.getFont(0,Font.STYLE_BOLD, 8);
		running = true;
		display = Display.getDisplay(midlet);
		setFullScreenMode(true);
		display.setCurrent(this);
		screenWidth = getWidth();
		screenHeight = getHeight();
		state = 8;
		thread = new Thread(this);
		thread.start();		
	}

	protected final void paint(Graphics g)
	{
		screenWidth = getWidth();
		screenHeight = getHeight();
		g.setColor(0x00ffffff);
		g.fillRect(0, 0, screenWidth, screenHeight);
		switch (state)
		{

		case -1:
		case 8:
			AdService.drawMain(g);
			break;

		case 0:
		{
			Graphics gfx = g;
				int ypos;
				// Each row is the bold height plus 10. Rows start scrollPos rows above the top:
				// with 24-pixel rows and scrollPos 1, the header sits at -24 and is skipped, and
				// the first text line lands at 0.
				final int lineHeight = boldFont.getHeight() + 10;
				final int width = screenWidth - 2;
				// A row is drawn only when it lies wholly on screen.
				if ((ypos = (-scrollPos * lineHeight)) >= 0
						&& ypos <= (screenHeight - lineHeight))
				{
					gfx.setColor(colorPrimary);
					gfx.fillRect(1, ypos, width, lineHeight);
					gfx.setColor(colorLight);
					gfx.setFont(boldFont);
					gfx.drawString(menuLabels[0], 5, ypos + 5, 0);
				}
				ypos += lineHeight; //下一行
				
				
				gfx.setColor(colorText);
				gfx.setFont(smallFont);
				int i;
				if (pageLines != null)
				{
					for (i = 0; i < pageLines.length; i++)
					{
						if (ypos >= 0 && ypos <= (screenHeight - lineHeight))
							gfx.drawString(pageLines[i], 10, ypos + 5, 0);
						ypos += lineHeight;
					}
				}
				if (ypos >= 0 && ypos <= (screenHeight - lineHeight))
				{
					gfx.setColor(colorPrimary);
					gfx.fillRect(0, ypos, width, lineHeight);
					gfx.setColor(colorLight);
					gfx.setFont(boldFont);
					gfx.drawString(menuLabels[1], 5, ypos + 5, 0);
				}
				gfx.setColor(colorText);

				ypos += lineHeight;
				gfx.setFont(boldFont);
				if (ypos + lineHeight >= 0
						&& ypos + lineHeight <= (screenHeight - lineHeight))
				{
					// This label goes one empty row below the second header, centred horizontally.
					gfx.drawString(menuLabels[2], (screenWidth - smallFont
							.stringWidth(menuLabels[2])) >> 1, ypos + lineHeight + 5,
							0);
				}

				AdService.drawMenu(g, 0);
				AdService.drawScrollBar(g, scrollPos, maxScroll);
		}
			break;

		case 1:
			AdService.drawDialog(g);
			break;

		case 2:
		case 13:
			AdService.drawDialog(g);
		{
			// Loading
			Graphics gfx = g;
				// The box is the text width plus 20 pixels wide and two bold lines plus 20 high,
				// centred, with a shadow 3 pixels down and right.
				final int width = boldFont.stringWidth(statusMessages[0]) + 20;
				final int height = (boldFont.getHeight() << 1) + 20;
				final int x = (screenWidth - width) >> 1,
						y = (screenHeight - height) >> 1;
				gfx.setColor(colorPrimary);
				gfx.fillRect(x + 3, y + 3, width, height);
				gfx.setColor(0x00ffffff);
				gfx.fillRect(x, y, width, height);
				gfx.setColor(colorBorder);
				gfx.drawRect(x, y, width, height);
				gfx.setFont(boldFont);
				gfx.setColor(colorText);
				gfx.drawString(statusMessages[0], x + 10, y + 10, 0);
				gfx.setColor(colorPrimary);
				// The clip confines the stripes to a 5-pixel band. The 3-wide blocks fill every
				// other 3-pixel slot, so the pattern repeats every 6 pixels, and shifting by
				// animTick mod 6 scrolls it without a jump. The clip is reset afterwards so later
				// drawing is not cut.
				gfx.setClip(x, y + 15 + boldFont.getHeight(), width, 5);
				for (int i = 0; i <= (width / 3 + 1); i++)
					if (i % 2 == 0)
						gfx.fillRect(x + 3 * i + (animTick % 6),
								y + 15 + boldFont.getHeight(), 3, 5);
				gfx.setClip(0, 0, screenWidth, screenHeight);
		}
			break;

		case 3:
			AdService.drawDialog(g);
			AdService.drawOverlay(g);
			break;

		case 4:
		case 14:
			AdService.drawDialog(g);
			AdService.drawOverlay(g);
			break;

		case 9:
		case 15:
			AdService.drawBackdrop(g);
			break;

		case 5:
		{
			AdService.drawBackdrop(g);
				Graphics gfx = g;
				String waitMsg = "请稍候";
				// A bar one small-font line plus 10 high along the bottom edge carries the centred
				// wait text; AdService.drawMain is drawn after it.
				final int height = smallFont.getHeight() + 10;
				gfx.setColor(colorBorder);
				gfx.fillRect(0, screenHeight - height, screenWidth, height);
				gfx.setColor(colorLight);
				gfx.setFont(boldFont);
				gfx.drawString(waitMsg,
						(screenWidth - smallFont.stringWidth(waitMsg)) >> 1,
						screenHeight - height + 5, 0);
		}
			AdService.drawMain(g);
			break;

		case 6:
			AdService.drawBackdrop(g);
			AdService.drawOverlay(g);
			break;

		case 10:
		case 12:
			AdService.drawDialog(g);
			break;

		case 11:
			AdService.drawDialog(g);
		{
			// Loading
			Graphics gfx = g;
				// Same box as the loading state, sized for the text with its prefix.
				final int width = boldFont.stringWidth("第1条短信"
						+ statusMessages[0]) + 20;
				final int height = (boldFont.getHeight() << 1) + 20;
				final int x = (screenWidth - width) >> 1,
						y = (screenHeight - height) >> 1;
				gfx.setColor(colorPrimary);
				gfx.fillRect(x + 3, y + 3, width, height);
				gfx.setColor(0x00ffffff);
				gfx.fillRect(x, y, width, height);
				gfx.setColor(colorBorder);
				gfx.drawRect(x, y, width, height);
				gfx.setFont(boldFont);
				gfx.setColor(colorText);
				gfx.drawString("第1条短信" + statusMessages[0], x + 10, y + 10, 0);
				gfx.setColor(colorPrimary);
				gfx.setClip(x, y + 15 + boldFont.getHeight(), width, 5);
				for (int i = 0; i <= (width / 3 + 1); i++)
					if (i % 2 == 0)
						gfx.fillRect(x + 3 * i + (animTick % 6),
								y + 15 + boldFont.getHeight(), 3, 5);
				gfx.setClip(0, 0, screenWidth, screenHeight);
		}
		}
	}
	
	
	/**
	 * Each pass paints, lets the current state consume keyAction, clears it, runs the state's
	 * background step, then sleeps out the rest of the 30 ms frame. It loops until running is
	 * false.
	 */
	public final void run() 
	{
		final int FPS = frameMillis;
		long T_kg = 0, T_ng = 0;
		while (running)
		{
			T_kg = System.currentTimeMillis();
			repaint();
			// serviceRepaints makes the paint finish before the key handlers can change the state.
			serviceRepaints();

			switch (state)
			{
			case 0:
			{
				String message;
				int key;
				switch (key = keyAction)
				{
				case 100:
					if (scrollPos > 0) // 防止超出页面UP
						scrollPos--;
					break;
				case 101:
					if (scrollPos < maxScroll) // 防止超过页面down上限
						scrollPos++;
					break;
				case 104:
				case 105:
					if (payMode == 0) 
					{
				        int seq = sequence;
				        int evenSeq;
				        // ((seq / 2) << 1) == seq is an even test: 3 gives 2, so the odd path
				        // runs, while 4 gives 4.
				        if ((evenSeq = ((seq / 2) << 1)) == sequence) // 得到可被2整除的数evenSeq                       
				        {                                                                              
				            AdService.startEvenPayment();
				        }                                                                              
				        else                                                                           
				        {                                                                              
				            AdService.startOddPayment();                                                     
				        }                                                                              
					}
					else
					{
						AdService.actionPay();
					}
					break;
				case 106:
					message = "购买失败,按\"确定\"继续尝试购买,按\"返回\"退出。";
				{
					pageLines = AdService.wrapText(message, (screenWidth
							- 20));
					int rowHeight;
					if ((rowHeight = (boldFont.getHeight() + 10)) <= 0)
						rowHeight = 14;
					// maxScroll is the number of rows that do not fit. With a 320-pixel screen and
					// 24-pixel rows, 12 fit; 10 wrapped lines plus 5 fixed rows make 15, so
					// maxScroll is 15 - 12 - 1 = 2, and it is 0 when everything fits. The 14
					// fallback keeps the divisor positive.
					maxScroll = (screenHeight - rowHeight) / rowHeight;
					rowHeight = pageLines.length + 5;
					if (maxScroll < rowHeight)
						maxScroll = rowHeight - maxScroll - 1;
					else
						maxScroll = 0;
					scrollPos = 0;
					// State 15 shows this text: confirm returns to payment, and the right soft key
					// leaves unconfirmed.
					state = 15;
				}
					break;
				}
			}
				break;

			case 1:
			{
				int key;
				switch (key = keyAction)
				{
				case 100:
					if (scrollPos > 0) // 防止超出页面UP
						scrollPos--;
					break;
				case 101:
					if (scrollPos < maxScroll) // 防止超过页面down上限
						scrollPos++;
					break;
				case 105:
					state = 2;
					break;
				case 106:
					AdService.backToPayment();
					break;
				}
			}
				break;

			case 3:
			{
				int key;
				switch (key = keyAction)
				{
				case 100:
					// Selection moves only when the list is taller than half the screen. For
					// example, 5 items in a 14-pixel font need 75 pixels, less than 160 on a
					// 320-pixel screen, so nothing moves. Both directions wrap around.
					if ((itemList != null) && ((itemList.length * boldFont.getHeight()) + 5) > (screenHeight >> 1))
					{						
						if (AdService.selectedIndex > 0)
						{
							AdService.selectedIndex--;
						}
						else
						{
							AdService.selectedIndex = (itemList.length-1);
						}
					}
					break;
				case 101:
					if ((itemList != null) && ((itemList.length * boldFont.getHeight()) + 5) > (screenHeight >> 1)) 
					{
						if (AdService.selectedIndex < (itemList.length - 1))
						{							
							AdService.selectedIndex++;
						}
						else
						{
							AdService.selectedIndex = 0;
						}
					}
					break;
				case 104:
				case 105:
				case 106:
					// Fire and either soft key all end the session as confirmed.
					confirmed = true;
					running = false;
					break;
				}
			}
				break;

			case 4:
			{
				int key;
				switch (key = keyAction)
				{
				case 104:
				case 105:
				case 106:
					AdService.actionPay();
				}
			}
				break;

			case 6:
			{
				int key;
				switch (key = keyAction)
				{
				case 106:
				case 104:
				case 105:
					// In stage 2 the list is dropped and the screen returns to state 8 marked
					// expired; in any other stage the session ends unconfirmed.
					itemList = null;
					if (stage == 2)
					{
						trialExpired = true;
						state = 8;
					}
					else
					{
						confirmed = false;
						running = false;
					}
					break;
				}
			}
				break;

			case 9:
			{
				int key;
				switch (key = keyAction)
				{
				case 100:
					if (scrollPos > 0) // 防止超出页面UP
						scrollPos--;
					break;
				case 101:
					if (scrollPos < maxScroll) // 防止超过页面down上限
						scrollPos++;
					break;
				case 104:
				case 105:
					AdService.actionEnter();
					break;
				case 106:
					running = false;
					confirmed = false;
					break;
				}
			}
				break;

			case 10:
			case 12:
			{
				int key;
				switch (key = keyAction)
				{
				case 100:
					if (scrollPos > 0) // 防止超出页面UP
						scrollPos--;
					break;
				case 101:
					if (scrollPos < maxScroll) // 防止超过页面down上限
						scrollPos++;
					break;
				case 105:
				{
					int seq = sequence;
					int evenSeq;
					if ((evenSeq = ((seq / 2) << 1)) == sequence) // 得到可被2整除的数evenSeq                       
					{
						// An even sequence shows state 11 with its first-message box and an odd
						// one shows state 13; both run drawInfo in the background step.
						state = 11;
					}
					else
					{
						state = 13;
					}
				}
					break;
				case 106:
					AdService.backToPayment();
					break;
				}
			}
				break;

			case 15:
			{
				int key;
				switch (key = keyAction)
				{
				case 100:
					if (scrollPos > 0) // 防止超出页面UP
						scrollPos--;
					break;
				case 101:
					if (scrollPos < maxScroll) // 防止超过页面down上限
						scrollPos++;
					break;
				case 105:
				case 104:
					AdService.backToPayment();
					break;
				case 106:
					running = false;
					confirmed = false;
					break;
				}
			}
				break;

			case 14:
			{
				int key;
				switch (key = keyAction)
				{
				case 104:
				case 105:
				case 106:
					int seq = sequence;
					int evenSeq;
					if ((evenSeq = ((seq / 2) << 1)) == sequence) // 得到可被2整除的数evenSeq                       
					{
						AdService.startEvenPayment();
					}
					else
					{
						AdService.startOddPayment();
					}
					break;
				}
			}
			} //第一个switch-case
			// Clearing here makes each key act in one frame at most, even when the state ignored
			// it.
			keyAction = -99;

			// Runs for the state as it stands after key handling, so a state entered this frame
			// starts its work at once, every frame it lasts.
			switch (state)
			{
			case 2:
			{					
				AdService.drawLoading();
				break;
			}
			case 5:
				AdService.startLoad();
				break;
			case 8:
				if (dateCheckPending)
				{
					Calendar cal = Calendar.getInstance();
					final Date now = new Date();
					// Calendar.MONTH counts from 0, hence the + 1.
					cal.setTime(now);
					final int Year 	= cal.get(Calendar.YEAR),
						Month 		= cal.get(Calendar.MONTH) + 1,
						Day 			= cal.get(Calendar.DAY_OF_MONTH);
					String date;
					// A missing, empty or null-suffixed DATE record is treated as a first run: the
					// reference date is read from /ad and today is stored for later runs.
					if ((date = AdService.loadRecord(recordPrefix + "DATE")) == null
							|| date.equals("") || date.endsWith("null"))
					{
						String text;
						text = AdService.loadText("/ad");
						int index = 0;
						// The /ad date sits on its second line as Y-M-D. It is cut at the first
						// CRLF and the two dashes, and ends at the next CRLF or at the end of the
						// text.
						int i = text.indexOf("\r\n", index);
						final int Year2 = Integer.parseInt(text.substring(i + 2,
								index = text.indexOf("-", i)));
						final int Month2 = Integer.parseInt(text.substring(
								index + 1, index = text.indexOf("-", index + 1)));
						if (text.indexOf("\r\n", index) == -1)
							i = text.length();
						else
							i = text.indexOf("\r\n", index);
						final int Day2 = Integer.parseInt(text.substring(index + 1,
								i));
						
						if (AdService.checkDate(Year, Month, Day, Year2, Month2,
								Day2))
						{
							trialExpired = true;
						}
						// Stored as Y#M#D, the form the else branch splits at its two # marks.
						AdService.saveRecord(recordPrefix + "DATE", Year + "#" + Month + "#" + Day);
					}
					else
					{
						int index = 0;
						final int Year2 = Integer.parseInt(date.substring(index,
								index = date.indexOf("#", 0)));
						final int Month2 = Integer.parseInt(date.substring(
								index + 1, index = date.indexOf("#", index + 1)));
						final int Day2 = Integer.parseInt(date.substring(index + 1,
								date.length()));
						if (AdService.checkDate(Year, Month, Day, Year2, Month2,
								Day2))
						{
							trialExpired = true;
						}
					}

					if (trialExpired)
					{
						String adText = AdService.loadText("/ad");
						String notice;
						// The notice is the third line of /ad: the text after the second CRLF, up
						// to a third CRLF or the end.
						int _s = adText.indexOf("\r\n", 0);
						int _e = adText.indexOf("\r\n", (_s + 1));
						if (adText.indexOf("\r\n", (_e + 1)) == -1)
						{
							notice = adText.substring((_e + 2),
									adText.length());
						} else
							notice = adText.substring((_e + 2),
									adText.indexOf("\r\n", (_e + 1)));
						
						pageLines = AdService.wrapText(notice, (screenWidth - 20));
						int rowHeight;
						if ((rowHeight = (boldFont.getHeight() + 10)) <= 0)
							rowHeight = 14;
						maxScroll = (screenHeight - rowHeight) / rowHeight;
						rowHeight = pageLines.length + 5;
						if (maxScroll < rowHeight)
							maxScroll = rowHeight - maxScroll - 1;
						else
							maxScroll = 0;
						scrollPos = 0;
						// State 9 shows the notice; this break skips actionEnter for the frame.
						state = 9;
						break;
					}
				}
				// Reached when no check is pending or the trial has not expired.
				AdService.actionEnter();
				break;
			case 11:
			case 13:
			{
				AdService.drawInfo();
				break;
			}
			} //Switch...第二个

			// A frame that took 12 ms sleeps 18 ms; one taking 30 ms or more starts the next frame
			// at once. An interrupt just shortens the pause.
			if ((T_ng = System.currentTimeMillis() - T_kg) < FPS)
			{
				try
				{
					Thread.sleep(FPS - T_ng);
				} catch (InterruptedException e) {}
			}
		} //while循环
	}
	
	/**
	 * Turns a key into one pending action code for run; a second key before the next frame
	 * overwrites the first.
	 */
	protected final void keyPressed(int i)
	{
		if (softKeyMode == 1) //如果软键盘映射不是0
		{
			switch (i)
			{
			case -1: //软键盘键值
				keyAction = 100;
				return;
			case -2:
				keyAction = 101;
				return;
			case -3:
				keyAction = 102;
				return;
			case 5:
				keyAction = 103;
				return;
			case -4:
				keyAction = 104;
				return;
			}
		}
		else
		{
			// The game actions UP, DOWN, LEFT, RIGHT and FIRE are 1, 6, 2, 5 and 8. Any other key
			// keeps its game-action value, which no state handles, unless a soft-key check below
			// replaces it.
			keyAction = getGameAction(i);
			switch (keyAction)
			{
			case 1: //上向
				keyAction = 100;
				return;
			case 6: //下向
				keyAction = 101;
				return;
			case 2: //左向
				keyAction = 102;
				return;
			case 5:
				keyAction = 103;
				return;
			case 8:
				keyAction = 104;
				return;
			}
		}
		if (i == 21 || i == -21 || i == -6) //左软键
		{
			keyAction = 105;
			return;
		}
		if (i == 22 || i == -22 || i == -7) //右软键
		{
			keyAction = 106;
			return;
		}
	}
	
	protected final void pointerPressed(int x, int y)
	{
		// In the bottom 30 pixels, the left 40 act as the left soft key and the right 40 as the
		// right soft key. Elsewhere the upper half scrolls up and the lower half down, and a tap
		// exactly on the middle row does nothing.
		if (x > 0 && x < 40 && y < getHeight() && y > getHeight() - 30)
		{
			keyAction = 105;
		}
		else if (x > getWidth() - 40 && x < getWidth() && y < getHeight()
				&& y > getHeight() - 30)
		{
			keyAction = 106;
		}
		else if (x > 0 && x < getWidth() && y < getHeight() / 2 && y > 0)
		{
			keyAction = 100;
		}
		else if (x > 0 && x < getWidth() && y > getHeight() / 2
				&& y < getHeight())
		{
			keyAction = 101;
		}
	}
	
	protected final void pointerReleased(int x, int y)
	{
		// Release clears any action the frame loop has not yet read.
		keyAction = -99;
	}
	
	/**
	 * Blocks the caller until the session ends and returns its confirmation. An odd regcode
	 * returns false at once, without building a screen: 7 gives 3 << 1 = 6.
	 */
	public static boolean launch(MIDlet gamerms, Displayable parent,
			final String name, int regcode, int timezoneMod, String casId,
			final String xx)
	{
		if ((regcode / 2 << 1) != regcode)
		{
			return false;
		}
		dateCheckPending = false;
		extra = xx;
		softKeyMode = 0;
		appName = name;
		registrationCode = regcode;
		current = new GameCanvas(gamerms);
		recordPrefix = casId;
		// The record holds sequence#sentCount, so "4#2" gives sequence 4 and sentCount 2; a
		// missing or empty record resets both to 0.
		String smsRecord = AdService.loadRecord(casId+"SMS");
		if (smsRecord != null && !smsRecord.equals(""))
		{
			int i;
			sequence = Integer.parseInt(smsRecord.substring(0,(i = smsRecord.indexOf("#", 0))));
			sentCount = Integer.parseInt(smsRecord.substring(i + 1, smsRecord.length()));
		}				
		else
		{
			sentCount=0;
			sequence = 0;
		}
		confirmed = false;
		// This thread only advances animTick and requests repaints every 50 ms; input and state
		// changes happen on the canvas thread.
		while (running)
		{
			try
			{
				Thread.sleep(50L);//50
			}
			catch (InterruptedException e){}
			
		
			if (animTick < 1000)
					animTick++;
			else
				animTick = 0;
							
			current.repaint();
			current.serviceRepaints();
			
		}
		// the screen's thread ends its last frame first: a purchase right after would else run two threads on the shared state
		try
		{
			current.thread.join();
		}
		catch (InterruptedException e){}
		current = null;
		display.setCurrent(parent);
		return confirmed;
	}

}
