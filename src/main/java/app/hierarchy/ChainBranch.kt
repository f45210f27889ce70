/*
 * Declares an open, empty subclass of ChainRoot; ChainLink extends it in turn.
 */
package app.hierarchy

open class ChainBranch : ChainRoot()
