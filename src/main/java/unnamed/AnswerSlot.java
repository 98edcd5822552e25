package unnamed;

/**
 * The two linked number fields' texts found by Panel.collectNumbered, and how many were found.
 */
final class AnswerSlot {
    String first;
    String second;
    int filled;
}
