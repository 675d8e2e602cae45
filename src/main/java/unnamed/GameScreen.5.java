package unnamed;
import java.util.Hashtable;
import java.util.Vector;

public final class GameScreen implements Widget, GameUiConfig 
{	
	public byte clickedArea;
	public boolean paused;
	public String title;
	public int selectedIndex;
	public short mapCellX, mapCellY;
	private Hashtable cacheTable;
	private byte memberChooseIndex;
	private int lastSelectedIndex = -1;
	private int tickCount;
	private byte styleId = 38;

	// 把物品的价格、封印、品质、绑定、属性和需求等信息逐行加入显示列表
	private void addItemLines(SaveData item) {
		Vector descVector = null;
		Vector descVector2 = null;
		if (GameMain.getInstance().activeScreen != null
				&& GameContext.getInstance().activeShop != null) {
			if (item.salePrice != -1) {
				descVector2 = new Vector(1, 1);
				TextSegment element = new TextSegment();
				element.color = 0x0;
				element.text = new StringBuffer("出售价格：").append(
						item.salePrice).toString();
				element.kind = 1;
				descVector2.addElement(element);
				appendList(descVector2);
			}
		}
		if (item.sealed == 1) {
			// If the combined seal notice is wider than the panel, it is split into two red lines
			// rather than wrapped. Otherwise it goes on one line.
			if (GameConfig2.defaultFont
					.stringWidth("已封印，可使用装备祝福之光解除") > TextRenderer
					.getPanelWidth()) {
				descVector2 = new Vector(1, 1);
				TextSegment element = new TextSegment();
				element.color = 0xff0000;
				element.text = "已封印";
				element.kind = 1;
				descVector2.addElement(element);
				appendList(descVector2);
				descVector2 = new Vector(1, 1);
				element = new TextSegment();
				element.color = 0xff0000;
				element.text = "可使用装备祝福之光解除";
				element.kind = 1;
				descVector2.addElement(element);
				appendList(descVector2);
			} else {
				descVector2 = new Vector(1, 1);
				TextSegment element = new TextSegment();
				element.color = 0xff0000;
				element.text = "已封印，可使用装备祝福之光解除";
				element.kind = 1;
				descVector2.addElement(element);
				appendList(descVector2);
			}

		}
		// 数量（品质）
		descVector2 = new Vector(1, 1);
		TextSegment element = new TextSegment();
		// itemQualityNames is indexed by quality directly, so quality must be a valid index into
		// that table.
		element.text = new StringBuffer(String.valueOf(item.count)).append("(").
				append(GameConfig2.itemQualityNames[item.quality]).append(")")
				.toString();
		element.color = item.color;
		element.kind = 1;
		
		element.kind = 1;
		descVector2.addElement(element);
		appendList(descVector2);
		
		// 装备位置
		if (item.equipSlot != -1) {
			descVector2 = new Vector(1, 1);
			element = new TextSegment();
			element.color = 0x0;
			element.text = GameConfig2.equipSlotNames[item.equipSlot];
			element.kind = 1;
			descVector2.addElement(element);
			appendList(descVector2);
		}
		// 种类
		descVector2 = new Vector(1, 1);
		element = new TextSegment();
		element.color = 0x0;
		// Only armor types 1 to 3 get a type-name line. The name table is zero-based, hence the
		// minus one.
		if (item.armorType > 0
				&& item.armorType <= 3) {
			element.text = GameConfig2.armorTypeNames[item.armorType - 1];
			element.kind = 0;
			descVector2.addElement(element);
			appendList(descVector2);
		}
		Vector tempVector = new Vector(1, 1);
		TextSegment space = new TextSegment();
		// Weapon types are 10 or above, and the last decimal digit picks the weapon name. For
		// example, type 13 uses weaponNames[3].
		if (item.weaponType >= 10) {
			space.text = GameConfig2.weaponNames[item.weaponType % 10];
			space.kind = 0;
			tempVector.addElement(space);
			appendList(tempVector);
		}
		// 绑定信息
		if (item.bindType != 1) {
			descVector2 = new Vector(1, 1);
			element = new TextSegment();
			element.color = 0x0;
			if (item.bindType == 2) {
				String bindString = "装备后绑定";
				if (item.bound == 1) {
					bindString = new StringBuffer(String.valueOf(bindString))
							.append("(已绑定)").toString();
				}
				if (item.bound != 1) {
					bindString = new StringBuffer(String.valueOf(bindString))
							.append("(未绑定)").toString();
				}
				element.text = bindString;
			} else if (item.bindType == 3) {
				String bindString = "拾取后绑定";
				if (item.bound == 1) {
					bindString = new StringBuffer(String.valueOf(bindString))
							.append("(已绑定)").toString();
				}
				if (item.bound != 1) {
					bindString = new StringBuffer(String.valueOf(bindString))
							.append("(未绑定)").toString();
				}
				element.text = bindString;
			}
			element.kind = 1;
			descVector2.addElement(element);
			appendList(descVector2);
		}
		Vector leiVector = new Vector(1, 1);
		TextSegment lei = new TextSegment();
		// The job line appears only when Building knows a job name for the type. It turns red when
		// the player's job does not match.
		if (item.weaponType >= 10
				&& Building.getJobName(item.weaponType) != null) {
			if (Building.matchesJob(
					GameConfig.player.jobType, item.weaponType)) {
				lei.color = 0x0;
			} else {
				lei.color = 0xff0000;
			}
			lei.text = new StringBuffer("适用职业：").append(
					Building.getJobName(item.weaponType)).toString();
			lei.kind = 0;
			leiVector.addElement(lei);
			appendList(leiVector);
		}
		// Armor uses matchesJobForType, while weapons above use matchesJob. The color rule is the
		// same: black on a match and red on a mismatch.
		if (item.armorType > 0
				&& Building.getJobName(item.armorType) != null) {
			if (Building.matchesJobForType(
					GameConfig.player.jobType, item.armorType)) {
				lei.color = 0x0;
			} else {
				lei.color = 0xff0000;
			}
			lei.text = new StringBuffer("适用职业：").append(
					Building.getJobName(item.armorType)).toString();
			lei.kind = 0;
			leiVector.addElement(lei);
			appendList(leiVector);
		}
		// 显示空行
		if (!GameContext.getInstance().hasDialog) {
			String[] lines;
			long pad = 0;
			// Blank padding covers hintY*3 pixels. The line count is rounded up, and one more line
			// is added. For example, hintY 20 and fontHeight 16 give 60/16 = 3 with a remainder,
			// so pad is 1 and 5 blank lines are added.
			if ((CharacterScreen.getInstance().hintY * 3) % GameConfig2.fontHeight == 0) {
			} else {
				pad = 1;
			}
			lines = new String[(CharacterScreen.getInstance().hintY * 3)
					/ GameConfig2.fontHeight + (int) pad + 1];
			for (int i = 0; i < lines.length; i++) {
				lines[i] = " ";
			}
			for (byte i = 0; i < lines.length; i++) {
				descVector2 = new Vector(1, 1);
				element = new TextSegment();
				element.color = 0x0;
				element.text = lines[i];
				// Kind 2 marks these lines as spacer rows, unlike kind 1 text rows and kind 0
				// rows.
				element.kind = 2;
				descVector2.addElement(element);
				appendList(descVector2);
			}
			// The padding only happens when no dialog is open. Setting needsRefresh after adding
			// the rows makes the list get redrawn with them.
			GameContext.getInstance().needsRefresh = true;
		}

		// 各项属性加成
		byte _sUIRch = 0;
		// Resistance layout: four or fewer entries use flag 1, more than four use flag 2. The flag
		// picks which resistance slot scales physical defense (1 or 3) and spell damage (2 or 4)
		// below. A flag of 0 means no item resistances, and every scaled extra is skipped.
		if (item.resistances != null) {
			_sUIRch = (byte) (item.resistances.length <= 4 ? 1 : 2);
			byte[] resist = item.resistances;
			Vector bonusLines = new Vector(1, 1);
			byte bonusLevel = 0;
			if (resist != null) {
				// bonusLevel is 2 for more than four entries, 1 for exactly four, and 0 for fewer.
				// At 0, no scaled extra is added to the attribute lines, even when resist is
				// non-null.
				bonusLevel = (byte) (resist.length > 4 ? 2 : resist.length == 4 ? 1 : 0);
			}
			// Slot used for ids below 15: slot 2 at level 2, otherwise slot 0.
			byte attrResist = (byte) (bonusLevel == 2 ? 2 : 0);
			// Slot used for ids 15 and above: slot 5 at level 2, slot 3 at level 1, slot 1 at
			// level 0. At level 2, resist must therefore have at least six entries.
			byte gradeResist = (byte) (bonusLevel == 2 ? 5 : bonusLevel == 1 ? 3 : 1);
			// bonusIds and bonusNames are parallel arrays. Entry i of one must match entry i of
			// the other, so both must change together.
			byte[] bonusIds = { 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18 };
			String[] bonusNames = { " 耐力", " 智力", " 力量", " 精神", " 敏捷",
					" 幸运", " 生命", " 魔法", " 物理爆击等级", " 魔法爆击等级",
					" 命中等级", " 闪避等级" };
			for (byte i = 0; i < bonusIds.length; i++) {
				byte index;
				if ((index = indexOfByte(bonusIds[i], item.attrIds)) != -1) {
					// 15以后的等级类属性使用另一项加成
					byte resistIndex = bonusIds[i] < 15 ? attrResist : gradeResist;
					StringBuffer bonusBuf = new StringBuffer();
					bonusBuf.append("+");
					bonusBuf.append(item.attrValues[index]);
					if (bonusLevel != 0 && resist[resistIndex] > 0) {
						// Extra equals resist times value over ten, rounded half up. For example,
						// resist 20 and value 37 give (20*37*10+50)/100 = 74, so the line reads
						// "+37(74)".
						int m = (resist[resistIndex] * item.attrValues[index] * 10 + 50) / 100;
						bonusBuf.append("(");
						bonusBuf.append(m);
						bonusBuf.append(")");
					}
					bonusBuf.append(bonusNames[i]);
					bonusLines.addElement(bonusBuf.toString());
				}
			}
			if (bonusLines != null && !bonusLines.isEmpty()) {
				for (byte i = 0; i < bonusLines.size(); i++) {
					descVector2 = new Vector(1, 1);
					element = new TextSegment();
					element.color = 0x0;
					element.text = (String) bonusLines.elementAt(i);
					element.kind = 1;
					descVector2.addElement(element);
					appendList(descVector2);
				}
			}
		}

		// Ids 25 and 26 are the lower and upper physical attack bounds. A line appears only when
		// the lower one is present.
		byte _minPa = (byte) indexOfByte((byte) 25, item.attrIds);
		byte _maxPa = (byte) indexOfByte((byte) 26, item.attrIds);

		// 物理攻击
		if (_minPa != -1) {
			descVector = new Vector(1, 1);

			StringBuffer _sPAv = new StringBuffer();
			_sPAv.append("物理攻击：");

			_sPAv.append(item.attrValues[_minPa]);
			_sPAv.append("-");
			_sPAv.append(item.attrValues[_maxPa]);

			// Long attack lines are wrapped to the panel width. All wrapped pieces go into one
			// vector, so they are appended as a single entry.
			String[] _aSPVa = TextRenderer.wrapText(_sPAv
					.toString(), TextRenderer.getPanelWidth());
			for (byte i = 0; i < _aSPVa.length; i++) {
				TextSegment e_ = new TextSegment();
				e_.color = 0x0;
				e_.text = _aSPVa[i];
				e_.kind = 1;
				descVector.addElement(e_);
			}
			appendList(descVector);
		}

		// For spell attack the lower bound is read from id 42 and the upper from id 41.
		_minPa = (byte) indexOfByte((byte) 42, item.attrIds);
		_maxPa = (byte) indexOfByte((byte) 41, item.attrIds);

		// 法术攻击
		if (_minPa != -1) {
			descVector = new Vector(1, 1);

			StringBuffer _sPAv = new StringBuffer();
			_sPAv.append("法术攻击：");

			_sPAv.append(item.attrValues[_minPa]);
			_sPAv.append("-");
			_sPAv.append(item.attrValues[_maxPa]);

			String[] _aSPVa =
			TextRenderer.wrapText(_sPAv
					.toString(), TextRenderer.getPanelWidth());
			for (byte i = 0; i < _aSPVa.length; i++) {
				TextSegment e_ = new TextSegment();
				e_.color = 0x0;
				e_.text = _aSPVa[i];
				e_.kind = 1;
				descVector.addElement(e_);
			}
			appendList(descVector);
		}

		// 物理防御
		if ((_minPa = (byte) indexOfByte((byte) 19,
				item.attrIds)) != -1) {
			descVector = new Vector(1, 1);

			StringBuffer _sPAv = new StringBuffer();
			_sPAv.append("物理防御：");

			_sPAv.append(item.attrValues[_minPa]);
			


			if (_sUIRch != 0) {
				// Uses the same slot choice as the flag above: slot 1 for short resistance arrays
				// and slot 3 for long ones. The same half-up rounding applies, so resist 15 and
				// defense 40 give (15*40*10+50)/100 = 60.
				if (item.resistances[(_sUIRch == 1 ? 1 : 3)] > 0) {
					int m = ((item.resistances[(_sUIRch == 1 ? 1 : 3)]
							* item.attrValues[_minPa] * 10 + 50) / 100);
					_sPAv.append("(");
					_sPAv.append(m);
					_sPAv.append(")");
				}
			}
			String[] _aSPVa =
			TextRenderer.wrapText(_sPAv
					.toString(), TextRenderer.getPanelWidth());
			for (byte i = 0; i < _aSPVa.length; i++) {
				TextSegment e_ = new TextSegment();
				e_.color = 0x0;
				e_.text = _aSPVa[i];
				e_.kind = 1;
				descVector.addElement(e_);
			}
			appendList(descVector);
		}

		// 生命加值
		if ((_minPa = (byte) indexOfByte((byte) 13,
				item.attrIds)) != -1) {
			descVector = new Vector(1, 1);

			StringBuffer _sPAv = new StringBuffer();
			_sPAv.append("生命   +  ");

			_sPAv.append(item.attrValues[_minPa]);

			TextSegment e_ = new TextSegment();
			e_.color = 0x0eca6f;
			e_.text = _sPAv.toString();
			e_.kind = 1;
			descVector.addElement(e_);
			appendList(descVector);
		}

		// 魔法加值
		if ((_minPa = (byte) indexOfByte((byte) 14,
				item.attrIds)) != -1) {
			descVector = new Vector(1, 1);

			StringBuffer _sPAv = new StringBuffer();
			_sPAv.append("魔 法   +  ");

			_sPAv.append(item.attrValues[_minPa]);

			TextSegment e_ = new TextSegment();
			e_.color = 0x0eca6f;
			e_.text = _sPAv.toString();
			e_.kind = 1;
			descVector.addElement(e_);
			appendList(descVector);
		}

		// 攻击距离
		if ((_minPa = (byte) indexOfByte((byte) 39,
				item.attrIds)) != -1) {
			descVector = new Vector(1, 1);

			StringBuffer _sPAv = new StringBuffer();
			_sPAv.append("攻击距离：");

			_sPAv.append(item.attrValues[_minPa]);

			TextSegment e_ = new TextSegment();
			e_.color = 0x0;
			e_.text = _sPAv.toString();
			e_.kind = 1;
			descVector.addElement(e_);
			appendList(descVector);
		}

		// 攻击速度
		if ((_minPa = (byte) indexOfByte((byte) 40,
				item.attrIds)) != -1) {
			descVector = new Vector(1, 1);

			StringBuffer _sPAv = new StringBuffer();
			_sPAv.append("攻击速度：");

			// The value is in milliseconds and is shown with one decimal, truncated rather than
			// rounded. For example, 1500 shows "1.5秒" and 1999 shows "1.9秒".
			_sPAv.append(item.attrValues[_minPa] / 1000);
			_sPAv.append(".");
			_sPAv.append((item.attrValues[_minPa] % 1000) / 100);
			_sPAv.append("秒");

			TextSegment e_ = new TextSegment();
			e_.color = 0x0;
			e_.text = _sPAv.toString();
			e_.kind = 1;
			descVector.addElement(e_);
			appendList(descVector);
		}

		descVector = new Vector(1, 1);
		StringBuffer textBuf = new StringBuffer();
		// Durability is shown only for items with a nonzero maximum, as current/max.
		if (item.maxDurability != 0) {// 耐久度
			descVector2 = new Vector(1, 1);
			textBuf.append("物品耐久：");
			textBuf.append(item.durability);// cur value
			textBuf.append("/");
			textBuf.append(item.maxDurability);// max value

			element = new TextSegment();
			element.color = 0x0;// default color;
			element.text = textBuf.toString();
			element.kind = 1;
			descVector2.addElement(element);
			appendList(descVector2);
		}

		// 装备需要等级
		descVector2 = new Vector(1, 1);

		element = new TextSegment();
		StringBuffer levelBuf = new StringBuffer();
		levelBuf.append("需要等级：");
		levelBuf.append(item.requiredLevel);
		levelBuf.append("级");
		
		// The level requirement turns red when it is above the player's level. An equal level
		// stays black.
		if (item.requiredLevel > GameConfig.player.playerLevel) {
			// 等级不够,红色显示
			element.color =  0xff0000;
		} else {
			// 标准字体
			element.color = 0x0;
		}
		element.text = levelBuf.toString();
		element.kind = 0;
		descVector2.addElement(element);
		appendList(descVector2);

		
		// These single-stat lines (ids 9, 11, 7, 8, 10, 12) are added regardless of the
		// resistance-based list above. An id can therefore appear both there and here.
		if ((_minPa = (byte) indexOfByte((byte) 9,
				item.attrIds)) != -1) {
			int power = item.attrValues[_minPa];

			descVector2 = new Vector(1, 1);
			StringBuffer buffer = new StringBuffer();
			String Strength = "力  +  ";
			buffer.append(Strength);
			buffer.append(power);

			TextSegment e_ = new TextSegment();
			e_.color =  0x0eca6f;
			e_.text = buffer.toString();
			e_.kind = 1;
			descVector2.addElement(e_);
			appendList(descVector2);
		}
		if ((_minPa = (byte) indexOfByte((byte) 11,
				item.attrIds)) != -1) {
			int power = item.attrValues[_minPa];

			descVector2 = new Vector(1, 1);
			StringBuffer buffer = new StringBuffer();
			String Strength = "敏  +  ";
			buffer.append(Strength);
			buffer.append(power);

			TextSegment e_ = new TextSegment();
			e_.color =  0x0eca6f;
			e_.text = buffer.toString();
			e_.kind = 1;
			descVector2.addElement(e_);
			appendList(descVector2);
		}
		if ((_minPa = (byte) indexOfByte((byte) 7,
				item.attrIds)) != -1) {
			int power = item.attrValues[_minPa];

			descVector2 = new Vector(1, 1);
			StringBuffer buffer = new StringBuffer();
			String Strength = "耐  +  ";
			buffer.append(Strength);
			buffer.append(power);

			TextSegment e_ = new TextSegment();
			e_.color = 0x0eca6f;
			e_.text = buffer.toString();
			e_.kind = 1;
			descVector2.addElement(e_);
			appendList(descVector2);
		}
		if ((_minPa = (byte) indexOfByte((byte) 8,
				item.attrIds)) != -1) {
			int power = item.attrValues[_minPa];

			descVector2 = new Vector(1, 1);
			StringBuffer buffer = new StringBuffer();
			String Strength = "智  +  ";
			buffer.append(Strength);
			buffer.append(power);

			TextSegment e_ = new TextSegment();
			e_.color =  0x0eca6f;
			e_.text = buffer.toString();
			e_.kind = 1;
			descVector2.addElement(e_);
			appendList(descVector2);
		}
		if ((_minPa = (byte) indexOfByte((byte) 10,
				item.attrIds)) != -1) {
			int power = item.attrValues[_minPa];

			descVector2 = new Vector(1, 1);
			StringBuffer buffer = new StringBuffer();
			String Strength = "精  +  ";
			buffer.append(Strength);
			buffer.append(power);

			TextSegment e_ = new TextSegment();
			e_.color = 0x0eca6f;
			e_.text = buffer.toString();
			e_.kind = 1;
			descVector2.addElement(e_);
			appendList(descVector2);
		}
		if ((_minPa = (byte) indexOfByte((byte) 12,
				item.attrIds)) != -1) {
			int power = item.attrValues[_minPa];

			descVector2 = new Vector(1, 1);
			StringBuffer buffer = new StringBuffer();
			String Strength = "幸  +  ";
			buffer.append(Strength);
			buffer.append(power);

			TextSegment e_ = new TextSegment();
			e_.color = 0x0eca6f;
			e_.text = buffer.toString();
			e_.kind = 1;
			descVector2.addElement(e_);
			appendList(descVector2);
		}

		

		// 物理暴击－15
		if ((_minPa = (byte) indexOfByte((byte) 15,
				item.attrIds)) != -1) {
			int power = item.attrValues[_minPa];

			descVector2 = new Vector(1, 1);
			StringBuffer buffer = new StringBuffer();
			String Strength = "物理暴击  +  ";
			buffer.append(Strength);
			buffer.append(power);
			buffer.append("%");

			TextSegment e_ = new TextSegment();
			e_.color =  0x0eca6f;
			e_.text = buffer.toString();
			e_.kind = 1;
			descVector2.addElement(e_);
			appendList(descVector2);
		}
		// 魔法爆击－16
		if ((_minPa = (byte) indexOfByte((byte) 16,
				item.attrIds)) != -1) {
			int power = item.attrValues[_minPa];

			descVector2 = new Vector(1, 1);
			StringBuffer buffer = new StringBuffer();
			String Strength = "魔法爆击  +  ";
			buffer.append(Strength);
			buffer.append(power);
			buffer.append("%");

			TextSegment e_ = new TextSegment();
			e_.color =  0x0eca6f;
			e_.text = buffer.toString();
			e_.kind = 1;
			descVector2.addElement(e_);
			appendList(descVector2);
		}
		// 闪避等级－18
		if ((_minPa = (byte) indexOfByte((byte) 18,
				item.attrIds)) != -1) {
			int power = item.attrValues[_minPa];

			descVector2 = new Vector(1, 1);
			StringBuffer buffer = new StringBuffer();
			String Strength = "闪避等级  +  ";
			buffer.append(Strength);
			buffer.append(power);
			buffer.append("%");

			TextSegment e_ = new TextSegment();
			e_.color =  0x0eca6f;
			e_.text = buffer.toString();
			e_.kind = 1;
			descVector2.addElement(e_);
			appendList(descVector2);
		}

		// 法术伤害 27-31 为下限, 32-36 为上限
		_minPa = (byte) indexOfByte((byte) 27, item.attrIds);
		_maxPa = (byte) indexOfByte((byte) 32, item.attrIds);
		if (_minPa != -1) {
			descVector2 = new Vector(1, 1);
			StringBuffer buffer = new StringBuffer();
			String Strength = "法术伤害：";
			buffer.append(Strength);

			buffer.append(item.attrValues[_minPa]);
			buffer.append("-");
			buffer.append(item.attrValues[_maxPa]);

			// 根据法防做的加成伤害
			if (_sUIRch != 0) {
				if (item.resistances[(_sUIRch == 1 ? 2 : 4)] > 0) {
					// The extra scales the integer mean of the range. For example, a range of
					// 10-15 has mean 12, so resist 30 gives (30*12*10+50)/100 = 36.
					int m = ((item.resistances[(_sUIRch == 1 ? 2 : 4)]
							* ((item.attrValues[_minPa] + item.attrValues[_maxPa]) / 2) * 10 + 50) / 100);
					buffer.append("(");
					buffer.append(m);
					buffer.append(")");
				}
			}

			String[] _aSPVa = TextRenderer
					.wrapText(buffer.toString(), TextRenderer
							.getPanelWidth());
			for (byte i = 0; i < _aSPVa.length; i++) {
				TextSegment ele = new TextSegment();
				ele.color = 0x0;
				ele.text = _aSPVa[i];
				ele.kind = 1;
				descVector2.addElement(ele);
			}
			appendList(descVector2);
		}
		_minPa = (byte) indexOfByte((byte) 28, item.attrIds);
		_maxPa = (byte) indexOfByte((byte) 33, item.attrIds);
		if (_minPa != -1) {
			descVector2 = new Vector(1, 1);
			StringBuffer buffer = new StringBuffer();
			String Strength = "法术伤害：";
			buffer.append(Strength);

			buffer.append(item.attrValues[_minPa]);
			buffer.append("-");
			buffer.append(item.attrValues[_maxPa]);

			// 根据法防做的加成伤害
			if (_sUIRch != 0) {
				if (item.resistances[(_sUIRch == 1 ? 2 : 4)] > 0) {
					int m = ((item.resistances[(_sUIRch == 1 ? 2 : 4)]
							* ((item.attrValues[_minPa] + item.attrValues[_maxPa]) / 2) * 10 + 50) / 100);
					buffer.append("(");
					buffer.append(m);
					buffer.append(")");
				}
			}

			String[] _aSPVa = TextRenderer
					.wrapText(buffer.toString(), TextRenderer
							.getPanelWidth());
			for (byte i = 0; i < _aSPVa.length; i++) {
				TextSegment ele = new TextSegment();
				ele.color = 0x0;
				ele.text = _aSPVa[i];
				ele.kind = 1;
				descVector2.addElement(ele);
			}
			appendList(descVector2);
		}
		_minPa = (byte) indexOfByte((byte) 29, item.attrIds);
		_maxPa = (byte) indexOfByte((byte) 34, item.attrIds);
		if (_minPa != -1) {
			descVector2 = new Vector(1, 1);
			StringBuffer buffer = new StringBuffer();
			String Strength = "法术伤害：";
			buffer.append(Strength);

			buffer.append(item.attrValues[_minPa]);
			buffer.append("-");
			buffer.append(item.attrValues[_maxPa]);

			// 根据法防做的加成伤害
			if (_sUIRch != 0) {
				if (item.resistances[(_sUIRch == 1 ? 2 : 4)] > 0) {
					int m = ((item.resistances[(_sUIRch == 1 ? 2 : 4)]
							* ((item.attrValues[_minPa] + item.attrValues[_maxPa]) / 2) * 10 + 50) / 100);
					buffer.append("(");
					buffer.append(m);
					buffer.append(")");
				}
			}

			String[] _aSPVa = TextRenderer
					.wrapText(buffer.toString(), TextRenderer
							.getPanelWidth());
			for (byte i = 0; i < _aSPVa.length; i++) {
				TextSegment ele = new TextSegment();
				ele.color = 0x0;
				ele.text = _aSPVa[i];
				ele.kind = 1;
				descVector2.addElement(ele);
			}
			appendList(descVector2);
		}
		_minPa = (byte) indexOfByte((byte) 30, item.attrIds);
		_maxPa = (byte) indexOfByte((byte) 35, item.attrIds);
		if (_minPa != -1) {
			descVector2 = new Vector(1, 1);
			StringBuffer buffer = new StringBuffer();
			String Strength = "法术伤害：";
			buffer.append(Strength);

			buffer.append(item.attrValues[_minPa]);
			buffer.append("-");
			buffer.append(item.attrValues[_maxPa]);

			// 根据法防做的加成伤害
			if (_sUIRch != 0) {
				if (item.resistances[(_sUIRch == 1 ? 2 : 4)] > 0) {
					int m = ((item.resistances[(_sUIRch == 1 ? 2 : 4)]
							* ((item.attrValues[_minPa] + item.attrValues[_maxPa]) / 2) * 10 + 50) / 100);
					buffer.append("(");
					buffer.append(m);
					buffer.append(")");
				}
			}

			String[] _aSPVa = TextRenderer
					.wrapText(buffer.toString(), TextRenderer
							.getPanelWidth());
			for (byte i = 0; i < _aSPVa.length; i++) {
				TextSegment ele = new TextSegment();
				ele.color = 0x0;
				ele.text = _aSPVa[i];
				ele.kind = 1;
				descVector2.addElement(ele);
			}
			appendList(descVector2);
		}
		_minPa = (byte) indexOfByte((byte) 31, item.attrIds);
		_maxPa = (byte) indexOfByte((byte) 36, item.attrIds);
		if (_minPa != -1) {
			descVector2 = new Vector(1, 1);
			StringBuffer buffer = new StringBuffer();
			String Strength = "法术伤害：";
			buffer.append(Strength);

			buffer.append(item.attrValues[_minPa]);
			buffer.append("-");
			buffer.append(item.attrValues[_maxPa]);

			// 根据法防做的加成伤害
			if (_sUIRch != 0) {
				if (item.resistances[(_sUIRch == 1 ? 2 : 4)] > 0) {
					int m = ((item.resistances[(_sUIRch == 1 ? 2 : 4)]
							* ((item.attrValues[_minPa] + item.attrValues[_maxPa]) / 2) * 10 + 50) / 100);
					buffer.append("(");
					buffer.append(m);
					buffer.append(")");
				}
			}

			String[] _aSPVa = TextRenderer
					.wrapText(buffer.toString(), TextRenderer
							.getPanelWidth());
			for (byte i = 0; i < _aSPVa.length; i++) {
				TextSegment ele = new TextSegment();
				ele.color = 0x0;
				ele.text = _aSPVa[i];
				ele.kind = 1;
				descVector2.addElement(ele);
			}
			appendList(descVector2);
		}

		// Resistance and enchant lines come from describeResistances. Each returned string becomes
		// its own one-segment entry, and a null or empty result adds nothing.
		Vector enchantStringLists = describeResistances(
				item.resistances, item.attrIds, item.attrValues);
		if (enchantStringLists != null && !enchantStringLists.isEmpty()) {
			for (byte i = 0; i < enchantStringLists.size(); i++) {
				descVector2 = new Vector(1, 1);
				element = new TextSegment();
				element.color = 0x0;
				element.text = (String) enchantStringLists.elementAt(i);
				element.kind = 1;
				descVector2.addElement(element);
				appendList(descVector2);
			}
		}

		// 套装,描述
		if ((_minPa = (byte) indexOfByte((byte) 81,
				item.attrIds)) != -1) {
			int power = item.attrValues[_minPa];

			descVector2 = new Vector(1, 1);
			StringBuffer buffer = new StringBuffer();
			String Strength = "套 装：";
			buffer.append(Strength);
			buffer.append(power);

			TextSegment e_ = new TextSegment();
			e_.color = 0x0eca6f;
			e_.text = buffer.toString();
			e_.kind = 1;
			descVector2.addElement(e_);
			appendList(descVector2);
		}

		if ((_minPa = (byte) indexOfByte((byte) 82,
				item.attrIds)) != -1) {
			int power = item.attrValues[_minPa];

			descVector2 = new Vector(1, 1);
			StringBuffer buffer = new StringBuffer();
			String Strength = "描述：";
			buffer.append(Strength);
			buffer.append(power);

			TextSegment e_ = new TextSegment();
			e_.color = 0x0eca6f;
			e_.text = buffer.toString();
			e_.kind = 1;
			descVector2.addElement(e_);
			appendList(descVector2);
		}

		// 出售价格
		if (item.salePrice == -1) {
			descVector2 = new Vector(1, 1);
			StringBuffer priceBuf = new StringBuffer();
			priceBuf.append("出售价格：").append(item.goldCost).append("金");
			element = new TextSegment();
			element.text = priceBuf.toString();
			element.color = 0x0;
			element.kind = 1;
			descVector2.addElement(element);
			appendList(descVector2);
		}

		// 介绍
		if (item.description != null && !item.description.equals("")) {
			descVector2 = new Vector(1, 1);
			element = new TextSegment();
			element.color =  0x0;
			element.text = "";
			element.kind = 1;
			descVector2.addElement(element);
			appendList(descVector2);

			descVector2 = new Vector(1, 1);
			String[] descripts = TextRenderer
					.wrapText(item.description,
							TextRenderer.getPanelWidth());
			for (byte i = 0; i < descripts.length; i++) {
				element = new TextSegment();
				element.color =  0x4059c8;
				element.text = descripts[i];
				element.kind = 1;
				descVector2.addElement(element);
			}
			appendList(descVector2);
			return;
		}

	}
	
}
