package com.cleversolutions.adapters.tapjoy;

import com.cleversolutions.ads.mediation.BaseMediationAd;
import com.tapjoy.ad;
import com.tapjoy.b_2;
import com.tapjoy.m;
import com.tapjoy.q;
import com.tapjoy.s;
import com.tapjoy.u;

public final class TapjoyPlacementAd extends BaseMediationAd implements s, u {
    private q placement;

    public TapjoyPlacementAd(String placementName) {
        super();
        // A null lookup result becomes an exception, so a constructed instance always holds a
        // non-null placement.
        try {
            q temp = ad.a(placementName, this);
            if (temp != null)
                placement = temp;
            else
                throw new Exception("Placement not found");
            placement.a(this);
        } catch (Throwable t) {
            // Any Throwable, checked or not, leaves the constructor unwrapped, so callers see its
            // original type.
            throw sneakyThrow(t);
        }
    }

    @Override
    protected void onStart() {
        // The current activity is passed to ad.a before every call on placement.
        ad.a(getActivity());
        placement.g();
    }

    @Override
    protected void onShow() {
        ad.a(getActivity());
        placement.h();
    }

    @Override
    public boolean isReadyToShow() {
        return super.isReadyToShow() && placement.e();
    }

    @Override
    public void onContentDismiss(q placement) {
        disposeLater();
    }

    @Override
    public void onContentReady(q placement) {
        notifyLoaded();
    }

    @Override
    public void onVideoError(q placement, String s) {
        if (s == null)
            s = "Internal";
        notifyShowFailed(s);
    }

    @Override
    public void onRequestFailure(q placement, m e) {
        failLoad(e == null ? "Unknown Error" : e.b, -1F);
    }

    @Override
    public void onContentShow(q placement) {
        notifyShown();
    }

    @Override
    public void onPurchaseRequest(q placement, b_2 request, String productId) {

    }

    @Override
    public void onRewardRequest(q placement, b_2 request, String itemId, int quantity) {

    }

    @Override
    public void onRequestSuccess(q placement) {
        // A successful request alone does not finish the load. When placement.f() is false it fails as no
        // fill; otherwise the load completes through onContentReady.
        if (!this.placement.f()) failLoad("No fill", -1F);
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
