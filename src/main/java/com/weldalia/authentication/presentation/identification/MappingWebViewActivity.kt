/*
 * Runs the mapping web flow and reports its outcome to the listener held in the companion object.
 * Once the web view is ready, the activity subscribes to the view model's streams and then starts
 * a connectivity check that ends in either a no-internet message or a request for the web view to
 * load. The page reports results through protocol callbacks. A success result refreshes the access
 * token, and the activity closes only when that refresh succeeds or fails. Every closing path
 * notifies the listener inside lifecycleScope and then calls finish.
 */
package com.weldalia.authentication.presentation.identification

import android.content.Context
import android.content.Intent
import android.net.http.SslError
import android.view.View
import android.webkit.SslErrorHandler
import android.webkit.WebView
import android.widget.Toast

import androidx.lifecycle.ViewModelLazy
import androidx.lifecycle.lifecycleScope

import com.weldalia.authentication.presentation.BaseAuthWebView
import com.weldalia.authentication.presentation.IdentificationListener
import com.weldalia.authentication.presentation.NextFunction
import com.weldalia.trueidsdk.internal.AuthErrorReporter
import com.weldalia.trueidsdk.internal.MappingWebViewModel
import com.weldalia.trueidsdk.internal.ViewModelModule
import com.weldalia.trueidsdk.internal.ViewModelFactoryProvider
import com.weldalia.trueidsdk.internal.ViewModelStoreProvider

import kotlinx.coroutines.launch

import timber.log.Timber

class MappingWebViewActivity : BaseAuthWebView() {

    companion object {
        // Receives the mapping result; set before the activity is started.
        var listener: IdentificationListener? = null

        /**
         * A null context does nothing and leaves the old listener in place. The listener is
         * static, so it outlives any one activity instance.
         */
        fun start(context: Context?, identificationListener: IdentificationListener) {
            context?.let {
                listener = identificationListener
                it.startActivity(Intent(it, MappingWebViewActivity::class.java))
            }
        }
    }

    /**
     * Created lazily on first access, through a factory that supplies a logout use case.
     */
    private val viewModel: MappingWebViewModel by ViewModelLazy(
        MappingWebViewModel::class,
        ViewModelStoreProvider(this),
        ViewModelFactoryProvider { ViewModelModule.INSTANCE.createMappingWebViewModel() }
    )

    override fun onWebViewReady(webView: WebView) {
        // Subscribes before the check starts, so the check's results reach the toast or the web
        // view through these observers.
        observeViewModel()
        viewModel.checkInternetAndFetchAuth0()
    }

    /**
     * Closing the screen by hand counts as a cancel for the listener.
     */
    override fun onBeforeClose() {
        lifecycleScope.launch {
            listener?.onMappingCancel()
        }
    }

    override fun onProtocolResult(protocol: String, queryString: String, next: NextFunction?) {
        // A null or unlisted value is ignored, and the page stays open.
        when (next) {
            NextFunction.MAPPING_SUCCESS -> {
                // This branch does not finish. The activity closes later, from
                // refreshSuccessLiveData or errorMessageLiveData.
                viewModel.refreshAccessToken()
            }

            NextFunction.MAPPING_ALREADY -> {
                lifecycleScope.launch {
                    listener?.onMappingAlready()
                }
                finish()
            }

            NextFunction.MAPPING_FAIL -> {
                lifecycleScope.launch {
                    listener?.onMappingFailed("failed")
                }
                finish()
            }

            NextFunction.MAPPING_CANCEL -> {
                lifecycleScope.launch {
                    listener?.onMappingCancel()
                }
                finish()
            }
            else -> {}
        }
    }

    override fun onPageLoaded(url: String?) {
        binding?.webViewProgressbar?.visibility = View.INVISIBLE
        // The view model turns this URL into the close-button visibility sent through
        // urlStatusLiveData.
        viewModel.updateUrlStatus(url)
    }

    override fun onWebError(errorCode: Int, errorMessage: String) {
        AuthErrorReporter.recordExceptionWithAttribute(
            Exception("Mapping WebView error."),
            "onWebViewError",
            "$errorCode : $errorMessage"
        )
    }

    override fun onPageTracked(url: String, screen: String, event: String) {
        viewModel.logLoadingAnalytics(url = url, screen = screen, event = event)
    }

    override fun onScreenChanged(screen: String) {
        viewModel.logScreen(screen)
    }

    override fun onEventResult(event: String, status: Boolean) {
        viewModel.logEvent(event, status)
    }

    override fun onSslErrorHandled(handler: SslErrorHandler?, error: SslError?) {
        handler?.cancel()
        // Only the primary error code is recorded. A null error gives the text "null", because
        // toString on a null receiver returns that.
        AuthErrorReporter.recordExceptionWithAttribute(
            Exception("Mapping WebView error."),
            "onWebViewSslError",
            error?.primaryError.toString()
        )
    }

    private fun observeViewModel() {
        viewModel.noInternetMessageLiveData.observe(this) {
            Toast.makeText(this, it, Toast.LENGTH_LONG).show()
            lifecycleScope.launch {
                listener?.onMappingFailed(it ?: "failed")
            }
            finish()
        }

        viewModel.auth0LiveData.observe(this) {
            Timber.i("(AuthModule) request : $it")
            // Loads the URL together with the headers carried in the view model's request.
            binding?.webView?.loadUrl(it.url, it.header)
        }

        viewModel.urlStatusLiveData.observe(this) {
            // The emitted value is used directly as a View visibility constant.
            binding?.btnClose?.visibility = it
        }

        viewModel.statusCodeLiveData.observe(this) {
            binding?.webViewProgressbar?.visibility = it
        }

        viewModel.refreshSuccessLiveData.observe(this) {
            lifecycleScope.launch {
                listener?.onMappingSuccess()
            }
            finish()
        }

        viewModel.errorMessageLiveData.observe(this) {
            lifecycleScope.launch {
                // A null message falls back to "failed", the same text the MAPPING_FAIL branch
                // sends.
                listener?.onMappingFailed(it ?: "failed")
            }
            finish()
        }
    }
}
