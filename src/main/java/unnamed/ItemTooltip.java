/*
 * Shows a pop-up breakdown of the bonuses that an item's slot levels give. update reads GameMain
 * keys and touch input each frame. It moves the selection through moveUp, moveDown or a direct
 * tap, and each move calls showInfo with cursorX + cursorY as the slot index. showInfo takes that
 * slot's level from player, appends bonus lines from the four build*Text helpers, passes the text
 * to TextRenderer.wrapText and restarts messageTimer. player must be non-null whenever the cursor
 * or text methods run, because they all read it.
 */
package unnamed;

public final class ItemTooltip {
  private static ItemTooltip instance;

  /**
   * Runs once at class load and sets the shared instance to null. The part-name tables are locals
   * of this block: eight equipment rows, the fifth of them empty, and six weapon rows of four
   * names each.
   */
  static
  { String[][] equipPartNames = {
      {"帽顶", "帽檐", "质地"},
      {"衣衬", "衣袖", "质地"},
      {"护掌", "护指", "质地"},
      {"鞋面", "鞋跟", "质地"},
      new String[0],
      {"项圈", "挂坠", "质地"},
      {"指圈", "宝石", "质地"},
      {"手圈", "雕纹", "质地"}
    };
    String[][] weaponPartNames = {
      {"矛身", "矛柄", "矛刃", "矛缨"},
      {"锤身", "锤柄", "锤头", "沉铁"},
      {"杖身", "手柄", "宝石", "雕纹"},
      {"弓身", "弓弦", "箭刃", "箭羽"},
      {"剑身", "剑柄", "剑刃", "剑气"},
      {"纸张", "木轴", "墨迹", "咒文"}
    };
    instance = null;
  }

  public static ItemTooltip getInstance() {

    return null; }

  /**
   * Only the sum cursorX + cursorY is ever used, as the slot index for showInfo. moveDown and the
   * wrap in moveUp can leave cursorX at -1, so cursorY alone then runs one ahead of the index.
   */
  private byte cursorX;
  private byte cursorY;
  /**
   * Reset to 3000 by every showInfo call and lowered by each update's delta while positive, so it
   * can end slightly below zero.
   */
  private int messageTimer;
  private SaveData player;

  /**
   * update calls this when key 131072 is held or the activity is paused. Afterwards player is
   * null, so moveUp, moveDown and showInfo must not run until it is set again.
   */
  public final void reset() 
  { instance = null;
    player = null;
  }

  /**
   * Steps the selection back one slot. If cursorX is above 0 it only decrements cursorX; otherwise
   * cursorX becomes 0 and cursorY drops by one. Below row 0 it wraps: with 3 slot levels and both
   * values at 0, cursorY goes to -1, then becomes 3 with cursorX -1, so showInfo gets index 2, the
   * last slot.
   */
  private void moveUp() 
  { int len = player.slotLevels.length;
    if(cursorX <= 0)
    { cursorX = 0; --cursorY;
      if(cursorY < 0)
      { cursorY = (byte)((len > 0) ? len : 0);
        if(len <= 0) { cursorX = 0; }
          else { cursorX = (byte)((len > 0)? -1 : (len -1)); }
      }
    }
    else { --cursorX; }
      showInfo((byte)(cursorX + cursorY));
  }
  
  private void moveDown() 
  { int len = player.slotLevels.length;
    // Both arms of this conditional give -1 (len - 1 is -1 when len is 0), so cursorX is
    // incremented only while it is below -1.
    if((cursorX < ((len > 0)? -1 : (len -1))))
      { ++cursorX; }
    else
      { cursorX = -1; ++cursorY;
        // Past the end the selection wraps to the first slot. With 3 slot levels, starting from
        // 0,0, each call sets cursorX to -1 and raises cursorY to 1, 2 and then 3, giving indices
        // 0, 1 and 2. The next call raises cursorY to 4, which is at least len + 1, so both reset
        // to 0 and index 0 is shown again.
        if(cursorY >= (len+1)) { cursorY = 0; cursorX = 0; }
      }
    showInfo((byte)(cursorX + cursorY));
  }

