/*
 * Builds the six sources that ManagerModule passes into CustomerRepository. Four of them wrap
 * RepositoryModule.createDataSource, and each of those calls builds its own PartnerRepositoryImpl,
 * so the four do not share one instance. createPostOrdersUseCase wraps the order repository
 * instead, and createCheckoutUrlUseCase wraps the configs repository from ServiceLocator.
 */
package com.weldalia.trueidsdk.internal;

public final class CustomerUseCaseFactory {
   public static final CustomerUseCaseFactory INSTANCE = new CustomerUseCaseFactory();

   public final LoginFlowSource createSubscribersUseCase() {
      return new SubscriberRepositoryImpl(RepositoryModule.INSTANCE.createDataSource());
   }

   public final FlowQuery createBindingUseCase() {
      return new BindingRepository(RepositoryModule.INSTANCE.createDataSource());
   }

   public final ItemFlowSource createSubscriptionsUseCase() {
      return new SubscriptionRepositoryImpl(RepositoryModule.INSTANCE.createDataSource());
   }

   public final CheckoutParamsFormatter createCheckoutUrlUseCase() {
      return new CheckoutParamsFormatterImpl(ServiceLocator.INSTANCE.getConfigsModelRepository());
   }

   public final PairFlowSource createPostOrdersUseCase() {
      return new PostOrdersUseCase(RepositoryModule.INSTANCE.createOrderRepository());
   }

   public final ListFlowSource createTrueYouPointUseCase() {
      return new GetTrueYouPointUseCase(RepositoryModule.INSTANCE.createDataSource());
   }
}
