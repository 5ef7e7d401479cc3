/*
 * Fixed-capacity ring buffer behind the Queue interface. add writes to the slot after tail and
 * never fails: once size reaches capacity it overwrites the oldest entry, so the queue keeps the
 * newest capacity items. add recomputes head from tail and size, while poll and remove move head
 * forward directly. Every read path walks size slots from head and wraps with modulo capacity.
 * Mutators bump modCount, and CircularQueueIterator checks it to detect changes made during
 * iteration.
 */
package com.baidu.cloudenterprise.transfer.transmitter.ratecaculator.speed;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.Queue;

public class CircularQueue<E> implements Queue<E> {
  /**
   * Backing store: the live entries fill size consecutive slots starting at head and wrap past the
   * end of the array.
   */
  Object[] elements;

  int capacity;

  int head;

  int tail;

  int size;

  /**
   * Mutating calls increment this, and each iterator compares it with a snapshot taken when the
   * iterator was created.
   */
  int modCount;

  public CircularQueue(int capacity) {
    if (capacity < 0) {
      throw new IllegalArgumentException("Illegal Capacity: " + capacity);
    } else {
      this.elements = new Object[capacity];
      this.capacity = capacity;
      this.head = 0;
      // Java's remainder keeps the sign of the dividend, so tail starts before slot 0 and the
      // first add lands in slot 0.
      this.tail = (this.head - 1) % capacity;
      this.size = 0;
    }
  }

  /**
   * Always accepts the element. It advances tail, stores the element, caps size at capacity, and
   * derives head as the slot size-1 places behind tail. Example with capacity 3 after adding a, b,
   * c, d: tail runs 0,1,2,0 and size runs 1,2,3,3. Then head = (0+1+3-3)%3 = 1, so b is now the
   * oldest entry and a has been overwritten.
   */
  public boolean add(E element) {
    modCount++;
    tail = (tail + 1) % capacity;
    elements[tail] = element;
    size = size + 1 > capacity ? capacity : size + 1;
    // Adding capacity before subtracting size keeps the dividend non-negative, so the result is a
    // valid array index.
    head = (tail + 1 + capacity - size) % capacity;
    return true;
  }

  /**
   * Throws when the queue is empty, whereas peek returns null.
   */
  public E element() {
    if (this.size == 0)
      throw new NoSuchElementException();
    else
      return (E) elements[head];
  }

  public boolean offer(E element) {
    return add(element);
  }

  public E peek() {
    if (size == 0)
      return null;
    else
      return (E) elements[head];
  }

  /**
   * Returns null when the queue is empty. The vacated slot keeps its reference until a later add
   * overwrites it.
   */
  public E poll() {
    modCount++;
    if (size == 0)
      return null;
    Object result = elements[head];
    head = (head + 1) % capacity;
    size--;
    return (E) result;
  }

  /**
   * Each element goes through add, so a collection larger than capacity leaves only its last
   * capacity elements. Always returns true.
   */
  public boolean addAll(Collection<? extends E> collection) {
    Iterator<? extends E> iterator = collection.iterator();

    while (iterator.hasNext())
      this.add(iterator.next());
    return true;
  }

  /**
   * Only size is reset; head, tail and the array slots are left alone. The next add sets head
   * equal to the new tail, so iteration starts from that entry.
   */
  public void clear() {
    modCount++;
    this.size = 0;
  }

  /**
   * Scans the live slots linearly from head. A null argument is matched by identity, because
   * equals cannot be called on null.
   */
  public boolean contains(Object object) {
    int pos = head;
    if (object == null) {
      for (int i = 0; i < size; i++) {
        if (elements[pos] == null)
          return true;
        pos = (pos + 1) % capacity;
      }
    } else {
      for (int i = 0; i < size; i++) {
        if (object.equals(elements[pos]))
          return true;
        pos = (pos + 1) % capacity;
      }
    }
    return false;
  }

  /**
   * Returns false right away when the argument holds more elements than this queue; otherwise it
   * checks each element with contains.
   */
  public boolean containsAll(Collection<?> collection) {
    if (collection.size() > size)
      return false;
    for (Object object : collection) {
      if (!contains(object))
        return false;
    }
    return true;
  }

  public boolean isEmpty() {
    return this.size == 0;
  }

  public Iterator<E> iterator() {
    return new CircularQueueIterator(this);
  }

