package unnamed;

/**
 * GameState is GameContext under the name that part of the client uses for it: it adds nothing,
 * and its static members and getInstance() are GameContext's.
 */
final class GameState extends GameContext {
    /**
     * Private and never called here, so no GameState object is created; only the inherited statics
     * are used.
     */
    private GameState() {
    }
}
