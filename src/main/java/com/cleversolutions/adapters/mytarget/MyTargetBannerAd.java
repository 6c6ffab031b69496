package com.cleversolutions.adapters.mytarget;

import android.content.Context;
import android.view.View;

import com.cleversolutions.ads.TargetingSettings;
import com.cleversolutions.ads.mediation.ViewMediationAd;
import com.my.target.ads.MyTargetView;

/**
 * Banner adapter that holds at most one view at a time; every call to onPrepare() replaces it with a
 * freshly built view.
 */
public final class MyTargetBannerAd extends ViewMediationAd implements MyTargetView.b_2 {
    private final int slotId;
    private final MyTargetBidRequest bidRequest;
    private MyTargetView bannerView;

    public MyTargetBannerAd(int slotId, MyTargetBidRequest bidRequest) {
        this.slotId = slotId;
        this.bidRequest = bidRequest;
    }

    public void setBannerView(MyTargetView bannerView) {
        this.bannerView = bannerView;
    }

    /**
     * Runs the base handling first, then destroys the target only when it is a MyTargetView; other
     * types get the base handling only.
     */
    @Override
    protected void releaseTarget(Object target) {
        super.releaseTarget(target);
        if (target instanceof MyTargetView) {
            MyTargetView bannerView = (MyTargetView) target;
            bannerView.b();
        }
    }

    /**
     * Passes the current view to invokeOnTarget() and then clears the field, so a later getView() or load never sees
     * a released view.
     */
    @Override
    public void onDispose() {
        super.onDispose();
        invokeOnTarget(getBannerView());
        setBannerView(null);
    }

    @Override
    public View getView() {
        return getBannerView();
    }

    @Override
    protected void onPrepare() {
        Context context = getInternalManager().getContext();
        // The previous view is torn down before a new one is built; a failure there is only
        // logged, so loading still goes ahead.
        try {
            MyTargetView bannerView = getBannerView();
            if (bannerView != null) bannerView.b();
        } catch (Throwable ex) {
            logError("Destroy view: " + ex);
        }

        int height = getAdSize().getHeight();
        MyTargetView.a_2 adSize;
        // Above 249 picks b, 90 to 249 picks c, anything else picks a; for example, 250 gives b,
        // 100 gives c and 50 gives a. There is no lower bound here.
        if (height > 249) adSize = MyTargetView.a_2.b;
        else if (height > 89) adSize = MyTargetView.a_2.c;
        else adSize = MyTargetView.a_2.a;

        MyTargetView newView = new MyTargetView(context);
        newView.setSlotId(slotId);
        newView.setAdSize(adSize);
        newView.setRefreshAd(false);
        newView.setMediationEnabled(false);
        newView.setListener(this);
        newView.setLayoutParams(createLayoutParams());
        com.my.target.common.b_2 customParams = newView.getCustomParams();

        TargetingSettings targeting = com.cleversolutions.ads.android.MobileAds.getDefaultSettings();
        customParams.b(targeting.getYearOfBirth());
        // Only targeting values 1 and 2 are passed through; any other value is sent as -1.
        switch (targeting.getGender()) {
            case 1:
                customParams.a(1);
                break;
            case 2:
                customParams.a(2);
                break;
            default:
                customParams.a(-1);
        }

        // The view is stored before loading starts, so the onLoad and onNoAd callbacks and getView()
        // already see it.
        setBannerView(newView);
        MyTargetBidRequest bidRequest = this.bidRequest;
        // A bid token from the bid request makes this a bid load and skips the plain load; with no
        // request or no token, a() is called without one.
        if (bidRequest != null) {
            String bidToken = bidRequest.getAdm();
            if (bidToken != null) {
                logInfo("Load with bid: " + bidToken);
                newView.a(bidToken);
                return;
            }
        }
        newView.a();
    }

    public MyTargetView getBannerView() {
        return bannerView;
    }

    @Override
    protected void onStart() {
        if (isAvailable()) notifyLoaded();
        else postPrepare();
    }

    @Override
    public void onClick(MyTargetView p0) {
        notifyClicked();
    }

    @Override
    public void onLoad(MyTargetView p0) {
        notifyLoaded();
    }

    /**
     * The failed view is released and cleared before the failure is reported, so a later onDispose() does
     * not release it again.
     */
    @Override
    public void onNoAd(String reason, MyTargetView p1) {
        invokeOnTarget(getBannerView());
        setBannerView(null);
        failLoad(reason, -1F);
    }

    @Override
    public void onShow(MyTargetView p0) {
    }

    /**
     * sendBid() clears the stored bid ID, so repeated calls here send it at most once.
     */
    @Override
    public void showAd() {
        super.showAd();
        MyTargetBidRequest bidRequest = this.bidRequest;
        if (bidRequest != null) bidRequest.sendBid();
    }
}
