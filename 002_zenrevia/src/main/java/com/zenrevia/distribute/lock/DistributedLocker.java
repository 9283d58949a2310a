/*
 * Hands out Redisson locks by key. lock blocks until the lock is acquired and returns the held
 * RLock, which the caller must unlock.
 */
package com.zenrevia.distribute.lock;

import org.redisson.api.RLock;
import org.redisson.api.RedissonClient;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Redis 分布式锁
 */
@Component
public class DistributedLocker {

    @Autowired
    private RedissonClient redissonClient;

    /**
     * 等待并取得该 key 的锁，调用方负责 unlock
     */
    public RLock lock(String key) {
        RLock lock = redissonClient.getLock(key);
        lock.lock();
        return lock;
    }
}
