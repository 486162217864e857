package app.sticker;

import com.ralrazo.aurora.database.sticker.DayStickerModel;

import java.util.List;

public interface DayStickerDao {
    /**
     * Uses INSERT OR REPLACE, so rows that clash on a key replace the existing ones.
     */
    List<Long> insertAll(List dayHolidayModel);

    /**
     * Uses INSERT OR IGNORE, so a clashing row leaves the stored one unchanged.
     */
    long insert(DayStickerModel dayHolidayModel);

    void update(DayStickerModel dayHolidayModel);

    DayStickerModel findByDateInt(int dayDateInt);

    List<DayStickerModel> getAll();
}