  /**
   * Called each frame with the elapsed delta. Keys are read through a single if-else chain, so at
   * most one key action runs per frame. The touch block runs after it on its own and may move the
   * cursor again in the same frame.
   */
  public final void update(int delta) 
  { GameMain activity;
    if(messageTimer > 0) {  messageTimer -= delta; }
    // Keys are checked in this order: 65536 or 262144 held clears softKey; 65536 pressed sets
    // softKey to 1; 131072 held sets menuState 0, resets and returns at once; 131072 pressed sets
    // menuState 1; 4096 and 8192 pressed call moveUp and moveDown.
    if((((activity = GameMain.getInstance()).isHeld(65536)) ||
      (activity.isHeld(262144)))) { activity.softKey = 0; }
    else
    { if(((activity.wasPressed(65536)) || (activity.isHeld(262144)))) { activity.softKey = 1; }
      else
      { if(activity.isHeld(131072)) { activity.menuState = 0; reset(); return; }
        else if(activity.wasPressed(131072)) { activity.menuState = 1; }
        else if(activity.wasPressed(4096)) { moveUp(); }
        else if(activity.wasPressed(8192)) { moveDown(); }
      }
    }

    // Touch is handled only when the activity is ready and not busy. A paused activity resets this
    // view and returns before any hit test, so player is not read.
    if((activity.touchActive) && (activity.ready) && !(activity.isBusy()))
    { if(activity.isPaused()) { reset(); return; }
      int listLen = (player.slotLevels.length != 0 ? player.slotLevels.length : 0);
      // Row height is fontHeight and the list starts fontHeight + 16 pixels down. With a non-empty
      // list the height term is listLen * fontHeight - 1.
      if(activity.hitTest(12, ((GameConfig2.fontHeight) + 16), TextRenderer.getPanelWidth(), ((byte)(listLen > 0 ? listLen : 0) * (GameConfig2.fontHeight)) - 1))
      { cursorX = (byte)((activity.pointerY - (GameConfig2.fontHeight) - 16) / (GameConfig2.fontHeight));
        showInfo((byte)(cursorX + cursorY)); }
      if((activity.dragging))
      { byte barWidth = ScrollableTextList.scrollBarWidth; 
        byte barPad = ScrollableTextList.scrollBarPadding;
        int x = activity.tapX;
        int y = activity.tapY;
        int barHeight = activity.tapBottom - activity.tapY;
        // Each half-rectangle is three bar widths wide, starts one bar width left of tapX and is
        // half the tap span tall plus barPad. With a 40-pixel span and barPad 2, the upper one
        // starts at tapY - 2 and the lower one at tapY + 18, each 22 pixels tall.
        int scrollBarWidthScaled = barWidth * 3;
        // upper half scrolls down, lower half scrolls up
        if(activity.hitTestStrict(x - barWidth, y - barPad, scrollBarWidthScaled, ((barHeight >> 1) + barPad))) { moveDown(); return; }
        if(activity.hitTestStrict(x - barWidth, y + ((barHeight >> 1)) - barPad, scrollBarWidthScaled, ((barHeight >> 1) + barPad))) { moveUp(); return; }
        // Reached only when neither strict test matched. The same two rectangles are then retried
        // with hitTest, upper half first, and each match moves the cursor once.
        if(activity.hitTest(x - barWidth, y - barPad, scrollBarWidthScaled, (((barHeight >> 1)) + barPad))) { moveDown(); return; } 
        if(activity.hitTest(x - barWidth, y + ((barHeight >> 1)) - barPad, scrollBarWidthScaled, (((barHeight >> 1)) + barPad)))
          { moveUp(); }
        
      }
    } 
  }

