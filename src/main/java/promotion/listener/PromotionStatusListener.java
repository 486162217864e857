package promotion.listener;

import com.lorberio.promotion.base.PromotionStatus;

public interface PromotionStatusListener {
    /**
     * Called with two PromotionStatus values whenever a status changes.
     */
    void onStatusChanged(PromotionStatus oldStatus, PromotionStatus newStatus);
}
