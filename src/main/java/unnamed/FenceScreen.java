/*
 * Runs a modal in-game screen on a PegasusCanvas with three views, picked by state: a shop (100)
 * where the player's score is spent on weapons and on health or shield repairs, a status page
 * (106), and a mission briefing (107). enterFence, showStatus or loadMap loads the data and sets
 * phase 1. update, called each frame, then draws that view once and afterwards polls keyStates
 * through dispatch into the matching handler. Handlers move between sub-views through the shared
 * mode, idx, scrollIndex and visibleCount fields, which drawList and drawItems read to paint and
 * highlight rows. Soft commands reach commandAction, which either leaves the screen or turns Buy
 * and Select into a select press.
 */
package unnamed;

import com.calvozo.engine.PegasusCanvas;
import com.calvozo.engine.PegasusMidlet;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

public final class FenceScreen
{
	/**
	 * Picks the view: 100 shop, 106 status, 107 mission. It is never assigned in this class, so
	 * the owner must set it before update runs.
	 */
	public int state = 0;
	private PegasusCanvas p;
	private Graphics g;
	private PlayerSprite player;
	private Weapon[] weapons;
	private Command ok, done, back, buy, select;
	/**
	 * mode is the active sub-view: 100 menu, 101 weapon list, 102 repair list, 103 repair amount,
	 * 104 and 105 yes/no, 107 mission text, 108 mission list. x1 and x2 are the left and right
	 * margins; listTop, scrollIndex, visibleCount and viewHeight describe the list window that
	 * drawItems paints.
	 */
	private int mode, x1, x2, listTop, scrollIndex, viewHeight, cursorY, visibleCount;
	/**
	 * Width held back from the screen when wrapping text; static fields are set before any
	 * instance field, so uf is ready here.
	 */
	private int wrapMargin = uf.getHeight();
	private int missionListTop, goalBottom;
	/**
	 * statusScroll is zero or negative, and the status page is drawn shifted up by that many
	 * pixels.
	 */
	private int weaponRowY, contentTop, statusScroll = 0;
	private String selectedItem = "";
	private boolean confirmDefault = true;
	/**
	 * Row lists hold strings. enabledMask runs parallel to whichever list is on screen, with "1"
	 * for selectable rows and "0" for greyed ones, so it must be rebuilt whenever the list
	 * changes.
	 */
	private Vector weaponIds  = new Vector(), 
				   weaponItems = new Vector(),
				   menuItems   = new Vector(),
				   voodooItems = new Vector(),
				   enabledMask  = new Vector(),
				   descLines   = new Vector(),
				   choiceItems = new Vector();
	private MapData mapData;
	/**
	 * pendingDigit is the last number key (0 to 9) or -1. chosenIndex keeps the row picked before
	 * a yes/no page reuses idx for its two choices.
	 */
	private int pendingDigit, chosenIndex, idx;
	/**
	 * Repair amount in percent, kept in steps of 5.
	 */
	private int dollars;
	/**
	 * 0 idle, 1 first frame still to draw, 2 handling input; see update.
	 */
	private int phase;

