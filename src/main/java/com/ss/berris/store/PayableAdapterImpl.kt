/*
 * Keeps store list items in step with billing by matching each StoreItem's server id, marking
 * items purchased and applying SKU prices. Purchase ids reported before the adapter has data are
 * queued in mPurchasedId, and onNewDataLoaded replays them and then re-applies prices. addSkuIds
 * stores SKUs keyed by id and prices whatever data is already loaded. purchase starts a billing
 * flow for a known SKU and, on update, marks the matching item purchased. Every data element is
 * cast to StoreItem.
 */
package com.ss.berris.store

import android.util.SparseArray

import com.ss.common.Logger

import indi.shinado.piping.bill.IBillManager
import indi.shinado.piping.bill.PurchaseItem
import indi.shinado.piping.bill.PurchaseItemCallback
import indi.shinado.piping.bill.SkuItem
import indi.shinado.piping.downloadable.Payable

class PayableAdapterImpl(val adapter: IStoreAdapter<*>, val billManager: IBillManager) {

    /**
     * Only the first item whose server id equals id is marked, then the loop returns; ids with no
     * match are dropped.
     */
    fun onItemPurchasedByHistoryQuery(id: Int) {
        if (!adapter.getData().isEmpty()) {
            val datum = adapter.getData()
            datum.forEach {
                val item = it as StoreItem
                if (item.getServerId() == id) {
                    onItemPurchased(item)
                    return
                }
            }
        } else {
            // data not loaded yet, applied again in onNewDataLoaded
            mPurchasedId.add(id)
        }
    }

    private val mPurchasedId = HashSet<Int>()

    var mSKUs = SparseArray<SkuItem>()

    fun addSkuIds(list : List<SkuItem>){
        // SKUs with an id of zero or below are skipped, and a later SKU with the same id replaces
        // the earlier one.
        list.filter { it.id > 0 }
        .forEach { mSKUs.put(it.id, it) }
        setupPrices()
    }

    private fun onItemPurchased(item: Payable) {
        item.purchased()
        adapter.notifyDataSetChanged()
    }

    fun onNewDataLoaded() {
        if (!mPurchasedId.isEmpty()) {
            mPurchasedId.forEach {
                onItemPurchasedByHistoryQuery(it)
            }
        }

        setupPrices()
    }

    private fun setupPrices() {
        if (!adapter.getData().isEmpty()) {
            log("setup prices")
            val d = adapter.getData()
            d.forEachIndexed { _, baseItem ->
                val item = baseItem as StoreItem
                // An item with no SKU under its server id keeps the price it had.
                val skuItem = mSKUs[item.getServerId()]
                skuItem?.let {
                    item.setPrice(it.price)
                }
            }
            adapter.notifyDataSetChanged()
        }
    }

    private fun log(msg: String) {
        Logger.d(TAG, msg)
    }

    companion object {
        private const val TAG = "PayableAdapterImpl"
    }

    /**
     * Returns false without contacting billing when no SKU is registered for id; true means only
     * that the flow was started, not that it succeeded.
     */
    fun purchase(id: Int): Boolean {
        val skuItem = mSKUs[id]
        if (skuItem != null) {
            billManager.startPurchase(skuItem.sku, object : PurchaseItemCallback {
                override fun onPurchasesUpdated(item: PurchaseItem?) {
                    // A null update is ignored; otherwise only the first item whose server id
                    // matches the purchased item's id is marked.
                    if (item == null) return
                    adapter.getData().forEach {
                        val storeItem = it as StoreItem
                        if (storeItem.getServerId() == item.getId()) {
                            onItemPurchased(storeItem)
                            return
                        }
                    }
                }

                override fun onPurchaseCancelled(purchase: PurchaseItem, code: Int) {
                }

            })
            return true
        }

        return false
    }

}
