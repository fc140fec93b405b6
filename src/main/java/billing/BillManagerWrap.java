/*
 * Tracks whether the user holds premium access by combining flags stored in BerrisPreference with
 * the purchase lists delivered by the inherited BillingManager. The two-argument init first seeds
 * isPremium and isVIP from preferences and then lets the base class report purchases. A VIP
 * product or an active subscription turns VIP on, and a lapsed subscription turns it off. Each
 * change is saved, posted on the EventBus and passed to the callback; when VIP is turned off, the
 * change is also pushed to the server-side Users record. The four-argument init answers
 * purchase-history and price queries, and skips the billing service when the user is already VIP.
 */
package billing;

import android.app.Activity;
import android.content.Context;

import com.ss.berris.billings.PremiumChangeEvent;
import com.ss.berris.configs.ThemeUploadHelper;
import com.ss.berris.impl.BerrisPreference;
import com.ss.common.util.CommonUtil;

import indi.shinado.piping.account.UserInfo;
import indi.shinado.piping.account.UserManager;
import indi.shinado.piping.bill.PurchaseHistoryCallback;
import indi.shinado.piping.bill.PurchaseItem;
import indi.shinado.piping.bill.SkusQueryCallback;
import indi.shinado.piping.config.InternalConfigs;
import indi.shinado.piping.downloadable.Skuable;
import indi.shinado.piping.saas.ISObject;
import indi.shinado.piping.saas.ISucceedCallback;
import indi.shinado.piping.saas.SaasFactory;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class BillManagerWrap extends BillingManager{

    /**
     * isPremium is the single-purchase flag and isVIP the VIP flag. Both start from preferences in
     * init and are then updated from the purchase list.
     */
    protected boolean isPremium = false, isVIP = false;
    protected BerrisPreference bPref;

    public BillManagerWrap(Context context) {
        super(context);
    }

    private boolean hasRedeemed(){
        return preferences.contains("redeemCode");
    }

    private boolean isRedeemValid() {
        return true;
    }

    /**
     * Reports the VIP flag, not the isPremium field.
     */
    public boolean isPremium(){
        return isVIP;
    }

    public void init(Activity activity){
        // Same as the two-argument init with no callback, so changes are only saved and posted on
        // the EventBus.
        init(activity, (PremiumChangedCallback) null);
    }

    public void init(Activity activity, final PremiumChangedCallback listener){
        bPref = new BerrisPreference(activity);
        isPremium = bPref.isPremiumSingle();
        isVIP = bPref.isPremiumVIP();
        // Runs each time the base class delivers the purchase list. listener.onNoChange is called
        // at the end of every run, even after onPremiumChanged.
        init(activity, list -> {
            BillingLogger.log("BillManagerWrap init listener. isVIP = " + isVIP);
            if(list != null){
                boolean isVIPDirty = false;
                boolean isThisSub = false;
                // A premium_vip product ends the scan at once. Otherwise each product ending in
                // sub overwrites the flag, so the last one decides: [a_sub inactive, b_sub active]
                // gives true, and the reverse order gives false. A premium_vip product whose id
                // also ends in sub stops the loop before isThisSub is set.
                for (PurchaseItem item : list) {
                    BillingLogger.log("purchased: " + item.skuId + ", " + item.isActive);
                    if(item.skuId.startsWith("premium_vip")){
                        BillingLogger.log("set is VIP");
                        isVIPDirty = true;
                        break;
                    }else if(item.skuId.endsWith("sub")){
                        isThisSub = true;
                        if(!item.isActive){
                            BillingLogger.log("sub cancelled");
                            isVIPDirty = false;
                        }else{
                            BillingLogger.log("sub active");
                            isVIPDirty = true;
                        }
                    }
                }

                if(isVIPDirty){
                    if(!isVIP){

                        BillingLogger.log("VIP changed -> true");

                        isVIP = true;
                        bPref.setPremiumVIP(true);

                        EventBus.getDefault().post(new PremiumChangeEvent(true, isThisSub));

                        if(listener != null){
                            listener.onPremiumChanged(true);
                        }

                        // When VIP came from a subscription, the theme extracted from this
                        // package's saved wallpaper is restored through InternalConfigs.
                        if(isThisSub){
                            InternalConfigs configs = new InternalConfigs(activity);
                            configs.restoreTheme(new ThemeUploadHelper(activity, false, 0).extractTheme(bPref.getWallpaper(activity.getPackageName())));
                        }
                    }
                }else if (isThisSub){
                    // Reached only when a subscription was seen and none is active; a list with no
                    // sub product leaves the VIP flag as it is.
                    if(isVIP){

                        BillingLogger.log("VIP changed -> false");

                        PurchaseAnalystics.Companion.log(activity, "cancel", "sub");

                        isVIP = false;
                        bPref.setPremiumVIP(false);

                        EventBus.getDefault().post(new PremiumChangeEvent(false, isThisSub));

                        if(listener != null){
                            listener.onPremiumChanged(false);
                        }

                        UserInfo info = new UserManager(activity).getUser();
                        if (info != null) {
                            // Marks the signed-in user's Users object as not VIP on the server;
                            // the outcome is only logged.
                            ISObject userInfo = SaasFactory.INSTANCE.getObject(activity, "Users");
                            userInfo.setObjectId(info.id);
                            userInfo.put("isVIP", false);
                            userInfo.save(new ISucceedCallback() {
                                @Override
                                public void onSucceed(String s) {
                                    BillingLogger.log("isVIP changed to false");
                                }

                                @Override
                                public void onFail(String s) {
                                    BillingLogger.log("isVIP changed failed");
                                }
                            });
                        } else {
                            BillingLogger.log("user info is null");
                        }
                    }
                }else{
                    BillingLogger.log("not sub, do not change");
                }
            }

            if(listener != null){
                listener.onNoChange();
            }
        });
    }

    public void init(final Activity activity, List<? extends Skuable> skuList, final PurchaseHistoryCallback purchaseHistoryCallback, final SkusQueryCallback skuCallback){
        // Only SKUs with a non-empty price are queried or reported.
        final List<String> priceList = new ArrayList<>();
        if(skuList != null) {
            for (Skuable s: skuList) {
                if (!CommonUtil.isEmpty(s.pricing())) {
                    priceList.add(s.getSku());
                }
            }
        }

        // A VIP user gets every priced SKU reported as purchased, built with empty extra fields,
        // without asking the billing service.
        if(isPremium()){
            List<PurchaseItem> list = new ArrayList<>();
            if(skuList != null) {
                for (Skuable s: skuList) {
                    if (!CommonUtil.isEmpty(s.pricing())) {
                        list.add(new PurchaseItem(s.getSku(), "", ""));
                    }
                }
            }
            purchaseHistoryCallback.onPurchasesUpdated(list);
        }else{
            // The base class supplies the purchase history and a runnable. The runnable runs after
            // in-app SKU details for priceList reach skuCallback, and this code does not run it
            // when skuCallback is null.
            init(activity, list -> {
                if(list != null) {
                    for (PurchaseItem item : list) {
                        if (item.isPremium()) {
                            isPremium = true;
                            break;
                        }
                    }

                    if(isPremium()){
                        // The real purchases are replaced in place by one item per priced SKU,
                        // matching the VIP branch above.
                        list.clear();
                        if(skuList != null) {
                            for (Skuable s: skuList) {
                                if (!CommonUtil.isEmpty(s.pricing())) {
                                    list.add(new PurchaseItem(s.getSku(), "", ""));
                                }
                            }
                        }
                    }
                }

                purchaseHistoryCallback.onPurchasesUpdated(list);
            }, runnable -> {
                if (skuCallback != null) {
                    querySkuDetails(priceList, "inapp", list -> {
                        BillingLogger.log("onSkuDetailsResponse");
                        skuCallback.onSkuDetailsResponse(list);
                        if (runnable != null) {
                            runnable.run();
                        }
                    });
                }
            });
        }
    }


}
