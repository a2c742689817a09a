/*
 * Builds the two repository objects that CustomerUseCaseFactory wraps, passing stores from ServiceLocator
 * and API services from RetrofitServices into their constructors. Every call creates a new
 * repository instance, so calling twice yields two separate objects, while the injected stores and
 * APIs are whatever the locators return at that moment.
 */
package com.weldalia.trueidsdk.internal;

public final class RepositoryModule {
   public static final RepositoryModule INSTANCE = new RepositoryModule();

   public final DataFlowSource createDataSource() {
      ServiceLocator locator = ServiceLocator.INSTANCE;
      AuthPreferenceRepository authPreferences = locator.getAuthPreferences();
      ConfigStore configStore = locator.getConfigsModelRepository();
      ProfileStore storage = locator.getStorage();
      ErrorCodeRepository errorRepo = locator.getErrorCodeRepository();
      CustomerApi customerApi = RetrofitServices.INSTANCE.getCustomerApi();
      return new PartnerRepositoryImpl(authPreferences, configStore, storage, customerApi, errorRepo);
   }

   public final FlowPairSource createOrderRepository() {
      ServiceLocator locator = ServiceLocator.INSTANCE;
      ConfigStore configStore = locator.getConfigsModelRepository();
      ErrorCodeRepository errorRepo = locator.getErrorCodeRepository();
      FeedDataSource subscriptionApi = RetrofitServices.INSTANCE.getSubscriptionApi();
      return new OrderRepository(configStore, subscriptionApi, errorRepo);
   }
}
