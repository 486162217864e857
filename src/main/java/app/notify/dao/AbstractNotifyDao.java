package app.notify.dao;

import java.util.Collections;
import java.util.List;

/**
 * AbstractNotifyDao.java
 *
 * {@link NotifyMessageSource} 的抽象实现类
 */
public abstract class AbstractNotifyDao implements NotifyMessageSource {
    /**
     * Hands back the shared immutable empty list under any element type, so callers must never add
     * to it.
     */
    public static<T> List<T> emptyList() {
        return Collections.EMPTY_LIST;
    }
}
