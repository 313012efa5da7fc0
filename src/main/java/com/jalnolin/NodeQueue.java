/*
 * Singly linked FIFO queue of QueueNode; every method locks the queue's own monitor. enqueue
 * appends at the tail and wakes waiters, and awaitDequeue waits once when the queue is empty.
 */
package com.jalnolin;

public final class NodeQueue {
    public QueueNode head;
    public QueueNode tail;

    public synchronized void enqueue(QueueNode node) {
        if (node == null) {
            throw new NullPointerException("null cannot be enqueued");
        }
        if (tail != null) {
            tail.next = node;
            tail = node;
        } else if (head == null) {
            tail = head = node;
        } else {
            throw new IllegalStateException("Head present, but no tail");
        }
        notifyAll();
    }
    public synchronized QueueNode dequeue() {
        QueueNode node = head;
        if (node != null && (head = node.next) == null) {
            // Removing the last node also clears tail, keeping the empty state as head and tail
            // both null.
            tail = null;
        }
        return node;
    }
    // Waits up to the given number of milliseconds when the queue is empty.
    public synchronized QueueNode awaitDequeue(int timeout) throws InterruptedException {
        // This waits once, not in a loop, so a timeout or early wake-up returns null; a timeout of
        // 0 waits until notified.
        if (head == null) {
            wait(timeout);
        }
        return dequeue();
    }
}
