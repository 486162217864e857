package app.skin.dao;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;

import com.lorberio.resimpl.skin.data.SkinEntry;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

/**
 * This is a Room DAO body. The column list, the placeholder positions and the bind indices must
 * stay aligned with the SkinEntry table.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class SkinEntryDaoImpl implements SkinEntryDao {
  public final RoomDatabase __db;

  public final EntityInsertionAdapter<SkinEntry> __insertionAdapterOfSkinEntry;

  public SkinEntryDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    // One adapter is shared by insert and insertAll, so both of them write the same 45 columns.
    this.__insertionAdapterOfSkinEntry = new EntityInsertionAdapter<SkinEntry>(__db) {
      @Override
      public String createQuery() {
        // Uses OR REPLACE, so a row with an existing skinKey is overwritten, not rejected.
        // nullif(?, 0) turns a skinKey of 0 into NULL, which lets SQLite assign a new key. For
        // example, an entry with key 0 gets the next rowid, while one with key 7 replaces row 7.
        return "INSERT OR REPLACE INTO `SkinEntry` (`skinKey`,`type`,`skinId`,`premium`,`eventName`,`light`,`hide`,`chPrimary`,`chText`,`chBg`,`chDialog`,`chMainTab`,`chMineCardBg`,`chMemoCardBg`,`chMineBg`,`chEditBg`,`drawerImg`,`drawerBgColor`,`chLine`,`zipUrl`,`invalidateTime`,`newSkin`,`firstShowTime`,`downloaded`,`coverImg`,`bgImg`,`bgImgPaddingBottom`,`tabCalImg`,`tabEventImg`,`tabMemoImg`,`tabMineImg`,`tabType`,`chCalTypeBg`,`chCalTopBg`,`chDrawerTopBg`,`chTabText`,`tabSize`,`chDragBar`,`chQuickBg`,`chWidgetBg`,`chWidgetTipBg`,`chPreviewBg`,`chPicBgDialog`,`chSpecialBgDialog`,`chLayoutTopBg`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, SkinEntry entity) {
        // The key is bound as a plain long. The 0-to-NULL mapping happens in the SQL, not here.
        statement.bindLong(1, entity.getSkinKey());
        statement.bindLong(2, entity.getType());
        // Each nullable string field is bound as SQL NULL when null, because bindString is not
        // given null values here.
        if (entity.getSkinId() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.getSkinId());
        }
        final int _tmp;
        // Booleans are stored as 1 or 0. getAll reads any nonzero value back as true.
        _tmp = entity.getPremium() ? 1 : 0;
        statement.bindLong(4, _tmp);
        if (entity.getEventName() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, entity.getEventName());
        }
        final int _tmp_1;
        _tmp_1 = entity.getLight() ? 1 : 0;
        statement.bindLong(6, _tmp_1);
        final int _tmp_2;
        _tmp_2 = entity.getHide() ? 1 : 0;
        statement.bindLong(7, _tmp_2);
        if (entity.getChPrimary() == null) {
          statement.bindNull(8);
        } else {
          statement.bindString(8, entity.getChPrimary());
        }
        if (entity.getChText() == null) {
          statement.bindNull(9);
        } else {
          statement.bindString(9, entity.getChText());
        }
        if (entity.getChBg() == null) {
          statement.bindNull(10);
        } else {
          statement.bindString(10, entity.getChBg());
        }
        if (entity.getChDialog() == null) {
          statement.bindNull(11);
        } else {
          statement.bindString(11, entity.getChDialog());
        }
        if (entity.getChMainTab() == null) {
          statement.bindNull(12);
        } else {
          statement.bindString(12, entity.getChMainTab());
        }
        if (entity.getChMineCardBg() == null) {
          statement.bindNull(13);
        } else {
          statement.bindString(13, entity.getChMineCardBg());
        }
        if (entity.getChMemoCardBg() == null) {
          statement.bindNull(14);
        } else {
          statement.bindString(14, entity.getChMemoCardBg());
        }
        if (entity.getChMineBg() == null) {
          statement.bindNull(15);
        } else {
          statement.bindString(15, entity.getChMineBg());
        }
        if (entity.getChEditBg() == null) {
          statement.bindNull(16);
        } else {
          statement.bindString(16, entity.getChEditBg());
        }
        if (entity.getDrawerImg() == null) {
          statement.bindNull(17);
        } else {
          statement.bindString(17, entity.getDrawerImg());
        }
        if (entity.getDrawerBgColor() == null) {
          statement.bindNull(18);
        } else {
          statement.bindString(18, entity.getDrawerBgColor());
        }
        if (entity.getChLine() == null) {
          statement.bindNull(19);
        } else {
          statement.bindString(19, entity.getChLine());
        }
        if (entity.getZipUrl() == null) {
          statement.bindNull(20);
        } else {
          statement.bindString(20, entity.getZipUrl());
        }
        if (entity.getInvalidateTime() == null) {
          statement.bindNull(21);
        } else {
          statement.bindString(21, entity.getInvalidateTime());
        }
        final int _tmp_3;
        _tmp_3 = entity.getNewSkin() ? 1 : 0;
        statement.bindLong(22, _tmp_3);
        // Primitive longs and ints are bound directly. They are never NULL, so no null branch is
        // needed.
        statement.bindLong(23, entity.getFirstShowTime());
        final int _tmp_4;
        _tmp_4 = entity.getDownloaded() ? 1 : 0;
        statement.bindLong(24, _tmp_4);
        if (entity.getCoverImg() == null) {
          statement.bindNull(25);
        } else {
          statement.bindString(25, entity.getCoverImg());
        }
        if (entity.getBgImg() == null) {
          statement.bindNull(26);
        } else {
          statement.bindString(26, entity.getBgImg());
        }
        statement.bindLong(27, entity.getBgImgPaddingBottom());
        if (entity.getTabCalImg() == null) {
          statement.bindNull(28);
        } else {
          statement.bindString(28, entity.getTabCalImg());
        }
        if (entity.getTabEventImg() == null) {
          statement.bindNull(29);
        } else {
          statement.bindString(29, entity.getTabEventImg());
        }
        if (entity.getTabMemoImg() == null) {
          statement.bindNull(30);
        } else {
          statement.bindString(30, entity.getTabMemoImg());
        }
        if (entity.getTabMineImg() == null) {
          statement.bindNull(31);
        } else {
          statement.bindString(31, entity.getTabMineImg());
        }
        if (entity.getTabType() == null) {
          statement.bindNull(32);
        } else {
          statement.bindString(32, entity.getTabType());
        }
        if (entity.getChCalTypeBg() == null) {
          statement.bindNull(33);
        } else {
          statement.bindString(33, entity.getChCalTypeBg());
        }
        if (entity.getChCalTopBg() == null) {
          statement.bindNull(34);
        } else {
          statement.bindString(34, entity.getChCalTopBg());
        }
        if (entity.getChDrawerTopBg() == null) {
          statement.bindNull(35);
        } else {
          statement.bindString(35, entity.getChDrawerTopBg());
        }
        if (entity.getChTabText() == null) {
          statement.bindNull(36);
        } else {
          statement.bindString(36, entity.getChTabText());
        }
        statement.bindLong(37, entity.getTabSize());
        if (entity.getChDragBar() == null) {
          statement.bindNull(38);
        } else {
          statement.bindString(38, entity.getChDragBar());
        }
        if (entity.getChQuickBg() == null) {
          statement.bindNull(39);
        } else {
          statement.bindString(39, entity.getChQuickBg());
        }
        if (entity.getChWidgetBg() == null) {
          statement.bindNull(40);
        } else {
          statement.bindString(40, entity.getChWidgetBg());
        }
        if (entity.getChWidgetTipBg() == null) {
          statement.bindNull(41);
        } else {
          statement.bindString(41, entity.getChWidgetTipBg());
        }
        if (entity.getChPreviewBg() == null) {
          statement.bindNull(42);
        } else {
          statement.bindString(42, entity.getChPreviewBg());
        }
        if (entity.getChPicBgDialog() == null) {
          statement.bindNull(43);
        } else {
          statement.bindString(43, entity.getChPicBgDialog());
        }
        if (entity.getChSpecialBgDialog() == null) {
          statement.bindNull(44);
        } else {
          statement.bindString(44, entity.getChSpecialBgDialog());
        }
        if (entity.getChLayoutTopBg() == null) {
          statement.bindNull(45);
        } else {
          statement.bindString(45, entity.getChLayoutTopBg());
        }
      }
    };
  }

  // No type converters are required, since every field maps to a SQLite integer or text.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.EMPTY_LIST;
  }

  @Override
  public void insertAll(final List<SkinEntry> categoryEntryList) {
    // The calls d, e, C and i are shown only by name. The pattern is to call d before any work,
    // open the transaction with e, mark success with C after the write, and end it in finally with
    // i. If C is skipped, for example when the adapter throws, the batch is not committed as
    // successful.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The whole list is written inside one transaction, so either the batch lands together or
      // the failure propagates after i ends the transaction.
      __insertionAdapterOfSkinEntry.insert(categoryEntryList);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<SkinEntry> getAll() {
    // Rows come back in ascending order of type. The order among rows with equal type is not fixed
    // by this query.
    final String _sql = "SELECT * FROM SkinEntry ORDER BY type ASC";
    // There are no bind arguments, so the query is acquired with 0 parameters. It is released in
    // finally so it can be reused.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // Reads outside an explicit transaction. Passing false for the flag means the cursor is not
    // requested to be cancellable here.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column indices are looked up by name once, before the loop. This keeps the read
      // independent of the SELECT * column order.
      final int _cursorIndexOfSkinKey = CursorUtil.getColumnIndexOrThrow(_cursor, "skinKey");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfSkinId = CursorUtil.getColumnIndexOrThrow(_cursor, "skinId");
      final int _cursorIndexOfPremium = CursorUtil.getColumnIndexOrThrow(_cursor, "premium");
      final int _cursorIndexOfEventName = CursorUtil.getColumnIndexOrThrow(_cursor, "eventName");
      final int _cursorIndexOfLight = CursorUtil.getColumnIndexOrThrow(_cursor, "light");
      final int _cursorIndexOfHide = CursorUtil.getColumnIndexOrThrow(_cursor, "hide");
      final int _cursorIndexOfChPrimary = CursorUtil.getColumnIndexOrThrow(_cursor, "chPrimary");
      final int _cursorIndexOfChText = CursorUtil.getColumnIndexOrThrow(_cursor, "chText");
      final int _cursorIndexOfChBg = CursorUtil.getColumnIndexOrThrow(_cursor, "chBg");
      final int _cursorIndexOfChDialog = CursorUtil.getColumnIndexOrThrow(_cursor, "chDialog");
      final int _cursorIndexOfChMainTab = CursorUtil.getColumnIndexOrThrow(_cursor, "chMainTab");
      final int _cursorIndexOfChMineCardBg = CursorUtil.getColumnIndexOrThrow(_cursor, "chMineCardBg");
      final int _cursorIndexOfChMemoCardBg = CursorUtil.getColumnIndexOrThrow(_cursor, "chMemoCardBg");
      final int _cursorIndexOfChMineBg = CursorUtil.getColumnIndexOrThrow(_cursor, "chMineBg");
      final int _cursorIndexOfChEditBg = CursorUtil.getColumnIndexOrThrow(_cursor, "chEditBg");
      final int _cursorIndexOfDrawerImg = CursorUtil.getColumnIndexOrThrow(_cursor, "drawerImg");
      final int _cursorIndexOfDrawerBgColor = CursorUtil.getColumnIndexOrThrow(_cursor, "drawerBgColor");
      final int _cursorIndexOfChLine = CursorUtil.getColumnIndexOrThrow(_cursor, "chLine");
      final int _cursorIndexOfZipUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "zipUrl");
      final int _cursorIndexOfInvalidateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "invalidateTime");
      final int _cursorIndexOfNewSkin = CursorUtil.getColumnIndexOrThrow(_cursor, "newSkin");
      final int _cursorIndexOfFirstShowTime = CursorUtil.getColumnIndexOrThrow(_cursor, "firstShowTime");
      final int _cursorIndexOfDownloaded = CursorUtil.getColumnIndexOrThrow(_cursor, "downloaded");
      final int _cursorIndexOfCoverImg = CursorUtil.getColumnIndexOrThrow(_cursor, "coverImg");
      final int _cursorIndexOfBgImg = CursorUtil.getColumnIndexOrThrow(_cursor, "bgImg");
      final int _cursorIndexOfBgImgPaddingBottom = CursorUtil.getColumnIndexOrThrow(_cursor, "bgImgPaddingBottom");
      final int _cursorIndexOfTabCalImg = CursorUtil.getColumnIndexOrThrow(_cursor, "tabCalImg");
      final int _cursorIndexOfTabEventImg = CursorUtil.getColumnIndexOrThrow(_cursor, "tabEventImg");
      final int _cursorIndexOfTabMemoImg = CursorUtil.getColumnIndexOrThrow(_cursor, "tabMemoImg");
      final int _cursorIndexOfTabMineImg = CursorUtil.getColumnIndexOrThrow(_cursor, "tabMineImg");
      final int _cursorIndexOfTabType = CursorUtil.getColumnIndexOrThrow(_cursor, "tabType");
      final int _cursorIndexOfChCalTypeBg = CursorUtil.getColumnIndexOrThrow(_cursor, "chCalTypeBg");
      final int _cursorIndexOfChCalTopBg = CursorUtil.getColumnIndexOrThrow(_cursor, "chCalTopBg");
      final int _cursorIndexOfChDrawerTopBg = CursorUtil.getColumnIndexOrThrow(_cursor, "chDrawerTopBg");
      final int _cursorIndexOfChTabText = CursorUtil.getColumnIndexOrThrow(_cursor, "chTabText");
      final int _cursorIndexOfTabSize = CursorUtil.getColumnIndexOrThrow(_cursor, "tabSize");
      final int _cursorIndexOfChDragBar = CursorUtil.getColumnIndexOrThrow(_cursor, "chDragBar");
      final int _cursorIndexOfChQuickBg = CursorUtil.getColumnIndexOrThrow(_cursor, "chQuickBg");
      final int _cursorIndexOfChWidgetBg = CursorUtil.getColumnIndexOrThrow(_cursor, "chWidgetBg");
      final int _cursorIndexOfChWidgetTipBg = CursorUtil.getColumnIndexOrThrow(_cursor, "chWidgetTipBg");
      final int _cursorIndexOfChPreviewBg = CursorUtil.getColumnIndexOrThrow(_cursor, "chPreviewBg");
      final int _cursorIndexOfChPicBgDialog = CursorUtil.getColumnIndexOrThrow(_cursor, "chPicBgDialog");
      final int _cursorIndexOfChSpecialBgDialog = CursorUtil.getColumnIndexOrThrow(_cursor, "chSpecialBgDialog");
      final int _cursorIndexOfChLayoutTopBg = CursorUtil.getColumnIndexOrThrow(_cursor, "chLayoutTopBg");
      // The list is presized to the row count. An empty table yields an empty list, never null.
      final List<SkinEntry> _result = new ArrayList<SkinEntry>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final SkinEntry _item;
        _item = new SkinEntry();
        final long _tmpSkinKey;
        // The key, type, sizes and times are primitives. A NULL in those columns reads back as 0,
        // not null.
        _tmpSkinKey = _cursor.getLong(_cursorIndexOfSkinKey);
        _item.setSkinKey(_tmpSkinKey);
        final int _tmpType;
        _tmpType = _cursor.getInt(_cursorIndexOfType);
        _item.setType(_tmpType);
        final String _tmpSkinId;
        // String columns check isNull first, so a stored NULL comes back as null rather than
        // relying on getString's behavior.
        if (_cursor.isNull(_cursorIndexOfSkinId)) {
          _tmpSkinId = null;
        } else {
          _tmpSkinId = _cursor.getString(_cursorIndexOfSkinId);
        }
        _item.setSkinId(_tmpSkinId);
        final boolean _tmpPremium;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfPremium);
        // Any nonzero stored value counts as true. This mirrors the 1/0 binding on insert.
        _tmpPremium = _tmp != 0;
        _item.setPremium(_tmpPremium);
        final String _tmpEventName;
        if (_cursor.isNull(_cursorIndexOfEventName)) {
          _tmpEventName = null;
        } else {
          _tmpEventName = _cursor.getString(_cursorIndexOfEventName);
        }
        _item.setEventName(_tmpEventName);
        final boolean _tmpLight;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfLight);
        _tmpLight = _tmp_1 != 0;
        _item.setLight(_tmpLight);
        final boolean _tmpHide;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfHide);
        _tmpHide = _tmp_2 != 0;
        _item.setHide(_tmpHide);
        final String _tmpChPrimary;
        if (_cursor.isNull(_cursorIndexOfChPrimary)) {
          _tmpChPrimary = null;
        } else {
          _tmpChPrimary = _cursor.getString(_cursorIndexOfChPrimary);
        }
        _item.setChPrimary(_tmpChPrimary);
        final String _tmpChText;
        if (_cursor.isNull(_cursorIndexOfChText)) {
          _tmpChText = null;
        } else {
          _tmpChText = _cursor.getString(_cursorIndexOfChText);
        }
        _item.setChText(_tmpChText);
        final String _tmpChBg;
        if (_cursor.isNull(_cursorIndexOfChBg)) {
          _tmpChBg = null;
        } else {
          _tmpChBg = _cursor.getString(_cursorIndexOfChBg);
        }
        _item.setChBg(_tmpChBg);
        final String _tmpChDialog;
        if (_cursor.isNull(_cursorIndexOfChDialog)) {
          _tmpChDialog = null;
        } else {
          _tmpChDialog = _cursor.getString(_cursorIndexOfChDialog);
        }
        _item.setChDialog(_tmpChDialog);
        final String _tmpChMainTab;
        if (_cursor.isNull(_cursorIndexOfChMainTab)) {
          _tmpChMainTab = null;
        } else {
          _tmpChMainTab = _cursor.getString(_cursorIndexOfChMainTab);
        }
        _item.setChMainTab(_tmpChMainTab);
        final String _tmpChMineCardBg;
        if (_cursor.isNull(_cursorIndexOfChMineCardBg)) {
          _tmpChMineCardBg = null;
        } else {
          _tmpChMineCardBg = _cursor.getString(_cursorIndexOfChMineCardBg);
        }
        _item.setChMineCardBg(_tmpChMineCardBg);
        final String _tmpChMemoCardBg;
        if (_cursor.isNull(_cursorIndexOfChMemoCardBg)) {
          _tmpChMemoCardBg = null;
        } else {
          _tmpChMemoCardBg = _cursor.getString(_cursorIndexOfChMemoCardBg);
        }
        _item.setChMemoCardBg(_tmpChMemoCardBg);
        final String _tmpChMineBg;
        if (_cursor.isNull(_cursorIndexOfChMineBg)) {
          _tmpChMineBg = null;
        } else {
          _tmpChMineBg = _cursor.getString(_cursorIndexOfChMineBg);
        }
        _item.setChMineBg(_tmpChMineBg);
        final String _tmpChEditBg;
        if (_cursor.isNull(_cursorIndexOfChEditBg)) {
          _tmpChEditBg = null;
        } else {
          _tmpChEditBg = _cursor.getString(_cursorIndexOfChEditBg);
        }
        _item.setChEditBg(_tmpChEditBg);
        final String _tmpDrawerImg;
        if (_cursor.isNull(_cursorIndexOfDrawerImg)) {
          _tmpDrawerImg = null;
        } else {
          _tmpDrawerImg = _cursor.getString(_cursorIndexOfDrawerImg);
        }
        _item.setDrawerImg(_tmpDrawerImg);
        final String _tmpDrawerBgColor;
        if (_cursor.isNull(_cursorIndexOfDrawerBgColor)) {
          _tmpDrawerBgColor = null;
        } else {
          _tmpDrawerBgColor = _cursor.getString(_cursorIndexOfDrawerBgColor);
        }
        _item.setDrawerBgColor(_tmpDrawerBgColor);
        final String _tmpChLine;
        if (_cursor.isNull(_cursorIndexOfChLine)) {
          _tmpChLine = null;
        } else {
          _tmpChLine = _cursor.getString(_cursorIndexOfChLine);
        }
        _item.setChLine(_tmpChLine);
        final String _tmpZipUrl;
        if (_cursor.isNull(_cursorIndexOfZipUrl)) {
          _tmpZipUrl = null;
        } else {
          _tmpZipUrl = _cursor.getString(_cursorIndexOfZipUrl);
        }
        _item.setZipUrl(_tmpZipUrl);
        final String _tmpInvalidateTime;
        if (_cursor.isNull(_cursorIndexOfInvalidateTime)) {
          _tmpInvalidateTime = null;
        } else {
          _tmpInvalidateTime = _cursor.getString(_cursorIndexOfInvalidateTime);
        }
        _item.setInvalidateTime(_tmpInvalidateTime);
        final boolean _tmpNewSkin;
        final int _tmp_3;
        _tmp_3 = _cursor.getInt(_cursorIndexOfNewSkin);
        _tmpNewSkin = _tmp_3 != 0;
        _item.setNewSkin(_tmpNewSkin);
        final long _tmpFirstShowTime;
        _tmpFirstShowTime = _cursor.getLong(_cursorIndexOfFirstShowTime);
        _item.setFirstShowTime(_tmpFirstShowTime);
        final boolean _tmpDownloaded;
        final int _tmp_4;
        _tmp_4 = _cursor.getInt(_cursorIndexOfDownloaded);
        _tmpDownloaded = _tmp_4 != 0;
        _item.setDownloaded(_tmpDownloaded);
        final String _tmpCoverImg;
        if (_cursor.isNull(_cursorIndexOfCoverImg)) {
          _tmpCoverImg = null;
        } else {
          _tmpCoverImg = _cursor.getString(_cursorIndexOfCoverImg);
        }
        _item.setCoverImg(_tmpCoverImg);
        final String _tmpBgImg;
        if (_cursor.isNull(_cursorIndexOfBgImg)) {
          _tmpBgImg = null;
        } else {
          _tmpBgImg = _cursor.getString(_cursorIndexOfBgImg);
        }
        _item.setBgImg(_tmpBgImg);
        final int _tmpBgImgPaddingBottom;
        _tmpBgImgPaddingBottom = _cursor.getInt(_cursorIndexOfBgImgPaddingBottom);
        _item.setBgImgPaddingBottom(_tmpBgImgPaddingBottom);
        final String _tmpTabCalImg;
        if (_cursor.isNull(_cursorIndexOfTabCalImg)) {
          _tmpTabCalImg = null;
        } else {
          _tmpTabCalImg = _cursor.getString(_cursorIndexOfTabCalImg);
        }
        _item.setTabCalImg(_tmpTabCalImg);
        final String _tmpTabEventImg;
        if (_cursor.isNull(_cursorIndexOfTabEventImg)) {
          _tmpTabEventImg = null;
        } else {
          _tmpTabEventImg = _cursor.getString(_cursorIndexOfTabEventImg);
        }
        _item.setTabEventImg(_tmpTabEventImg);
        final String _tmpTabMemoImg;
        if (_cursor.isNull(_cursorIndexOfTabMemoImg)) {
          _tmpTabMemoImg = null;
        } else {
          _tmpTabMemoImg = _cursor.getString(_cursorIndexOfTabMemoImg);
        }
        _item.setTabMemoImg(_tmpTabMemoImg);
        final String _tmpTabMineImg;
        if (_cursor.isNull(_cursorIndexOfTabMineImg)) {
          _tmpTabMineImg = null;
        } else {
          _tmpTabMineImg = _cursor.getString(_cursorIndexOfTabMineImg);
        }
        _item.setTabMineImg(_tmpTabMineImg);
        final String _tmpTabType;
        if (_cursor.isNull(_cursorIndexOfTabType)) {
          _tmpTabType = null;
        } else {
          _tmpTabType = _cursor.getString(_cursorIndexOfTabType);
        }
        _item.setTabType(_tmpTabType);
        final String _tmpChCalTypeBg;
        if (_cursor.isNull(_cursorIndexOfChCalTypeBg)) {
          _tmpChCalTypeBg = null;
        } else {
          _tmpChCalTypeBg = _cursor.getString(_cursorIndexOfChCalTypeBg);
        }
        _item.setChCalTypeBg(_tmpChCalTypeBg);
        final String _tmpChCalTopBg;
        if (_cursor.isNull(_cursorIndexOfChCalTopBg)) {
          _tmpChCalTopBg = null;
        } else {
          _tmpChCalTopBg = _cursor.getString(_cursorIndexOfChCalTopBg);
        }
        _item.setChCalTopBg(_tmpChCalTopBg);
        final String _tmpChDrawerTopBg;
        if (_cursor.isNull(_cursorIndexOfChDrawerTopBg)) {
          _tmpChDrawerTopBg = null;
        } else {
          _tmpChDrawerTopBg = _cursor.getString(_cursorIndexOfChDrawerTopBg);
        }
        _item.setChDrawerTopBg(_tmpChDrawerTopBg);
        final String _tmpChTabText;
        if (_cursor.isNull(_cursorIndexOfChTabText)) {
          _tmpChTabText = null;
        } else {
          _tmpChTabText = _cursor.getString(_cursorIndexOfChTabText);
        }
        _item.setChTabText(_tmpChTabText);
        final int _tmpTabSize;
        _tmpTabSize = _cursor.getInt(_cursorIndexOfTabSize);
        _item.setTabSize(_tmpTabSize);
        final String _tmpChDragBar;
        if (_cursor.isNull(_cursorIndexOfChDragBar)) {
          _tmpChDragBar = null;
        } else {
          _tmpChDragBar = _cursor.getString(_cursorIndexOfChDragBar);
        }
        _item.setChDragBar(_tmpChDragBar);
        final String _tmpChQuickBg;
        if (_cursor.isNull(_cursorIndexOfChQuickBg)) {
          _tmpChQuickBg = null;
        } else {
          _tmpChQuickBg = _cursor.getString(_cursorIndexOfChQuickBg);
        }
        _item.setChQuickBg(_tmpChQuickBg);
        final String _tmpChWidgetBg;
        if (_cursor.isNull(_cursorIndexOfChWidgetBg)) {
          _tmpChWidgetBg = null;
        } else {
          _tmpChWidgetBg = _cursor.getString(_cursorIndexOfChWidgetBg);
        }
        _item.setChWidgetBg(_tmpChWidgetBg);
        final String _tmpChWidgetTipBg;
        if (_cursor.isNull(_cursorIndexOfChWidgetTipBg)) {
          _tmpChWidgetTipBg = null;
        } else {
          _tmpChWidgetTipBg = _cursor.getString(_cursorIndexOfChWidgetTipBg);
        }
        _item.setChWidgetTipBg(_tmpChWidgetTipBg);
        final String _tmpChPreviewBg;
        if (_cursor.isNull(_cursorIndexOfChPreviewBg)) {
          _tmpChPreviewBg = null;
        } else {
          _tmpChPreviewBg = _cursor.getString(_cursorIndexOfChPreviewBg);
        }
        _item.setChPreviewBg(_tmpChPreviewBg);
        final String _tmpChPicBgDialog;
        if (_cursor.isNull(_cursorIndexOfChPicBgDialog)) {
          _tmpChPicBgDialog = null;
        } else {
          _tmpChPicBgDialog = _cursor.getString(_cursorIndexOfChPicBgDialog);
        }
        _item.setChPicBgDialog(_tmpChPicBgDialog);
        final String _tmpChSpecialBgDialog;
        if (_cursor.isNull(_cursorIndexOfChSpecialBgDialog)) {
          _tmpChSpecialBgDialog = null;
        } else {
          _tmpChSpecialBgDialog = _cursor.getString(_cursorIndexOfChSpecialBgDialog);
        }
        _item.setChSpecialBgDialog(_tmpChSpecialBgDialog);
        final String _tmpChLayoutTopBg;
        if (_cursor.isNull(_cursorIndexOfChLayoutTopBg)) {
          _tmpChLayoutTopBg = null;
        } else {
          _tmpChLayoutTopBg = _cursor.getString(_cursorIndexOfChLayoutTopBg);
        }
        _item.setChLayoutTopBg(_tmpChLayoutTopBg);
        _result.add(_item);
      }
      // Every entry, hidden ones included, is returned. No filtering on hide happens in this
      // query.
      return _result;
    } finally {
      // Closing the cursor and releasing the statement happen even when mapping throws. This stops
      // the cursor from leaking and lets the pooled query be reused.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public void insert(final SkinEntry skinEntry) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfSkinEntry.insert(skinEntry);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }
}
