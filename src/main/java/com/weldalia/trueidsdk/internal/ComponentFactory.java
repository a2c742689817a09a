/*
 * Singleton factory that builds internal channels, queues and trackers and returns them typed by
 * their interfaces. Three builders wire in dependencies. Two pair the analytics tracker from
 * ServiceLocator with a fresh events channel or screens channel, and the refresh-token tracker
 * gets a fresh refresh-token event source. Each call constructs new objects here, and none are
 * cached.
 */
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

    public AnalyticsEventRepository createAnalyticsEventQueue() {
        return new AnalyticsEventQueue();
    }

    public ViewModelFlows createChannelEventSource() {
        return new ChannelEventSource();
    }

    public FlagSetter createBroadcastAnalyticEventHandler() {
        return new BroadcastAnalyticEventHandler(
                ServiceLocator.INSTANCE.getAnalyticsTracker(),
                createEventsChannel()
        );
    }

    public ErrorNotifier createRefreshTokenTracker() {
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
