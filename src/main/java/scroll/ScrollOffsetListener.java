package scroll;

/** Told the vertical scroll offset of a page whenever it changes. */
public interface ScrollOffsetListener {
    void onScrollOffset(int offset);
}
