/*
 * Supplies Dispatchers.Main and Dispatchers.IO from kotlinx as the main and IO dispatchers.
 */
package com.weldalia.trueidsdk.internal;

import kotlinx.coroutines.CoroutineDispatcher;
import kotlinx.coroutines.Dispatchers;

public final class DefaultDispatcherProvider implements DispatcherProvider {
   @Override
   public CoroutineDispatcher getMain() {
      // Dispatchers.Main needs a main-dispatcher module such as the Android one, or it throws when
      // used.
      return Dispatchers.getMain();
   }

   @Override
   public CoroutineDispatcher getIo() {
      return Dispatchers.getIO();
   }
}
