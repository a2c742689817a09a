/*
 * Runs a flow from the lazily resolved StateFlowProvider on the main dispatcher once a context is
 * present. Each get() call starts its own coroutine scope and sorts failures by their message.
 */
package com.vellelia.truelifelogin.authentication

import android.content.Context
import com.weldalia.trueidsdk.internal.AuthModule
import com.weldalia.trueidsdk.internal.DispatcherProvider
import com.weldalia.trueidsdk.internal.RepositoryProvider
import com.weldalia.trueidsdk.internal.StateFlowProvider
import com.weldalia.trueidsdk.internal.collectIn
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import timber.log.Timber

@Deprecated(
    message = "This class is deprecated, Class will be remove in future release"
)
class AuthTokensManager(private val appContext: Context?) {

    /**
     * Resolved on first access. It supplies the dispatcher that both launches and runs the flow.
     */
    private val dispatcherProvider: DispatcherProvider by lazy {
        RepositoryProvider.getDispatcherProvider()
    }

    private val accessTokenProvider: StateFlowProvider by lazy {
        AuthModule.getAccessTokenProvider()
    }

    @Deprecated(
        message = ""
    )
    fun get(callback: AuthCallback?) {
        // A null context returns before either lazy provider is resolved.
        if (appContext == null) {
            Timber.e("(AuthModule) Argument 'context' is null")
            return
        }
        // A new scope is made on every call and not kept, so earlier collections are never
        // cancelled here.
        CoroutineScope(dispatcherProvider.getMain()).launch {
            accessTokenProvider.invoke()
                .flowOn(dispatcherProvider.getMain())
                .onEach {
                    callback?.onSuccess(it)
                }
                .catch { e ->
                    val errorMessage = e.message ?: ""
                    if (errorMessage.contains("REVOKE", ignoreCase = true)) {
                        callback?.onRevoke()
                    }
                }.collectIn(this)

        }
    }

    interface AuthCallback {
        fun onSuccess(accessToken: String)
        fun onRevoke()
    }
}
