package unnamed;

import java.util.Vector;

/**
 * Loads actors' clothes, weapons and hit effects off the packet thread when GameConfig2's
 * clothesAsync / weaponAsync / effectsAsync ask for it. Loads are queued per kind (1 clothes,
 * 2 weapon, 3 effect); flush(kind) hands the queued ones of that kind to a worker thread, which
 * applies them with Actor.setPart or Building.playEffect. Reached as Draw.getInstance().
 */
public final class ActorLook implements Runnable {
    private static ActorLook instance;

    /** Queued loads, each {Byte kind, target, Short imageId, Short animationId, effect}. */
    private final Vector queued = new Vector();

    /** Loads handed to the worker. */
    private final Vector ready = new Vector();

    private boolean working;

    private ActorLook() {
    }

    public static synchronized ActorLook getInstance() {
        if (instance == null) {
            instance = new ActorLook();
        }
        return instance;
    }

    /** Queues the clothes (part 2) of an actor. */
    public void loadClothes(Actor actor, short imageId, short animationId) {
        queue((byte) 1, actor, imageId, animationId, null);
    }

    /** Queues the weapon (part 4) of an actor; -1, -1 takes it off. */
    public void loadWeapon(Actor actor, short imageId, short animationId) {
        queue((byte) 2, actor, imageId, animationId, null);
    }

    /** Plays a hit effect on its target from the worker thread. */
    public void attachEffect(Building target, Object source, SkillEffect effect) {
        queue((byte) 3, target, (short) -1, (short) -1, effect);
        flush((byte) 3);
    }

    private synchronized void queue(byte kind, Object target, short imageId, short animationId, SkillEffect effect) {
        if (target != null) {
            // A null target is never queued.
            queued.addElement(new Object[]{new Byte(kind), target, new Short(imageId), new Short(animationId), effect});
        }
    }

    /** Hands every queued load of this kind to the worker, starting it if it is idle. */
    public synchronized void flush(byte kind) {
        // i moves on only when nothing was removed, because a removal shifts the next load into
        // slot i.
        for (int i = 0; i < queued.size(); ) {
            Object[] load = (Object[]) queued.elementAt(i);
            if (((Byte) load[0]).byteValue() == kind) {
                queued.removeElementAt(i);
                ready.addElement(load);
            } else {
                ++i;
            }
        }
        if (!working && !ready.isEmpty()) {
            // working is set under the lock, so at most one worker runs. next clears it under the
            // same lock once ready is empty, so a later flush starts a new worker.
            working = true;
            new Thread(this).start();
        }
    }

    private synchronized Object[] next() {
        if (ready.isEmpty()) {
            working = false;
            return null;
        }
        Object[] load = (Object[]) ready.elementAt(0);
        ready.removeElementAt(0);
        return load;
    }

    public void run() {
        Object[] load;
        // next locks per load, so setPart and playEffect run outside the lock and do not hold up
        // queue or flush.
        while ((load = next()) != null) {
            try {
                byte kind = ((Byte) load[0]).byteValue();
                short imageId = ((Short) load[2]).shortValue();
                short animationId = ((Short) load[3]).shortValue();
                if (kind == 1) {
                    ((Actor) load[1]).setPart(2, imageId, animationId);
                } else if (kind == 2) {
                    ((Actor) load[1]).setPart(4, imageId, animationId);
                } else {
                    ((Building) load[1]).playEffect((SkillEffect) load[4]);
                }
            } catch (Exception e) {
                // A failed load is printed and skipped, and the rest still run.
                e.printStackTrace();
            }
        }
    }

    /** Drops every pending load (the map changed, so their actors are gone). */
    public static void resetCache() {
        ActorLook look = getInstance();
        // A load the worker has already taken still runs.
        synchronized (look) {
            look.queued.removeAllElements();
            look.ready.removeAllElements();
        }
    }

    /** Clothes {imageId, animationId} worn when a role's own cannot be found, by body type. */
    public static short[] defaultClothes(int bodyType) {
        short[][] table = GameConfig2.pairTable;
        // An out-of-range body type falls back to row 0. The same holds for weapon types below.
        return table[bodyType >= 0 && bodyType < table.length ? bodyType : 0];
    }

    /** Weapon {imageId, animationId} held when a role's own cannot be found, by weapon type. */
    public static short[] defaultWeapon(int weaponType) {
        short[][] table = GameConfig2.altPairTable;
        return table[weaponType >= 0 && weaponType < table.length ? weaponType : 0];
    }
}
