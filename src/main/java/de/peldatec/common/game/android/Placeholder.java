/*
 * Declares an empty package-private class with no fields or methods.
 */
package de.peldatec.common.game.android;

class Placeholder {
}
