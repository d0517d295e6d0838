package core;

/**
 * A node of a doubly linked list kept in order by compare.
 */
public interface ListNode {
    ListNode getPrev();

    void setPrev(ListNode node);

    ListNode getNext();

    void setNext(ListNode node);

    int compare(ListNode node);
}
