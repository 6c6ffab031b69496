/*
 * Singly linked list of observers where the newest value sits at the head.
 */
package com.cleversolutions.basement

open class ObserverList<T> {
    class Node<T> (val value: T, var next: Node<T>?)

    var head: Node<T>? = null
        private set

    /**
     * Removing first keeps each value in the list at most once, so re-adding an existing value
     * moves it to the head.
     */
    fun add(value: T) {
        remove(value)
        head = Node(value, head)
    }

    /**
     * Unlinks only the first node equal to value; an absent value changes nothing.
     */
    fun remove(value: T) {
        var node = head
        var prev: Node<T>? = null
        while (node != null) {
            if (node.value == value) {
                if (prev == null) head = node.next
                else prev.next = node.next
                return
            }
            prev = node
            node = node.next
        }
    }
}
