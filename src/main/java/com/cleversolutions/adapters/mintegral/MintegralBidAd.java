/*
 * Runs a Mintegral bid for one ad format and turns the winning bid into an ad object. loadAd
 * starts a BidManager request, and its success or failure is posted to a worker thread. There,
 * handleBidResponse checks the price and token, stores the bid and starts its expiry. The
 * mediation side then calls requestBid, which sends a win notice, or notifyLoss, which sends a
 * loss notice. createAgent builds the banner, interstitial or rewarded ad from the token. The
 * stored response and the pending flag are shared by these steps, and reset clears the response.
 */
package com.cleversolutions.adapters.mintegral;

import android.content.Context;

import com.cleversolutions.ads.AdSettings;
import com.cleversolutions.ads.AdSize;
import com.cleversolutions.ads.bidding.BidAgent;
import com.cleversolutions.ads.bidding.BidError;
import com.cleversolutions.ads.bidding.BidListener;
import com.cleversolutions.ads.bidding.BidResponse;
import com.cleversolutions.ads.mediation.AdInfo;
import com.cleversolutions.ads.mediation.BaseMediationAd;
import com.cleversolutions.basement.ThreadDispatcher;
import com.mbridge.msdk.mbbid.out.BannerBidRequestParams;
import com.mbridge.msdk.mbbid.out.BidListennning;
import com.mbridge.msdk.mbbid.out.BidLossCode;
import com.mbridge.msdk.mbbid.out.BidManager;
import com.mbridge.msdk.mbbid.out.BidResponsed;
import com.mbridge.msdk.mbbid.out.CommonBidRequestParams;

import kotlin.text.StringsKt;

import org.json.JSONObject;

public final class MintegralBidAd extends BidAgent implements BidListennning {

    /**
     * Application context saved by loadAd and used for win and loss notices.
     */
    private Context context;
    private BidResponsed bidResponse;
    /**
     * Set by each loadAd and cleared by the first requestBid after it, so one load allows at most
     * one win.
     */
    private boolean bidPending;
    private final CommonBidRequestParams bidParams;

    public MintegralBidAd(int agentType, AdInfo adInfo, String placementId,
                          int unitId, AdSize sizeDescription) {
        super(agentType, adInfo, false);
        // Type 1 is a banner and needs a size. It throws Error when the size is null. In every
        // type, unitId becomes the unit id string.
        if (agentType == 1) {
            if (sizeDescription == null)
                throw new Error("Banner have no Ad Size");
            bidParams = new BannerBidRequestParams(
                    placementId, String.valueOf(unitId),
                    sizeDescription.getWidth(),
                    sizeDescription.getHeight());
        } else {
            bidParams = new CommonBidRequestParams(placementId, String.valueOf(unitId));
        }
    }

    @Override
    public BaseMediationAd createAgent() {
        String token = getAdm();
        int adType = getAdType();
        // The cast holds because the constructor builds BannerBidRequestParams for type 1; types
        // other than 1, 2 and 4 throw.
        if (adType == 1)
            return new MintegralBannerAd((BannerBidRequestParams) bidParams, token);
        if (adType == 2)
            return new MintegralInterstitialVideoAd(bidParams, token);
        if (adType == 4)
            return new MintegralRewardVideoAd(bidParams, token);
        throw new Error("Not supported type " + getAdType());
    }

    @Override
    public void requestBid(final double price, final BidListener listener) {
        // Without a pending load or a stored response, the bid fails with "Bid is null". A second
        // requestBid after one load also fails, because the flag is already cleared.
        if (bidPending) {
            bidPending = false;
            BidResponsed response = bidResponse;
            if (response != null) {
                response.sendWinNotice(context);
                listener.onResponse(new JSONObject());
                return;
            }
        }
        listener.onFailure(new BidError("Bid is null"));
    }

    @Override
    public void notifyLoss(int lossType, double localPrice) {
        // lossType 2 reports a timeout; any other value reports that the price was not the
        // highest.
        BidLossCode reason = lossType == 2 ? BidLossCode.bidTimeOut() : BidLossCode.bidPriceNotHighest();
        BidResponsed response = this.bidResponse;
        // An expired bid is only dropped; a live one is told its loss.
        if (response != null && !isExpired()) {
            response.sendLossNotice(context, reason);
        }
        // The response is cleared whether or not a notice was sent, so isReady turns false.
        reset();
    }

    @Override
    public void loadAd(Context context, int loadType, AdSettings adSettings,
                       String priceFloor) {
        this.context = context.getApplicationContext();
        bidPending = true;
        // Only the exact string "0.0" removes the floor; any other text, such as "0" or "0.5", is
        // sent as the floor.
        if ("0.0".equals(priceFloor)) {
            bidParams.setmFloorPrice(null);
        } else {
            bidParams.setmFloorPrice(priceFloor);
        }
        // A new BidManager is created for each load, with this object as its listener.
        BidManager mBidManager = new BidManager(bidParams);
        mBidManager.setBidListener(this);
        mBidManager.bid();
    }

    @Override
    public boolean isReady() {
        return super.isReady() && bidResponse != null;
    }

    @Override
    public void reset() {
        super.reset();
        bidResponse = null;
    }

    @Override
    public void onFailed(final String error) {
        postBidResult(null, error);
    }

    @Override
    public void onSuccessed(final BidResponsed bidResponse) {
        // A success with a null response is reported as a failure with "Loaded empty bid".
        postBidResult(bidResponse, "Loaded empty bid");
    }

    private void handleBidResponse(final BidResponsed response, String error) {
        if (response == null) {
            // Example: onFailed(null) gives code 204 with "No Fill"; onFailed("timeout") gives 204
            // with "timeout".
            String message = error != null ? error : "No Fill";
            onFailure(new BidError(204, message, null));
            return;
        }
        // A price that does not parse, such as "abc", gets a loss notice and a 406 failure; "1.25"
        // parses to 1.25 and goes on to the token check.
        final Double price = StringsKt.toDoubleOrNull(response.getPrice());
        if (price == null) {
            response.sendLossNotice(context, BidLossCode.bidPriceNotHighest());
            error = "Price is empty or not Double: " + response.getPrice();
            onFailure(new BidError(406, error, null));
        } else {
            final String adm = response.getBidToken();
            if (adm == null) {
                response.sendLossNotice(context, BidLossCode.bidPriceNotHighest());
                error = "AdMarkup is empty with price: " + price;
                onFailure(new BidError(406, error, null));
            } else {
                final String id = response.getBidId();
                final String currency = response.getCur();
                // The bid's id, currency, price and token are stored before expiry starts and
                // success is reported.
                setBid(new BidResponse(null, "", id, currency, price, adm));
                this.bidResponse = response;
                startExpiry();
                onRequestSuccess();
            }
        }
    }

    private void postBidResult(final BidResponsed response, final String error) {
        // Both SDK callbacks hand off here, so the checks and notices run on the worker thread
        // rather than on the SDK's calling thread.
        ThreadDispatcher.INSTANCE.postOnWorker(() -> handleBidResponse(response, error));
    }
}