	private static final Font uf = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
	private static final Font cf = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_LARGE);

	/**
	 * Defaults only: applyTheme overwrites these, and backColor and selectColor stay 0 until it
	 * runs.
	 */
	private int textColor = 0x00ff00;
	private int borderColor = 0x0000ff;
	private int dimColor = 0x828282;
	private int alertColor = 0xff0000;
	private int highlightColor = 0xffffff;
	private int backColor;
	private int selectColor;

	/**
	 * Takes the Graphics to draw on and the weapon table passed to selectWeapon and cycleWeapon;
	 * the canvas comes from the running midlet. ok and done both read OK, and both close the
	 * screen in commandAction.
	 */
	public FenceScreen(Graphics g, Weapon[] weapons)
	{
		p = PegasusMidlet.getApp().getGS();
		this.weapons = weapons;
		this.g = g;
		x1 = 3;
		x2 = 4;
		ok = new Command("OK", Command.BACK, 1);
		back = new Command("Back", Command.BACK, 2);
		done = new Command("OK", Command.BACK, 1);
		buy = new Command("Buy", Command.OK, 1);
		select = new Command("Select", Command.OK, 1);
	}

	/**
	 * Loads the player, the weapon ids on offer and the default colours, then sets phase 1 so the
	 * next update draws the shop menu; state must be 100 for that.
	 */
	public final void enterFence()
	{
		phase = 1;
		removeCommands();
		((Canvas) p).repaint();
		player = p.level.player;
		weaponIds = p.level.getMessages();
		applyTheme(GameData.defaultColors);
	}

	/**
	 * Draws the shop's top menu with the selection on the first row. The weapon entry appears only
	 * while weapon ids are on offer, so the menu has one or two rows.
	 */
	private void drawMainMenu()
	{
		mode = 100;
		idx = 0;
		removeCommands();
		p.addCommand(ok);
		p.addCommand(select);
		((Canvas) p).repaint();
		g.setColor(backColor);
		g.fillRect(0, 0, p.getWidth(), p.getHeight());
		((GameCanvas) p).flushGraphics();
		g.setColor(textColor);
		cursorY = 0;
		String msg = "FENCE";
		// Centred horizontally using the large font's width.
		drawLine(msg, (p.getWidth() - cf.stringWidth(msg)) / 2, Graphics.TOP | Graphics.LEFT, cf);
		cursorY += cf.getHeight();
		drawLine("Cash: " + player.score, x1, Graphics.TOP | Graphics.LEFT, uf);
		cursorY += uf.getHeight();
		menuItems.removeAllElements();
		enabledMask.removeAllElements();
		if (weaponIds.size() > 0)
		{
			menuItems.addElement("Buy weapons");
			enabledMask.addElement("1");
		}
		menuItems.addElement("Buy Voodoo");
		enabledMask.addElement("1");
		// Number each row, giving "1. Buy weapons"; the select handler relies on that
		// three-character prefix.
		for (int i = 0; i < menuItems.size(); i++)
			menuItems.setElementAt(formatRow(i, menuItems.elementAt(i).toString(), null, uf), i);
		listTop = cursorY;
		viewHeight = p.getHeight() - listTop;
		scrollIndex = 0;
		// Shows as many rows as fit below the header, but never more rows than exist.
		visibleCount = Math.min(viewHeight / uf.getHeight(), menuItems.size());
		drawList(menuItems, enabledMask, listTop, true);
		selectedItem = menuItems.elementAt(idx).toString();
	}

	/**
	 * Handles one frame of input for shop modes 100 to 105. A pending number key overrides the
	 * arrows: any digit, even 0, blocks up/down this frame, and 1 to N picks row N directly, as if
	 * fire were pressed.
	 */
	private void handleMainInput(int keys)
	{
		int digit = consumeDigit();
		if ((keys & GameCanvas.UP_PRESSED) != 0 && digit < 0)
		{
			switch (mode)
			{
				case 100:
					// Adding the size before subtracting keeps the index non-negative, so up from
					// row 0 wraps to the last row.
					idx = (idx + menuItems.size() - 1) % menuItems.size();
					selectedItem = menuItems.elementAt(idx).toString();
					// Keeps idx inside the window. With 4 visible rows, scrollIndex 0 and idx
					// moving to 5: max(0, 5-4+1)=2 and min(5,2)=2, so rows 2 to 5 show. Wrapping
					// to row 0 brings scrollIndex back to 0.
					scrollIndex = Math.min(idx, Math.max(scrollIndex, idx - visibleCount + 1));
					drawList(menuItems, enabledMask, listTop, true);
					break;
				case 101:
					idx = (idx + weaponIds.size() - 1) % weaponIds.size();
					scrollIndex = Math.min(idx, Math.max(scrollIndex, idx - visibleCount + 1));
					drawList(weaponItems, enabledMask, listTop, true);
					break;
				case 102:
					idx = (idx + voodooItems.size() - 1) % voodooItems.size();
					scrollIndex = Math.min(idx, Math.max(scrollIndex, idx - visibleCount + 1));
					drawList(voodooItems, enabledMask, listTop, true);
					break;
				case 103:
					dollars += 5;
					// Caps the amount at what is missing, in steps of 5: health 63 gives
					// 63/5*5=60, so the cap is 40.
					dollars = Math.min(dollars, 100 - (idx == 0 ? player.health : player.shieldPoints) / 5 * 5);
					drawRepairBar();
					break;
				case 104:
					// Swaps 0 and 1, so yes becomes no and no becomes yes.
					idx = Math.abs(idx - 1) % 2;
					drawYesNo();
					break;
				case 105:
					idx = Math.abs(idx - 1) % 2;
					drawYesNo();
					break;
			}
		}
		if ((keys & GameCanvas.DOWN_PRESSED) != 0 && digit < 0)
		{
			switch (mode)
			{
				case 100:
					idx = (idx + 1) % menuItems.size();
					selectedItem = menuItems.elementAt(idx).toString();
					scrollIndex = Math.min(idx, Math.max(scrollIndex, idx - visibleCount + 1));
					drawList(menuItems, enabledMask, listTop, true);
					break;
				case 101:
					idx = (idx + 1) % weaponIds.size();
					scrollIndex = Math.min(idx, Math.max(scrollIndex, idx - visibleCount + 1));
					drawList(weaponItems, enabledMask, listTop, true);
					break;
				case 102:
					idx = (idx + 1) % voodooItems.size();
					scrollIndex = Math.min(idx, Math.max(scrollIndex, idx - visibleCount + 1));
					drawList(voodooItems, enabledMask, listTop, true);
					break;
				case 103:
					dollars -= 5;
					// Never below 5 percent.
					dollars = Math.max(dollars, 5);
					drawRepairBar();
					break;
				case 104:
					idx = Math.abs(idx + 1) % 2;
					drawYesNo();
					break;
				case 105:
					idx = Math.abs(idx + 1) % 2;
					drawYesNo();
					break;
			}
		}

		// The Buy and Select soft keys arrive here through p.selectPressed, which commandAction
		// sets.
		if ((keys & GameCanvas.FIRE_PRESSED) != 0 || p.selectPressed || digit > 0)
		{
			// Clears key state so one press is not handled again on the next frame.
			p.resetKeys();
			switch (mode)
			{
				case 100:
					// A digit past the last row is ignored.
					if (digit > 0 && digit <= menuItems.size())
					{
						idx = digit - 1;
						selectedItem = menuItems.elementAt(idx).toString();
					}
					else if (digit > 0 && digit > menuItems.size())
						return;
					// skip the "N. " row prefix
					if (selectedItem.substring(3).equals("Buy weapons"))
						showWeaponBuy();
					else if (selectedItem.substring(3).equals("Buy Voodoo"))
						showVoodooBuy();
					return;
				case 101:
					if (digit > 0 && digit <= weaponIds.size())
						idx = digit - 1;
					else if (digit > 0 && digit > weaponIds.size())
						return;
					// The confirm page opens with no selected.
					this.confirmDefault = false;
					// Greyed rows (already owned or unaffordable) ignore fire.
					if (enabledMask.elementAt(idx).toString().equals("1"))
					{
						chosenIndex = idx;
						// purchaseQuestion is built while idx still points at the weapon row;
						// showConfirm then reuses idx for yes/no.
						showConfirm(purchaseQuestion(), 104, this.confirmDefault);
					}
					return;
				case 102:
					if (digit > 0 && digit <= voodooItems.size())
						idx = digit - 1;
					else if (digit > 0 && digit > voodooItems.size())
						return;
					if (enabledMask.elementAt(idx).toString().equals("1"))
					{
						// showRepair reads idx as 0 for health or 1 for shields; chosenIndex keeps
						// that choice for the later confirm page.
						showRepair();
						chosenIndex = idx;
					}
					return;
				case 103:
					this.confirmDefault = false;
					// The cost is GameUtil.getUpgradeLevel(idx) times the percent; if that is more
					// than the score, fire does nothing.
					if (GameUtil.getUpgradeLevel(idx) * dollars <= player.score)
						showConfirm(repairQuestion(), 105, this.confirmDefault);
					return;
				case 104:
					if (digit > 0 && digit <= 2)
						idx = digit - 1;
					else if (digit > 0 && digit > 2)
						return;
					// idx 0 is yes; no just returns to the menu.
					if (idx == 0)
					{
						// Id 4 is bought as a shield: the shield turns on at a full 100 points
						// instead of a weapon being unlocked.
						if (weaponIdAt(chosenIndex) == 4)
						{
							player.setShielded(true);
							player.shieldPoints = 100;
							player.addScore(-GameUtil.getCategoryValue(weaponIdAt(chosenIndex)));
						}
						else
						{
							// Other weapons are unlocked, paid for and equipped at once.
							player.unlockWeapon(weaponIdAt(chosenIndex));
							player.addScore(-GameUtil.getCategoryValue(weaponIdAt(chosenIndex)));
							player.selectWeapon(weapons, weaponIdAt(chosenIndex));
						}
					}
					drawMainMenu();
					break;
				case 105:
					if (digit > 0 && digit <= 2)
						idx = digit - 1;
					else if (digit > 0 && digit > 2)
						return;
					// chosenIndex 0 repairs health and 1 repairs shields, charging the same cost
					// the repair page showed.
					if (idx == 0)
						switch (chosenIndex)
						{
							case 0:
								if (player.health < 100)
								{
									player.addHealth(dollars);
									player.addScore(-GameUtil.getUpgradeLevel(chosenIndex) * dollars);
								}
								break;
							case 1:
								if (player.shieldPoints < 100)
								{
									player.addShield(dollars);
									player.addScore(-GameUtil.getUpgradeLevel(chosenIndex) * dollars);
								}
								break;
						}
					drawMainMenu();
					break;
			}
		}
	}

	/**
	 * Lists every weapon id on offer with its name and price. The ids are re-read from the level,
	 * so the list matches the current state.
	 */
	private void showWeaponBuy()
	{
		mode = 101;
		idx = 0;
		removeCommands();
		p.addCommand(back);
		p.addCommand(buy);
		((Canvas) p).repaint();
		g.setColor(backColor);
		g.fillRect(0, 0, p.getWidth(), p.getHeight());
		g.setColor(textColor);
		cursorY = 0;
		String msg = "FENCE";
		drawLine(msg, (p.getWidth() - cf.stringWidth(msg)) / 2, Graphics.TOP | Graphics.LEFT, cf);
		cursorY += cf.getHeight();
		drawLine("Cash: " + player.score, x1, Graphics.TOP | Graphics.LEFT, uf);
		cursorY += uf.getHeight();
		drawLine("Items:", x1, Graphics.TOP | Graphics.LEFT, uf);
		String msg2 = "Cost:";
		drawLine(msg2, p.getWidth() - uf.stringWidth(msg2), Graphics.TOP | Graphics.LEFT, uf);
		cursorY += uf.getHeight();
		weaponIds = p.level.getMessages();
		weaponItems.removeAllElements();
		// formatRow pads between name and price so each price ends at the right margin.
		for (int i = 0; i < weaponIds.size(); i++)
			weaponItems.addElement(formatRow(i, GameUtil.getCategoryName(weaponIdAt(i)), String.valueOf(GameUtil.getCategoryValue(weaponIdAt(i))), uf));
		listTop = cursorY;
		viewHeight = p.getHeight() - listTop;
		scrollIndex = 0;
		visibleCount = Math.min(viewHeight / uf.getHeight(), weaponIds.size());
		enabledMask.removeAllElements();
		for (int i = 0; i < weaponIds.size(); i++)
		{
			// Ids are stored as strings and parsed here.
			int catInt = Integer.parseInt(weaponIds.elementAt(i).toString());
			// already owned weapons (other than the shield) and unaffordable ones are greyed out
			if ((((catInt != 4) && (player.isWeaponOwned(catInt))) || (player.score < GameUtil.getCategoryValue(catInt))))
				enabledMask.addElement("0");
			else
				enabledMask.addElement("1");
		}
		drawList(weaponItems, enabledMask, listTop, true);
	}

	/**
	 * Lists the repair options: health always, and shields only while the shield is active, so the
	 * list has one or two rows. A row is enabled when the player can pay for 5 percent and the
	 * value is below 100.
	 */
	private void showVoodooBuy()
	{
		mode = 102;
		idx = 0;
		removeCommands();
		p.addCommand(back);
		p.addCommand(select);
		((Canvas) p).repaint();
		g.setColor(backColor);
		g.fillRect(0, 0, p.getWidth(), p.getHeight());
		g.setColor(textColor);
		cursorY = 0;
		String msg = "FENCE";
		drawLine(msg, (p.getWidth() - cf.stringWidth(msg)) / 2, Graphics.TOP | Graphics.LEFT, cf);
		cursorY += cf.getHeight();
		drawLine("Cash: " + player.score, x1, Graphics.TOP | Graphics.LEFT, uf);
		cursorY += uf.getHeight();
		drawLine("Voodoo:", x1, Graphics.TOP | Graphics.LEFT, uf);
		cursorY += uf.getHeight();
		voodooItems.removeAllElements();
		enabledMask.removeAllElements();
		voodooItems.addElement(formatRow(0, GameUtil.getUpgradeName(0), null, uf));
		enabledMask.addElement(((player.score >= GameUtil.getUpgradeLevel(0) * 5) && (player.health < 100)) ? "1" : "0");
		if (player.shieldActive)
		{
			voodooItems.addElement(formatRow(1, GameUtil.getUpgradeName(1), null, uf));
			enabledMask.addElement(((player.score >= GameUtil.getUpgradeLevel(1) * 5) && (player.shieldPoints < 100)) ? "1" : "0");
		}
		listTop = cursorY;
		viewHeight = p.getHeight() - listTop;
		scrollIndex = 0;
		visibleCount = Math.min(viewHeight / uf.getHeight(), voodooItems.size());
		drawList(voodooItems, enabledMask, listTop, true);
	}

	/**
	 * Repair-amount page for idx 0 (health) or 1 (shields). It draws the header and frame, sets
	 * the starting amount, and leaves the lower area to drawRepairBar, which up/down redraw on
	 * their own.
	 */
	private void showRepair()
	{
		mode = 103;
		removeCommands();
		p.addCommand(back);
		p.addCommand(buy);
		((Canvas) p).repaint();
		g.setColor(backColor);
		g.fillRect(0, 0, p.getWidth(), p.getHeight());
		g.setColor(textColor);
		cursorY = 0;
		String msg = "FENCE";
		drawLine(msg, (p.getWidth() - cf.stringWidth(msg)) / 2, Graphics.TOP | Graphics.LEFT, cf);
		cursorY += cf.getHeight();
		drawLine("Cash: " + player.score, x1, Graphics.TOP | Graphics.LEFT, uf);
		cursorY += uf.getHeight();
		if (idx == 0)
		{
			drawLine("Health: " + player.health + "%", x1, Graphics.TOP | Graphics.LEFT, uf);
			cursorY += 3 * uf.getHeight() / 2;
			drawLine("Medical co-pay:", x1, Graphics.TOP | Graphics.LEFT, uf);
		}
		else
		{
			drawLine("Shields: " + player.shieldPoints + "%", x1, Graphics.TOP | Graphics.LEFT, uf);
			cursorY += 3 * uf.getHeight() / 2;
			drawLine("Shield repair amount:", x1, Graphics.TOP | Graphics.LEFT, uf);
		}
		cursorY += uf.getHeight();
		g.setColor(borderColor);
		// Frame around the header, ending half a line above the amount row.
		g.drawRoundRect(0, 1, p.getWidth() - 2, cursorY - 3 * uf.getHeight() / 2, 8, 8);
		g.setColor(textColor);
		listTop = cursorY;
		// start with the largest repair that is needed and affordable, in steps of 5
		dollars = Math.max(5, 100 - (idx == 0 ? player.health : player.shieldPoints) / 5 * 5);
		// Example: health 63, upgrade level 2 and 50 cash give max(5, 40)=40, then 50/2/5*5=25, so
		// the page starts at 25 percent.
		dollars = Math.min(dollars, player.score / GameUtil.getUpgradeLevel(idx) / 5 * 5);
		drawRepairBar();
	}

	/**
	 * Redraws only the area below listTop: the amount box, its markers, the cost line and a hint.
	 */
	private void drawRepairBar()
	{
		cursorY = listTop + (uf.getHeight() / 2);
		g.setColor(backColor);
		g.fillRect(0, cursorY, p.getWidth(), p.getHeight() - cursorY);
		String s1 = new StringBuffer().append(String.valueOf(dollars)).append("%").toString();
		int padLen = uf.stringWidth("AAAA");
		g.setColor(textColor);
		g.drawRect(10, cursorY, padLen, uf.getHeight());
		int rectW = uf.stringWidth("A") * 2;
		// Two small filled arcs beside the box mark the up/down controls.
		g.fillArc(padLen + 10, cursorY - 1, rectW, uf.getHeight() / 2 + 1, 240, 60);
		g.fillArc(padLen + 10, cursorY + (uf.getHeight() / 2) + 1, rectW, uf.getHeight() / 2 + 1, 60, 60);
		int cost = GameUtil.getUpgradeLevel(idx) * dollars;
		String s = new StringBuffer().append(" costs ").append(cost).append(" dollars").toString();
		// Greyed when the chosen amount costs more than the score; fire then does nothing.
		g.setColor((cost > player.score) ? dimColor : textColor);
		g.drawString(s1, padLen + 10, cursorY, Graphics.TOP | Graphics.RIGHT);
		g.drawString(s, padLen + 10 + rectW, cursorY, Graphics.TOP | Graphics.LEFT);
		cursorY += uf.getHeight();
		Vector repairHint = new Vector();
		repairHint.addElement("(Use up/down to change repair amount.)");
		repairHint = wrapText(repairHint);
		// The hint is drawn at the bottom only if all its wrapped lines fit below the amount row.
		if (p.getHeight() - cursorY > repairHint.size() * uf.getHeight())
		{
			viewHeight = p.getHeight() - cursorY - 1;
			scrollIndex = 0;
			visibleCount = Math.min(viewHeight / uf.getHeight(), repairHint.size());
			drawItems(x1, p.getHeight() - (repairHint.size() * uf.getHeight()), repairHint, null);
		}
		g.setColor(borderColor);
		g.drawRoundRect(0, 1, p.getWidth() - 2, p.getHeight() - 2, 8, 8);
	}

	private void drawLine(String txt, int x, int align, Font f)
	{
		int oldColor = g.getColor();
		g.setFont(f);
		g.setColor(oldColor);
		g.drawString(txt, x, cursorY, align);
	}

	/**
	 * Builds "N. left" with N counted from one. If right is given, spaces are added so it ends
	 * near the right margin. Example: 176 px screen, margins 3 and 4, left part 80 px, right 24
	 * px, space 7 px: 65 px free, so 9 spaces. With no room, one space still separates them.
	 */
	private String formatRow(int rowIdx, String left, String right, Font f)
	{
		String prefix = String.valueOf(rowIdx + 1) + ". ";
		String text = prefix + left;
		if (right != null)
		{
			// pad with spaces so the right text ends near the right margin
			int usedW = f.stringWidth(text);
			int rightW = f.stringWidth(right);
			int freeW = p.getWidth() - x1 - x2 - usedW - rightW;
			int darW  = f.stringWidth(" ");
			int slots = freeW / darW;
			if (slots <= 0)
				text = text + " ";
			else
				for (int s = 0; s < slots; s++)
					text = text + " ";
			text = text + right;
		}
		return text;
	}

	/**
	 * Shows a yes/no page and switches to returnMode (104 weapon, 105 repair). chosenIndex must
	 * already be set, because the weapon stats come from it. idx becomes 0 for yes or 1 for no.
	 */
	private void showConfirm(String prompt, int returnMode, boolean defaultYes)
	{
		mode = returnMode;
		g.setColor(backColor);
		g.fillRect(0, 0, p.getWidth(), p.getHeight());
		removeCommands();
		p.addCommand(select);
		((Canvas) p).repaint();
		idx = defaultYes ? 0 : 1;
		g.setColor(textColor);
		cursorY = 0;
		g.drawString(prompt, x1, cursorY, Graphics.LEFT | Graphics.TOP);
		cursorY += uf.getHeight();
		// Stats are shown for every weapon purchase except id 4.
		if (mode != 105 && weaponIdAt(chosenIndex) != 4)
		{
			int dmg = p.level.weapons[weaponIdAt(chosenIndex)].power;
			int acc = p.level.weapons[weaponIdAt(chosenIndex)].hitChance;
			Weapon cw = p.level.weapons[weaponIdAt(chosenIndex)];
			String rate;
			// A fireDelay of 800 or more reads slow, above 400 medium, and 400 or less fast; 500
			// gives medium.
			if (cw.fireDelay >= 800L)
				rate = "slow";
			else if (cw.fireDelay < 800L && cw.fireDelay > 400L)
				rate = "medium";
			else
				rate = "fast";
			g.drawString("Damage: " + dmg, x1, cursorY, Graphics.LEFT | Graphics.TOP);
			cursorY += uf.getHeight();
			g.drawString("Accuracy: " + acc + "%", x1, cursorY, Graphics.LEFT | Graphics.TOP);
			cursorY += uf.getHeight();
			g.drawString("Fire Rate: " + rate, x1, cursorY, Graphics.LEFT | Graphics.TOP);
			cursorY += uf.getHeight();
		}
		else if (mode == 105)
		{
			g.drawString("Amount: " + dollars + "%", x1, cursorY, Graphics.LEFT | Graphics.TOP);
			cursorY += uf.getHeight();
		}
		listTop = cursorY;
		choiceItems.removeAllElements();
		choiceItems.addElement(formatRow(0, "yes", null, uf));
		choiceItems.addElement(formatRow(1, "no", null, uf));
		enabledMask.removeAllElements();
		enabledMask.addElement("1");
		enabledMask.addElement("1");
		viewHeight = p.getHeight() - cursorY;
		scrollIndex = 0;
		visibleCount = Math.min(viewHeight / uf.getHeight(), choiceItems.size());
		drawYesNo();
	}

	private void drawYesNo()
	{
		drawList(choiceItems, enabledMask, listTop, true);
	}

	/**
	 * Returns the id at a row of weaponIds, which holds ids as strings.
	 */
	private int weaponIdAt(int index)
	{
		int val = Integer.parseInt(weaponIds.elementAt(index).toString());
		return val;
	}

	private String purchaseQuestion()
	{
		return new StringBuffer().append("Purchase ").append(GameUtil.getCategoryName(Integer.parseInt(weaponIds.elementAt(idx).toString()))).append("?").toString();
	}

	private String repairQuestion()
	{
		return new StringBuffer().append(GameUtil.getUpgradeName(idx)).append("?").toString();
	}

	/**
	 * Prepares the status page: the exit command, the player, the first mission message wrapped as
	 * goal text, the initial colours, and a scroll reset. state must be 106.
	 */
	public final void showStatus()
	{
		phase = 1;
		removeCommands();
		p.addCommand(done);
		((Canvas) p).repaint();
		player = p.level.player;
		descLines = wrapText(p.level.missionMessages.buckets[0]);
		applyTheme(GameData.initialColors);
		statusScroll = 0;
	}

	/**
	 * Draws the status page shifted by statusScroll: title, health bar, cash, current weapon with
	 * markers, and goal text, plus a scrollbar when the text runs past the screen.
	 */
	private void drawStatus()
	{
		g.setColor(backColor);
		g.fillRect(0, 0, p.getWidth(), p.getHeight());
		((GameCanvas) p).flushGraphics();
		g.setColor(textColor);
		g.setFont(uf);
		int y = statusScroll + 2;
		String msg = "STATUS";
		g.drawString(msg, (p.getWidth() - uf.stringWidth(msg)) / 2, y, Graphics.TOP | Graphics.LEFT);
		y += uf.getHeight();
		g.setFont(uf);
		int rowW = p.getWidth() - 10;
		g.drawString("Health", 10, y, Graphics.TOP | Graphics.LEFT);
		y += uf.getHeight();
		g.setColor(player.health < 25 ? alertColor : textColor);
		int barW = (rowW / 2 - 20);
		// Bar width scales with health. A 176 px screen gives rowW 166 and a 63 px bar, so 50
		// health fills 31 px; below 25 the bar turns the alert colour.
		g.fillRect(10, y, barW * player.health / 100, 4);
		g.setColor(highlightColor);
		g.drawRect(10, y, rowW / 2 - 20, 4);
		y += uf.getHeight() / 2;
		g.setColor(textColor);
		g.drawString("Cash: " + player.score, x1, y, Graphics.TOP | Graphics.LEFT);
		y += uf.getHeight();
		g.drawString("Change Weapon:", x1, y, Graphics.TOP | Graphics.LEFT);
		y += uf.getHeight();
		// Remembered so a weapon change can clear that row.
		weaponRowY = y;
		drawWeaponName(y);
		y += uf.getHeight();
		g.drawString("Goal:", x1, y, Graphics.TOP | Graphics.LEFT);
		y += uf.getHeight();
		contentTop = y;
		viewHeight = p.getHeight();
		scrollIndex = 0;
		visibleCount = descLines.size();
		// goalBottom is measured once, on the first draw at scroll 0, with zero meaning not yet
		// measured; later draws reuse it for the scroll limits.
		if (goalBottom == 0)
			goalBottom = drawItems(x1, y, descLines, null);
		else
			drawItems(x1, y, descLines, null);
		int sbH = p.getHeight() - 5 - 10;
		int sbX = p.getWidth() - 8;
		int visLines = viewHeight / uf.getHeight();
		// Lines down to the end of the goal text, rounded to the nearest line.
		int totalLines = (goalBottom + (uf.getHeight() / 2)) / uf.getHeight();
		if (totalLines > visLines)
		{
			g.drawRect(sbX, 5, 3, sbH);
			int thumbH = sbH * visLines / totalLines;
			// The thumb moves by whole lines scrolled, from the top of the track at scroll 0 to
			// its end when fully scrolled.
			int thumbY = 5 + (sbH - thumbH) * ((-statusScroll) / uf.getHeight()) / (totalLines - visLines);
			g.fillRect(sbX, thumbY, 3, thumbH);
		}
		g.setColor(borderColor);
		g.drawRoundRect(0, 0, p.getWidth() - 2, p.getHeight() - 2, 8, 8);
	}

	/**
	 * Left/right cycle the player's weapon, up/down scroll the goal text by one line, and fire or
	 * select leaves the screen. Only one of these is handled per frame.
	 */
	private void handleStatusKeys(int keys)
	{
		if ((keys & GameCanvas.LEFT_PRESSED) != 0)
		{
			player.cycleWeapon(weapons, -1);
			clearRow(weaponRowY, uf);
			drawStatus();
		}
		else if ((keys & GameCanvas.RIGHT_PRESSED) != 0)
		{
			player.cycleWeapon(weapons, 1);
			clearRow(weaponRowY, uf);
			drawStatus();
		}
		else if ((keys & GameCanvas.UP_PRESSED) != 0)
		{
			// Moves back toward the top, never past 0.
			if (statusScroll != 0)
				statusScroll = Math.min(statusScroll + uf.getHeight(), 0);
			drawStatus();
		}
		else if ((keys & GameCanvas.DOWN_PRESSED) != 0)
		{
			int descBot = GameUtil.divideRounded(goalBottom, uf.getHeight()) * uf.getHeight();
			// Scrolls down one line only if the end of the text would then still lie lower than
			// half a line above the screen bottom.
			if (statusScroll - uf.getHeight() > p.getHeight() - descBot - (uf.getHeight() / 2))
				statusScroll -= uf.getHeight();
			drawStatus();
		}
		else if ((keys == GameCanvas.FIRE_PRESSED) || p.selectPressed)
		{
			p.resetKeys();
			Display.getDisplay(PegasusMidlet.getApp()).getCurrent();
			commandAction(done);
		}
		// Redraws the outer frame after any key, since the redraws above may cover it.
		if (keys != 0)
		{
			g.setColor(borderColor);
			g.drawRoundRect(0, 1, p.getWidth() - 2, p.getHeight() - 2, 8, 8);
		}
	}

	/**
	 * Centres the equipped weapon's name with a filled marker on each side, matching the
	 * left/right keys that cycle weapons.
	 */
	private void drawWeaponName(int y)
	{
		g.setColor(textColor);
		String msg = GameUtil.getCategoryName(player.weaponIndex);
		int x = (p.getWidth() - uf.stringWidth(msg)) / 2;
		g.drawString(msg, x, y, Graphics.LEFT | Graphics.TOP);
		int arcW = uf.stringWidth("A") * 2;
		g.fillArc(x - 2 * arcW, y, arcW, uf.getHeight(), -30, 60);
		g.fillArc(x + uf.stringWidth(msg) + arcW, y, arcW, uf.getHeight(), 150, 60);
	}

	private void clearRow(int y, Font f)
	{
		int restoreColor = g.getColor();
		g.setColor(backColor);
		g.fillRect(0, y, p.getWidth(), f.getHeight());
		g.setColor(restoreColor);
	}

	/**
	 * Prepares the mission view from the level's active trigger: wraps each text bucket into a
	 * page, takes the trigger's colours and enables every item. state must be 107; pools is
	 * replaced on each call.
	 */
	public final void loadMap()
	{
		phase = 1;
		idx = 0;
		mapData = p.level.activeTrigger;
		mapData.pools = new Vector[mapData.count];
		applyTheme(mapData.owner);
		for (int i = 0; i < mapData.count; i++)
			mapData.pools[i] = wrapText(mapData.buckets[i]);
		enabledMask.removeAllElements();
		for (int i = 0; i < mapData.count; i++)
			enabledMask.addElement("1");
	}

	/**
	 * Shows page idx of the wrapped mission text (mode 107) with no highlight. If the trigger is
	 * dirty, Back returns to the list; otherwise OK leaves.
	 */
	private void showMissionList()
	{
		removeCommands();
		if (mapData.dirty)
			p.addCommand(back);
		else
			p.addCommand(ok);
		((Canvas) p).repaint();
		g.setColor(backColor);
		g.fillRect(0, 0, p.getWidth(), p.getHeight());
		((GameCanvas) p).flushGraphics();
		g.setColor(textColor);
		g.setFont(uf);
		contentTop = 2;
		viewHeight = p.getHeight() - contentTop;
		scrollIndex = 0;
		mode = 107;
		visibleCount = Math.min(viewHeight / uf.getHeight(), mapData.pools[idx].size());
		drawList(mapData.pools[idx], null, 2, false);
	}

	/**
	 * Shows the trigger's wrapped label as a header, then the item list (mode 108) with idx
	 * highlighted and scrolled into view.
	 */
	private void showMissionInfo()
	{
		removeCommands();
		p.addCommand(ok);
		p.addCommand(select);
		((Canvas) p).repaint();
		g.setColor(backColor);
		g.fillRect(0, 0, p.getWidth(), p.getHeight());
		((GameCanvas) p).flushGraphics();
		g.setColor(textColor);
		g.setFont(uf);
		Vector headerVec = new Vector();
		headerVec.addElement(mapData.label);
		headerVec = wrapText(headerVec);
		viewHeight = p.getHeight();
		scrollIndex = 0;
		visibleCount = headerVec.size();
		drawItems(x1, 2, headerVec, null);
		// The list starts right below the header lines.
		cursorY = uf.getHeight() * headerVec.size();
		missionListTop = cursorY;
		viewHeight = p.getHeight() - missionListTop;
		scrollIndex = 0;
		mode = 108;
		visibleCount = Math.min(viewHeight / uf.getHeight(), mapData.items.size());
		scrollIndex = Math.min(idx, Math.max(scrollIndex, idx - visibleCount + 1));
		drawList(mapData.items, enabledMask, missionListTop, true);
	}

	/**
	 * In mode 107, up/down scroll the page; in mode 108 they move the selection, wrapping at the
	 * ends. Fire opens the page for the selection, or on a page goes back to the list or leaves.
	 */
	private void handleMissionKeys(int keys)
	{
		int digit = consumeDigit();
		if ((keys & GameCanvas.UP_PRESSED) != 0)
		{
			if (mode == 107)
			{
				scrollIndex = Math.max(scrollIndex - 1, 0);
				drawList(mapData.pools[idx], null, 2, false);
			}
			else if (mode == 108)
			{
				idx = (idx + mapData.count - 1) % mapData.count;
				scrollIndex = Math.min(idx, Math.max(scrollIndex, idx - visibleCount + 1));
				drawList(mapData.items, enabledMask, missionListTop, true);
			}
		}
		if ((keys & GameCanvas.DOWN_PRESSED) != 0)
		{
			if (mode == 107)
			{
				// Clamps so the last page row stays at the bottom of the window.
				scrollIndex = Math.min(scrollIndex + 1, mapData.pools[idx].size() - visibleCount);
				drawList(mapData.pools[idx], null, 2, false);
			}
			else if (mode == 108)
			{
				idx = (idx + 1) % mapData.count;
				scrollIndex = Math.min(idx, Math.max(scrollIndex, idx - visibleCount + 1));
				drawList(mapData.items, enabledMask, missionListTop, true);
			}
		}
		if ((keys & GameCanvas.FIRE_PRESSED) != 0 || p.selectPressed || digit > 0)
		{
			p.resetKeys();
			if (mode == 107)
				if (mapData.dirty)
					showMissionInfo();
				else
				{
					Display.getDisplay(PegasusMidlet.getApp()).getCurrent();
					commandAction(done);
				}
			else if (mode == 108)
			{
				// A digit from 1 to count picks that item; any other digit, 0 included, does
				// nothing. Fire without a digit opens the current item.
				if (digit > 0 && digit <= mapData.count)
					idx = digit - 1;
				else if (digit >= 0)
					return;
				showMissionList();
			}
		}
	}

	/**
	 * Called each frame. Phase 1 draws the first view of the current state once and moves to phase
	 * 2; phase 2 reads keys, handles them and flushes. Phase 0, which commandAction sets, does
	 * nothing.
	 */
	public final void update()
	{
		if (phase == 0)
			return;
		if (phase == 1)
		{
			if (state == 100)
				drawMainMenu();
			else if (state == 106)
				drawStatus();
			else if (state == 107)
				if (mapData.dirty)
					showMissionInfo();
				else
					showMissionList();
			phase = 2;
		}
		else if (phase == 2)
		{
			dispatch();

			((GameCanvas) p).flushGraphics();
			try
			{
				Thread.sleep(0);
			}
			catch (InterruptedException e)
			{
			}
		}
	}

	/**
	 * Routes the current key bits to the handler for state.
	 */
	private void dispatch()
	{
		int keys = p.keyStates;
		if (state == 100)
			handleMainInput(keys);
		else if (state == 106)
			handleStatusKeys(keys);
		else if (state == 107)
			handleMissionKeys(keys);
	}

	/**
	 * done and ok close the screen: phase 0 stops updates, the game resumes and the menu state is
	 * shown. back steps up one level from modes 101, 102, 103 and 107 and is ignored in other
	 * modes. buy and select set selectPressed, so the next frame treats them like fire.
	 */
	public final void commandAction(Command c)
	{
		if (c == done || c == ok)
		{
			phase = 0;
			removeCommands();
			p.resumeGame();
			p.showScreen(PegasusCanvas.stateMenu);
			((Canvas) p).repaint();
			((GameCanvas) p).flushGraphics();
		}
		else if (c == back)
		{
			switch (mode)
			{
				case 101:
				case 102:
					drawMainMenu();
					break;
				case 103:
					showVoodooBuy();
					break;
				case 107:
					showMissionInfo();
					break;
			}
		}
		else if (c == buy || c == select)
			p.selectPressed = true;
	}

	/**
	 * Removing all five first leaves each view with only the commands it adds.
	 */
	private void removeCommands()
	{
		p.removeCommand(ok);
		p.removeCommand(back);
		p.removeCommand(done);
		p.removeCommand(buy);
		p.removeCommand(select);
	}

	/**
	 * Clears from top down, draws the rows through drawItems and frames the screen; framed adds a
	 * second frame that closes around the header above top.
	 */
	private void drawList(Vector items, Vector mask, int top, boolean framed)
	{
		cursorY = top;
		g.setColor(backColor);
		g.fillRect(0, cursorY, p.getWidth(), p.getHeight() - cursorY);
		g.setColor(textColor);
		drawItems(x1, cursorY, items, mask);
		g.setColor(borderColor);
		g.drawRoundRect(0, 0, p.getWidth() - 2, p.getHeight() - 2, 8, 8);
		if (framed)
		{
			g.setColor(borderColor);
			g.drawRoundRect(0, 0, p.getWidth() - 2, cursorY, 8, 8);
			g.setColor(textColor);
		}
	}

	private Vector wrapText(Vector lines)
	{
		return GameUtil.wrapText(lines, p.getWidth() - wrapMargin, uf);
	}

	// draws the visible rows; a mask entry "0" greys the row out. Returns the y below the last row.
	private int drawItems(int x1, int y1, Vector items, Vector mask)
	{
		// Paints rows scrollIndex to scrollIndex+visibleCount-1 from y1, so visibleCount must not
		// exceed the rows left. With a mask, row idx gets the selection background.
		int startY = y1;
		int tempColor = g.getColor();
		g.setColor(backColor);
		g.fillRect(0, y1, p.getWidth(), p.getHeight() - y1);
		g.setColor(textColor);
		for (int row = scrollIndex; row < scrollIndex + visibleCount; row++)
		{
			if (mask != null)
			{
				if (row == idx)
				{
					tempColor = g.getColor();
					g.setColor(selectColor);
					g.fillRect(1, y1, p.getWidth() - 2, uf.getHeight());
					g.setColor(tempColor);
				}
				if (mask.elementAt(row).equals("0"))
				{
					tempColor = g.getColor();
					g.setColor(dimColor);
				}
			}
			g.drawString(items.elementAt(row).toString(), x1, y1, Graphics.TOP | Graphics.LEFT);
			if (mask != null && mask.elementAt(row).equals("0"))
				g.setColor(tempColor);
			y1 += uf.getHeight();
		}
		int visLines = viewHeight / uf.getHeight();
		if (items.size() > visLines)
		{
			int insetTop = startY + 5;
			int sbH = p.getHeight() - insetTop - 10;
			int sbX = p.getWidth() - 8;
			g.drawRect(sbX, insetTop, 3, sbH);
			// Example: 10 items, 4 visible lines and a 100 px track give a 40 px thumb, and
			// scrollIndex 3 puts it 60*3/6=30 px down.
			int thumbH = visLines * sbH / items.size();
			int thumbY = insetTop + (sbH - thumbH) * scrollIndex / (items.size() - visLines);
			g.fillRect(sbX, thumbY, 3, thumbH);
		}
		return y1;
	}

	/**
	 * Takes a key character: '0' to '9' become 0 to 9, and anything else becomes -1.
	 */
	public final void setDigitKey(int digit)
	{
		pendingDigit = (digit >= '0' && digit <= '9') ? digit - '0' : -1;
	}

	// returns the last digit key pressed and clears it
	private int consumeDigit()
	{
		int digit = pendingDigit;
		if (this.pendingDigit >= 0 && this.pendingDigit <= 9)
			pendingDigit = -1;
		return digit;
	}
	
	/**
	 * Copies all seven colours from the scheme; drawing should come after this.
	 */
	private void applyTheme(ColorScheme theme)
	{
		textColor = theme.textColor;
		borderColor = theme.borderColor;
		dimColor = theme.dimColor;
		alertColor = theme.alertColor;
		highlightColor = theme.highlightColor;
		backColor = theme.backColor;
		selectColor = theme.selectColor;
	}

}
