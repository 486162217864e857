package promotion.listener;

import com.lorberio.promotion.base.PromotionName;

/**
 * Callback that receives a promotion name, a start-tool flag and a time difference.
 */
public interface PromoActivity {
    void onPromotionUpdate(PromotionName promotionName, boolean isStartPromoteTool, long timeDiff);
}
