/*
 * Connects the IronSource demand-only interstitial and rewarded video SDK to the mediation layer's
 * ad objects. createAgent builds an agent for a placement id and registers it in one of two maps.
 * The SDK reports every event to this one listener by placement id, and each callback looks up the
 * matching agent and forwards the event, ignoring ids with no agent. Agents start loads and shows
 * through static IronSource calls. Load failures pass through reportLoadError, which turns SDK
 * error codes into failure messages and codes.
 */
package com.cleversolutions.adapters.ironsource;

import android.app.Activity;
import android.content.Context;

import com.cleversolutions.ads.mediation.BaseMediationAd;
import com.cleversolutions.basement.ThreadDispatcher;
import com.ironsource.environment.ContextProvider;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.ISDemandOnlyInterstitialListener;
import com.ironsource.mediationsdk.sdk.ISDemandOnlyRewardedVideoListener;

import java.util.LinkedHashMap;
import java.util.Map;

public final class IronSourceDemandListener implements ISDemandOnlyInterstitialListener,
        ISDemandOnlyRewardedVideoListener {

    /**
     * Agents are keyed by placement id, with one map per format, so interstitial and rewarded
     * callbacks for the same id reach different agents. A second agent for an id replaces the
     * first, so later callbacks go only to the newest one.
     */
    private final Map<String, BaseMediationAd> interstitialAgents = new LinkedHashMap<>();
    private final Map<String, BaseMediationAd> rewardedAgents = new LinkedHashMap<>();

    /**
     * Interstitial agent for one placement. It is never cached, and its load outcome arrives
     * through the outer listener's interstitial callbacks.
     */
    private static final class InterstitialAgent extends BaseMediationAd {

        private final String placementId;

        public InterstitialAgent(String id) {
            placementId = id;
        }

        @Override
        protected void onStart() {
            // If the SDK already holds a ready ad for this placement, the load is reported at once
            // without a new request.
            if (IronSource.isISDemandOnlyInterstitialReady(placementId))
                notifyLoaded();
            else
                IronSource.loadISDemandOnlyInterstitial(getActivity(), placementId);
        }

        @Override
        protected void onShow() {
            // When the agent's context is an Activity, it is handed to the SDK's ContextProvider
            // before the show call; other contexts leave the provider unchanged.
            Context context = getContext();
            if (context instanceof Activity)
                ContextProvider.getInstance().updateActivity((Activity) context);
            IronSource.showISDemandOnlyInterstitial(this.placementId);
        }

        @Override
        public boolean shouldCache() {
            return false;
        }

        @Override
        public boolean isAvailable() {
            // Both must agree: an ad the SDK no longer reports ready makes the agent unavailable,
            // whatever the base state says.
            return super.isAvailable()
                    && IronSource.isISDemandOnlyInterstitialReady(this.placementId);
        }
    }

    /**
     * Rewarded counterpart of InterstitialAgent, with the same load, show and availability steps
     * using the SDK's rewarded video calls.
     */
    private static final class RewardedAgent extends BaseMediationAd {

        private final String placementId;

        public RewardedAgent(String id) {
            placementId = id;
        }

        @Override
        protected void onStart() {
            if (IronSource.isISDemandOnlyRewardedVideoAvailable(placementId))
                notifyLoaded();
            else
                IronSource.loadISDemandOnlyRewardedVideo(getActivity(), placementId);
        }

        @Override
        protected void onShow() {
            Context context = getContext();
            if (context instanceof Activity)
                ContextProvider.getInstance().updateActivity((Activity) context);
            IronSource.showISDemandOnlyRewardedVideo(this.placementId);
        }

        @Override
        public boolean shouldCache() {
            return false;
        }

        @Override
        public boolean isAvailable() {
            return super.isAvailable()
                    && IronSource.isISDemandOnlyRewardedVideoAvailable(this.placementId);
        }
    }

    /**
     * Any adType other than 2 gives a rewarded agent. For example, 2 gives an InterstitialAgent
     * stored in interstitialAgents, while 4 gives a RewardedAgent stored in rewardedAgents.
     */
    public final BaseMediationAd createAgent(final String id, int adType) {
        final BaseMediationAd agent = adType == 2 ? new InterstitialAgent(id)
                : new RewardedAgent(id);
        final Map<String, BaseMediationAd> store = adType == 2 ? interstitialAgents : rewardedAgents;
        // The map write is posted to the main thread and the agent is returned without waiting, so
        // a callback for this id finds the agent only after that post has run.
        ThreadDispatcher.INSTANCE.runOnMain(() -> store.put(id, agent));
        return agent;
    }

    /**
     * A null agent, for an id never registered, is ignored. A null error gives a null code, which
     * matches no branch and ends in the final else with a null message, code 0 and -1. Example:
     * code 524 gives "Reached cap limit" with 1004 and 360; code 604 gives failLoad "Frequency
     * capped" with 10.
     */
    private void reportLoadError(BaseMediationAd agent, IronSourceError error) {
        if (agent == null) return;
        Integer errorCode = error == null ? null : error.getErrorCode();
        boolean errorInternal = errorCode != null && (errorCode == 509 || errorCode == 1024);
        if (errorInternal || errorCode != null && errorCode == 1035
                || errorCode != null && errorCode == 606
                || errorCode != null && errorCode == 1058
                || errorCode != null && errorCode == 1158) {
            agent.failLoadWithCode("No Fill", 3, -1F);
        } else if (errorCode != null && errorCode == 520) {
            agent.failLoadWithCode("No Internet", 2, 10.0F);
        } else if (errorCode != null && (errorCode == 524 || errorCode == 526)) {
            agent.failLoadWithCode("Reached cap limit", 1004, 360.0F);
        } else if (errorCode != null && errorCode == 604) {
            agent.failLoad("Frequency capped", 10f);
        } else if (errorCode != null && errorCode == 1057) {
            agent.failLoad("Expired ads", 5f);
        } else if (errorCode != null && (errorCode == 508
                || errorCode == 600
                || errorCode == 601
                || errorCode == 602
                || errorCode == 603
                || errorCode == 607
                || errorCode == 612
                || errorCode == 1010)) {
            agent.failLoad("Not initialized", 10f);
        } else if (errorCode != null && (errorCode == 527
                || errorCode == 501
                || errorCode == 502
                || errorCode == 505
                || errorCode == 506
                || errorCode == 615
                || errorCode == 616
                || errorCode == 1020
                || errorCode == 1021
                || errorCode == 1029
                || errorCode == 1031)) {
            agent.failLoadWithCode("Invalid configuration", 0, 360.0F);
        } else {
            // Any code not listed above, such as 999, reports the SDK's own message with code 0
            // and -1.
            agent.failLoadWithCode(
                    error == null ? null : error.getErrorMessage(), 0, -1F);
        }
    }

    // region Interstitial Listener

    @Override
    public void onInterstitialAdClicked(String id) {
        BaseMediationAd agent = this.interstitialAgents.get(id);
        if (agent != null) agent.notifyClicked();
    }

    @Override
    public void onInterstitialAdClosed(String id) {
        BaseMediationAd agent = this.interstitialAgents.get(id);
        // A closed ad is disposed later but stays in the map until createAgent stores another
        // agent for the same id.
        if (agent != null) agent.disposeLater();
    }

    @Override
    public void onInterstitialAdLoadFailed(String id, IronSourceError error) {
        reportLoadError(this.interstitialAgents.get(id), error);
    }

    @Override
    public void onInterstitialAdOpened(String id) {
        BaseMediationAd agent = this.interstitialAgents.get(id);
        if (agent != null) agent.notifyShown();
    }

    @Override
    public void onInterstitialAdReady(String id) {
        BaseMediationAd agent = this.interstitialAgents.get(id);
        if (agent != null) agent.notifyLoaded();
    }

    @Override
    public void onInterstitialAdShowFailed(String id, IronSourceError error) {
        BaseMediationAd agent = this.interstitialAgents.get(id);
        if (agent != null) {
            String message = error == null ? null : error.getErrorMessage();
            // A show failure always carries a message: a null error or a null message becomes
            // "Empty error".
            agent.notifyShowFailed(message == null ? "Empty error" : message);
        }
    }

    // endregion
    // region Rewarded Listener

    @Override
    public void onRewardedVideoAdClicked(String id) {
        BaseMediationAd agent = this.rewardedAgents.get(id);
        if (agent != null) agent.notifyClicked();
    }

    @Override
    public void onRewardedVideoAdClosed(String id) {
        BaseMediationAd agent = this.rewardedAgents.get(id);
        if (agent != null) agent.disposeLater();
    }

    @Override
    public void onRewardedVideoAdLoadFailed(String id, IronSourceError error) {
        reportLoadError(this.rewardedAgents.get(id), error);
    }

    @Override
    public void onRewardedVideoAdLoadSuccess(String id) {
        BaseMediationAd agent = this.rewardedAgents.get(id);
        if (agent != null) agent.notifyLoaded();
    }

    @Override
    public void onRewardedVideoAdOpened(String id) {
        BaseMediationAd agent = this.rewardedAgents.get(id);
        if (agent != null) agent.notifyShown();
    }

    @Override
    public void onRewardedVideoAdRewarded(String id) {
        BaseMediationAd agent = this.rewardedAgents.get(id);
        if (agent != null) agent.notifyCompleted();
    }

    @Override
    public void onRewardedVideoAdShowFailed(String id, IronSourceError error) {
        BaseMediationAd agent = this.rewardedAgents.get(id);
        if (agent != null) {
            String message = error == null ? null : error.getErrorMessage();
            agent.notifyShowFailed(message == null ? "Empty error" : message);
        }
    }

    // endregion
}
