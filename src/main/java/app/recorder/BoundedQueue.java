package app.recorder;

import java.util.Collection;
import java.util.Iterator;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Queue that keeps at most capacity elements, but only when filled through offer; add and addAll
 * pass straight through with no bound.
 */
public class BoundedQueue implements Queue {
    public int capacity;
    /**
     * ConcurrentLinkedQueue makes single operations thread-safe, but its size() walks the whole
     * queue, which is linear time.
     */
    public Queue queue = new ConcurrentLinkedQueue();

    public BoundedQueue(int capacity) {
        this.capacity = capacity;
    }

    @Override
    public boolean addAll(Collection collection) {
        return this.queue.addAll(collection);
    }

    @Override
    public void clear() {
        this.queue.clear();
    }

    @Override
    public boolean add(Object obj) {
        return this.queue.add(obj);
    }

    @Override
    public boolean contains(Object obj) {
        return this.queue.contains(obj);
    }

    @Override
    public boolean containsAll(Collection collection) {
        return this.queue.containsAll(collection);
    }

    @Override
    public Object element() {
        return this.queue.element();
    }

    @Override
    public boolean isEmpty() {
        // Goes through size(), so it is linear rather than constant time.
        return this.size() == 0;
    }

    @Override
    public Iterator iterator() {
        return this.queue.iterator();
    }

    // Drops the oldest element once the capacity is reached
    @Override
    public boolean offer(Object obj) {
        // The size check and the poll are separate steps, so concurrent offers can both drop an
        // element or briefly go over capacity. A capacity of 0 or less polls on every offer.
        if (this.queue.size() >= this.capacity) {
            this.queue.poll();
        }
        return queue.offer(obj);
    }

    @Override
    public Object peek() {
        return queue.peek();
    }

    @Override
    public Object poll() {
        return queue.poll();
    }

    @Override
    public Object remove() {
        return this.queue.remove();
    }

    @Override
    public boolean remove(Object obj) {
        return this.queue.remove(obj);
    }

    @Override
    public boolean removeAll(Collection collection) {
        return this.queue.removeAll(collection);
    }

    @Override
    public boolean retainAll(Collection collection) {
        return this.queue.retainAll(collection);
    }

    @Override
    public int size() {
        return this.queue.size();
    }

    @Override
    public Object[] toArray() {
        return this.queue.toArray();
    }

    @Override
    public Object[] toArray(Object[] array) {
        return this.queue.toArray(array);
    }
}
