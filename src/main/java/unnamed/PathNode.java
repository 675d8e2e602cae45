/*
 * Search node for PathFinder. It holds a cell, the direction of the step into it and a parent
 * link. steps counts nodes from the start, where the start is 1, and cost adds the Manhattan
 * distance to the finder's target.
 */
package unnamed;

final class PathNode
{

    int steps;
    private int heuristic;
    int x;
    int y;
    byte direction;
    PathNode parent;

    private PathFinder finder;

    private PathNode(PathFinder finder, byte ignored) {
        this.finder = finder;
    }

    /**
     * Reads the parent's stored steps rather than recursing, so a parent's count must be current
     * before a child's is computed.
     */
    private int computeSteps() {
        if (this.parent == null) {
            this.steps = 1;
        }
        else {
            this.steps = this.parent.steps + 1;
        }
        return this.steps;
    }

    PathNode(PathFinder finder)
    {
        this(finder, (byte) 0);
    }

    static void setNode(PathNode node, byte x, byte y, byte direction, PathNode parent) {
        node.x = x;
        node.y = y;
        node.direction = direction;
        node.heuristic = Math.abs(node.x - PathFinder.getTargetX(node.finder)) +
                Math.abs(node.y - PathFinder.getTargetY(node.finder));
        node.parent = parent;
    }

    static int getSteps(PathNode node) {
        int steps = node.computeSteps();
        return steps;
    }

    static int getCost(PathNode node) {
        int cost = node.computeSteps() + node.heuristic;
        return cost;
    }

}
