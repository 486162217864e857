package listener;

/** Told which item of a list was clicked and where it stands. */
public interface ItemClickListener {
    void onItemClick(Object item, int position);
}
