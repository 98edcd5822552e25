package unnamed;

/**
 * Told when an element is clicked (the program sends the element's tag).
 */
interface ClickListener {
    void onClick(Component c, int arg);
}
