/*
 * Plain record of a monster's stats, rewards, skills and drops; the constructor starts the
 * description as empty rather than null.
 */
package unnamed;

public final class MonsterData {
    /** Colour of the name heading the monster's detail page. */
    public int titleColor;
    public int hp;
    public short level;
    public String name;
    public String description;
    public int exp;
    public short gold;
    public int[] dropItemIds;
    public short[] skillLevels;
    public short[] skillIds;
    public String[] skillNames;
    public short[] dropRates;

    public MonsterData() {
        this.description = "";
    }
}
