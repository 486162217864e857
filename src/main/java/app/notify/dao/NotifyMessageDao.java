package app.notify.dao;

import com.ralrazo.aurora.database.message.NotifyMessageNewModel;

import java.util.List;

import kotlinx.coroutines.flow.Flow;

/**
 * NotifyMessageDao.java
 *
 * 消息本地DAO类
 */
public interface NotifyMessageDao {
    /**
     * 插入一条消息
     */
    long insertMessage(NotifyMessageNewModel message);

    /**
     * 更新一条消息
     */
    void updateMessage(NotifyMessageNewModel message);

    /**
     * 监听消息内容
     */
    Flow<List<NotifyMessageNewModel>> observeMessages();

    /**
     * 获取全部消息
     */
    List<NotifyMessageNewModel> getMessages();
}
