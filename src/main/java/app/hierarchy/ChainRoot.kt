package app.hierarchy

/**
 * Top of the chain; must stay open with a no-argument constructor because ChainBranch extends it.
 */
open class ChainRoot
