/*
 * Wraps one zone's interstitial or rewarded ad in the BaseMediationAd lifecycle through a single
 * inner listener. onStart passes the markup to the listener, which sends options and itself to
 * a_2.a; its fill callback stores the returned j and calls notifyLoaded, and isReadyToShow needs
 * that stored value. onShow calls the listener's show, which for rewarded ads first passes the
 * listener to a_2.a and throws when ad.a() returns false. onDispose runs super and then destroy,
 * which calls i() on the stored ad and drops it, while onClosed only schedules disposeLater.
 */
package com.cleversolutions.adapters.adcolony;

import java.util.Objects;

import com.adcolony.sdk.a_2;
import com.adcolony.sdk.b_2;
import com.adcolony.sdk.j;
import com.adcolony.sdk.k;
import com.adcolony.sdk.l;
import com.adcolony.sdk.m;
import com.adcolony.sdk.o;
import com.cleversolutions.ads.mediation.BaseMediationAd;
import com.cleversolutions.ads.mediation.BiddingHandler;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class AdColonyFullscreen extends BaseMediationAd {

    private final FullscreenListener listener;
    private final String adMarkup ;

    /**
     * One listener handles load, show and the ad callbacks. Ad callbacks act only when Objects.equals with
     * the stored ad returns true, so events for an earlier ad are dropped.
     */
    private final class FullscreenListener extends k implements m, BiddingHandler {

        public FullscreenListener(@NotNull String zone, boolean isRewarded){
            super();
            this.zoneId = zone;
            this.rewarded = isRewarded;
        }

        private final String zoneId;
        private final boolean rewarded;

        /**
         * Null until a matching fill, and null again after destroy.
         */
        private j ad;
        public final j getAd() {
            return ad;
        }

        public void loadAd(String adMarkup) {
           b_2 options = new b_2();
            CharSequence markup = adMarkup;
            if (markup != null)
            {
                if (markup.length() > 0)
                {
                    logInfo("Load ad with adm : " + adMarkup);
                }
                options.a("adm", adMarkup);
            }
            // The listener itself is passed, so fill, no-fill and ad events all return to this
            // object.
            a_2.a(zoneId, this, options);
        }

        public void show() {
            try {
                // Only rewarded ads pass the listener to a_2.a before ad.a() is checked.
                if (rewarded)
                    a_2.a(this);

                if (ad.a()) {

                } else
                    throw new Exception("Show failed. Look at AdColony console for details.");
            } catch (Throwable thrown) {
                // Any throwable, checked ones included, leaves show unchanged and undeclared.
                throw sneakyThrow(thrown);
            }
        }

        public void destroy() {
            j current = ad;
            if (current != null) {
                current.i();
            }

            ad = null;
        }

        @Override
        public void onClicked(j eventAd) {
        }

        @Override
        public void onClosed(j eventAd) {
            // An event for a different j, such as one from an earlier load, is ignored.
            if (Objects.equals(ad, eventAd)) {
                disposeLater();
            }
        }

        @Override
        public void onExpiring(j eventAd) {
            if (Objects.equals(ad, eventAd)) {
                // An expiring ad fails the load with a delay of 1.
                failLoad("Content expiring", 1.0F);
            }
        }

        @Override
        public void onLeftApplication(j eventAd) {
            if (Objects.equals(ad, eventAd)) {
                notifyClicked();
            }
        }

        @Override
        public void onOpened(j eventAd) {
            if (Objects.equals(ad, eventAd)) {
                notifyShown();
            }
        }

        @Override
        public void onRequestFilled(@Nullable j requestedAd) {
            if (Objects.equals(zoneId, requestedAd == null ? null : requestedAd.d())) {
                if (rewarded) {
                    // For rewarded ads, a non-null o whose f() is false fails with a delay of 600
                    // and leaves ad unset; a null o lets the fill through.
                    o zone = a_2.a(zoneId);
                    if (zone != null && !zone.f()) {
                        failLoad("Zone used for rewarded video have no reward option", 600.0F);
                        return;
                    }
                }

                // The ad is stored before notifyLoaded so isReadyToShow already sees it.
                ad = requestedAd;
                notifyLoaded();
            }
        }

        @Override
        public void onRequestNotFilled(o reason) {
            if (Objects.equals(zoneId, reason == null ? null : reason.a())) {
                // Fails the load with the default delay
                if (reason.d() == 1)
                    failLoad("Ad Zone have invalid format", -1F);
                else if (reason.e())
                    failLoad("No Fill", -1F);
                else
                    failLoad("Ad Zone invalid", -1F);
            }
        }

        @Override
        public void onReward(@NotNull l p0) {
            // Completion is reported for every reward event, with no check against the stored ad.
            notifyCompleted();
        }

        // Rethrows any throwable without declaring it
        @SuppressWarnings("unchecked")
        private <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
            // T is inferred as an unchecked type at the call, so the cast lets any throwable
            // escape without a throws clause.
            throw (T) thrown;
        }
    }

    @Override
    public boolean shouldCache() {
        return false;
    }

    @Override
    protected void onShow() {
        listener.show();
    }

    @Override
    public boolean isReadyToShow() {
        // Both the base state and a stored ad are needed, so a failed or disposed load is never
        // shown.
        return super.isReadyToShow() && listener.getAd() != null;
    }

    @Override
    public void onDispose() {
		
        super.onDispose();
        // destroy runs after the base dispose and clears the stored ad, so isReadyToShow becomes
        // false afterwards.
        listener.destroy();
    }

    @Override
    protected void onStart() {
        listener.loadAd(adMarkup);
    }

    public AdColonyFullscreen(@NotNull String zone, boolean isRewarded, @Nullable String adMarkup) {
        super();

        this.adMarkup= adMarkup;

        this.listener = new FullscreenListener(zone, isRewarded);
    }
}
