package mediation.ad

/**
 * 广告配置类
 */
class AdViewConfig // 从 Builder 初始化所有字段
/**
 * Instances come only from Builder.build(), and each build() reads the builder's current values,
 * so one builder can produce several configs.
 */
private constructor(builder: Builder) {
    val timeoutMillis: Int
    val retryCount: Int
    val batchSize: Int
    val cacheSize: Int
    val pollInterval: Int
    val maxAge: Int
    val threadCount: Int
    val priority: Int
    val ttl: Int
    val queueLimit: Int
    val bufferSize: Int
    val flushDelay: Int
    val backoff: Int
    val level: Int
    val extras: Map<Any?, Any?>


    // Builder模式构建配置对象
    class Builder(val timeoutMillis: Int) {
         // Defaults are -1 for priority, ttl, queueLimit, backoff and level, and 0 for the other
         // counts. Only retryCount, batchSize, cacheSize, queueLimit and level have setters, so
         // the rest always keep these defaults in a built config.
         var retryCount: Int = 0
             private set
         var batchSize: Int = 0
             private set
         var cacheSize: Int = 0
             private set
         var pollInterval: Int = 0
             private set
         var maxAge: Int = 0
             private set
         var threadCount: Int = 0
             private set
         var priority: Int = -1
             private set
         var ttl: Int = -1
             private set
         var queueLimit: Int = -1
             private set
         var bufferSize: Int = 0
             private set
         var flushDelay: Int = 0
             private set
         var backoff: Int = -1
             private set
         var level: Int = -1
             private set
         var extras: HashMap<Any?, Any?> = HashMap<Any?, Any?>()
             private set


        fun setRetryCount(retryCount: Int): Builder {
            this.retryCount = retryCount
            return this
        }

        fun setBatchSize(batchSize: Int): Builder {
            this.batchSize = batchSize
            return this
        }

        fun setCacheSize(cacheSize: Int): Builder {
            this.cacheSize = cacheSize
            return this
        }


        fun setQueueLimit(queueLimit: Int): Builder {
            this.queueLimit = queueLimit
            return this
        }


        fun setLevel(level: Int): Builder {
            this.level = level
            return this
        }


        fun build(): AdViewConfig {
            return AdViewConfig(this)
        }
    }

    init {
        this.timeoutMillis = builder.timeoutMillis
        this.retryCount = builder.retryCount
        this.batchSize = builder.batchSize
        this.cacheSize = builder.cacheSize
        this.pollInterval = builder.pollInterval
        this.maxAge = builder.maxAge
        this.threadCount = builder.threadCount
        this.priority = builder.priority
        this.ttl = builder.ttl
        this.queueLimit = builder.queueLimit
        this.bufferSize = builder.bufferSize
        this.flushDelay = builder.flushDelay
        this.backoff = builder.backoff
        this.level = builder.level
        // The map is not copied. The config and its builder hold one HashMap instance, so configs
        // built from the same builder share their extras.
        this.extras = builder.extras
    }
}
