package com.bralevo.util;

import java.util.Enumeration;
import java.util.NoSuchElementException;

/**
 * An iterator that iterates over all elements in a LargeVector in
 * reverse order.
 */
final class LargeVectorReverseEnumerator implements Enumeration {

    /** The node index used during iteration. */
    int indexes[];

    /** The nodes used during iteration. */
    LargeVectorNode nodes[];

    /** The current index into the vector. */
    int index;

    /** The size of the root node. */
    int root_size;

    /** The size of the leaf nodes. */
    int leaf_size;

    /** The current leaf node that is being traversed. */
    LargeVectorNode leaf_node;

    /** The current leaf index. */
    int leaf_index;

    /** The number of elements in the large vector. */
    int count;

    /** The node size of the large vector. */
    int node_size;

    /**
     * This is the same descent as the forward enumerator. start_index is the first element
     * returned, and iteration then moves toward index 0.
     */
    LargeVectorReverseEnumerator(LargeVector v, int start_index) {
        int i;
        int node_index, x, size;

        count = v.count;
        index = start_index;

        indexes = new int[v.height + 1];
        leaf_index = start_index;
        leaf_node = v;

        node_size = v.node_size;
        nodes = new LargeVectorNode[v.height + 1];

        // get leaf node
        root_size = v.root_size;
        x = v.capacity;
        size = v.root_size;

        for (i = 0; i < v.height; i++) {
            x /= size;
            node_index = leaf_index / x;
            leaf_index = leaf_index % x;
            size = v.node_size;

            nodes[i] = leaf_node;
            indexes[i] = node_index;

            if (leaf_node != null) {
                leaf_node =
                        (LargeVectorNode)leaf_node.getObject(node_index);
            }
        }

        leaf_size = size;
    }

    public boolean hasMoreElements() {
        return index>=0;
    }

    public Object nextElement() {
        LargeVectorNode v;
        int i;
        Object object2;
        int last_height, size;

        if (index<0)
            throw new NoSuchElementException();

        // A null leaf, for an unwritten subtree, is returned as null elements.
        object2 = leaf_node == null ? null : leaf_node.getObject(leaf_index);
        // get next index
        index--;
        leaf_index--;

        // are we still inside a leaf node ?
        if (leaf_index < 0) {
            // find the branch that has a previous node
            last_height = nodes.length -1;
            nodes[last_height] = leaf_node;
            indexes[last_height] = leaf_index;

            for (i = last_height - 1; i >= 0; i--) {
                // size is assigned here but the loop only compares against 0, so the width of the
                // level does not matter for moving backward.
                size = (i == 0 ? root_size : leaf_size);

                // Is the entry of this node above the minimum?
                if (indexes[i] > 0) {
                    // yes, then we can use this node for traversing
                    break;
                }
            }
            // return the 'currently active object', i.e. last-read
            if (i < 0) {
                // This was the first element, nothing more present
                // can be returned.
                return object2;
            }

            indexes[i]--;

            // found a branch in which we can use the previous node
            for (; i < last_height; i++) {
                v = nodes[i];

                nodes[i + 1] = (v == null ? null :
                        (LargeVectorNode)v.getObject(indexes[i]));
                // Every level below the root is node_size wide, so the last slot of a node is
                // always node_size - 1.
                indexes[i + 1] = node_size -1; // I.e. we wrap around
            }

            // we have now found the previous leaf node
            leaf_node = nodes[last_height];
            leaf_index = indexes[last_height];
        }
        return object2;
    }
}
