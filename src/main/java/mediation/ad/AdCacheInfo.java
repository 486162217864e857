package mediation.ad;

/**
 * 广告缓存数据实体
 */
public class AdCacheInfo {

    /**
     * 广告key
     */
    public String adKey;

    /**
     * 广告源
     */
    public String adSource;

    /**
     * 广告缓存时间
     */
    public long cacheTime;

    public String extra;


    /**
     * Note the order: source comes before key, while the fields are assigned in the opposite
     * order.
     */
    public AdCacheInfo(String adSource, String adKey, long cacheTime) {
        this.adKey = adKey;
        this.adSource = adSource;
        this.cacheTime = cacheTime;
    }


    public AdCacheInfo(String adSource, String adKey, long cacheTime, String extra) {
        this.adKey = adKey;
        this.adSource = adSource;
        this.cacheTime = cacheTime;
        this.extra = extra;
    }


    @Override
    public String toString() {
        // extra is left out of this text.
        return "adSource: " + adSource + " adKey:" + adKey + " cacheTime:" + cacheTime;
    }

}
