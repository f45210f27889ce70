/*
 * Checks that a ChainLeaf instance is also a ChainRoot through its class hierarchy.
 */
package app.hierarchy;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ChainLeafTest {
    @Test
    public void leafIsARoot() {
        Object leaf = new ChainLeaf();
        assertTrue(leaf instanceof ChainRoot);
    }
}
