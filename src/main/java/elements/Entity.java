package elements;

/**
 * 链表节点: 精灵与浮动文字的共同基类
 */
public class Entity {
    /** 链表中的下一个节点 */
    public Entity next = null;

    public Entity() {
    }
}
