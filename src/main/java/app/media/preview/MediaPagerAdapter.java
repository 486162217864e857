package app.media.preview;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.zhihu.matisse.internal.entity.Item;

import java.util.ArrayList;
import java.util.List;

import mediaitem.MediaItemFragment;

public class MediaPagerAdapter extends FragmentStatePagerAdapter {

    /**
     * Raw list: callers must add only Item objects, because getItem and getItemAt cast each entry.
     */
    public ArrayList items = new ArrayList<>();

    public interface OnItemSelectedListener  {
    }

    public MediaPagerAdapter(FragmentManager fm, OnItemSelectedListener listener) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        // Builds a new fragment for the Item at position; position must be below getCount().
        return MediaItemFragment.newInstance((Item) items.get(position));
    }

    /**
     * Appends in order, after the items already held, and keeps duplicates.
     */
    public void addItems(List items) {
        this.items.addAll(items);
    }

    public Item getItemAt(int position) {
        return (Item) items.get(position);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
    }
}
