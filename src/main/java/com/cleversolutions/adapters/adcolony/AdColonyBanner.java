/*
 * Adapts a zone-bound banner to the ViewMediationAd lifecycle. onStart builds options, adding the
 * ad markup under "adm" when present, picks a size from getBestSizeIndex, and passes both with the
 * zone id and the shared BannerListener to a_2.a. The listener reports back through failLoad,
 * notifyLoaded, notifyShown and notifyClicked, and on a usable fill stores the banner so getView
 * can return it. onDispose passes the stored banner to invokeOnTarget and clears the field;
 * releaseTarget calls b() on any target that is a d.
 */
package com.cleversolutions.adapters.adcolony;

import java.util.Objects;

import android.view.View;

import com.adcolony.sdk.a_2;
import com.adcolony.sdk.b_2;
import com.adcolony.sdk.c;
import com.adcolony.sdk.d;
import com.adcolony.sdk.e;
import com.adcolony.sdk.o;
import com.cleversolutions.ads.mediation.BaseMediationAd;
import com.cleversolutions.ads.mediation.ViewMediationAd;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Banner agent for one zone. Each callback passes this agent's zone id and the banner's zone id to
 * Objects.equals and acts only when it returns true; a null banner contributes null.
 */
public final class AdColonyBanner extends ViewMediationAd {

    private final @NotNull String zoneId;
    /**
     * Null until a fill passes the visibility check, and null again after onDispose.
     */
    private @Nullable d banner;
    /**
     * May be null; a non-empty value is also logged before the request.
     */
    private final String adMarkup;

    /**
     * Created once in the constructor and reused for every request, so each callback reaches this
     * agent.
     */
    private final BannerListener listener;

    private static final class BannerListener extends e {
        private final AdColonyBanner agent;

        @Override
        public void onLeftApplication(@Nullable d banner) {
            // Leaving the application is what counts as a click here; onClicked is empty, so no
            // click is reported from it.
            if (Objects.equals(agent.getZoneId(), banner == null ? null : banner.getZoneId()))
                agent.notifyClicked();
        }

        public BannerListener(AdColonyBanner adColonyBanner) {
            this.agent = adColonyBanner;
        }

        @Override
        public void onClicked(@Nullable d banner) {
        }

        @Override
        public void onClosed(@Nullable d banner) {
        }

        @Override
        public void onOpened(@Nullable d banner) {
            if (Objects.equals(agent.getZoneId(), banner == null ? null : banner.getZoneId()))
                agent.notifyShown();
        }

        @Override
        public void onRequestFilled(@Nullable d banner) {
            if (banner == null) {
                // Fails the load with the default delay
                agent.failLoad("Loaded Null view", -1F);
                return;
            }
            if (Objects.equals(agent.getZoneId(), banner.getZoneId())) {
                // Setting VISIBLE and reading it back detects a view that refuses to be shown;
                // that banner goes to invokeOnTarget and the load fails with a delay of 360.
                banner.setVisibility(View.VISIBLE);
                if (banner.getVisibility() != View.VISIBLE) {
                    agent.invokeOnTarget(banner);
                    agent.failLoad("Ad blocked by OS", 360F);
                } else {
                    // The banner is stored before notifyLoaded so getView already returns it.
                    agent.setBanner(banner);
                    agent.notifyLoaded();
                }
            }
        }

        @Override
        public void onRequestNotFilled(@Nullable o reason) {
            if (Objects.equals(this.agent.getZoneId(), reason == null ? null : reason.a())) {
                // d() other than 1 means the zone is not a banner zone; otherwise e() true gives
                // No Fill and false an invalid zone, all with the default delay.
                if (reason.d() != 1)
                    agent.failLoad("Ad Zone have not Banner format", -1F);
                else if (reason.e())
                    agent.failLoad("No Fill", -1F);
                else
                    agent.failLoad("Ad Zone invalid", -1F);
            }
        }
    }

    public void setBanner(d banner){
        this.banner = banner;
    }

    @Override
    protected void releaseTarget(@NotNull Object target){
        super.releaseTarget(target);
        if (target instanceof d){
            ((d)target).b();
        }
    }

    @Override
    public void onDispose() {
        super.onDispose();
        // The banner goes to invokeOnTarget before the field is cleared, since afterwards nothing
        // holds it.
        invokeOnTarget(banner);
        setBanner(null);
    }

    @Override
    public View getView() {
        return banner;
    }

    @Override
    protected void onStart() {
        b_2 options = new b_2();
        // A null markup adds no "adm" option; an empty one is still added but not logged.
        CharSequence markup = adMarkup;
        if (markup != null)
        {
            if (markup.length() > 0)
            {
                logInfo("Load ad with adm : " + adMarkup);
            }
            options.a("adm", adMarkup);
        }

        final c adSize;
        // Index 1 selects c.c, 2 selects c.a, and any other index, 0 included, falls back to c.b.
        switch(getBestSizeIndex())
        {
            case 1:
                adSize = c.c;
                break;
            case 2:
                adSize = c.a;
                break;
            default:
                adSize = c.b;
                break;
        }

        a_2.a(zoneId, listener, adSize, options);
    }

    public AdColonyBanner(@NotNull String zoneId, @Nullable String adMarkup){
        super();
        this.zoneId = zoneId;
        this.adMarkup = adMarkup;
        this.listener = new BannerListener(this);
    }

    @NotNull
    public final String getZoneId() {
        return zoneId;
    }

    @Nullable
    public d getBanner() {
        return banner;
    }
}
