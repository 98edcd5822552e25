package unnamed;

/**
 * A button's style; no style carries data yet.
 */
final class Style {
}
