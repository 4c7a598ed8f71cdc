/*
 * Runs four purchases in a fixed order on one new game, each building on the state the one before
 * leaves. An odd coin count is refused before any screen opens. Then one buy runs with an HTTP ad
 * server up, one with it down, and one with billing set to charge. Emulator.payBot returns a
 * buffer of the page numbers the payment screen showed, which the checks match by its tail or by a
 * regular expression.
 */
package unnamed;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Display;

import org.junit.Test;

import xj.fm.midlet.GameMidlet;

// Purchases through GameCanvas: the network step against the ad stand-in, the send, the billing stand-in's answer
public class PaymentTest
{
	@Test(timeout = 120000)
	public void purchases() throws Throwable
	{
		if (Emulator.delegate(this, "purchases"))
			return;
		Emulator.newGame();
		oddPriceIsRefusedAtOnce();
		adTextComesFromTheLoopbackServer();
		unpaidByDefaultAndPlayGoesOn();
		paidOnlyWhenTheOperatorCharges();
	}

	private void oddPriceIsRefusedAtOnce()
	{
		// The refusal comes before any payment screen exists: GameCanvas.current stays null and
		// Game.state stays at 47, the value later steps also expect after a purchase.
		assertFalse(PurchaseManager.buyCoins(3));
		assertNull(GameCanvas.current);
		assertEquals(47, Game.state);
	}

	private void adTextComesFromTheLoopbackServer() throws Exception
	{
		Object server = Emulator.startAdServer("ad text");
		try
		{
			StringBuffer pages = Emulator.payBot();
			assertFalse(PurchaseManager.buyCoins(2));
			assertEquals("ad text", GameCanvas.statusText);
			// The buffer's last four characters hold the last two page numbers with their spaces,
			// so "5 6 " means page 5, then page 6.
			assertEquals("shown, then closed unpaid", "5 6 ", pages.toString().substring(pages.length() - 4));
		}
		finally
		{
			Emulator.stopAdServer(server);
		}
	}

	private void unpaidByDefaultAndPlayGoesOn() throws Exception
	{
		int gold = Game.player.getGold();
		StringBuffer pages = Emulator.payBot();
		Game.carryOut(new DataMessage((short) 50, 2, 3, 0, 0, "购买金币"));
		// The pattern needs pages 5 6, later 0, later 11 14, and the buffer ending in 0 15; other
		// pages may come between.
		assertTrue("the ad server is down: failure page, then payment info, send error, back out: " + pages,
				pages.toString().matches(".*5 6 .*0 .*11 14 .*0 15 "));
		assertFalse("the screen's thread has ended, so the next purchase has the screen's state to itself",
				((Thread) Emulator.field(Emulator.payScreen, "thread")).isAlive());
		assertEquals(2, GameCanvas.stage);
		assertEquals(gold, Game.player.getGold());
		assertEquals(47, Game.state);
		Display display = Display.getDisplay(GameMidlet.instance);
		// The display may switch back later than carryOut returns, so this polls up to 40 times
		// every 25 ms, about one second.
		for (int i = 0; i < 40 && display.getCurrent() != MainCanvas.displayable; i++)
			Thread.sleep(25);
		assertSame(MainCanvas.displayable, display.getCurrent());
	}

	private void paidOnlyWhenTheOperatorCharges() throws InterruptedException
	{
		int gold = Game.player.getGold();
		billing.SmsOperator.chargeForTest(true);
		StringBuffer pages = Emulator.payBot();
		Game.carryOut(new DataMessage((short) 50, 2, 3, 0, 0, "购买金币"));
		// The flag is static and would leave every later message charged, so it is switched off
		// right after the purchase.
		billing.SmsOperator.chargeForTest(false);
		assertTrue("two messages sent, then the thanks page: " + pages, pages.toString().matches(".*11 .*13 3 "));
		// Only this charged purchase raises the gold, by exactly 1000.
		assertEquals(gold + 1000, Game.player.getGold());
	}
}
