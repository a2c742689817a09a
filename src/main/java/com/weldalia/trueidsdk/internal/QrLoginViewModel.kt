/*
 * Drives a QR-login screen through LiveData. loadCameraModel and showOpenDialog publish
 * language-specific scanner texts, sendScanData runs the lookup flow and reports success or error,
 * and the remaining methods pass settings and analytics straight on. The scanner config is chosen
 * once, at construction, so a later language change does not alter it.
 */
package com.weldalia.trueidsdk.internal

import androidx.lifecycle.MutableLiveData
import com.weldalia.authentication.domain.model.MakeCameraModel
import com.weldalia.authentication.domain.model.OpenDialogModel
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.onEach
import timber.log.Timber

internal class QrLoginViewModel(
    private val authPreferenceRepository: AuthPreferenceRepository,
    private val broadcastAnalyticEventUseCase: FlagSetter,
    private val broadcastAnalyticScreenUseCase: EventTracker,
    private val qrLoginUseCase: FlowLookup,
    private val coroutineDispatcher: DispatcherProvider,
    configsModelRepository: ConfigsModelRepository,
) : ScopedViewModel() {

    val cameraModel = MutableLiveData<MakeCameraModel>()
    val success = MutableLiveData<Unit>()
    val error = MutableLiveData<String?>()
    val openDialog = MutableLiveData<OpenDialogModel>()
    /**
     * Language "th" picks scannerTh and any other language picks scannerEn. A missing scanner config
     * leaves this null, so the dialog gets null and the camera message is empty.
     */
    private val scanner = configsModelRepository.getConfigs().scanner?.run {
        if (authPreferenceRepository.language == "th") scannerTh else scannerEn
    }

    fun showOpenDialog(result: String) {
        openDialog.value = OpenDialogModel(result, scanner)
    }

    fun loadCameraModel() {
        cameraModel.value = MakeCameraModel(
            authPreferenceRepository.language,
            authPreferenceRepository.ignoreCameraPermission,
            scanner?.scanMessage.orEmpty()
        )
    }

    /**
     * Every value the lookup emits posts success again. An exception from the lookup or from
     * onEach stops the flow and posts its message, which may be null.
     */
    fun sendScanData(scanData: String) {
        qrLoginUseCase.lookupFlow(scanData)
            .flowOn(coroutineDispatcher.main)
            .onEach {
                Timber.i("(AuthModule) sending success : $it")
                success.value = Unit
            }.catch {
                error.value = it.message
            }.collectIn(this)
    }

    fun setAuthEnabled(isEnabled: Boolean) {
        authPreferenceRepository.ignoreCameraPermission = isEnabled
    }

    fun trackScreen(screenName: String) {
        broadcastAnalyticScreenUseCase.trackEvent(screenName)
    }

    fun trackEvent(eventName: String, isLogged: Boolean) {
        broadcastAnalyticEventUseCase.setFlag(eventName, isLogged)
    }
}
