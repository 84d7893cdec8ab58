/*
 * A singly linked list threaded through Entity.next: add pushes a node at the head, and remove
 * walks from the head to unlink it.
 */
package elements;

/**
 * 以 Entity.next 连接的单向链表
 */
public final class SpriteList {
    public Entity head = null;

    /** 插入到表头 */
    public void add(Entity e) {
        e.next = head;
        head = e;
    }

    /** 从表中摘除, 不在表中时无动作 */
    public void remove(Entity e) {
        if (head == e) {
            head = e.next;
        } else {
            Entity p = head;
            while (p != null && p.next != e) {
                p = p.next;
            }
            if (p == null) {
                return;
            }
            p.next = e.next;
        }
        // The removed node's link is cleared, so it can be added again; since next is a single
        // field, a node can sit in one list at a time.
        e.next = null;
    }

    public void clear() {
        head = null;
    }
}
