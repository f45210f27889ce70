/*
 * Open, empty middle link: extends ChainBranch, and ChainLeaf extends it.
 */
package app.hierarchy

open class ChainLink : ChainBranch()
