/*
 * Assembles a CustomerRepository from the six UseCaseFactory2 sources and the session provider
 * from RepositoryProvider. The arguments are positional, so their order must match the
 * constructor, and every call builds a fresh object graph.
 */
package com.weldalia.trueidsdk.internal;

public final class ManagerModule {
   public static final ManagerModule INSTANCE = new ManagerModule();

   public final CustomerRepository createManager() {
      UseCaseFactory2 factory = UseCaseFactory2.INSTANCE;
      return new CustomerRepository(factory.createLoginSource(), factory.createSessionUseCase(), factory.createItemSource(), factory.createConfigUseCase(), factory.createPairSource(), factory.createListSource(), RepositoryProvider.INSTANCE.getDispatcherProvider());
   }
}
