package com.bralevo.util;

import java.util.Enumeration;
import java.util.NoSuchElementException;

/**
 * An iterator that iterates over all elements in a LargeVector.
 */
final class LargeVectorEnumerator implements Enumeration {

    int indexes[];
    LargeVectorNode nodes[];
    int index;
    int root_size;
    int leaf_size;
    LargeVectorNode leaf_node;
    int leaf_index;
    int count;

    LargeVectorEnumerator(LargeVector v, int start_index) {
        int i;
        int node_index, x, size;

        // One slot per level plus one for the leaf, so the path from the root down to the current
        // leaf can be kept and walked forward.
        nodes = new LargeVectorNode[v.height + 1];
        indexes = new int[v.height + 1];
        root_size = v.root_size;
        leaf_node = v;
        leaf_index = start_index;
        index = start_index;
        count = v.count;

        // get leaf node
        x = v.capacity;
        size = v.root_size;
        for (i = 0; i < v.height; i++) {
            x /= size;
            node_index = leaf_index / x;
            leaf_index = leaf_index % x;
            size = v.node_size;


            nodes[i] = leaf_node;
            indexes[i] = node_index;

            // A missing subtree leaves leaf_node null, and the elements under it are returned as
            // null.
            if (leaf_node != null) {
                leaf_node =
                        (LargeVectorNode)leaf_node.getObject(node_index);
            }
        }

        // After the loop, size is the width of the leaf level: root_size at height 0 and node_size
        // otherwise.
        leaf_size = size;
    }

    public boolean hasMoreElements() {
        return index<count;
    }

    public Object nextElement() {
        LargeVectorNode v;
        int i;
        Object object2;
        int last_height, size;

        if (index>=count)
            throw new NoSuchElementException();

        object2 = leaf_node == null ? null : leaf_node.getObject(leaf_index);
        // get next index
        index++;
        leaf_index++;

        // are we still inside a leaf node ?
        if (leaf_index == leaf_size) {
            // find the branch that has a next node
            last_height = nodes.length -1;
            nodes[last_height] = leaf_node;
            indexes[last_height] = leaf_index;


            for (i = last_height - 1; i >= 0; i--) {
                // The root is root_size wide and every deeper level is node_size wide.
                size = (i == 0 ? root_size : leaf_size);

                // Is the last entry of this node at the maximum?
                if (indexes[i] < (size - 1)) {
                    // no, then we can use this node for traversing
                    break;
                }
            }
            // return the 'currently active object', i.e. last-read
            if (i < 0) {
                // This was the last element, nothing more present
                // can be returned.
                return object2;
            }

            // There is a next sub-node, so navigate that path
            indexes[i]++;

            // found a branch in which we can use the next node
            for (; i < last_height; i++) {
                v = nodes[i];

                nodes[i + 1] = (v == null ? null :
                        (LargeVectorNode)v.getObject(indexes[i]));
                indexes[i + 1] = 0;
            }

            // we have now found the next leaf node
            leaf_node = nodes[last_height];
            leaf_index = indexes[last_height];
        }
        return object2;
    }

}