  /**
   * Builds the tooltip for one slot and wraps it to the panel width. The text begins with the
   * level label and value unless slotLevels is empty; in that case level is 0 and no bonus lines
   * follow. When slotLevels is non-empty, index must lie inside it.
   */
  private void showInfo(byte index) 
  { String s; int len;
    // Item types 10 and above have six slot cases in the switch below. Lower types list bonuses
    // only for indices 0 to 2.
    if((player.itemType) >= 10)
    { StringBuffer stringBuffer = new StringBuffer();
      byte level;
      if(player.slotLevels.length == 0) { level = 0; }
      else
      { stringBuffer.append("等级：");
        level = player.slotLevels[index];
        stringBuffer.append(level);
      }
      len = player.slotLevels.length;
      if(level != 0)
      { stringBuffer.append("\n");
        boolean subline = false;
        // With six or more slot levels, slots 0 and 1 show player's primaryText and secondaryText,
        // and the computed groups move later: attributes at 2, resists at 3, physical plus magic
        // at 4, crit at 5. With fewer, 0 is attributes, 1 resists, 2 and 4 physical plus magic,
        // and 3 and 5 crit. Nothing is added when attributeIds is null.
        if(len >= 6) { subline = true; }
          if(player.attributeIds != null)
          { switch(index)
            { case 0:
                { if(subline) stringBuffer.append(player.primaryText);
                  else stringBuffer.append(buildAttributeText(level));
                }
                break;

              case 1:
                { if(subline) stringBuffer.append(player.secondaryText);
                  else stringBuffer.append(buildResistText(level));
                }
                break;

              case 2:
                {if(subline) stringBuffer.append(buildAttributeText(level));
                  else
                  { int[] physAttack = new int[1];          
                    byte awareness = GameScreen.indexOfByte((byte)25, player.attributeIds);    
                    byte accuracy = GameScreen.indexOfByte((byte)26, player.attributeIds);                  
                     if(awareness != -1)     
                      { physAttack[0] = level * ((player.attributeValues[awareness] + player.attributeValues[accuracy]) / 2); 
                        physAttack[0] = (physAttack[0] * 10 + 50) / 100;
                        if(physAttack[0] > 0)
                          { stringBuffer.append("+" + physAttack[0]+" 物理攻击力");
                              stringBuffer.append("\n");  
                           }
                        }   
                    stringBuffer.append(buildMagicText(level));
                    }
                 }
                break;

              case 3:
                { if(subline) stringBuffer.append(buildResistText(level));
                  else stringBuffer.append(buildCritText(level));
                   
                }
                break;

              case 4:
                { int[] physAttack = new int[1];          
                  byte awareness = GameScreen.indexOfByte((byte)25, player.attributeIds);    
                  byte accuracy = GameScreen.indexOfByte((byte)26, player.attributeIds);                   
                   if(awareness != -1)     
                    { physAttack[0] = level * ((player.attributeValues[awareness] + player.attributeValues[accuracy]) / 2); 
                      physAttack[0] = (physAttack[0] * 10 + 50) / 100;
                      if(physAttack[0] > 0)
                        { stringBuffer.append("+" + physAttack[0]+" 物理攻击力");
                            stringBuffer.append("\n");  
                        }
                     }   
                  stringBuffer.append(buildMagicText(level));
                }
                break;

              case 5:
                { stringBuffer.append(buildCritText(level));
                   
                }
                break;
            }
          }
      }
      else { if(len > 4) { stringBuffer.append("\n"); if(index == 0) { stringBuffer.append(player.primaryText); } else if(index == 1) { stringBuffer.append(player.secondaryText); } }
      }
      s = stringBuffer.toString();
    }
    else
    { StringBuffer stringBuffer = new StringBuffer();
      byte level;
      if(player.slotLevels.length == 0) { level = 0; }
      else
      { stringBuffer.append("等级：");
        level = player.slotLevels[index];
        stringBuffer.append(level);
      }
      if(level != 0)
      { stringBuffer.append("\n");
        // Lower item types map slot 0 to attributes, 1 to crit and 2 to resists. Other indices get
        // only the level line.
        if(player.attributeIds != null)
        { switch(index)
          { case 0:
              { stringBuffer.append(buildAttributeText(level));
              }
               
              break;

            case 1:
              { stringBuffer.append(buildCritText(level));
              }
               
              break;

            case 2:
              { stringBuffer.append(buildResistText(level));
              }
               
              break;
          }
        }
      }
      s = stringBuffer.toString();

    }
    TextRenderer.wrapText(s, TextRenderer.getPanelWidth());
    messageTimer = 3000;
    }

