/*
 * Iterator for CircularQueue that walks logical positions 0 to size-1 from the owner's head. It
 * can remove the last returned entry in place, and it throws ConcurrentModificationException if
 * the owner's modCount changed since the iterator was created.
 */
package com.baidu.cloudenterprise.transfer.transmitter.ratecaculator.speed;

import java.util.ConcurrentModificationException;
import java.util.Iterator;

class CircularQueueIterator implements Iterator {
  final CircularQueue owner;

  int cursor;

  int lastReturned;

  int expectedModCount;

  CircularQueueIterator(CircularQueue owner) {
    this.owner = owner;
    this.cursor = 0;
    this.lastReturned = -1;
    this.expectedModCount = owner.modCount;
  }

  public boolean hasNext() {
    return cursor != this.owner.size();
  }

  public Object next() {
    checkForComodification();
    // cursor is an offset from head, so the physical slot wraps with modulo capacity.
    Object result = this.owner.elements[(this.owner.head + cursor) % this.owner.capacity];
    lastReturned = cursor++;
    return result;
  }

  public void remove() {
    if (lastReturned == -1)
      throw new IllegalStateException();
    checkForComodification();
    int k = (owner.head + lastReturned) % this.owner.capacity, j = 0;

    if (k >= owner.head) {
      System.arraycopy(owner.elements, owner.head, owner.elements, (owner.head + 1) % owner.capacity, lastReturned);
      owner.head = (owner.head + 1) % owner.capacity;
      owner.size--;
    } else {
      j = k + 1;
      System.arraycopy(owner.elements, j, owner.elements, k, owner.size - lastReturned - 1);
      owner.tail = (owner.tail - 1) % owner.capacity;
      owner.size--;
    }
    // Every entry after the removed one now sits one logical position earlier, so stepping cursor
    // back keeps the next entry from being skipped. Clearing lastReturned makes a second remove
    // throw.
    if (lastReturned < cursor)
      cursor--;
    lastReturned = -1;
  }

  final void checkForComodification() {
    if (owner.modCount != expectedModCount)
      throw new ConcurrentModificationException();
  }
}
