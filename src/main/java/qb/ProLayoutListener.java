package qb;

import com.ralrazo.aurora.view.proview.ProLayoutFrom;

import app.calendar.model.SkuPriceInfo;

/**
 * Actions from the pro layout; each action receives the ProLayoutFrom it started from.
 */
public interface ProLayoutListener {
    void onPurchaseClick(ProLayoutFrom from);
    void onRestoreClick(ProLayoutFrom from);
    void onCloseClick(ProLayoutFrom from);
    void onContinueClick(ProLayoutFrom from);
    void onTermsClick(ProLayoutFrom from);
    void onPolicyClick(ProLayoutFrom from);

    SkuPriceInfo getSkuPriceInfo();
}