  /**
   * Adds one line for each attribute id that is present and gives a positive bonus, checking ids
   * 13, 14, 9, 7, 11, 8, 10 and 12 in that order; indexOfByte gives -1 for an absent id. Each
   * bonus is level * value / 10, rounded half up. For example, level 3 with value 7 gives (210 +
   * 50) / 100 = 2, and level 5 with value 5 gives 3.
   */
  private String buildAttributeText(byte level) 
  { StringBuffer attribute = new StringBuffer(); 
    byte target = GameScreen.indexOfByte((byte)13, player.attributeIds);
    int[] amount = new int[1];
    if(target != -1)
    { amount[0] = level * player.attributeValues[target];
      amount[0] = (amount[0] * 10 + 50 ) / 100;
      if(amount[0] > 0) 
        { attribute.append("+" + amount[0]+" 生命"); attribute.append("\n"); }
      }  
    target = GameScreen.indexOfByte((byte)14, player.attributeIds);
    amount = new int[1];
    if(target != -1)
    { amount[0] = level * player.attributeValues[target];
      amount[0] = (amount[0] * 10 + 50 ) / 100;
      if(amount[0] > 0) 
        { attribute.append("+" + amount[0]+" 魔法");  attribute.append("\n");
      }
    }   
    target = GameScreen.indexOfByte((byte)9, player.attributeIds);
    amount = new int[1];
    if(target != -1)
    { amount[0] = level * player.attributeValues[target];
      amount[0] = (amount[0] * 10 + 50 ) / 100;
      if(amount[0] > 0) 
        { attribute.append("+" + amount[0]+" 力量");  attribute.append("\n"); }
    } 
    target = GameScreen.indexOfByte((byte)7, player.attributeIds);
    amount = new int[1];
    if(target != -1)
    { amount[0] = level * player.attributeValues[target];
      amount[0] = (amount[0] * 10 + 50 ) / 100;
      if(amount[0] > 0) 
        { attribute.append("+" + amount[0]+" 耐力");  attribute.append("\n"); }
    } 
    target = GameScreen.indexOfByte((byte)11, player.attributeIds);
    amount = new int[1];
    if(target != -1)
    { amount[0] = level * player.attributeValues[target];
      amount[0] = (amount[0] * 10 + 50 ) / 100;
      if(amount[0] > 0) 
        { attribute.append("+" + amount[0]+" 敏捷");  attribute.append("\n"); }
    }   
    target = GameScreen.indexOfByte((byte)8, player.attributeIds);
    amount = new int[1];
    if(target != -1)
    { amount[0] = level * player.attributeValues[target];
      amount[0] = (amount[0] * 10 + 50 ) / 100;
      if(amount[0] > 0) 
        { attribute.append("+" + amount[0]+" 智力");  attribute.append("\n"); }
    }
    target = GameScreen.indexOfByte((byte)10, player.attributeIds);
    amount = new int[1];
    if(target != -1)
    { amount[0] = level * player.attributeValues[target];
      amount[0] = (amount[0] * 10 + 50 ) / 100;
      if(amount[0] > 0) 
        { attribute.append("+" + amount[0]+" 精神");  attribute.append("\n"); }
    }
    target = GameScreen.indexOfByte((byte)12, player.attributeIds);
    amount = new int[1];
    if(target != -1)
    { amount[0] = level * player.attributeValues[target];
      amount[0] = (amount[0] * 10 + 50 ) / 100;
      if(amount[0] > 0) 
        { attribute.append("+" + amount[0]+" 幸运");  }
    }
    return attribute.toString();
    }

