package com.lorberio.googlebilling;

/**
 * 购买生命周期处理策略
 *
 * <ul>
 *   <li>{@link #decideAction(int, boolean)} — 根据 Google Play 支付状态和商品类型决定后续处理</li>
 * </ul>
 */
public abstract class PurchaseFinalizationPolicy {

    /**
     * 购买后续操作类型
     */
    public enum Action {
        ACKNOWLEDGE, // 非消耗型已支付: 应 acknowledge
        CONSUME,     // 消耗型已支付: 应 consume
        PENDING,     // 待处理: 应等待
        IGNORE       // 未知状态: 不处理
    }

    /**
     * 根据支付状态和商品类型决定后续操作。
     *
     * @param purchaseState   {@code Purchase.getPurchaseState()} 值
     * @param isConsumable    商品是否为消耗型
     * @return 应执行的后续操作
     */
    public static Action decideAction(int purchaseState, boolean isConsumable) {
        // Values follow Purchase.PurchaseState: 2 is PENDING and 1 is PURCHASED. Anything else,
        // including 0, is ignored.
        if (purchaseState == 2) return Action.PENDING;
        if (purchaseState == 1) {
            return isConsumable ? Action.CONSUME : Action.ACKNOWLEDGE;
        }
        return Action.IGNORE;
    }
}
