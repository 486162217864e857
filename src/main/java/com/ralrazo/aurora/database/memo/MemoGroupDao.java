package com.ralrazo.aurora.database.memo;

import com.ralrazo.aurora.database.BaseDao;

import java.util.List;

/**
 * Memo group table access; insert methods return the assigned row ids.
 */
public interface MemoGroupDao extends BaseDao {
    List<Long> insertGroups(List<MemoGroup> memoGroups);

    long insertGroup(MemoGroup memo);

    List<MemoGroup> getAllGroups();
}
