package com.ralrazo.aurora.manager

import com.lorberio.googlebilling.bean.AppPurchase
import com.ralrazo.aurora.database.EventDataCenter
import com.ralrazo.aurora.firebase.DataReportUtils
import com.ralrazo.aurora.utils.SharedPrefUtils
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import dateutils.getCalendarValues
import java.util.concurrent.ConcurrentHashMap
import storage.PrefStore

object SubsOrderStatusManager {
    /**
     * Locally tracked subscription order.
     * renewState: 1 = auto-renewing, 2 = renewal cancelled.
     * dayCount: days counted since auto-renewing was seen, -1 when not counted.
     */
    class SubsOrderRecord(
        /* 订单ID */
        val orderId: String,
        val skuType: String,
        private val createTimeValue: Long,
        val purchaseTimeValue: Long,
        var renewState: Int,
        var dayCount: Int,
        private val appPurchase: AppPurchase
    )

    private val statusStore = PrefStore("subs_order_status")

    private var orderMap = ConcurrentHashMap<String, SubsOrderRecord>()

    init {
        /**
         * Persisted orders are loaded the first time this object is accessed, so the map reflects
         * earlier sessions before any refresh runs.
         */
        val loadOrders = readSubsOrders()
        replaceOrders(loadOrders)
    }

    fun refreshFromPurchases() {
        var needSave = false

        // Only purchases with state 1 are handled, and a record is saved only when its renew state
        // changes or a new order is recorded; the early returns skip the save flag.
        com.lorberio.googlebilling.BillingManager.getInstance().getProductCache().getPurchases("subs")
            .forEach { purchase ->
                // 1 = purchased
                if (purchase.purchaseState == 1) {
                    val order = purchase.orderId
                    val localRecord = orderMap[order]
                    if (localRecord != null) {
                        if (localRecord.renewState == 1) {
                            if (!purchase.isAutoRenewing) {
                                // Moving from auto-renewing to cancelled is the only path that
                                // reports a cancellation, and it reports once per transition.
                                localRecord.renewState = 2
                                reportCancel(localRecord)
                            } else {
                                return@forEach
                            }
                        } else if (localRecord.renewState == 2) {
                            if (purchase.isAutoRenewing) {
                                // Renewal turned back on restarts the day count from zero, so a
                                // later cancel reports days since this re-enable.
                                localRecord.renewState = 1
                                localRecord.dayCount = 0
                            } else {
                                return@forEach
                            }
                        } else {
                            return@forEach
                        }
                    } else {
                        val renewState =
                            if (purchase.isAutoRenewing) 1 else 2
                        // A dayCount of -1 keeps incrementDayCounts from counting this order until
                        // auto-renewing is seen.
                        val dayCount =
                            if (purchase.isAutoRenewing) 0 else -1
                        // This is when the order was first seen locally, which can differ from
                        // purchaseTime.
                        val createTime = System.currentTimeMillis()
                        if (BillingManager.hasMonthSku(*purchase.products.toTypedArray())) {
                            putOrder(
                                SubsOrderRecord(
                                    order,
                                    "month",
                                    createTime,
                                    purchase.purchaseTime,
                                    renewState,
                                    dayCount,
                                    purchase
                                )
                            )
                        } else if (BillingManager.hasAnnualSku(*purchase.products.toTypedArray())) {
                            putOrder(
                                SubsOrderRecord(
                                    order,
                                    "year",
                                    createTime,
                                    purchase.purchaseTime,
                                    renewState,
                                    dayCount,
                                    purchase
                                )
                            )
                        } else {
                            // Subscriptions that are neither monthly nor yearly are not tracked.
                            return@forEach
                        }
                    }

                    needSave = true
                }
            }
        if (needSave) {
            saveOrders()
        }
    }


    /**
     * On a parse error this reports the exception and returns null, which replaceOrders treats as
     * no records.
     */
    fun readSubsOrders(): ArrayList<SubsOrderRecord>? {
        try {
            val jsonStr = statusStore.getString("subs_orders")
            return Gson().fromJson(
                jsonStr,
                object : TypeToken<ArrayList<SubsOrderRecord>>() {}.type
            )
        } catch (e: Exception) {
            DataReportUtils.reportException(e)
        }
        return null
    }

    fun saveOrders(): ArrayList<SubsOrderRecord>? {
        var jsonStr = ""

        try {
            jsonStr = Gson().toJson(orderMap.values)
        } catch (e: Exception) {
            DataReportUtils.reportException(e)
        }
        statusStore.putString("subs_orders", jsonStr)
        return null
    }

    fun replaceOrders(records: List<SubsOrderRecord>?) {
        orderMap.clear()

        records?.forEach { record ->
            records.forEach { record ->
                putOrder(record)
            }
        }

    }

    /**
     * A record with an existing orderId replaces the stored one, so each order is kept once.
     */
    fun putOrder(record: SubsOrderRecord?) {
        record ?: return

        if (record.orderId != null) {
            orderMap[record.orderId] = record
        }
    }


    /**
     * The event value is built as
     * type_cancel_daysSincePurchase_dayRange_daysSinceSavedTime_reportInfo, for example
     * "month_cancel_40_8to14_…" when dayCount is 10.
     */
    fun reportCancel(item: SubsOrderRecord) {
        val localCalendar = EventDataCenter.getCalendarProvider().getLocalCalendar()
        val subsType = item.skuType
        val cancelDays = localCalendar.getDaysInDates(item.purchaseTimeValue.getCalendarValues())
        val nowDaysStr = getDayRange(item.dayCount)
        DataReportUtils.reportEvent(
            "vip_cancel_time",
            "pro_date",
            "${subsType}_cancel_${cancelDays}_${nowDaysStr}_${
                localCalendar.getDaysInDates(
                    SharedPrefUtils.getSavedTime().getCalendarValues()
                )
            }_${SharedPrefUtils.getReportInfo()}"
        )
    }

    /**
     * Buckets a day count, for example 5 gives "5", 20 gives "15to30", and -1 gives "NaN".
     */
    fun getDayRange(value: Int): String {
        return when (value) {
            in 8..14 -> "8to14"
            in 15..30 -> "15to30"
            in 31..Int.MAX_VALUE -> "morethan30"
            in 0..7 -> value.toString()
            else -> "NaN"
        }
    }

    /**
     * Only records with dayCount of 0 or more are advanced by one, and storage is written only if
     * at least one record changed.
     */
    fun incrementDayCounts() {
        var modified = false
        orderMap.values.forEach { item ->
            if (item.dayCount >= 0) {
                item.dayCount++
                modified = true
            }
        }

        if (modified) {
            saveOrders()
        }
    }
}