  /**
   * Each magic line pairs two ids, 27 with 32 through 31 with 36, and averages their values with
   * integer division before scaling. For example, values 9 and 4 at level 2 give 13 / 2 = 6, then
   * 2 * 6 = 12, then (120 + 50) / 100 = 1. A pair is tried only when its first id is present.
   */
  private String buildMagicText(byte level) 
  {  StringBuffer attribute = new StringBuffer(); 
    byte target = GameScreen.indexOfByte((byte)27, player.attributeIds);
    byte second =  GameScreen.indexOfByte((byte)32, player.attributeIds); 
    int[] amount = new int[1];
    if(target != -1)
    { amount[0] = (player.attributeValues[target] + player.attributeValues[second]); 
      amount[0] =  level * (amount[0] / 2);     
      amount[0] = (amount[0] * 10 + 50 ) / 100;
      if(amount[0] > 0) 
        { attribute.append("+" + amount[0]+" 神圣魔法伤害"); attribute.append("\n"); }
    }   
    target = GameScreen.indexOfByte((byte)28, player.attributeIds); 
    second =  GameScreen.indexOfByte((byte)33, player.attributeIds);
    amount = new int[1];
    if(target != -1)
    { amount[0] = (player.attributeValues[target] + player.attributeValues[second]);
      amount[0] =  level * (amount[0] / 2); 
      amount[0] = (amount[0] * 10 + 50 ) / 100;
      if(amount[0] > 0) 
        { attribute.append("+" + amount[0]+" 暗影魔法伤害");  attribute.append("\n"); }
    }   
    target = GameScreen.indexOfByte((byte)29, player.attributeIds); 
    second =  GameScreen.indexOfByte((byte)34, player.attributeIds);    
    amount = new int[1];
    if(target != -1)
    { amount[0] = (player.attributeValues[target] + player.attributeValues[second]);
      amount[0] =  level * (amount[0] / 2); 
      amount[0] = (amount[0] * 10 + 50 ) / 100;
      if(amount[0] > 0) 
        { attribute.append("+" + amount[0]+" 火魔法伤害");  attribute.append("\n");  }
    }
    target = GameScreen.indexOfByte((byte)30, player.attributeIds); 
    second =  GameScreen.indexOfByte((byte)35, player.attributeIds);  
    amount = new int[1];
    if(target != -1)
    { amount[0] = (player.attributeValues[target] + player.attributeValues[second]);
      amount[0] =  level * (amount[0] / 2); 
      amount[0] = (amount[0] * 10 + 50 ) / 100;
      if(amount[0] > 0) 
        { attribute.append("+" + amount[0]+" 水魔法伤害");  attribute.append("\n");  }
    }  
    target = GameScreen.indexOfByte((byte)31, player.attributeIds); 
    second =  GameScreen.indexOfByte((byte)36, player.attributeIds);
    amount = new int[1];
    if(target != -1)
    { amount[0] = (player.attributeValues[target] + player.attributeValues[second]);
      amount[0] =  level * (amount[0] / 2); 
      amount[0] = (amount[0] * 10 + 50 ) / 100;
      if(amount[0] > 0) 
        { attribute.append("+" + amount[0]+" 土魔法伤害");  }
    }
    return attribute.toString();
    } 

