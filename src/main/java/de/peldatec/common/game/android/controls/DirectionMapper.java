package de.peldatec.common.game.android.controls;

/**
 * Turns the position of a stick into pressed game actions
 */
public interface DirectionMapper {

    /**
     * @param x horizontal deflection from -1 (left) to 1 (right), 0 when released
     * @param y vertical deflection from -1 (up) to 1 (down), 0 when released
     */
    void map(float x, float y);
}
