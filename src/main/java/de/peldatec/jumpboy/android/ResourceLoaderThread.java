/*
 * Loads every level resource once in the background while holding the LevelLoader's lock, so its
 * loadLevel cannot proceed until loading ends.
 */
package de.peldatec.jumpboy.android;

import de.peldatec.jumpboy.android.entities.Hero;

class ResourceLoaderThread extends Thread {
    final LevelLoader owner;
    final char maxTile;
    final LevelScreen assets;

    ResourceLoaderThread(final LevelLoader owner, final char maxTile, final LevelScreen assets) {
        this.owner = owner;
        this.maxTile = maxTile;
        this.assets = assets;
    }

    @Override
    public void run() {
        synchronized (this.owner) {
            try {
                System.gc();
                this.owner.loadTiles(this.maxTile);
                this.owner.createSprites();
                this.owner.createItems();
                this.owner.player = new Hero(this.assets);
                // This is set last, so it is true only if every step before it returned normally;
                // any failure is printed and leaves it false.
                this.owner.loaded = true;
            } catch (final Throwable throwable) {
                throwable.printStackTrace();
            }
        }
    }
}