  /**
   * Same as poll, except that an empty queue throws NoSuchElementException.
   */
  public E remove() {
    modCount++;
    if (size == 0)
      throw new NoSuchElementException();
    Object result = elements[head];
    head = (head + 1) % capacity;
    size--;
    return (E) result;
  }

  /**
   * Removes the first match found scanning from head. If the matching slot k is at or after head,
   * the i entries before it shift one slot toward the tail and head moves forward. Otherwise the
   * entries after it shift one slot back and tail moves back. Example: head 0 holding x, y, z,
   * removing y gives i = 1; x is copied into slot 1 and head becomes 1, leaving x, z.
   */
  public boolean remove(Object object) {
    boolean result = false;
    int k = 0, j = 0;
    modCount++;

    if (null == object) {
      k = head;
      for (int i = 0; i < size; i++) {
        if (elements[k] == null) {
          if (k >= head) {
            System.arraycopy(elements, head, elements, (head + 1) % capacity, i);
            head = (head + 1) % capacity;
            size--;
          } else {
            j = k + 1;
            System.arraycopy(elements, j, elements, k, size - i - 1);
            tail = (tail - 1) % capacity;
            size--;
          }
          return true;
        }
        k++;
        k = k % capacity;
      }
    } else {
      k = head;
      for (int i = 0; i < size; i++) {
        if (object.equals(elements[k])) {
          if (k >= head) {
            System.arraycopy(elements, head, elements, (head + 1) % capacity, i);
            head = (head + 1) % capacity;
            size--;
          } else {
            j = k + 1;
            System.arraycopy(elements, j, elements, k, size - i - 1);
            tail = (tail - 1) % capacity;
            size--;
          }
          result = true;
          break;
        }
        k++;
        k = k % capacity;
      }
    }
    return result;
  }

  /**
   * Removes through the iterator, which leaves modCount untouched, so the loop does not trip its
   * own comodification check. The count is added after the loop, and the method returns true if
   * anything was removed.
   */
  public boolean removeAll(Collection<?> collection) {
    boolean result = false;
    int comodificationCount = 0;
    Iterator<E> iterator = iterator();
    while (iterator.hasNext())
      if (collection.contains(iterator.next())) {
        iterator.remove();
        comodificationCount++;
      }
    this.modCount += comodificationCount;
    if (comodificationCount != 0)
      result = true;
    return result;
  }

  /**
   * Mirror of removeAll that keeps only the elements the argument contains.
   */
  public boolean retainAll(Collection<?> collection) {
    boolean result = false;
    int comodificationCount = 0;
    Iterator<E> iterator = iterator();
    while (iterator.hasNext())
      if (!collection.contains(iterator.next())) {
        iterator.remove();
        comodificationCount++;
      }
    this.modCount += comodificationCount;
    if (comodificationCount != 0)
      result = true;
    return result;
  }

  public int size() {
    return this.size;
  }

  /**
   * Copies the live entries in queue order, oldest first.
   */
  public Object[] toArray() {
    Object[] result = new Object[size];
    int pos = head, length = size;
    for (int i = 0; i < length; i++) {
      result[i] = elements[pos];
      pos++;
      pos = pos % capacity;
    }
    return result;
  }

  /**
   * If the given array is too small, a new array of the same component type is allocated.
   * Otherwise the entries are written into the given array, and the slot right after the last
   * entry is set to null.
   */
  public <T> T[] toArray(T[] array) {
    Object[] result;
    int pos = head, length = size;
    if (array.length < length) {

      Class<?> arrayType = array.getClass().getComponentType();
      result = (Object[]) Array.newInstance(arrayType, length);
      for (int i = 0; i < length; i++) {
        result[i] = elements[pos];
        pos++;
        pos = pos % capacity;
      }
    } else {
      for (int i = 0; i < length; i++) {
        array[i] = (T) elements[pos];
        pos++;
        pos = pos % capacity;
      }
      if (array.length > length)
        array[length] = null;
      result = array;
    }
    return (T[]) result;
  }

  /**
   * Lists the entries oldest first, for example [b, c, d].
   */
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append('[');
    int pos = head, length = this.size;
    for (int i = 0; i < length; i++) {
      if (i != 0)
        sb.append(',').append(' ');
      sb.append(elements[pos]);
      pos++;
      pos = pos % capacity;
    }
    return sb.append(']').toString();
  }
}
