/*
 * Builds the six sources that ManagerModule passes into CustomerRepository. Four of them wrap
 * RepositoryModule.createDataSource, and each of those calls builds its own PartnerRepositoryImpl,
 * so the four do not share one instance. createPairSource wraps the subscription detail repository
 * instead, and createConfigUseCase wraps the configs repository from ServiceLocator.
 */
package com.weldalia.trueidsdk.internal;

public final class UseCaseFactory2 {
   public static final UseCaseFactory2 INSTANCE = new UseCaseFactory2();

   public final LoginFlowSource createLoginSource() {
      return new SubscriberRepositoryImpl(RepositoryModule.INSTANCE.createDataSource());
   }

   public final FlowQuery createSessionUseCase() {
      return new BindingRepository(RepositoryModule.INSTANCE.createDataSource());
   }

   public final ItemFlowSource createItemSource() {
      return new SubscriptionRepositoryImpl(RepositoryModule.INSTANCE.createDataSource());
   }

   public final CheckoutParamsFormatter createConfigUseCase() {
      return new CheckoutParamsFormatterImpl(ServiceLocator.INSTANCE.getConfigsModelRepository());
   }

   public final PairFlowSource createPairSource() {
      return new SubscriptionRepositoryImpl2(RepositoryModule.INSTANCE.createDetailRepository());
   }

   public final ListFlowSource createListSource() {
      return new CustomerRepositoryImpl(RepositoryModule.INSTANCE.createDataSource());
   }
}
