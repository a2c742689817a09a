/*
 * Backs a QR login screen by exposing four LiveData streams that the UI observes: camera setup,
 * confirm-dialog content, login success and login error. The scanner texts are picked once at
 * construction, from the config's scanner section, by whether the stored language is "th".
 * sendScanData runs the QR login use case in this view model's scope. Each emission becomes a
 * success signal, and a failure becomes an error message. Analytics and camera-permission calls
 * pass straight through to their use cases or repository.
 */
package com.weldalia.authentication.presentation.qr

import androidx.lifecycle.MutableLiveData
import com.weldalia.authentication.data.repository.AuthPreferenceRepository
import com.weldalia.authentication.data.repository.ConfigsModelRepository
import com.weldalia.authentication.domain.model.MakeCameraModel
import com.weldalia.authentication.domain.model.OpenDialogModel
import com.weldalia.authentication.domain.usecase.BroadcastAnalyticEventUseCase
import com.weldalia.authentication.domain.usecase.BroadcastAnalyticScreenUseCase
import com.weldalia.authentication.domain.usecase.QrLoginUseCase
import com.weldalia.authentication.internal.core.base.ScopedViewModel
import com.weldalia.authentication.internal.core.extensions.launchSafeIn
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.onEach
import timber.log.Timber

internal class QrLoginActivityViewModel(
    private val authPreferenceRepository: AuthPreferenceRepository,
    private val broadcastAnalyticEventUseCase: BroadcastAnalyticEventUseCase,
    private val broadcastAnalyticScreenUseCase: BroadcastAnalyticScreenUseCase,
    private val qrLoginUseCase: QrLoginUseCase,
    configsModelRepository: ConfigsModelRepository
) : ScopedViewModel() {

    private val openCamera = MutableLiveData<MakeCameraModel>()
    private val loginSuccess = MutableLiveData<Unit>()
    private val loginError = MutableLiveData<String>()
    private val openDialog = MutableLiveData<OpenDialogModel>()
    /**
     * Resolved only once, so a later language change does not swap the texts. It is null when the
     * config has no scanner section.
     */
    private var scanner = configsModelRepository.getConfigs().scanner?.run {
        if (authPreferenceRepository.getLanguage() == "th") this.scannerTh else this.scannerEn
    }

    fun onOpenCamera(): MutableLiveData<MakeCameraModel> {
        return this.openCamera
    }

    fun onLoginSuccess(): MutableLiveData<Unit> {
        return this.loginSuccess
    }

    fun onLoginError(): MutableLiveData<String> {
        return this.loginError
    }

    fun onOpenDialog(): MutableLiveData<OpenDialogModel> {
        return this.openDialog
    }

    /**
     *  Emit the camera setup for the scanner screen
     * */
    fun makeCamera() {
        // The language is read fresh here, while the message comes from the scanner chosen at
        // construction. It falls back to "" when scanner is null.
        this.openCamera.value = MakeCameraModel(
            this.authPreferenceRepository.getLanguage(),
            this.authPreferenceRepository.isIgnoreCamera(),
            this.scanner?.scanMessage ?: ""
        )
    }

    fun openDialogConfirm(result: String) {
        // The scanner may be null here, and it is passed through unchanged.
        this.openDialog.value = OpenDialogModel(
            result,
            this.scanner
        )
    }

    /**
     *  Set Ignore camera permission
     * */
    fun setIgnoreCameraPermission(isIgnore: Boolean) {
        this.authPreferenceRepository.setIgnoreCamera(isIgnore)
    }

    /**
     *  Send user scanData
     * */
    fun sendScanData(scanData: String) {
        qrLoginUseCase.execute(scanData)
            .onEach {
                Timber.i("(AuthModule) sending success : $it")
                this.loginSuccess.value = Unit
            }.catch {
                // Throwable.message can be null, so observers may receive null on this String
                // stream.
                this.loginError.value = it.message
            }.launchSafeIn(this)
    }

    fun sendAnalyticScreen(screenName: String) {
        this.broadcastAnalyticScreenUseCase.execute(screenName)
    }

    fun sendAnalyticEvent(eventName: String, isSuccess: Boolean) {
        this.broadcastAnalyticEventUseCase.execute(eventName, isSuccess)
    }
}
