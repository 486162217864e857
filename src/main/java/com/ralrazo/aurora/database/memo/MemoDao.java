package com.ralrazo.aurora.database.memo;

import com.ralrazo.aurora.database.BaseDao;

import java.util.List;

/**
 * Memo table access beyond the shared insert operations.
 */
public interface MemoDao extends BaseDao {
    List<MemoEntity> getAllMemos();
}