  /**
   * Uses the same scaling as buildAttributeText for ids 15, 16 and 17, and ends each line with a
   * newline.
   */
  private String buildCritText(byte level) 
  { StringBuffer attribute = new StringBuffer(); 
    byte target = GameScreen.indexOfByte((byte)15, player.attributeIds);
    int[] amount = new int[1];
    if(target != -1)
    { amount[0] = level * player.attributeValues[target];
      amount[0] = (amount[0] * 10 + 50) / 100;
      if(amount[0] > 0) 
        { attribute.append("+" + amount[0]+" 物理爆击等级");  attribute.append("\n"); }
      }  
    target = GameScreen.indexOfByte((byte)16, player.attributeIds);
    amount = new int[1];
    if(target != -1)
    { amount[0] = level * player.attributeValues[target];
      amount[0] = (amount[0] * 10 + 50 ) / 100;
      if(amount[0] > 0) 
        { attribute.append("+" + amount[0]+" 魔法爆击等级");  attribute.append("\n"); }
    }   
    target = GameScreen.indexOfByte((byte)17, player.attributeIds);
    amount = new int[1];
    if(target != -1)
    { amount[0] = level * player.attributeValues[target];
      amount[0] = (amount[0] * 10 + 50) / 100;
      if(amount[0] > 0) 
        { attribute.append("+" + amount[0]+" 命中等级"); attribute.append("\n"); }
    }
    return attribute.toString(); 
    } 

  /**
   * Uses the same scaling for ids 19, 18 and 20 through 24 in that order. An item with none of
   * these ids present yields an empty string.
   */
  private String buildResistText(byte level) 
  { StringBuffer attribute = new StringBuffer(); 
    byte target = GameScreen.indexOfByte((byte)19, player.attributeIds);
    int[] amount = new int[1];
    if(target != -1)
    { amount[0] = level * player.attributeValues[target];
      amount[0] = (amount[0] * 10 + 50) / 100;
      if(amount[0] > 0) 
        { attribute.append("+" + amount[0]+" 物理防御"); attribute.append("\n");}
      }  
    target = GameScreen.indexOfByte((byte)18, player.attributeIds);
    amount = new int[1];
    if(target != -1)
    { amount[0] = level * player.attributeValues[target];
      amount[0] = (amount[0] * 10 + 50 ) / 100;
      if(amount[0] > 0) 
        { attribute.append("+" + amount[0]+" 闪避等级");  attribute.append("\n"); }
    }   
    target = GameScreen.indexOfByte((byte)20, player.attributeIds);
    amount = new int[1];
    if(target != -1)
    { amount[0] = level * player.attributeValues[target];
      amount[0] = (amount[0] * 10 + 50) / 100;
      if(amount[0] > 0) 
        { attribute.append("+" + amount[0]+" 神圣抗性"); attribute.append("\n"); }
    }
    target = GameScreen.indexOfByte((byte)21, player.attributeIds);
    amount = new int[1];
    if(target != -1)
    { amount[0] = level * player.attributeValues[target];
      amount[0] = (amount[0] * 10 + 50) / 100;
      if(amount[0] > 0) 
        { attribute.append("+" + amount[0]+" 暗影抗性"); attribute.append("\n"); }
    }
    target = GameScreen.indexOfByte((byte)22, player.attributeIds);
    amount = new int[1];
    if(target != -1)
    { amount[0] = level * player.attributeValues[target];
      amount[0] = (amount[0] * 10 + 50) / 100;
      if(amount[0] > 0) 
        { attribute.append("+" + amount[0]+" 火抗性"); attribute.append("\n"); }
    }
    target = GameScreen.indexOfByte((byte)23, player.attributeIds);
    amount = new int[1];
    if(target != -1)
    { amount[0] = level * player.attributeValues[target];
      amount[0] = (amount[0] * 10 + 50) / 100;
      if(amount[0] > 0) 
        { attribute.append("+" + amount[0]+" 水抗性"); attribute.append("\n"); }
    }
    target = GameScreen.indexOfByte((byte)24, player.attributeIds);
    amount = new int[1];
    if(target != -1)
    { amount[0] = level * player.attributeValues[target];
      amount[0] = (amount[0] * 10 + 50) / 100;
      if(amount[0] > 0) 
        { attribute.append("+" + amount[0]+" 土抗性"); attribute.append("\n"); }
    } 
    return attribute.toString();
    }
}
