/*
 * Closes the chain ChainRoot, ChainBranch, ChainLink, ChainLeaf; Kotlin's default-final class
 * blocks further subclasses.
 */
package app.hierarchy

class ChainLeaf : ChainLink()
