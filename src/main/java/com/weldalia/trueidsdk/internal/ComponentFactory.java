package com.weldalia.trueidsdk.internal;

public final class ComponentFactory {

    public static final ComponentFactory INSTANCE = new ComponentFactory();

    public ScreensChannel createScreensChannel() {
        return new ScreensChannelImpl();
    }

    public EventsChannel createEventsChannel() {
        return new EventBus();
    }

    public TrackRefreshTokenEventsContract createTrackRefreshToken() {
        return new TrackRefreshTokenEvents();
    }

    public AnalyticsEventRepository createUserChannel() {
        return new AnalyticsEventQueue();
    }

    public ViewModelFlows createScreenHandler() {
        return new ChannelEventSource();
    }

    public FlagSetter createAuthRepository() {
        return new BroadcastAnalyticEventHandler(
                ServiceLocator.INSTANCE.getAnalyticsTracker(),
                createEventsChannel()
        );
    }

    public ErrorNotifier createTokenRepository() {
        return new RefreshTokenTracker(
                createTrackRefreshToken()
        );
    }

    public EventTracker createTracker() {
        return new ScreenAnalyticsRepository(
                ServiceLocator.INSTANCE.getAnalyticsTracker(),
                createScreensChannel()
        );
    }

}
