/*
 * Public mutable fields carry the cache settings, and callers set each field directly, as the
 * tests do before running a cached query.
 */
package bap.core.dao.cache;

import org.hibernate.CacheMode;

/**
 * 查询缓存设置：是否缓存、缓存模式与缓存区域
 */
public class CacheContract {
    public boolean cacheable;
    public CacheMode cacheMode;
    public String cacheRegion;
}
