/*
 * Runs an A* search over the WorldMap grid from a start cell to a target cell and returns the
 * route as an array of step directions. The constructor checks the target and seeds openList with
 * the start node. findPath then keeps taking the front of openList, which findNeighbours leaves as
 * the lowest-cost node, moves it to closedList and expands its four neighbours. Each instance
 * searches once, because findPath discards both lists.
 */
package unnamed;

import java.util.Vector;

public class PathFinder {

    
    private Vector openList;
    private Vector closedList;
    private byte targetX;
    private byte targetY;
    private byte passMode;
    private byte maxIterations;

    /**
     * openList stays null, so findPath returns null, when the target fails the mode-1 test
     * whatever passMode is, or when start equals target. The start node gets direction 2 and no
     * parent, so its step count is 1.
     */
    public PathFinder(byte startX, byte startY, byte targetX, byte targetY, byte maxIterations, byte passMode) {
        this.passMode = passMode;
        if (!isPassable((byte) 1, targetX, targetY)) {
            return;
        }
        if (startX == targetX && startY == targetY) {
            return;
        }
        this.maxIterations = maxIterations;
        this.targetX = targetX;
        this.targetY = targetY;
        this.openList = new Vector(1, 1);
        this.closedList = new Vector(1, 1);
        PathNode startNode = new PathNode(this);
        PathNode.setNode(startNode, startX, startY, (byte) 2, null);
        this.openList.addElement(startNode);
    }

    /**
     * Mode 0 asks isWalkable and mode 1 asks isPassable; any other mode treats every cell as
     * blocked.
     */
    private static boolean isPassable(byte passMode, byte x, byte y) {
        switch (passMode) {
            case 0:
                return WorldMap.getInstance().isWalkable(x, y);
            case 1:
                return WorldMap.getInstance().isPassable(x, y);

        }
        return false;
    }

    public final byte[] findPath() {
        if (this.openList == null) {
            return null;
        }
        boolean pathFound = false;
        PathNode currentNode = null;
        int iterations = 0;
        while (openList.size() != 0) {
            currentNode = (PathNode) openList.firstElement();
            if ((currentNode.x == this.targetX) && (currentNode.y == this.targetY)) {
                pathFound = true;
                break;
            }
            openList.removeElement(currentNode);
            closedList.addElement(currentNode);
            findNeighbours(currentNode);
            // A positive maxIterations caps the expansions. With 5, a sixth expansion still runs
            // before the loop stops without a path. Zero or a negative value means no cap.
            if (maxIterations > 0) {
                iterations++;
                if (iterations > maxIterations) {
                    break;
                }
            }
        }
        byte[] path = null;
        if (pathFound) {
            // The path length is the goal's step count, and the start counts as 1, so path[0]
            // holds the start node's direction 2. A goal two moves away yields {2, d1, d2}.
            path = new byte[PathNode.getSteps(currentNode)];
            path[path.length - 1] = currentNode.direction;
            for (int i = path.length - 2; i >= 0; i--) {
                currentNode = currentNode.parent;
                path[i] = currentNode.direction;
            }
        }
        // Nulling the lists makes any later findPath call on this instance return null.
        openList = null;
        closedList = null;
        return path;
    }

    private void findNeighbours(PathNode currentNode) {
        short teleportTile;
        short teleportIndex;

        // The loop index picks the neighbour cell and its direction: +x is 4, -x is 3, +y is 2, -y
        // is 1.
        for (byte i = 0; i < 4; i++) {
            byte newX = 0;
            byte newY = 0;
            int direction = 0;
            PathNode neighbour = new PathNode(this);
            if (i == 0) {
                newX = (byte) (currentNode.x + 1);
                newY = (byte) currentNode.y;
                direction = 4;
            } else if (i == 1) {
                newX = (byte) (currentNode.x - 1);
                newY = (byte) currentNode.y;
                direction = 3;
            } else if (i == 2) {
                newX = (byte) currentNode.x;
                newY = (byte) (currentNode.y + 1);
                direction = 2;
            } else if (i == 3) {
                newX = (byte) currentNode.x;
                newY = (byte) (currentNode.y - 1);
                direction = 1;
            }
            // The target cell skips the passability check, so a path can end on it.
            if (!((targetX == newX) && targetY == newY)) {
                if (!isPassable(passMode, newX, newY)) {
                    continue;
                }
            }
            // tiles 101..200 teleport to the destination stored in carryTiles
            if ((passMode == 0) && ((newX != targetX) || (newY != targetY))) {
                // The teleport tile goes into closedList so it is never expanded itself. The
                // neighbour is then placed at the destination, keeping the direction of the step
                // onto the tile and the current node as parent.
                if ((teleportTile = WorldMap.getInstance().tileGrid[newY][newX]) > 0) {
                    if ((teleportTile >= 101) && (teleportTile < 201)) {
                        teleportIndex = (short) (teleportTile - 101);
                        PathNode teleportNode = new PathNode(this);
                        PathNode.setNode(teleportNode, newX, newY, (byte) direction, currentNode);
                        closedList.addElement(teleportNode);
                        newX = WorldMap.getInstance().carryTiles[teleportIndex][2];
                        newY = WorldMap.getInstance().carryTiles[teleportIndex][3];
                    }
                }
            }
            boolean excluded = false;
            // Linear scan; a cell already in closedList, including a teleport tile or an expanded
            // destination, is dropped.
            for (int j = 0; j < closedList.size(); j++) {
                PathNode testNode = (PathNode) closedList.elementAt(j);
                if ((newX == testNode.x) && (newY == testNode.y)) {
                    excluded = true;
                    break;
                }
            }
            if (excluded) {
                continue;
            }
            PathNode.setNode(neighbour, newX, newY, (byte) direction, currentNode);
            excluded = false;
            int matchIndex = -1;
            for (int j = 0; j < openList.size(); j++) {
                PathNode testNode = (PathNode) openList.elementAt(j);
                if ((newX == testNode.x) && (newY == testNode.y)) {
                    excluded = true;
                    matchIndex = j;
                    break;
                }
            }
            if (excluded) {
                PathNode testNode = (PathNode) openList.elementAt(matchIndex);
                // An open node found by a shorter route is re-parented to the current node and
                // takes that route's direction.
                if (PathNode.getSteps(testNode) > PathNode.getSteps(neighbour)) {
                    testNode.parent = currentNode;
                    testNode.direction = neighbour.direction;
                }
                continue;
            }
            neighbour.steps = PathNode.getSteps(neighbour);
            openList.addElement(neighbour);
        }
        int bestCost = 0;
        int candidate;
        int bestCostIndex = -1;
        // Picks the lowest cost, scanning from the end. Only a strictly lower cost replaces the
        // best, so among ties the latest-added node wins. A bestCost of 0 means none chosen yet,
        // since every cost is at least 1.
        for (int i = (openList.size()) - 1; i >= 0; i--) {
            candidate = PathNode.getCost((PathNode) openList.elementAt(i));
            if ((candidate < bestCost) || (bestCost == 0)) {
                bestCost = candidate;
                bestCostIndex = i;
            }
        }
        if (bestCostIndex != -1) {
            PathNode bestPathNode = (PathNode) openList.elementAt(bestCostIndex);
            openList.removeElementAt(bestCostIndex);
            openList.insertElementAt(bestPathNode, 0);
        }
    }

    /**
     * Lets PathNode read the target when computing its heuristic.
     */
    static byte getTargetX(PathFinder aStar) {
        return aStar.targetX;
    }

    static byte getTargetY(PathFinder aStar) {
        return aStar.targetY;
    }

    public PathFinder() {}
}
