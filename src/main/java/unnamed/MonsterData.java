package unnamed;

public final class MonsterData {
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

    /**
     * description starts as "" rather than null.
     */
    public MonsterData() {
        this.description = "";
    }
}
