package com.cybezo.decoder.pdf.navigation;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Queue;

/**
 * Order 0 takes tasks from the first key, any other order from the last key.
 */
public class RenderingTaskQueue<T> {

    /**
     * Pending tasks grouped by key; keys keeps insertion order and holds at most maxSize entries.
     */
    private HashMap<Integer, Queue<T>> queues;
    private LinkedList<Integer> keys;
    private int order;
    private int maxSize;
    private static int DEFAULT_MAX_SIZE = 4;

    public RenderingTaskQueue() {
        this(DEFAULT_MAX_SIZE, 1);
    }

    public RenderingTaskQueue(int maxSize, int order) {
        this.queues = new HashMap<>();
        keys = new LinkedList<>();
        this.maxSize = maxSize;
        this.order = order;
    }

    public synchronized T poll() {
        if (keys.isEmpty()) {
            return null;
        }
        int key;
        if (order == 0) {
            key = keys.getFirst();
        } else {
            key = keys.getLast();
        }
        Queue<T> q = queues.get(key);
        // A key without a queue makes poll return null even if other keys still hold tasks.
        if (q == null || q.isEmpty()) {
            return null;
        }
        T result = q.poll();
        // Once a key's queue is emptied, the key is dropped from the map and the list.
        if (q.isEmpty()) {
            queues.remove(key);
            keys.remove((Integer) key);
        }
        return result;
    }

    public synchronized void offer(T data, int zIndex) {
        Queue<T> q = queues.get(zIndex);
        if (q == null) {
            q = new LinkedList<>();
            q.add(data);
            queues.put(zIndex, q);
        } else {
            q.add(data);
        }
        // When a new key finds the list full, the key chosen by order goes with its queue.
        if (!keys.contains(zIndex) && keys.size() >= maxSize) {
            int key;
            if (order == 0) {
                key = keys.getFirst();
            } else {
                key = keys.getLast();
            }
            queues.remove(key);
            keys.remove((Integer) key);
        }
        // Keys appear once; a repeated zIndex only adds to its existing queue.
        if (!keys.contains(zIndex)) {
            keys.add(zIndex);
        }
    }

    public synchronized boolean contains(int zIndex) {
        return keys.contains(zIndex);
    }
}
