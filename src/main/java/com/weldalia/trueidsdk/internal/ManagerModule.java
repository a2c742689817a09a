/*
 * Assembles a CustomerRepository from the six CustomerUseCaseFactory use cases and the dispatcher
 * provider from RepositoryProvider. The arguments are positional, so their order must match the
 * constructor, and every call builds a fresh object graph.
 */
package com.weldalia.trueidsdk.internal;

public final class ManagerModule {
   public static final ManagerModule INSTANCE = new ManagerModule();

   public final CustomerRepository createManager() {
      CustomerUseCaseFactory factory = CustomerUseCaseFactory.INSTANCE;
      return new CustomerRepository(factory.createSubscribersUseCase(), factory.createBindingUseCase(), factory.createSubscriptionsUseCase(), factory.createCheckoutUrlUseCase(), factory.createPostOrdersUseCase(), factory.createTrueYouPointUseCase(), RepositoryProvider.INSTANCE.getDispatcherProvider());
   }
}
